/*
 * Shows the current state of one delivery order and lets the user cancel it, call the courier or
 * call the service line. onCreate sends a detail request for the order number from the intent and
 * registers for pushed status updates. The reply reaches onHandleMessage, which stores the order
 * and redraws it through refreshUI, keeping the status for onClick. Cancelling before acceptance
 * goes through CancelEDaiSongOrderActivity, whose OK result closes this screen, and pushes naming
 * this order reload the details. The observer registered in onCreate is removed in onDestroy.
 */
package com.tortavan.etaoke.activity.edaisong;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.OrderTakeoutDetailActivity;
import com.tortavan.etaoke.activity.TitleBarActivity;
import com.tortavan.etaoke.adapter.DeliverHistoryAdapter;
import com.tortavan.etaoke.model.DeliverHistoryInfo;
import com.tortavan.etaoke.model.EdsDeliverOrder;
import com.tortavan.etaoke.net.protocol.CancelDeliverProtocol;
import com.tortavan.etaoke.net.protocol.RequestEdsDetailProtocol;
import com.tortavan.etaoke.service.ETSGeTuiReceiver;
import com.tortavan.etaoke.utils.Tools;
import com.tortavan.etaoke.widget.EtaokeDialog;
import com.tortavan.etaoke.widget.NestedListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 类说明 e代送详情
 */
public class EDaiSongDetailActivity extends TitleBarActivity implements View.OnClickListener, ETSGeTuiReceiver.EDaiSongStatusObserver{

    /**
     * Intent extra key for the order number. onIncomeEDaiSongStatus reads it again from the intent
     * to match pushed updates.
     */
    public static final String ORDER_NO = "order_number";

    private static final int REQUEST_CANCEL_ORDER_CODE = 1001;

    private Handler mHandler;

    private String orderNo; // 等待的订单id;

    private String sourceSrc; // 点击后的来源；

    private DeliverHistoryAdapter historyAdapter;

    private TextView tvEdsStatus, tvName, tvTel, tvEmptyHistory, tvStatusNote, tvEdsTel;

    private NestedListView lvHistory;

    private Button btnCancelDeliver;

    private View contentView, lineView;

    private LinearLayout llOperate;

    private int statusCode; // 订单状态码

    /**
     * Shared by every detail request. Only order_id is put, so each call overwrites the previous
     * value.
     */
    private HashMap<String, String> params = new HashMap<String, String>();

