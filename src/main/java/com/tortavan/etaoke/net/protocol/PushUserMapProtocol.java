/*
 * Posts to the pushUserMap endpoint without an OAuth header and only logs the outcome. It logs
 * success when the reply's boolean result is true, and failure for false, malformed or null
 * replies and for request errors. It never messages the handler, so callers receive no notice of
 * the result.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;

import com.tortavan.etaoke.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PushUserMapProtocol extends BaseProtocol{

	
	public PushUserMapProtocol(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public String getUrl() {
		return "/pushUserMap";
	}

	@Override
	public int httpType() {
		return 2;
	}

	@Override
	protected void onParseResponse(Object data) {
		if(data != null){
			try {
				JSONObject mJObject = new JSONObject((String) data);
				if(mJObject != null){
					// A missing or non-boolean result throws and is logged as a failure by the
					// catch.
					boolean result = mJObject.getBoolean("result");
					if(!result){
						LogUtils.i("PUSH user bind/unbind failed!!!");
					} else {
						LogUtils.i("PUSH user bind/unbind success");
					}
				}
			} catch (JSONException e) {
				LogUtils.e(e);
				LogUtils.i("PUSH user bind/unbind failed!!!");
			}
		}else{
			LogUtils.i("PUSH user bind/unbind failed!!!");
		}
	}

	@Override
	protected void onRequestError(Object error) {
		LogUtils.i("PUSH user bind/unbind failed!!!");
	}

}
