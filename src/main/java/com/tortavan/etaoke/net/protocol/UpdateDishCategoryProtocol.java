/*
 * Posts a dish-category update for the supplier in mDataPref using httpType 3 and reports the
 * server's boolean result to the Handler. Success sends 8208; a false result, a parse error or a
 * request error sends 8207.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新菜品类别
 * 
 */
public class UpdateDishCategoryProtocol extends OAuthBaseProtocol {
	
	public UpdateDishCategoryProtocol(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	protected void onParseResponse(Object obj) {
		if (obj != null) {
			try {
				JSONObject jsonObject = new JSONObject((String) obj);
				parseDishCategory(jsonObject);
			} catch (JSONException e) {
				mHandler.sendEmptyMessage(8207);
			}
		} 
	}

	@Override
	public String getUrl() {
		String url = "/etkorders/" + mDataPref.getSupplierId() + "/update_dish_category";
		return url;
	}
	
	@Override
	public int httpType() {
		return 3;
	}

	private void parseDishCategory(JSONObject jsonObj) throws JSONException {
		// The result value is cast straight to Boolean, so the server must send it as a JSON
		// boolean.
		boolean resultBoolean = (Boolean) jsonObj.get("result");
		if (resultBoolean) {
			mHandler.sendEmptyMessage(8208);
		} else {
			Message msg = new Message();
			// A missing msg key makes getString throw, so the failure still arrives as 8207,
			// through the catch and without text.
			if (!TextUtils.isEmpty(jsonObj.getString("msg"))) {
				msg.obj = jsonObj.getString("msg");
			}
			msg.what = 8207;
			mHandler.sendMessage(msg);
			
		}
	}

	@Override
	protected void onRequestError(Object result) {
		mHandler.sendEmptyMessage(8207);
	}
}
