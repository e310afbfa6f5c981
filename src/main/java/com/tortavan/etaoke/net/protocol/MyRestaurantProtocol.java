/*
 * Loads the record served at the my_restaurant endpoint in two stages. onParseResponse checks the
 * status_code envelope and, only when it is 1, hands over to parseData. parseData turns the data
 * member into a MyRestaurantBean through BaseJson.parser and a Gson TypeToken. The handler
 * receives SUCCESS with the bean as obj, or FAILER, which carries status_message as obj when that
 * text is non-blank.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.model.MyRestaurantBean;
import com.tortavan.etaoke.utils.LogUtils;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

public class MyRestaurantProtocol extends OAuthBaseProtocol{

	public static final int FAILER = 1;
	public static final int SUCCESS = 2;

	public MyRestaurantProtocol(Context context, Handler handler) {
		super(context, handler);
	}
	@Override
	protected void onParseResponse(Object data) {
		try {
			JSONObject jsonObject = new JSONObject((String)data);
			int statusCode = jsonObject.getInt("status_code");
			if(statusCode == 1){
				parseData(jsonObject);
			}else{
				String statusMsg = jsonObject.getString("status_message");
				if(statusMsg == null || "".equals(statusMsg.trim())){
					mHandler.sendEmptyMessage(FAILER);
				}else{
					Message message = new Message();
					message.what = FAILER;
					message.obj = statusMsg;
					mHandler.sendMessage(message);
				}
			}
		} catch (JSONException e) {
			LogUtils.e(e);
			mHandler.sendEmptyMessage(FAILER);
		}
	}
	private void parseData(JSONObject jsonObject){
		MyRestaurantBean bean = null;
		try {
			// A null or absent data field leaves bean null, and that is reported below as FAILER
			// rather than as SUCCESS with a null obj.
			if(!jsonObject.isNull("data")){
				Object obj = jsonObject.get("data");
				String json = obj.toString();
				// The anonymous subclass captures MyRestaurantBean as the generic target type for
				// the parser. A null result from the parser is reported as FAILER.
				TypeToken<MyRestaurantBean> tt =new TypeToken<MyRestaurantBean>() {
				};
				bean = BaseJson.parser(tt, json);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(bean==null)
		{
			mHandler.sendEmptyMessage(FAILER);
		}
		else
		{
			// obtainMessage binds the message to mHandler, so sendToTarget delivers it to the same
			// handler that the failure paths use.
			Message msg=mHandler.obtainMessage();
			msg.what=SUCCESS;
			msg.obj=bean;
			msg.sendToTarget();
		}
	}
	@Override
	protected void onRequestError(Object error) {
		mHandler.sendEmptyMessage(FAILER);
	}

	@Override
	public String getUrl() {
		return "/suppliers/my_restaurant";
	}

	@Override
	public int httpType() {
		return 2;
	}

}
