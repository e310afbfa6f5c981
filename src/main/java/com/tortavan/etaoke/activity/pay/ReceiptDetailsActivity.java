/*
 * Shows the details of one receipt order: the order id arrives in the launching intent, is sent to
 * the server, and the reply reaches onHandleMessage through the default handler, which stores the
 * order and fills the views in refreshUI. The title-bar print button stays hidden until that load
 * succeeds, so printing and returning a result both work on an order that is already set. Printing
 * runs on a background thread, and PrinterManager reports success, failure and printer-connection
 * problems back through the same handler. On leaving, the activity returns RESULT_OK with the
 * order number only if the detail was loaded.
 */
package com.tortavan.etaoke.activity.pay;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.TitleBarActivity;
import com.tortavan.etaoke.app.TortavanApplication;
import com.tortavan.etaoke.manager.PrinterManager;
import com.tortavan.etaoke.manager.PushPayloadManager;
import com.tortavan.etaoke.model.ReceiptOrder;
import com.tortavan.etaoke.net.protocol.RequestReceiptDetailProtocol;
import com.tortavan.etaoke.utils.DateUtils;
import com.tortavan.etaoke.utils.StringUtils;
import com.tortavan.etaoke.utils.Tools;
import com.tortavan.etaoke.widget.EtaokeDialog;

import java.util.HashMap;

public class ReceiptDetailsActivity extends TitleBarActivity implements View.OnClickListener {

    public static final String ORDER_STATUS = "order_status";
    /**
     * Key under which onBackClick puts the loaded order's id in the result intent.
     */
    public static final String ORDER_NO = "order_number";

    private TextView mOrderNumberTv;
    private TextView mOrderCreateTimeTv;
    private TextView mOrderMobileTv;
    private TextView mOrderPayTypeTv;
    private TextView mOrderPayTimeTv;
    private TextView mPayUserNameTv;
    private TextView mOrderPriceTv;
    private TextView mOrderTableNoTv;
    private TextView mOrderTableNoLabelTv;

    private RelativeLayout rlMain;
    private View contentView;
    private ReceiptOrder mOrder;

    private TextView mOrderTradeNumberTv;
    /**
     * Becomes true only when a detail response arrives, so when it is true mOrder is non-null;
     * onBackClick uses it to decide whether to set a result.
     */
    private boolean needChangeList = false;

    @Override
    public View createContentView() {
        contentView = inflate(R.layout.activity_receipt_order_detail);
        mOrderNumberTv = (TextView) contentView.findViewById(R.id.order_no);
        mOrderCreateTimeTv = (TextView) contentView.findViewById(R.id.order_time);
        mOrderMobileTv = (TextView) contentView.findViewById(R.id.order_tel);
        mOrderPayTypeTv = (TextView) contentView.findViewById(R.id.order_pay_type);
        mOrderPayTimeTv = (TextView) contentView.findViewById(R.id.order_pay_time);
        mPayUserNameTv = (TextView) contentView.findViewById(R.id.order_user_name);
        mOrderPriceTv = (TextView) contentView.findViewById(R.id.order_money);

        rlMain = (RelativeLayout) contentView.findViewById(R.id.rl_pay_detail);
        mOrderTradeNumberTv = (TextView) contentView.findViewById(R.id.view_receipt_trade_id_tv);
        mOrderTableNoTv = (TextView) contentView.findViewById(R.id.view_receipt_order_table_no_tv);
        mOrderTableNoLabelTv = (TextView) contentView.findViewById(R.id.view_receipt_order_table_no_label_tv);

        // Tapping the phone number opens the call confirmation; refreshUI enables this view only
        // for the pay type that shows a number.
        mOrderMobileTv.setOnClickListener(this);
        // Kept invisible so empty fields are not shown before refreshUI makes it visible.
        rlMain.setVisibility(View.INVISIBLE);

        return contentView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDefaultTitleBarTitle(R.string.receipt_detail);
        setDefaultTitlebarRightStyle(R.drawable.btn_print, 0);
        // Hidden until refreshUI runs, so the print dialog cannot be opened while mOrder is still
        // null.
        setDefaultTitlebarRightVisibility(false);

        initData();
    }

