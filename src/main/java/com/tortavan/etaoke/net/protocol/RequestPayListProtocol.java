/*
 * Fetches the supplier's paid-order list and posts it to the Handler as 12301. It then replaces
 * the application-wide set of unread pushed order numbers in TortavanApplication.newPayOrders. The
 * sound-and-vibrate alert starts only when that set was empty before this response, so polls made
 * while orders are still pending do not call it again. A missing or blank push list resets the
 * push state, JSON errors post 12302, and onRequestError posts 12303.
 */
package com.tortavan.etaoke.net.protocol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.app.TortavanApplication;
import com.tortavan.etaoke.manager.PushPayloadManager;
import com.tortavan.etaoke.model.PayOrder;
import com.tortavan.etaoke.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取已付款的订单
 *
 */
@Deprecated
public class RequestPayListProtocol extends OAuthBaseProtocol {

	private Context context;
	private boolean isSearch = false;

	public RequestPayListProtocol(Context context, Handler handler, boolean isSearch) {
		super(context, handler);
		this.isSearch = isSearch;
		this.context = context;
	}

	@Override
	public String getUrl() {
		return "/etkorders/" + mDataPref.getSupplierId() + "/pay/order_list";
	}

	@Override
	public int httpType() {
		return 1;
	}

	@Override
	@SuppressLint("DefaultLocale")
	protected void onParseResponse(Object obj) {
		try {
			JSONObject jsonObject = new JSONObject((String) obj);
			JSONArray orderArray = jsonObject.getJSONArray("orders");
			// parseOrders posts its own result first. If the push_unread_orders key is then
			// missing, getString throws and 12302 follows an earlier 12301. If orders itself is
			// missing, only 12302 is sent.
			parseOrders(orderArray);
			String notifyList = jsonObject.getString("push_unread_orders");
			// A blank value or the text null in any case and with surrounding spaces, for example
			// " NULL ", counts as no pending orders and leads to a reset.
			if (notifyList != null && !"".equals(notifyList) 
					&& !"null".equals(notifyList.toLowerCase().trim())) {
				// A value of A1,B2,A1 gives three parts, and the set below keeps only the two
				// distinct numbers A1 and B2.
				String[] orderNos = notifyList.split(",");
				if (orderNos != null && orderNos.length > 0) {
					boolean needStartCycleSoundAndVibrate;
					// The old set has to be checked before it is replaced at the assignment below,
					// otherwise it would never look empty.
					if (TortavanApplication.newPayOrders.size() == 0) {
						needStartCycleSoundAndVibrate = true;
					} else {
						needStartCycleSoundAndVibrate = false;
					}
					
					Set<String> newPayOrders = new HashSet<String>();
					
					for (String orderNo : orderNos) {
						newPayOrders.add(orderNo);
					}

					// The shared set is replaced, not merged, so order numbers absent from this
					// response drop out of it.
					TortavanApplication.newPayOrders = newPayOrders;
					
					if (needStartCycleSoundAndVibrate) {
						PushPayloadManager.playSoundAndVibrate(mContext, 7);
					}
					
				} else {
					PushPayloadManager.reset(context, 4);
				}
			} else {
				PushPayloadManager.reset(context, 4);
			}
		} catch (JSONException e) {
			LogUtils.e(e);
			mHandler.sendEmptyMessage(12302);
		}
	}

	/**
	 * A null or empty array still posts 12301 with an empty list. A missing key in any entry
	 * aborts the whole loop and posts 12302, so a partial list is never delivered.
	 */
	private void parseOrders(JSONArray orderArray) {
		ArrayList<PayOrder> payOrders = new ArrayList<PayOrder>();
		try {
			if (orderArray != null && orderArray.length() > 0) {
				for (int i = 0; i < orderArray.length(); i++) {
					JSONObject orderObject = orderArray.getJSONObject(i);
					PayOrder order = new PayOrder();
					
					String orderNo = orderObject.getString("order_number");
					if (orderNo != null) {
						order.setOrderNo(orderNo);
					}
					
					String tel = orderObject.getString("telephone");
					if (tel != null) {
						order.setPhone(tel);
					}
					
					String orderTime = orderObject.getString("order_date");
					if (orderTime != null) {
						order.setOrderDate(orderTime);
					}
					
					String payDate = orderObject.getString("pay_date");
					if (payDate != null) {
						order.setPayDate(payDate);
					}
					
					boolean isRead = orderObject.getBoolean("is_read");
					order.setRead(isRead);
					
					float price = (float)orderObject.getDouble("price");
					order.setPrice(price);
					
					// The list uses order_platform_name while the detail response uses
					// orders_platform_name; the URL and source keys share the orders_ prefix in
					// both.
					String orderPlatform = orderObject.getString("order_platform_name");
					if (orderPlatform != null) {
						order.setOrderPlatform(orderPlatform);
					}
					
					String orderPlatformUrl = orderObject.getString("orders_platform_URL");
					if (orderPlatformUrl != null) {
						order.setOrderPlatformUrl(orderPlatformUrl);
					}
					
					String orderPlatformSource = orderObject.getString("orders_platform_source");
					if (orderPlatformSource != null) {
						order.setOrderPlatformSource(orderPlatformSource);
					}
					
					int statuCode = orderObject.getInt("order_status_id");
					order.setOrderStatuCode(statuCode);
					
					String statu = orderObject.getString("order_status");
					if (statu != null) {
						order.setOrderStatu(statu);
					}
					payOrders.add(order);
				}
			}
			Message msg = new Message();
			msg.what = 12301;
			msg.obj = payOrders;
			mHandler.sendMessage(msg);
		} catch (JSONException e) {
			LogUtils.e(e);
			mHandler.sendEmptyMessage(12302);
		}
	}

	@Override
	protected void onRequestError(Object result) {
		// Code 12303 is kept apart from the 12302 parse failure, so the handler can tell a failed
		// request from a bad response.
		mHandler.sendEmptyMessage(12303);
	}

}
