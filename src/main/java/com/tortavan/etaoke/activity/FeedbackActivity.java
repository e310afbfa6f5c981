/*
 * Collects a contact and a message from the user, checks that neither is blank, and sends them as
 * a feedback request. A tap on the submit button disables it and validates the two fields. Valid
 * input goes to submitFeedback, which shows a progress dialog and starts the protocol request.
 * onHandleMessage then clears that busy state and, on the success code, closes the screen.
 */
package com.tortavan.etaoke.activity;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.net.protocol.FeedbackProtocol;

import java.util.HashMap;

public class FeedbackActivity extends TitleBarActivity {

	private EditText etContact;

	private EditText etContent;

	private Button btnSubmit;

	private FeedbackProtocol feedbackProtocol;

	@Override
	public View createContentView() {
		// 设置标题栏标题
		setDefaultTitleBarTitle(R.string.setting_feedback);
		setRootViewBackgroundColor(getResources().getColor(R.color.white));

		// 添加主体
		View view = inflate(R.layout.feedback_activity);
		etContact = (EditText) view.findViewById(R.id.et_contact);
		etContent = (EditText) view.findViewById(R.id.et_content);
		btnSubmit = (Button) view.findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSubmitClick(v);
			}
		});

		return view;
	}

	/**
	 * The button is disabled first so repeated taps can't send duplicate requests. It is enabled
	 * again here only when validation fails; after a send, onHandleMessage enables it. Both fields
	 * are trimmed, so input made only of spaces counts as empty. The contact field is checked
	 * before the content field, so only one toast appears.
	 */
	protected void onSubmitClick(View v) {
		v.setEnabled(false);
		String strContact = etContact.getText().toString().trim();
		String strContent = etContent.getText().toString().trim();
		if (TextUtils.isEmpty(strContact)) {
			showCenterToast(R.string.feedback_contact_is_empty, Toast.LENGTH_LONG);
			v.setEnabled(true);
		} else if (TextUtils.isEmpty(strContent)) {
			showCenterToast(R.string.feedback_content_is_empty, Toast.LENGTH_LONG);
			v.setEnabled(true);
		} else {
			submitFeedback(strContact, strContent);
		}
	}

	@Override
	protected void onHandleMessage(Message msg) {
		// Runs for every message code, so the button and progress dialog are reset even for codes
		// the switch ignores.
		btnSubmit.setEnabled(true);
		dismissProgressDialog();
		switch (msg.what) {
		case 12318: // 反馈成功
			showCenterToast(R.string.feedback_success, Toast.LENGTH_SHORT);
			// Only the success case closes the screen; on failure the user stays here with the
			// typed text still in place to retry.
			finish();
			break;

		case 12319: // 反馈失败
			showCenterToast(R.string.feedback_failed, Toast.LENGTH_SHORT);
			break;

		default:
			break;
		}
	}

	/**
	 * A new protocol object is created for each submission and is handed the activity's default
	 * handler. The user id comes from the stored supplier id, and the contact value is sent under
	 * the "EmailOrPhone" key.
	 */
	private void submitFeedback(String contact, String content) {
		showProgressDialog(R.string.loading);
		feedbackProtocol = new FeedbackProtocol(this, getDefaultHandler());
		HashMap<String, String> bodyParams = new HashMap<String, String>();
		bodyParams.put("Path", "tortavan");
		bodyParams.put("Source", "MobileEtk");
		bodyParams.put("UserId", mDataPref.getSupplierId());
		bodyParams.put("EmailOrPhone", contact);
		bodyParams.put("Content", content);
		feedbackProtocol.setInput(bodyParams);
		feedbackProtocol.request();
	}
}
