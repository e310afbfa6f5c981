/*
 * Holds list data for subclasses and refreshes the list on every change. Subclasses supply getView
 * and getItemId.
 */
package com.tortavan.etaoke.adapter;

import android.widget.BaseAdapter;

import com.tortavan.etaoke.activity.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：数据放在 mData（不为 null），子类只实现 getView/getItemId。
 * setData/addData/clear 之后列表随之刷新（调用方多不再 notifyDataSetChanged()）。
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public abstract class ETKBaseAdapter extends BaseAdapter {

	protected BaseActivity mContext;
	protected List mData = new ArrayList();
	protected ImageLoader mImageLoader;

	public ETKBaseAdapter(BaseActivity context) {
		mContext = context;
		// The shared image loader instance, for subclasses that show pictures.
		mImageLoader = ImageLoader.getInstance();
	}

	/** 替换数据；null 清空 */
	public void setData(List data) {
		// Copies into a fresh list, so later changes to the caller's list do not reach the
		// adapter.
		mData = new ArrayList();
		if (data != null) {
			mData.addAll(data);
		}
		notifyDataSetChanged();
	}

	/** 追加一页数据 */
	public void addData(List data) {
		if (data != null) {
			// A null list appends nothing but still refreshes.
			mData.addAll(data);
		}
		notifyDataSetChanged();
	}

	public void clear() {
		mData.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}
}
