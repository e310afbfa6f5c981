/*
 * Hosts the menu-management screen: a category list and a dish list inflated from one layout, plus
 * two tab labels that switch the dish type. Tab clicks check a business flag in DataPref, update
 * the tab highlight, store the type in the activity and ask it to reload categories. A category
 * click asks the activity for the first 20 dishes, and a dish click asks for that dish's detail.
 * Results come back through setDishCategories and setDishes. These switch the empty-state views at
 * once and post the adapter refresh to the activity's handler. dishStatuFlag travels with category
 * requests and picks the empty-state text.
 */
package com.tortavan.etaoke.ui;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.MenuManagerActivity;
import com.tortavan.etaoke.adapter.DishAdapter;
import com.tortavan.etaoke.adapter.DishCategoryAdapter;
import com.tortavan.etaoke.model.DishCategory;
import com.tortavan.etaoke.model.DishInfo;
import com.tortavan.etaoke.net.protocol.RequestDishCategoryProtocol;
import com.tortavan.etaoke.serialize.DataPref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MenuManagerView extends LinearLayout implements IMenuManangerView,View.OnClickListener{
	private View mMenuManagerMain;
	private View mContentLayout;
	private View mDishCategoryNoData;
	/**
	 * Values for dishStatuFlag and the activity's status flag; only 1 counts as online, and any
	 * other value gets the offline text or title.
	 */
	public final static int DISH_STATU_OFFLINE=0;
	public final static int DISH_STATU_ONLINE=1;
	private View mDishNoData;
	private ListView mDishCategoryView;
	private ListView mDishesView;
	private TextView mDishNoDataTxt;
	private DishAdapter mDishAdapter;;
	private Handler mHandler;
	private DishCategoryAdapter mDishCategoryAdapter;
	private List<DishCategory> mDishCategories;
	private List<DishInfo> mDishes;
	private MenuManagerActivity mActivity;
	private boolean isShowing = true;
	/**
	 * Compared with the activity's current dish type; switchPage treats every value other than
	 * TYPE_TAKEOUT as the inside tab.
	 */
	private static final int TYPE_TAKEOUT=1;
	private static final  int TYPE_INSIDE=2;
	/**
	 * Overwritten from the activity in requestDishCategorys just before it is sent as "type".
	 */
	private int dishType=1;

	private TextView mTakeoutCuisine;
	private TextView mInsideCuisine;
	private View mInsideIndicator;
	private View mTakeoutIndicator;
	/**
	 * Sent as "dish_statu" with category requests and passed to both no-data methods; starts as
	 * online.
	 */
	private int dishStatuFlag=1;
	
	public void setStatuFlag(int dishStatuFlag){
		this.dishStatuFlag=dishStatuFlag;
	}

	public MenuManagerView(MenuManagerActivity activity) {
		super(activity);
		mHandler = activity.getDefaultHandler();
		mActivity = activity;
		initView();
	}

	/**
	 * The list is kept by reference, and the posted runnable reads the field when it runs, so a
	 * later call before then wins.
	 */
	public void setDishCategories(List<DishCategory> dishCategorys) {
		mDishCategories = dishCategorys;
		if (mDishCategories == null || mDishCategories.size() == 0) {
			setCategoryNoDataVisibility(true,dishStatuFlag);
		} else {		
			setCategoryNoDataVisibility(false,dishStatuFlag);
			if (mDishCategoryAdapter != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mDishCategoryAdapter.setData(mDishCategories);
						mDishCategoryAdapter.notifyDataSetChanged();
					}
				});
			}
		}
	}

	/**
	 * Relies on mDishAdapter, which the constructor's initView call always creates.
	 */
	public void hasMore(boolean hasMore) {
		mDishAdapter.setMoreEnabled(hasMore);
	}

	public void setLoading(boolean loading) {
		mDishAdapter.setLoading(loading);
	}

	/**
	 * An empty or null list switches to the no-data view at once; otherwise the adapter update is
	 * posted to the activity's handler.
	 */
	public void setDishes(List<DishInfo> dishes) {
		mDishes = dishes;
		if (mDishes == null || mDishes.size() <= 0) {
			setDishNoDataVisibility(true,dishStatuFlag);
		} else {
			setDishNoDataVisibility(false,dishStatuFlag);

			if (mDishAdapter != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mDishAdapter.setData(mDishes);
						// fewer items than a full set of 20-item pages means there is nothing more to load
						if (mDishAdapter.getCount() < mDishAdapter
								.getCurrentPage() * 20)
							mDishAdapter.setMoreEnabled(false);
						else
							mDishAdapter.setMoreEnabled(true);
						mDishAdapter.notifyDataSetChanged();
						// Closes the progress dialog opened by a category click or by
						// requestDishCategorys, once the dishes are shown.
						mActivity.dismissProgressDialog();
						setDishNoDataVisibility(false,dishStatuFlag);
					}
				});
			}
		}
	}

	/**
	 * Hides the whole content layout, both lists included, so an empty category set shows only its
	 * own placeholder.
	 */
	public void setCategoryNoDataVisibility(boolean visibility,int statuFlag) {
		if (visibility) {
			mContentLayout.setVisibility(View.GONE);
			mDishCategoryNoData.setVisibility(View.VISIBLE);	
		} else {
			mContentLayout.setVisibility(View.VISIBLE);
			mDishCategoryNoData.setVisibility(View.GONE);
		}
	}

	/**
	 * Always reveals the content layout, so the category list stays usable and only the dish list
	 * is swapped for its placeholder; the text depends on statuFlag.
	 */
	public void setDishNoDataVisibility(boolean visibility,int statuFlag) {
		mContentLayout.setVisibility(View.VISIBLE);
		mDishCategoryNoData.setVisibility(View.GONE);
		if (visibility) {
			mDishNoData.setVisibility(View.VISIBLE);	
			mDishesView.setVisibility(View.GONE);
			if(statuFlag==DISH_STATU_ONLINE){
				mDishNoDataTxt.setText(mActivity.getString(R.string.dish_has_no_data));
			}else{
				mDishNoDataTxt.setText(mActivity.getString(R.string.dish_has_no_data_offline));
			}
		} else {
			mDishNoData.setVisibility(View.GONE);
			mDishesView.setVisibility(View.VISIBLE);
		}
	}

	public void setCurrentPage(int page) {
		mDishAdapter.setCurrentPage(page);
	}
	
	/**
	 * Goes through onClick, so the business check, highlight and request all apply; nothing is
	 * requested if that type is already current.
	 */
	public void switchPage(int type){
		if(type==TYPE_TAKEOUT){
			mTakeoutCuisine.performClick();
		}else{
			mInsideCuisine.performClick();
		}
	}

	/**
	 * The category adapter starts with mDishCategories, which is still null here; its data arrives
	 * later through setData. mDishes starts as an empty list so the dish adapter has a list from
	 * the start.
	 */
	private void initView() {
		mMenuManagerMain = mActivity.inflate(R.layout.menu_manager_view);
		mContentLayout=mMenuManagerMain.findViewById(R.id.content_layout);
		mDishCategoryNoData = mMenuManagerMain
				.findViewById(R.id.no_dish_category_data);
		mDishNoData = mMenuManagerMain.findViewById(R.id.no_dish_data);
		mDishCategoryView = (ListView) mMenuManagerMain
				.findViewById(R.id.dish_category);	
		mDishesView = (ListView) mMenuManagerMain.findViewById(R.id.dishes);
		
		mDishNoDataTxt=(TextView) mMenuManagerMain.findViewById(R.id.no_dish_data_txt);
		mTakeoutCuisine=(TextView) mMenuManagerMain.findViewById(R.id.cuisine_type_takeout);
		mInsideCuisine=(TextView) mMenuManagerMain.findViewById(R.id.cuisine_type_inside);
		
		mInsideIndicator=mMenuManagerMain.findViewById(R.id.inside_indicator);
		mTakeoutIndicator=mMenuManagerMain.findViewById(R.id.takeout_indicator);

		mTakeoutCuisine.setOnClickListener(this);
		mInsideCuisine.setOnClickListener(this);

		mDishCategoryAdapter = new DishCategoryAdapter(mActivity,
				mDishCategories);
		mDishCategoryView.setAdapter(mDishCategoryAdapter);
		mDishCategoryView.setOnItemClickListener(new ListItemOnClickListener());

		mDishes = new ArrayList<DishInfo>();
		mDishAdapter = new DishAdapter(mActivity, mDishes, mHandler,
				mDishesView);
		mDishesView.setAdapter(mDishAdapter);
		mDishesView.setOnItemClickListener(new ListItemOnClickListener());
		// The inflated layout fills this LinearLayout in both directions.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addView(mMenuManagerMain, lp);
	}

	/**
	 * Resets the category list and sends the activity's current dish type and this view's status
	 * flag. The protocol is given the activity's default handler.
	 */
	public void requestDishCategorys() {
		mActivity.showProgressDialog(R.string.loading);
		mDishCategories = new ArrayList<DishCategory>();
		HashMap<String, String> bodyParams = new HashMap<String, String>();
		dishType = mActivity.getCurrentDishType();
		bodyParams.put("type", dishType+"");	
		bodyParams.put("dish_statu", dishStatuFlag+"");	
		RequestDishCategoryProtocol protocol = new RequestDishCategoryProtocol(
				mActivity, mHandler);
		protocol.setInput(bodyParams);
		protocol.request();
	}

	/**
	 * One class serves both lists, telling them apart by the parent view.
	 */
	class ListItemOnClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (parent == mDishCategoryView
					&& mDishCategories != null
					&& mDishCategories.get(position) != null) {
					mActivity.setCurrentCategory(mDishCategories.get(position));
				mDishCategoryAdapter.setIndicator(position);
				mDishCategoryAdapter.notifyDataSetChanged();
				mActivity.showProgressDialog(R.string.loading);
				// Always starts at page 1 with 20 items, the same page size setDishes uses to
				// decide whether more can load.
				mActivity.requestDishInfos(mDishCategories.get(position),mActivity.getCurrentStatuFlag(),
						1, 20);
			} else if (parent == mDishesView && mDishes != null
					&& mDishes.get(position) != null) {
				mActivity.requestDishDetail(mDishes.get(position).getDishId());
			}
		}
	}

	@SuppressWarnings("unused")
	private void removeItem(List<DishInfo> dishes, int dishId) {
		// Removes every entry with the id through the iterator, avoiding the
		// ConcurrentModificationException that removing from the list mid-loop would cause.
		Iterator<DishInfo> iterator = dishes.iterator();
		while (iterator.hasNext()) {
			DishInfo dishInfo = iterator.next();
			if (dishId == dishInfo.getDishId()) {
				iterator.remove();
			}
		}
	}

	@Override
	public void show() {
		isShowing = true;
		mActivity.setSearchVisibility(true);
		
		// The title follows the activity's status flag, not this view's dishStatuFlag field.
		int currentStatuFlag= mActivity.getCurrentStatuFlag();
		String title="";
		
		if(currentStatuFlag==DISH_STATU_ONLINE){
			title=mActivity.getString(R.string.dish_online);
			
		}else{
			title=mActivity.getString(R.string.dish_offline);
		}
		mActivity.setTitleText(title);
		setVisibility(VISIBLE);
	}
	
	public void hide() {
		isShowing = false;
		setVisibility(GONE);
	}

	public boolean isShowing() {
		return isShowing;
	}

	/**
	 * Each tab first checks its business flag in DataPref and only shows a toast if that is off.
	 * Clicking the current tab does nothing. Otherwise it highlights the tab, resets the category
	 * indicator to the first row, stores the type and requests categories.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cuisine_type_takeout:
			if(!DataPref.getInstance(mActivity).isOpenTakeoutBusiness()){
				mActivity.showCenterToast("\u8bf7\u5148\u5f00\u901a\u5916\u5356\u4e1a\u52a1",Toast.LENGTH_SHORT);
			}else{				
				if(TYPE_TAKEOUT != mActivity.getCurrentDishType()){
					mTakeoutCuisine.setTextColor(mActivity.getResColor(R.color.blue_text));
					mTakeoutIndicator.setVisibility(View.VISIBLE);
					mDishCategoryAdapter.setIndicator(0);
					mInsideCuisine.setTextColor(mActivity.getResColor(R.color.menu_manager_indicator_unselected));
					mInsideIndicator.setVisibility(View.INVISIBLE);
					mActivity.setCurrentDishType(TYPE_TAKEOUT);
					mActivity.requestDishCategories(dishStatuFlag,mActivity.getCurrentDishType(), true);

				}
			}
			break;
		case R.id.cuisine_type_inside:
			if(!DataPref.getInstance(mActivity).isOpenInsideBusiness()){
				mActivity.showCenterToast("\u8bf7\u5148\u5f00\u901a\u5802\u98df\u4e1a\u52a1",Toast.LENGTH_SHORT);
			}else{
				if(TYPE_INSIDE != mActivity.getCurrentDishType()){
					mInsideCuisine.setTextColor(mActivity.getResColor(R.color.blue_text));
					mInsideIndicator.setVisibility(View.VISIBLE);
					mDishCategoryAdapter.setIndicator(0);
					mTakeoutCuisine.setTextColor(mActivity.getResColor(R.color.menu_manager_indicator_unselected));
					mTakeoutIndicator.setVisibility(View.INVISIBLE);
					mActivity.setCurrentDishType(TYPE_INSIDE);
					mActivity.requestDishCategories(dishStatuFlag,mActivity.getCurrentDishType(), true);

				}
			
			}
			break;
		}
		
	}
	
	
	
}
