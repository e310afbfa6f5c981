/*
 * Submits a password change and reports the outcome to the handler as message 12335 when the
 * reply's boolean result is true, or as 12336 otherwise. A failure carries the non-blank msg text
 * as obj. Malformed JSON, a missing field or a request error send 12336 with no obj.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 *
 */
public class ModifyPasswordProtocol extends OAuthBaseProtocol{

	
	@Override
	public int httpType() {
		return 2;
	}
	
	public ModifyPasswordProtocol(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	protected void onParseResponse(Object data) {
		
		try {
			JSONObject jsonObject =  new JSONObject((String)data);
			// getBoolean throws when result is absent or not a boolean, and that is routed to the
			// catch as a failure.
			boolean result = jsonObject.getBoolean("result");
			if(result){
				mHandler.sendEmptyMessage(12335);
			}else{
				String msg = jsonObject.getString("msg");
				if(msg != null && !"".equals(msg.trim())){
					Message message = new Message();
					message.what = 12336;
					message.obj = msg;
					mHandler.sendMessage(message);
				}else{
					mHandler.sendEmptyMessage(12336);
				}
			}
		} catch (JSONException e) {
			LogUtils.e(e);
			mHandler.sendEmptyMessage(12336);
		}
	}

	@Override
	protected void onRequestError(Object error) {
		mHandler.sendEmptyMessage(12336);
	}

	@Override
	public String getUrl() {
		return "/user/modifypwd";
	}

}
