/*
 * Fetches the inside-order list for the current supplier, together with per-status counts, and
 * syncs the set of unread pushed orders. onParseResponse parses the optional "status" array and
 * the required "orders" array into the shared resultMap. parseOrders then sends that map with what
 * 12298 under the keys "order_status_list" and "order_list". Afterwards onParseResponse reads
 * "push_unread_orders" to replace TortavanApplication.newTangShiOrders and to start or stop sound
 * and vibration through PushPayloadManager. JSON errors give 12299, and a failed request gives
 * 12300.
 */
package com.tortavan.etaoke.net.protocol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.app.TortavanApplication;
import com.tortavan.etaoke.manager.PushPayloadManager;
import com.tortavan.etaoke.model.InsideOrder;
import com.tortavan.etaoke.model.OrderFilterMenuItem;
import com.tortavan.etaoke.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class RequestInsideListProtocol extends OAuthBaseProtocol {

	

	private boolean isSearch;
	private Context context;
	
	/**
	 * The map is kept across calls. When the same instance parses a second response without
	 * "status", the earlier status list stays in the map.
	 */
	private HashMap<String, Object> resultMap;

	public RequestInsideListProtocol(Context context, Handler handler, boolean isSearch) {
		super(context, handler);
		this.isSearch = isSearch;
		this.context = context;
		this.resultMap = new HashMap<String,Object>();
	}

	@Override
	protected void onParseResponse(Object obj) {
		try {
			JSONObject jsonObject = new JSONObject((String) obj);
			
			// Statuses are parsed first so that their list is already in resultMap when
			// parseOrders sends the map.
			if(!jsonObject.isNull("status")) {
				JSONArray statusArray = jsonObject.getJSONArray("status");
				parseStatus(statusArray);
			}
			
			JSONArray orderArray = jsonObject.getJSONArray("orders");
			parseOrders(orderArray);
			
			// This runs after the list message has been sent. If the key is missing, getString
			// throws and the handler also receives 12299.
			String notifyList = jsonObject.getString("push_unread_orders");
			if(notifyList == null || "".equals(notifyList) || "null".equals(notifyList.toLowerCase().trim())){
				//Stop all
				PushPayloadManager.reset(this.context, 3);
			}
			else{
				// For "A1,B2" this yields two order numbers. A value made only of commas splits to
				// an empty array and stops all alerts, just like the null case.
				String [] orderNos = notifyList.split(",");
				if(orderNos == null || orderNos.length <= 0){
					//Stop all
					PushPayloadManager.reset(this.context, 3);
				}
				else{
					boolean needStartCycleSoundAndVibrate = false;
					// Sound and vibration start only when the app-wide set was empty before this
					// update. The set is then replaced outright, not merged.
					if(TortavanApplication.newTangShiOrders.size() == 0){
						needStartCycleSoundAndVibrate = true;
					}
					
					Set<String> newTangshiOrders = new HashSet<String>();
					for(String orderNo : orderNos){
						newTangshiOrders.add(orderNo);
					}
					TortavanApplication.newTangShiOrders = newTangshiOrders;
					
					if(needStartCycleSoundAndVibrate){
						PushPayloadManager.playSoundAndVibrate(mContext, 3);
					}
				}
			}
		} catch (JSONException e) {
			LogUtils.e(e);
			mHandler.sendEmptyMessage(12299);
		}
	}

	/**
	 * Missing or null fields default to an empty status text, id 0 and count 0. A JSON error here
	 * is only logged, and the map then gets no fresh status list.
	 */
	private void parseStatus(JSONArray statusArray) {
		ArrayList<OrderFilterMenuItem> mInnerDataOrderStatus = new ArrayList<OrderFilterMenuItem>();
		try {
			int count = statusArray.length();
			for(int i=0;i<count;i++) {
				JSONObject jsonStatus = statusArray.getJSONObject(i);
				String order_status = "";
				int order_status_id = 0;
				int count2 = 0;
				if(!jsonStatus.isNull("order_status")) {
					order_status = jsonStatus.getString("order_status");
				}
				if(!jsonStatus.isNull("order_status_id")) {
					order_status_id = jsonStatus.getInt("order_status_id");
				}
				if(!jsonStatus.isNull("count")) {
					count2 = jsonStatus.getInt("count");
				}
				
				OrderFilterMenuItem menuItem = new OrderFilterMenuItem(order_status,order_status_id,count2);
				mInnerDataOrderStatus.add(menuItem);
			}
			
			resultMap.put("order_status_list", mInnerDataOrderStatus);
		} catch (JSONException e) {
			LogUtils.e(e);
		}
	}

	private void parseOrders(JSONArray orderArray) {
		ArrayList<InsideOrder> insideOrders = new ArrayList<InsideOrder>();
		try {
			// An empty array still sends 12298, with an empty "order_list".
			if (orderArray != null && orderArray.length() > 0) {
				for (int i = 0; i < orderArray.length(); i++) {
					JSONObject orderObject = orderArray.getJSONObject(i);
					InsideOrder order = new InsideOrder();
					if (!orderObject.isNull("order_number")) {
						order.setOrderNo(orderObject.getString("order_number"));
					}
					if (!orderObject.isNull("order_time")) {
						order.setOrderTime(orderObject.getString("order_time"));
					}

					if (!orderObject.isNull("contact_name")) {
						order.setName(orderObject.getString("contact_name"));
					}
					if (!orderObject.isNull("contact_phone")) {
						order.setPhone(orderObject.getString("contact_phone"));
					}

					if (!orderObject.isNull("table_no")) {
						order.setTableNo(orderObject.getString("table_no"));
					}

					// dish_count is stored as text via getString, which also accepts a numeric
					// JSON value.
					if (!orderObject.isNull("dish_count")) {
						order.setNum(orderObject.getString("dish_count"));
					}
					if (!orderObject.isNull("customer_total")) {
						order.setPrice((float) orderObject.getDouble("customer_total"));
					}
					if(!orderObject.isNull("order_status_id")) {
						order.setOrder_status_id(orderObject.getInt("order_status_id"));
					}
					insideOrders.add(order);
				}
			}
			resultMap.put("order_list", insideOrders);
			
			/** 发给UI层，完成更新订单列表 */
			Message msg = new Message();
			msg.what = 12298;
			msg.obj = resultMap;
			mHandler.sendMessage(msg);
		} catch (JSONException e) {
			LogUtils.e(e);
			mHandler.sendEmptyMessage(12299);
		}
	}

	@Override
	protected void onRequestError(Object result) {
		mHandler.sendEmptyMessage(12300);
	}

	@Override
	public String getUrl() {
		return "/etkorders/" + mDataPref.getSupplierId() + "/inside/order_list";
	}

	@Override
	public int httpType() {
		return 1;
	}
}
