/*
 * Builds the list rows for the receipt entry options, each showing the payment name and an icon
 * picked by its payment id. Items come from ETKBaseAdapter through getItem and are cast to
 * ReceiptEnterInfo. Tapping a row opens ScanQRCodeActivity when the payment id is 18 and
 * ReceiptCalcActivity for any other id. Both targets get the same "title" and "payment_id" extras.
 */
package com.tortavan.etaoke.activity.pay.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.BaseActivity;
import com.tortavan.etaoke.activity.pay.ReceiptCalcActivity;
import com.tortavan.etaoke.activity.pay.ScanQRCodeActivity;
import com.tortavan.etaoke.adapter.ETKBaseAdapter;
import com.tortavan.etaoke.model.ReceiptEnterInfo;
import com.tortavan.etaoke.utils.ViewHolderUtil;

/**
 * 扫码进入adapter
 *
 */
public class ReceiptEnterAdapter extends ETKBaseAdapter {

    /**
     * Passes the activity to ETKBaseAdapter. Its mContext is used below to inflate rows and to
     * start activities.
     */
    public ReceiptEnterAdapter(BaseActivity context) {
        super(context);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids cannot tell rows apart.
        return 0;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no recycled view is passed in. A reused row gets its
            // text and click listener rebound below.
            convertView = View.inflate(mContext, R.layout.item_receipt_enter, null);
        }
        final ImageView iv = ViewHolderUtil.get(convertView, R.id.view_receipt_enter_icon);
        TextView tv = ViewHolderUtil.get(convertView, R.id.view_receipt_enter_text);
        final ReceiptEnterInfo item = (ReceiptEnterInfo) getItem(position);
        if (null != item) {
            tv.setText(item.getPayment_name());
            // Only ids 18, 12 and 10 get an icon set here. For any other id this branch sets no
            // image.
            if(item.getPayment_id() == 18){
                //扫码
                iv.setImageResource(R.drawable.ic_receipt_way_scan);
            }else if(item.getPayment_id() == 12){
                //支付宝
                iv.setImageResource(R.drawable.ic_receipt_way_alipay);
            }else if(item.getPayment_id() == 10){
                //微信
                iv.setImageResource(R.drawable.ic_receipt_way_wechat);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener reads the item captured when the row was bound, so the tap
                    // follows that row's data. A non-18 id, such as 12, goes to the calculation
                    // screen with the same two extras.
                    if(item.getPayment_id() == 18){
                        //扫码
                        Intent intent = new Intent(mContext,ScanQRCodeActivity.class);
                        intent.putExtra("title",item.getPayment_name());
                        intent.putExtra("payment_id",item.getPayment_id());
                        mContext.startActivity(intent);
                    }else{
                        //进入计算界面
                        Intent intent = new Intent(mContext,ReceiptCalcActivity.class);
                        intent.putExtra("title",item.getPayment_name());
                        intent.putExtra("payment_id",item.getPayment_id());
                        mContext.startActivity(intent);
                    }
                }
            });
        }
        return convertView;
    }
}
