package com.tortavan.etaoke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.adapter.OrderSetsAdapter;
import com.tortavan.etaoke.app.TortavanApplication;
import com.tortavan.etaoke.manager.PushPayloadManager;
import com.tortavan.etaoke.model.DeskOrder;
import com.tortavan.etaoke.model.ReasonBean;
import com.tortavan.etaoke.net.GeneralID;
import com.tortavan.etaoke.net.protocol.RequestSetsOrderListProtocol;
import com.tortavan.etaoke.net.protocol.UpdateSetsProtocol;
import com.tortavan.etaoke.service.ETSGeTuiReceiver;
import com.tortavan.etaoke.utils.Tools;
import com.tortavan.etaoke.widget.EtaokeXListView;
import com.tortavan.etaoke.widget.OrderInfoPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderSetsListActivity extends TitleBarActivity implements
		View.OnClickListener, EtaokeXListView.IXListViewListener, ETSGeTuiReceiver.NewDingTaiOrderObserver {

	private ImageView ivBack;
	// 下拉 刷新 ，触摸给出效果
	private EtaokeXListView lvOrder;
	private ArrayList<DeskOrder> mSetsOrderList;
	private RequestSetsOrderListProtocol mProtocol;
	private View titlebarView;
	private View layoutOrderListNoData;
	private View layoutOrderListOffline;
	private View contentView;
	private ImageView searchImg;

	private TextView tvUnHandleOrder;
	private TextView tvUnHandleNum;
	private TextView tvAcceptOrder;
	private TextView tvSuccessOrder;
	private TextView tvFailOrder;

	private int requestOrderStatusId = 1;
	private int pageIndex = 1;
	private HashMap<String, String> mParams;
	private boolean isRefreshing = false;
	private boolean isLoadMore = false;

	private OrderSetsAdapter mOrderSetsAdapter;
	public static final int REQUEST_SETS_ORDER_DETAIL = 100;
	public static final int REQUEST_LOGOUT_SETS_CODE = 101;

	private OrderInfoPopupWindow reasonWindow;

	protected static final String REFRESH_PATTERN = "MM月dd日 HH:mm:ss";
	protected static final int PAGE_SIZE = 20;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no login, the login screen is opened and the order observer is registered only when
		// a successful login result reloads the list in onActivityResult.
		if (mDataPref.getLoginResult() == 0) {
			Intent mIntent = new Intent(this, LoginActivity.class);
			mIntent.putExtra("to_activity", "com.tortavan.etaoke.ordersets");
			startActivityForResult(mIntent, REQUEST_LOGOUT_SETS_CODE);
		}else{
			ETSGeTuiReceiver.registerDingTaiOrderObserver(this);
		}

		// On the first visit the guide is shown, and the first load is deferred until the last
		// guide page is dismissed.
		if (mDataPref.getIsFirstSets()) {
			// 显示引导浮层
			mDataPref.setIsFirstSets(false);
			showCover(R.drawable.sets_guide_1);
		}else{
			loadData();
		}
	}

	/**
	 * Clears or creates the backing list before showing the dialog and requesting; used for the
	 * first load after the guide.
	 */
	private void loadData() {
		if (mSetsOrderList != null) {
			mSetsOrderList.clear();
		} else {
			mSetsOrderList = new ArrayList<DeskOrder>();
		}
		showProgressDialog(R.string.loading);
		requestListData();
	}

	@Override
	public View createContentView() {
		contentView = inflate(R.layout.activity_sets_order_list);

		lvOrder = (EtaokeXListView) contentView
				.findViewById(R.id.lv_sets_order);
		layoutOrderListNoData = contentView
				.findViewById(R.id.layout_order_list_no_data);
		layoutOrderListOffline = contentView
				.findViewById(R.id.layout_order_list_network_offline);
		lvOrder.setPullLoadEnable(true);
		lvOrder.setXListViewListener(this);
		layoutOrderListOffline.setOnClickListener(this);
		return contentView;
	}

	@Override
	protected View createCustomTitleBar() {
		titlebarView = inflate(R.layout.activity_sets_order_list_titlebar);
		TextView ivName = (TextView) titlebarView
				.findViewById(R.id.tv_title_name);
		ivName.setText(getString(R.string.order_sets));
		ivBack = (ImageView) titlebarView.findViewById(R.id.iv_back);
		tvUnHandleOrder = (TextView) titlebarView
				.findViewById(R.id.tv_unhandle_status);
		tvUnHandleNum = (TextView) titlebarView
				.findViewById(R.id.tv_unhandle_num);
		tvAcceptOrder = (TextView) titlebarView
				.findViewById(R.id.tv_accept_status);
		tvSuccessOrder = (TextView) titlebarView
				.findViewById(R.id.tv_success_status);
		tvFailOrder = (TextView) titlebarView.findViewById(R.id.tv_fail_status);
		searchImg = (ImageView) titlebarView.findViewById(R.id.iv_search);

		searchImg.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		tvUnHandleOrder.setOnClickListener(this);
		tvAcceptOrder.setOnClickListener(this);
		tvSuccessOrder.setOnClickListener(this);
		tvFailOrder.setOnClickListener(this);
		return titlebarView;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering always runs, even when registration was skipped because the user was not
		// logged in.
		ETSGeTuiReceiver.unregisterNewDingTaiOrderObserver(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Back returns to the main screen and pops this activity from the screen stack.
			startActivity(intentToMain);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			mScreenManager.popActivity(OrderSetsListActivity.this);
			break;
		case R.id.iv_search:
			Intent mIntent = new Intent();
			mIntent.setClass(this, OrderSearchActivity.class);
			mIntent.putExtra("type", 2);
			mIntent.putExtra("order_type", requestOrderStatusId);
			startActivity(mIntent);
			break;
		case R.id.tv_unhandle_status:
			// Dropping the adapter makes the next list reply build a fresh OrderSetsAdapter and
			// call setAdapter, instead of reusing the old tab's rows.
			if (mOrderSetsAdapter != null) {
				mOrderSetsAdapter.notifyDataSetInvalidated();
				mOrderSetsAdapter = null;
			}
			tvUnHandleOrder.setTextColor(getResColor(R.color.text_color_blue));
			tvUnHandleOrder
					.setBackgroundResource(R.drawable.tab_bar_left_selected_bg);

			// The old requestOrderStatusId still names the previous tab here, so changeStatusTab
			// greys out that tab; it must run before the id is reassigned below.
			if (1 != requestOrderStatusId) {
				changeStatusTab();
			}
			requestOrderStatusId = 1;
			requestStatusList();
			break;
		case R.id.tv_accept_status:
			if (mOrderSetsAdapter != null) {
				mOrderSetsAdapter.notifyDataSetInvalidated();
				mOrderSetsAdapter = null;
			}
			tvAcceptOrder.setTextColor(getResColor(R.color.text_color_blue));
			tvAcceptOrder.setBackgroundResource(R.drawable.bg_tab_left_normal);

			if (2 != requestOrderStatusId) {
				changeStatusTab();
			}
			requestOrderStatusId = 2;
			requestStatusList();
			break;
		case R.id.tv_success_status:
			if (mOrderSetsAdapter != null) {
				mOrderSetsAdapter.notifyDataSetInvalidated();
				mOrderSetsAdapter = null;
			}
			tvSuccessOrder.setTextColor(getResColor(R.color.text_color_blue));
			tvSuccessOrder
					.setBackgroundResource(R.drawable.bg_tab_left_normal);

			if (3 != requestOrderStatusId) {
				changeStatusTab();
			}
			requestOrderStatusId = 3;
			requestStatusList();
			break;
		case R.id.tv_fail_status:
			if (mOrderSetsAdapter != null) {
				mOrderSetsAdapter.notifyDataSetInvalidated();
				mOrderSetsAdapter = null;
			}
			tvFailOrder.setTextColor(getResColor(R.color.text_color_blue));
			tvFailOrder.setBackgroundResource(R.drawable.tab_bar_right_selected_bg);

			if (4 != requestOrderStatusId) {
				changeStatusTab();
			}
			requestOrderStatusId = 4;
			requestStatusList();
			break;
		// Tapping the offline panel retries with the current tab and page.
		case R.id.layout_order_list_network_offline:
			if (mSetsOrderList != null) {
				mSetsOrderList.clear();
			} else {
				mSetsOrderList = new ArrayList<DeskOrder>();
			}
			showProgressDialog(R.string.loading);
			requestListData();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		isRefreshing = true;
		// A refresh always restarts from the first page.
		pageIndex = 1;
		requestListData();
	}

	@Override
	public void onLoadMore() {
		isLoadMore = true;
		// The page number is advanced before the request, and the reply handler compares the list
		// size against it.
		pageIndex++;
		requestListData();
	}

	/**
	 * Guarded because replies are handled through this method whether or not the list view is set.
	 */
	private void onLoadFinish() {
		if (lvOrder != null) {
			lvOrder.stopRefresh();
			lvOrder.stopLoadMore();
			lvOrder.setRefreshTime(Tools.getCurrentTimeByPattern(REFRESH_PATTERN));
		}
	}

	private void requestListData() {
		// A new map is built per request, so page, tab and limit always reflect the current
		// fields. Searches go through OrderSearchActivity instead.
		mParams = new HashMap<String, String>();
		mParams.put("limit", String.valueOf(PAGE_SIZE));
		mParams.put("page", String.valueOf(pageIndex));
		mParams.put("order_status_type", String.valueOf(requestOrderStatusId));
		mParams.put("is_search", "false");
		mProtocol = new RequestSetsOrderListProtocol(
				OrderSetsListActivity.this, getDefaultHandler());
		mProtocol.setInput(mParams);
		mProtocol.request();
	}
	
	private void showCover(int imgId){
		View view = inflate(R.layout.inside_guide);
		ImageView imageView = (ImageView) view.findViewById(R.id.iv_inside_guide);
		imageView.setImageResource(imgId);
		imageView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		Button btnKnow = (Button) view.findViewById(R.id.btn_inside_guide);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin = getDimensionPixel(R.dimen.guide_sets_marginTop);
		btnKnow.setLayoutParams(params);
		btnKnow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first guide image leads to the second; only the second one hides the cover
				// and starts loading.
				if (imgId == R.drawable.sets_guide_1) {
					showCover(R.drawable.sets_guide_2);
				}else{
					hideCover();
					loadData();
				}
			}
		});
		super.showCover(view);
	}
	
	@Override
	public void hideCover() {
		super.hideCover();
	}

	@Override
	protected void onHandleMessage(Message msg) {
		// Runs for every reply, success or failure, so the pull header and footer never stay
		// spinning.
		onLoadFinish();
		switch (msg.what) {
		case 4099:
			dismissProgressDialog();
			showCenterToast(getString(R.string.requestneworder_faild),
					Toast.LENGTH_SHORT);
			break;
		case 12291:
			dismissProgressDialog();
			ArrayList<DeskOrder> mOrderList = (ArrayList<DeskOrder>) msg.obj;
			// A pull-to-refresh empties the current rows first, so the reply replaces them rather
			// than being appended.
			if (isRefreshing) {
				isRefreshing = false;
				if (mSetsOrderList != null) {
					mSetsOrderList.clear();
				}
				if (mOrderSetsAdapter != null) {
					mOrderSetsAdapter.setIsFirstEnter(true);
				}
			}
			if (mSetsOrderList == null) {
				mSetsOrderList = new ArrayList<DeskOrder>();
			}
			// Load-more appends to what is already shown; a null or empty page adds nothing but
			// still refreshes the badge and views.
			if (isLoadMore) {
				isLoadMore = false;
				if (mOrderList != null && mOrderList.size() > 0) {
					mSetsOrderList.addAll(mOrderList);
				}
				if (mOrderSetsAdapter != null) {
					mOrderSetsAdapter.setIsFirstEnter(true);
				}
			} else {
				// Outside load-more, the server list replaces the local one by reference, and it
				// may be null, which the empty check below covers.
				mSetsOrderList = mOrderList;
			}
			updateOrderNum();
			if (mSetsOrderList == null || mSetsOrderList.size() < 1) {
				if (mOrderSetsAdapter != null) {
					mOrderSetsAdapter.notifyDataSetChanged();
				}
				layoutOrderListNoData.setVisibility(View.VISIBLE);
				layoutOrderListOffline.setVisibility(View.GONE);
				lvOrder.setVisibility(View.GONE);
			} else {
				layoutOrderListNoData.setVisibility(View.GONE);
				layoutOrderListOffline.setVisibility(View.GONE);
				lvOrder.setVisibility(View.VISIBLE);
				if (mOrderSetsAdapter == null) {
					mOrderSetsAdapter = new OrderSetsAdapter(this,
							mSetsOrderList, mDataPref, lvOrder);
					lvOrder.setAdapter(mOrderSetsAdapter);
				} else {
					mOrderSetsAdapter.setData(mSetsOrderList);
					mOrderSetsAdapter.notifyDataSetChanged();
				}
				// Pull-to-load stays on only when the list holds exactly full pages. For example,
				// page 2 with 40 rows keeps it on, while 35 rows turns it off. If the last page is
				// exactly full, one more empty request is needed to switch it off.
				if (mSetsOrderList.size() == pageIndex * PAGE_SIZE) {
					lvOrder.setPullLoadEnable(true);
				} else {
					lvOrder.setPullLoadEnable(false);
				}
			}
			break;
		case 12292:
			dismissProgressDialog();
			showCenterToast(getString(R.string.request_no_order), Toast.LENGTH_SHORT);
			if (isRefreshing) {
				isRefreshing = false;
			}
			if (isLoadMore) {
				isLoadMore = false;
				pageIndex--;
				break;
			}
			layoutOrderListNoData.setVisibility(View.VISIBLE);
			layoutOrderListOffline.setVisibility(View.GONE);
			lvOrder.setVisibility(View.GONE);
			break;
		case 12293:
			dismissProgressDialog();
			showCenterToast(getString(R.string.requestneworder_faild),
					Toast.LENGTH_SHORT);
			if (isRefreshing) {
				isRefreshing = false;
			}
			if (isLoadMore) {
				isLoadMore = false;
				pageIndex--;
				break;
			}
			lvOrder.setVisibility(View.GONE);
			layoutOrderListOffline.setVisibility(View.VISIBLE);
			layoutOrderListNoData.setVisibility(View.GONE);
			break;
		// Reloads from the first page with no new progress dialog. The dialog shown in onRefuseClick
		// stays up until the reload's reply dismisses it.
		case GeneralID.UPDATE_SETS_STATUS_SUCCESS:
			showCenterToast(getString(R.string.update_order_state_success),
					Toast.LENGTH_LONG);
			pageIndex = 1;
			requestListData();
			break;
		case GeneralID.UPDATE_SETS_STATUS_FAILED:
			String errorMsg = (String) msg.obj;
			dismissProgressDialog();
			if (errorMsg != null) {
				showCenterToast(errorMsg, Toast.LENGTH_LONG);
			}else {
				showCenterToast(getString(R.string.update_order_state_fail), Toast.LENGTH_LONG);
			}
			break;
		case GeneralID.QUERY_SETS_FAIL_REASON_SUCCESS:
			dismissProgressDialog();
			List<ReasonBean> reasonList = (List<ReasonBean>) msg.obj;
			reasonWindow = new OrderInfoPopupWindow(this, reasonList, 3, "");
			reasonWindow.showAtLocation(contentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case GeneralID.QUERY_SETS_FAIL_REASON_FAILED:
			dismissProgressDialog();
			showCenterToast(getString(R.string.errorMsg), Toast.LENGTH_SHORT);
			break;
		default:
			break;
		}
	}

	/**
	 * The badge is only recomputed while the unhandled tab is active; an empty list there also
	 * resets push payload type 2.
	 */
	private void updateOrderNum() {
		if (1 == requestOrderStatusId) {
			if (mSetsOrderList != null && mSetsOrderList.size() > 0) {
				tvUnHandleNum.setVisibility(View.VISIBLE);
				tvUnHandleNum.setText(String.valueOf(mSetsOrderList.size()));
			} else {
				tvUnHandleNum.setVisibility(View.GONE);
				PushPayloadManager.reset(this, 2);
			}
		}
	}

	private void changeStatusTab() {
		switch (requestOrderStatusId) {
		case 1:
			tvUnHandleOrder.setTextColor(getResColor(R.color.text_color_gray_b));
			tvUnHandleOrder
					.setBackgroundResource(R.drawable.tab_bar_left_pressed_bg);
			break;
		case 2:
			tvAcceptOrder.setTextColor(getResColor(R.color.text_color_gray_b));
			tvAcceptOrder.setBackgroundResource(R.drawable.bg_tab_left_pressed);
			break;
		case 3:
			tvSuccessOrder.setTextColor(getResColor(R.color.text_color_gray_b));
			tvSuccessOrder.setBackgroundResource(R.drawable.bg_tab_left_pressed);
			break;
		case 4:
			tvFailOrder.setTextColor(getResColor(R.color.text_color_gray_b));
			tvFailOrder.setBackgroundResource(R.drawable.tab_bar_right_pressed_bg);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_SETS_ORDER_DETAIL && resultCode == RESULT_OK) {
			if (mOrderSetsAdapter != null) {
				String orderDetailNO = data.getStringExtra("order_number");
				int orderDetailStatus = data.getIntExtra("order_status", 0);
				if (orderDetailNO != null) {
					mOrderSetsAdapter.removeOrderByOrderNo(orderDetailNO);
					if (2 == orderDetailStatus) {
						// The badge text is the only running count kept here. Empty text counts as
						// 0, so "3" becomes 2, and "1" or empty hides the badge and resets the
						// push payload.
						String num = tvUnHandleNum.getText().toString();
						if (TextUtils.isEmpty(num)) {
							num = "0";
						}
						int updateNum = Integer.parseInt(num) - 1;
						if (updateNum < 1) {
							tvUnHandleNum.setVisibility(View.GONE);
							PushPayloadManager.reset(this, 2);
						} else {
							tvUnHandleNum.setVisibility(View.VISIBLE);
							tvUnHandleNum.setText(String.valueOf(updateNum));
						}
					} else if(3 == orderDetailStatus || 4 == orderDetailStatus){
						pageIndex = 1;
						if (mSetsOrderList != null) {
							mSetsOrderList.clear();
						} else {
							mSetsOrderList = new ArrayList<DeskOrder>();
						}
						showProgressDialog(R.string.loading);
						requestListData();
					}
				}
			}
		}else if (requestCode == REQUEST_LOGOUT_SETS_CODE && resultCode == RESULT_OK) {
			ETSGeTuiReceiver.registerDingTaiOrderObserver(this);
			if (mSetsOrderList != null) {
				mSetsOrderList.clear();
			} else {
				mSetsOrderList = new ArrayList<DeskOrder>();
			}
			showProgressDialog(R.string.loading);
			requestListData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void requestStatusList() {
		// Switching tabs starts again from page 1 with an empty list before the request goes out.
		pageIndex = 1;
		if (mSetsOrderList != null) {
			mSetsOrderList.clear();
		} else {
			mSetsOrderList = new ArrayList<DeskOrder>();
		}
		showProgressDialog(R.string.loading);
		requestListData();
	}

	public RefuseReasonListener getReasonListener(String reason, int ID) {
		return new RefuseReasonListener(reason, ID);
	}

	private void onRefuseClick(String reason, int ID) {
		// An empty reason only shows a toast and sends no request.
		if ("".equals(reason)) {
			showCenterToast(R.string.toast_no_reason, Toast.LENGTH_SHORT);
		} else {
			showProgressDialog(R.string.loading);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("supplier_id", mDataPref.getSupplierId());
			// The order number comes from the adapter, so this relies on the adapter having been
			// built by a list reply.
			params.put("order_number", mOrderSetsAdapter.getOrderNO());
			params.put("state_type", "4");
			params.put("current_state_type", String.valueOf(requestOrderStatusId));
			params.put("note_id", String.valueOf(ID));
			params.put("note", reason);
			UpdateSetsProtocol mProtocolUpdate = new UpdateSetsProtocol(this,getDefaultHandler());
			mProtocolUpdate.setInput(params);
			mProtocolUpdate.request();
		}
	}

	public class RefuseReasonListener implements View.OnClickListener {
		String reason;
		int ID;

		public RefuseReasonListener(String reason, int ID) {
			this.reason = reason;
			this.ID = ID;
		}

		@Override
		public void onClick(View v) {
			// Closes the reason popup before the update request starts its progress dialog.
			reasonWindow.dismiss();
			onRefuseClick(reason, ID);
		}
	}

	@Override
	public void onIncomeNewDingTaiOrder() {
		if (TortavanApplication.newDingTaiOrders.size() > 0) {
			tvUnHandleNum.setVisibility(View.VISIBLE);
			tvUnHandleNum.setText(String.valueOf(TortavanApplication.newDingTaiOrders.size()));
		} else {
			tvUnHandleNum.setVisibility(View.GONE);
		}
		if (requestOrderStatusId == 1) {
			requestStatusList();
		}
	}

}
