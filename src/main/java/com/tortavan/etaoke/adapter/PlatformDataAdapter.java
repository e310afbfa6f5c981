/*
 * Shows takeout platforms, each with its name and an on/off image chosen by isOpened.
 */
package com.tortavan.etaoke.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.model.PlatformData;

import java.util.ArrayList;

/**
 * 外卖平台列表：平台名和开通状态开关图。
 */
public class PlatformDataAdapter extends BaseAdapter {

	private Activity mActivity;
	private ArrayList<PlatformData> mData = new ArrayList<PlatformData>();

	public PlatformDataAdapter(Activity activity) {
		mActivity = activity;
	}

	public void setData(ArrayList<PlatformData> data) {
		// Stores the caller's list by reference without refreshing; call notifyDataSetChanged
		// afterwards.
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
			convertView = View.inflate(mActivity, R.layout.item_platform_data, null);
		}
		// Every bind sets both name and image, so a recycled row never shows the previous
		// platform's state.
		PlatformData item = mData.get(position);
		((TextView) convertView.findViewById(R.id.tv_platform_name)).setText(item.getPlatformName());
		((ImageView) convertView.findViewById(R.id.iv_platform_status)).setImageResource(
				item.isOpened() ? R.drawable.open_on_normal : R.drawable.open_off_normal);
		return convertView;
	}
}
