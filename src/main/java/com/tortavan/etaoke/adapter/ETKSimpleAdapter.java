/*
 * Generic list adapter base that keeps a list of items and passes each item, with its position, to
 * the subclass's getItemView. getView is final, so all row building goes through that one hook. A
 * null list given to the constructor becomes an empty ArrayList, so add and clear work right away.
 */
package com.tortavan.etaoke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ETKSimpleAdapter<T> extends BaseAdapter {

	public ETKSimpleAdapter(Context c) {
		this(c, null);
	}
	
	public ETKSimpleAdapter(Context c, List<T> list){
		mContext = c;
		mInflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (list != null) {
			mData = list;
		} else {
			mData = new ArrayList<T>();
		}
	}
	
	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}
	
	/**
	 * Both add overloads do nothing when setData has set the list to null; they only change the
	 * data, and the caller must still refresh the view.
	 */
	public void add(T t) {
		if (mData != null) {
			mData.add(t);
		}
	}

	public void add(List<T> t) {
		if (mData != null) {
			mData.addAll(t);
		}
	}
	
	/**
	 * Stores the given list itself, so later add and clear calls change the caller's list. Passing
	 * null makes getCount return 0.
	 */
	public void setData(List<T> list) {
		mData = list;
	}
	
	public void clear() {
		if (mData != null) {
			mData.clear();
		}
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		return getItemView(getItem(position), position, convertView, parent);
	}
	
	public abstract View getItemView(T entity, int position, View convertView, ViewGroup parent);

	private List<T> mData;
	
	protected Context mContext;
	protected LayoutInflater mInflater;
}
