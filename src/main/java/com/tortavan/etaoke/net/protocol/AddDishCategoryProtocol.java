package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加菜品分类
 */
public class AddDishCategoryProtocol extends OAuthBaseProtocol {

	/**
	 * Posts a new dish category under the current supplier. The handler gets 8210 when "result" is
	 * true, and 8209 with the server's msg when it is false or the request fails.
	 */
	public AddDishCategoryProtocol(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	protected void onParseResponse(Object obj) {
		if (obj != null) {
			try {
				JSONObject categoryObject = new JSONObject((String) obj);
				parseDishCategory(categoryObject);
			} catch (JSONException e) {
				mHandler.sendEmptyMessage(8209);
			}
		}
	}

	private void parseDishCategory(JSONObject categoryObject) throws JSONException {
		// A non-boolean "result" throws ClassCastException, which BaseProtocol catches and turns
		// into onRequestError, so 8209.
		boolean success = (Boolean)categoryObject.get("result");
		
		if (success){
			mHandler.sendEmptyMessage(8210);
		} else {
			Message msg = new Message();
			if (!TextUtils.isEmpty(categoryObject.getString("msg"))) {
				msg.obj = categoryObject.getString("msg");
			}
			msg.what = 8209;
			mHandler.sendMessage(msg);
		}
	}
	
	@Override
	protected void onRequestError(Object result) {
		mHandler.sendEmptyMessage(8209);
	}

	@Override
	public String getUrl() {
		String url = "/etkorders/" + mDataPref.getSupplierId() + "/add_dish_category";
		return url;
	}

	@Override
	public int httpType() {
		return POST;
	}
}
