/*
 * Applies for the e代送 delivery service. The user enters a phone number, requests a verification
 * code by text or by voice, must tick the service agreement, and then submits the phone, the code
 * and the supplier id. Each request is a protocol object given mHandler, and its results are
 * handled as messages in onHandleMessage. A Runnable posted every second on the same handler
 * drives the resend-button countdown. The agreement tick is kept both as mProcolTv's tag and as a
 * flag in mDataPref, so it persists between visits and can be set from the agreement screen's
 * result.
 */
package com.tortavan.etaoke.activity.edaisong;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.TitleBarActivity;
import com.tortavan.etaoke.net.GeneralID;
import com.tortavan.etaoke.net.protocol.ApplyRegisterEDaiSongProtocol;
import com.tortavan.etaoke.net.protocol.RequestAuthCodeVoiceProtocol;
import com.tortavan.etaoke.net.protocol.RequestVerificationCodeProtocol;
import com.tortavan.etaoke.utils.StringUtils;
import com.tortavan.etaoke.widget.EtaokeDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 申请开通e代送
 */
public class ApplyRegEDaiSongActivity extends TitleBarActivity implements
		View.OnClickListener, View.OnFocusChangeListener {

    private EditText mPhoneTv;
    private Button mGetCodeBtn;
    private EditText mCodeEdt;
    private Button mApplyBtn;
    private TextView mProcolTv;
    
    private Handler mHandler;
	/**
	 * Seconds left before another text code can be requested. The Runnable shows this value, then
	 * decrements it, and resets it to 60 once it drops below zero; a code failure message also
	 * resets it.
	 */
	private int verificationCodeTime = 60;// 60秒倒计时，获取验证码
    
    private RelativeLayout phoneRL; /* 手机号父布局*/ 
    private LinearLayout validateCodeLL; /* 验证码父布局*/
    private ImageView clearPhoneContentIV; /* 清除电话号码.*/
    private TextView receiveAuthCodeTV; /* 收不到验证码.*/
    /**
     * Request code for the agreement screen, which is opened from the agreement checkbox.
     */
    public static final int REQUEST_READ_PROCOTOL = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDefaultTitleBarTitle(R.string.apply_register_eDaiSong);
        setRootViewBackgroundColor(getResColor(R.color.white));
        // mHandler must be set before any request or countdown starts, because both post to it.
        mHandler = getDefaultHandler();
        // mProcolTv must already be assigned by createContentView at this point. Its tag, 1 or 0,
        // mirrors the stored agreement flag and is what btn_next and the checkbox click check.
        if(mDataPref.getEDaiSongUserProcotol()){
        	mProcolTv.setTag(1);
        	mProcolTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_check, 0, 0, 0);	
        }else{
        	mProcolTv.setTag(0);
        	mProcolTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_not_check, 0, 0, 0);
        }
    }

    @Override
    public View createContentView() {
        View contentView = inflate(R.layout.apply_register_edaisong);
        mPhoneTv = (EditText) contentView.findViewById(R.id.restaurant_phone_edt);
        mGetCodeBtn = (Button) contentView.findViewById(R.id.get_verification_code_btn);
        mCodeEdt = (EditText) contentView.findViewById(R.id.verification_code_edt);
        mApplyBtn = (Button) contentView.findViewById(R.id.btn_next);
        phoneRL = (RelativeLayout) contentView.findViewById(R.id.rl_user_phone);
		validateCodeLL = (LinearLayout) contentView.findViewById(R.id.ll_user_auth_code);
		clearPhoneContentIV = (ImageView) contentView.findViewById(R.id.iv_clear_phone);
		receiveAuthCodeTV = (TextView) contentView.findViewById(R.id.tv_not_receive_code);
		mProcolTv=(TextView) contentView.findViewById(R.id.tv_ediasong_procol);
		mProcolTv.setOnClickListener(this);
		mPhoneTv.setOnFocusChangeListener(this);
		mCodeEdt.setOnFocusChangeListener(this);
		clearPhoneContentIV.setOnClickListener(this);
		receiveAuthCodeTV.setOnClickListener(this);
        mGetCodeBtn.setOnClickListener(this);
        mApplyBtn.setOnClickListener(this);
        mPhoneTv.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear icon shows only while the field has text; tapping it clears the field
				// and hides the icon in onClick.
				if(s.length()>0){
					clearPhoneContentIV.setVisibility(View.VISIBLE);
				}else{
					clearPhoneContentIV.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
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
            case 1: // 申请成功
                dismissProgressDialog();
                // The opening status is stored as 1 before the dialog appears, and the dialog's
                // button then finishes the screen.
                mDataPref.setEDaiSongOpenStatus(1);
                knowedDialog();
                break;
            case 2: // 请求失败
                dismissProgressDialog();
                showCenterToast(getResources().getString(R.string.errorMsg), Toast.LENGTH_SHORT);
                break;
            case 3: // 申请出错
                dismissProgressDialog();
                String regError = (String) msg.obj;
                if (!TextUtils.isEmpty(regError)) {
                    showCenterToast(regError, Toast.LENGTH_SHORT);
                } else {
                    showCenterToast(getResources().getString(R.string.apply_edaisong_error), Toast.LENGTH_SHORT);
                }
                break;
            // Stops the countdown and makes the button clickable again at once, so the user can
            // retry without waiting.
            case GeneralID.GET_VERIFICATION_CODE_FALL: // 获取验证码失败
				showCenterToast(getResources().getString(R.string.get_code_fail), Toast.LENGTH_SHORT);
				verificationCodeTime = 60;
				mHandler.removeCallbacks(verificationCodeTimeRunable);
				mGetCodeBtn.setText(getResources().getString(R.string.verification_code_resend));
				mGetCodeBtn.setTextColor(getResColor(R.drawable.text_blue_to_white_style));
				mGetCodeBtn.setClickable(true);
				break;
            default:
            	break;
        }
    }
    
    /**
     * Timing: the first run comes 1 s after the request and shows 60, and each later run comes one
     * second after the last, so 0 shows at about 61 s. The next run sees -1, restores the button's
     * text, colour and clickability, resets the count to 60 and stops reposting.
     */
    private Runnable verificationCodeTimeRunable = new Runnable() {
		@Override
		public void run() {
			if (verificationCodeTime >= 0) {
				mGetCodeBtn.setTextColor(getResColor(R.color.text_color_gray_6));
				mGetCodeBtn.setText(getResources().getString(R.string.verification_code_timing, verificationCodeTime));
				verificationCodeTime--;
				mHandler.postDelayed(this, 1000);
			} else {
				mGetCodeBtn.setTextColor(getResColor(R.drawable.text_blue_to_white_style));
				verificationCodeTime = 60;
				mGetCodeBtn.setText(getResources().getString(R.string.verification_code_resend));
				mGetCodeBtn.setClickable(true);
				// Not reposting already ends the loop; this call also drops any other pending post
				// of this Runnable.
				mHandler.removeCallbacks(verificationCodeTimeRunable);
			}
		}
	};
    
    /**
     * 提交成功显示dialog
     */
    private void knowedDialog() {
    	// Shown only after a successful application; its button calls finish(), which reports
    	// RESULT_OK through the finish override.
    	EtaokeDialog.Builder builder=new EtaokeDialog.Builder(this);
    	builder.setTitleVisible(false);
    	builder.setTextContent(getString(R.string.apply_edaisong_success));
    	builder.setPositiveButtonText(R.string.kown);
    	builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
    	builder.setNegativeButtonVisible(false);
    	builder.create().show();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.restaurant_phone_edt:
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
		}
	}
	
	/**
	 * 获取验证码
	 * @param isFindAuthCode  true 获取验证码  如果false 请求语音  
	 * @param restaurantPhone 电话号码
	 */
	private void validateData(boolean isFindAuthCode, String restaurantPhone) {
		// Both branches send the same four parameters and differ only in the protocol class. The
		// voice branch leaves the button and the countdown untouched.
		if (isFindAuthCode) {
			RequestVerificationCodeProtocol protocol = new RequestVerificationCodeProtocol(this, mHandler);
			Map<String, String> bodyParams = new HashMap<String, String>();
			bodyParams.put("appkey", "YOUR_APP_KEY");
			bodyParams.put("phone", restaurantPhone);
			bodyParams.put("type", "android_etk2.0");
			bodyParams.put("second", "60");
			protocol.setInput(bodyParams);
			protocol.request();
			// The button stays disabled until the countdown ends or message GET_VERIFICATION_CODE_FALL arrives. The
			// first tick is delayed 1 s, so the button keeps its old text for that second.
			mGetCodeBtn.setClickable(false);
			mHandler.postDelayed(verificationCodeTimeRunable, 1000);
		} else {
			RequestAuthCodeVoiceProtocol authProtocol = new RequestAuthCodeVoiceProtocol(this, mHandler);
			Map<String, String> authParams = new HashMap<String, String>();
			authParams.put("appkey", "YOUR_APP_KEY");
			authParams.put("phone", restaurantPhone);
			authParams.put("type", "android_etk2.0");
			authParams.put("second", "60");
			authProtocol.setInput(authParams);
			authProtocol.request();
		}
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear_phone:
        		mPhoneTv.setText("");
    			clearPhoneContentIV.setVisibility(View.GONE);
            	break;
            case R.id.get_verification_code_btn:
            	// Checks run in order: empty, then shorter than 11 characters or rejected by
            	// StringUtils.validatePhone. Only a number that passes both reveals the
            	// can't-receive link and sends the request.
            	String restaurantPhone = mPhoneTv.getText().toString();
				if ("".equals(restaurantPhone)) {
					showCenterToast(getString(R.string.toast_phone_is_null), Toast.LENGTH_SHORT);
				} else if (restaurantPhone.length() < 11 || !StringUtils.validatePhone(restaurantPhone)) {
					showCenterToast(getString(R.string.toast_phone_length_wrong), Toast.LENGTH_SHORT);
				} else {
					receiveAuthCodeTV.setVisibility(View.VISIBLE);
					validateData(true, restaurantPhone);
				}
            	break;
            case R.id.tv_not_receive_code:
				// Declared final so the dialog listener can capture it. The voice request is sent
				// only after the user taps the dialog's positive button.
				final String codePhone = mPhoneTv.getText().toString();
				if ("".equals(codePhone)) {
					showCenterToast(getString(R.string.toast_phone_is_null), Toast.LENGTH_SHORT);
				} else if (codePhone.length() < 11 || !StringUtils.validatePhone(codePhone)) {
					showCenterToast(getString(R.string.toast_phone_length_wrong), Toast.LENGTH_SHORT);
				} else {
					EtaokeDialog.Builder builder = new EtaokeDialog.Builder(this);
					builder.setTextContent(R.string.dlg_msg_auth_code_content);
					builder.setTitleVisible(false);
					builder.setPositiveButtonText(R.string.good);
					builder.setNegativeButtonVisible(false);
					builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
										
						@Override
						public void onClick(DialogInterface dialog, int which) {
							validateData(false, codePhone);
						}
					});
					builder.create().show();
			 }
			break;
        case R.id.btn_next:
        	// This compares references. setTag(1) boxes through Integer.valueOf, and values from
        	// -128 to 127 come from the Integer cache, so a tag of 1 is the same object as
        	// Integer.valueOf(1). A null or 0 tag fails the check.
        	if(mProcolTv.getTag()!=Integer.valueOf(1)){
        		showCenterToast(getString(R.string.not_read_eds_procotol), Toast.LENGTH_SHORT);
        		return;
        	}
        	// Checks run in order (agreement, then phone, then code) and stop at the first
        	// failure. The progress dialog opened below is closed only in the handling of messages
        	// 1, 2 and 3.
        	String phone = mPhoneTv.getText().toString();
            if ("".equals(phone)) {
                showCenterToast(getString(R.string.toast_phone_is_null), Toast.LENGTH_SHORT);
            } else if (phone.length() < 11 || !StringUtils.validatePhone(phone)) {
                showCenterToast(getString(R.string.toast_phone_length_wrong), Toast.LENGTH_SHORT);
            } else {
            	String code = mCodeEdt.getText().toString();
				if ("".equals(code)) {
					showCenterToast(getString(R.string.toast_verification_code_null), Toast.LENGTH_SHORT);
				} else {
					showProgressDialog(R.string.loading);
					ApplyRegisterEDaiSongProtocol edsProtocol = new ApplyRegisterEDaiSongProtocol(this, mHandler);
					Map<String, String> vParams = new HashMap<String, String>();
					vParams.put("mobile", phone);
					vParams.put("authcode", code);
					vParams.put("supplier_id", mDataPref.getSupplierId());
					edsProtocol.setInput(vParams);
					HashMap<String, String> mHeads = new HashMap<String, String>();
					// Declares the request body as JSON through this header.
					mHeads.put("Content-type", "application/json");
					edsProtocol.setHttpHead(mHeads);
					edsProtocol.request();
				}
			}
            break;
        case R.id.tv_ediasong_procol:
        	// Tapping an unticked box opens the agreement screen instead of ticking it. Tapping a
        	// ticked box unticks it and clears the stored flag.
        	if(mProcolTv.getTag()!=Integer.valueOf(1)){
        		Intent mIntent=new Intent(this, EDaiSongUserProcotolActivity.class);
        		startActivityForResult(mIntent, REQUEST_READ_PROCOTOL);
        	}else{
        		mProcolTv.setTag(0);
        		mProcolTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_not_check, 0, 0, 0);
        		mDataPref.setEDaiSongUserProcotol(false);
        	}
        	break;
        }
    }
    
    @Override
    public void finish() {
    	// Every call to finish, including the one from the success dialog, reports RESULT_OK to
    	// the calling screen.
    	setResult(RESULT_OK);
    	super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// The box becomes ticked only if the agreement screen returned OK and the stored flag is
    	// now true; otherwise it keeps its current state.
    	if(requestCode==REQUEST_READ_PROCOTOL&&resultCode==RESULT_OK){
    		if(mDataPref.getEDaiSongUserProcotol()){
    			mProcolTv.setTag(1);
            	mProcolTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_check, 0, 0, 0);
    		}
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }

}
