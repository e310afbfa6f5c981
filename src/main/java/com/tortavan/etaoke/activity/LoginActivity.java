/*
 * Logs a merchant in with a two-step flow. Pressing login checks the fields, then requests an
 * OAuth authorization code. When the code arrives, onHandleMessage sends a password-grant login
 * using the user name and password saved in fields at click time. A token reply stores the token,
 * supplier id, name and login flag in mDataPref, starts push, and then either returns RESULT_OK to
 * the caller or opens the main screen. Other controls clear the fields, restyle focused rows and
 * open the register, forgot-password and about screens.
 */
package com.tortavan.etaoke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.register.MobileValidateActivity;
import com.tortavan.etaoke.model.TokenInfo;
import com.tortavan.etaoke.net.GeneralID;
import com.tortavan.etaoke.net.protocol.RequestOAuthCodeProtocol;
import com.tortavan.etaoke.net.protocol.UserLoginProtocol;
import com.tortavan.etaoke.utils.StringUtils;
import com.igexin.sdk.PushManager;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends TitleBarActivity implements View.OnClickListener, View.OnFocusChangeListener{

	private View contentView;
	private View titlebarView;
	
	private EditText mUserNameEdt;
	private View mUserNameView;
	private ImageView mUserNameIcon;
	
	private EditText mPasswordEdt;
	private View mPasswordView;
	private ImageView mPasswordIcon;
	
	private Button mRegisterBtn;
	private Button mLoginBtn;
	
	private TextView mForgetPasswd;
	private Handler mHandler;
	private LinearLayout mServiceIntro;
	
	private ImageView mClearContent;
	private ImageView mClearPwd;
	
	/**
	 * Read from the launching intent's extras. If it is non-null, a successful login returns a
	 * result instead of opening the main screen.
	 */
	private String toActivity ;
	/**
	 * Read from the launching intent's extras; it defaults to false when there are no extras, and
	 * only false wires up the back button.
	 */
	private boolean settingFlag ; 
	
	/**
	 * Captured when login is clicked and read later by the auth-code success handler, so that
	 * handler sends the values typed at click time, not the current field contents.
	 */
	private String userName ;
	private String userPass ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = getDefaultHandler();
		Intent intent = getIntent() ;
		if ( intent != null ){
			Bundle data = intent.getExtras() ;
			if ( data != null ){
				toActivity = data.getString("to_activity") ;
				settingFlag = data.getBoolean("settingFlag") ;
			}
		}
		
		// show the back button unless settingFlag is set.
		if ( !settingFlag){
			// Relies on titlebarView having already been inflated by createCustomTitleBar during
			// super.onCreate; otherwise this lookup has no view to search.
			ImageView backIV = (ImageView) titlebarView.findViewById(R.id.iv_left_view);
			backIV.setBackgroundResource(R.drawable.ic_login_back);
			backIV.setOnClickListener(this);
		}
	}
	
	private int backNum = 0;

	@Override
	protected View createCustomTitleBar() {
		// 1. we have to set the title bar .
		titlebarView = inflate(R.layout.activity_unlogin_titlebar);
		return titlebarView;
	}
	
	@Override
	public View createContentView() {
		contentView = inflate(R.layout.activity_login);

		mUserNameEdt =  (EditText)contentView.findViewById(R.id.user_name_edt);
		mUserNameView = (View) contentView.findViewById(R.id.view_user_name);
		mUserNameIcon = (ImageView) contentView.findViewById(R.id.iv_user_name);
		mPasswordEdt =  (EditText)contentView.findViewById(R.id.user_password_edt);
		mPasswordView = (View) contentView.findViewById(R.id.view_user_password);
		mPasswordIcon = (ImageView) contentView.findViewById(R.id.iv_user_password);
		
		mLoginBtn =     (Button)contentView.findViewById(R.id.btn_login);
		mRegisterBtn =  (Button)contentView.findViewById(R.id.btn_register);
		mForgetPasswd = (TextView)contentView.findViewById(R.id.tv_forget_passwd);
		mServiceIntro = (LinearLayout)contentView.findViewById(R.id.ll_service_info);
		
		mClearContent = (ImageView)contentView.findViewById(R.id.iv_clear_phone);
		mClearPwd = (ImageView)contentView.findViewById(R.id.iv_clear_pwd);
		
		mUserNameEdt.setOnFocusChangeListener(this);
		mPasswordEdt.setOnFocusChangeListener(this);
		mRegisterBtn.setOnClickListener(this);
		mLoginBtn.setOnClickListener(this);
		mForgetPasswd.setOnClickListener(this);
		mServiceIntro.setOnClickListener(this);
		mClearContent.setOnClickListener(this);
		mClearPwd.setOnClickListener(this);
		
		// Each watcher shows its clear icon only while its field has text, so emptying a field by
		// typing also hides its icon.
		mUserNameEdt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length() > 0) {
					mClearContent.setVisibility(View.VISIBLE);
				} else {
					mClearContent.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {	
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mPasswordEdt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length() > 0) {
          mClearPwd.setVisibility(View.VISIBLE);
        } else {
          mClearPwd.setVisibility(View.GONE);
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
		Bundle bundle = msg.getData();
		switch(msg.what){
		
		// GET_TOKEN_CODE_SUCCESS means the auth code arrived. It is stored, and the login request then uses userName
		// and userPass as captured when the login button was clicked.
		case GeneralID.GET_TOKEN_CODE_SUCCESS:
			String authCode = (String) msg.obj;
			mDataPref.setOAuthCode(authCode);
			
			// The login reply comes back to this same method as 100001 on success or 100002 on
			// failure.
			UserLoginProtocol userLoginProtocol = new UserLoginProtocol(this, getDefaultHandler());
			Map<String, String> params = new HashMap<String,String>();
			params.put("grant_type", "password");
			params.put("username", userName);
			params.put("password", userPass);
			params.put("scope", "");
			params.put("channel", "MobileEtk");
			userLoginProtocol.setInput(params);
			userLoginProtocol.request();
			break;
		// GET_TOKEN_CODE_FAIL means the auth code request failed, so the progress dialog is closed and login
		// stops here.
		case GeneralID.GET_TOKEN_CODE_FAIL:
			dismissProgressDialog();
			showCenterToast(getString(R.string.login_auth_code_failed), Toast.LENGTH_SHORT);
			break;
		case 100001: {
			// 0. we have to close the progress dialog
			dismissProgressDialog();
			// 1. we have to store the token to sharepreferrence
			// 2. we have to store the login status to 1
			// 3. return the result or switch to the MainActivity
			// 4. finish self.
			TokenInfo tokenInfo = new TokenInfo();
			tokenInfo.setAccessToken(bundle.getString("access_token"));
			tokenInfo.setTokenType(bundle.getString("token_type"));
			// expires_in is stored as a duration; the timestamp set next, taken at arrival, is the
			// point it counts from.
			tokenInfo.setExpiresTime(bundle.getLong("expires_in"));
			tokenInfo.setRefreshToken(bundle.getString("refresh_token"));
			tokenInfo.setTimeStamp(System.currentTimeMillis());
			mDataPref.setAccessToken(tokenInfo);
			// Bundle.getInt returns 0 when supplier_id is missing, so the stored id would then be
			// the string "0".
			String supplierId = String.valueOf(bundle.getInt("supplier_id"));
			mDataPref.setSupplierId(supplierId);
			// The supplier name saved is the typed login name, not a value from the server reply.
			mDataPref.setSupplierName(userName);
			mDataPref.setLoginResult(1);
			PushManager.getInstance().initialize(getApplicationContext());

			mDataPref.setIsFirstRegistOk(false);
			// An empty intent is returned, so the caller learns only that login succeeded.
			if ( toActivity!= null){
				Intent intest = new Intent() ;
				setResult(RESULT_OK , intest);
			}else{
				startActivity(intentToMain);
			}
			finish();
			}
			break;
		case 100002: {
			dismissProgressDialog();
			// The server error text is preferred; without one, a generic string resource is shown.
			String errMsg = bundle.getString("errorMsg");
			if(errMsg != null) {
				showCenterToast(errMsg, Toast.LENGTH_SHORT);
			} else {
				showCenterToast(getResources().getString(R.string.errorMsg), Toast.LENGTH_SHORT);
			}
			}
			break;
		}
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch(v.getId()) {
		case R.id.user_name_edt: {
			if(hasFocus) {
				mUserNameView.setBackgroundResource(R.drawable.login_rect_bg_pressed);
				mUserNameIcon.setBackgroundResource(R.drawable.ic_login_user_focus);
			} else {
				mUserNameView.setBackgroundResource(R.drawable.login_rect_bg_normal);
				mUserNameIcon.setBackgroundResource(R.drawable.ic_login_user_normal);
			}
			break;
			}
		case R.id.user_password_edt: {
			if(hasFocus) {
				mPasswordView.setBackgroundResource(R.drawable.login_rect_bg_pressed);
				mPasswordIcon.setBackgroundResource(R.drawable.ic_login_password_focus);
			} else {
				mPasswordView.setBackgroundResource(R.drawable.login_rect_bg_normal);
				mPasswordIcon.setBackgroundResource(R.drawable.ic_login_password_normal);
			}
			break;
			}
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch ( v.getId()){
		case R.id.iv_clear_phone: {
			// Setting empty text also fires the watcher, which hides the icon too.
			mUserNameEdt.setText("");
			mClearContent.setVisibility(View.GONE);
			break;
			}
		case R.id.iv_clear_pwd: {
			mPasswordEdt.setText("");
			mClearPwd.setVisibility(View.GONE);
			break;
			}
		case R.id.tv_forget_passwd: {
			Intent intent = new Intent(this, ForgetPasswdActivity.class);
			startActivity(intent);
			break;
			}
		case R.id.btn_login:
			// Stored in fields because the GET_TOKEN_CODE_SUCCESS handler sends them later. They are not trimmed, so
			// spaces count toward the length and the rule checks.
			userName = mUserNameEdt.getText().toString();
			userPass = mPasswordEdt.getText().toString();
			// 0. the user name and password must not be empty
			// 1. the password length must be at least 6
			// 2. the password must match the password rule
			// 3. request the auth code, then log in with it
			if (!"".equals(userName) && !"".equals(userPass)){
				// Checks run in order, so for example "abc12" (5 characters) fails on length
				// before the password rule is tried, and an empty name or password skips both
				// checks.
				if ( userPass.length() < 6 ){
					showCenterToast(getString(R.string.passwd_length_limit), Toast.LENGTH_SHORT);
				} else if( !StringUtils.validatePwd(userPass)) {
					showCenterToast(getString(R.string.passwd_rule), Toast.LENGTH_SHORT);
				}  else{
					showProgressDialog(R.string.login_prompt_string);
					// The progress dialog shown just above is closed by the auth-code failure,
					// login success or login failure handler.
					requestAuthCode();
				}
			}else{
				showCenterToast(getString(R.string.username_passwd_null), Toast.LENGTH_SHORT);
			}
			break;
		case R.id.btn_register:
			// switch to the registactivity
			Intent intent = new Intent();
			intent.setClass(this , MobileValidateActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_service_info:
			Intent intent1 = new Intent(this, AboutETKActivity.class);
			startActivity(intent1);
			break;
		case R.id.iv_left_view:
			// Only reachable when settingFlag was false, since the click listener is set only in
			// that case; the screen manager removes this activity.
			mScreenManager.popActivity(LoginActivity.this);
			break;
		}
	}
	
	/**
	 * The result comes back to onHandleMessage as GET_TOKEN_CODE_SUCCESS on success or GET_TOKEN_CODE_FAIL on failure. redirect_uri
	 * is sent empty.
	 */
	private void requestAuthCode() {
		// Sends response_type "code" with a fixed client id, asking for an authorization code
		// rather than a token; the code is then stored and the password login follows.
		Map<String, String> bodyParams = new HashMap<String, String>();
		bodyParams.put("response_type", "code");
		bodyParams.put("client_id", "YOUR_OAUTH_CLIENT_ID");
		bodyParams.put("redirect_uri", "");
		RequestOAuthCodeProtocol protocol = 
				new RequestOAuthCodeProtocol(LoginActivity.this,
				          getDefaultHandler());
		protocol.setInput(bodyParams);
		protocol.request();
	}
}
