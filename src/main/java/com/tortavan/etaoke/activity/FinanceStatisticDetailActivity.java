/*
 * Shows the details of one finance statistics order passed in through the intent. From the same
 * screen the user can print the order or open a detail page that depends on its business type.
 * onCreate sets up the title bar with a print button and then calls bindData, which expects the
 * views from createContentView to be assigned already. bindData stores the business type and order
 * number, and onClick reads them to pick the target screen. The print path runs through a
 * confirmation dialog and then a background thread.
 */
package com.tortavan.etaoke.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.pay.ReceiptDetailsActivity;
import com.tortavan.etaoke.manager.PrinterManager;
import com.tortavan.etaoke.model.FinanceStatisticsOrder;
import com.tortavan.etaoke.utils.Tools;
import com.tortavan.etaoke.widget.EtaokeDialog;

public class FinanceStatisticDetailActivity extends TitleBarActivity implements View.OnClickListener {

    /**
     * The four business types share one number range: each value is an index into the
     * tips_statistics_title string array and is also the case that onClick switches on.
     */
    public static final int TYPE_INSIDE = 0;

    public static final int TYPE_TAKEOUT = 1;

    public static final int TYPE_TEMAI = 2;

    public static final int TYPE_RECEIPT = 3;

    private int mBusinessType;

    private String mOrderNumber;// 单号,用于跳转到订单详情页的依据

    private TextView mTvBusinessIcon;

    private TextView mTvCustomerTotal;

    private TextView mTvOrderNumber;

    private TextView mTvOrderSource;

    private TextView mTvPartner;

    private TextView mTvPaymentMethod;

    private TextView mTvPaymentTime;

    private TextView mTvSuccessTime;

    private TextView mTvTradeCode;

    /**
     * Kept after binding so that printing and the group-buy coupon lookup can reach the whole
     * order.
     */
    private FinanceStatisticsOrder order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDefaultTitleBarTitle(R.string.text_finance_statistic_detail);
        // Puts the print icon in the title bar's right slot; a tap on it reaches
        // onDefaultTitleBarRightClick.
        setDefaultTitlebarRightStyle(R.drawable.btn_print, 0);
        bindData();
    }

    @Override
    protected void onDefaultTitleBarRightClick(View v) {
        if (mDataPref.getIsWeipos()) {
            pressedPrint();
        } else {
            if (mDataPref.getBluetoothPrint() || mDataPref.getWifiPrint()) {
                pressedPrint();
            } else {
                Tools.setPrintDialog(this);
            }
        }
    }

    @Override
    public View createContentView() {
        View contentView = inflate(R.layout.activity_finance_statistic_detail);

        mTvBusinessIcon = (TextView) contentView.findViewById(R.id.tv_business_icon);
        mTvCustomerTotal = (TextView) contentView.findViewById(R.id.tv_customer_total);
        mTvOrderNumber = (TextView) contentView.findViewById(R.id.tv_order_number);
        // Each of these rows is a container whose first child is the label and whose second child
        // is the value, so one helper serves all six.
        mTvOrderSource = getBindTextView(R.id.tr_order_source, contentView, R.string.tips_order_source);
        mTvPartner = getBindTextView(R.id.tr_partner_code, contentView, R.string.tips_partner);
        mTvPaymentMethod = getBindTextView(R.id.tr_payment_method, contentView, R.string.tips_payment_method);
        mTvPaymentTime = getBindTextView(R.id.tr_order_payment_time, contentView, R.string.tips_payment_time);
        mTvSuccessTime = getBindTextView(R.id.tr_order_success_time, contentView, R.string.tips_order_success_time);
        mTvTradeCode = getBindTextView(R.id.tr_trade_code, contentView, R.string.tips_trade_code);
        contentView.findViewById(R.id.tv_to_order_detail).setOnClickListener(this);
        return contentView;
    }

    /**
     * Requires the view with parentId to be a ViewGroup with at least two TextView children. For
     * example, the row tr_partner_code gets the label text from tips_partner on child 0, and child
     * 1 is returned to show the partner id.
     */
    private TextView getBindTextView(int parentId, View contentView, int title) {
        ViewGroup vg = (ViewGroup) contentView.findViewById(parentId);
        ((TextView) vg.getChildAt(0)).setText(title);
        return (TextView) vg.getChildAt(1);
    }

    /**
     * Binds only when the intent carries an "order" extra. Without it, order stays null,
     * mBusinessType stays 0 (TYPE_INSIDE) and the views keep their layout defaults.
     */
    private void bindData() {
        Intent intent = getIntent();
        if (intent != null && intent.getSerializableExtra("order") != null) {
            order = (FinanceStatisticsOrder) intent.getSerializableExtra("order");

            Resources res = getResources();
            String[] businessTypeNames = res.getStringArray(R.array.tips_statistics_title);
            mBusinessType = order.getBusiness_type();
            mOrderNumber = order.getOrder_number();
            // The business type is used directly as an array index, so any value outside the
            // array's bounds throws ArrayIndexOutOfBoundsException.
            mTvBusinessIcon.setText(businessTypeNames[mBusinessType]);

            // tips_CNY is a format string, and the preformatted total fills its placeholder.
            mTvCustomerTotal.setText(res.getString(R.string.tips_CNY, order.mFormatedTotal));
            mTvOrderNumber.setText(mOrderNumber);

            mTvOrderSource.setText(order.getOrder_source());
            mTvPartner.setText(order.getPartner_id());
            mTvPaymentMethod.setText(order.getPayment_name());
            mTvPaymentTime.setText(order.getPayment_date());
            mTvSuccessTime.setText(order.getOrder_success_date());
            mTvTradeCode.setText(order.getTrade_code());

        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (mBusinessType) {
            case TYPE_INSIDE:
                intent = new Intent(this, OrderInsideDetailActivity.class);
                intent.putExtra("order_number", mOrderNumber);
                break;
            case TYPE_TAKEOUT:
                intent = new Intent(this, OrderTakeoutDetailActivity.class);
                intent.putExtra("order_number", mOrderNumber);
                break;
            case TYPE_TEMAI:
                intent = new Intent(this, FinanceStatisticGroupbuyDetail.class);
                intent.putExtra("order_number", mOrderNumber);
                intent.putExtra("coupon_code", order.getCoupon_no());
                break;
            case TYPE_RECEIPT:
                intent = new Intent(this, ReceiptDetailsActivity.class);
                intent.putExtra("order_id", mOrderNumber);
                break;
            default:
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * The dialog asks for confirmation before printing. On OK, printing runs on a new thread so
     * the printer call doesn't block the UI, and the default handler is passed so the printer
     * manager can post back its results. The same device check as in onDefaultTitleBarRightClick
     * chooses between the Weipos and the generic printer routine.
     */
    private void pressedPrint() {
        EtaokeDialog.Builder builder = new EtaokeDialog.Builder(this);
        builder.setTitleVisible(false);
        builder.setTextContent(getString(R.string.dlg_print_msg));
        builder.setPositiveButtonText(R.string.ok);
        builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (mDataPref.getIsWeipos()) {
                            PrinterManager.getInstance(FinanceStatisticDetailActivity.this).printTransactionDetailWeipos(getDefaultHandler(), order);
                        } else {
                            PrinterManager.getInstance(FinanceStatisticDetailActivity.this).printTransactionDetailInfo(getDefaultHandler(), order);
                        }
                    }
                }).start();
            }
        });
        builder.setNegativeButtonText(R.string.cancel);
        builder.setNegativeButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }
}
