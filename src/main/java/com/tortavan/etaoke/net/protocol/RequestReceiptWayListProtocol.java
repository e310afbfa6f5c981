/*
 * Fetches the receipt methods and record titles, gathers both lists into one HashMap keyed by
 * their JSON member names, and posts it with REQUEST_WAY_LIST_SUCCESS. A status other than 1, a
 * JSON error, an empty map or onRequestError posts REQUEST_WAY_LIST_FAIL. In that case
 * status_message is attached as obj when the text is not blank.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.model.ReceiptEnterInfo;
import com.tortavan.etaoke.model.ReceiptRecordTitleInfo;
import com.tortavan.etaoke.utils.LogUtils;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestReceiptWayListProtocol extends OAuthBaseProtocol {
	
	/**
	 * These codes are public so that the receiving Handler can match msg.what against them.
	 */
	public static final int REQUEST_WAY_LIST_SUCCESS=1001;
	public static final int REQUEST_WAY_LIST_FAIL=1002;

	public RequestReceiptWayListProtocol(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public String getUrl() {
		return "/suppliers/getReceiptWayList";
	}

	@Override
	public int httpType() {
		return 1;
	}

	@Override
	protected void onParseResponse(Object obj) {
		try {
			JSONObject jsonObject = new JSONObject((String)obj);
			int code = jsonObject.getInt("status_code");
			if (code == 1) {
				parseData(jsonObject);
			}else{
				String info=jsonObject.getString("status_message");
				if (info != null && !"".equals(info.trim())) {
					Message message=new Message();
					message.what=REQUEST_WAY_LIST_FAIL;
					message.obj=info;
					mHandler.sendMessage(message);
				}else{
					mHandler.sendEmptyMessage(REQUEST_WAY_LIST_FAIL);
				}
			}
		} catch (JSONException e) {
			LogUtils.e(e);
			mHandler.sendEmptyMessage(REQUEST_WAY_LIST_FAIL);
		}
	}

	@SuppressWarnings("serial")
	private void parseData(JSONObject jsonObject) {
		
		// The map uses the JSON member names as keys, so the receiver looks up payment_way_list
		// and payment_record_title_list.
		HashMap<String, Object> map=new HashMap<String, Object>();
		try {
			if (!jsonObject.isNull("payment_way_list")) {
				String dataObj = jsonObject.get("payment_way_list").toString();
				List<ReceiptEnterInfo> enterInfos=(List<ReceiptEnterInfo>)BaseJson.parser(
						new TypeToken<List<ReceiptEnterInfo>>() {}, dataObj);
				
				// A null parse result leaves its key out of the map, so the receiver must check
				// each key on its own.
				if(enterInfos!=null){
					map.put("payment_way_list", enterInfos);
				}
			}
			
			if (!jsonObject.isNull("payment_record_title_list")) {
				String dataObj = jsonObject.get("payment_record_title_list")
						.toString();
				List<ReceiptRecordTitleInfo> titleInfos=(List<ReceiptRecordTitleInfo>)BaseJson.parser(
						new TypeToken<List<ReceiptRecordTitleInfo>>() {}, dataObj);
				
				if(titleInfos!=null){
					map.put("payment_record_title_list", titleInfos);
				}
			}
		} catch (JSONException e) {
			// An exception in the second block keeps any method list already added, and that
			// partial map is still posted as success.
			e.printStackTrace();
		}
		// Success needs at least one list. For example, a response with only titles posts a map
		// holding the single key payment_record_title_list.
		if(map.isEmpty()){
			mHandler.sendEmptyMessage(REQUEST_WAY_LIST_FAIL);
		}else{
			Message msg=mHandler.obtainMessage();
			msg.what=REQUEST_WAY_LIST_SUCCESS;
			msg.obj=map;
			msg.sendToTarget();
		}
	}
	@Override
	protected void onRequestError(Object result) {
		mHandler.sendEmptyMessage(REQUEST_WAY_LIST_FAIL);
	}
}
