/*
 * Renders the receipt record type rows, each showing a payment title from a ReceiptRecordTitleInfo
 * item. Tapping a row opens ReceiptRecordActivity with that item's payment_id and title as extras.
 */
package com.tortavan.etaoke.activity.pay.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.BaseActivity;
import com.tortavan.etaoke.activity.pay.ReceiptRecordActivity;
import com.tortavan.etaoke.adapter.ETKBaseAdapter;
import com.tortavan.etaoke.model.ReceiptRecordTitleInfo;
import com.tortavan.etaoke.utils.ViewHolderUtil;

/**
 * 销售记录类型adapter
 *
 */
public class ReceiptRecordTitleAdapter extends ETKBaseAdapter {

    public ReceiptRecordTitleAdapter(BaseActivity context) {
        super(context);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A layout is inflated only when there is no recycled row. The title text and listener
            // are rebound on every call.
            convertView = View.inflate(mContext, R.layout.item_receipt_record_title, null);
        }
        TextView paymentTitle = ViewHolderUtil.get(convertView, R.id.view_receipt_record_title_tv);
        // The cast assumes the base adapter holds ReceiptRecordTitleInfo entries. A null item
        // skips binding.
        final ReceiptRecordTitleInfo item = (ReceiptRecordTitleInfo) getItem(position);
        if (null != item) {
            paymentTitle.setText(item.getPayment_title());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //进入详情
                    Intent intent = new Intent(mContext,ReceiptRecordActivity.class);
                    // The extras are read from the item captured at bind time, so the opened
                    // screen matches the tapped row.
                    intent.putExtra("payment_id",item.getPayment_id());
                    intent.putExtra("title",item.getPayment_title());
                    mContext.startActivity(intent);
                }
            });
        }
        return convertView;
    }
}
