/*
 * Shows the current supplier's messages as a paged list, fetching 20 at a time through
 * RequestMessageListProtocol and handling each reply in onHandleMessage. onRefresh goes back to
 * page 1 and runs on every resume, on a BROADCAST_MESSAGE_NOTIFY broadcast and on a tap of the
 * offline view; onLoadMore asks for the next page. The isRefreshing and isLoadMore flags are set
 * before a request and cleared when its reply is handled. They decide whether a reply replaces or
 * extends the adapter's rows and whether pageIndex is stepped back on failure. Only one of the
 * list, no-data and offline views is visible at a time.
 */
package com.tortavan.etaoke.activity.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.LoginActivity;
import com.tortavan.etaoke.activity.TitleBarActivity;
import com.tortavan.etaoke.adapter.MessageAdapter;
import com.tortavan.etaoke.model.MessageBean;
import com.tortavan.etaoke.net.protocol.RequestMessageListProtocol;
import com.tortavan.etaoke.utils.Tools;
import com.tortavan.etaoke.widget.EtaokeXListView;

import java.util.HashMap;
import java.util.List;

/**
 * 消息列表页面
 * 
 */
public class MessageActivity extends TitleBarActivity implements View.OnClickListener, EtaokeXListView.IXListViewListener {
	/**
	 * Request code passed to startActivityForResult when onCreate opens LoginActivity.
	 */
	public static final int REQUEST_LOGOUT_MESSAGE_CODE = 100;
	/**
	 * Intent action; any broadcast with it makes MessageReceiver call onRefresh while the receiver
	 * is registered, from onCreate until onDestroy.
	 */
	public static final String BROADCAST_MESSAGE_NOTIFY = "BROADCAST_MESSAGE_NOTIFY";
	/*刷新时间*/
	protected static final String REFRESH_PATTERN = "MM月dd日 HH:mm:ss";
	/**
	 * Sent as "limit"; a reply with fewer rows is taken as the last page, so a page of 13 turns
	 * off pull-up loading.
	 */
	private static final int PAGE_SIZE = 20; 

	private EtaokeXListView mMessageLv;
	private View mNoDataView;
	private View mOfflineView;
	private View contentView;
	
	/**
	 * Sent as "page"; onRefresh sets it to 1, onLoadMore adds one, and a failed load-more takes
	 * that one back.
	 */
	private int pageIndex = 1;// 页码
	private boolean isLoadMore;
	private boolean isRefreshing = false;
	private MessageAdapter mAdapter;
	private HashMap<String, String> mParams;
	private RequestMessageListProtocol mProtocol;
	
