/*
 * Shows either a prompt to open a business or an entry into the WeChat shop settings, depending on
 * whether any of the supplier's businesses is open. onCreate requests the business list. The tip
 * and both buttons stay invisible until a successful reply reaches onHandleMessage, which stores
 * the list in mBusinessList and calls refreshUI. The stored list is later passed on to
 * WeChatShopSettingActivity.
 */
package com.tortavan.etaoke.activity.restaurant;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.TitleBarActivity;
import com.tortavan.etaoke.model.BusinessInfo;
import com.tortavan.etaoke.net.protocol.BusinessManagerProtocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class WeChatShopIntroduceActivity extends TitleBarActivity implements
		View.OnClickListener {
	private View contentView;

	private TextView mWechatBusinessTipTv;
	private Button mGotoOpenBusinessBtn;
	private Button mGotoOpenWechatShopBtn;
	private ArrayList<BusinessInfo> mBusinessList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDefaultTitleBarTitle("微店设置");
		requestBusinessList();
	}

	@Override
	public View createContentView() {
		contentView = inflate(R.layout.activity_wechat_introduce);
		mWechatBusinessTipTv = (TextView) contentView
				.findViewById(R.id.view_wechat_business_tip_tv);
		// All three views start hidden, so nothing can be tapped before the business list arrives.
		mWechatBusinessTipTv.setVisibility(View.INVISIBLE);
		mGotoOpenBusinessBtn = (Button) contentView
				.findViewById(R.id.view_goto_open_business_btn);
		mGotoOpenWechatShopBtn = (Button) contentView
				.findViewById(R.id.view_goto_open_wechat_shop_btn);
		mGotoOpenBusinessBtn.setOnClickListener(this);
		mGotoOpenWechatShopBtn.setOnClickListener(this);
		mGotoOpenBusinessBtn.setVisibility(View.INVISIBLE);
		mGotoOpenWechatShopBtn.setVisibility(View.INVISIBLE);
		return contentView;
	}

	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		case 101:
			// 获取业务列表成功
			dismissProgressDialog();
			// Copying into an ArrayList gives a concrete list that onClick can put into the intent
			// as the "data" extra.
			mBusinessList = new ArrayList<BusinessInfo>((List<BusinessInfo>) msg.obj);
			refreshUI();
			break;
		// On failure the tip and both buttons stay invisible, so this screen offers no action.
		case 102:
			// 获取业务列表失败
			dismissProgressDialog();
			break;
		}
	}

	/**
	 * 刷新UI
	 */
	private void refreshUI() {
		// Exactly one of the two buttons ends up visible, chosen by isOpened.
		if (isOpened()) {
			mWechatBusinessTipTv.setVisibility(View.GONE);
			mGotoOpenBusinessBtn.setVisibility(View.GONE);
			mGotoOpenWechatShopBtn.setVisibility(View.VISIBLE);
		} else {
			mWechatBusinessTipTv.setVisibility(View.VISIBLE);
			mGotoOpenBusinessBtn.setVisibility(View.VISIBLE);
			mGotoOpenWechatShopBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * 判断是否有已开通的业务
	 */
	private boolean isOpened() {
		// Returns at the first entry whose status code is 1; an empty list gives false, which
		// leads to the open-business prompt.
		for (BusinessInfo business : mBusinessList) {
			if (business.getBusiness_open_status_code() == 1) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_goto_open_business_btn:
			Intent openBusiness = new Intent(this,
					BusinessManagerActivity.class);
			startActivity(openBusiness);
			break;
		case R.id.view_goto_open_wechat_shop_btn:
			Intent wechatShop = new Intent(this,
					WeChatShopSettingActivity.class);
			// The shop button is shown only after a successful load, so mBusinessList is already
			// set when this runs.
			wechatShop.putExtra("data", mBusinessList);
			wechatShop.putExtra("is_frist_setting",
					true);
			startActivity(wechatShop);
			break;
		}
	}

	/**
	 * 获取业务列表
	 */
	private void requestBusinessList() {
		BusinessManagerProtocol p = new BusinessManagerProtocol(this,
				getDefaultHandler());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("supplier_id", mDataPref.getSupplierId());
		p.setInput(params);
		p.request();
	}
}
