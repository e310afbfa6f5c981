/*
 * Binds a paged list of dishes to a ListView row by row and asks the hosting menu screen for more
 * dishes while fewer than the category total are loaded. The base adapter calls getItemView for
 * dish rows, getMoreView for the trailing loading row, hasMore to decide whether that row applies,
 * and onLoadMore to start the next page. Loaded dishes come back through setData, so the list
 * replaced there is the one hasMore measures against the current category's total.
 */
package com.tortavan.etaoke.adapter;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.TortavanBaseActivity;
import com.tortavan.etaoke.activity.MenuManagerActivity;
import com.tortavan.etaoke.app.TortavanApplication;
import com.tortavan.etaoke.holder.DishHolder;
import com.tortavan.etaoke.model.DishInfo;
import com.tortavan.etaoke.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DishAdapter extends AsyncLoadingAdapter {

	private TortavanBaseActivity mActivity;
	private List<DishInfo> mDishes;
	private Handler mHandler;
	private ListView mListView;
	private View mMoreView;

	public DishAdapter(TortavanBaseActivity context, List<DishInfo> dishes, Handler handler, ListView listView) {
		super(context);
		this.mActivity = context;
		this.mListView = listView;
		this.mDishes = dishes;
		mHandler = handler;
	}
	
	public void setData(List<DishInfo> data) {
		this.mDishes = data;
	}

	@Override
	public Object getItem(int position) {
		return mDishes == null ? null : mDishes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemCount() {
		return mDishes == null ? 0 : mDishes.size();
	}

	/**
	 * Returns true only while the host is a MenuManagerActivity with a selected category and the
	 * loaded count is below that category's dish total; for example, 15 loaded of 40 gives true,
	 * and 40 of 40 gives false.
	 */
	@Override
	public boolean hasMore() {
		if(mDishes != null && mActivity instanceof MenuManagerActivity && ((MenuManagerActivity) mActivity).getCurrentDishCategory() != null){
			return mDishes.size() < ((MenuManagerActivity) mActivity).getCurrentDishCategory().getDishTotal() ? true : false;
		}
		return false;
	}

	/**
	 * The loading row is inflated once and then reused for every call, so all positions share one
	 * view instance.
	 */
	@Override
	public View getMoreView(int position, View convertView, ViewGroup parent) {
		if(mMoreView == null) {
			mMoreView = mActivity.inflate(R.layout.list_load_more);
		}
		return mMoreView;
	}

	/**
	 * Requires the host to be a MenuManagerActivity, because the cast fails otherwise. It forwards
	 * the current category, status flag and page to the activity with a page size of 20, and the
	 * results arrive later through setData.
	 */
	@Override
	protected int onLoadMore(int page, int requestSize) {
		MenuManagerActivity activity = (MenuManagerActivity)mActivity;
		activity.requestMoreDishInfos(activity.getCurrentDishCategory(), activity.getCurrentStatuFlag(), page, 20);
		return 0;
	}

	protected int getMoreData(List<DishInfo> outList, int start, int count) {
		return 0;
	}

	/**
	 * A new row builds its DishHolder and stores it in the view's tag, while a recycled row takes
	 * its holder back from the tag. setupHolder then rebinds every field, so a reused row never
	 * keeps the previous dish's values.
	 */
	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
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

	/**
	 * Writes the dish into the holder and fills in name, formatted price plus currency label, and
	 * picture. Status 1 shows only the take-offline control; any other status shows only the
	 * bring-online control.
	 */
	private void setupHolder(DishHolder holder, DishInfo dishInfo, int position) {
		if (holder != null){
			holder.setData(dishInfo);
			holder.dishName.setText(dishInfo.getDishName());
			holder.dishPrice.setText(StringUtils.formatPrice(dishInfo.getPrice()) + mActivity.getString(R.string.yuan));
	
			// The picture URL is stored in the image view's tag before the asynchronous load
			// starts, so each recycled image view is marked with the dish it currently shows.
			holder.dishImg.setTag(dishInfo.getPictureUrl());
			ImageLoader.getInstance().displayImage(dishInfo.getPictureUrl(), holder.dishImg,
					TortavanApplication.getDefaultImageLoaderOptions(),
					TortavanApplication.getDefaultAnimateFirstListener());
	
			if (dishInfo.getStatus() == 1) { // 在售
				holder.online2offline.setVisibility(View.VISIBLE);
				holder.offline2online.setVisibility(View.GONE);
			} else {
				holder.offline2online.setVisibility(View.VISIBLE);
				holder.online2offline.setVisibility(View.GONE);
			}
		}
	}

}
