/*
 * Posts a new wait staff entry and turns the JSON reply into a handler message. A status_code of 1
 * leads to parseData, which converts the data object into a WaitStaffInfo through BaseJson and
 * sends it as 1001. Other codes, JSON errors and failed requests send 1002, carrying
 * status_message when that text is not blank.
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

/**
 * 添加服务员
 */
public class AddWaitStaffProtocol extends OAuthBaseProtocol {

	public AddWaitStaffProtocol(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public String getUrl() {
		return "/WaitStaff/CreateWaitStaff";
	}

	@Override
	public int httpType() {
		return POST;
	}

	@Override
	protected void onParseResponse(Object obj) {
		try {
			JSONObject jsonObject = new JSONObject((String)obj);
			if (jsonObject.getInt("status_code") == 1) {
				parseData(jsonObject);
			} else {
				String errorMsg = jsonObject.getString("status_message");
				// Blank or whitespace-only status_message sends 1002 with no obj, so the handler
				// gets no text.
				if (errorMsg == null || "".equals(errorMsg.trim())) {
					mHandler.sendEmptyMessage(1002);
				} else {
					Message message = new Message();
					message.what = 1002;
					message.obj = errorMsg;
					mHandler.sendMessage(message);
				}
			}
			
		} catch (JSONException e) {
			LogUtils.e(e);
			mHandler.sendEmptyMessage(1002);
		}
		
	}

	private void parseData(JSONObject jsonObject) {
		WaitStaffInfo info = null;
		
		try {
			if (!jsonObject.isNull("data")) {
				Object jsonObj = jsonObject.get("data");
				String dataString = jsonObj.toString();
				info = (WaitStaffInfo) BaseJson.parser(
						new TypeToken<WaitStaffInfo>() {}, dataString);
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// BaseJson.parser returns null for blank text and for text Gson cannot map, so a null,
		// absent or unparseable data field all end as 1002.
		if (info == null) {
			mHandler.sendEmptyMessage(1002);
		} else {
			final Message msg = mHandler.obtainMessage();
			msg.what = 1001;
			msg.obj = info;
			msg.sendToTarget();
		}
		
	}

	@Override
	protected void onRequestError(Object result) {
		mHandler.sendEmptyMessage(1002);
	}

}
