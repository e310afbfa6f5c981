/*
 * Submits supplier profile edits to /suppliers/edit with httpType 2 and maps the boolean result to
 * 12327 for success or 12330 for failure.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;

import org.json.JSONObject;

public class UpdateSupplierInfoProtocol extends OAuthBaseProtocol {

	public UpdateSupplierInfoProtocol(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public String getUrl() {
		return "/suppliers/edit";
	}

	@Override
	public int httpType() {
		return 2;
	}

	@Override
	protected void onParseResponse(Object obj) {
		try {
			JSONObject jObj = new JSONObject((String) obj);
			if (jObj != null) {
				boolean result = jObj.getBoolean("result");
				if (result) {
					mHandler.sendEmptyMessage(12327);
				} else {
					mHandler.sendEmptyMessage(12330);
				}
			}
		} catch (Exception e) {
			// Every exception is caught here, not only JSONException, so bad JSON or a missing
			// result field also ends as 12330.
			mHandler.sendEmptyMessage(12330);
		}
	}

	@Override
	protected void onRequestError(Object result) {
		mHandler.sendEmptyMessage(12330);
	}
}
