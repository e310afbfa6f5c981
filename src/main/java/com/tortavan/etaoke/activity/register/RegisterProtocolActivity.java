/*
 * Shows the registration agreement with agree and disagree buttons. Agree sets RESULT_OK and
 * finishes. Disagree finishes without setting a result, so the caller that started this screen for
 * a result receives Android's default RESULT_CANCELED.
 */
package com.tortavan.etaoke.activity.register;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.TitleBarActivity;

/** 注册协议 */
public class RegisterProtocolActivity extends TitleBarActivity implements View.OnClickListener {

	private View contentView;
	private Button disagreeBtn, agreeBtn;

	@Override
	public View createContentView() {
		// The inflated layout is kept in contentView, and both buttons route to onClick.
		contentView = inflate(R.layout.activity_register_protocol);
		disagreeBtn = (Button) contentView.findViewById(R.id.btn_disagree);
		agreeBtn = (Button) contentView.findViewById(R.id.btn_agree);

		disagreeBtn.setOnClickListener(this);
		agreeBtn.setOnClickListener(this);

		return contentView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDefaultTitleBarTitle(R.string.juwangke_register_use_procotol);
		setRootViewBackgroundColor(getResColor(R.color.content_bg_color));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_disagree:
			finish();
			break;
		case R.id.btn_agree:
			// The result must be set before finish so that it reaches the caller.
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}

    @Override
    protected void onHandleMessage(Message msg) {
        
    }
}
