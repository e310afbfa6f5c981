/*
 * Shows the order filter menu entries as centred TextViews, with text from getFormatTitle.
 */
package com.tortavan.etaoke.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortavan.etaoke.model.OrderFilterMenuItem;

import java.util.List;

/**
 * 订单筛选菜单（OrderFilterMenu）的条目：状态名与数量。
 */
public class OrderFilterMenuAdapter extends BaseAdapter {

	private Context mContext;
	private List<OrderFilterMenuItem> mItems;

	public OrderFilterMenuAdapter(Context context, List<OrderFilterMenuItem> items) {
		mContext = context;
		// Keeps the caller's list, so later edits appear after notifyDataSetChanged.
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) convertView;
		// Gravity and padding are set only on new views; recycled ones keep them.
		if (tv == null) {
			tv = new TextView(mContext);
			tv.setGravity(Gravity.CENTER);
			// Converts 10 dp to px, truncating: density 2.0 gives 20 px and density 1.33 gives 13
			// px.
			int pad = (int) (10 * mContext.getResources().getDisplayMetrics().density);
			tv.setPadding(pad, pad, pad, pad);
		}
		tv.setText(mItems.get(position).getFormatTitle());
		return tv;
	}
}
