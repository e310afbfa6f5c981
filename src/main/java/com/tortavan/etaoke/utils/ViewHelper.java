/*
 * Wraps ImageView.setAlpha so callers can set an image's opacity through one static call.
 */
package com.tortavan.etaoke.utils;

import android.widget.ImageView;

/**
 * 视图属性辅助
 */
public final class ViewHelper {

	private ViewHelper() {
	}

	public static void setAlpha(ImageView view, float alpha) {
		view.setAlpha(alpha);
	}
}
