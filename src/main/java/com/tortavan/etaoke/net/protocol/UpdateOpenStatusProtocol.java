/*
 * Sends an open-status change to /suppliers/convert/open_status with httpType 2. A result_code of
 * 0 sends 12333; any other code, a null body, bad JSON, a missing result_code or a request error
 * sends 12334.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;

import com.tortavan.etaoke.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateOpenStatusProtocol extends OAuthBaseProtocol {
	
	public UpdateOpenStatusProtocol(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public String getUrl() {
		return "/suppliers/convert/open_status";
	}

	@Override
	public int httpType() {
		return 2;
	}

	@Override
	protected void onParseResponse(Object obj) {
		if (obj != null) {
			try {
				JSONObject jsonObject = new JSONObject((String) obj);
				if (jsonObject != null) {
					// Success is keyed on a zero result_code, unlike the true or 1 result that the
					// order-update protocols check.
					int resultCode = jsonObject.getInt("result_code");
					if (resultCode == 0) {
						mHandler.sendEmptyMessage(12333);
					} else {
						mHandler.sendEmptyMessage(12334);
					}
				}
			} catch (JSONException e) {
				LogUtils.e(e);
				mHandler.sendEmptyMessage(12334);
			}
		} else {
			mHandler.sendEmptyMessage(12334);
		}
	}

	@Override
	protected void onRequestError(Object result) {
		mHandler.sendEmptyMessage(12334);
	}
	
}
