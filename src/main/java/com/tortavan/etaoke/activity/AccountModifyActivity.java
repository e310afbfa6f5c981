/*
 * Edits the master account nickname and links to the password change screen. Save rejects a blank
 * name, shows a progress dialog and sends supplier_id and nick through ModifyAccountNickProtocol
 * with the default handler. onHandleMessage handles the success and failure codes. Success stores
 * the trimmed nickname, sets RESULT_OK and closes the screen. Failure shows the returned message
 * or a generic one.
 */
package com.tortavan.etaoke.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.net.protocol.ModifyAccountNickProtocol;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改用户昵称
 * 
 */
public class AccountModifyActivity extends TitleBarActivity implements View.OnClickListener {

	private EditText etMasterAccountName;
	private RelativeLayout rlPwdModify;
	private Button btnSave;

	@Override
	public View createContentView() {

		setDefaultTitleBarTitle(R.string.master_account);
		setRootViewBackgroundColor(getResColor(R.color.white));
		View view = inflate(R.layout.activity_account_modify);

		TextView tvMasterAccount = (TextView) view.findViewById(R.id.tv_master_account);
		tvMasterAccount.setText(mDataPref.getSupplierName());

		etMasterAccountName = (EditText) view.findViewById(R.id.et_master_account_name);

		rlPwdModify = (RelativeLayout) view.findViewById(R.id.rl_pwd_modify);
		rlPwdModify.setOnClickListener(this);

		btnSave = (Button) view.findViewById(R.id.btn_save);
		btnSave.setOnClickListener(this);

		return view;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Uses etMasterAccountName, which createContentView assigns, so these lines stay after
		// super.onCreate.
		etMasterAccountName.setText(mDataPref.getNickName());
		// Puts the cursor at the end of the prefilled nickname.
		etMasterAccountName.setSelection(mDataPref.getNickName().length());

	}

	@Override
	protected void onHandleMessage(Message msg) {

		switch (msg.what) {
		// 修改昵称成功
		case 12337:

			dismissProgressDialog();
			showCenterToast(R.string.modify_success, Toast.LENGTH_SHORT);
			// The nickname is saved to mDataPref before RESULT_OK is set, so AccountManageActivity
			// can read the new value in onActivityResult.
			mDataPref.setNickName(etMasterAccountName.getText().toString().trim());
			setResult(Activity.RESULT_OK);
			finish();
			break;

		// 修改昵称失败
		case 12338:

			dismissProgressDialog();
			String errorMsg = (String) msg.obj;
			// A null, empty or whitespace-only error message falls back to the generic errorMsg
			// string.
			if (errorMsg != null && !"".equals(errorMsg.trim())) {
				showCenterToast(errorMsg, Toast.LENGTH_SHORT);
			} else {
				showCenterToast(getResources().getString(R.string.errorMsg), Toast.LENGTH_SHORT);
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.rl_pwd_modify:

			Intent mIntent = new Intent();
			mIntent.setClass(this, ModifyPasswordActivity.class);
			startActivity(mIntent);
			break;

		case R.id.btn_save:

			String nickName = etMasterAccountName.getText().toString();

			// A name made only of spaces counts as empty. For example, "  " trims to "" and shows
			// the prompt toast without sending a request.
			if ("".equals(nickName.trim())) {

				showCenterToast(getResources().getString(R.string.settting_name_toast),
						Toast.LENGTH_SHORT);
				return;
			}

			// Both result cases in onHandleMessage dismiss this progress dialog.
			showProgressDialog(R.string.loading);
			ModifyAccountNickProtocol mProtocol = new ModifyAccountNickProtocol(this,
					getDefaultHandler());

			Map<String, String> params = new HashMap<String, String>();
			params.put("supplier_id", mDataPref.getSupplierId());
			params.put("nick", nickName);

			mProtocol.setInput(params);
			mProtocol.request();

			break;

		default:
			break;
		}
	}

}
