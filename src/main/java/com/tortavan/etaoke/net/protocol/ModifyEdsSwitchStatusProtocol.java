/*
 * Sends a request to the EDS selection-status endpoint with the inherited token header and turns
 * the JSON reply into a handler message. A status_code of 1 yields MODIFY_SWITCH_STATUS_SUCCESS,
 * and any other value yields MODIFY_SWITCH_STATUS_FAIL. Parse errors and request errors both send
 * a FAIL message with no obj.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyEdsSwitchStatusProtocol extends OAuthBaseProtocol{

	public static final int MODIFY_SWITCH_STATUS_SUCCESS = 1007;	
	public static final int MODIFY_SWITCH_STATUS_FAIL = 1008;
	
	public ModifyEdsSwitchStatusProtocol(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public String getUrl() {
		return "/JwkAccessEds/setEdsSelecteStatus";
	}

	@Override
	public int httpType() {
		return 6;
	}

	@Override
	protected void onParseResponse(Object data) {
		try {
			JSONObject jsonObject = new JSONObject((String) data);
			
			// A missing or non-integer status_code throws JSONException, and the catch reports it
			// as a plain failure.
			int statusCode = jsonObject.getInt("status_code");
			if(statusCode == 1){
				mHandler.sendEmptyMessage(MODIFY_SWITCH_STATUS_SUCCESS);
			}else{
				String errMsg = jsonObject.getString("status_message");
				// A blank message is dropped, so a receiver that finds a null obj has no server
				// text to show and must supply its own.
				if(errMsg == null || "".equals(errMsg.trim())){
					mHandler.sendEmptyMessage(MODIFY_SWITCH_STATUS_FAIL);
				}else{
					Message message = new Message();
					message.what = MODIFY_SWITCH_STATUS_FAIL;
					message.obj = errMsg;
					mHandler.sendMessage(message);
				}
			}
			
		} catch (JSONException e) {
			LogUtils.e(e);
			mHandler.sendEmptyMessage(MODIFY_SWITCH_STATUS_FAIL);
		}
	}

	@Override
	protected void onRequestError(Object error) {
		mHandler.sendEmptyMessage(MODIFY_SWITCH_STATUS_FAIL);
	}

}
