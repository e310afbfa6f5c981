/*
 * A plain TextView whose only addition, setCText, passes the string straight to setText.
 */
package com.tortavan.etaoke.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 订单行里的平台/状态标签。
 */
public class CustomTextView2 extends TextView {

	public CustomTextView2(Context context) {
		super(context);
	}

	public CustomTextView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCText(String text) {
		setText(text);
	}
}
