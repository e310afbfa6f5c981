/*
 * Lets the user cancel one delivery order, with an optional typed reason. The order number arrives
 * as the "orderNo" extra. The confirm button checks the trimmed text, then
 * requestCancelDeliverProtocol shows a progress dialog and sends order_id and cancel_reason
 * through the default handler. onHandleMessage closes that dialog; on what 1 it returns RESULT_OK
 * and finishes so the caller can react. The clear icon empties the field, and the cancel button
 * finishes with no result.
 */
package com.tortavan.etaoke.activity.edaisong;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.TitleBarActivity;
import com.tortavan.etaoke.net.protocol.CancelDeliverProtocol;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 类说明 取消e代送
 */
public class CancelEDaiSongOrderActivity extends TitleBarActivity implements
        View.OnClickListener {

    private EditText view_eds_cancel_reason_input_et;
    private ImageView view_clear_iv;
    private Button view_cancel_btn;
    private Button view_confirm_btn;
    /**
     * Read once in onCreate. If the caller left out the extra it is null, and it is still sent
     * unchanged as the order_id value.
     */
    private String orderNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderNo = getIntent().getStringExtra("orderNo");
        setDefaultTitleBarTitle(R.string.cancel_deliver);
    }

    @Override
    protected void onDestroy() {
        // Closes a progress dialog that may still be showing if the screen goes away before the
        // request answers.
        dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    protected void onHandleMessage(Message msg) {
        dismissProgressDialog();
        switch (msg.what) {
        case 1:
            setResult(Activity.RESULT_OK);
            finish();
            break;
        // There is no break here, so what 2 runs case 3's code: msg.obj is cast to String and
        // shown only when non-empty, and the screen stays open for another try.
        case 2:
            
        case 3:
            String msgError = (String) msg.obj;
            if (!TextUtils.isEmpty(msgError)) {
                showCenterToast(msgError, Toast.LENGTH_SHORT);
            }
            break;
        }
    }

    @Override
    public View createContentView() {
        View contentView = inflate(R.layout.activity_eds_cancel_order);
        view_eds_cancel_reason_input_et = (EditText) contentView
                .findViewById(R.id.view_eds_cancel_reason_input_et);
        view_clear_iv = (ImageView) contentView
                .findViewById(R.id.view_clear_iv);
        view_cancel_btn = (Button) contentView.findViewById(R.id.view_cancel_btn);
        view_confirm_btn = (Button) contentView.findViewById(R.id.view_confirm_btn);

        setListener();

        return contentView;
    }

    private void setListener() {
        view_clear_iv.setOnClickListener(this);
        view_cancel_btn.setOnClickListener(this);
        view_confirm_btn.setOnClickListener(this);
    }

    private void requestCancelDeliverProtocol(String cancelReason) {

        showProgressDialog(R.string.loading);

        CancelDeliverProtocol edsProtocol;

        edsProtocol = new CancelDeliverProtocol(this, getDefaultHandler());

        Map<String, String> vParams = new HashMap<String, String>();

        vParams.put("order_id", orderNo);

        // An empty reason is replaced by the default reason string, so the request always carries
        // a cancel_reason value.
        if (!TextUtils.isEmpty(cancelReason)) {
            vParams.put("cancel_reason", cancelReason);
        } else {
            vParams.put("cancel_reason", getResources().getString(R.string.business_eds_default_cancel_reason));
        }

        edsProtocol.setInput(vParams);

        edsProtocol.request();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.view_clear_iv:
            view_eds_cancel_reason_input_et.setText("");
            break;
        case R.id.view_cancel_btn:
            finish();
            break;
        case R.id.view_confirm_btn:
            String reason = view_eds_cancel_reason_input_et.getText().toString().trim();
            // Only a non-empty trimmed reason shorter than 5 characters is rejected. For example
            // "abc" (length 3) shows the toast and returns, while an empty field passes and later
            // falls back to the default reason.
            if (!TextUtils.isEmpty(reason)) {
                if (reason.length() < 5) {
                    showCenterToast("请输入5-30字的取消原因", Toast.LENGTH_SHORT);
                    return;
                }
            }
            
            requestCancelDeliverProtocol(view_eds_cancel_reason_input_et.getText().toString().trim());
            break;
        }
    }

}
