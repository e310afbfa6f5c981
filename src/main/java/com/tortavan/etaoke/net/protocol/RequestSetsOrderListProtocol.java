/*
 * Requests the supplier's set-order list and splits the JSON object response into two jobs. First,
 * parseOrders turns the orders array into DeskOrder objects and sends them as message 12291. Then
 * push_unhandle_orders, a comma-separated list, replaces the shared
 * TortavanApplication.newDingTaiOrders set and drives PushPayloadManager. Sound and vibration
 * start only when that set goes from empty to non-empty, and are reset when the list is blank,
 * "null" or splits to nothing. Parse failures send 12292 and transport errors send 12293.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.app.TortavanApplication;
import com.tortavan.etaoke.manager.PushPayloadManager;
import com.tortavan.etaoke.model.DeskOrder;
import com.tortavan.etaoke.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestSetsOrderListProtocol extends OAuthBaseProtocol {

	/**
	 * Rebuilt on every parse, so each 12291 message carries its own list.
	 */
	private ArrayList<DeskOrder> mInnerDataOrders;

	private Context context;

	public RequestSetsOrderListProtocol(Context ctx, Handler mHandler) {

		super(ctx, mHandler);

		this.context = ctx;
	}

	@Override
	public int httpType() {
		return 1;
	}

	@Override
	public String getUrl() {

		return "/etkorders" + "/"
				+ mDataPref.getSupplierId() + "/sets/order_list";
	}

	@Override
	protected void onParseResponse(Object result) {

		try {

			final JSONObject jsonObject = new JSONObject((String) result);

			final JSONArray orders = jsonObject.getJSONArray("orders");

			// parseOrders sends its own message before the push field is read, so a response
			// missing push_unhandle_orders yields 12291 followed by 12292.
			parseOrders(orders);

			final String pushUnhandleOrders = jsonObject
					.getString("push_unhandle_orders");
			if (pushUnhandleOrders == null || "".equals(pushUnhandleOrders)
					|| "null".equals(pushUnhandleOrders.toLowerCase().trim())) {
				// 推送通知,没有未处理订单,取消震动和声音
				PushPayloadManager.reset(context, 2);
			} else {
				final String[] arr = pushUnhandleOrders.split(",");
				// For example "a,b,a" gives a two-entry set, while "," splits to an empty array
				// and resets the alerts.
				if (arr != null && arr.length > 0) {
					// Only start the sound/vibration cycle if none was pending before
					final boolean needStartCycleSoundAndVibrate = TortavanApplication.newDingTaiOrders.size() == 0;
					final Set<String> newDingTaiOrders = new HashSet<String>();
					final int length = arr.length;
					for (int i = 0; i < length; i++) {
						newDingTaiOrders.add(arr[i]);
					}
					// The set is replaced, not merged, so entries absent from this response drop
					// out.
					TortavanApplication.newDingTaiOrders = newDingTaiOrders;
					if (needStartCycleSoundAndVibrate) {
						PushPayloadManager.playSoundAndVibrate(mContext, 2);
					}
				} else {
					PushPayloadManager.reset(context, 2);
				}
			}
		} catch (final JSONException e) {
			LogUtils.e(e);
			mHandler.sendEmptyMessage(12292);
		}
	}

	private void parseOrders(JSONArray orders) {
		mInnerDataOrders = new ArrayList<DeskOrder>();
		try {
			// An empty orders array still sends 12291 with an empty list.
			if (orders != null && orders.length() > 0) {
				for (int i = 0, size = orders.length(); i < size; i++) {
					// Any element that is not an object, or any missing key below, fails the whole
					// batch: 12292 is sent and no partial list is delivered.
					final JSONObject order = orders.getJSONObject(i);
					if (order != null) {
						final DeskOrder mod = new DeskOrder();
						final String orderNO = order.getString("order_number");
						if (orderNO != null) {
							mod.setDeskOrderNo(orderNO);
						}
						final String reserve_time = order.getString("reserve_time");
						if (reserve_time != null) {
							mod.setReserveTime(reserve_time);
						}
						final int people_count = order.getInt("people_count");
						mod.setDeskNum(people_count);
						final String remark = order.getString("remark");
						if (remark != null) {
							mod.setDeskRemark(remark);
						}
						final String mobile = order.getString("mobile");
						if (mobile != null) {
							mod.setDeskPhone(mobile);
						}
						final String orderPlatformName = order
								.getString("orders_platform_name");
						if (orderPlatformName == null
								|| "".equals(orderPlatformName.trim())
								|| "null".equals(orderPlatformName.toLowerCase()
										.trim())) {
							mod.setOrderPlatformName(context
									.getString(R.string.unkown_platform_name));
						} else {
							mod.setOrderPlatformName(orderPlatformName);
						}
						final String orderPlatformURL = order
								.getString("orders_platform_URL");
						if (orderPlatformName != null) {
							mod.setOrderPlatformURL(orderPlatformURL);
						}
						final String orderPlatformSource = order
								.getString("orders_platform_source");
						if (orderPlatformSource != null) {
							mod.setOrderPlatformSoure(orderPlatformSource);
						}
						final int status_id = order.getInt("order_status_id");
						mod.setDeskState(status_id);
						final String status_name = order.getString("order_status");
						if (status_name != null) {
							mod.setDeskStateMsg(status_name);
						}
						mInnerDataOrders.add(mod);
					}
				}
			}
			final Message msg = new Message();
			msg.what = 12291;
			msg.obj = mInnerDataOrders;
			mHandler.sendMessage(msg);

		} catch (final JSONException e) {
			LogUtils.e(e);
			mHandler.sendEmptyMessage(12292);
		}

	}

	@Override
	protected void onRequestError(Object error) {

		// Transport errors use their own code, distinct from the parse failure 12292.
		mHandler.sendEmptyMessage(12293);
	}
}
