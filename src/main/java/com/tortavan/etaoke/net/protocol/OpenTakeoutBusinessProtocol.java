/*
 * Requests opening the takeout business and reports the outcome to the handler. It sends 8235 when
 * result_code is 0; otherwise it sends 8236 with result_detail as obj. Malformed JSON or a request
 * error send 8236 with no obj, and a null reply sends nothing.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开通外卖业务
 */
public class OpenTakeoutBusinessProtocol extends OAuthBaseProtocol{

	public OpenTakeoutBusinessProtocol(Context context, Handler handler) {
		super(context, handler);

	}

	@Override
	public String getUrl() {
		return "/suppliers/takeout/open_business";
	}

	@Override
	public int httpType() {
		return 2;
	}

	@Override
	protected void onParseResponse(Object data) {
		if (data != null) {
			try {
				JSONObject jsonObject = new JSONObject((String) data);
				int result_code = jsonObject.getInt("result_code");
				// result_detail is read before the code is checked, so a success reply that lacks
				// it throws and is reported as a failure.
				String result_detail = jsonObject.getString("result_detail");
				if (result_code == 0) {
					mHandler.sendEmptyMessage(8235);
				} else {
					Message message = new Message();
					message.obj = result_detail;
					message.what = 8236;
					mHandler.sendMessage(message);
				}
			} catch (JSONException e) {
				mHandler.sendEmptyMessage(8236);
			}
		}
	}

	@Override
	protected void onRequestError(Object error) {
		mHandler.sendEmptyMessage(8236);
	}
}
