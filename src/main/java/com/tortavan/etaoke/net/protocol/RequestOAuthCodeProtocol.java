package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.net.GeneralID;
import com.tortavan.etaoke.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseProtocol, not OAuthBaseProtocol. It requests the authorization code, which is sent
 * with what GET_TOKEN_CODE_SUCCESS.
 */
public class RequestOAuthCodeProtocol extends BaseProtocol {
	/**
	 * URL
	 */
	private static final String URL = "/OAuth2/authorize";

	public RequestOAuthCodeProtocol(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public String getUrl() {
		return URL;
	}

	@Override
	public int httpType() {
		return 1;
	}

	@Override
	protected void onParseResponse(Object obj) {
		// A null body is ignored; a body that is not JSON or lacks "code" is logged and
		// reported to the handler with what GET_TOKEN_CODE_FAIL.
		if (obj != null) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject((String) obj);
				String code = jsonObject.getString("code");
				Message msg = new Message();
				msg.what = GeneralID.GET_TOKEN_CODE_SUCCESS;
				msg.obj = code;
				
				mHandler.sendMessage(msg);
			} catch (JSONException e) {
				LogUtils.e(e);
				mHandler.sendEmptyMessage(GeneralID.GET_TOKEN_CODE_FAIL);
			}
		}
	}

	@Override
	protected void onRequestError(Object result) {
		mHandler.sendEmptyMessage(GeneralID.GET_TOKEN_CODE_FAIL);
	}

}
