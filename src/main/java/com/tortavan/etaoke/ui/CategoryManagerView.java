/*
 * Builds the category management panel inside MenuManagerActivity: a list of dish categories with
 * an add button in its footer, a fallback layout when there are none, and two tabs for takeout
 * (type 1) and inside (type 2) categories. The selected tab is stored in the activity, not here;
 * show() and the tab clicks read or set the activity's current dish type and ask the activity to
 * reload categories. Category data arrives through setDishCategories, which either feeds the
 * adapter or switches to the no-data layout. Adding a category goes through a validating dialog,
 * which then sends AddDishCategoryProtocol with the activity's default handler.
 */
package com.tortavan.etaoke.ui;

import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.MenuManagerActivity;
import com.tortavan.etaoke.adapter.CategoryManagerAdapter;
import com.tortavan.etaoke.model.DishCategory;
import com.tortavan.etaoke.net.protocol.AddDishCategoryProtocol;
import com.tortavan.etaoke.net.protocol.RequestDishCategoryProtocol;
import com.tortavan.etaoke.widget.EtaokeDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CategoryManagerView extends LinearLayout implements
		View.OnClickListener, IMenuManangerView {
	private View mCategoryManager;
	private View mCategoryManagerbottom;
	private MenuManagerActivity mActivity;
	private Button uploadBtn;
	private List<DishCategory> mDishCategories;
	private LinearLayout categoryNoDataLL;
	private Button noDataUploadBtn;
	private View uploadLL;
	private ListView mCategoryManagerView;
	private CategoryManagerAdapter mDishCategoryAdapter;
	/**
	 * Taken from the activity and shared by the adapter and every protocol built in this class.
	 */
	private Handler mHandler;

	private TextView mInsideCuisine;
	private TextView mTakeoutCuisine;
	private View mInsideIndicator;
	private View mTakeoutIndicator;

	/**
	 * Tracks show() and hide() calls separately from the view's visibility; isShowing() reports
	 * only this flag.
	 */
	private boolean isShowing = false;

	/**
	 * These two fields are never reassigned here. requestDishCategorys sends these fixed
	 * values, while show() and the tab clicks use the activity's current ones.
	 */
	private int dishType = 1;// 外卖
	private int dishStatuFlag = 1;// 上架

	/**
	 * These must match the dish type values used by the activity's getCurrentDishType and
	 * setCurrentDishType.
	 */
	private static final int TYPE_TAKEOUT = 1;
	private static final int TYPE_INSIDE = 2;
	private int categoryType;

	private static final int DISH_STATU_ONLINE = 1;

	private static final int DISH_STATU_OFFLINE = 0;

	public CategoryManagerView(MenuManagerActivity mActivity) {
		super(mActivity);
		mHandler = mActivity.getDefaultHandler();
		this.mActivity = mActivity;
		initView();
	}

	private void initView() {
		mDishCategories = new ArrayList<DishCategory>();
		mCategoryManager = mActivity
				.inflate(R.layout.category_manager);
		mCategoryManagerView = (ListView) mCategoryManager
				.findViewById(R.id.manager_category_lv);
		categoryNoDataLL = (LinearLayout) mCategoryManager
				.findViewById(R.id.layout_category_no_data);

		mCategoryManagerbottom = mActivity.inflate(R.layout.edit_category_bottom);
		uploadBtn = (Button) mCategoryManagerbottom
				.findViewById(R.id.upload_Btn);
		uploadBtn.setOnClickListener(this);
		noDataUploadBtn = (Button) mCategoryManager.findViewById(R.id.no_data_upload_Btn);
		noDataUploadBtn.setOnClickListener(this);
		mTakeoutCuisine = (TextView) mCategoryManager.findViewById(R.id.cuisine_type_takeout);
		mInsideCuisine = (TextView) mCategoryManager.findViewById(R.id.cuisine_type_inside);
		mInsideIndicator = mCategoryManager.findViewById(R.id.inside_indicator);
		mTakeoutIndicator = mCategoryManager.findViewById(R.id.takeout_indicator);
		mTakeoutCuisine.setOnClickListener(this);
		mInsideCuisine.setOnClickListener(this);

		// The footer is added before setAdapter, which older ListView versions require; it puts
		// the add button after the last category row.
		mCategoryManagerView.addFooterView(mCategoryManagerbottom);
		// The adapter starts with the same empty list as mDishCategories; later lists reach it
		// only through setData in setDishCategories.
		mDishCategoryAdapter = new CategoryManagerAdapter(mActivity, mDishCategories, mHandler);
		mCategoryManagerView.setAdapter(mDishCategoryAdapter);
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(mCategoryManager, params);

	}


	/**
	 * 加载类别
	 */
	public void requestDishCategorys() {
		// Replacing the field does not touch the adapter, which keeps showing its current rows
		// until setDishCategories supplies new data.
		mDishCategories = new ArrayList<DishCategory>();
		HashMap<String, String> bodyParams = new HashMap<String, String>();
		bodyParams.put("type", dishType + "");
		bodyParams.put("dish_statu", dishStatuFlag + "");
		RequestDishCategoryProtocol mRequestDishCategoryProtocol = new RequestDishCategoryProtocol(
				mActivity, mHandler);
		mRequestDishCategoryProtocol.setInput(bodyParams);
		mRequestDishCategoryProtocol.request();
	}

	/**
	 * 加载添加菜品类别
	 */

	private void addCategory(String CategoryName) {
		// Each failed validation opens a new dialog by calling addCategory again, passing the
		// typed text when it should be kept for editing.
		EtaokeDialog.Builder builderEdit = new EtaokeDialog.Builder(mActivity);
		builderEdit.setTitleVisible(false);
		final View viewEt = mActivity.inflate(R.layout.category_edit);
		final EditText categoryNameEt = (EditText) viewEt.findViewById(R.id.category_name);
		// A blank or whitespace-only name leaves the field empty.
		if (CategoryName != null && !CategoryName.trim().equals("")) {
			categoryNameEt.setText(CategoryName);
		}
		TextView categoryTitleTV = (TextView) viewEt.findViewById(R.id.tv_category_name);
		// The title follows the activity's current tab; for any other dish type the layout's
		// default title text stays.
		if (TYPE_TAKEOUT == mActivity.getCurrentDishType()) {
			categoryTitleTV.setText(mActivity.getString(R.string.takeout_category_manager));
		} else if (TYPE_INSIDE == mActivity.getCurrentDishType()) {
			categoryTitleTV.setText(mActivity.getString(R.string.inside_category_manager));
		}
		builderEdit.setContentView(viewEt);
		builderEdit.setPositiveButtonListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String categoryName = categoryNameEt.getText().toString();
				if (TextUtils.isEmpty(categoryName.trim())) {
					mActivity.showCenterToast(mActivity.getString(R.string.category_new_name), Toast.LENGTH_LONG);
					addCategory(null);
				} else if (categoryName.trim().substring(0, 1).matches("\\p{Punct}")) {
					mActivity.showCenterToast(mActivity.getString(R.string.dish_new_name_first), Toast.LENGTH_LONG);
					addCategory(categoryName);
				} else if (TYPE_TAKEOUT == mActivity.getCurrentDishType()) {
					int categoryType = 1;
					mActivity.showProgressDialog(R.string.loading);
					addDishCategorys(categoryName, categoryType);
				} else if (TYPE_INSIDE == mActivity.getCurrentDishType()) {
					int categoryType = 2;
					mActivity.showProgressDialog(R.string.loading);
					addDishCategorys(categoryName, categoryType);
				}
			}
		});
		builderEdit.setNegativeButtonListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builderEdit.create().show();
	}

	public void addDishCategorys(String categoryName, int categoryType) {
		HashMap<String, String> bodyParams = new HashMap<String, String>();
		// The name is trimmed before sending, matching the trimmed text that passed validation.
		bodyParams.put("dish_category_name", categoryName.trim());
		bodyParams.put("dish_category_type", categoryType + "");
		AddDishCategoryProtocol mAddDishCategoryProtocol = new AddDishCategoryProtocol(
				mActivity, mHandler);
		mAddDishCategoryProtocol.setInput(bodyParams);
		mAddDishCategoryProtocol.request();
	}

	/**
	 * Same toggle as setCategoryNoDataVisibility: exactly one of the list and the no-data layout
	 * is visible.
	 */
	public void setNoDataLayout(boolean noData) {
		if (noData) {
			mCategoryManagerView.setVisibility(View.GONE);
			categoryNoDataLL.setVisibility(View.VISIBLE);
		} else {
			mCategoryManagerView.setVisibility(View.VISIBLE);
			categoryNoDataLL.setVisibility(View.GONE);
		}
	}

	/**
	 * A null or empty list only shows the no-data layout; the adapter is not updated, so its
	 * previous rows remain behind the hidden list.
	 */
	public void setDishCategories(List<DishCategory> dishCategorys) {
		mDishCategories = dishCategorys;
		if (mDishCategories != null && mDishCategories.size() != 0) {
			if (mDishCategoryAdapter != null) {
				mDishCategoryAdapter.setData(mDishCategories);
				mDishCategoryAdapter.notifyDataSetChanged();
				invalidate();
			}
			setCategoryNoDataVisibility(false);
		} else {
			setCategoryNoDataVisibility(true);
		}
	}

	public void setCategoryNoDataVisibility(boolean noData) {
		if (noData) {
			categoryNoDataLL.setVisibility(View.VISIBLE);
			mCategoryManagerView.setVisibility(View.GONE);
		} else {
			mCategoryManagerView.setVisibility(View.VISIBLE);
			categoryNoDataLL.setVisibility(View.GONE);
		}
	}

	@Override
	public void show() {
		this.isShowing = true;
		mActivity.setTitleText(mActivity
				.getString(R.string.category_manager));
		setVisibility(VISIBLE);
		// Categories are reloaded on every show, using the activity's current status flag and dish
		// type rather than this view's fixed fields.
		mActivity.requestDishCategories(mActivity.getCurrentStatuFlag(), mActivity.getCurrentDishType());
		showTypeIndicator();
	}

	/**
	 * Any dish type other than takeout highlights the inside tab.
	 */
	private void showTypeIndicator() {
		if (TYPE_TAKEOUT == mActivity.getCurrentDishType()) {
			mTakeoutIndicator.setVisibility(View.VISIBLE);
			mTakeoutCuisine.setTextColor(mActivity.getResColor(R.color.blue_text));
			mInsideIndicator.setVisibility(View.INVISIBLE);
			mInsideCuisine.setTextColor(mActivity.getResColor(R.color.menu_manager_indicator_unselected));
		} else {
			mTakeoutIndicator.setVisibility(View.INVISIBLE);
			mTakeoutCuisine.setTextColor(mActivity.getResColor(R.color.menu_manager_indicator_unselected));
			mInsideIndicator.setVisibility(View.VISIBLE);
			mInsideCuisine.setTextColor(mActivity.getResColor(R.color.blue_text));
		}
	}

	@Override
	public boolean isShowing() {
		return this.isShowing;
	}

	@Override
	public void hide() {
		this.isShowing = false;
		setVisibility(GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cuisine_type_takeout:
			// Tapping the tab that is already selected does nothing, so no repeat request is made.
			// The request uses the activity's current status flag.
			if (TYPE_TAKEOUT != mActivity.getCurrentDishType()) {// 非外卖
				mTakeoutCuisine.setTextColor(mActivity.getResColor(R.color.blue_text));
				mTakeoutIndicator.setVisibility(View.VISIBLE);
				mInsideCuisine.setTextColor(mActivity.getResColor(R.color.menu_manager_indicator_unselected));
				mInsideIndicator.setVisibility(View.INVISIBLE);
				// The activity's dish type is updated before the request, so the reload uses the
				// newly selected tab.
				mActivity.setCurrentDishType(TYPE_TAKEOUT);
				mActivity.requestDishCategories(mActivity.getCurrentStatuFlag(), mActivity.getCurrentDishType());
			}
			break;
		case R.id.cuisine_type_inside:
			// Same steps as the takeout tab with the two tabs' roles swapped.
			if (TYPE_INSIDE != mActivity.getCurrentDishType()) {// 当前为外卖
				mInsideCuisine.setTextColor(mActivity.getResColor(R.color.blue_text));
				mInsideIndicator.setVisibility(View.VISIBLE);
				mTakeoutCuisine.setTextColor(mActivity.getResColor(R.color.menu_manager_indicator_unselected));
				mTakeoutIndicator.setVisibility(View.INVISIBLE);
				mActivity.setCurrentDishType(TYPE_INSIDE);
				mActivity.requestDishCategories(mActivity.getCurrentStatuFlag(), mActivity.getCurrentDishType());
			}
			break;
		case R.id.upload_Btn:
		// Both the footer button and the no-data button open an empty add dialog.
		case R.id.no_data_upload_Btn:
			addCategory(null);

			break;
		default:
			break;
		}
	}
}