    /**
     * Starts as an empty object handed to the detail protocol as its output, and is replaced by
     * the object carried in a success message.
     */
    private EdsDeliverOrder order = new EdsDeliverOrder();
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDefaultTitleBarTitle(R.string.e_dai_song);
        // initData already sends the detail request before mHandler is set. This works because
        // requestEDaiSongDetailInfo fetches its own default handler, while mHandler is used only
        // by the cancel request.
        initData();
        mHandler = getDefaultHandler();
        // Paired with the unregister call in onDestroy.
        ETSGeTuiReceiver.registerEdsStatusObserver(this);
    }

    /**
     * Also run from onIncomeEDaiSongStatus, so a push reopens the progress dialog, re-reads both
     * intent extras and fetches the details again.
     */
    private void initData() {
        showProgressDialog(R.string.loading);
        Intent intent = getIntent();
        orderNo = intent.getStringExtra(ORDER_NO);
        sourceSrc = intent.getStringExtra("source");
        requestEDaiSongDetailInfo(orderNo);
    }

    @Override
    public View createContentView() {
        contentView = inflate(R.layout.eds_deliver_detail);
        tvEdsStatus = (TextView) contentView.findViewById(R.id.tv_deliver_status);
        tvName = (TextView) contentView.findViewById(R.id.tv_eds_person);
        tvTel = (TextView) contentView.findViewById(R.id.tv_eds_phone);
        lvHistory = (NestedListView) contentView.findViewById(R.id.lv_eds_log);
        tvEmptyHistory = (TextView) contentView.findViewById(R.id.tv_empty_log);
        lineView = contentView.findViewById(R.id.v_line);
        tvStatusNote = (TextView) contentView.findViewById(R.id.tv_deliver_note);
        tvEdsTel = (TextView) contentView.findViewById(R.id.tv_eds_tel);
        btnCancelDeliver = (Button) contentView.findViewById(R.id.operation_cancel_deliver);
        llOperate = (LinearLayout) contentView.findViewById(R.id.operate_layout);

        tvEdsTel.setOnClickListener(this);
        btnCancelDeliver.setOnClickListener(this);
        tvTel.setOnClickListener(this);
        
        return contentView;
    }
    
    
    @Override
    protected void onDestroy() {
        ETSGeTuiReceiver.unregisterEdsStatusObserver(this);
        super.onDestroy();
    }

    @Override
    protected void onHandleMessage(Message msg) {
        // Every branch dismisses the progress dialog first, since both the detail request and the
        // cancel request open one.
        switch (msg.what) {
        case 1:
            dismissProgressDialog();
            // The screen stays open and fetches the details again, so the shown status reflects
            // the cancellation.
            requestEDaiSongDetailInfo(orderNo);// 重新获取详情
            String cancelSucceed = getResources().getString(R.string.cancel_deliver_success);
            showCenterToast(cancelSucceed, Toast.LENGTH_SHORT);
            break;
        case 2:
            dismissProgressDialog();
            String cancelFailed1 = getResources().getString(R.string.errorMsg);
            showCenterToast(cancelFailed1, Toast.LENGTH_SHORT);
            break;
        
        // A non-empty String in msg.obj is shown as it is; otherwise the generic cancel-failure
        // text is used.
        case 3:
            dismissProgressDialog();
            String regError = (String) msg.obj;
            if (!TextUtils.isEmpty(regError)) {
                showCenterToast(regError, Toast.LENGTH_SHORT);
            } else {
                String cancelFailed = getResources().getString(R.string.cancel_deliver_failer);
                showCenterToast(cancelFailed, Toast.LENGTH_SHORT);
            }
            break;
        case RequestEdsDetailProtocol.REQUEST_EDS_DETAIL_FAILED:
            dismissProgressDialog();
            String requestFailed = getString(R.string.requestneworder_faild);
            showCenterToast(requestFailed, Toast.LENGTH_LONG);
            break;
        case RequestEdsDetailProtocol.REQUEST_EDS_DETAIL_SUCCESS: // 详情数据获取成功
            dismissProgressDialog();
            // Replacing the field means later detail requests hand this object to setOutput.
            order = (EdsDeliverOrder) msg.obj;
            refreshUI(order);
            break;
        case RequestEdsDetailProtocol.REQUEST_EDS_DETAIL_ERROR: // 详情数据获取失败
            dismissProgressDialog();
            String errorMsg = (String) msg.obj;
            if (!TextUtils.isEmpty(errorMsg)) {
                showCenterToast(errorMsg, Toast.LENGTH_SHORT);
            } else {
                String edsDetailFailed = getResources().getString(R.string.request_eds_detail_error);
                showCenterToast(edsDetailFailed, Toast.LENGTH_SHORT);
            }
            break;
        }
    }

    /**
     * Reuses the shared params map and the current order object, so the protocol receives the same
     * instances on each reload.
     */
    private void requestEDaiSongDetailInfo(String orderNo) {
        RequestEdsDetailProtocol protocol = new RequestEdsDetailProtocol(this, getDefaultHandler());
        params.put("order_id", orderNo);
        protocol.setInput(params);
        protocol.setOutput(order);
        protocol.request();
    }

    private void refreshUI(EdsDeliverOrder order) {
        // Codes -2 and -1 change only the status text and leave every visibility as the previous
        // refresh set it.
        int deliverCode = order.getDeliverStatus(); // 订单状态
        switch(deliverCode) {
        case -2: // 派单失败
            tvEdsStatus.setText("派单失败");
            break;
        case -1: // 受理中
            tvEdsStatus.setText("受理中");
            break;
        // Only states 0 and 2 show the operate layout that holds the cancel button; states 1 and 3
        // hide it.
        case 0: // 待接单
            tvEdsStatus.setText("待接单");
            tvStatusNote.setVisibility(View.VISIBLE);
            tvName.setVisibility(View.GONE);
            tvTel.setVisibility(View.GONE);
            llOperate.setVisibility(View.VISIBLE);
            break;
        case 1: // 已完成
            tvEdsStatus.setText("已完成");
            tvStatusNote.setVisibility(View.GONE);
            tvName.setVisibility(View.VISIBLE);
            tvTel.setVisibility(View.VISIBLE);
            llOperate.setVisibility(View.GONE);
            break;
        case 2: // 已接单
            tvEdsStatus.setText("已接单");
            tvStatusNote.setVisibility(View.GONE);
            tvName.setVisibility(View.VISIBLE);
            tvTel.setVisibility(View.VISIBLE);
            llOperate.setVisibility(View.VISIBLE);
            break;
        case 3: // 已取消
            tvEdsStatus.setText("已取消");
            tvStatusNote.setVisibility(View.GONE);
            tvName.setVisibility(View.VISIBLE);
            tvTel.setVisibility(View.VISIBLE);
            llOperate.setVisibility(View.GONE);
            break;
        }
        
        // Kept for onClick, which decides from this value how a tap on the cancel button is
        // handled.
        statusCode = deliverCode;
        
        // These checks run after the switch and override it. In state 0 the switch hides the name,
        // but a non-empty name makes it visible again; an empty name hides it even in states 1 to
        // 3.
        String orderName = order.getDeliverName();
        if (TextUtils.isEmpty(orderName)) {
            tvName.setVisibility(View.GONE);
        } else {
            tvName.setVisibility(View.VISIBLE);
            tvName.setText(orderName);
        }
        
        String orderPhone = order.getDeliverPhone();
        if (TextUtils.isEmpty(orderPhone)) {
            tvTel.setVisibility(View.GONE);
        } else {
            tvTel.setVisibility(View.VISIBLE);
            tvTel.setText(orderPhone);
        }
        
        ArrayList<DeliverHistoryInfo> historyList = order.getDeliverHistoryList();
        // A null or empty list shows the empty-history text and hides the divider instead.
        if (historyList != null && historyList.size() > 0) {
            tvEmptyHistory.setVisibility(View.GONE);
            lineView.setVisibility(View.VISIBLE);
            historyAdapter = null;
            // A new adapter is built on each refresh and set on the list before its data,
            // replacing the one from the previous load.
            historyAdapter = new DeliverHistoryAdapter(this, mDataPref);
            lvHistory.setAdapter(historyAdapter);
            historyAdapter.setData(historyList);
            historyAdapter.notifyDataSetChanged();
        } else {
            lineView.setVisibility(View.GONE);
            tvEmptyHistory.setVisibility(View.VISIBLE);
        }
        
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.operation_cancel_deliver:// 取消派单
            // Before acceptance the user enters a reason on the cancel screen. "orderNo" is the
            // extra key that screen reads.
            if (statusCode == 0) { // 待接单
                Bundle param = new Bundle();
                param.putString("orderNo", orderNo);
                launchActivityForResult(CancelEDaiSongOrderActivity.class, param, REQUEST_CANCEL_ORDER_CODE);
            } else if (2 == statusCode) { // 已接单
                // After acceptance the dialog only informs: knowedDialog sends a cancel request
                // only when its code is 0, and here the code is 2. Any other status makes the tap
                // do nothing.
                knowedDialog(getResources().getString(R.string.please_contact_custom), 2);
            } 
            break;
            
        case R.id.tv_eds_phone: // 拨打电话
            callPhone();
            break;
        case R.id.tv_eds_tel: // 平台的服务电话
            callEdsTel();
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful cancel on the child screen is passed on to this screen's caller and this
        // screen closes, so no refetch happens here.
        if (requestCode == REQUEST_CANCEL_ORDER_CODE && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
    
    @Override
    public void onBackPressed() {
        // System back and the title bar's left button both go through onBackClick.
        onBackClick();
    }
    
    
    @Override
    protected void onDefaultTitlebarLeftClick(View v) {
        onBackClick();
    }
    
    private void onBackClick() {
        // With no "source" extra, the caller gets RESULT_OK with an empty intent. With any source,
        // the takeout order detail opens for the same order number under "order_number". Both
        // paths then finish.
        if (TextUtils.isEmpty(sourceSrc)) {
            Intent data = new Intent();
            setResult(Activity.RESULT_OK, data);
        } else {
            Intent intent = new Intent(this, OrderTakeoutDetailActivity.class);
            intent.putExtra("order_number", orderNo);
            startActivity(intent);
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
                // The number is read from the view when OK is tapped, so it is whatever refreshUI
                // last set. A blank value makes the tap do nothing.
                String phoneNum = tvTel.getText().toString();
                if (null != phoneNum && !"".equals(phoneNum.trim())) {

                    // When Tools.readSIMCard reports no SIM card, a toast is shown and no call
                    // starts.
                    if (!Tools.readSIMCard(EDaiSongDetailActivity.this)) {
                        showCenterToast("未插入SIM卡", Toast.LENGTH_SHORT);
                        return;
                    }
                    // ACTION_CALL dials directly instead of opening the dialer, and Android allows
                    // this only with the CALL_PHONE permission.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
                    startActivity(intent);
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

    /**
     * Shows a single-button notice. The code argument decides whether confirming also sends a
     * cancel request with the default reason; that happens only for code 0.
     */
    private void knowedDialog(String msg, final int code) {
        EtaokeDialog.Builder builder = new EtaokeDialog.Builder(this);
        builder.setTitleVisible(false);
        builder.setTextContent(msg);
        builder.setPositiveButtonText(R.string.kown);
        builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (code == 0) {
                    requestCancelDeliverProtocol(getResources().getString(R.string.business_eds_default_cancel_reason));
                }
            }

        });
        builder.setNegativeButtonVisible(false);
        builder.create().show();
    }
    
    @Deprecated
    private void queryDialog(String msg, final int code) {
        EtaokeDialog.Builder builder = new EtaokeDialog.Builder(this);
        builder.setTitleVisible(false);
        builder.setTextContent(msg);
        builder.setPositiveButtonText(R.string.confirm);
        builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (code == 0) {
                    requestCancelDeliverProtocol("");
                }
            }

        });
        builder.create().show();
    }
    
    /**
     * Unlike the cancel screen, this sends the reason exactly as given, empty strings included.
     * The protocol gets mHandler, so this must not run before onCreate has assigned it.
     */
    private void requestCancelDeliverProtocol(String cancelReason) {

        showProgressDialog(R.string.loading);

        CancelDeliverProtocol edsProtocol;

        edsProtocol = new CancelDeliverProtocol(this, mHandler);

        Map<String, String> vParams = new HashMap<String, String>();

        vParams.put("order_id", orderNo);
        vParams.put("cancel_reason", cancelReason);

        edsProtocol.setInput(vParams);

        edsProtocol.request();
    }
    
    /**
     * Same flow as callPhone, but it dials a fixed service number instead of the courier's number.
     */
    private void callEdsTel() {
        EtaokeDialog.Builder builder = new EtaokeDialog.Builder(this);
        builder.setTitleVisible(false);
        builder.setTextContent(R.string.dlg_msg_call_phone);
        builder.setPositiveButtonText(R.string.ok);
        builder.setNegativeButtonText(R.string.cancel);
        builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String phoneNum = "4001234567";
                if (null != phoneNum && !"".equals(phoneNum.trim())) {

                    if (!Tools.readSIMCard(EDaiSongDetailActivity.this)) {
                        showCenterToast("未插入SIM卡", Toast.LENGTH_SHORT);
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
                    startActivity(intent);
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

    @Override
    public void onIncomeEDaiSongStatus(String orderNo) {
        // This is a substring match. A pushed value such as "A1,A2" matches this screen's "A1",
        // and any match reloads the whole detail.
        if (orderNo.contains(getIntent().getStringExtra(ORDER_NO))) {
            initData();
        }
    };
    
}
