/*
 * A plain ListView with the two common constructors and no refresh or load-more behaviour of its
 * own.
 */
package com.tortavan.etaoke.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 未登录首页的订单列表（只展示，无下拉刷新/加载更多）。
 */
public class NotLoginXListView extends ListView {

	public NotLoginXListView(Context context) {
		super(context);
	}

	public NotLoginXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
