/*
 * Holds a list of ReceiptOrder records and renders each one as a row with order id, pay type,
 * time, payer, amount, source icon and an unread marker. setData replaces the rows and addData
 * appends to them; both call notifyDataSetChanged so the list redraws. Tapping a row marks that
 * order as read in the shared list, triggers a redraw so the marker hides, and opens
 * ReceiptDetailsActivity with the order id.
 */
package com.tortavan.etaoke.activity.pay.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.pay.ReceiptDetailsActivity;
import com.tortavan.etaoke.model.ReceiptOrder;
import com.tortavan.etaoke.utils.DateUtils;
import com.tortavan.etaoke.utils.StringUtils;
import com.tortavan.etaoke.utils.ViewHolderUtil;

import java.util.ArrayList;
import java.util.List;

public class ReceiptRecordAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    /**
     * The adapter owns this list and never replaces it. It is only cleared and refilled, so
     * callers' lists are copied in with addAll rather than kept.
     */
    private List<ReceiptOrder> mData;
    private Context mContext;

    public ReceiptRecordAdapter(Context context) {
        mContext = context;
        mData = new ArrayList<ReceiptOrder>();
    }

    /**
     * Clears the rows first and then copies the list in if it is non-null, so passing null leaves
     * the adapter empty. The redraw is requested in both cases.
     */
    public void setData(List<ReceiptOrder> list) {
        mData.clear();
        if (null != list) {
            mData.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing rows. A null list adds nothing but still requests a redraw.
     */
    public void addData(List<ReceiptOrder> list) {
        if (null != list) {
            mData.addAll(list);
        }
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public ReceiptOrder getItem(int position) {
        // A position outside 0..getCount()-1 throws IndexOutOfBoundsException, as ArrayList.get
        // does.
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A layout is inflated only when there is no recycled row. Reused rows must have every
            // field and visibility reset below.
            convertView = View.inflate(mContext, R.layout.item_receipt_record, null);
        }
        TextView orderIdTv = ViewHolderUtil.get(convertView, R.id.view_item_receipt_order_id_tv);
        TextView orderTimeTv = ViewHolderUtil.get(convertView, R.id.view_item_receipt_order_time_tv);
        TextView userNameTv = ViewHolderUtil.get(convertView, R.id.view_item_receipt_user_name_tv);
        TextView payAmountTv = ViewHolderUtil.get(convertView, R.id.view_item_receipt_pay_amount_tv);
        TextView payTypeTv = ViewHolderUtil.get(convertView, R.id.view_item_receipt_pay_type);
        TextView payNewFlagIv = ViewHolderUtil.get(convertView, R.id.view_item_receipt_new_flag);
        ImageView paySourceIv = ViewHolderUtil.get(convertView, R.id.view_item_receipt_pay_source_iv);
        
        final ReceiptOrder item = getItem(position);
        if (null != item) {
            // pay_method picks the source icon. Values other than 10, 12, 9 and 18 fall back to
            // the loading image, so a recycled row never keeps a previous order's icon.
            paySourceIv.setVisibility(View.VISIBLE);
            switch(item.getPay_method()){
                case 10:
                    paySourceIv.setImageResource(R.drawable.item_icon_wechat);
                    break;
                case 12:
                    paySourceIv.setImageResource(R.drawable.item_icon_alipay);
                    break;
                case 9:
                    paySourceIv.setImageResource(R.drawable.item_icon_baifubao);
                    break;
                case 18:
                    paySourceIv.setImageResource(R.drawable.item_icon_qihu);
                    break;
                default:
                    paySourceIv.setImageResource(R.drawable.order_platform_loading_normal);
                    break;
            }
            orderIdTv.setText(item.getOrder_id());
            payTypeTv.setText(item.getPay_type());
            // The L suffix makes the product a long, so a large pay_time does not overflow int
            // arithmetic before it reaches DateUtils.
            orderTimeTv.setText(DateUtils.getTimeStringByLong(item.getPay_time()*1000L));
            userNameTv.setText(StringUtils.getPayUser(item));
            // Both branches are needed because a recycled row may still show the marker from an
            // earlier order.
            if (item.isIs_read()) {
                payNewFlagIv.setVisibility(View.GONE);
            } else {
                payNewFlagIv.setVisibility(View.VISIBLE);
            }
            String moneyType = "￥";
            String amount = moneyType + StringUtils.formatPrice(item.getAmount());
            Spannable amountSpan = new SpannableString(amount);
            // The span starts at index 1, so the "￥" at index 0 keeps its base size and only the
            // formatted number is enlarged. For example, if formatPrice gave "12.50", the text
            // "￥12.50" would show "12.50" at 1.2 times the size.
            amountSpan.setSpan(new RelativeSizeSpan(1.2f), 1, amount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            payAmountTv.setText(amountSpan);
            convertView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The read flag is stored on the ReceiptOrder object inside mData, so the
                    // redraw that follows hides this row's marker before the details screen opens.
                    item.setIs_read(true);
                    notifyDataSetChanged();
                    Intent intent = new Intent(mContext, ReceiptDetailsActivity.class);
                    intent.putExtra("order_id", item.getOrder_id());
                    mContext.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        
    }
}
