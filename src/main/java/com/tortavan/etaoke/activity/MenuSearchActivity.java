/*
 * Search screen for dishes. The user types a keyword into a custom title bar and starts a search
 * with the search icon or the keyboard's Search key. For the all-dishes type, the keyword goes out
 * through RequestDishInfoProtocol. Replies come back as Messages to onHandleMessage, which shows
 * either the results list or a no-data layout. Tapping a result returns that dish's ID to the
 * calling activity. The fields type and mStatuFlag come from the launching intent and are read on
 * every search. mDishes and mDishAdapter are replaced on each successful reply, and item taps and
 * removals read them later.
 */
package com.tortavan.etaoke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.adapter.DishAdapter;
import com.tortavan.etaoke.model.DishInfo;
import com.tortavan.etaoke.net.protocol.RequestDishInfoProtocol;
import com.tortavan.etaoke.utils.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MenuSearchActivity extends TitleBarActivity implements View.OnClickListener {
	public static final int MENU_STATU_ONLINE = 0;
	public static final int MENU_STATU_OFFLINE = 1;
	private ImageView ivClose;
	private EditText etSearch;
	private ImageView ivDelete;
	private ImageView ivSearch;
	private View titlebarView;

	private ListView lvSearchResult;

	private View contentView;
	private HashMap<String, String> mParams;
	private View layoutOrderSearchNoData;
	private DishAdapter mDishAdapter; // 菜品适配器
	private List<DishInfo> mDishes; // 菜品对象列表
	/**
	 * Read from the "getCurrentStatuFlag" extra. It is sent as menu_statu only when type is
	 * TYPE_ALL.
	 */
	private int mStatuFlag;

	/**
	 * 外卖
	 */
	public static final int TYPE_TAKEOUT = 1;

	/**
	 * 到店套餐
	 */
	public static final int TYPE_SETS = 2;

	/**
	 * 堂吃
	 */
	public static final int TYPE_INSIDE = 3;
	
	/**
	 * 全部菜品
	 */
	public static final int TYPE_ALL = 4;
	
	/**
	 * mark search type
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加载intent携带的参数
		type = getIntent().getIntExtra("type", 0);
		// Both extras default to 0 when absent. type decides which parameter set
		// requestSearchOrder builds and what a tap on a result does.
		mStatuFlag = getIntent().getIntExtra("getCurrentStatuFlag", 0);
		initViews();
		etSearch.setHint(getResources().getString(R.string.menu_search_hint));
		etSearch.setInputType(InputType.TYPE_CLASS_TEXT);
	}

	@Override
	public View createContentView() {
		contentView = inflate(R.layout.search_order_activity);
		initViews();
		return contentView;
	}

	@Override
	protected View createCustomTitleBar() {
		titlebarView = inflate(R.layout.activity_search_order_titlebar);
		ivClose = (ImageView) titlebarView.findViewById(R.id.iv_close);
		etSearch = (EditText) titlebarView.findViewById(R.id.et_search);
		ivDelete = (ImageView) titlebarView.findViewById(R.id.iv_delete);
		ivSearch = (ImageView) titlebarView.findViewById(R.id.iv_search);

		// The delete icon is visible only while the field holds text. Clearing the field through
		// iv_delete also fires afterTextChanged, so the icon hides itself.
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

		// The keyboard's Search action takes the same path as the search icon. Only that action
		// returns true, so other editor actions fall through to default handling.
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					onSearchButtonClick();
					handled = true;
				}
				return handled;
			}
		});

		ivSearch.setOnClickListener(this);
		ivDelete.setOnClickListener(this);
		ivClose.setOnClickListener(this);

		return titlebarView;
	}

	/**
	 * Reads contentView, so it must run after createContentView has inflated it, or findViewById
	 * is called on null. Item taps are passed on by list position.
	 */
	private void initViews() {
		lvSearchResult = (ListView) contentView
				.findViewById(R.id.lv_search_result);
		lvSearchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onSearchResultItemClick(position);
			}
		});
		layoutOrderSearchNoData = contentView
				.findViewById(R.id.layout_order_search_no_data);
	}

	/**
	 * The caller has already trimmed the keyword, so a blank entry shows the hint toast and sends
	 * nothing. mParams is rebuilt from scratch on every call.
	 */
	private void requestSearchOrder(String output) {
		if (output == null || "".equals(output)) {
			showCenterToast(getResources().getString(R.string.search_hint),
					Toast.LENGTH_SHORT);
			return;
		}
		mParams = new HashMap<String,String>();
		// Asks for page 1 with a limit of Integer.MAX_VALUE (2147483647), so every match is
		// requested in one page and no further pages are fetched.
		mParams.put("limit", String.valueOf(Integer.MAX_VALUE));
		mParams.put("page", "1");
		// TYPE_ALL sends menu_statu, a fixed "type" of "1" and "keywords". Every other type uses
		// the order-search keys instead.
		if(type==TYPE_ALL){
			mParams.put("menu_statu", mStatuFlag+"");
			mParams.put("type", "1");
			mParams.put("keywords", output);
		}else{
			mParams.put("order_status_id", "0");
			mParams.put("is_search", "true");
			mParams.put("search_keyword",
					output);
		}
		if(type==TYPE_ALL){
			// Shown only when a request goes out. Every onHandleMessage branch that reacts to a
			// reply dismisses it.
			showProgressDialog(R.string.loading);
			RequestDishInfoProtocol protocol = new RequestDishInfoProtocol(
					this, getDefaultHandler());
			protocol.setInput(mParams);
			protocol.request();
		}
	}

	@Override
	protected void onHandleMessage(Message msg) {
		// Each branch that handles a reply dismisses the progress dialog first. Branches 8212 and
		// 8214 both empty any existing adapter and differ only in the toast they show.
		switch (msg.what) {
		case 8212:
			dismissProgressDialog();
			if(mDishAdapter != null){
				mDishAdapter.setData(null);
				mDishAdapter.notifyDataSetChanged();
			}
			showCenterToast(R.string.request_service_fail, Toast.LENGTH_SHORT);
			break;
		case 8211:
			dismissProgressDialog();
			// Unchecked cast of the reply payload. A null or empty list shows the no-data layout
			// and hides the list. Otherwise a new adapter replaces the previous one.
			mDishes = (List<DishInfo>) msg.obj;
			if (mDishes != null) {
				for(int i=0;i<mDishes.size();i++){
					LogUtils.i("mdishInfo=" +mDishes.get(i).toString());
				}
			}
			if (mDishes == null || mDishes.size() < 1) {
				layoutOrderSearchNoData.setVisibility(View.VISIBLE);
				lvSearchResult.setVisibility(View.GONE);
			} else {
				layoutOrderSearchNoData.setVisibility(View.GONE);
				lvSearchResult.setVisibility(View.VISIBLE);
				mDishAdapter = new DishAdapter(this, mDishes,getDefaultHandler(),lvSearchResult);
				lvSearchResult.setAdapter(mDishAdapter);
			}
			break;
		case 8214:
			dismissProgressDialog();
			if(mDishAdapter != null){
				mDishAdapter.setData(null);
				mDishAdapter.notifyDataSetChanged();
			}
			showCenterToast(R.string.search_request_fail, Toast.LENGTH_SHORT);
			break;
		case 8223:
			dismissProgressDialog();
			showCenterToast(getString(R.string.down_dish_success), Toast.LENGTH_LONG);
			// This reply carries a dish ID as an Integer. That dish is dropped from mDishes and
			// the same list is handed back to the adapter. This relies on mDishes and mDishAdapter
			// having been set by an earlier successful search.
			int value = (Integer) msg.obj;
			removeItem(mDishes, value);
			mDishAdapter.setData(mDishes);
			mDishAdapter.notifyDataSetChanged();
			break;
		case 8224:
			dismissProgressDialog();
			showCenterToast(getResources().getString(R.string.update_dish_fail),
					Toast.LENGTH_LONG);
			break;
		default:
			break;
		}
	}

	/**
	 * @param dishes
	 *            集合对象
	 * @param dishId
	 *            要移除的菜品ID
	 */
	private void removeItem(List<DishInfo> dishes, int dishId) {
		// Iterator.remove deletes during traversal without a ConcurrentModificationException.
		// Every entry with a matching ID is removed: for example, IDs [3, 7, 3] with dishId 3
		// become [7]. An empty list is left unchanged, and dishes must not be null.
		Iterator<DishInfo> iter = dishes.iterator();
		while (iter.hasNext()) {
			DishInfo info = iter.next();
			if (dishId == info.getDishId()) {
				iter.remove();
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_search:
			onSearchButtonClick();
			break;
		case R.id.iv_close:
			this.finish();
			// Closing uses the push-down animations, the same as the back key in onKeyDown.
			this.overridePendingTransition(R.anim.push_down_in,
					R.anim.push_down_out);
			break;
		case R.id.iv_delete:
			etSearch.setText("");
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			this.overridePendingTransition(R.anim.push_down_in,
					R.anim.push_down_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void onSearchButtonClick() {
		// Trimming turns an all-space entry such as "   " into "", which requestSearchOrder
		// rejects.
		requestSearchOrder(etSearch.getText().toString().trim());
	}

	private void onSearchResultItemClick(int position) {
		String id = "";
		// position indexes mDishes, the list backing the adapter set in the 8211 branch. The ID is
		// turned into a string and parsed back, so 42 becomes "42" and then 42 again. It is
		// returned as the "dishID" extra with result code 4.
		if(type==TYPE_ALL){	
			id = mDishes.get(position).getDishId()+"";
			Intent intent = new Intent();
			intent.putExtra("dishID", Integer.parseInt(id));
			setResult(4,intent);
			finish();
		}else{
			Intent intent = new Intent(this, OrderSetsDetailActivity.class);
			intent.putExtra("order_number", id);
			startActivity(intent);
		}
	}
}
