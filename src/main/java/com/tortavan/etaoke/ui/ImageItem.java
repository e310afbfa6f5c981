/*
 * Contract for views that can start and cancel loading their images and that expose their root
 * view.
 */
package com.tortavan.etaoke.ui;

import android.view.View;

public interface ImageItem {

	public void loadImages();

	public void cancelLoadImages();

	public View getRootView();
}
