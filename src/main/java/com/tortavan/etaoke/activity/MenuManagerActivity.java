/*
 * Runs the dish menu screen by stacking three full-size views (the dish list, the dish add/edit
 * form and the category manager) in one FrameLayout and switching their visibility. Request
 * methods build a body map and send it through a protocol object that replies to mHandler, and
 * onHandleMessage turns each reply code into list updates, toasts or the next request. The loaded
 * categories, the accumulated dish list, the current category, the dish type and the
 * online/offline flag are shared by every request and reply. onCreate expects the views built in
 * createContentView to exist already.
 */
package com.tortavan.etaoke.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.zenvavan.pos.sdk.Photograph;
import cn.zenvavan.pos.sdk.impl.WeiposImpl;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.model.DishCategory;
import com.tortavan.etaoke.model.DishInfo;
import com.tortavan.etaoke.net.GeneralID;
import com.tortavan.etaoke.net.protocol.RequestDishCategoryProtocol;
import com.tortavan.etaoke.net.protocol.RequestDishDetailProtocol;
import com.tortavan.etaoke.net.protocol.RequestDishInfoProtocol;
import com.tortavan.etaoke.ui.CategoryManagerView;
import com.tortavan.etaoke.ui.DishManagerView;
import com.tortavan.etaoke.ui.MenuManagerView;
import com.tortavan.etaoke.utils.FileUtils;
import com.tortavan.etaoke.utils.ImageTools;
import com.tortavan.etaoke.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MenuManagerActivity extends TitleBarActivity implements
OnClickListener {
	public static final int TYPE_TAKEOUT = 1; // 外卖
	public static final int TYPE_INSIDE = 2; // 堂食

	public static final int DISH_STATU_OFFLINE = 0; // 下架
	public static final int DISH_STATU_ONLINE = 1;
	/**
	 * Set by every requestDishCategories call and read only when REQUEST_DISH_CATEGORY_SUCCESS
	 * arrives, so a later category request overwrites the choice of an earlier one that is still
	 * pending.
	 */
	private boolean requestCategoryAndDish;

	

	/**
	 * Sent as the "type" field in category and dish requests and as "dish_type" in detail
	 * requests.
	 */
	private int mDishType = TYPE_TAKEOUT;
	public int mStatuFlag = DISH_STATU_ONLINE; // 上线

	private Handler mHandler;

	private FrameLayout mContentView;
	private MenuManagerView mMenuManagerView; // 菜单总的管理
	private DishManagerView mDishManagerView; // 添加/编辑 菜品
	private CategoryManagerView mCategoryManagerView;
    private View mRootView;
	private View mCategoryManagerBtn; // button

	private View mAddDishBtn;
	public View mOnline2Offline;
	public View mOffline2Online;

	/** 点菜宝 **/
	private Photograph mPhotograph;

	/**
	 * Reassigned with a new map on each category or dish list request, so one request's fields
	 * never leak into the next.
	 */
	private HashMap<String, String> bodyParams;

	/**
	 * Holds every page loaded so far for the current category; 8211 appends to it and a page-1
	 * requestDishInfos clears it.
	 */
	private List<DishInfo> mDishes;
	private List<DishCategory> mDishCategories;
	/**
	 * Chosen as the first category after a combined category-and-dish load, and the target of dish
	 * reloads and the dish count decrement in 8219.
	 */
	private DishCategory mCurrentDishCategory;
	public View getMenuManagerView()
	{
		return mMenuManagerView;
	}
	public View getDishManagerView()
	{
		return mDishManagerView;
	}
	public View getMenuCategory()
	{
		return mCategoryManagerView;
	}
	public int getCurrentStatuFlag() {
		return mStatuFlag;
	}

	public int getCurrentDishType() {
		return mDishType;
	}

	public DishCategory getCurrentDishCategory() {
		return mCurrentDishCategory;
	}
	public void setCurrentDishType(int dishType) {
		mDishType = dishType;
	}
	public void setCurrentCategory(DishCategory dishCategory) {
		mCurrentDishCategory = dishCategory;
	}

	/**
	 * Dispatches protocol replies by msg.what; most branches close the progress dialog first
	 * because each request opened one.
	 */
	@Override
	protected void onHandleMessage(Message msg) {

		switch (msg.what) {
		case GeneralID.REQUEST_DISH_CATEGORY_SUCCESS:
			mDishCategories = (ArrayList<DishCategory>) msg.obj;
			setCategory2View(mDishCategories);
			// With the flag set, a non-empty list starts page 1 (20 items) of its first category;
			// an empty or null list is treated as a failure and blanks the dish list.
			if (requestCategoryAndDish) {
				if(mDishCategories!=null&& mDishCategories.size()>0)
				{
					mCurrentDishCategory= mDishCategories.get(0);
					showProgressDialog(R.string.loading);
					requestDishInfos(mCurrentDishCategory, mStatuFlag, 1,  20);
				}
				else
				{
					dismissProgressDialog();
					showCenterToast(R.string.request_service_fail, Toast.LENGTH_SHORT);
					mMenuManagerView.setDishes(null);
				}
			}
			else
				dismissProgressDialog();
			break;

		// Failure and empty replies both push null to all three views so none keeps showing an old
		// category list.
		case GeneralID.REQUEST_DISH_CATEGORY_FAIL:
			dismissProgressDialog();
			this.showCenterToast(R.string.request_service_fail, Toast.LENGTH_SHORT);
			setCategory2View(null);
			break;
		case GeneralID.REQUEST_DISH_CATEGORY_NULL:
			dismissProgressDialog();
			setCategory2View(null);
			break;
		// 8205, 8208 and ADD_DISH_CATEGORY_SUCCESS all reload the categories with the current status and type.
		case 8205:
			dismissProgressDialog();
			this.requestDishCategories(mStatuFlag, mDishType);
			break;
		case 8206:
			dismissProgressDialog();
			this.showCenterToast(R.string.delete_category_fail, Toast.LENGTH_SHORT);
			break;
		case 8207:
			dismissProgressDialog();
			// A server message in msg.obj replaces the default failure text.
			String updateFail = getResources().getString(R.string.update_category_new_name_fail);
			if (msg.obj != null) {
				updateFail = (String) msg.obj;
			}
			this.showCenterToast(updateFail, Toast.LENGTH_LONG);
			break;
		case 8208:
			dismissProgressDialog();
			this.requestDishCategories(mStatuFlag, mDishType);
			break;
		case GeneralID.ADD_DISH_CATEGORY_FAIL:
			dismissProgressDialog();
			String addFail = getResources().getString(R.string.add_category_fail);
			if (msg.obj != null) {
				addFail = (String) msg.obj;
			}
			this.showCenterToast(addFail, Toast.LENGTH_LONG);
			mCategoryManagerView.setCategoryNoDataVisibility(true);
			break;
		case GeneralID.ADD_DISH_CATEGORY_SUCCESS:
			dismissProgressDialog();
			this.requestDishCategories(mStatuFlag, mDishType);
			break;
		case 8211:
			dismissProgressDialog();
			// Appends one page to mDishes; for example two replies of 20 items after a page-1
			// request leave 40 dishes, and an empty page leaves the list unchanged but still ends
			// the loading state.
			List<DishInfo> addedList = (List<DishInfo>) msg.obj;
			
			if ((addedList != null ) && (addedList.size() > 0)) {
				mDishes.addAll(addedList);
			}
			mMenuManagerView.setLoading(false);
			mMenuManagerView.setDishes(mDishes);
			break;
		case 8212:
			dismissProgressDialog();
			this.showCenterToast(R.string.request_service_fail, Toast.LENGTH_SHORT);
			mMenuManagerView.setLoading(false);
			mMenuManagerView.setDishes(mDishes);
			break;
		case 8213:
			// Only posted by requestMoreDishInfos for page 1, so the list view resets its page
			// counter before the reply arrives.
			mMenuManagerView.setCurrentPage(1);
			break;
		case 8214:
			// Signals no further pages: loading ends, paging stops and the list keeps the dishes
			// already held.
			dismissProgressDialog();
			mMenuManagerView.setLoading(false);
			mMenuManagerView.hasMore(false);
			mMenuManagerView.setDishes(mDishes);
			break;
		case 8215:
			dismissProgressDialog();
			// A detail reply switches from the list to the form in edit mode (flag 2) and fills it
			// with the returned dish.
			DishInfo mDishDetail = (DishInfo) msg.obj;
			mMenuManagerView.hide();
			this.showDishManager(2);
			mDishManagerView.setData(mDishDetail);
			break;
		case 8216:
			dismissProgressDialog();
			this.showCenterToast(R.string.request_service_fail, Toast.LENGTH_SHORT);
			
			break;
		case 8219:
			dismissProgressDialog();
			// Lowers the current category's dish count by one, then reloads page 1 of the list
			// under the current status flag.
			mCurrentDishCategory.setDishTotal(mCurrentDishCategory.getDishTotal() - 1);
			this.showMenuManagerMain(mStatuFlag);
			break;
		case 8220:
			dismissProgressDialog();
			this.showCenterToast(R.string.request_service_fail, Toast.LENGTH_SHORT);
			break;
		/* 菜品更新成功后 */
		case 8223:
			dismissProgressDialog();
			this.showCenterToast(this.getString(R.string.update_dish_success), Toast.LENGTH_LONG);
			// Reloads page 1 of the current category so the edited dish shows with its new values.
			this.requestDishInfos(mCurrentDishCategory, mStatuFlag,  1, 20);
			break;
		case 8224:
			dismissProgressDialog();
			this.showCenterToast(this.getString(R.string.update_dish_fail), Toast.LENGTH_LONG);
			break;
		}
	}

	/**
	 * Keeps the form's, the list's and the manager's category lists in step; every category reply
	 * goes through here.
	 */
	private void setCategory2View(List<DishCategory> dishCategories)
	{
		mDishManagerView.setDishCategories(dishCategories);
		mMenuManagerView.setDishCategories(dishCategories);
		mCategoryManagerView.setDishCategories(dishCategories);
	}
	@Override
	public View createContentView() {

		// All three child views fill the content frame, and only the dish list starts visible; the
		// others stay GONE until a button or reply shows them.
		mRootView = inflate(R.layout.menu_manager);
		

		mContentView = (FrameLayout) mRootView.findViewById(R.id.content_view);

		mMenuManagerView = new MenuManagerView(this);
		mMenuManagerView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		mMenuManagerView.setVisibility(View.VISIBLE);
		mContentView.addView(mMenuManagerView);
		mMenuManagerView.show();
		
		mDishManagerView = new DishManagerView(this, mDataPref);
		mDishManagerView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		mDishManagerView.setVisibility(View.GONE);
		mContentView.addView(mDishManagerView);
		
		mCategoryManagerView = new CategoryManagerView(this);
		mCategoryManagerView
				.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT));
		mCategoryManagerView.setVisibility(View.GONE);
		mContentView.addView(mCategoryManagerView);
		
		// The four operator buttons share this activity's onClick, which switches on their view
		// id.
		mCategoryManagerBtn = mRootView.findViewById(R.id.operator_categor_manager);
		mAddDishBtn = mRootView.findViewById(R.id.operator_add_dish);
		mOnline2Offline = mRootView.findViewById(R.id.operator_online2offline);
		mOffline2Online = mRootView.findViewById(R.id.operator_offline2online);

		mCategoryManagerBtn.setOnClickListener(this);
		mAddDishBtn.setOnClickListener(this);
		mOnline2Offline.setOnClickListener(this);
		mOffline2Online.setOnClickListener(this);
		return mRootView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDefaultTitlebarRightVisibility(true);
		this.getDefaultTitleBarRightView()
				.setBackgroundResource(R.drawable.ic_search);
		// Protocol replies are sent to this handler and come back through onHandleMessage.
		mHandler = this.getDefaultHandler();

		// 初始化点菜宝
		if (mDataPref.getIsWeipos()) {
			try {
				// 获取SDK 拍照实例
				mPhotograph = WeiposImpl.as().openPhotograph();
			} catch (Exception e) {
				this.showCenterToast(this.getString(R.string.open_photograph_fail), Toast.LENGTH_SHORT);
				if (e.getMessage()!=null) {
					LogUtils.e(e.getMessage());
				}
			} 
		}
		// mPhotograph is still null here when the device is not a Weipos or opening the camera
		// failed.
		mDishManagerView.setPhotoInit(mPhotograph);
		// With no extra the value is 1. An extra of 2 sets mDishType to 1; any other value sets it
		// to 2. switchPage always receives the raw extra.
		int dishType= getIntent().getIntExtra("type", 1);
		
		if(dishType==TYPE_INSIDE)
			mDishType= TYPE_TAKEOUT;
		else		
			mDishType= TYPE_INSIDE;
		mMenuManagerView.switchPage(dishType);
		
	}

	public void setTitleText(String str) {
		setDefaultTitleBarTitle(str);
	}

	public void setSearchVisibility(boolean b) {
		setDefaultTitlebarRightVisibility(b);
	}

	public void requestDishCategories(int dishStatuFlag, int dishType) {
		requestDishCategories(dishStatuFlag, dishType, false);
	}
	
	public void requestDishCategories(int dishStatuFlag, int dishType,boolean requestDish) {
		// The flag is kept until the REQUEST_DISH_CATEGORY_SUCCESS reply, which decides whether dishes are loaded next.
		requestCategoryAndDish =requestDish;
		showProgressDialog(R.string.loading);
		// type: 1 外卖 2 堂食; dish_statu: 0 下架 1 上架
		bodyParams = new HashMap<String, String>();
		bodyParams.put("type", mDishType+"");
		bodyParams.put("dish_statu", dishStatuFlag + "");
		RequestDishCategoryProtocol categoryProtocol = new RequestDishCategoryProtocol(
				this, mHandler);
		categoryProtocol.setInput(bodyParams);
		categoryProtocol.request();
	}
	
	
	/**
	 * A null category posts 8212 at once, so callers get the same list refresh as after a failed
	 * server reply.
	 */
	public void requestDishInfos(DishCategory dishCategory,
			int dishStatuFlag,int page, int limit) {
		
		
		
		// Page 1 clears the accumulated list so the 8211 append starts fresh instead of
		// duplicating dishes.
		if(mDishes==null)
		{
			mDishes =new ArrayList<DishInfo>();
		}
		else if(page==1){
			mDishes.clear();
			mMenuManagerView.setCurrentPage(1);
		}
		if (dishCategory == null) {
			LogUtils.w("category is null");
			mHandler.sendEmptyMessage(8212);
		} else {
			bodyParams = new HashMap<String, String>();
			// 分页（page,limit）查询同一个分类（category_id）下的菜品
			bodyParams.put("menu_statu", dishStatuFlag+"");
			bodyParams.put("type", mDishType+"");
			bodyParams.put("page", page+"");
			bodyParams.put("limit", limit+"");
			// Sends menu_statu, type, page, limit and category_id; the reply code decides whether
			// the page is appended (8211), fails (8212) or ends paging (8214).
			bodyParams.put("category_id", dishCategory.getCategoryId()+"");

			RequestDishInfoProtocol protocol = new RequestDishInfoProtocol(
					this, mHandler);
			protocol.setInput(bodyParams);
			protocol.request();
		}
	}
	
	/**
	 * Unlike requestDishInfos it never clears mDishes, so each reply adds to what the list already
	 * shows; the page counter is reset for page 1 through message 8213.
	 */
	public void requestMoreDishInfos(DishCategory dishCategory,
			int dishStatuFlag,int page, int limit) {
		
		if(page==1)
			mHandler.sendEmptyMessage(8213);
		
		if (dishCategory == null) {
			LogUtils.w("category is null");
			mHandler.sendEmptyMessage(8212);
		} else {
			bodyParams = new HashMap<String, String>();
			// 分页（page,limit）查询同一个分类（category_id）下的菜品
			bodyParams.put("menu_statu", dishStatuFlag+"");
			bodyParams.put("type", mDishType+"");
			bodyParams.put("page", page+"");
			bodyParams.put("limit", limit+"");
			bodyParams.put("category_id", dishCategory.getCategoryId()+"");

			RequestDishInfoProtocol protocol = new RequestDishInfoProtocol(
					this, mHandler);
			protocol.setInput(bodyParams);
			protocol.request();
		}
	}

	public void requestDishDetail(int id) {
		showProgressDialog(R.string.loading);
		// dish_type: 1 外卖 2 堂食
		HashMap<String, String> bodyParams = new HashMap<String, String>();
		bodyParams.put("dish_id", id + "");
		bodyParams.put("dish_type", this.getCurrentDishType() + "");
		RequestDishDetailProtocol protocol = new RequestDishDetailProtocol(
				this, mHandler);
		protocol.setInput(bodyParams);
		protocol.request();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request code 4 is the search screen started from the title bar; result 4 opens the form
		// in edit mode and loads the chosen dish, with id 0 when no "dishID" extra is present.
		case 4:
			if (resultCode == 4) {
				this.showDishManager(2);
				int dishID = data.getIntExtra("dishID", 0);
				this.requestDishDetail(dishID);
			}
			break;
		case DishManagerView.SELECT_CATEGORY:
			// RESULT_SELECT_CATEGORY copies the picked category name and id into the dish editor. The
			// "categroy_id" key is read as written.
			if(resultCode==SelectCatetoryActivity.RESULT_SELECT_CATEGORY&&data!=null)
			{
				mDishManagerView.getTextView().setText(data.getStringExtra("name"));
				mDishManagerView.categoryID =data.getIntExtra("categroy_id", 0);
			}
			break;
		// These request codes belong to the dish form, which handles its own results.
		case 3021:
		case 3022:
		case 3023:
			mDishManagerView.onActivityResult(this, requestCode, resultCode, data);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.operator_categor_manager:

			setSearchVisibility(false);
			mMenuManagerView.hide();
			mDishManagerView.hide();
			mCategoryManagerView.show();
			break;
		// Flag 1 marks add mode, which execBack treats differently from edit mode.
		case R.id.operator_add_dish:
			setSearchVisibility(false);
			mDishManagerView.setShowFlag(1);
			mMenuManagerView.hide();
			mCategoryManagerView.hide();
			mDishManagerView.show();
			break;
		case R.id.operator_offline2online:
			// Both status buttons lead to showMenuManagerMain, which also swaps which of the two
			// buttons is visible.
			setSearchVisibility(true);
			showMenuManagerMain(DISH_STATU_ONLINE);
			break;
		case R.id.operator_online2offline:
			setSearchVisibility(true);
			showMenuManagerMain(DISH_STATU_OFFLINE);
			break;
		}
	}

	/**
	 * Back closes an open cover first, then leaves the edit form (flag 2) for the list and reloads
	 * page 1. In any other state, including the add form, it finishes the activity.
	 */
	private void execBack() {

		if (isShowingCover()) {
			this.hideCover();
		} else if (mDishManagerView.isShowing() && mDishManagerView.getShowFlag() == 2) {
			mDishManagerView.hide();
			mMenuManagerView.show();
			showProgressDialog(R.string.loading);
			requestDishInfos(mCurrentDishCategory, mStatuFlag, 1, 20);
		} else {
			this.finish();
		}

	}

	@Override
	protected void onDefaultTitlebarLeftClick(View view) {
		execBack();
	}

	@Override
	public void onBackPressed() {
		execBack();
	}

	/**
	 * 显示菜品管理主页
	 */
	public void showMenuManagerMain(int statuFlag) {
		
		// The flag is stored before the reload so requestDishInfos and later replies use the new
		// status. Offline shows only the offline-to-online button and online shows only the other
		// one.
		mStatuFlag = statuFlag;
		if(statuFlag==DISH_STATU_OFFLINE)
		{
			mOnline2Offline.setVisibility(View.GONE);
			mOffline2Online.setVisibility(View.VISIBLE);
		}
		else
		{
			mOnline2Offline.setVisibility(View.VISIBLE);
			mOffline2Online.setVisibility(View.GONE);
		}
		mDishManagerView.hide();
		mCategoryManagerView.hide();

		mMenuManagerView.show();
		mMenuManagerView.setStatuFlag(statuFlag);
		//重新选择上下架后，刷新菜品列表
		if (mDishCategories != null && mDishCategories.size() > 0) {
			showProgressDialog(R.string.loading);
			requestDishInfos(mCurrentDishCategory, mStatuFlag, 1, 20);
		}
		else
			mMenuManagerView.setDishCategories(null);
	}

	/**
	 * 显示增加/编辑菜品
	 */
	public void showDishManager(int showFlag) {
		// Flag 1 shows the empty add form. Any other value shows the edit form, hides search and
		// sets the list's status to online.
		mDishManagerView.setShowFlag(showFlag);
		if(showFlag==1)
		{
			mDishManagerView.showAddDishView();
		}
		else
		{
			setSearchVisibility(false);
			mDishManagerView.showEditDishView();
			mMenuManagerView.setStatuFlag(MenuManagerActivity.DISH_STATU_ONLINE);
		}
		mDishManagerView.show();
		mCategoryManagerView.hide();
		mMenuManagerView.hide();
	}

	/**
	 * Switches views with setVisibility directly instead of show and hide, and refills the manager
	 * from the cached categories.
	 */
	public void showCategoryManager(Object arg) {
		
		mDishManagerView.setVisibility(View.GONE);
		mCategoryManagerView.setVisibility(View.VISIBLE);
		mCategoryManagerView.setDishCategories(mDishCategories);
	
		mMenuManagerView.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		// The dish form is released before super.onDestroy, and the temporary image folder is
		// emptied after it.
		if(mDishManagerView != null){
			mDishManagerView.onDestory();
		}
		super.onDestroy();
		FileUtils.delAllFile(ImageTools.TEMP_PATH);  //清空temp 目录
		
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDefaultTitleBarRightClick(View view) {
		// Starts the search screen with request code 4, which onActivityResult matches, and passes
		// the current online/offline flag.
		Intent mIntent = new Intent();
		mIntent.setClass(this, MenuSearchActivity.class);
		mIntent.putExtra("type", 4);
		//status 0 下架 1 上线
		mIntent.putExtra("getCurrentStatuFlag", mStatuFlag);
		startActivityForResult(mIntent, 4);
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
	}
}
