/*
 * Uploads a license photo to a path ending in the supplier id from mDataPref. The reply's "url"
 * string goes to mHandler as what 8242, and any failure posts an empty 8243.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadLicensePhotoProtocol extends OAuthBaseProtocol {

	public UploadLicensePhotoProtocol(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public String getUrl() {
		return "/picture/uploadLicensePhoto/" + mDataPref.getSupplierId();
	}


	@Override
	public int httpType() {
		return 5;
	}

	@Override
	protected void onParseResponse(Object obj) {
		String response = (String) obj;
		try {
			JSONObject jsonObj = new JSONObject(response);
			// getString throws when "url" is absent, so a reply without it also ends in the empty
			// 8243 message.
			String url = jsonObj.getString("url");
			Message msg = new Message();
			msg.what = 8242;
			msg.obj = url;
			mHandler.sendMessage(msg);
		} catch (JSONException e) {
			LogUtils.e(e);
			mHandler.sendEmptyMessage(8243);
		}
	}

	@Override
	protected void onRequestError(Object result) {
		mHandler.sendEmptyMessage(8243);
	}
}
