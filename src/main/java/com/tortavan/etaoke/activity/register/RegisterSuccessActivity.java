/*
 * Shows the screen reached after registration and sign-in, with the title bar's back button
 * hidden. A button opens MainActivity and a text link opens RestaurantInfoActivity. The back key
 * is swallowed, so the user leaves only by choosing one of these two paths.
 */
package com.tortavan.etaoke.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.MainActivity;
import com.tortavan.etaoke.activity.RestaurantInfoActivity;
import com.tortavan.etaoke.activity.TitleBarActivity;

public class RegisterSuccessActivity extends TitleBarActivity implements
		View.OnClickListener {

	private Button mGoMainBtn;
	private TextView mGoSupplierTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setDefaultTitleBarTitle(R.string.register_success);
		setDefaultTitlebarLeftVisibility(false);//返回按钮不可见
	}
	
	@Override
	protected void onHandleMessage(Message msg) {
		
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
			case R.id.btn_go_main://进入首页了解更多
				Intent i = new Intent(this, MainActivity.class);
				startActivity(i);
				break;
			case R.id.tv_go_supplier://开始填写店铺信息
				Intent supplierI = new Intent(this, RestaurantInfoActivity.class);
				startActivity(supplierI);
				break;
		}
	}
	

	@Override
	public View createContentView() {
		 // The click listeners are set here, when the content view is built, so onClick receives
		 // both controls by their view ids.
		 View view = inflate(R.layout.register_success);
		 mGoMainBtn = (Button) view.findViewById(R.id.btn_go_main);
		 mGoMainBtn.setOnClickListener(this);
		 mGoSupplierTv = (TextView) view.findViewById(R.id.tv_go_supplier);
		 mGoSupplierTv.setOnClickListener(this);
		 return view;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key. All other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
