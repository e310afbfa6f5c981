/*
 * Posts a dine-in payment update to /etkdine/dine_payment with httpType 1 and reports the outcome
 * through the two public message codes.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;

import com.tortavan.etaoke.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInsideOrderPaymentStatusProtocol extends OAuthBaseProtocol {

	/**
	 * Sent only when the response's result field is the integer 1.
	 */
	public static final int UPDATE_ORDER_PAY_STATUS_SUCCESS = 10022;
	
	/**
	 * Sent for any other result value, a null body, bad JSON, a missing result field or a request
	 * error.
	 */
	public static final int UPDATE_ORDER_PAY_STATUS_FAIL = 10023;
	
	public UpdateInsideOrderPaymentStatusProtocol(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public String getUrl() {
		return "/etkdine/dine_payment";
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
					// Here result is an integer code, not a boolean; a JSON true would make getInt
					// throw and be reported as failure.
					int resultCode = jsonObject.getInt("result");
					if (1 == resultCode) {
						mHandler.sendEmptyMessage(UPDATE_ORDER_PAY_STATUS_SUCCESS);
					} else {
						mHandler.sendEmptyMessage(UPDATE_ORDER_PAY_STATUS_FAIL);
					}
				}
			} catch (JSONException e) {
				LogUtils.e(e);
				mHandler.sendEmptyMessage(UPDATE_ORDER_PAY_STATUS_FAIL);
			}
		} else {
			mHandler.sendEmptyMessage(UPDATE_ORDER_PAY_STATUS_FAIL);
		}
	}

	@Override
	protected void onRequestError(Object result) {
		mHandler.sendEmptyMessage(UPDATE_ORDER_PAY_STATUS_FAIL);
	}
	
}
