/*
 * Submits user feedback to "/feedback" and reports the outcome. It sends 12318 when the reply's
 * "result" is true, and 12319 for false, a null reply, unreadable JSON or a failed request.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;

import com.tortavan.etaoke.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackProtocol extends OAuthBaseProtocol {

	public FeedbackProtocol(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	protected void onParseResponse(Object obj) {
		if (null == obj) {
			mHandler.sendEmptyMessage(12319);
			return;
		}
		try {
			final JSONObject jsonObj = new JSONObject((String) obj);
			// getBoolean also accepts the strings "true" and "false"; any other value throws and
			// ends as 12319.
			final boolean result = jsonObj.getBoolean("result");
			if (result) {
				mHandler.sendEmptyMessage(12318);
			} else {
				mHandler.sendEmptyMessage(12319);
			}
		} catch (final JSONException e) {
			LogUtils.e(e);
			mHandler.sendEmptyMessage(12319);
		}
	}

	@Override
	protected void onRequestError(Object result) {
		mHandler.sendEmptyMessage(12319);
		return;
	}

	@Override
	public String getUrl() {
		final String url = "/feedback";
		return url;
	}

	@Override
	public int httpType() {
		return 2;
	}

}
