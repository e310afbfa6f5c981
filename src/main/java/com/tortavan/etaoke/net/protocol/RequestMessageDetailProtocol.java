/*
 * Requests the detail of one system message and sends the resulting MessageBean to the handler
 * with REQUEST_MESSAGE_DETAIL_SUCCESS. onParseResponse checks status_code and hands the body to
 * parseData only when it is 1. Any other code, bad JSON or a failed request sends
 * REQUEST_MESSAGE_DETAIL_FAILED.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.model.MessageBean;
import com.tortavan.etaoke.utils.LogUtils;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestMessageDetailProtocol extends OAuthBaseProtocol{

	public static final int REQUEST_MESSAGE_DETAIL_SUCCESS = 0x6e;
	public static final int REQUEST_MESSAGE_DETAIL_FAILED  = 0x6f;

	public RequestMessageDetailProtocol(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public String getUrl() {
		return "/SystemMessageStatusRecord/getMessageDetail";
	}

	@Override
	public int httpType() {
		return 1;
	}
    
	@Override
	protected void onParseResponse(Object obj) {
		try {
			JSONObject jsonObject = new JSONObject((String) obj);
			int status_code = jsonObject.getInt("status_code");
			if(status_code == 1){
				parseData(jsonObject);
			}
			else{
				String errorMsg = jsonObject.getString("status_message");
				// A non-blank status_message travels as the message's obj; a blank one yields an
				// empty failure message. A missing status_message throws and is reported by the
				// catch below.
				if(errorMsg != null && ! "".equals(errorMsg.trim())){
					Message message = new Message();
	    			message.what = REQUEST_MESSAGE_DETAIL_FAILED;
	    			message.obj = errorMsg;
	    			mHandler.sendMessage(message);
				}
				else{
					mHandler.sendEmptyMessage(REQUEST_MESSAGE_DETAIL_FAILED);
				}
			}
		} catch (JSONException e) {
			LogUtils.e(e);
			mHandler.sendEmptyMessage(REQUEST_MESSAGE_DETAIL_FAILED);
		}
	}
	
	/**
	 * Either a missing "data" key or a null result from BaseJson.parser ends in the failure
	 * message, so the success message always carries a non-null bean.
	 */
	private void parseData(JSONObject jsonObject){
		MessageBean info = null;
		try {
			if(!jsonObject.isNull("data")) {
				String dataObj = jsonObject.get("data").toString();
				info = BaseJson.parser(new TypeToken<MessageBean>() {}, dataObj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(info == null){
			mHandler.sendEmptyMessage(REQUEST_MESSAGE_DETAIL_FAILED);
			return;
		}
		
		Message msg = mHandler.obtainMessage();
		msg.what = REQUEST_MESSAGE_DETAIL_SUCCESS;
		msg.obj = info;
		msg.sendToTarget();
	}

	@Override
	protected void onRequestError(Object result) {
		mHandler.sendEmptyMessage(REQUEST_MESSAGE_DETAIL_FAILED);
	}

}
