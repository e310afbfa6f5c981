/*
 * Sends a change of business open status and maps the reply onto REQUEST_BUSINESS_APPLY_SUCCESS or
 * REQUEST_BUSINESS_APPLY_FAIL. A status_code of 1 hands the reply to parseData, which builds a
 * BusinessInfo from data through BaseJson and posts it as the message obj. Any other code posts
 * FAIL, with status_message as obj when that text is not blank. JSON errors and failed requests
 * post FAIL without an obj.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.model.BusinessInfo;
import com.tortavan.etaoke.utils.LogUtils;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请开业
 */
public class BusinessApplyProtocol extends OAuthBaseProtocol {
	public final static int REQUEST_BUSINESS_APPLY_SUCCESS = 101;
	public final static int REQUEST_BUSINESS_APPLY_FAIL = 102;

	public BusinessApplyProtocol(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public String getUrl() {
		return "/query/modifyBusinessOpenStatus";
	}

	@Override
	public int httpType() {
		return POST;
	}

	@Override
	protected void onParseResponse(Object obj) {
		try {
			JSONObject jsonObject = new JSONObject((String)obj);
			// getInt throws JSONException when status_code is missing or not numeric, which lands
			// in the catch below.
			if (jsonObject.getInt("status_code") == 1) {
				parseData(jsonObject);
			} else {
				String errorMsg = jsonObject.getString("status_message");
				if (errorMsg == null || "".equals(errorMsg.trim())) {
					mHandler.sendEmptyMessage(REQUEST_BUSINESS_APPLY_FAIL);
				} else {
					Message message = new Message();
					message.what = REQUEST_BUSINESS_APPLY_FAIL;
					message.obj = errorMsg;
					mHandler.sendMessage(message);
				}
			}
			
		} catch (JSONException e) {
			LogUtils.e(e);
			mHandler.sendEmptyMessage(REQUEST_BUSINESS_APPLY_FAIL);
		}
		
	}

	private void parseData(JSONObject jsonObject) {
		BusinessInfo info = null;
		
		try {
			
			if (!jsonObject.isNull("data")) {
				Object jsonObj = jsonObject.get("data");
				String dataString = jsonObj.toString();
				// BaseJson.parser yields null for blank or unmappable data, so that case falls
				// through to the FAIL branch below.
				info = (BusinessInfo) BaseJson.parser(new TypeToken<BusinessInfo>() {}, dataString);
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if (info == null) {
			mHandler.sendEmptyMessage(REQUEST_BUSINESS_APPLY_FAIL);
		} else {
			final Message msg = mHandler.obtainMessage();
			msg.what = REQUEST_BUSINESS_APPLY_SUCCESS;
			msg.obj = info;
			msg.sendToTarget();
		}
		
	}

	@Override
	protected void onRequestError(Object result) {
		mHandler.sendEmptyMessage(REQUEST_BUSINESS_APPLY_FAIL);
	}

}
