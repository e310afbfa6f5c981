/*
 * Collects a new password twice, checks it locally and submits the registration, then drives a
 * chain of network steps through onHandleMessage. A registration result, handled as case 12320,
 * leads to an OAuth code request; when the code arrives, a password-grant login is sent. A login
 * result, handled as case 100001, stores the token and supplier details and opens
 * RegisterSuccessActivity. The phone and auth code come from the launching intent's "MOBILE" and
 * "AUTH_CODE" extras. The handler cases read the RegisterInfo that onClick builds, so a submission
 * must come first.
 */
package com.tortavan.etaoke.activity.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.LoginActivity;
import com.tortavan.etaoke.activity.TitleBarActivity;
import com.tortavan.etaoke.model.RegisterInfo;
import com.tortavan.etaoke.model.TokenInfo;
import com.tortavan.etaoke.net.GeneralID;
import com.tortavan.etaoke.net.protocol.BusinessRegisterProtocol;
import com.tortavan.etaoke.net.protocol.RequestOAuthCodeProtocol;
import com.tortavan.etaoke.net.protocol.UserLoginProtocol;
import com.tortavan.etaoke.utils.StringUtils;
import com.igexin.sdk.PushManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SettingsPasswordActivity extends TitleBarActivity implements
		View.OnClickListener,
		View.OnFocusChangeListener {
	
	private String phone;
	private String authCode;
	private Button mNextBtn;
	private EditText mPasswdEdt;
	private EditText mConfirmPasswdEdt;
	private LinearLayout passwordLL;
	private LinearLayout confirmPasswordLL;	
	/**
	 * Built in onClick and later read by the handler cases for the phone and password used in the
	 * automatic login.
	 */
	private RegisterInfo info;
	/**
	 * Debounce state: a click counts only if more than MIN_CLICK_DELAY_TIME ms have passed since
	 * the last accepted one. For example, an accepted click at 5000 ms blocks a click at 5800 (gap
	 * 800), but one at 6001 goes through.
	 */
	private long lastClickTime = 0;
	public static final int MIN_CLICK_DELAY_TIME = 1000;
	
	/**
	 * Used when LoginActivity is started after a failed automatic login, and checked again in
	 * onActivityResult.
	 */
	public static final int REQUEST_CODE_REGISTER = 1001;//此Activity的请求码
	private Handler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setDefaultTitleBarTitle(R.string.settings_password);
		setRootViewBackgroundColor(getResColor(R.color.white));	
		
		mHandler = this.getDefaultHandler();
		
		Intent intent = this.getIntent();
		// Without an intent or extras, phone and authCode stay null.
		if(intent == null){
			return;
		}
		Bundle valueBundle = intent.getExtras();
		if(valueBundle!= null){
			phone = valueBundle.getString("MOBILE");
			authCode = valueBundle.getString("AUTH_CODE");
		}
	}
	
	@Override
	public View createContentView() {
		View view = inflate(R.layout.settings_password);
		mPasswdEdt = (EditText) view.findViewById(R.id.edt_password);
		//获取焦点
		mPasswdEdt.setFocusable(true);    
		mPasswdEdt.setFocusableInTouchMode(true);   
		mPasswdEdt.requestFocus(); 
		// Requests the soft keyboard for the password field 888 ms later, from the Timer's own
		// thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager)mPasswdEdt.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mPasswdEdt, 0);
			}
		}, 888);
		mConfirmPasswdEdt = (EditText) view.findViewById(R.id.edt_confirm_password);
		mNextBtn = (Button) view.findViewById(R.id.btn_next);
		//设置Button背景透明度
		mNextBtn.getBackground().setAlpha(102);
		mNextBtn.setClickable(false);
		
		passwordLL = (LinearLayout) view.findViewById(R.id.ll_new_password);
		confirmPasswordLL = (LinearLayout) view.findViewById(R.id.ll_confirm_password);
		//给输入框添加焦点的监听器
		mPasswdEdt.setOnFocusChangeListener(this);
		mConfirmPasswdEdt.setOnFocusChangeListener(this);
		
		//给要检查的EditText添加监听事件
		mConfirmPasswdEdt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// This only ever enables the button. Clearing the field again does not disable it,
				// so onClick still checks for an empty confirmation.
				if(s.length() > 0){
					mNextBtn.getBackground().setAlpha(255);
					mNextBtn.setClickable(true);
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
		
		mNextBtn.setOnClickListener(this);
		return view;
	}

	@Override
	protected void onHandleMessage(Message msg) {
		
		switch (msg.what) {
		   // The token fields come from the message Bundle. The supplier id is read as an int and
		   // stored as a string, and the supplier name and phone both default to the registered
		   // phone.
		   case 100001://登录成功
			    dismissProgressDialog();
           
			    Bundle bd = msg.getData();
			    TokenInfo token = new TokenInfo();
			    token.setAccessToken(bd.getString("access_token"));
			    token.setTokenType(bd.getString("token_type"));
			    token.setExpiresTime(bd.getLong("expires_in"));
			    token.setRefreshToken(bd.getString("refresh_token"));
			    mDataPref.setAccessToken(token);			   
			    mDataPref.setSupplierId(String.valueOf(bd.getInt("supplier_id")));
			    String loginPhone = info.getPhone();
			    mDataPref.setSupplierName(loginPhone);//默认supplier名称为手机号
			    mDataPref.setSupplierTel(loginPhone);
			    
			    //初始化个推
		        PushManager.getInstance().initialize(this.getApplicationContext());
			    //写注册首次登陆成功之后的标记
			    mDataPref.setIsFirstRegistOk(true);
			    
			    Intent loginIntent = new Intent(this, RegisterSuccessActivity.class);
				startActivity(loginIntent);
				
			    break;
			    
		   case 12320://注册成功,请求授权码
			    // msg.obj is cast to Integer, so this case needs the supplier id as its payload.
			    int supplierID = (Integer) msg.obj;
			    if (mDataPref != null) {
			        mDataPref.setSupplierId(String.valueOf(supplierID));
			    }
			    Map<String, String> bodyParams = new HashMap<String, String>();
			    bodyParams.put("response_type", "code");
			    bodyParams.put("client_id", "YOUR_CLIENT_ID");
			    bodyParams.put("redirect_uri", "");
			    // Gets the same default handler, so its outcome is expected in the
			    // GET_TOKEN_CODE_SUCCESS or GET_TOKEN_CODE_FAIL cases below.
			    RequestOAuthCodeProtocol oauthProtocol = new RequestOAuthCodeProtocol(this, getDefaultHandler());
			    oauthProtocol.setInput(bodyParams);
			    oauthProtocol.request();
			    break;
			    
		   case 12321://注册失败
			    dismissProgressDialog();
				// TextUtils.isEmpty is true for both null and "", so either one falls back to the
				// register_error string.
				String regError = (String)msg.obj;
				if (!TextUtils.isEmpty(regError)){
					showCenterToast(regError, 0);
				}else{
					showCenterToast(getResources().getString(R.string.register_error), 0);  	
				}
				
				break;			
		   case 12322:
			    dismissProgressDialog();
				showCenterToast(getResources().getString(R.string.errorMsg), 0);	
				break;
		   case 100002://自动登录失败,转到登录页
	            dismissProgressDialog();
	            // Sends the user to manual login. The extra and the request code let
	            // onActivityResult continue to the success screen after a successful login.
	            Intent mIntent = new Intent(this, LoginActivity.class);
	            mIntent.putExtra("to_activity", "com.tortavan.etaoke.register");
	            startActivityForResult(mIntent, REQUEST_CODE_REGISTER);
	            break;
           case GeneralID.GET_TOKEN_CODE_FAIL://请求授权码失败
               
               dismissProgressDialog();
               showCenterToast(
                       getString(R.string.login_auth_code_failed),
                       0);
               break;
           case GeneralID.GET_TOKEN_CODE_SUCCESS://请求授权码成功
                   
               // Keeps the OAuth code, then logs in with the phone and password saved in info
               // during onClick. The login result returns as case 100001 or 100002.
               String code = (String)msg.obj;
               mDataPref.setOAuthCode(code);
               //进行注册成功后的登录
               String autoLoginPhone = info.getPhone();
               String autoLoginPwd = info.getPassword();
               UserLoginProtocol autoLoginRequester = new UserLoginProtocol(
                       this, getDefaultHandler());
       
               HashMap<String, String> pamas = new HashMap<String, String>();
               pamas.put("grant_type", "password");
               pamas.put("username", autoLoginPhone);
               pamas.put("password", autoLoginPwd);
               pamas.put("scope", "");
               autoLoginRequester.setInput(pamas);
               autoLoginRequester.request();        
               break;
		   case 12317:
                showCenterToast(getResources().getString(R.string.errorMsg), 0);
                break;
		}
	}
	//回调
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only a RESULT_OK from the login started in case 100002 opens the success screen. Every
		// result is still passed to super.
		if(requestCode == REQUEST_CODE_REGISTER && resultCode == RESULT_OK)	{
			Intent registerSuccess = new Intent(this, RegisterSuccessActivity.class);
			startActivity(registerSuccess);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}		

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		
		// The focused field's wrapping layout gets the focus background, and it returns to the
		// normal one when focus leaves.
		switch (v.getId()) {
		case R.id.edt_password:
			if(hasFocus){
				passwordLL.setBackgroundResource(R.drawable.bg_edittext_focus);
			}else{
				passwordLL.setBackgroundResource(R.drawable.bg_edit_content_normal);
			}
			break;
		case R.id.edt_confirm_password:
			if(hasFocus){
				confirmPasswordLL.setBackgroundResource(R.drawable.bg_edittext_focus);
			}else{
				confirmPasswordLL.setBackgroundResource(R.drawable.bg_edit_content_normal);
			}
			break;

		}
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			case R.id.btn_next:
				/**
				 * 确认密码后,提交注册
				 * 提交前在本地验证密码的合法性
				 */
				long currentTime = Calendar.getInstance().getTimeInMillis();
				
				// Clicks inside the delay window are ignored entirely, which keeps a double tap
				// from sending two registrations.
				if((currentTime - lastClickTime) > MIN_CLICK_DELAY_TIME) {
					lastClickTime = currentTime;
					// A fresh RegisterInfo is made on each accepted click, replacing the one the
					// handler cases will read.
					info = new RegisterInfo();
					info.setPhone(phone);//初始化注册手机号码
					info.setVerificationCode(authCode);//初始化注册时得到的验证码
					
					//新密码
					String passwd = mPasswdEdt.getText().toString();				
					// Checks run in this order: empty, shorter than 6, StringUtils.validatePwd,
					// empty confirmation, then mismatch. Each failure shows a toast and breaks out
					// of the switch before anything is sent. For example, "abc" stops at the
					// length check.
					if("".equals(passwd)) {                           
						showCenterToast(getString(R.string.toast_passwd_null), 0);                                                           
						break;
					}
					
					if(passwd.length() < 6){
						showCenterToast(getString(R.string.passwd_length_limit), 0);
						break;
					}
					if(!StringUtils.validatePwd(passwd)) {
						showCenterToast(getString(R.string.passwd_rule), 0);
						break;
					}
					
					//确认密码
					String confirmPasswd = mConfirmPasswdEdt.getText().toString();
					
					if("".equals(confirmPasswd)) {
						showCenterToast(getString(R.string.hint_new_pwd_again), 0);
						break;
					} 
					
					// The two entries must match exactly, case included.
					if(!confirmPasswd.equals(passwd)){
						showCenterToast(getString(R.string.pwd_not_same), 0);
						break;
					}				
					
					info.setPassword(passwd);			
					
					String preCode = "";
					info.setVerificationCode(preCode);
					
					//提交注册
					HashMap<String, String> params = new HashMap<String, String>();
					// The request body for the registration protocol, filled from info.
					params.put("channel", "MobileEtk");
					params.put("business_mobile", info.getPhone());
					params.put("supplier_name", "");
					params.put("business_password", info.getPassword());
					params.put("authcode", info.getVerificationCode());

					// The progress dialog stays up until a handler case dismisses it.
					showProgressDialog(R.string.loading);
					BusinessRegisterProtocol protocol = new BusinessRegisterProtocol(this, getDefaultHandler());
					protocol.setInput(params);//设置requestBody
					protocol.request();	
				}
				
				break;
		}
	}	
}
