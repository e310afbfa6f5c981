/*
 * Validates the user and sends 8233 when result is true, otherwise 8234.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证用户接口
 */
public class RequestVerificationUserProtocol extends OAuthBaseProtocol{
	
	public RequestVerificationUserProtocol(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public String getUrl() {
		return "/user/validate";
	}

	@Override
	public int httpType() {
		return 2;
	}

	@Override
	protected void onParseResponse(Object res) {

		JSONObject json;
		try {
			json = new JSONObject((String)res);
			boolean result=json.getBoolean("result");
			if(result){
				mHandler.sendEmptyMessage(8233);
			}else{
				// Only this branch attaches the server's msg text; if msg is missing, the catch
				// sends 8234 with no object, as do unreadable responses and request errors.
				String outMsg=json.getString("msg");
				Message msg=new Message();
				msg.what=8234;
				msg.obj=outMsg;
				mHandler.sendMessage(msg);
			}

		} catch (JSONException e) {
			LogUtils.e(e);
			mHandler.sendEmptyMessage(8234);
		}
	}

	@Override
	protected void onRequestError(Object result) {
		mHandler.sendEmptyMessage(8234);
	}


}
