/*
 * Shows dishes in a ListView through a plain BaseAdapter with no paging. The constructor receives
 * the dish list, and setData replaces it. Each row's DishHolder is kept in the row view's tag and
 * rebound on every getView call. The scroll listener callbacks are present but do nothing.
 */
package com.tortavan.etaoke.adapter;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.TortavanBaseActivity;
import com.tortavan.etaoke.app.TortavanApplication;
import com.tortavan.etaoke.holder.DishHolder;
import com.tortavan.etaoke.model.DishInfo;
import com.tortavan.etaoke.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DishAdapter_bak extends BaseAdapter implements AbsListView.OnScrollListener {
	private TortavanBaseActivity mActivity;
	private List<DishInfo> mDishes;
	private Handler mHandler;

	private ListView mListView;

	public DishAdapter_bak(TortavanBaseActivity context, List<DishInfo> dishes, Handler handler, ListView listView) {
		super();
		this.mActivity = context;
		this.mListView = listView;
		this.mDishes = dishes;
		mHandler = handler;
	}

	/**
	 * Reports 0 rows when no list is set, so the ListView asks for no views in that case.
	 */
	@Override
	public int getCount() {
		return mDishes == null ? 0 : mDishes.size();
	}

	@Override
	public Object getItem(int position) {
		return mDishes == null ? null : mDishes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A recycled row gets its holder back from the tag set when the row was first inflated. The
	 * dish passed to the DishHolder constructor is overwritten by setupHolder's setData on every
	 * call.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final DishInfo dishInfo = mDishes.get(position);

		DishHolder dishHolder = null;

		if (convertView == null) {
			convertView = mActivity.inflate(R.layout.dish_info_item);
			dishHolder = new DishHolder(mActivity, convertView, dishInfo, mHandler);
			convertView.setTag(dishHolder);
		} else {
			dishHolder = (DishHolder) convertView.getTag();
		}

		setupHolder(dishHolder, dishInfo, position);
		return convertView;
	}
	
	public void setData(List<DishInfo> data) {
		this.mDishes = data;
	}

	/**
	 * Unlike the paged adapter, this method has no null check, so it relies on every row view
	 * having been created by getView with a holder in its tag.
	 */
	private void setupHolder(DishHolder holder, DishInfo dishInfo, int position) {
		holder.setData(dishInfo);
		holder.dishName.setText(dishInfo.getDishName());
		holder.dishPrice.setText(StringUtils.formatPrice(dishInfo.getPrice()) + mActivity.getString(R.string.yuan));

		// 异步加载菜品图片
		holder.dishImg.setTag(dishInfo.getPictureUrl());
		ImageLoader.getInstance().displayImage(dishInfo.getPictureUrl(), holder.dishImg,
				TortavanApplication.getDefaultImageLoaderOptions(),
				TortavanApplication.getDefaultAnimateFirstListener());

		// Status 1 shows only the take-offline control, and any other status value shows only the
		// bring-online control, so exactly one of the two is visible.
		if (dishInfo.getStatus() == 1) { // 在售
			holder.online2offline.setVisibility(View.VISIBLE);
			holder.offline2online.setVisibility(View.GONE);
		} else {
			holder.offline2online.setVisibility(View.VISIBLE);
			holder.online2offline.setVisibility(View.GONE);
		}
	}

	/**
	 * Every scroll state falls into the default branch and returns without acting.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		default:
			return;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

}
