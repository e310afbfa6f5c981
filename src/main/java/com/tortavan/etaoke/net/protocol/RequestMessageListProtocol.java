/*
 * Requests the list of system messages and sends it to the handler as a List<MessageBean> with
 * REQUEST_LIST_SUCCESS. Only status_code 1 reaches parseData. Any other code, malformed JSON or a
 * failed request produces REQUEST_LIST_FAIL.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.model.MessageBean;
import com.tortavan.etaoke.utils.LogUtils;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestMessageListProtocol  extends OAuthBaseProtocol {

	/**
	 * These hold the same values, 0x6e and 0x6f, as the message-detail protocol's codes.
	 */
	public static final int REQUEST_LIST_SUCCESS = 0x6e;
	public static final int REQUEST_LIST_FAIL  = 0x6f;

	public RequestMessageListProtocol(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public String getUrl() {
		return "/SystemMessageStatusRecord/getMessageList";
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
				// The server's status_message is passed as obj only when it contains
				// non-whitespace text.
				if(errorMsg != null && ! "".equals(errorMsg.trim())){
					Message message = new Message();
	    			message.what = REQUEST_LIST_FAIL;
	    			message.obj = errorMsg;
	    			mHandler.sendMessage(message);
				}
				else{
					mHandler.sendEmptyMessage(REQUEST_LIST_FAIL);
				}
			}
		} catch (JSONException e) {
			LogUtils.e(e);
			mHandler.sendEmptyMessage(REQUEST_LIST_FAIL);
		}
	}
	
	private void parseData(JSONObject jsonObject){
		List<MessageBean> list = null;
		try {
			if(!jsonObject.isNull("data")) {
				String dataObj = jsonObject.get("data").toString();
				list = BaseJson.parser(new TypeToken<List<MessageBean>>() {}, dataObj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// A missing "data" key, a JSON error while reading it, or a null result from
		// BaseJson.parser all leave list null and end here as a failure.
		if(list == null){
			mHandler.sendEmptyMessage(REQUEST_LIST_FAIL);
			return;
		}
		
		// obtainMessage binds the message to mHandler, so sendToTarget delivers it there.
		Message msg = mHandler.obtainMessage();
		msg.what = REQUEST_LIST_SUCCESS;
		msg.obj = list;
		msg.sendToTarget();
	}

	@Override
	protected void onRequestError(Object result) {
		mHandler.sendEmptyMessage(REQUEST_LIST_FAIL);
	}

}
