/*
 * Requests receipt amount statistics and reports through the Handler. A status_code of 1 hands the
 * object to parseData, which maps the data member to a ReceiptStatistics via BaseJson and posts it
 * as 12375. Every other outcome posts 12376: a status other than 1, a JSON error, a null or absent
 * data member, a null parser result, or onRequestError.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.model.ReceiptStatistics;
import com.tortavan.etaoke.utils.LogUtils;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestReceiptAmountProtocol extends OAuthBaseProtocol {

	public RequestReceiptAmountProtocol(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public String getUrl() {
		return "/JwkPayment/getReceiptAmount";
	}

	@Override
	public int httpType() {
		return 2;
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
				// A message of only spaces counts as blank, so the handler then receives 12376
				// with a null obj.
				if (info != null && !"".equals(info.trim())) {
					Message message=new Message();
					message.what=12376;
					message.obj=info;
					mHandler.sendMessage(message);
				}else{
					mHandler.sendEmptyMessage(12376);
				}
			}
		} catch (JSONException e) {
			LogUtils.e(e);
			mHandler.sendEmptyMessage(12376);
		}
	}

	private void parseData(JSONObject jsonObject) {
		
		ReceiptStatistics info=null;
		try {
			if (!jsonObject.isNull("data")) {
				// The data member is turned back into JSON text because BaseJson.parser works on a
				// string plus a Gson TypeToken.
				String dataObj = jsonObject.get("data").toString();
				info=(ReceiptStatistics)BaseJson.parser(
						new TypeToken<ReceiptStatistics>() {}, dataObj);
			}
		} catch (JSONException e) {
			// The exception is only printed; info stays null, so the check below still reports
			// 12376.
			e.printStackTrace();
		}
		if(info==null){
			mHandler.sendEmptyMessage(12376);
		}else{
			Message msg=mHandler.obtainMessage();
			msg.what=12375;
			msg.obj=info;
			msg.sendToTarget();
		}
	}
	@Override
	protected void onRequestError(Object result) {
		mHandler.sendEmptyMessage(12376);
	}

}
