/*
 * Lists the spice level strings from a resource array, one row per level.
 */
package com.tortavan.etaoke.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortavan.etaoke.R;

/**
 * 菜品辣度选项（R.array.hot_degree_array），每行一个单选圆点和辣度文字。
 */
public class HotDegreeAdapter extends BaseAdapter {

	private Activity mActivity;
	private String[] mDegrees;

	public HotDegreeAdapter(Activity activity) {
		mActivity = activity;
		// Read once; the count and the labels stay fixed for the adapter's life.
		mDegrees = activity.getResources().getStringArray(R.array.hot_degree_array);
	}

	@Override
	public int getCount() {
		return mDegrees.length;
	}

	@Override
	public Object getItem(int position) {
		return mDegrees[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are. Only the label is bound, and nothing here sets the
		// dot's checked state.
		if (convertView == null) {
			convertView = View.inflate(mActivity, R.layout.item_hot_degree, null);
		}
		((TextView) convertView.findViewById(R.id.hot_degree_tv)).setText(mDegrees[position]);
		return convertView;
	}
}
