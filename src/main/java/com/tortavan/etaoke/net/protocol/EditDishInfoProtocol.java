/*
 * Posts dish edits to a path built from the supplier id and maps the reply to handler codes. It
 * sends 8217 when "result" is true, 8218 when it is false, when the JSON is bad or when the
 * request fails, and 8230 when the response object is null. On a false result the server's "msg"
 * text, if it is not empty, is attached as msg.obj.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tortavan.etaoke.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EditDishInfoProtocol extends OAuthBaseProtocol {

	public EditDishInfoProtocol(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	protected void onParseResponse(Object obj) {
		if (null == obj) {
			mHandler.sendEmptyMessage(8230);
			return;
		}
		try {
			final JSONObject jsonObj = new JSONObject((String) obj);
			final boolean result = jsonObj.getBoolean("result");
			if (result) {
				mHandler.sendEmptyMessage(8217);
			} else {

				final Message ms = new Message();
				// "msg" must be present: if it is absent, getString throws and the catch sends a
				// bare 8218 instead.
				if (!TextUtils.isEmpty(jsonObj.getString("msg"))) {
					ms.obj = jsonObj.getString("msg");
				}
				ms.what = 8218;
				mHandler.sendMessage(ms);
			}
		} catch (final JSONException e) {
			LogUtils.e(e);
			mHandler.sendEmptyMessage(8218);
		}

	}

	@Override
	protected void onRequestError(Object result) {
		mHandler.sendEmptyMessage(8218);
		return;
	}

	@Override
	public String getUrl() {
		// The supplier id comes from mDataPref, so an id of 42 gives
		// "/etkorders/42/update_dish_info".
		final String url = "/etkorders/" + mDataPref.getSupplierId()
				+ "/update_dish_info";
		return url;
	}

	@Override
	public int httpType() {
		return 3;
	}

}
