/*
 * Shows cuisine names, marking checked entries with a blue name and a visible tick.
 */
package com.tortavan.etaoke.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.model.CuisineType;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜系列表：选中的菜系文字为蓝色并显示勾选图标。
 */
public class CuisineTypeAdapter extends BaseAdapter {

	private Activity mActivity;
	private List<CuisineType> mData = new ArrayList<CuisineType>();

	public CuisineTypeAdapter(Activity activity) {
		mActivity = activity;
	}

	public void setData(List<CuisineType> data) {
		// Keeps the caller's list rather than copying it, and does not refresh; the caller must
		// call notifyDataSetChanged.
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mActivity, R.layout.item_cuisine_type, null);
		}
		CuisineType item = mData.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.tv_cuisine_name);
		name.setText(item.getCuisineName());
		// Both branches set the icon and the colour, because a recycled row may carry the other
		// state.
		if (item.isChecked()) {
			convertView.findViewById(R.id.iv_cuisine_selected).setVisibility(View.VISIBLE);
			name.setTextColor(mActivity.getResources().getColor(R.color.text_color_blue));
		} else {
			// INVISIBLE keeps the icon's space, so the row layout stays the same either way.
			convertView.findViewById(R.id.iv_cuisine_selected).setVisibility(View.INVISIBLE);
			name.setTextColor(mActivity.getResources().getColor(R.color.text_color_gray_6));
		}
		return convertView;
	}
}
