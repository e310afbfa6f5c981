package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tortavan.etaoke.net.GeneralID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加菜品分类
 */
public class AddDishCategoryProtocol extends OAuthBaseProtocol {

	/**
	 * Posts a new dish category under the current supplier. The handler gets ADD_DISH_CATEGORY_SUCCESS when "result" is
	 * true, and ADD_DISH_CATEGORY_FAIL with the server's msg when it is false or the request fails.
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
				mHandler.sendEmptyMessage(GeneralID.ADD_DISH_CATEGORY_FAIL);
			}
		}
	}

	private void parseDishCategory(JSONObject categoryObject) throws JSONException {
		// A non-boolean "result" throws ClassCastException, which BaseProtocol catches and turns
		// into onRequestError, so ADD_DISH_CATEGORY_FAIL.
		boolean success = (Boolean)categoryObject.get("result");
		
		if (success){
			mHandler.sendEmptyMessage(GeneralID.ADD_DISH_CATEGORY_SUCCESS);
		} else {
			Message msg = new Message();
			if (!TextUtils.isEmpty(categoryObject.getString("msg"))) {
				msg.obj = categoryObject.getString("msg");
			}
			msg.what = GeneralID.ADD_DISH_CATEGORY_FAIL;
			mHandler.sendMessage(msg);
		}
	}
	
	@Override
	protected void onRequestError(Object result) {
		mHandler.sendEmptyMessage(GeneralID.ADD_DISH_CATEGORY_FAIL);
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
