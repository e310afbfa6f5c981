/*
 * Loads a remote image into a list row's ImageView and, when no usable image exists, hides the
 * ImageView and shows a platform name in a TextView instead. loadImage either falls back at once
 * or queues a Volley request on the application-wide request queue. The early return, a null
 * bitmap and a request error all use the same fallback, setNetPlatformName. Views are found by tag
 * inside the list view at the moment of use rather than held, so a row whose tag has since changed
 * is left untouched.
 */
package com.tortavan.etaoke.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.tortavan.etaoke.R;
import com.tortavan.etaoke.app.TortavanApplication;
import com.tortavan.etaoke.widget.EtaokeXListView;

public class ImageUtils {
    public static void loadImage(final Context context,final String url, final String tagUrl,final String textUrl,final EtaokeXListView mXView,final String platformName) {
        // A null, blank or literal "null" URL in any case, such as " NULL ", counts as missing and
        // shows the name without any network request.
        if (url == null || "".equals(url.trim()) || "null".equals(url.toLowerCase().trim())) {
        	final ImageView tmpImg = ((ImageView)mXView.findViewWithTag(tagUrl));
			final TextView tmpTextView = ((TextView)mXView.findViewWithTag(textUrl));
			// Both views must still carry their tags; if either lookup returns null nothing is
			// changed.
			if (null != tmpImg && null != tmpTextView) {
				setNetPlatformName(context,platformName,tmpImg,tmpTextView);
			}
        	return;
        }
		// Decoded bitmaps are limited to 300 by 300 pixels in ARGB_8888, and because the listeners
		// run only after the response arrives, the views are looked up again by tag there.
		ImageRequest imageRequest = new ImageRequest(url,
				new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap response) {
						final ImageView tmpImg = ((ImageView)mXView.findViewWithTag(tagUrl));
						final TextView tmpTextView = ((TextView)mXView.findViewWithTag(textUrl));
						if (null != tmpImg && null != tmpTextView) {
							if (response != null) {
								tmpImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
						    	tmpImg.setImageBitmap(response);
							} else {
								setNetPlatformName(context,platformName,tmpImg,tmpTextView);
							}
						}
					}
		}, 300, 300, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				final ImageView tmpImg = ((ImageView)mXView.findViewWithTag(tagUrl));
				final TextView tmpTextView = ((TextView)mXView.findViewWithTag(textUrl));
				if (null != tmpImg && null != tmpTextView) {
					setNetPlatformName(context,platformName,tmpImg,tmpTextView);
				}
			}
		});

		TortavanApplication.getInstance().getRequestQueue().add(imageRequest);
	}

    private static void setNetPlatformName(Context context,String platformName,final ImageView asynImage,final TextView asynTextView) {
    	asynImage.setVisibility(View.GONE);
    	asynTextView.setVisibility(View.VISIBLE);
    	// Same missing-value rule as for the URL: null, blank or "null" in any case shows the
    	// unknown-platform string resource instead.
    	if (null == platformName || "".equals(platformName.trim()) || "null".equals(platformName.toLowerCase().trim())) {
			asynTextView.setText(context.getString(R.string.unkown_platform_name));
		} else {
			asynTextView.setText(platformName);
		}
    }
	
	/**
	 * Cancels queued requests whose Volley tag equals the given context.
	 */
	public static void cancelAllImageRequests(Context context){
		TortavanApplication.getInstance().getRequestQueue().cancelAll(context);
	}
}
