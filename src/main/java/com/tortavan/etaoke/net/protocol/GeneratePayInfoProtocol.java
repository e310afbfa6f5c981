/*
 * Requests payment details for a receipt. onParseResponse checks status_code, and on 1 it passes
 * the reply to parseData, which turns "data" into a ReceiptPayInfo sent with code 12371. A non-1
 * code, bad JSON, null data, a null parse result or a failed request all send 12372. The non-blank
 * status_message is attached when the server gave one.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.model.ReceiptPayInfo;
import com.tortavan.etaoke.utils.LogUtils;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneratePayInfoProtocol extends OAuthBaseProtocol{
	
	public GeneratePayInfoProtocol(Context context, Handler handler) {
		super(context, handler);	
	}

	@Override
	public String getUrl() {
		return "/JwkPayment/generatePayInfo";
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
				// A missing status_message throws, and the catch sends a bare 12372.
				String mstring = jsonObj.getString("status_message");
    			if(mstring == null || "".equals(mstring.trim())){
    				mHandler.sendEmptyMessage(12372);
    			}else{
    				Message ms = new Message();
    				ms.what=12372;
    				ms.obj = mstring;
    				mHandler.sendMessage(ms);
    			}
			}
		}catch (JSONException e) {
			LogUtils.e(e);
			mHandler.sendEmptyMessage(12372);
		}
	}
	
	private void parseData(JSONObject jsonObj){
		ReceiptPayInfo mReceiptPayInfo =null;
		try {
			// A JSON null or an absent "data" leaves mReceiptPayInfo null, which falls through to
			// 12372 below.
			if(!jsonObj.isNull("data")){
				 String   strobj = jsonObj.get("data").toString();
				 mReceiptPayInfo = (ReceiptPayInfo) BaseJson.parser(new TypeToken<ReceiptPayInfo>() {}, strobj);
			}
		}catch (JSONException e) {
				// The error is only printed, and the null check that follows still sends 12372.
				e.printStackTrace();
		}
		
		if(mReceiptPayInfo == null){
			mHandler.sendEmptyMessage(12372);
		}else{
			Message msg = mHandler.obtainMessage();
			msg.what = 12371;
			msg.obj = mReceiptPayInfo;
			msg.sendToTarget();
		}
	}

	@Override
	protected void onRequestError(Object result) {
		mHandler.sendEmptyMessage(12372);
	}
	
}
