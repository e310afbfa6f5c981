/*
 * Uploads a health-license photo with httpType 5 to a path keyed by the supplier id, using
 * BaseProtocol rather than the OAuth base. The url field of the JSON reply is sent as msg.obj with
 * 8244. A reply without url, bad JSON or a request error sends 8245.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadHealthLicensePhotoProtocol extends BaseProtocol {

	public UploadHealthLicensePhotoProtocol(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public String getUrl() {
		//the supplier_id must not null
		return "/picture/uploadHealthLicensePhoto/" + mDataPref.getSupplierId();
	}

	@Override
	public int httpType() {
		return 5;
	}

	@Override
	protected void onParseResponse(Object obj) {
		try {
			String imageUrl = new JSONObject((String) obj).getString("url");
			
			Message msg = new Message();
			msg.what = 8244;
			msg.obj = imageUrl;
			this.mHandler.sendMessage(msg);
		} catch (JSONException e) {
			LogUtils.e(e);
			this.mHandler.sendEmptyMessage(8245);
		}
	}

	@Override
	protected void onRequestError(Object result) {
		mHandler.sendEmptyMessage(8245);
	}
	
	
}
