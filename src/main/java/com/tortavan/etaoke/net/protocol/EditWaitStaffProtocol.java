/*
 * Updates a wait-staff record and passes the server's copy back to the handler. onParseResponse
 * checks status_code, and on 1 it hands the object to parseData, which converts "data" into a
 * WaitStaffInfo and sends it with code 1001. Each failure path sends 1002: a non-1 code, bad JSON,
 * missing data or a failed request. The non-blank status_message is attached when the server gave
 * one.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.model.WaitStaffInfo;
import com.tortavan.etaoke.utils.LogUtils;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

public class EditWaitStaffProtocol extends OAuthBaseProtocol{
	
	public EditWaitStaffProtocol(Context context, Handler handler) {
		super(context, handler);	
	}

	@Override
	public String getUrl() {
		return "/WaitStaff/UpdateWaitStaff";
	}

	@Override
	public int httpType() {
		return 2;
	}

	@Override
	protected void onParseResponse(Object obj) {
		try {
			JSONObject jsonObj = new JSONObject((String) obj);
			if(jsonObj.getInt("status_code") == 1){
				parseData(jsonObj);
				
			}else{
				String mstring = jsonObj.getString("status_message");
    			if(mstring == null || "".equals(mstring.trim())){
    				mHandler.sendEmptyMessage(1002);
    			}else{
    				Message ms = new Message();
    				ms.what=1002;
    				ms.obj = mstring;
    				mHandler.sendMessage(ms);
    			}
			}
		}catch (JSONException e) {
			LogUtils.e(e);
			mHandler.sendEmptyMessage(1002);
		}
	}
	
	/**
	 * Success needs a parsed object, so a null "data" and a parse that yields null both fall
	 * through to 1002.
	 */
	private void parseData(JSONObject jsonObj){
		WaitStaffInfo mWaitStaffInfo =null;
		try {
			if(!jsonObj.isNull("data")){
				 // The data object is turned back into a string because BaseJson.parser takes JSON
				 // text.
				 String   strobj = jsonObj.get("data").toString();
				 mWaitStaffInfo = (WaitStaffInfo) BaseJson.parser(new TypeToken<WaitStaffInfo>() {}, strobj);
			}
		}catch (JSONException e) {
				// The error is only printed, and the null check below still sends 1002.
				e.printStackTrace();
		}
		
		if(mWaitStaffInfo == null){
			mHandler.sendEmptyMessage(1002);
		}else{
			Message msg = mHandler.obtainMessage();
			msg.what = 1001;
			msg.obj = mWaitStaffInfo;
			msg.sendToTarget();
		}
	}

	@Override
	protected void onRequestError(Object result) {
		mHandler.sendEmptyMessage(1002);
	}
	
}
