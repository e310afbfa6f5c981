/*
 * Searches one kind of order list by a typed keyword and shows the paged results in a
 * pull-to-refresh list. The intent's type picks the kind. searchMethod, onRefresh and onLoadMore
 * each set pageIndex and the isRefreshing/isLoadMore flags, then call the matching request method,
 * which posts its reply to the default handler. onHandleMessage branches on the message code,
 * replaces or appends to that kind's data list, builds or updates its adapter, and toggles
 * pull-to-load and the no-data layout. The refuse-reason popup and UpdateSetsProtocol form a
 * second path that reloads the sets list from page one when it succeeds.
 */
package com.tortavan.etaoke.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.pay.adapter.ReceiptRecordAdapter;
import com.tortavan.etaoke.adapter.OrderGroupBuyAdapter;
import com.tortavan.etaoke.adapter.OrderInsideAdapter;
import com.tortavan.etaoke.adapter.OrderPayAdapter;
import com.tortavan.etaoke.adapter.OrderSetsAdapter;
import com.tortavan.etaoke.adapter.OrderTakeoutAdapter;
import com.tortavan.etaoke.model.DeskOrder;
import com.tortavan.etaoke.model.GroupBuyOrder;
import com.tortavan.etaoke.model.InsideOrder;
import com.tortavan.etaoke.model.PayOrder;
import com.tortavan.etaoke.model.ReasonBean;
import com.tortavan.etaoke.model.ReceiptOrder;
import com.tortavan.etaoke.model.TakeoutList;
import com.tortavan.etaoke.model.TakeoutOrder;
import com.tortavan.etaoke.net.GeneralID;
import com.tortavan.etaoke.net.protocol.RequestGroupBuyListProtocol;
import com.tortavan.etaoke.net.protocol.RequestInsideListProtocol;
import com.tortavan.etaoke.net.protocol.RequestPayListProtocol;
import com.tortavan.etaoke.net.protocol.RequestReceiptListProtocol;
import com.tortavan.etaoke.net.protocol.RequestSetsOrderListProtocol;
import com.tortavan.etaoke.net.protocol.RequestTakeoutListProtocol;
import com.tortavan.etaoke.net.protocol.UpdateSetsProtocol;
import com.tortavan.etaoke.utils.Tools;
import com.tortavan.etaoke.widget.EtaokeXListView;
import com.tortavan.etaoke.widget.OrderInfoPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own click listener for the title bar icons and as the list's refresh/load-more
 * listener, so every user action ends in one of the request methods below.
 */
