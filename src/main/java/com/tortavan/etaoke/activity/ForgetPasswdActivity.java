/*
 * Password reset flow. Tapping get code validates the phone, sends the code request, disables the
 * button and starts a once-per-second countdown on the default handler; stopCountdown, reached
 * when the count runs out or the request fails, resets the button for resend. Tapping next
 * validates phone, code and new password in turn, showing the first problem as a toast, then sends
 * the reset request. Success closes the screen; failure shows the server message or a generic
 * error. All replies arrive through onHandleMessage on the UI thread.
 */
package com.tortavan.etaoke.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.net.GeneralID;
import com.tortavan.etaoke.net.protocol.FindPasswordProtocol;
import com.tortavan.etaoke.net.protocol.RequestVerificationCodeProtocol;
import com.tortavan.etaoke.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 找回密码：手机号获取短信验证码，填写新密码后重置
 */
public class ForgetPasswdActivity extends TitleBarActivity implements View.OnClickListener {

	private EditText mPhoneEdt;
	private EditText mCodeEdt;
	private EditText mPasswdEdt;
	private EditText mConfirmPasswdEdt;
	private Button mGetCodeBtn;
	private int verificationCodeTime = 60;// 60秒倒计时，获取验证码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDefaultTitleBarTitle(R.string.reset_password);
	}

	@Override
	public View createContentView() {
		View contentView = inflate(R.layout.activity_forget_passwd);
		mPhoneEdt = (EditText) contentView.findViewById(R.id.restaurant_phone_edt);
		mCodeEdt = (EditText) contentView.findViewById(R.id.verification_code_edt);
		mPasswdEdt = (EditText) contentView.findViewById(R.id.new_password_edt);
		mConfirmPasswdEdt = (EditText) contentView.findViewById(R.id.edt_confirm_password);
		mGetCodeBtn = (Button) contentView.findViewById(R.id.get_verification_code_btn);
		mGetCodeBtn.setOnClickListener(this);
		contentView.findViewById(R.id.btn_next).setOnClickListener(this);
		return contentView;
	}

	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		case GeneralID.FIND_PWD_SUCCESS: // 重置成功
			dismissProgressDialog();
			showCenterToast(R.string.reset_password_success, Toast.LENGTH_SHORT);
			finish();
			break;
		case GeneralID.FIND_PWD_FAIL: // 重置失败
			dismissProgressDialog();
			if (msg.obj != null) {
				showCenterToast((String) msg.obj, Toast.LENGTH_SHORT);
			} else {
				showCenterToast(R.string.errorMsg, Toast.LENGTH_SHORT);
			}
			break;
		// A failed code request stops the countdown early so the user can ask again at once.
		case GeneralID.GET_VERIFICATION_CODE_FALL: // 获取验证码失败
			showCenterToast(R.string.get_code_fail, Toast.LENGTH_SHORT);
			stopCountdown();
			break;
		}
	}

	private Runnable verificationCodeTimeRunable = new Runnable() {
		@Override
		public void run() {
			// The label runs from 60 down to 0, 61 ticks, before the count reaches -1 and the next
			// run calls stopCountdown.
			if (verificationCodeTime >= 0) {
				mGetCodeBtn.setText(getResources().getString(R.string.verification_code_timing,
						verificationCodeTime));
				verificationCodeTime--;
				// Each run schedules the next one, so the countdown continues until the count goes
				// negative or stopCountdown removes the pending run.
				getDefaultHandler().postDelayed(this, 1000);
			} else {
				stopCountdown();
			}
		}
	};

	private void stopCountdown() {
		// Removing the pending run ends the chain even mid-countdown, so a later tap cannot start
		// a second chain alongside the first.
		getDefaultHandler().removeCallbacks(verificationCodeTimeRunable);
		verificationCodeTime = 60;
		mGetCodeBtn.setText(R.string.verification_code_resend);
		mGetCodeBtn.setClickable(true);
	}

	/**
	 * 手机号为空或格式不对时提示并返回null
	 */
	private String checkedPhone() {
		String phone = mPhoneEdt.getText().toString();
		// Empty input is checked first so it gets its own message; anything shorter than 11
		// characters or rejected by validatePhone gets the length message.
		if ("".equals(phone)) {
			showCenterToast(R.string.toast_phone_is_null, Toast.LENGTH_SHORT);
			return null;
		}
		if (phone.length() < 11 || !StringUtils.validatePhone(phone)) {
			showCenterToast(R.string.toast_phone_length_wrong, Toast.LENGTH_SHORT);
			return null;
		}
		return phone;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_verification_code_btn: {
			String phone = checkedPhone();
			if (phone == null) {
				break;
			}
			RequestVerificationCodeProtocol protocol = new RequestVerificationCodeProtocol(this,
					getDefaultHandler());
			Map<String, String> bodyParams = new HashMap<String, String>();
			bodyParams.put("appkey", "YOUR_APP_KEY");
			bodyParams.put("phone", phone);
			bodyParams.put("type", "android_etk2.0");
			// The 60 sent as second matches the starting value of the local countdown.
			bodyParams.put("second", "60");
			protocol.setInput(bodyParams);
			protocol.request();
			// Disabled before the countdown starts so repeated taps send no more requests; only
			// stopCountdown enables it again.
			mGetCodeBtn.setClickable(false);
			// The first tick runs after one second, so the label changes to 60 then rather than at
			// the tap.
			getDefaultHandler().postDelayed(verificationCodeTimeRunable, 1000);
			break;
		}
		case R.id.btn_next: {
			String phone = checkedPhone();
			if (phone == null) {
				break;
			}
			// Checks run in order and stop at the first failure, so each tap shows at most one
			// toast and sends nothing until all pass.
			String code = mCodeEdt.getText().toString();
			if (TextUtils.isEmpty(code)) {
				showCenterToast(R.string.toast_verification_code_null, Toast.LENGTH_SHORT);
				break;
			}
			String passwd = mPasswdEdt.getText().toString();
			if ("".equals(passwd)) {
				showCenterToast(R.string.toast_passwd_null, Toast.LENGTH_SHORT);
				break;
			}
			// Length is checked before the pattern so a short password gets the more specific
			// message.
			if (passwd.length() < 6) {
				showCenterToast(R.string.passwd_length_limit, Toast.LENGTH_SHORT);
				break;
			}
			if (!StringUtils.validatePwd(passwd)) {
				showCenterToast(R.string.passwd_rule, Toast.LENGTH_SHORT);
				break;
			}
			// The confirmation must equal the password exactly; no trimming is applied to either
			// field.
			if (!passwd.equals(mConfirmPasswdEdt.getText().toString())) {
				showCenterToast(R.string.pwd_not_same, Toast.LENGTH_SHORT);
				break;
			}
			// Either reset reply in onHandleMessage dismisses this dialog.
			showProgressDialog(R.string.loading);
			FindPasswordProtocol protocol = new FindPasswordProtocol(this, getDefaultHandler());
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("mobile", phone);
			params.put("authcode", code);
			params.put("password", passwd);
			protocol.setInput(params);
			protocol.request();
			break;
		}
		}
	}
}
