/*
 * Lists the shop's businesses from the server and records whether takeout and dine-in are open.
 * Every onResume sends a request, and the reply first updates the stored open flags in mDataPref
 * and then refreshes the list.
 */
package com.tortavan.etaoke.activity.restaurant;

import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.TitleBarActivity;
import com.tortavan.etaoke.activity.restaurant.adapter.BusinessManagerAdapter;
import com.tortavan.etaoke.model.BusinessInfo;
import com.tortavan.etaoke.net.protocol.BusinessManagerProtocol;

import java.util.HashMap;
import java.util.List;

/**
 * 业务管理：列出店铺各项业务及其开通状态，点击一项进入该业务的申请页
 */
public class BusinessManagerActivity extends TitleBarActivity {

	private BusinessManagerAdapter mAdapter;

	@Override
	public View createContentView() {
		setDefaultTitleBarTitle(R.string.title_business_manager);
		View contentView = inflate(R.layout.activity_business_manager);
		ListView listView = (ListView) contentView.findViewById(R.id.lv_business_manager);
		mAdapter = new BusinessManagerAdapter(this);
		listView.setAdapter(mAdapter);
		return contentView;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从申请页返回时状态可能已变，每次回到本页都重新查询
		requestBusinessList();
	}

	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		case BusinessManagerProtocol.REQUEST_BUSINESS_MANAGER_SUCCESS:
			dismissProgressDialog();
			// 菜品管理（MenuManagerView）按这两项判断外卖、堂食是否已开通
			for (BusinessInfo info : (List<BusinessInfo>) msg.obj) {
				// A status code of 1 counts as open and any other value stores false. Businesses
				// missing from the reply leave their stored flag unchanged.
				if (info.getBusiness_id() == BusinessInfo.TAKEOUT_ID) {
					mDataPref.setIsOpenTakeoutBusiness(info.getBusiness_open_status_code() == 1);
				} else if (info.getBusiness_id() == BusinessInfo.INSIDE_ID) {
					mDataPref.setIsOpenInsideBusiness(info.getBusiness_open_status_code() == 1);
				}
			}
			// The same list then feeds the adapter, after the flags are saved.
			mAdapter.setData((List<BusinessInfo>) msg.obj);
			mAdapter.notifyDataSetChanged();
			break;
		case BusinessManagerProtocol.REQUEST_BUSINESS_MANAGER_FAIL:
			dismissProgressDialog();
			// Shows the server's message when the reply carries one, otherwise the generic error
			// text.
			if (msg.obj != null) {
				showCenterToast((String) msg.obj, Toast.LENGTH_SHORT);
			} else {
				showCenterToast(R.string.errorMsg, Toast.LENGTH_SHORT);
			}
			break;
		}
	}

	private void requestBusinessList() {
		showProgressDialog(R.string.loading);
		BusinessManagerProtocol p = new BusinessManagerProtocol(this, getDefaultHandler());
		HashMap<String, String> params = new HashMap<String, String>();
		// The only request parameter is the stored supplier id.
		params.put("supplier_id", mDataPref.getSupplierId());
		p.setInput(params);
		p.request();
	}
}
