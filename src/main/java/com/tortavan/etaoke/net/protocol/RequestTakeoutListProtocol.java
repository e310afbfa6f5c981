/*
 * Fetches the supplier's takeout order list and turns the JSON object response into a TakeoutList
 * for the handler. Unless this is a search, onParseResponse first fills the status menu through
 * parseStatus. parseOrders then builds the orders and sends them with that menu as message 8195.
 * Last, the comma-separated unhandled order numbers replace the shared set in TortavanApplication,
 * and the push alert is played or reset. Parse failures send 8196 and request errors send 8197.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.app.TortavanApplication;
import com.tortavan.etaoke.manager.PushPayloadManager;
import com.tortavan.etaoke.model.OrderFilterMenuItem;
import com.tortavan.etaoke.model.TakeoutList;
import com.tortavan.etaoke.model.TakeoutOrder;
import com.tortavan.etaoke.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestTakeoutListProtocol extends OAuthBaseProtocol {

	private Context context;
	/**
	 * When true, the status array is not parsed, so the result carries no status menu unless an
	 * earlier parse on this instance set one.
	 */
	private boolean isSearch = false;

	/**
	 * Written by parseStatus and read by parseOrders, which is why the status array must be parsed
	 * before the orders.
	 */
	private ArrayList<OrderFilterMenuItem> mInnerDataOrderStatus; // 订单状态菜单列表

	public RequestTakeoutListProtocol(Context context, Handler handler, boolean isSearch) {
		super(context, handler);
		this.context = context;
		this.isSearch = isSearch;
	}

	@Override
	public String getUrl() {
		// The path embeds the supplier id from preferences, e.g. supplier 15 gives
		// /etkorders/15/takeout/order_list.
		StringBuilder sb = new StringBuilder();
		sb.append("/etkorders/");
		sb.append(mDataPref.getSupplierId());
		sb.append("/takeout/order_list");
		return sb.toString();
	}

	@Override
	public int httpType() {
		return 1;
	}

	@Override
	protected void onParseResponse(Object res) {
		JSONObject json;
		try {
			json = new JSONObject((String) res);
			if (!isSearch) { // 搜索过滤，不需要修改菜单item列表
				// 订单状态列表，格式：[{count:10,order_status_id:2,order_status:"待受理"},
				// ...]
				JSONArray statusArray = json.getJSONArray("status");
				parseStatus(statusArray);
			}
			// 外卖订单列表
			JSONArray orderArray = json.getJSONArray("orders");
			parseOrders(orderArray);
			//声音
			boolean isPlay = true;//是否播放声音
			// getString throws if this key is missing, and parseOrders has already sent 8195 by
			// then, so that case sends 8196 after the list message.
			String nos = json.getString("push_unhandle_orders");
			// Blank text or the text null means there are no unhandled orders, and the alert is
			// reset.
			if (nos != null && !"".equals(nos) && !"null".equals(nos.toLowerCase().trim())) {
				String[] arr = nos.split(",");
				if (arr != null && arr.length > 0) {
					// Sound plays only when the shared set was empty before this response; the set
					// is then replaced rather than merged, e.g. "101,102" becomes {101, 102}.
					if (TortavanApplication.newTakeoutOrders.size() != 0) {
						// 已有未处理订单,不重新播放声音
						isPlay = false;
					}
					Set<String> newTakeouts = new HashSet<String>();
					for (String item : arr) {
						newTakeouts.add(item);
					}
					TortavanApplication.newTakeoutOrders = newTakeouts;
					if(isPlay){
						//播放推送音乐
						PushPayloadManager.playSoundAndVibrate(mContext, 1);
					}
				} else {
					PushPayloadManager.reset(context, 1);
				}
			} else {
				PushPayloadManager.reset(context, 1);
			}
		} catch (JSONException e) {
			LogUtils.e(e);
			mHandler.sendEmptyMessage(8196);
		}
	}

	@Override
	protected void onRequestError(Object result) {
		mHandler.sendEmptyMessage(8197);
	}

	/**
	 * 解析订单状态列表
	 * 
	 * @param statusArray
	 */
	private void parseStatus(JSONArray statusArray) {
		// 状态菜单列表
		mInnerDataOrderStatus = new ArrayList<OrderFilterMenuItem>();
		try {
			// A bad element ends the loop, but the catch keeps the items parsed so far in the
			// menu.
			int len = statusArray.length();
			for (int j = 0; j < len; j++) {
				JSONObject jsonStatus = statusArray.getJSONObject(j);
				OrderFilterMenuItem statusItem = new OrderFilterMenuItem(jsonStatus.getString("order_status"),
						jsonStatus.getInt("order_status_id"), jsonStatus.getInt("count"));
				// 添加到菜单列表
				mInnerDataOrderStatus.add(statusItem);
			}
		} catch (JSONException e) {
			LogUtils.e(e);
		}

	}

	/**
	 * 解析外卖订单列表
	 * 
	 * @param orderArray
	 */
	private void parseOrders(JSONArray orderArray) {
		ArrayList<TakeoutOrder> orders = new ArrayList<TakeoutOrder>();

		try {
			// A null or empty array still sends 8195 with an empty order list.
			if (orderArray != null && orderArray.length() > 0) {
				for (int i = 0; i < orderArray.length(); i++) {
					// Every key read here with a get method is required; one missing key drops the
					// whole list and sends 8196 instead of 8195.
					JSONObject orderObject = orderArray.getJSONObject(i);

					TakeoutOrder order = new TakeoutOrder();

					String outMsg = orderObject.getString("order_number");
					if (outMsg != null) {
						order.setOrderNo(outMsg);
					}
					outMsg = orderObject.getString("delivery_date");
					if (outMsg != null) {
						order.setArriveTime(outMsg);
					}
					outMsg = orderObject.getString("telephone");
					if (outMsg != null) {
						order.setPhone(outMsg);
					}
					float amount = (float) orderObject.getDouble("customer_total");
					order.setCustomerTotal(amount);
					boolean isOld = orderObject.getBoolean("is_old_user");
					order.setOldUser(isOld);
					
					boolean isPay = orderObject.getBoolean("is_pay");
					order.setPaid(isPay);
					outMsg = orderObject.getString("invoice_title");
					if (outMsg != null) {
						order.setInvoice(outMsg);
					}
					outMsg = orderObject.getString("address");
					if (outMsg != null) {
						order.setAddress(outMsg);
					}
					outMsg = orderObject.getString("distance");
					if (outMsg != null) {
						order.setDistance(outMsg);
					}
					// 订单来源平台名称
					outMsg = orderObject.getString("orders_platform_name");
					if (outMsg != null && !"".equals(outMsg.trim()) && !"null".equals(outMsg.toLowerCase().trim())) {
						order.setPlatformName(outMsg);
					} else {
						order.setPlatformName(context.getString(R.string.unkown_platform_name));
					}

					// 订单来源平台URL
					outMsg = orderObject.getString("orders_platform_URL");
					if (outMsg != null) {
						order.setPlatformURL(outMsg);
					}

					// 订单来源平台
					outMsg = orderObject.getString("orders_platform_source");
					if (outMsg != null) {
						order.setPlatformSource(outMsg);
					}

					int statuCode = orderObject.getInt("order_status_id");
					order.setOrderStatuCode(statuCode);
					outMsg = orderObject.getString("order_status");
					if (outMsg != null) {
						order.setOrderStatu(outMsg);
					}
					// 当前订单是否被EDS接受标识
					if(!orderObject.isNull("eds_is_received")){						
						order.setIsEdsReceived(orderObject.getBoolean("eds_is_received"));
					}
					if(!orderObject.isNull("eds_order_status_code")){
						order.setEdsOrderStatusCode(orderObject.getInt("eds_order_status_code"));
					}
					if(!orderObject.isNull("eds_order_status_msg")){
						order.setEdsOrderStatusMsg(orderObject.getString("eds_order_status_msg"));
					}
					
					orders.add(order);
				}
			}

			// 保存订单列表数据和订单状态菜单列表数据到TakeoutList中
			TakeoutList takeoutList = new TakeoutList();
			// Null only when parseStatus has never run on this instance, i.e. every parse so far
			// was a search; then no status menu is set.
			if (mInnerDataOrderStatus != null) {
				takeoutList.setDataOrderStatus(mInnerDataOrderStatus);
			}
			takeoutList.setDataOrders(orders);
			// 通知主线程更新UI
			Message msg = new Message();
			msg.what = 8195;
			msg.obj = takeoutList;
			mHandler.sendMessage(msg);
		} catch (JSONException e) {
			LogUtils.e(e);
			mHandler.sendEmptyMessage(8196);
		}

	}

}
