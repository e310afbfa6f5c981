/*
 * A keyboard key that shows a PopKeyboardViewUtil preview while it is focused, pressed or
 * selected, and dismisses the preview otherwise. The "abc" and "123" switch keys get no preview.
 */
package com.tortavan.etaoke.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tortavan.etaoke.utils.PopKeyboardViewUtil;

public class KeyboardKeyView extends TextView {

	private PopKeyboardViewUtil popUtil;

	public KeyboardKeyView(Context context) {
		super(context);
	}

	public KeyboardKeyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();

		int[] drawableState = getDrawableState();

		// The first matching state decides; if no state matches, the preview is dismissed.
		for (int i : drawableState) {
			if (i == android.R.attr.state_focused
					|| i == android.R.attr.state_pressed
					|| i == android.R.attr.state_selected) {
				// 过滤掉不显示pop的键
				if ("abc".equals(getText().toString())
						|| "123".equals(getText().toString())) {
					return;
				}
				showPop();
				return;
			}
		}
		dismissPop();

	}

	private void showPop() {
		// The preview helper is created on first use and reused afterwards.
		if (popUtil == null) {
			popUtil = new PopKeyboardViewUtil(getContext(), this);
		}
		popUtil.show();
	}

	private void dismissPop() {
		if (popUtil != null) {
			popUtil.dismiss();
		}
	}
}
