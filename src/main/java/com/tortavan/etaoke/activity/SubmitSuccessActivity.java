/*
 * Confirmation screen shown under a title bar after a submission. From here the user can go on to
 * MenuManagerActivity with the upload button or back to MainActivity with the home-page row.
 * Neither click finishes this activity, so it stays on the back stack beneath the screen it opens.
 */
package com.tortavan.etaoke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tortavan.etaoke.R;

public class SubmitSuccessActivity extends TitleBarActivity implements View.OnClickListener{
	
	private Button upload;
	/**
	 * Shared by both click branches; it holds only the last intent started.
	 */
	private Intent intent;
	private LinearLayout homePageLL;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDefaultTitleBarTitle(R.string.dlg_audit_confirm_submit);
	}
	@Override
	protected void onHandleMessage(Message msg) {
	}

	@Override
	public View createContentView() {
		View contentView = inflate(R.layout.activity_submit_success);
		upload = (Button)contentView.findViewById(R.id.btn_upload);
		homePageLL = (LinearLayout)contentView.findViewById(R.id.ll_submit_homepage);
		upload.setOnClickListener(this);
		homePageLL.setOnClickListener(this);
		return contentView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_upload:
			 intent = new Intent(this, MenuManagerActivity.class);
			 startActivity(intent);
			break;
		case R.id.ll_submit_homepage:
			intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

}
