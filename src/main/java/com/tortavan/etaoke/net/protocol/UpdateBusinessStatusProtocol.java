/*
 * Sends a business-status change to /suppliers/convert/business_status with httpType 2. A
 * result_code of 0 sends 12347; any other code, a null body, bad JSON, a missing result_code or a
 * request error sends 12348.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;

import com.tortavan.etaoke.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class UpdateBusinessStatusProtocol extends OAuthBaseProtocol {

	public UpdateBusinessStatusProtocol(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public String getUrl() {
		return "/suppliers/convert/business_status";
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
					// getInt throws when result_code is absent, and the catch reports that as
					// 12348.
					int resultCode = jsonObject.getInt("result_code");
					if (resultCode == 0) {
						mHandler.sendEmptyMessage(12347);
					} else {
						mHandler.sendEmptyMessage(12348);
					}
				}
			} catch (JSONException e) {
				LogUtils.e(e);
				mHandler.sendEmptyMessage(12348);
			}
		} else {
			mHandler.sendEmptyMessage(12348);
		}
	}

	@Override
	protected void onRequestError(Object result) {
		mHandler.sendEmptyMessage(12348);
	}
	
}
