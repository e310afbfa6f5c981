/*
 * Fetches a list of group-buy coupon orders and reports the outcome to the caller's Handler. The
 * base class calls onParseResponse with the response text, which pulls out the "data" array and
 * hands it to parseOrders. parseOrders builds one GroupBuyOrder per element and posts the whole
 * list with REQUEST_LIST_SUCCESS. Malformed JSON or a missing field yields REQUEST_LIST_NULL, and
 * a failed request yields REQUEST_LIST_FAIL through onRequestError.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.model.GroupBuyOrder;
import com.tortavan.etaoke.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestGroupBuyListProtocol extends OAuthBaseProtocol {
	
	private boolean isSearch;
	private Context context;
	public static final int REQUEST_LIST_SUCCESS = 0x01;
	public static final int REQUEST_LIST_FAIL = 0x02;
	public static final int REQUEST_LIST_NULL = 0x03;


	public RequestGroupBuyListProtocol(Context context, Handler handler,boolean isSearch) {
		super(context, handler);
		this.isSearch = isSearch;
		this.context=context;
	}

	@Override
	protected void onParseResponse(Object obj) {
		JSONArray data;
		try {
			JSONObject jsonObject = new JSONObject((String) obj);
			// getJSONArray throws when "data" is absent or is not an array, so that case lands in
			// the catch below rather than producing an empty list.
			data = jsonObject.getJSONArray("data");
			parseOrders(data);
			
		} catch (JSONException e) {
			
			LogUtils.e(e);
			mHandler.sendEmptyMessage(REQUEST_LIST_NULL);
		}
	}

	private void parseOrders(JSONArray orderArray) {
		ArrayList<GroupBuyOrder> groupBuyOrders = new ArrayList<GroupBuyOrder>();
		try {
			// An empty array still falls through to the success message, so the handler receives
			// REQUEST_LIST_SUCCESS with an empty list rather than REQUEST_LIST_NULL.
			if (orderArray == null || orderArray.length() <= 0) {
			} else {
				for (int i = 0; i < orderArray.length(); i++) {
					JSONObject orderObject = orderArray.getJSONObject(i);
					GroupBuyOrder order = new GroupBuyOrder();
					// org.json's getString throws JSONException when a key is missing. One order
					// lacking any of the keys read here therefore abandons the whole list and
					// sends REQUEST_LIST_NULL instead.
					String orderNumber = orderObject.getString("order_no");
					if (orderNumber != null) {
						order.setOrderId(orderNumber);
					}

					String couponsCode = orderObject.getString("coupons_code");
					if (couponsCode != null) {
						order.setCouponsCode(couponsCode);
					}
					String couponsInfo = orderObject.getString("coupons_info");
					if (couponsInfo != null) {
						order.setCouponsInfo(couponsInfo);
					} else {
						order.setCouponsInfo("");
					}
					// getDouble also accepts a numeric string such as "12.5"; the value is
					// narrowed to float for the model.
					order.setPrice((float) orderObject.getDouble("price"));
					
					String consumeTime = orderObject.getString("date");
					if (consumeTime != null) {
						order.setConsumeTime(consumeTime);
					} else {
						order.setConsumeTime("");
					}
					String mobile = orderObject.getString("mobile");
					if (mobile != null) {
						order.setPhone(mobile);
					} else {
						order.setPhone("");
					}
					String orderPlatform = orderObject.getString("from_name");
					if (orderPlatform != null) {
						order.setOrderPlatform(orderPlatform);
					}
					String orderPlatformUrl = orderObject.getString("from_icon");
					if (orderPlatformUrl != null) {
						order.setOrderPlatformUrl(orderPlatformUrl);
					}
					
					String platformSource = orderObject.getString("from_icon_name");
					if (platformSource != null) {
						order.setOrderPlatformSource(platformSource);
					}
					groupBuyOrders.add(order);
				}
			}
			/** 发给UI层，完成更新订单列表 */
			Message msg = new Message();
			msg.what = REQUEST_LIST_SUCCESS;
			msg.obj = groupBuyOrders;
			mHandler.sendMessage(msg);
			
		} catch (JSONException e) {
			LogUtils.e(e);
			mHandler.sendEmptyMessage(REQUEST_LIST_NULL);
		}
	}

	@Override
	protected void onRequestError(Object result) {
		mHandler.sendEmptyMessage(REQUEST_LIST_FAIL);
	}

	@Override
	public String getUrl() {
		return "/JwkGroupon/getCouponList";
	}

	@Override
	public int httpType() {
		return 2;
	}
}
