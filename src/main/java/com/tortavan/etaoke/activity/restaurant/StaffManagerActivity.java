/*
 * Lists the supplier's waiters in pages of PAGE_SIZE with pull-to-refresh and load-more, and shows
 * the total count. onRefresh resets to page 1 and onLoadMore asks for the next page; both go
 * through requestStaffMember. onHandleMessage then uses the isRefreshing and isLoadMore flags to
 * decide whether to replace or append the adapter data. It also advances mPageIndex and switches
 * between the list, no-data and offline views, and tapping the offline view retries. The add
 * button, or an empty first result, opens StaffEditActivity for a result, and a RESULT_OK return
 * triggers a refresh.
 */
package com.tortavan.etaoke.activity.restaurant;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.TitleBarActivity;
import com.tortavan.etaoke.activity.restaurant.adapter.WaitStaffMemberAdapter;
import com.tortavan.etaoke.model.WaitStaffInfo;
import com.tortavan.etaoke.model.WaitStaffResult;
import com.tortavan.etaoke.net.protocol.RequestStaffMemberProtocol;
import com.tortavan.etaoke.utils.Tools;
import com.tortavan.etaoke.widget.EtaokeXListView;

import java.util.HashMap;
import java.util.List;

public class StaffManagerActivity extends TitleBarActivity implements
		EtaokeXListView.IXListViewListener, View.OnClickListener {
	/**
	 * Request code for StaffEditActivity, plus the two list-reply codes handled in
	 * onHandleMessage.
	 */
	public static final int REQUEST_EDIT_STAFF_INFO_CODE = 101;
	public static final int REQUEST_STAFF_MEMBER_LIST_SUCCESS = 10001;
	public static final int REQUEST_STAFF_MEMBER_LIST_FAILED = 10002;
	private static final int PAGE_SIZE = 20;

	private View contentView;
	private TextView mStaffNumberTv;
	private EtaokeXListView mStaffMemberLv;

	private View mNoDataView;
	private View mRequestOfflineView;

	private WaitStaffMemberAdapter mAdapter;

	/**
	 * Each flag blocks a second request of its kind until a reply, success or failure, clears it.
	 */
	private boolean isLoadMore = false;
	private boolean isRefreshing = false;

	/**
	 * One-based page that the next request asks for; it advances only after a successful reply.
	 */
	private int mPageIndex = 1;
	/**
	 * Empty on a plain launch, which allows one automatic jump to StaffEditActivity when the list
	 * is empty; any value suppresses that jump.
	 */
	private String mEnter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDefaultTitleBarTitle(R.string.staff_management);
		setDefaultTitlebarRightStyle(R.drawable.ic_title_add, 0);
		mEnter = getIntent().getStringExtra("enter");
		// 先显示无数据视图,再刷新列表
		showNoReceiptDataView();
		onRefresh();
		mStaffNumberTv.setText(getString(R.string.staff_number, 0));
	}

	@Override
	protected void onDefaultTitleBarRightClick(View v) {
		super.onDefaultTitleBarRightClick(v);
		Intent intent = new Intent(mContext, StaffEditActivity.class);
		mContext.startActivityForResult(intent, REQUEST_EDIT_STAFF_INFO_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_EDIT_STAFF_INFO_CODE
				&& resultCode == RESULT_OK) {
			// Setting mEnter ensures the refresh below cannot reopen the editor, even if the list
			// is still empty.
			mEnter = "addStaff";
			onRefresh();
		}
	}

	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		case REQUEST_STAFF_MEMBER_LIST_SUCCESS:
			onLoadFinish();
			dismissProgressDialog();
			WaitStaffResult result = (WaitStaffResult) msg.obj;
			int total_count = result.getTotal_count();
			mStaffNumberTv.setText(getString(R.string.staff_number, total_count));

			List<WaitStaffInfo> list = result.getWaitstaff_list();
			// A refresh replaces the data and scrolls to the top; a load-more reply is appended.
			if (isRefreshing) {
				mAdapter.setData(list);
				isRefreshing = false;
				mStaffMemberLv.setSelection(0);
			} else {
				mAdapter.addData(list);
			}
			if (isLoadMore) {
				isLoadMore = false;
			}
			// A full page means more may exist. Example: on page 1, a reply of 20 rows gives count
			// 20 == 1*20, so load-more is enabled; 13 rows disables it.
			if (mAdapter.getCount() == mPageIndex * PAGE_SIZE) {
				mStaffMemberLv.setPullLoadEnable(true);
			} else {
				mStaffMemberLv.setPullLoadEnable(false);
			}
			if (mAdapter.getCount() == 0) {
				showNoReceiptDataView();
			} else {
				showReceiptListView();
			}
			mPageIndex++;
			// The 500 ms delay opens the editor after this screen has been drawn, only on a plain
			// launch with zero staff.
			if (total_count == 0
					&& TextUtils.isEmpty(mEnter)) {
				postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(mContext,
								StaffEditActivity.class);
						mContext.startActivityForResult(intent,
								REQUEST_EDIT_STAFF_INFO_CODE);
					}
				}, 500);
			}
			break;
		case REQUEST_STAFF_MEMBER_LIST_FAILED:
			onLoadFinish();
			dismissProgressDialog();
			showCenterToast("获取员工列表失败", Toast.LENGTH_SHORT);
			// A failed refresh clears the old rows, so the count of 0 then shows the tappable
			// offline view.
			if (isRefreshing) {
				mAdapter.setData(null);
				isRefreshing = false;
			}
			if (isLoadMore) {
				isLoadMore = false;
			}
			if (mAdapter.getCount() == 0) {
				showOfflineView();
			}
			// mPageIndex was not advanced for the failed page, so the last complete page is
			// mPageIndex-1. Example: after two full pages, mPageIndex is 3 and a count of 40 ==
			// 2*20 keeps load-more on.
			if (mAdapter.getCount() == (mPageIndex - 1) * PAGE_SIZE) {
				mStaffMemberLv.setPullLoadEnable(true);
			} else {
				mStaffMemberLv.setPullLoadEnable(false);
			}
			break;
		}
	}

	@Override
	public View createContentView() {
		contentView = inflate(R.layout.activity_staff_manager);
		findView();
		setAdatper();
		setListener();
		return contentView;
	}

	private void findView() {
		mStaffNumberTv = (TextView) contentView
				.findViewById(R.id.view_staff_number_tv);
		mStaffMemberLv = (EtaokeXListView) contentView
				.findViewById(R.id.view_staff_record_lv);

		mNoDataView = contentView
				.findViewById(R.id.view_staff_manager_lv_no_data);
		mRequestOfflineView = contentView
				.findViewById(R.id.view_staff_manager_lv_network_offline);

		mStaffMemberLv.setHeaderDividersEnabled(false);
	}

	private void setAdatper() {
		mAdapter = new WaitStaffMemberAdapter(mContext);
		mStaffMemberLv.setAdapter(mAdapter);
	}

	private void setListener() {
		mStaffMemberLv.setXListViewListener(this);
		mRequestOfflineView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_staff_manager_lv_network_offline:
			this.onRefresh();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Ignores a refresh while one is in flight, but still turns load-more off below.
		if (!isRefreshing) {
			isRefreshing = true;
			mPageIndex = 1;
			requestStaffMember();
		}
		// Load-more stays off until the reply shows whether a full page came back.
		mStaffMemberLv.setPullLoadEnable(false);
	}

	@Override
	public void onLoadMore() {
		if (!isLoadMore) {
			isLoadMore = true;
			// No page change is needed here, because each successful reply already moved
			// mPageIndex to the next page.
			requestStaffMember();
		}
	}

	private void onLoadFinish() {
		if (mStaffMemberLv != null) {
			mStaffMemberLv.stopRefresh();
			mStaffMemberLv.stopLoadMore();
			mStaffMemberLv.setRefreshTime(Tools
					.getCurrentTimeByPattern("MM月dd日 HH:mm:ss"));
		}
	}

	public void showReceiptListView() {
		mRequestOfflineView.setVisibility(View.GONE);
		mNoDataView.setVisibility(View.GONE);
		mStaffMemberLv.setVisibility(View.VISIBLE);
	}

	public void showNoReceiptDataView() {
		mRequestOfflineView.setVisibility(View.GONE);
		mNoDataView.setVisibility(View.VISIBLE);
		mStaffMemberLv.setVisibility(View.GONE);
	}

	public void showOfflineView() {
		mRequestOfflineView.setVisibility(View.VISIBLE);
		mNoDataView.setVisibility(View.GONE);
		mStaffMemberLv.setVisibility(View.GONE);
	}

	/**
	 * 获取员工列表
	 */
	private void requestStaffMember() {
		HashMap<String, String> mParams = new HashMap<String, String>();
		// Page and limit together select rows (page-1)*20 onward, matching the count checks in
		// onHandleMessage.
		mParams.put("supplierid", mDataPref.getSupplierId());
		mParams.put("limit", String.valueOf(PAGE_SIZE));
		mParams.put("page", String.valueOf(mPageIndex));
		RequestStaffMemberProtocol p = new RequestStaffMemberProtocol(this,
				getDefaultHandler());
		p.setInput(mParams);
		p.request();
		showProgressDialog(R.string.loading);
	}
}
