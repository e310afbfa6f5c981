/*
 * Fetches one paid order's detail and reports the result to the caller's Handler. onParseResponse
 * turns the raw response string into a JSONObject and passes a non-empty object to parseOrder.
 * parseOrder copies each field onto the PayOrder held as the base output and posts it with code
 * 8198. An empty object or a JSON error posts 8199 instead, and onRequestError posts 4099.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.model.PayOrder;
import com.tortavan.etaoke.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class RequestPayDetailProtocol extends OAuthBaseProtocol {

	private static final String REQUEST_TYPE_URL = "/pay/order_detail";
	private Context context;
	private PayOrder mData;

	public RequestPayDetailProtocol(Context context, Handler handler) {
		super(context, handler);
		this.context = context;
	}

	@Override
	public PayOrder getOutput() {
		return (PayOrder) super.getOutput();
	}

	@Override
	protected void onParseResponse(Object obj) {
		// parseOrder writes straight into this object, so a PayOrder output must be set before the
		// response is parsed.
		mData = getOutput();
		// A null response sends nothing to the handler, so the caller gets neither a success nor a
		// failure message.
		if (obj != null) {
			String data = (String) obj;
			try {
				JSONObject jsonObject;
				jsonObject = new JSONObject(data);
				if (jsonObject != null && jsonObject.length() > 0) {
					parseOrder(jsonObject);
				} else {
					LogUtils.w("请求的数据为空,请检查是否正常");
					// Code 8199 is sent both here and on a JSONException, so the handler cannot
					// tell an empty object from malformed text.
					mHandler.sendEmptyMessage(8199);
				}
			} catch (JSONException e) {
				LogUtils.e(e);
				mHandler.sendEmptyMessage(8199);
			}
		}
	}

	/**
	 * A missing key makes getString, getBoolean, getDouble or getInt throw. That exception reaches
	 * onParseResponse and posts 8199, so a half-filled mData is never sent with 8198.
	 */
	private void parseOrder(JSONObject jsonObject) throws JSONException {
		String orderNo = jsonObject.getString("order_number");
		if (orderNo != null) {
			mData.setOrderNo(orderNo);
		} else {
			// Only the order number, phone, order date and status fall back to the R.string.none
			// text; the other string fields are just left as they were.
			mData.setOrderNo(context.getString(R.string.none));
		}
		
		String tel = jsonObject.getString("telephone");
		if (tel != null) {
			mData.setPhone(tel);
		} else {
			mData.setPhone(context.getString(R.string.none));
		}
		
		// The detail response carries the order time as start_date, while the list protocol reads
		// order_date.
		String orderTime = jsonObject.getString("start_date");
		if (orderTime != null) {
			mData.setOrderDate(orderTime);
		} else {
			mData.setOrderDate(context.getString(R.string.none));
		}
		
		String payDate = jsonObject.getString("pay_date");
		if (payDate != null) {
			mData.setPayDate(payDate);
		}
		
		String orderPlatform = jsonObject.getString("orders_platform_name");
		if (orderPlatform != null) {
			mData.setOrderPlatform(orderPlatform);
		}
		
		String platformUrl = jsonObject.getString("orders_platform_URL");
		if (platformUrl != null) {
			mData.setOrderPlatformUrl(platformUrl);
		}
		
		String platformSource = jsonObject.getString("orders_platform_source");
		if (platformSource != null) {
			mData.setOrderPlatformSource(platformSource);
		}
		
		boolean isPaidTogo = jsonObject.getBoolean("is_paid");
		mData.setPaid(isPaidTogo);
		
		String paymentType = jsonObject.getString("payment");
		if (paymentType != null) {
			mData.setPayment(paymentType);
		}
		
		// The price is narrowed from double to float, so 12.3 is stored as the nearest float,
		// 12.3f.
		float price = (float) jsonObject.getDouble("price");
		mData.setPrice(price);
		int statuCode = jsonObject.getInt("order_status_id");
		mData.setOrderStatuCode(statuCode);
		
		String statu = jsonObject.getString("order_status");
		if (statu != null) {
			mData.setOrderStatu(statu);
		} else {
			mData.setOrderStatu(context.getString(R.string.none));
		}
		
		// The message carries the same PayOrder instance as the protocol's output, not a copy, so
		// the receiver sees any later change to it.
		Message msg = new Message();
		msg.what = 8198;
		msg.obj = mData;
		mHandler.sendMessage(msg);
	}

	@Override
	public String getUrl() {
		return "/etkorders/" + mDataPref.getSupplierId() + REQUEST_TYPE_URL;
	}

	@Override
	public int httpType() {
		return 1;
	}

	@Override
	protected void onRequestError(Object result) {
		mHandler.sendEmptyMessage(4099);
	}

}
