/*
 * Runs the phone verification step of registration. The user enters a phone number and requests an
 * SMS code, which starts a 60-second countdown on the button, or a voice code through the "not
 * received" link. The user then types the code and taps next so the server can check the mobile
 * number and code together. Every request is given mHandler, and replies come back to
 * onHandleMessage by message code. One reply opens SettingsPasswordActivity with the phone and
 * code, others show error toasts, and a code failure resets the countdown. The agreement row opens
 * RegisterProtocolActivity for a result.
 */
package com.tortavan.etaoke.activity.register;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.TitleBarActivity;
import com.tortavan.etaoke.net.GeneralID;
import com.tortavan.etaoke.net.protocol.RequestAuthCodeVoiceProtocol;
import com.tortavan.etaoke.net.protocol.RequestVerificationCodeProtocol;
import com.tortavan.etaoke.net.protocol.RequestVerificationUserProtocol;
import com.tortavan.etaoke.utils.StringUtils;
import com.tortavan.etaoke.widget.EtaokeDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 验证手机号
 */
public class MobileValidateActivity extends TitleBarActivity implements View.OnClickListener,
        View.OnFocusChangeListener {
    /**
     * 注册跳转刷新
     */
    public static final int REQUEST_CODE_REGISTER = 1001;
    /**
     * Request code used when starting RegisterProtocolActivity for a result.
     */
    public static final int REQUEST_REG_PROTOCOL_AGREE = 2;// 是否同意该协议

    private Handler mHandler;
    private EditText mPhoneTv;
    private EditText mCodeEdt;
    private Button mGetCodeBtn;
    private Button mNextBtn;
    private ImageView clearPhoneContentIV;
    private boolean agreement;// 是否同意该协议
    private LinearLayout protocolLayout;
    private ImageView protocolImg;
    private TextView mProtocolTv;

    /**
     * Seconds left in the SMS countdown. verificationCodeTimeRunable decrements it from 60 down to
     * -1, and it is reset to 60 when the countdown ends or the code request fails.
     */
    private int verificationCodeTime = 60;
    private RelativeLayout phoneRL;
    private LinearLayout validateCodeLL;
    private TextView receiveAuthCodeTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDefaultTitleBarTitle(R.string.mobile_validate);
        setRootViewBackgroundColor(getResColor(R.color.white));
        // The protocol requests and the countdown runnable both use this handler. It must be set
        // before any click reaches validateData or the Next request.
        mHandler = getDefaultHandler();
    }

    @Override
    public View createContentView() {
        View contentView = inflate(R.layout.mobile_validate);
        mPhoneTv = (EditText) contentView.findViewById(R.id.restaurant_phone_edt);
        mPhoneTv.setFocusable(true);
        mPhoneTv.setFocusableInTouchMode(true);
        mPhoneTv.requestFocus();

        // Opens the keyboard on the phone field about 888 ms after the layout is built. A
        // java.util.Timer runs the task on its own background thread, not the UI thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) mPhoneTv.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mPhoneTv, 0);
            }
        }, 888);

        mGetCodeBtn = (Button) contentView.findViewById(R.id.get_verification_code_btn);
        mCodeEdt = (EditText) contentView.findViewById(R.id.verification_code_edt);
        mNextBtn = (Button) contentView.findViewById(R.id.btn_next);
        phoneRL = (RelativeLayout) contentView.findViewById(R.id.rl_user_phone);
        validateCodeLL = (LinearLayout) contentView.findViewById(R.id.ll_user_auth_code);
        clearPhoneContentIV = (ImageView) contentView.findViewById(R.id.iv_clear_phone);
        receiveAuthCodeTV = (TextView) contentView.findViewById(R.id.tv_not_receive_code);
        protocolLayout = (LinearLayout) contentView.findViewById(R.id.ll_protocol_agreement);
        protocolImg = (ImageView) contentView.findViewById(R.id.iv_protocol_agreement);
        mProtocolTv = (TextView) contentView.findViewById(R.id.tv_protocol_agreement);
        SpannableString sp = new SpannableString(getString(R.string.juwangke_register_procotol));
        // Colors characters 7 through 15 of the agreement text. The range is fixed, so it depends
        // on the wording of that string resource.
        sp.setSpan(new ForegroundColorSpan(0xff2cacff),7,16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mProtocolTv.setText(sp);
        protocolLayout.setOnClickListener(this);

        mPhoneTv.setOnFocusChangeListener(this);
        mCodeEdt.setOnFocusChangeListener(this);

        clearPhoneContentIV.setOnClickListener(this);
        receiveAuthCodeTV.setOnClickListener(this);
        mGetCodeBtn.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);
        // Next starts at alpha 102 of 255, about 40% opacity, and is not clickable. The code
        // field's watcher below raises both once a code is typed.
        mNextBtn.getBackground().setAlpha(102);
        mNextBtn.setClickable(false);

        mPhoneTv.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is shown only while the phone field has text.
                if(s.length()>0){
                    clearPhoneContentIV.setVisibility(View.VISIBLE);
                } else{
                    clearPhoneContentIV.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mCodeEdt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Next is enabled once the code field has any text. The empty-code check in
                // onClick still guards the request.
                if(s.length()>0){
                    mNextBtn.getBackground().setAlpha(255);
                    mNextBtn.setClickable(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return contentView;
    }

    @Override
    protected void onHandleMessage(Message msg) {
        switch (msg.what) {
            case 555:
                // Toggles the soft keyboard with HIDE_NOT_ALWAYS.
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case 8233:
                dismissProgressDialog();
                // This reply closes the progress dialog opened by the Next click. The phone and
                // code are read from the fields again at this moment, not from the values that
                // were sent.
                Intent intent = new Intent(this, SettingsPasswordActivity.class);
                String phone = mPhoneTv.getText().toString();
                intent.putExtra("MOBILE",phone);
                String authCode = mCodeEdt.getText().toString();
                intent.putExtra("AUTH_CODE",authCode);
                startActivity(intent);
                break;
            case 8234:
                dismissProgressDialog();
                String mes = (String) msg.obj;
                // A null or whitespace-only message falls back to the generic error string.
                if (mes != null && !"".equals(mes.trim())) {
                    showCenterToast(mes, 0);
                } else {
                    showCenterToast(getResources().getString(R.string.errorMsg), 0);
                }

                break;
            case 12317:
                showCenterToast(getResources().getString(R.string.errorMsg), 0);
                break;
            // Stopping the runnable and restoring the resend text lets the user retry at once
            // instead of waiting out the 60 seconds.
            case GeneralID.GET_VERIFICATION_CODE_FALL: // 获取验证码失败
                showCenterToast(getResources().getString(R.string.get_code_fail), 0);
                verificationCodeTime = 60;
                mHandler.removeCallbacks(verificationCodeTimeRunable);
                mGetCodeBtn.setText(getResources().getString(R.string.verification_code_resend));
                mGetCodeBtn.setClickable(true);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.restaurant_phone_edt:
                // Each input's container gets the focus background while focused, and resource 0
                // clears it on blur.
                if (hasFocus) {
                    phoneRL.setBackgroundResource(R.drawable.bg_edittext_focus);
                } else {
                    phoneRL.setBackgroundResource(0);
                }
                break;
            case R.id.verification_code_edt:
                if (hasFocus) {
                    validateCodeLL.setBackgroundResource(R.drawable.bg_edittext_focus);
                } else {
                    validateCodeLL.setBackgroundResource(0);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear_phone:
                mPhoneTv.setText("");
                clearPhoneContentIV.setVisibility(View.GONE);
                break;
            case R.id.get_verification_code_btn: // 获取注册验证码请求协议
                String restaurantPhone = mPhoneTv.getText().toString();
                // Empty input returns immediately. Otherwise at least 11 characters and
                // StringUtils.validatePhone are required. For example, a 10-digit number fails the
                // length test, and validatePhone is not called because || short-circuits.
                if ("".equals(restaurantPhone)) {
                    showCenterToast(getString(R.string.toast_phone_is_null), 0);
                    return;
                } else if (restaurantPhone.length() < 11 || !StringUtils.validatePhone(restaurantPhone)) {
                    showCenterToast(getString(R.string.toast_phone_length_wrong), 0);
                } else {
                    // The voice-code link appears only after an SMS request has passed validation.
                    receiveAuthCodeTV.setVisibility(View.VISIBLE);
                    validateData(true,restaurantPhone);
                }
                break;

            case R.id.tv_not_receive_code:
                final String codePhone = mPhoneTv.getText().toString();
                if ("".equals(codePhone)) {
                    showCenterToast(getString(R.string.toast_phone_is_null), 0);
                } else if (codePhone.length() < 11 || !StringUtils.validatePhone(codePhone)) {
                    showCenterToast(getString(R.string.toast_phone_length_wrong), 0);
                } else {
                    // The voice request is sent only when the dialog's positive button is pressed.
                    // It uses the number captured in codePhone, even if the field was edited while
                    // the dialog was open.
                    EtaokeDialog.Builder builder = new EtaokeDialog.Builder(this);
                    builder.setTextContent(R.string.dlg_msg_auth_code_content);
                    builder.setTitleVisible(false);
                    builder.setPositiveButtonText(R.string.good);
                    builder.setNegativeButtonVisible(false);
                    builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            validateData(false,codePhone);
                        }
                    });
                    builder.create().show();
                }

                break;
            case R.id.btn_next:
                String phone = mPhoneTv.getText().toString();
                if ("".equals(phone)) {
                    showCenterToast(getString(R.string.toast_phone_is_null), 0);
                } else if (phone.length() < 11 || !StringUtils.validatePhone(phone)) {
                    showCenterToast(getString(R.string.toast_phone_length_wrong), 0);
                } else {
                    String code = mCodeEdt.getText().toString();
                    if ("".equals(code)) {
                        showCenterToast(getString(R.string.toast_verification_code_null), 0);
                    } else {
                        // 注册用户校验
                        showProgressDialog(R.string.loading);
                        // Sends mobile, authcode and a fixed channel. The reply reaches
                        // onHandleMessage, where both the success and the message-carrying error
                        // cases close the progress dialog shown just above.
                        RequestVerificationUserProtocol verificationProtocol = new RequestVerificationUserProtocol(this,
                                mHandler);
                        Map<String, String> vParams = new HashMap<String, String>();
                        vParams.put("mobile", phone);
                        vParams.put("authcode", code);
                        vParams.put("channel", "MobileEtk");
                        verificationProtocol.setInput(vParams);
                        verificationProtocol.request();
                    }
                }
                break;
            case R.id.ll_protocol_agreement: // 进入注册协议页面
                Intent intent = new Intent(this, RegisterProtocolActivity.class);
                // The result is delivered to onActivityResult, which only forwards it to super.
                startActivityForResult(intent, REQUEST_REG_PROTOCOL_AGREE);
                break;
            default:
                break;
        }
    }

    /**
     * When isFindAuthCode is true, this requests an SMS code and starts the countdown. When it is
     * false, it requests a voice code with the same parameters and leaves the button and countdown
     * as they are.
     */
    private void validateData(boolean isFindAuthCode, String restaurantPhone) {
        if (isFindAuthCode) {
            RequestVerificationCodeProtocol protocol = new RequestVerificationCodeProtocol(this, mHandler);
            Map<String, String> bodyParams = new HashMap<String, String>();
            bodyParams.put("appkey", "YOUR_APP_KEY");
            bodyParams.put("phone", restaurantPhone);
            bodyParams.put("type", "android_etk2.0");
            bodyParams.put("second", "60");
            protocol.setInput(bodyParams);
            protocol.request();

            // The button stays disabled until the countdown runs out or the request fails
            // (GET_VERIFICATION_CODE_FALL).
            mGetCodeBtn.setClickable(false);
            // The first tick runs one second later, so the button first reads 60.
            mHandler.postDelayed(verificationCodeTimeRunable, 1000);
        } else {
            RequestAuthCodeVoiceProtocol protocol = new RequestAuthCodeVoiceProtocol(this, mHandler);
            Map<String, String> bodyParams = new HashMap<String, String>();
            bodyParams.put("appkey", "YOUR_APP_KEY");
            bodyParams.put("phone", restaurantPhone);
            bodyParams.put("type", "android_etk2.0");
            bodyParams.put("second", "60");
            protocol.setInput(bodyParams);
            protocol.request();
        }
    }

    private Runnable verificationCodeTimeRunable = new Runnable() {
        @Override
        public void run() {
            // Each tick shows the current count, decrements it and posts itself again one second
            // later. Starting at 60, the texts run 60, 59, and so on down to 0, about 61 seconds
            // after the request. The next tick finds -1, resets the count to 60, shows the resend
            // text and makes the button clickable again.
            if (verificationCodeTime >= 0) {
                mGetCodeBtn.setText(getResources().getString(R.string.verification_code_timing,
                        verificationCodeTime));
                verificationCodeTime--;
                mHandler.postDelayed(this, 1000);
            } else {
                verificationCodeTime = 60;
                mGetCodeBtn.setText(getResources().getString(R.string.verification_code_resend));
                mGetCodeBtn.setClickable(true);
                mHandler.removeCallbacks(verificationCodeTimeRunable);
            }
        }
    };
}