public class OrderSearchActivity extends TitleBarActivity implements View.OnClickListener,
		EtaokeXListView.IXListViewListener {

	/**
	 * The value of type read from the intent; only one of these kinds is searched for the life of
	 * the screen. TYPE_ALL matches no branch in the search, refresh or load-more code.
	 */
	public final static int TYPE_TAKEOUT = 1;
	public final static int TYPE_SETS = 2;
	public final static int TYPE_INSIDE = 3;
	public final static int TYPE_PAY = 4;
	public final static int TYPE_GROUPBUY = 5;
	public final static int TYPE_RECEIPT = 6;//收款记录
	public final static int TYPE_ALL = 7;

	private View titlebarView;
	private View contentView;

	private ImageView ivClose;
	private EditText etSearch;
	private ImageView ivDelete;
	private ImageView ivSearch;

	/**
	 * Hosts whichever adapter matches type; onHandleMessage swaps it between visible and gone
	 * against layoutOrderSearchNoData.
	 */
	private EtaokeXListView lvSearchResult;

	private ArrayList<TakeoutOrder> mDataTakeout;
	private OrderTakeoutAdapter mAdapterTakeout;

	private ArrayList<DeskOrder> mDataSets;
	private OrderSetsAdapter mOrderSetsAdapter;

	private ArrayList<InsideOrder> mDataInside;
	private OrderInsideAdapter mOrderInsideAdapter;
	
	private ArrayList<PayOrder> mDataPay;
	private OrderPayAdapter mOrderPayAdapter;
	
	private ArrayList<GroupBuyOrder> mDataGroupBuy;
	private OrderGroupBuyAdapter mOrderGroupBuyAdapter;
	
	private ReceiptRecordAdapter mOrderReceiptAdapter;

	/**
	 * Defaults to 0 when the intent lacks it, which matches no TYPE_ constant, so no request
	 * method is ever chosen.
	 */
	private int type;
	/**
	 * Defaults to 1; it is sent as order_status_type for pay searches and as current_state_type
	 * when refusing a sets order.
	 */
	private int orderType;
	/**
	 * Trimmed text captured when a search starts; refresh and load-more reuse it, so paging
	 * continues the same query even if the box is edited afterwards.
	 */
	private String keyword;
	private View layoutOrderSearchNoData;

	/**
	 * Sent as limit on every request and used to judge whether another page may exist, e.g. page 2
	 * holding 40 rows keeps pull-to-load on.
	 */
	private int PAGE_SIZE = 20;
	/**
	 * One-based page number; onLoadMore raises it before requesting, and the failure branches
	 * lower it again so the next pull retries the same page.
	 */
	private int pageIndex = 1;
	/**
	 * Tells the result branch to discard earlier rows rather than append; it is cleared as soon as
	 * any reply is handled.
	 */
	private boolean isRefreshing = false;
	protected static final String REFRESH_PATTERN = "MM月dd日 HH:mm:ss";
	/**
	 * Tells the result branch to append the page to the existing rows; on failure it also triggers
	 * the pageIndex rollback.
	 */
	private boolean isLoadMore;
	
	/*
	 * Reason popup window, as a common dialog
	 */
	private OrderInfoPopupWindow reasonWindow;
	
	/**
	 * When a result arrives with this request code and RESULT_OK, onActivityResult reruns the
	 * current search.
	 */
	public final static int REQUEST_CODE_FOR_SEARCH_LIST_RESULT = 10001;
	
	/**
	 * PaymentMethod for searching ReceiptList
	 * 微信,
	 * 支付宝,
	 * 百付宝,
	 * 360扫码,
	 */
	private int mPaymentMethodId;

	@Override
	public View createContentView() {
		// Pull-to-load starts enabled; each result branch then turns it on or off depending on how
		// many rows came back.
		contentView = inflate(R.layout.activity_search_order);
		lvSearchResult = (EtaokeXListView) contentView
				.findViewById(R.id.lv_search_result);
		layoutOrderSearchNoData = contentView
				.findViewById(R.id.layout_order_search_no_data);
		lvSearchResult.setPullLoadEnable(true);
		lvSearchResult.setXListViewListener(this);
		return contentView;
	}

	@Override
	protected View createCustomTitleBar() {
		titlebarView = inflate(R.layout.activity_search_order_titlebar);
		ivClose = (ImageView) titlebarView.findViewById(R.id.iv_close);
		etSearch = (EditText) titlebarView.findViewById(R.id.et_search);
		ivDelete = (ImageView) titlebarView.findViewById(R.id.iv_delete);
		ivSearch = (ImageView) titlebarView.findViewById(R.id.iv_search);
		// Shows the clear icon only while the box has text, so clearing an already empty box is
		// never offered.
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					ivDelete.setVisibility(View.VISIBLE);
				} else {
					ivDelete.setVisibility(View.GONE);
				}
			}
		});
		// The keyboard's search key runs the search directly and returns true to consume the
		// action; other editor actions fall through to default handling.
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchMethod();
					return true;
				}
				return false;
			}
		});
		ivSearch.setOnClickListener(this);
		ivDelete.setOnClickListener(this);
		ivClose.setOnClickListener(this);
		return titlebarView;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// etSearch is used below, so the title bar must already be built by the time
		// super.onCreate returns.
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		if (intent != null) {
			type = getIntent().getIntExtra("type", 0);
			orderType = intent.getIntExtra("order_type", 1);
			mPaymentMethodId = intent.getIntExtra("payment_id", 0);
			
			// Only receipt searches get a payment-specific hint; an unrecognised payment id falls
			// back to the generic order-number hint, and other types keep the layout's hint.
			if (type == TYPE_RECEIPT) {
				if (mPaymentMethodId == 18) {
					etSearch.setHint("360扫码记录：搜索订单号");
				} else if (mPaymentMethodId == 12) {
					etSearch.setHint("支付宝收款记录：搜索订单号");
				} else if (mPaymentMethodId == 10) {
					etSearch.setHint("微信收款记录：搜索订单号");
				} else if (mPaymentMethodId == 9) {
					etSearch.setHint("百付宝收款记录：搜索订单号");
				} else {
					etSearch.setHint("搜索订单号");
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Every adapter is dropped before searching because the adapters receive the keyword in
		// their constructors; with them set to null, the next result builds a fresh adapter
		// holding the new keyword.
		case R.id.iv_search:
			if (mAdapterTakeout != null) {
				mAdapterTakeout.notifyDataSetInvalidated();
				mAdapterTakeout = null;
			}
			
			if (mOrderSetsAdapter != null) {
				mOrderSetsAdapter.notifyDataSetInvalidated();
				mOrderSetsAdapter = null;
			}
			
			if (mOrderInsideAdapter != null) {
				mOrderInsideAdapter.notifyDataSetInvalidated();
				mOrderInsideAdapter = null;
			}
			
			if (mOrderPayAdapter != null) {
				mOrderPayAdapter.notifyDataSetInvalidated();
				mOrderPayAdapter = null;
			}
			
			if (mOrderGroupBuyAdapter != null) {
				mOrderGroupBuyAdapter.notifyDataSetInvalidated();
				mOrderGroupBuyAdapter = null;
			}
			
			if (mOrderReceiptAdapter != null) {
				mOrderReceiptAdapter.notifyDataSetChanged();
				mOrderReceiptAdapter = null;
			}
			
			searchMethod();
			break;
		case R.id.iv_close:
			onBackClick();
			break;
		case R.id.iv_delete:
			// Emptying the text also fires afterTextChanged, which hides this delete icon again.
			etSearch.setText("");
			break;
		default:
			break;
		}
	}

	/**
	 * Validates the keyword, resets paging and clears the data list for the current type, then
	 * fires the matching request; the reply is handled in onHandleMessage.
	 */
	private void searchMethod() {
		keyword = etSearch.getText().toString().trim();
		// A blank or whitespace-only entry sends no request and only shows the search hint toast.
		if (keyword != null && !"".equals(keyword)) {
			showProgressDialog(R.string.loading);
			// a new search always starts from the first page
			pageIndex = 1;
			// Clearing the list that already exists, rather than replacing it, keeps an adapter
			// that still holds a reference to it consistent until the new page arrives.
			if(type == TYPE_TAKEOUT) {
				if (mDataTakeout == null) {
					mDataTakeout = new ArrayList<TakeoutOrder>();
				} else {
					mDataTakeout.clear();
				}
				requestSearchList();
			} else if(type == TYPE_SETS){

				if (mDataSets == null) {
					mDataSets = new ArrayList<DeskOrder>();
				} else {
					mDataSets.clear();
				}
				requestSetsList();
			} else if(type == TYPE_INSIDE){

				if (mDataInside == null) {
					mDataInside = new ArrayList<InsideOrder>();
				} else {
					mDataInside.clear();
				}
				requestInsideList();
			}else if(type == TYPE_PAY){
				
				if(mDataPay == null){
					mDataPay = new ArrayList<PayOrder>();
				}else{
					mDataPay.clear();
				}
				requestPayList();
				
			}else if(type == TYPE_GROUPBUY){
				
				if(mDataGroupBuy == null){
					mDataGroupBuy = new ArrayList<GroupBuyOrder>();
				}else{
					mDataGroupBuy.clear();
				}
				requestGroupBuyListData();
				
			} else if (type == TYPE_RECEIPT) {
				// Receipt rows live inside the adapter rather than in a list here, so the refresh
				// flag is what makes the result branch replace the adapter data instead of
				// appending to it.
				isRefreshing = true;
				requestReceiptListData();
			}
		}else{
			showCenterToast(getResources().getString(R.string.search_hint), 0);
		}
	}

	/**
	 * Builds the shared search parameters (limit, page, is_search, search_keyword) from the
	 * current paging state and keyword; the same shape is repeated for the sets and inside lists.
	 */
	private void requestSearchList() {
		HashMap<String, String> mParams = new HashMap<String, String>();
		mParams.put("limit", String.valueOf(PAGE_SIZE));
		mParams.put("page", String.valueOf(pageIndex));
		mParams.put("is_search", "true");
		mParams.put("search_keyword", keyword);

		RequestTakeoutListProtocol mProtocolTakeout = new RequestTakeoutListProtocol(
				this, getDefaultHandler(), true);
		mProtocolTakeout.setInput(mParams);
		mProtocolTakeout.request();
	}
	private void requestSetsList() {
		HashMap<String, String> mParams = new HashMap<String, String>();
		mParams.put("limit", String.valueOf(PAGE_SIZE));
		mParams.put("page", String.valueOf(pageIndex));
		mParams.put("is_search", "true");
		mParams.put("search_keyword", keyword);

		RequestSetsOrderListProtocol mProtocol = new RequestSetsOrderListProtocol(
				this, getDefaultHandler());
		mProtocol.setInput(mParams);
		mProtocol.request();
	}

	private void requestInsideList() {
		HashMap<String, String> mParams = new HashMap<String, String>();
		mParams.put("limit", String.valueOf(PAGE_SIZE));
		mParams.put("page", String.valueOf(pageIndex));
		mParams.put("is_search", "true");
		mParams.put("search_keyword", keyword);

		RequestInsideListProtocol mProtocol = new RequestInsideListProtocol(
				this, getDefaultHandler(),true);
		mProtocol.setInput(mParams);
		mProtocol.request();
	}
	
	/**
	 * Still called by search, refresh and load-more for TYPE_PAY, and unlike the others it also
	 * sends orderType as order_status_type.
	 */
	@Deprecated
	private void requestPayList() {
		HashMap<String, String> mParams = new HashMap<String, String>();
		mParams.put("limit", String.valueOf(PAGE_SIZE));
		mParams.put("page", String.valueOf(pageIndex));
		mParams.put("order_status_type", String.valueOf(orderType));
		mParams.put("is_search", "true");
		mParams.put("search_keyword", keyword);
		
		RequestPayListProtocol mProtocol = new RequestPayListProtocol(
				this, getDefaultHandler() , true);
		mProtocol.setInput(mParams);
		mProtocol.request();
	}
	
	/**
	 * Group-buy searches send the keyword under key and add the supplier id from mDataPref instead
	 * of the is_search flag.
	 */
	private void requestGroupBuyListData(){
		HashMap<String, String> mParams = new HashMap<String, String>();
		mParams.put("supplier_id", mDataPref.getSupplierId());
		mParams.put("limit", String.valueOf(PAGE_SIZE));
		mParams.put("page", String.valueOf(pageIndex));
		mParams.put("key", keyword);
		
		RequestGroupBuyListProtocol mGroupBuyProtocol = 
				new RequestGroupBuyListProtocol(this, getDefaultHandler(), false);
		mGroupBuyProtocol.setInput(mParams);		
		mGroupBuyProtocol.request();
	}
	
	/**
	 * Receipt searches send key, the supplier id, a fixed receipt_type and the payment id chosen
	 * by the intent.
	 */
	private void requestReceiptListData() {
		HashMap<String, String> mParams = new HashMap<String, String>();
		mParams.put("supplier_id", mDataPref.getSupplierId());
		mParams.put("receipt_type", "0");
		mParams.put("payment_id", String.valueOf(mPaymentMethodId));
		mParams.put("limit", String.valueOf(PAGE_SIZE));
		mParams.put("page", String.valueOf(pageIndex));
		mParams.put("key", keyword);

		RequestReceiptListProtocol protocol = new RequestReceiptListProtocol(
				this, getDefaultHandler());
		protocol.setInput(mParams);
		protocol.request();
	}
	
	/**
	 * Handles every reply posted to the default handler: list results, list failures, sets status
	 * updates and refuse-reason loading.
	 */
	@Override
	protected void onHandleMessage(Message msg) {
		// Runs for every message first, so the pull header and footer spinners stop even for
		// replies that are not list results.
		onLoadFinish();
		switch (msg.what) {
		
		// The group-buy result: on load-more the page is appended to mDataGroupBuy, otherwise the
		// reply list replaces it outright.
		case 1:
			
			dismissProgressDialog();
			
			ArrayList<GroupBuyOrder> mGroupBuyList = (ArrayList<GroupBuyOrder>) msg.obj;
			if(isRefreshing){
				isRefreshing = false;
				if (mDataGroupBuy != null) {
					mDataGroupBuy.clear();
				}
				if (mOrderGroupBuyAdapter != null) {
					mOrderGroupBuyAdapter.setIsFirstEnter(true);
				}
			}
			
			if (mDataGroupBuy == null) {
				mDataGroupBuy = new ArrayList<GroupBuyOrder>();
			}		
			if(isLoadMore){
				isLoadMore = false;
				if(mGroupBuyList != null && mGroupBuyList.size()>0){
					
					mDataGroupBuy.addAll(mGroupBuyList);
				}
				if (mOrderGroupBuyAdapter != null) {
					mOrderGroupBuyAdapter.setIsFirstEnter(true);
				}
			}else{
				mDataGroupBuy = mGroupBuyList;
			}
			
			if(mDataGroupBuy!=null && mDataGroupBuy.size()>=1){
				layoutOrderSearchNoData.setVisibility(View.GONE);
				lvSearchResult.setVisibility(View.VISIBLE);
				if (mOrderGroupBuyAdapter == null) {
					mOrderGroupBuyAdapter = new OrderGroupBuyAdapter(this, mDataGroupBuy,true,
							etSearch.getText().toString().trim(),lvSearchResult);
					lvSearchResult.setAdapter(mOrderGroupBuyAdapter);
				} else {
					mOrderGroupBuyAdapter.setData(mDataGroupBuy);
					mOrderGroupBuyAdapter.notifyDataSetChanged();
				}
				// Another page is assumed only when every page so far was full, e.g. with
				// PAGE_SIZE 20 on page 2, 40 rows keeps pull-to-load on while 35 turns it off.
				if (mDataGroupBuy.size() == PAGE_SIZE * pageIndex ) {
					lvSearchResult.setPullLoadEnable(true);
				} else {
					lvSearchResult.setPullLoadEnable(false);
				}
			}else{
				if(mOrderGroupBuyAdapter != null){
					mOrderGroupBuyAdapter.notifyDataSetChanged();
				}
				layoutOrderSearchNoData.setVisibility(View.VISIBLE);
				lvSearchResult.setVisibility(View.GONE);
			}
			
			break;

		// On a failed load-more the rows already shown are kept and the page number is rolled
		// back; any other failure hides the list behind the no-data layout.
		case 2:
		case 12293:
		case 12300:
		case 12303:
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
			lvSearchResult.setVisibility(View.GONE);
			layoutOrderSearchNoData.setVisibility(View.VISIBLE);
			break;

		// Same handling as the failure codes above, but the toast reports that no orders were
		// found.
		case 3:
		case 12292:
		case 12299:
		case 12302:
			dismissProgressDialog();
			showCenterToast(getString(R.string.request_no_order),
					Toast.LENGTH_SHORT);
			if (isRefreshing) {
				isRefreshing = false;
			}
			if (isLoadMore) {
				isLoadMore = false;
				pageIndex--;
				break;
			}
			lvSearchResult.setVisibility(View.GONE);
			layoutOrderSearchNoData.setVisibility(View.VISIBLE);
			break;

		// The takeout result arrives wrapped in a TakeoutList, whose getDataOrders supplies the
		// rows to append or to replace mDataTakeout with.
		case 8195:
			dismissProgressDialog();
			ArrayList<TakeoutOrder> mTakeoutAddedOrderList;
			TakeoutList mTakeoutOrderList = (TakeoutList) msg.obj;
			if(isRefreshing){
				isRefreshing = false;
				if(mDataTakeout!=null){
					mDataTakeout.clear();
				}
			}
			if(mDataTakeout == null){
				mDataTakeout = new ArrayList<TakeoutOrder>();
			}
			if(isLoadMore){
				isLoadMore = false;
				mTakeoutAddedOrderList = mTakeoutOrderList.getDataOrders();
				
				if(mTakeoutAddedOrderList != null && mTakeoutAddedOrderList.size() > 0){					
					mDataTakeout.addAll(mTakeoutAddedOrderList);
				}
			}else{
				if(mTakeoutOrderList != null){
					mDataTakeout = mTakeoutOrderList.getDataOrders();
				}
			}
			if(mDataTakeout!=null && mDataTakeout.size()>=1){
				layoutOrderSearchNoData.setVisibility(View.GONE);
				lvSearchResult.setVisibility(View.VISIBLE);
				if (mAdapterTakeout == null) {
					mAdapterTakeout = new OrderTakeoutAdapter(this, mDataTakeout,true,
							etSearch.getText().toString().trim(),lvSearchResult);
					lvSearchResult.setAdapter(mAdapterTakeout);
				} else {
					mAdapterTakeout.setData(mDataTakeout);
					mAdapterTakeout.notifyDataSetChanged();
				}
				if (mDataTakeout.size() == PAGE_SIZE * pageIndex) {
					lvSearchResult.setPullLoadEnable(true);
				} else {
					lvSearchResult.setPullLoadEnable(false);
				}
			}else{
				if(mAdapterTakeout != null){
					mAdapterTakeout.notifyDataSetChanged();
				}
				layoutOrderSearchNoData.setVisibility(View.VISIBLE);
				lvSearchResult.setVisibility(View.GONE);
			}
			break;

		// Takeout failure follows the same rule: a failed load-more keeps the rows and rolls back
		// the page, otherwise the no-data layout is shown.
		case 8197:
			dismissProgressDialog();
			if (isRefreshing) {
				isRefreshing = false;
			}
			showCenterToast(getString(R.string.requestneworder_faild),
					Toast.LENGTH_SHORT);
			if (isLoadMore) {
				isLoadMore = false;
				pageIndex--;
				break;
			}
			lvSearchResult.setVisibility(View.GONE);
			layoutOrderSearchNoData.setVisibility(View.VISIBLE);
			break;
		
		// The sets result is a DeskOrder list; setIsFirstEnter(true) is called on refresh and on
		// load-more before the adapter receives the new list.
		case 12291:
			dismissProgressDialog();
			ArrayList<DeskOrder> mOrderList = (ArrayList<DeskOrder>) msg.obj;
			if (isRefreshing) {
				isRefreshing = false;
				if (mDataSets != null) {
					mDataSets.clear();
				}
				if (mOrderSetsAdapter != null) {
					mOrderSetsAdapter.setIsFirstEnter(true);
				}
			}
			
			if(mDataSets == null){
				mDataSets = new ArrayList<DeskOrder>();
			}
			if(isLoadMore){
				isLoadMore = false;
				if(mOrderList != null && mOrderList.size()>0){
					mDataSets.addAll(mOrderList);
				}
				if (mOrderSetsAdapter != null) {
					mOrderSetsAdapter.setIsFirstEnter(true);
				}
			}else{
				mDataSets = mOrderList;
			}
			
			if(mDataSets!=null && mDataSets.size()>=1){
				layoutOrderSearchNoData.setVisibility(View.GONE);
				lvSearchResult.setVisibility(View.VISIBLE);
				if (mOrderSetsAdapter == null) {
					mOrderSetsAdapter = new OrderSetsAdapter(OrderSearchActivity.this, mDataSets,true,
							etSearch.getText().toString().trim(),mDataPref, lvSearchResult);
					lvSearchResult.setAdapter(mOrderSetsAdapter);
				} else {
					mOrderSetsAdapter.setData(mDataSets);
					mOrderSetsAdapter.notifyDataSetChanged();
				}
				if (mDataSets.size() == PAGE_SIZE * pageIndex) {
					lvSearchResult.setPullLoadEnable(true);
				} else {
					lvSearchResult.setPullLoadEnable(false);
				}
				
			}else{
				if(mOrderSetsAdapter != null){
					mOrderSetsAdapter.notifyDataSetChanged();
				}
				layoutOrderSearchNoData.setVisibility(View.VISIBLE);
				lvSearchResult.setVisibility(View.GONE);
			}
			
			break;

		// The inside result comes as a map, and its rows are read from the order_list entry before
		// the usual replace-or-append step.
		case 12298:
			dismissProgressDialog();

			
			HashMap<String, Object> resultObj = (HashMap<String, Object>) msg.obj;
			ArrayList<InsideOrder> mInsideList = (ArrayList<InsideOrder>) resultObj.get("order_list");
			if(isRefreshing){
				isRefreshing = false;
				if(mDataInside!=null){
					mDataInside.clear();
				}
				if(mOrderInsideAdapter != null){				
					mOrderInsideAdapter.setIsFirstEnter(true);
				}
			}
			
			if(mDataInside == null){
				mDataInside = new ArrayList<InsideOrder>();
			}
			if(isLoadMore){
				isLoadMore = false;
				if(mInsideList != null && mInsideList.size()>0){					
					mDataInside.addAll(mInsideList);
				}
				if(mOrderInsideAdapter != null){				
					mOrderInsideAdapter.setIsFirstEnter(true);
				}
			}else{
				mDataInside = mInsideList;
			}
			
			if(mDataInside!=null && mDataInside.size()>=1){
				layoutOrderSearchNoData.setVisibility(View.GONE);
				lvSearchResult.setVisibility(View.VISIBLE);
				if (mOrderInsideAdapter == null) {
					mOrderInsideAdapter = new OrderInsideAdapter(this, mDataInside,true,
							etSearch.getText().toString().trim(), lvSearchResult);
					lvSearchResult.setAdapter(mOrderInsideAdapter);
				} else {
					mOrderInsideAdapter.setData(mDataInside);
					mOrderInsideAdapter.notifyDataSetChanged();
				}
				if (mDataInside.size() == PAGE_SIZE * pageIndex ) {
					lvSearchResult.setPullLoadEnable(true);
				} else {
					lvSearchResult.setPullLoadEnable(false);
				}
			}else{
				if(mOrderInsideAdapter != null){
					mOrderInsideAdapter.notifyDataSetChanged();
				}
				layoutOrderSearchNoData.setVisibility(View.VISIBLE);
				lvSearchResult.setVisibility(View.GONE);
			}
			
			break;
		// The pay result is a PayOrder list and follows the same replace-or-append, adapter and
		// pull-to-load rules as the other kinds.
		case 12301:
			dismissProgressDialog();
			
			ArrayList<PayOrder> mPayList = (ArrayList<PayOrder>) msg.obj;
			if(isRefreshing){
				isRefreshing = false;
				if(mDataPay!=null){
					mDataPay.clear();
				}
				if(mOrderPayAdapter != null){
					mOrderPayAdapter.setIsFirstEnter(true);
				}
			}
			
			if(mDataPay == null){
				mDataPay = new ArrayList<PayOrder>();
			}
			if(isLoadMore){
				isLoadMore = false;
				if(mPayList != null && mPayList.size() > 0){					
					mDataPay.addAll(mPayList);
				}
				if(mOrderPayAdapter != null){
					mOrderPayAdapter.setIsFirstEnter(true);
				}
			}else{
				mDataPay = mPayList;
			}
			
			if(mDataPay != null && mDataPay.size()>=1){
				
				layoutOrderSearchNoData.setVisibility(View.GONE);
				lvSearchResult.setVisibility(View.VISIBLE);
				
				if(mOrderPayAdapter == null){			
					mOrderPayAdapter = new OrderPayAdapter(this, mDataPay,true,
							etSearch.getText().toString().trim(),lvSearchResult);
					lvSearchResult.setAdapter(mOrderPayAdapter);
				}else{
					mOrderPayAdapter.setData(mDataPay);
					mOrderPayAdapter.notifyDataSetChanged();
				}
				
				if(mDataPay.size() == PAGE_SIZE * pageIndex){
					lvSearchResult.setPullLoadEnable(true);
				}else{
					lvSearchResult.setPullLoadEnable(false);
				}
			}else{
				if(mOrderPayAdapter != null){
					mOrderPayAdapter.notifyDataSetChanged();
				}
				layoutOrderSearchNoData.setVisibility(View.VISIBLE);
				lvSearchResult.setVisibility(View.GONE);
			}
			
			break;
			
		// A successful status change reloads the sets list from page one with the refresh flag
		// set; the progress dialog stays up until the reloaded list arrives and its branch
		// dismisses it.
		case GeneralID.UPDATE_SETS_STATUS_SUCCESS:			
			showCenterToast(getString(R.string.update_order_state_success) ,Toast.LENGTH_LONG);
			pageIndex = 1;
			isRefreshing = true;
			requestSetsList();
			
			break;
			
		// Shows the message carried in msg.obj when there is one, otherwise the generic update
		// failure text.
		case GeneralID.UPDATE_SETS_STATUS_FAILED:
			String errorMsg = (String) msg.obj;
			dismissProgressDialog();
			if (errorMsg != null) {
				showCenterToast(errorMsg, Toast.LENGTH_LONG);
			}else {
				showCenterToast(getString(R.string.update_order_state_fail), Toast.LENGTH_LONG);
			}
			
			break;
		// The loaded reasons fill a new popup anchored at the bottom of the content view; picking
		// one reaches onRefuseClick through RefuseReasonListener.
		case GeneralID.QUERY_SETS_FAIL_REASON_SUCCESS:
			dismissProgressDialog();
			List<ReasonBean> reasonList = (List<ReasonBean>) msg.obj;
			reasonWindow = new OrderInfoPopupWindow(this, reasonList, 4, "");
			reasonWindow.showAtLocation(contentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			
			break;
		case GeneralID.QUERY_SETS_FAIL_REASON_FAILED:
			dismissProgressDialog();
			showCenterToast(getString(R.string.errorMsg), 0);
			break;
		// The receipt result: the adapter is created on first use, a refresh replaces its data,
		// anything else appends to it.
		case 12377: {
			dismissProgressDialog();
			if (mOrderReceiptAdapter == null) {
				mOrderReceiptAdapter = new ReceiptRecordAdapter(this);
				lvSearchResult.setAdapter(mOrderReceiptAdapter);
			}
			@SuppressWarnings("unchecked")
			List<ReceiptOrder> list = (List<ReceiptOrder>) msg.obj;
			if (isRefreshing) {
				isRefreshing = false;
				mOrderReceiptAdapter.setData(list);
			} else {
				mOrderReceiptAdapter.addData(list);
			}
			if (isLoadMore) {
				isLoadMore = false;
			}
			// An empty page shows the no-data layout only when the adapter has no rows at all, and
			// leaves the pull-to-load state as it was.
			if (list.size() == 0) {
				if (mOrderReceiptAdapter.getCount() == 0) {
					layoutOrderSearchNoData.setVisibility(View.VISIBLE);
					lvSearchResult.setVisibility(View.GONE);
				}
				return;
			}
			layoutOrderSearchNoData.setVisibility(View.GONE);
			lvSearchResult.setVisibility(View.VISIBLE);
			// Unlike the other kinds, this judges only the page just received, e.g. 20 rows keeps
			// pull-to-load on while 7 turns it off.
			if (list.size() < PAGE_SIZE) {
				lvSearchResult.setPullLoadEnable(false);
			} else {
				lvSearchResult.setPullLoadEnable(true);
			}
			break;
		}
		// The adapter is created even on failure so that getCount can decide whether the no-data
		// layout is needed.
		case 12378: {
			dismissProgressDialog();
			showCenterToast(getString(R.string.requestneworder_faild), Toast.LENGTH_SHORT);
			if (isRefreshing) {
				isRefreshing = false;
			}
			if (isLoadMore) {
				isLoadMore = false;
				pageIndex--;
			}

			if (mOrderReceiptAdapter == null) {
				mOrderReceiptAdapter = new ReceiptRecordAdapter(this);
				lvSearchResult.setAdapter(mOrderReceiptAdapter);
			}
			if (mOrderReceiptAdapter.getCount() == 0) {
				layoutOrderSearchNoData.setVisibility(View.VISIBLE);
				lvSearchResult.setVisibility(View.GONE);
			}
			break;
		}
		default:
			break;

		}

	}

	/**
	 * Stops both pull animations and stamps the header with the current time in REFRESH_PATTERN.
	 */
	private void onLoadFinish() {
		if (lvSearchResult != null) {
			lvSearchResult.stopRefresh();
			lvSearchResult.stopLoadMore();
			lvSearchResult.setRefreshTime(Tools.getCurrentTimeByPattern(REFRESH_PATTERN));
		}
	}

	/**
	 * The back key goes through onBackClick, so the caller always receives RESULT_OK, just as it
	 * does from the close icon.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * A pull-down restarts at page one and marks the reply as a refresh, so the result branch
	 * discards the rows shown so far.
	 */
	@Override
	public void onRefresh() {
		pageIndex = 1;
		isRefreshing = true;
		if(type == TYPE_TAKEOUT){
			requestSearchList();
		}else if(type == TYPE_SETS){
			requestSetsList();
		}else if(type == TYPE_INSIDE){
			requestInsideList();
		}else if(type == TYPE_PAY){
			requestPayList();
		}else if(type == TYPE_GROUPBUY){
			requestGroupBuyListData();
		} else if (type == TYPE_RECEIPT) {
			requestReceiptListData();
		}
			
	}

	/**
	 * The page number is raised before the request so that the request asks for the next page; a
	 * failure reply lowers it again.
	 */
	@Override
	public void onLoadMore() {
		isLoadMore = true;
		pageIndex++;
		if(type == TYPE_TAKEOUT){
			requestSearchList();
		}else if(type == TYPE_SETS){
			requestSetsList();
		}else if(type == TYPE_INSIDE){
			requestInsideList();
		}else if(type == TYPE_PAY){
			requestPayList();
		}else if(type == TYPE_GROUPBUY){
			requestGroupBuyListData();
		} else if (type == TYPE_RECEIPT) {
			requestReceiptListData();
		}
	}
	
	/**
	 * Carries the chosen reason text and its ID from the popup to onRefuseClick, closing the popup
	 * first.
	 */
	public class RefuseReasonListener implements android.view.View.OnClickListener{
		
		String reason;
		int ID;
		public RefuseReasonListener(String reason,int ID){
			this.reason = reason;
			this.ID=ID;
		}

		@Override
		public void onClick(View v) {
			reasonWindow.dismiss();
			onRefuseClick(reason, ID);
		}
		
	}
	public RefuseReasonListener getReasonListener(String reason, int ID){
		return new RefuseReasonListener(reason, ID);
	}
	
	/**
	 * An empty reason only raises a toast and sends nothing; otherwise it sends a refusal for the
	 * order number held by mOrderSetsAdapter, so that adapter must exist when this runs.
	 */
	private void onRefuseClick(String reason, int ID) {
		if ("".equals(reason)) {
			showCenterToast(R.string.toast_no_reason, 0);
		} else {
			showProgressDialog(R.string.loading);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("supplier_id", mDataPref.getSupplierId());
			params.put("order_number", mOrderSetsAdapter.getOrderNO());
			params.put("state_type", "4");// 拒绝状态
			params.put("current_state_type", String.valueOf(orderType));
			params.put("note_id", String.valueOf(ID));
			params.put("note", reason);
			
			UpdateSetsProtocol mProtocolUpdate = new UpdateSetsProtocol(this,getDefaultHandler());
			mProtocolUpdate.setInput(params);
			mProtocolUpdate.request();
			
		}
	}
	
	/**
	 * Always reports RESULT_OK to the caller before closing.
	 */
	private void onBackClick() {
		setResult(Activity.RESULT_OK);
		finish();
	}

	/**
	 * Changes the status sent by later pay searches and refusals; data already loaded is left as
	 * it is.
	 */
	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a RESULT_OK reply to this screen's own request code reruns the search with the text
		// currently in the box.
		if (REQUEST_CODE_FOR_SEARCH_LIST_RESULT == requestCode && Activity.RESULT_OK == resultCode) {
			searchMethod();
		}
	}
	
}
