/*
 * Sends a delete-dish request to a path built from the supplier id and turns the reply into
 * handler messages. It sends 8219 when the JSON field "result" is true, and 8220 when it is false,
 * when the JSON can't be read or when the request fails. A null response sends no message at all.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;

import com.tortavan.etaoke.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteDishProtocol extends OAuthBaseProtocol {

	public DeleteDishProtocol(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	protected void onParseResponse(Object obj) {
		if (null != obj) {
			try {
				final JSONObject categoryObject = new JSONObject((String) obj);
				parseDish(categoryObject);
			} catch (final JSONException e) {
				LogUtils.e(e);
				mHandler.sendEmptyMessage(8220);
			}
		}
	}

	/**
	 * A missing "result" throws JSONException, which onParseResponse turns into 8220.
	 */
	private void parseDish(JSONObject categoryObject) throws JSONException {
		final boolean success = (Boolean) categoryObject.get("result");
		if (success) {
			mHandler.sendEmptyMessage(8219);
		} else {

			mHandler.sendEmptyMessage(8220);
		}
	}

	@Override
	protected void onRequestError(Object result) {
		mHandler.sendEmptyMessage(8220);
	}

	@Override
	public String getUrl() {
		// The supplier id comes from mDataPref, so an id of 42 gives "/etkorders/42/delete_dish".
		final String url = "/etkorders/" + mDataPref.getSupplierId()
				+ "/delete_dish";
		return url;
	}

	@Override
	public int httpType() {

		return 4;
	}

}