	private MessageReceiver mReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A stored login result of 0 opens the login screen, but this activity is still set up and
		// still refreshes.
		if (mDataPref.getLoginResult() == 0) {
			Intent mIntent = new Intent(MessageActivity.this, LoginActivity.class);
			mIntent.putExtra("to_activity", "com.tortavan.etaoke.orderpay");
			startActivityForResult(mIntent, REQUEST_LOGOUT_MESSAGE_CODE);
		} 
		// The no-data view stays up until a successful reply with at least one row arrives.
		listviewNoDataVisible();
		mReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter(
				MessageActivity.BROADCAST_MESSAGE_NOTIFY);
		registerReceiver(mReceiver, filter);
	}
	
	@Override
	protected void onResume() {
		// Page 1 is reloaded each time the activity comes to the front, including the first time
		// after onCreate.
		onRefresh();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		if( mReceiver != null ){
			// Any exception from unregistering is ignored, and the field is cleared so a later
			// call does not try again.
			try {
        		unregisterReceiver(mReceiver);
        		mReceiver = null;
        	} catch (Exception e) {
            }
		}
		super.onDestroy();
	}
	
	@Override
	public void onRefresh() {
		// The dialog is shown even when a refresh is already pending; that pending reply dismisses
		// it.
		showProgressDialog(R.string.loading);
		// Only one first-page request runs at a time. isRefreshing is cleared only when a REQUEST_LIST_SUCCESS,
		// REQUEST_LIST_FAIL or 4099 reply arrives.
		if (!isRefreshing) { // 避免多次从服务器加载数据
			isRefreshing = true;
			pageIndex = 1;
			requestListData();
		}
		// Turned back on because a short last page may have turned it off.
		mMessageLv.setPullLoadEnable(true); // 开启"上拉加载"功能
	}

	@Override
	public void onLoadMore() {
		// No guard here, unlike onRefresh; the flag tells the reply handler to undo the page step
		// if the request fails.
		isLoadMore = true;
		pageIndex++;
		requestListData();
	}

	/**
	 * 加载完毕
	 */
	private void onLoadFinish() {
		if (mMessageLv != null) {
			mMessageLv.stopRefresh();
			mMessageLv.stopLoadMore();
			mMessageLv.setRefreshTime(Tools.getCurrentTimeByPattern(REFRESH_PATTERN));
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			mScreenManager.popActivity(this);
			finish();
			break;
		case R.id.message_lv_network_offline:
			showProgressDialog(R.string.loading);
			onRefresh();
			break;
		default:
			break;
		}
	}

	@Override
	public View createContentView() {
		setDefaultTitleBarTitle(R.string.message_list);
		contentView = inflate(R.layout.activity_message);
		createView();
		
		setAdatper();
		setListener();
		return contentView;
	}
	
	private void setListener() {

	}

	private void createView() {
		mMessageLv = (EtaokeXListView)contentView.findViewById(R.id.message_lv);
		mNoDataView = contentView.findViewById(R.id.message_lv_no_data);
		mOfflineView = contentView.findViewById(R.id.message_lv_network_offline);
		mMessageLv.setPullLoadEnable(true);
		mMessageLv.setXListViewListener(this);
		mOfflineView.setOnClickListener(this);
	}
	
	private void setAdatper() {
		mAdapter = new MessageAdapter(this);
		mMessageLv.setAdapter(mAdapter);
	}

	@Override
	protected void onHandleMessage(Message msg) {
		// Both pull animations are stopped for every reply, whatever its code.
		onLoadFinish();
		switch (msg.what) {

		case RequestMessageListProtocol.REQUEST_LIST_SUCCESS: // 加载成功
			dismissProgressDialog();
			List<MessageBean> list = (List<MessageBean>) msg.obj;
			// Example: a refresh returns 20 rows and replaces the list, then page 2 returns 5
			// rows, which are appended for 25 in all, and pull-up loading is turned off.
			if (isRefreshing) { // 刷新
				mAdapter.setData(list);
				isRefreshing = false;
				mMessageLv.setSelection(0);
			} else { // 加载更多
				mAdapter.addData(list);
			}
			if (isLoadMore)
				isLoadMore = false;
			if (list.size() < PAGE_SIZE) {
				mMessageLv.setPullLoadEnable(false); // 取消"上拉加载"功能
			}
			// Checks the adapter total, not this reply, so an empty later page keeps the earlier
			// rows on screen.
			if (mAdapter.getCount() == 0){
				listviewNoDataVisible();
				showCenterToast(getString(R.string.request_no_message), Toast.LENGTH_SHORT);
			}
			else{
				listviewVisible();
			}

			break;
		case RequestMessageListProtocol.REQUEST_LIST_FAIL: // 加载失败
			dismissProgressDialog();
			showCenterToast(getString(R.string.errorMsg), Toast.LENGTH_SHORT);

			if (isRefreshing) {
				// A failed refresh empties the list, so the offline view below is shown.
				mAdapter.setData(null);
				isRefreshing = false;
			}
			if (isLoadMore) {
				isLoadMore = false;
				// Example: page 3 fails, pageIndex drops back to 2, and the next pull asks for
				// page 3 again.
				pageIndex--;
			}
			if (mAdapter.getCount() == 0) {
				listviewOfflineVisible();
			}
			break;
		// 4099 dismisses the dialog, shows the error toast and ends the pending request.
		case 4099:
			dismissProgressDialog();
			showCenterToast(getString(R.string.errorMsg), Toast.LENGTH_SHORT);
			// The rows and the visible view are left as they were.
			isRefreshing = false;
			if (isLoadMore) {
				isLoadMore = false;
				pageIndex--;
			}
			break;
		default:
			break;
		}
	}

	public void listviewVisible() {
		mOfflineView.setVisibility(View.GONE);
		mNoDataView.setVisibility(View.GONE);
		mMessageLv.setVisibility(View.VISIBLE);
	}

	public void listviewNoDataVisible() {
		mOfflineView.setVisibility(View.GONE);
		mNoDataView.setVisibility(View.VISIBLE);
		mMessageLv.setVisibility(View.GONE);
	}

	public void listviewOfflineVisible() {
		mOfflineView.setVisibility(View.VISIBLE);
		mNoDataView.setVisibility(View.GONE);
		mMessageLv.setVisibility(View.GONE);
	}

	/**
	 * 请求网络数据
	 */
	private void requestListData() {
		// A new map is built for each request, using the page number current at call time.
		mParams = new HashMap<String, String>();
		mParams.put("supplier_id", mDataPref.getSupplierId());
		mParams.put("limit", String.valueOf(PAGE_SIZE));
		mParams.put("page", String.valueOf(pageIndex));

		// The reply is posted to the default handler and comes back through onHandleMessage.
		mProtocol = new RequestMessageListProtocol(this, getDefaultHandler());
		mProtocol.setInput(mParams);
		mProtocol.request();
	}
	
	@Override
	public void onBackPressed() {
		// Does the same as the iv_back tap in onClick.
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		mScreenManager.popActivity(this);
		finish();
	}
	
	class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			onRefresh();
		}
	}

}
