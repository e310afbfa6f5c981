/*
 * A list view that takes pull-to-refresh and load-more from EtaokeXListView;
 * setPullListViewListener adapts this class's own callback interface onto the parent's
 * IXListViewListener.
 */
package com.tortavan.etaoke.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 分组列表（配 {@link FatListViewAdapter}），下拉刷新/加载更多同 {@link EtaokeXListView}。
 */
public class FatListView extends EtaokeXListView {

	/** 下拉刷新 / 加载更多的回调 */
	public interface IPullListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	public FatListView(Context context) {
		super(context);
	}

	public FatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FatListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Null clears the parent's listener rather than being wrapped, so no callback is left that
	 * would call into a null target.
	 */
	public void setPullListViewListener(final IPullListViewListener l) {
		setXListViewListener(l == null ? null : new IXListViewListener() {
			@Override
			public void onRefresh() {
				l.onRefresh();
			}

			@Override
			public void onLoadMore() {
				l.onLoadMore();
			}
		});
	}
}
