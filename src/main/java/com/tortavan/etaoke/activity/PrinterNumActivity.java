/*
 * Sets how many copies of each order are printed. The field starts with
 * mDataPref.getPrintOrderNum(). Pressing save checks the text and stores the number and finishes
 * only when it parses to a positive value; otherwise a toast asks for another entry and the screen
 * stays open.
 */
package com.tortavan.etaoke.activity;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.utils.StringUtils;

public class PrinterNumActivity extends TitleBarActivity implements View.OnClickListener{
	private EditText ETnum;
	public Context mContext;
	private Button mBtnSubmit;
	
	@Override
	public View createContentView() {
		initTitleInfo();
		mContext = this;
		View view = inflate(R.layout.printer_num_layout);
		ETnum = (EditText)view.findViewById(R.id.et_printer_num);
		mBtnSubmit = (Button)view.findViewById(R.id.btn_save);
		mBtnSubmit.setOnClickListener(this);
		ETnum.setText(String.valueOf(mDataPref.getPrintOrderNum()));
		return view;
	}

	@Override
	protected void onHandleMessage(Message msg) {
		
	}

	private void initTitleInfo(){
		setDefaultTitleBarTitle(R.string.print_num_title);
	}
	/**
	 * Empty text or exactly "0" gives the retry toast. Other text goes through
	 * StringUtils.parseInt, and a result of zero or less, such as "-2", gives the settings toast.
	 * A value like "3" is saved and the screen finishes.
	 */
	private void getPrintNumInfo(){
		if (!StringUtils.isEmpty(ETnum.getText())&&!"0".equals(ETnum.getText().toString())) {	
			int iNum = StringUtils.parseInt(ETnum.getText().toString());
			if (0 < iNum) {
				mDataPref.setPrintOrderNum(iNum);
				finish();
			} else {
				showCenterToast(getResources().getString(R.string.print_number_settings), Toast.LENGTH_SHORT);
			}
		} else {
			showCenterToast(getResources().getString(R.string.print_number_settings_retry), Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	    case R.id.btn_save:
	    	getPrintNumInfo();
	        break;
		default:
	       break;
		}
	}
	
}