    @Override
    protected void onDefaultTitleBarRightClick(View v) {
        // Printing is offered when any one of the three print modes is enabled; with none, the
        // user is sent to the printer setup dialog instead.
        if (mDataPref.getIsWeipos() || mDataPref.getBluetoothPrint() || mDataPref.getWifiPrint()) {
            pressedPrint();
        } else {
            Tools.setPrintDialog(ReceiptDetailsActivity.this);
        }
    }

    @Override
    protected void onDefaultTitlebarLeftClick(View v) {
        onBackClick();
    }

    private void initData() {
        showProgressDialog(R.string.loading);
        // Reads the id under the literal key "order_id", which is a different key from ORDER_NO; a
        // missing extra passes null into the request parameters.
        String orderNo = getIntent().getStringExtra("order_id");
        requestPayDetailInfo(orderNo);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void requestPayDetailInfo(String orderNo) {
        // The protocol posts its outcome to the default handler, so the result comes back as a
        // message code in onHandleMessage, not as a return value.
        RequestReceiptDetailProtocol protocol = new RequestReceiptDetailProtocol(this, getDefaultHandler());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("order_id", orderNo);
        protocol.setInput(params);
        protocol.request();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleMessage(Message msg) {
        switch (msg.what) {
            // print finished
            case 4377:
                dismissProgressDialog();
                break;
            // print failed
            case 4384:
                dismissProgressDialog();
                showCenterToast(getString(R.string.print_fail), Toast.LENGTH_SHORT);
                break;

            // receipt detail loaded
            case 12379:
                dismissProgressDialog();
                // Overwrites any earlier order, so a repeated response refreshes the screen with
                // the newer data.
                mOrder = (ReceiptOrder) msg.obj;
                needChangeList = true;
                // Removes this order from the application-wide set of new pay orders; when that
                // removal empties the set, the push state is reset, so the reset happens only for
                // the last unseen order.
                if (TortavanApplication.newPayOrders.contains(mOrder.getOrder_id())) {
                    TortavanApplication.newPayOrders.remove(mOrder.getOrder_id());
                    if (TortavanApplication.newPayOrders.size() == 0) {
                        PushPayloadManager.reset(this, 4);
                    }
                }

                refreshUI(mOrder);
                break;
            // request failed or connection error
            case 4099:
            case 12380:
                dismissProgressDialog();
                showCenterToast(getString(R.string.requestneworder_faild), Toast.LENGTH_LONG);
                break;
            // no printer configured
            case PrinterManager.PRINT_OPTION_NULL:
                Tools.setPrintDialog(ReceiptDetailsActivity.this);
                break;
            // wifi printer connection error
            case PrinterManager.WIFI_PRINT_UNCON:
                Tools.connectWifiPrintDialog(ReceiptDetailsActivity.this);
                break;
            // bluetooth printer connection error
            case PrinterManager.BLUETOOTH_PRINT_UNCON:
                Tools.connectBluetoothPrintDialog(ReceiptDetailsActivity.this);
                break;
        }
    }

    private void refreshUI(ReceiptOrder order) {
        setDefaultTitlebarRightVisibility(true);

        mOrderNumberTv.setText(order.getOrder_id());
        // The stored time is multiplied by 1000L in long arithmetic before formatting, e.g.
        // 1500000000 becomes 1500000000000.
        mOrderCreateTimeTv.setText(DateUtils.formatOrderTime(order.getOrder_time() * 1000L));
        // Only this pay-type literal shows the clickable mobile number and the table fields; every
        // other type hides them and shows the payer name instead.
        if ("线上支付".equals(order.getPay_type())) {
            mOrderMobileTv.setEnabled(true);
            mOrderMobileTv.setText(order.getMobile());
            mOrderMobileTv.setVisibility(View.VISIBLE);
            mOrderTableNoTv.setVisibility(View.VISIBLE);
            mOrderTableNoLabelTv.setVisibility(View.VISIBLE);
            mPayUserNameTv.setVisibility(View.GONE);
        } else {
            mOrderMobileTv.setEnabled(false);
            mOrderMobileTv.setVisibility(View.GONE);
            mOrderTableNoTv.setVisibility(View.GONE);
            mOrderTableNoLabelTv.setVisibility(View.GONE);
            mPayUserNameTv.setVisibility(View.VISIBLE);
        }

        // Pay time uses the same ×1000 scaling as the create time and is inserted into the
        // pay_time format string.
        mOrderPayTimeTv.setText(getString(R.string.pay_time, DateUtils.formatOrderTime(order.getPay_time() * 1000L)));

        mOrderPayTypeTv.setText(StringUtils.getOrderPayType(order.getPay_method()));
        if (TextUtils.isEmpty(order.getUser_name())) {
            // With no user name, the label is built from the pay-method text, so it still says
            // which payment channel the unknown payer used.
            mPayUserNameTv.setText("未知" + StringUtils.getOrderPayType(order.getPay_method()) + "用户");
        } else {
            mPayUserNameTv.setText(StringUtils.getPayUser(order));
        }
        mOrderPriceTv.setText(StringUtils.formatPrice(order.getAmount()));
        if (TextUtils.isEmpty(order.getTrade_id())) {
            mOrderTradeNumberTv.setVisibility(View.GONE);
        } else {
            mOrderTradeNumberTv.setText(order.getTrade_id());
            mOrderTradeNumberTv.setVisibility(View.VISIBLE);
        }
        // Table text is set even when the table views were hidden above; an empty table number
        // shows the null_table_no text and clears the label.
        if (TextUtils.isEmpty(order.getTable_no())) {
            mOrderTableNoTv.setText(getString(R.string.null_table_no));
            mOrderTableNoLabelTv.setText("");
        } else {
            mOrderTableNoLabelTv.setText(getString(R.string.inside_table_title));
            mOrderTableNoTv.setText(order.getTable_no());
        }

        // Shown last so the section appears only after every field has been filled.
        rlMain.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_tel:
                callPhone();
                break;
        }
    }

    private void pressedPrint() {
        EtaokeDialog.Builder builder = new EtaokeDialog.Builder(this);
        builder.setTitleVisible(false);
        builder.setTextContent(getString(R.string.dlg_print_msg));
        builder.setPositiveButtonText(R.string.ok);
        builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Printing starts only after the user confirms; Cancel just closes the dialog.
                printPayInfo();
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

    private void printPayInfo() {
        // The print call runs off the UI thread, and its result arrives later as a handler
        // message: finished, failed, or one of the printer-connection codes.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The Weipos setting takes priority; otherwise the general printer path chooses
                // between the configured printers.
                if (mDataPref.getIsWeipos()) {
                    PrinterManager.getInstance(ReceiptDetailsActivity.this).printReceiptInfoWeipos(getDefaultHandler(), mOrder);
                } else {
                    PrinterManager.getInstance(ReceiptDetailsActivity.this).printReceiptInfo(getDefaultHandler(), mOrder);
                }

            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        onBackClick();
    }

    private void onBackClick() {
        // Without a loaded order no result is set, so the caller gets the default cancelled
        // result.
        if (needChangeList) {
            Intent data = new Intent();

            data.putExtra(ORDER_NO, mOrder.getOrder_id());
            setResult(RESULT_OK, data);
        }
        finish();
    }

    private void callPhone() {
        EtaokeDialog.Builder builder = new EtaokeDialog.Builder(this);
        builder.setTitleVisible(false);
        builder.setTextContent(R.string.dlg_msg_call_phone);
        builder.setPositiveButtonText(R.string.ok);
        builder.setNegativeButtonText(R.string.cancel);
        builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Uses the number shown on screen, not the order field; a blank value does
                // nothing, with no message.
                String phoneNum = mOrderMobileTv.getText().toString();
                if (phoneNum != null && !phoneNum.trim().isEmpty()) {
                    // Without a SIM only a toast is shown; with one, ACTION_CALL dials straight
                    // away instead of opening the dialer.
                    if (!Tools.readSIMCard(ReceiptDetailsActivity.this)) {
                        showCenterToast("未插入SIM卡", Toast.LENGTH_SHORT);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
                        startActivity(intent);
                    }
                }
            }
        });
        builder.setNegativeButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }
}
