/*
 * A plain FrameLayout with no added behavior; only the constructor used for XML inflation is
 * provided.
 */
package com.tortavan.etaoke.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ViewSwitcher extends FrameLayout {

	public ViewSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
