/*
 * Sends a restaurant registration request and reports the outcome to the handler. A true result
 * sends 100005 with the integer restaurant_id in obj. A false result sends 100006 with the
 * server's msg text. Any exception while parsing, such as a missing field or a non-JSON reply,
 * sends a bare 100006, and so does a request error.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

/**
 * 我的店铺注册
 */
@Deprecated
public class RestaurantRegisterProtocol extends OAuthBaseProtocol {

	public RestaurantRegisterProtocol(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public String getUrl() {
		return "/suppliers/register";
	}

	@Override
	public int httpType() {
		return 2;
	}

	@Override
	protected void onParseResponse(Object obj){
		try {
			JSONObject json=new JSONObject((String)obj);
			if(json!=null){
				boolean result = json.getBoolean("result");
				if(result){
					int restaurant_id = json.getInt("restaurant_id");
					Message msg = new Message();
					msg.obj = restaurant_id;
					msg.what = 100005;
					mHandler.sendMessage(msg);
				}else{
					String msgStr = json.getString("msg");
					Message msg = new Message();
					msg.what = 100006;
					msg.obj = msgStr;
					mHandler.sendMessage(msg);
				}
			
			}
		} catch (Exception e) {
			mHandler.sendEmptyMessage(100006);
		}
	}

	@Override
	protected void onRequestError(Object result) {
		mHandler.sendEmptyMessage(100006);
	}
}
