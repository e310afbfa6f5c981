/*
 * Password-change form with old, new and confirm fields. Each field has a clear icon shown only
 * while it holds text, and a container that is highlighted while the field has focus. Pressing
 * save checks the three fields in order and compares the new and confirm values. It then sends the
 * supplier ID with the old and new passwords through ModifyPasswordProtocol. The result arrives in
 * onHandleMessage: success closes the page, and failure shows the server's message or a generic
 * one.
 */
package com.tortavan.etaoke.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.net.protocol.ModifyPasswordProtocol;
import com.tortavan.etaoke.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * ModifyPasswordActivity
 * 
 * 功能：修改密码页面
 * 
 */

public class ModifyPasswordActivity extends TitleBarActivity implements
		View.OnClickListener, View.OnFocusChangeListener {

	/** 输入框：旧密码 */
	private EditText etOldPwd;

	/** 输入框：新密码 */
	private EditText etNewPwd;

	/** 输入框：确认新密码 */
	private EditText etNewPwdAgain;

	/** 清空按钮：旧密码 */
	private ImageView ivOldPwd;

	/** 清空按钮：新密码 */
	private ImageView ivNewPwd;

	/** 清空按钮：确认新密码 */
	private ImageView ivNewPwdAgain;

	/** 布局控件：旧密码 */
	private RelativeLayout rlOldPwd;

	/** 布局控件：新密码 */
	private RelativeLayout rlNewPwd;

	/** 布局控件：确认新密码 */
	private RelativeLayout rlNewPwdAgain;

	/** 保存按钮 */
	private Button btnSave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDefaultTitleBarTitle(R.string.password_modify);
		setRootViewBackgroundColor(getResColor(R.color.white));
	}

	@Override
	public View createContentView() {
		View contentView = inflate(R.layout.activity_modify_passwrod);
		etOldPwd = (EditText) contentView.findViewById(R.id.et_old_pwd);
		ivOldPwd = (ImageView) contentView.findViewById(R.id.iv_old_pwd);
		rlOldPwd = (RelativeLayout) contentView.findViewById(R.id.rl_old_pwd);
		etNewPwd = (EditText) contentView.findViewById(R.id.et_new_pwd);
		ivNewPwd = (ImageView) contentView.findViewById(R.id.iv_new_pwd);
		rlNewPwd = (RelativeLayout) contentView.findViewById(R.id.rl_new_pwd);
		etNewPwdAgain = (EditText) contentView
				.findViewById(R.id.et_new_pwd_again);
		ivNewPwdAgain = (ImageView) contentView
				.findViewById(R.id.iv_new_pwd_again);
		rlNewPwdAgain = (RelativeLayout) contentView
				.findViewById(R.id.rl_new_pwd_again);
		btnSave = (Button) contentView.findViewById(R.id.btn_save);

		// 初始化：旧密码输入框
		etOldPwd.setOnFocusChangeListener(this);
		ivOldPwd.setOnClickListener(this);
		// The visibility toggle sits in onTextChanged, so the clear icon appears as soon as the
		// first character is typed. Emptying the field hides it again. The other two fields use
		// the same pattern.
		etOldPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					ivOldPwd.setVisibility(View.VISIBLE);
				} else {
					ivOldPwd.setVisibility(View.GONE);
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

		// 初始化：新密码输入框
		etNewPwd.setOnFocusChangeListener(this);
		ivNewPwd.setOnClickListener(this);
		etNewPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					ivNewPwd.setVisibility(View.VISIBLE);
				} else {
					ivNewPwd.setVisibility(View.GONE);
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

		// 初始化：再次输入密码输入框
		etNewPwdAgain.setOnFocusChangeListener(this);
		ivNewPwdAgain.setOnClickListener(this);
		etNewPwdAgain.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					ivNewPwdAgain.setVisibility(View.VISIBLE);
				} else {
					ivNewPwdAgain.setVisibility(View.GONE);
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

		btnSave.setOnClickListener(this);
		return contentView;
	}

	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		// On success, the toast is shown before finish() closes the page.
		case 12335:
			dismissProgressDialog();
			showCenterToast(R.string.modify_success, Toast.LENGTH_SHORT);
			finish();
			break;
		case 12336:
			dismissProgressDialog();
			// The failure payload is shown as the message. A null or blank string falls back to
			// errorMsg, and the return simply leaves the method.
			String result = (String) msg.obj;
			if (null == result || "".equals(result.trim())) {
				showCenterToast(getResources().getString(R.string.errorMsg),
						Toast.LENGTH_SHORT);
				return;
			}
			showCenterToast(result, Toast.LENGTH_SHORT);
			break;
		}

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Resource 0 removes the container background, so only the focused field's container shows
		// bg_edittext_focus.
		switch (v.getId()) {
		case R.id.et_old_pwd:
			if (hasFocus) {
				rlOldPwd.setBackgroundResource(R.drawable.bg_edittext_focus);
			} else {
				rlOldPwd.setBackgroundResource(0);
			}
			break;
		case R.id.et_new_pwd:
			if (hasFocus) {
				rlNewPwd.setBackgroundResource(R.drawable.bg_edittext_focus);
			} else {
				rlNewPwd.setBackgroundResource(0);
			}
			break;
		case R.id.et_new_pwd_again:
			if (hasFocus) {
				rlNewPwdAgain
						.setBackgroundResource(R.drawable.bg_edittext_focus);
			} else {
				rlNewPwdAgain.setBackgroundResource(0);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			// 检查：旧密码
			String oldPwd = etOldPwd.getText().toString();
			if ("".equals(oldPwd)) {
				showCenterToast(getString(R.string.hint_input_old_pwd),
						Toast.LENGTH_SHORT);
				return;
			} else if (oldPwd.length() < 6) {
				showCenterToast(getString(R.string.old_passwd_length_limit),
						Toast.LENGTH_SHORT);
				return;
			} else if (!StringUtils.validatePwd(oldPwd)) {
				showCenterToast(getString(R.string.old_passwd_rule),
						Toast.LENGTH_SHORT);
				return;
			}

			// 检查：新密码
			String newPwd = etNewPwd.getText().toString();
			if ("".equals(newPwd)) {
				showCenterToast(getString(R.string.hint_new_pwd),
						Toast.LENGTH_SHORT);
				return;
			} else if (newPwd.length() < 6) {
				showCenterToast(getString(R.string.new_passwd_length_limit),
						Toast.LENGTH_SHORT);
				return;
			} else if (!StringUtils.validatePwd(newPwd)) {
				showCenterToast(getString(R.string.new_passwd_rule),
						Toast.LENGTH_SHORT);
				return;
			}

			// 检查：确认新密码
			String newPwdAgain = etNewPwdAgain.getText().toString();
			if ("".equals(newPwdAgain)) {
				showCenterToast(getString(R.string.hint_new_pwd_again),
						Toast.LENGTH_SHORT);
				return;
			} else if (newPwdAgain.length() < 6) {
				showCenterToast(
						getString(R.string.confirm_passwd_length_limit),
						Toast.LENGTH_SHORT);
				return;
			} else if (!StringUtils.validatePwd(newPwdAgain)) {
				showCenterToast(getString(R.string.confirm_passwd_rule),
						Toast.LENGTH_SHORT);
				return;
			}

			// 检查：两次输入的密码是否一致
			if (!newPwd.equals(newPwdAgain)) {
				showCenterToast(getString(R.string.pwd_not_same),
						Toast.LENGTH_SHORT);
				return;
			}

			// 发起服务请求
			showProgressDialog(R.string.loading);
			ModifyPasswordProtocol mProtocol = new ModifyPasswordProtocol(this,
					getDefaultHandler());
			Map<String, String> params = new HashMap<String, String>();
			params.put("supplier_id", mDataPref.getSupplierId());
			params.put("oldpwd", oldPwd);
			params.put("password", newPwd);
			mProtocol.setInput(params);
			mProtocol.request();
			break;

		// 点击：清空旧密码
		case R.id.iv_old_pwd:
			// Setting empty text fires the watcher, which hides this clear icon.
			etOldPwd.setText("");
			break;
		// 点击：清空新密码
		case R.id.iv_new_pwd:
			etNewPwd.setText("");
			break;
		// 点击：清空再次输入的密码
		case R.id.iv_new_pwd_again:
			etNewPwdAgain.setText("");
			break;
		default:
			break;
		}
	}
}
