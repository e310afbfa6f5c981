/*
 * Shows the route-plan screen: onCreate inflates route_plan and sets it as the content view, and
 * onHandleMessage ignores every message.
 */
package com.tortavan.etaoke.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.tortavan.etaoke.R;

/**
 * 规划路线
 *
 */
public class TakeoutRoutePlanActivity extends TortavanBaseActivity{

	private View mRootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	protected void onHandleMessage(Message msg) {
		
	}
	
	/**
	 * Sets the whole inflated layout as the content, with no title bar.
	 */
	private void initView(){
		mRootView = inflate(R.layout.route_plan);
		setContentView(mRootView);
	}
	
	
}
