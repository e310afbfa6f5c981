/*
 * Shows the master account name and nickname from mDataPref, and opens AccountModifyActivity when
 * the account row is tapped. The edit screen is started for a result, and on RESULT_OK the
 * nickname label is read again from mDataPref, which the edit screen updates before it returns.
 */
package com.tortavan.etaoke.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavan.etaoke.R;

/**
 * 用户管理界面
 * 
 */
public class AccountManageActivity extends TitleBarActivity implements View.OnClickListener {

	/**
	 * This request code pairs the startActivityForResult call in onClick with the check in
	 * onActivityResult.
	 */
	public static final int REQUEST_CODE_MODIFY_ACCOUNT = 100;

	
	private RelativeLayout rlAccountManage;
	private TextView tvMasterAccountNick;

	@Override
	public View createContentView() {
		setDefaultTitleBarTitle(R.string.account_manage);
		View view = inflate(R.layout.activity_account_manage);

		rlAccountManage = (RelativeLayout) view.findViewById(R.id.rl_account_manage);

		rlAccountManage.setOnClickListener(this);

		TextView tvMasterAccount = (TextView) view.findViewById(R.id.tv_master_account);
		tvMasterAccount.setText(mDataPref.getSupplierName());

		tvMasterAccountNick = (TextView) view.findViewById(R.id.tv_master_account_nick);
		tvMasterAccountNick.setText(mDataPref.getNickName());

		return view;
	}

	/** 修改账户返回后刷新昵称 **/
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a RESULT_OK reply to this request refreshes the label. A back press returns
		// RESULT_CANCELED and leaves the old nickname shown.
		if (requestCode == REQUEST_CODE_MODIFY_ACCOUNT && resultCode == Activity.RESULT_OK) {
			tvMasterAccountNick.setText(mDataPref.getNickName());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onHandleMessage(Message msg) {

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.rl_account_manage:
			Intent mIntent = new Intent();
			mIntent.setClass(this, AccountModifyActivity.class);
			startActivityForResult(mIntent, REQUEST_CODE_MODIFY_ACCOUNT);

			break;
		default:
			break;
		}
	}

}
