/*
 * Adapts a list of AreaBean entries to rows showing area id and name. The row at selectIndex is
 * drawn in black and all other rows in gray. Items are added one at a time, and the live list is
 * exposed through getAreaBeans.
 */
package com.tortavan.etaoke.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.model.AreaBean;

import java.util.ArrayList;

public class AreaSelectAdapter extends BaseAdapter {

	LayoutInflater layoutInflater = null;
	/**
	 * Defaults to 0, so the first row is highlighted until setSelectIndex is called.
	 */
	int selectIndex = 0;
	ArrayList<AreaBean> areaBeans;

	public AreaSelectAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
		areaBeans = new ArrayList<AreaBean>();
	}

	/**
	 * Neither this method nor setSelectIndex calls notifyDataSetChanged, so callers must call it
	 * to redraw the list.
	 */
	public void AddAreaBean(AreaBean areaBean) {
		areaBeans.add(areaBean);
	}

	public void setSelectIndex(int index) {
		this.selectIndex = index;
	}

	public ArrayList<AreaBean> getAreaBeans() {
		return areaBeans;
	}

	@Override
	public int getCount() {
		return areaBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return areaBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHold holder;
		if (view == null) {
			holder = new ViewHold();
			view = layoutInflater.inflate(R.layout.area_select_item, null);
			holder.areaItem = (TextView) view.findViewById(R.id.area_item);
			holder.areaId = (TextView) view.findViewById(R.id.area_id);
			view.setTag(holder);
		} else {
			holder = (ViewHold) view.getTag();
		}

		holder.areaId.setText(areaBeans.get(position).getAreaId());
		holder.areaItem.setText(areaBeans.get(position).getAreaName());
		// Gray is set on every bind so that a recycled row that was black loses the highlight.
		holder.areaItem.setTextColor(Color.GRAY);

		if (selectIndex == position)
			holder.areaItem.setTextColor(Color.BLACK);
		return view;
	}

	class ViewHold {
		public TextView areaId;
		public TextView areaItem;
	}

}
