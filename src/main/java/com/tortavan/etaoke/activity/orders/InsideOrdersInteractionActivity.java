/*
 * Lets staff add dishes to an in-store order. The supplier's full dish list is loaded once through
 * a protocol request and arrives in onHandleMessage. Keys from a custom keyboard build a keyword,
 * and a background task filters the list by that keyword. A chosen match goes into the
 * shopping-cart adapter, and the cart's row count decides whether the confirm button is enabled
 * and whether the cart list or the start hint is shown. Confirm opens the confirm screen for a
 * result, which either removes one deleted dish and stays, or passes an order number back and
 * finishes.
 */
package com.tortavan.etaoke.activity.orders;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.TortavanBaseActivity;
import com.tortavan.etaoke.activity.orders.adapter.InsideDishSearchAdapter;
import com.tortavan.etaoke.activity.orders.adapter.InsideShopcarAdapter;
import com.tortavan.etaoke.model.DishInfo;
import com.tortavan.etaoke.net.protocol.InsideAllDishInfoProtocol;
import com.tortavan.etaoke.utils.DialogUtil;
import com.tortavan.etaoke.widget.FatListView;
import com.tortavan.etaoke.widget.KeyboardView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * 店内点餐，员工在配菜时加菜的 操作界面
 */
public class InsideOrdersInteractionActivity extends TortavanBaseActivity implements View.OnClickListener, FatListView.IPullListViewListener,
		InsideDishSearchAdapter.ISearchDishRelateShopcarListener, InsideShopcarAdapter.IShopCarDishChangeListener {
	
	/**
	 * Request code that ties the confirm-screen launch to its handling in onActivityResult.
	 */
	private static final int REQUEST_SUBMIT_ORDER_FOR_RESULT = 100;

	private LinearLayout mShopCarContainerView;
	
	private View mBackBtn;
	private TextView mTitleTv;
	private TextView mConfirmBtn;
	private FatListView mInsideShopCarLv;
	private TextView mInsideSearchTipTv;
	private TextView mCancelBtn;
	private TextView mSearchTitleTv;
	private LinearLayout mSearchContainerView;
	private ListView mDishSearchSuggestLv;
	private TextView mNoFindedTipTv;
	private KeyboardView mKeyboardView;
	private InsideShopcarAdapter mShopCarAdapter;
	/**
	 * Full dish list received from the query; search reads it and removeDish drops entries from
	 * it. It stays null until the message arrives, so a search before then finds nothing.
	 */
	private ArrayList<DishInfo> mDishAllList;
	
	private InsideDishSearchAdapter mSearchSuggestAdapter;
	/**
	 * One list reused by every search: the background task fills it and onPostExecute hands it to
	 * the adapter.
	 */
	private ArrayList<DishInfo> mDishSearchSuggestList;
	/**
	 * Only the latest search task is kept; startSearch cancels the previous one before starting
	 * another.
	 */
	private SearchDishTask mDishSearchSuggestTask;
	
	/**
	 * Keyword built from keyboard keys; it is reset to empty whenever the search panel is closed
	 * by cancel, back or picking a result.
	 */
	private String mKeyword = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orders_inside_interaction);
		
		// Views must be found before adapters are attached and listeners set; the dish query runs
		// last.
		initView();
		initAdapter();
		setListener();
		
		queryAllDish();
	}

	/**
	 * @see com.tortavan.etaoke.activity.TortavanBaseActivity#onHandleMessage(android.os.Message)
	 */
	@Override
	protected void onHandleMessage(Message msg) {
		// The progress dialog shown by queryAllDish is dismissed for any message.
		dismissProgressDialog();
		switch(msg.what) {
			case 12357:
				// Stores the dish list carried by this message; search works only after this
				// point.
				mDishAllList = (ArrayList<DishInfo>)msg.obj;
				break;
			case 12358:
				if(msg.obj != null) {
					showCenterToast((String)msg.obj, Toast.LENGTH_SHORT);
				} else {
					showCenterToast("读取菜品信息失败", Toast.LENGTH_SHORT);
				}
				
				// Without the dish list nothing can be added, so the stored in-store order info is
				// cleared and the screen closes.
				mDataPref.setInsidePlaceOrderInfo("", "", "");
				finish();
				break;
			default:
				break;
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initView() {
		mShopCarContainerView = (LinearLayout)findViewById(R.id.view_shopcar_container);
		mBackBtn = (ImageView)findViewById(R.id.iv_back); //返回按钮
		mTitleTv = (TextView)findViewById(R.id.tv_title_name); //标题名称
		mConfirmBtn = (TextView)findViewById(R.id.btn_order_confirm);
		
		mInsideShopCarLv = (FatListView)findViewById(R.id.view_inside_shopcar_lv);
		mInsideSearchTipTv = (TextView)findViewById(R.id.view_start_search_tip_tv);
		// Start state for an empty cart: confirm disabled, hint shown instead of the list.
		mConfirmBtn.setEnabled(false);
		mInsideShopCarLv.setVisibility(View.INVISIBLE);
		mInsideSearchTipTv.setVisibility(View.VISIBLE);
		
		mCancelBtn = (TextView)findViewById(R.id.view_inside_search_cancel_btn);
		mSearchTitleTv = (TextView)findViewById(R.id.view_inside_search_keyword_tv);
		mSearchContainerView = (LinearLayout)findViewById(R.id.view_dish_search_container);
		mDishSearchSuggestLv = (ListView)findViewById(R.id.view_inside_search_suggest_lv);
		mNoFindedTipTv = (TextView)findViewById(R.id.view_no_find_dish_tip_tv);
		mKeyboardView = (KeyboardView)findViewById(R.id.bottom_keyboard_bar);
		
		// setAlpha exists from API 11, but the check is strictly greater, so API 11 itself keeps
		// full opacity.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			mDishSearchSuggestLv.setAlpha(0.87f);
		}
	}
	
	private void initAdapter() {
		mShopCarAdapter = new InsideShopcarAdapter(mContext);
		mShopCarAdapter.setShopcarDishChangeListener(this);
		mInsideShopCarLv.setAdapter(mShopCarAdapter);
		
		mSearchSuggestAdapter = new InsideDishSearchAdapter(mContext);
		mSearchSuggestAdapter.setDishExistedListener(this);
		mDishSearchSuggestLv.setAdapter(mSearchSuggestAdapter);
	}
	
	private void setListener() {
		mBackBtn.setOnClickListener(this);
		mConfirmBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);
		
		mBackBtn.setOnClickListener(this);
		mInsideShopCarLv.setPullListViewListener(this);
		mInsideShopCarLv.setPullLoadEnable(false); //上啦加载无效
		
		//搜索用键盘
		mKeyboardView.setOnKeyClickLinstener(new KeyboardView.OnKeyClickLinstener() {
			@Override
			public void onKeyClcik(String key) {
				// "back" deletes the last character, e.g. "GBR" becomes "GB"; on an empty keyword
				// nothing changes.
				if("back".equals(key)) {
					if(!TextUtils.isEmpty(mKeyword)) {
						if(mKeyword.length() > 1) {
							mKeyword = mKeyword.substring(0, mKeyword.length() - 1);
						} else {
							mKeyword = "";
						}
					}
				} else {
					// Any other key is upper-cased, trimmed and appended, e.g. "GB" plus "r" gives
					// "GBR".
					mKeyword = mKeyword + key.toUpperCase().trim();
				}
				
				// When deletion empties the keyword, the panel is hidden instead of searching for
				// an empty string.
				if(!TextUtils.isEmpty(mKeyword)) {
					startSearch(mKeyword);
				} else {
					mNoFindedTipTv.setVisibility(View.VISIBLE);
					hideSearchPopView();
				}
			}
		});
	}
	
	private void queryAllDish() {
		InsideAllDishInfoProtocol allDishProtocol = new InsideAllDishInfoProtocol(this, getDefaultHandler());
		Map<String, String> params = new HashMap<String, String>();
		params.put("supplier_id", mDataPref.getSupplierId());
		params.put("dish_type", "2");
		allDishProtocol.setInput(params);
		allDishProtocol.request();
		// The dialog opened here is dismissed when the response message is handled.
		showProgressDialog(R.string.loading);
	}
	
	@Override
	public void onBackPressed() {
		// Back closes an open search panel first; only a second back asks to abandon the order.
		if(mSearchContainerView.getVisibility() == View.VISIBLE) {
			mKeyword = "";
			hideSearchPopView();
		} else {
			goback();
		}
	}
	
	private void goback() {
		showWaiveOrdersDialog();
	}
	
	private void showWaiveOrdersDialog() {
		DialogUtil.showTipContentDialog(this, "确认放弃下单吗", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//设置桌下点菜信息
				mDataPref.setInsidePlaceOrderInfo("", "", "");
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			goback();
			break;
		
		case R.id.btn_order_confirm:
			//有菜则需要确认和提交
			if(mShopCarAdapter.getCountForSection(0) > 0) {
				Bundle param = new Bundle();
				param.putSerializable("data", mShopCarAdapter.getData());
				launchActivityForResult(InsideOrdersConfirmActivity.class, param, REQUEST_SUBMIT_ORDER_FOR_RESULT);
			}
			break;
		
		case R.id.view_inside_search_cancel_btn:
			mKeyword = "";
			hideSearchPopView();
			break;
		}
	}
	
	/**
	 * 此界面非订单提交，则为用户删菜时通知
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_SUBMIT_ORDER_FOR_RESULT && resultCode == Activity.RESULT_OK && data != null) {
			// The deleted dish is removed from both the cart and the full list, so later searches
			// no longer offer it; a missing id reads as 0.
			if(data.getBooleanExtra("needUpdateShopcar", false)) {
				int dishId = data.getIntExtra("deletedDishId", 0);
				mShopCarAdapter.removeDish(dishId);
				removeDish(dishId);
				if(mShopCarAdapter.getCountForSection(0) <= 0) {
					mConfirmBtn.setEnabled(false);
					mInsideShopCarLv.setVisibility(View.INVISIBLE);
					mInsideSearchTipTv.setVisibility(View.VISIBLE);
				}
			} else {
				// Any other OK result forwards the order number to this screen's caller and closes
				// it.
				Intent intent = new Intent();
				intent.putExtra("order_number", data.getStringExtra("order_number"));
				setResult(Activity.RESULT_OK, intent);

				//设置桌下点菜信息
				mDataPref.setInsidePlaceOrderInfo("", "", "");
				finish();
			}
		}
	}
	
	/**
	 * Linear scan by dish id; only the first entry with that id is removed, and none if no entry
	 * matches.
	 */
	private void removeDish(int dishId) {
		DishInfo deleteItem = null;
		for(DishInfo info : mDishAllList) {
			if(info.getDishId() == dishId) {
				deleteItem = info;
				break;
			}
		}
		if(deleteItem != null) {
			mDishAllList.remove(deleteItem);
		}
	}
	
	private void hideSearchPopView() {
		// The visibility check keeps the hide animation from playing on an already hidden panel.
		if(mSearchContainerView.getVisibility() == View.VISIBLE) {
			mSearchContainerView.setVisibility(View.INVISIBLE);
			mSearchContainerView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_down_out));
		}
	}
	
	private void startSearch(String keyword) {
		if(TextUtils.isEmpty(keyword)) {
			mSearchContainerView.setVisibility(View.INVISIBLE);
			mSearchContainerView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_down_out));
			return;
		} else {
			// The title shows the keyword upper-cased, while the adapter receives it unchanged.
			mSearchTitleTv.setText(keyword.toUpperCase());
			mSearchSuggestAdapter.setKeyword(keyword);
		}
		
		if(mSearchContainerView.getVisibility() != View.VISIBLE) {
			mSearchContainerView.setVisibility(View.VISIBLE);
			mSearchContainerView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_up_in));
		}
		// A cancelled AsyncTask does not reach onPostExecute, so a slower older search cannot
		// overwrite the newer result.
		if(mDishSearchSuggestTask != null) {
			mDishSearchSuggestTask.cancel(true);
			mDishSearchSuggestTask = null;
		}
		mDishSearchSuggestTask = new SearchDishTask();
		mDishSearchSuggestTask.execute(keyword);
	}
	
	private void showFilterDishList() {
		// A null or empty result hides the list and shows the not-found tip.
		if(mDishSearchSuggestList != null && mDishSearchSuggestList.size() != 0) {
			mDishSearchSuggestLv.setVisibility(View.VISIBLE);
			mNoFindedTipTv.setVisibility(View.INVISIBLE);
			mSearchSuggestAdapter.setData(mDishSearchSuggestList);
		} else {
			mDishSearchSuggestLv.setVisibility(View.INVISIBLE);
			mNoFindedTipTv.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 菜品是否已存在
	 * @param info 菜品信息实体
	 * @return true:菜品在购物车中已经存在，false:不存在
	 */
	@Override
	public boolean isExisted(DishInfo info) {
		// Existence is decided by the cart adapter alone.
		return mShopCarAdapter.isExisted(info);
	}

	@Override
	public void addSearchResultToShopcar(DishInfo info) {
		// Picking a result clears the keyword and hides the panel before the dish is added at the
		// head of the cart.
		mKeyword = "";
		mSearchContainerView.setVisibility(View.INVISIBLE);
		mSearchContainerView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_down_out));
		addDishToShopcar(info, true);
	}
	
	//添加菜品到购物车
	@Override
	public void addDishToShopcar(DishInfo info, boolean isNeedAddToHead) {
		mShopCarAdapter.addDish(info, isNeedAddToHead);
		// Any row in the cart switches from the empty state to the list and enables confirm.
		if(mShopCarAdapter.getCountForSection(0) > 0) {
			mConfirmBtn.setEnabled(true);
			mInsideShopCarLv.setVisibility(View.VISIBLE);
			mInsideSearchTipTv.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void multDishWithShopcar(DishInfo info) {
		mShopCarAdapter.multDish(info);
		// After a quantity decrease, an emptied cart returns to the start state set in initView.
		if(mShopCarAdapter.getCountForSection(0) <= 0) {
			mConfirmBtn.setEnabled(false);
			mInsideShopCarLv.setVisibility(View.INVISIBLE);
			mInsideSearchTipTv.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onDestroy() {
		if(mShopCarAdapter != null) {
			// Lets the cart adapter release its resources before the activity is torn down.
			mShopCarAdapter.onDestory();
		}
		super.onDestroy();
	}
	
	/**
	 * Sorts descending by category order, then category id, then dish id; e.g. orders 3 and 1 put
	 * 3 first, and equal orders with category ids 5 and 2 put 5 first. It returns 0 only when all
	 * three values are equal.
	 */
	class DishInfoComparator implements Comparator<DishInfo> {
		@Override
		public int compare(DishInfo lhs, DishInfo rhs) {
			//品类序号降序
			if(lhs.getCategoryOrder() > rhs.getCategoryOrder()) {
				return -1;
			} else if(lhs.getCategoryOrder() < rhs.getCategoryOrder()) {
				return 1;
			} else {
				//品类ID降序
				if(lhs.getCategoryId() > rhs.getCategoryId()) {
					return -1;
				} else if(lhs.getCategoryId() < rhs.getCategoryId()){
					return 1;
				} else {
					//菜品ID降序
					if(lhs.getDishId() > rhs.getDishId()) {
						return -1;
					} else if(lhs.getDishId() < rhs.getDishId()) {
						return 1;
					}
				}
			}
			return 0;
		}
	}
	
	/**
	 * 重新根据品类排序
	 */
	@Override
	public void onRefresh() {
		if(mShopCarAdapter != null) {
			mShopCarAdapter.onDestory();
		}
		// Sorts the cart data in place; the list is notified and the pull refresh stopped one
		// second later on the posted runnable.
		Collections.sort(mShopCarAdapter.getData(), new DishInfoComparator());
		postDelayed(new Runnable() {
			@Override
			public void run() {
				mShopCarAdapter.notifyDataSetChanged();
				mInsideShopCarLv.stopRefresh();
			}
		}, 1 * 1000);
	}
	
	@Override
	public void onLoadMore() {
		// Pull-to-load is disabled in setListener, so there is nothing to load.
		return;
	}

	/**
	 * 菜品搜索
	 */
	private class SearchDishTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			// The list is created once and cleared on each run, so earlier matches never carry
			// over.
			if(mDishSearchSuggestList == null) {
				mDishSearchSuggestList = new ArrayList<DishInfo>();
			}
			mDishSearchSuggestList.clear();
			if(mDishAllList != null) {
				for(DishInfo dish : mDishAllList) {
					// Cancellation stops the scan at once; a null entry also ends it, keeping only
					// the matches found so far.
					if(isCancelled() || dish == null) {
						return null;
					}
					// A dish matches if its name contains the raw keyword or its first spell
					// contains the keyword in upper or lower case, e.g. "GB" matches first spell
					// "GBJD" or "gbjd".
					if(dish.getDishName().contains(params[0]) 
							|| dish.getFirstSpell().contains(params[0].toUpperCase())
							|| dish.getFirstSpell().contains(params[0].toLowerCase())) {
						mDishSearchSuggestList.add(dish);
					}
				}
				return null;
			} else {
				return null;
			}
		}
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after the scan, so the views and adapter can be updated here.
			showFilterDishList();
		}
	}
}
