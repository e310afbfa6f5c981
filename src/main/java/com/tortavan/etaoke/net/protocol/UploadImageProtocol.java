/*
 * Uploads a dish image to /file/uploaddish with httpType 5 and sends the url from the JSON reply
 * as msg.obj with 8227. A reply without url, unparsable JSON or a request error sends 8228.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadImageProtocol extends OAuthBaseProtocol {

	public UploadImageProtocol(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public String getUrl() {
		return "/file/uploaddish";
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
			msg.what = 8227;
			// msg.obj is the url as a String, so the handler reads it back by casting to String.
			msg.obj = imageUrl;
			this.mHandler.sendMessage(msg);
		} catch (JSONException e) {
			LogUtils.e(e);
			this.mHandler.sendEmptyMessage(8228);
		}
	}

	@Override
	protected void onRequestError(Object result) {
		mHandler.sendEmptyMessage(8228);
	}
	
	
}
