/*
 * Shows the takeout protocol screen with a disagree and an agree button. createContentView
 * inflates the layout and routes both buttons to onClick, and onCreate sets the title and
 * background. Agreeing finishes with result code 8195, while disagreeing finishes without setting
 * a result.
 */
package com.tortavan.etaoke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.tortavan.etaoke.R;

public class TakeoutProtocolActivity extends TitleBarActivity implements View.OnClickListener{

	private View contentView;
	
	private Button disagreeBtn;
	private Button agreeBtn;
	
	@Override
	public View createContentView() {
		contentView = inflate(R.layout.activity_takeout_protocol);
		disagreeBtn = (Button) contentView
				.findViewById(R.id.btn_disagree);
		agreeBtn = (Button) contentView
				.findViewById(R.id.btn_agree);
		disagreeBtn.setOnClickListener(this);
		agreeBtn.setOnClickListener(this);
		return contentView;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDefaultTitleBarTitle(R.string.takeout_protocol);
		setRootViewBackgroundColor(getResColor(R.color.content_bg_color));
	}
	
	@Override
	protected void onHandleMessage(Message msg) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_disagree:
			// Finishing without setResult leaves the caller with the default cancelled result.
			finish();
			break;
		case R.id.btn_agree:
			Intent intent = new Intent();
			// The returned intent carries no extras, so only the result code tells the caller the
			// user agreed.
			setResult(8195, intent);
			finish();

			break;
		default:
			break;
		}

	}
	
}
