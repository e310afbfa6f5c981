/*
 * Appends a load-more row to a paged list and requests the next page when that row is rendered.
 * Subclasses supply the item count, the rows and the paging callback. mLoading blocks repeat
 * requests until the subclass calls setLoading(false).
 */
package com.tortavan.etaoke.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 分页列表适配器：可加载更多且 hasMore() 时末尾多一行"加载更多"；
 * 该行显示时（未在加载中）请求下一页 onLoadMore(getCurrentPage()+1, PAGE_SIZE)，页码随之前进。
 */
public abstract class AsyncLoadingAdapter extends BaseAdapter {

	private static final int PAGE_SIZE = 20;
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_MORE = 1;

	private boolean mMoreEnabled = true;
	private boolean mLoading = false;
	private int mCurrentPage = 1;

	public AsyncLoadingAdapter(Context context) {
	}

	public abstract int getItemCount();

	public abstract boolean hasMore();

	public abstract View getMoreView(int position, View convertView, ViewGroup parent);

	/** 请求第 page 页（每页 requestSize 条） */
	protected abstract int onLoadMore(int page, int requestSize);

	protected abstract View getItemView(int position, View convertView, ViewGroup parent);

	public void setMoreEnabled(boolean enabled) {
		mMoreEnabled = enabled;
	}

	public void setLoading(boolean loading) {
		mLoading = loading;
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	public void setCurrentPage(int page) {
		mCurrentPage = page;
	}

	private boolean showMore() {
		return mMoreEnabled && hasMore();
	}

	@Override
	public int getCount() {
		// With 20 items and more to load, the count is 21 and position 20 is the more row.
		return getItemCount() + (showMore() ? 1 : 0);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Any position past the items is the more row, so the two view types keep recycled item
		// views apart from it.
		return position < getItemCount() ? TYPE_ITEM : TYPE_MORE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position < getItemCount()) {
			return getItemView(position, convertView, parent);
		}
		// Rendering the row starts the load, and mLoading stops the list from requesting again on
		// every redraw.
		if (!mLoading) {
			mLoading = true;
			// The page starts at 1, so the first request is for page 2; the page number advances
			// before the call.
			mCurrentPage++;
			onLoadMore(mCurrentPage, PAGE_SIZE);
		}
		return getMoreView(position, convertView, parent);
	}
}
