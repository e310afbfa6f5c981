/*
 * Posts a dine-in order state change to /etkdine/update_dinestate with httpType 1 and turns the
 * integer result into one of three Handler messages. A result of 1 means success, and a result of
 * 2 means a conflict that may carry the server's msg text. Any other value, a parse error or a
 * request error means failure.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInsideOrderStatusProtocol extends OAuthBaseProtocol {

	public static final int UPDATE_INSIDE_ORDER_STATUS_SUCCESS = 10012;
	
	public static final int UPDATE_INSIDE_ORDER_STATUS_FAIL = 10013;
	
	/**
	 * The conflict code is sent for result 2; msg.obj holds the server text when it is non-blank,
	 * and otherwise the message has no obj.
	 */
	public static final int UPDATE_INSIDE_ORDER_STATUS_CONFLICT = 10015;

	public UpdateInsideOrderStatusProtocol(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public String getUrl() {
		return "/etkdine/update_dinestate";
	}

	@Override
	public int httpType() {
		return 1;
	}

	@Override
	protected void onParseResponse(Object obj) {
		if (obj != null) {
			try {
				JSONObject jsonObject = new JSONObject((String) obj);
				if (jsonObject != null) {
					int resultCode = jsonObject.getInt("result");
					if (1 == resultCode) {
						mHandler.sendEmptyMessage(UPDATE_INSIDE_ORDER_STATUS_SUCCESS);
					} else if (2 == resultCode) {
						// A result of 2 without a msg key makes getString throw, so it arrives as
						// the failure code 10013 rather than 10015.
						String msg = jsonObject.getString("msg");
						if (msg != null && !"".equals(msg.trim())) {
							Message message = new Message();
							message.what = UPDATE_INSIDE_ORDER_STATUS_CONFLICT;
							message.obj = msg;
							this.mHandler.sendMessage(message);
						} else {
							mHandler.sendEmptyMessage(UPDATE_INSIDE_ORDER_STATUS_CONFLICT);
						}
					} else {
						mHandler.sendEmptyMessage(UPDATE_INSIDE_ORDER_STATUS_FAIL);
					}
				}
			} catch (JSONException e) {
				LogUtils.e(e);
				mHandler.sendEmptyMessage(UPDATE_INSIDE_ORDER_STATUS_FAIL);
			}
		} else {
			mHandler.sendEmptyMessage(UPDATE_INSIDE_ORDER_STATUS_FAIL);
		}
	}

	@Override
	protected void onRequestError(Object result) {
		mHandler.sendEmptyMessage(UPDATE_INSIDE_ORDER_STATUS_FAIL);
	}
}
