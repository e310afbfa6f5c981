/*
 * Uploads a shop banner image to a path ending in the supplier id from mDataPref. The reply's
 * "url" string goes to mHandler as UPLOAD_BANNER_SUCCESS, while a request error or an unparsable
 * reply posts an empty UPLOAD_BANNER_FAIL.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadWechatShopBannerProtocol extends OAuthBaseProtocol {

	/**
	 * These are the msg.what codes the caller checks. On success msg.obj holds the uploaded image
	 * URL, and on failure it is null.
	 */
	public static final int UPLOAD_BANNER_SUCCESS = 10001;
	public static final int UPLOAD_BANNER_FAIL = 10002;

	public UploadWechatShopBannerProtocol(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public String getUrl() {
		return "/picture/WechatShopsUpload/" + mDataPref.getSupplierId();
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
			// A missing "url" makes getString throw, which sends UPLOAD_BANNER_FAIL.
			String url = jsonObj.getString("url");
			Message msg = new Message();
			msg.what = UPLOAD_BANNER_SUCCESS;
			msg.obj = url;
			mHandler.sendMessage(msg);
		} catch (JSONException e) {
			LogUtils.e(e);
			mHandler.sendEmptyMessage(UPLOAD_BANNER_FAIL);
		}
	}

	@Override
	protected void onRequestError(Object result) {
		mHandler.sendEmptyMessage(UPLOAD_BANNER_FAIL);
	}
}
