/*
 * Posts a new dish to the supplier-scoped add_dish_info path and reports the outcome to mHandler.
 * It sends 8229 when result is true and 8230 otherwise, attaching the server's msg when the server
 * answers false with non-empty text.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tortavan.etaoke.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加菜品信息
 */
public class AddDishInfoProtocol extends OAuthBaseProtocol {

	public AddDishInfoProtocol(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	protected void onParseResponse(Object obj) {
		// A null body sends 8230 with no obj, unlike the false-result case below.
		if (null == obj) {
			mHandler.sendEmptyMessage(8230);
			return;
		}

		try {
			JSONObject resultObject = new JSONObject((String) obj);
			boolean isSuccess = resultObject.getBoolean("result");
			if (isSuccess) {
				mHandler.sendEmptyMessage(8229);
			} else {
				Message msg = new Message();
				// A missing msg key makes getString throw, which falls to the catch and sends a
				// bare 8230.
				if (!TextUtils.isEmpty(resultObject.getString("msg"))) {
					msg.obj = resultObject.getString("msg");
				}
				msg.what = 8230;
				mHandler.sendMessage(msg);
			}
		} catch (JSONException e) {
			LogUtils.e(e);
			mHandler.sendEmptyMessage(8230);
		}
	}

	@Override
	protected void onRequestError(Object result) {
		mHandler.sendEmptyMessage(8230);
	}

	@Override
	public String getUrl() {
		String url = "/etkorders/" + mDataPref.getSupplierId() + "/add_dish_info";
		return url;
	}

	@Override
	public int httpType() {
		return POST;
	}
}
