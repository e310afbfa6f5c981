/*
 * Adds nothing to NestedListView beyond its two constructors, so it lays out exactly as that class
 * does.
 */
package com.tortavan.etaoke.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 高度撑满全部行的列表，同 {@link NestedListView}。
 */
public class CustomFillListView extends NestedListView {

	public CustomFillListView(Context context) {
		super(context);
	}

	public CustomFillListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
