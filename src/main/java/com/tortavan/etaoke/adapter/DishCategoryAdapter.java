/*
 * Lists dish categories and highlights one row, the indicator position, which defaults to 0, so
 * the first row is marked until setIndicator is called. getView chooses the category for a
 * position, reuses or creates a DishCategoryHolder, and setupHolder writes the name and turns the
 * indicator on or off for that row.
 */
package com.tortavan.etaoke.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.TortavanBaseActivity;
import com.tortavan.etaoke.holder.DishCategoryHolder;
import com.tortavan.etaoke.model.DishCategory;

import java.util.List;

public class DishCategoryAdapter extends BaseAdapter {
	private int mIndicatorPosition;
	private TortavanBaseActivity mActivity;
	private List<DishCategory> mDishCategories;

	public DishCategoryAdapter(TortavanBaseActivity context, List<DishCategory> dishCategories) {
		super();
		this.mActivity = context;
		this.mDishCategories = dishCategories;
	}

	@Override
	public int getCount() {
		return mDishCategories == null ? 0 : mDishCategories.size();
	}

	@Override
	public Object getItem(int position) {
		return mDishCategories == null ? null : mDishCategories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Shared across getView calls. It holds the category of the most recent position that fell
	 * inside the list's bounds.
	 */
	private DishCategory dishCategory;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (mDishCategories.size() > position) {
			dishCategory = mDishCategories.get(position);
		}
		DishCategoryHolder dishCategoryHolder = null;
		// The holder is created with the whole category list. Its name view is looked up once and
		// cached, so recycled rows skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.dish_category_item, null);
			dishCategoryHolder = new DishCategoryHolder(mActivity, convertView, mDishCategories);
			dishCategoryHolder.dishCategoryName = (TextView) convertView.findViewById(R.id.dish_category_name);

			convertView.setTag(dishCategoryHolder);
		} else {
			dishCategoryHolder = (DishCategoryHolder) convertView.getTag();
		}

		setupHolder(dishCategoryHolder, dishCategory, position);
		return convertView;
	}

	public void setData(List<DishCategory> data) {
		this.mDishCategories = data;
	}

	/**
	 * Highlights a row only when its position equals mIndicatorPosition. For example, after
	 * setIndicator(2), row 2 gets true and every other row gets false.
	 */
	private void setupHolder(DishCategoryHolder holder, DishCategory dishCategory, int position) {
		if (dishCategory != null) {
			String categoryName = dishCategory.getCategoryName();
			holder.dishCategoryName.setText(categoryName);
		}

		if (mIndicatorPosition == position) {
			holder.setIndicator(true);
		} else {
			holder.setIndicator(false);
		}
	}

	/**
	 * This only stores the position. The highlight moves the next time rows are rebound, for
	 * example after notifyDataSetChanged.
	 */
	public void setIndicator(int position) {
		this.mIndicatorPosition = position;
	}

}
