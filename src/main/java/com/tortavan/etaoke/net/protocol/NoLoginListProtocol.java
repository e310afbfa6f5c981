/*
 * Fetches the orders listed without login and refills the list returned by getOutput with
 * NotLoginOrder objects, then signals REQUEST_ORDER_SUCCESS. onParseResponse clears that list once
 * the reply parses as an array, and then passes the array to parseOrders. parseOrders reads the
 * common fields of each entry, then reads type-specific fields chosen by the Chinese order_type
 * value. The success message carries no obj, so receivers reach the orders only through getOutput.
 * Malformed JSON or a missing field send REQUEST_ORDER_NULL, and a failed request sends
 * REQUEST_ORDER_FAILED. Extending BaseProtocol directly, it does not get the Authorization header
 * that OAuthBaseProtocol adds.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tortavan.etaoke.model.NotLoginOrder;
import com.tortavan.etaoke.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoLoginListProtocol extends BaseProtocol{

	public static final int REQUEST_ORDER_SUCCESS = 0;
	public static final int REQUEST_ORDER_FAILED = 1;
	public static final int REQUEST_ORDER_NULL = 2;

	private Context mContext;
	public NoLoginListProtocol(Context context, Handler handler) {
		super(context, handler);
		this.mContext = context;
	}

	/**
	 * Points at the list returned by getOutput, is re-read at the start of each parse, and
	 * parseOrders appends to it.
	 */
	private ArrayList<NotLoginOrder>  mDataOrders;

	/**
	 * Narrows the base output to a list, so an output of any other type throws ClassCastException
	 * here.
	 */
	@Override
	public Object getOutput() {
		return (ArrayList<?>) super.getOutput();
	}

	@Override
	public String getUrl() {
		return "/etkorders/not_login_list";
	}

	@Override
	public int httpType() {
		return 1;
	}


	@SuppressWarnings("unchecked")
	@Override
	protected void onParseResponse(Object data) {
		// Fetched before parsing so that results land in the same list object that getOutput
		// returns, instead of in a new list.
		mDataOrders  = (ArrayList<NotLoginOrder>) getOutput();
		try {
			JSONArray jsonArray = new JSONArray((String) data);
			// Clearing happens only after the array parses, so the previous orders survive a reply
			// that is not valid JSON.
			if(mDataOrders != null){
				mDataOrders.clear();
			}

			parseOrders(jsonArray);
		} catch (JSONException e) {
			LogUtils.e(e);
			mHandler.sendEmptyMessage(REQUEST_ORDER_NULL);
		}
	}

	private void parseOrders(JSONArray jsonArray) {
		try {
			// An empty array skips the loop and still reports success, leaving the list empty.
			if(jsonArray != null && jsonArray.length() > 0){
				for (int i = 0;i<jsonArray.length();i++){
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					NotLoginOrder notLoginOrder = new NotLoginOrder();
					// getString throws for a missing key, so every field read this way is
					// required. A failure sends REQUEST_ORDER_NULL, while entries already added
					// stay in the list.
					String supplierName = jsonObject.getString("supplier_name").trim();
					if(!TextUtils.isEmpty(supplierName)){
						notLoginOrder.setSupplierName(supplierName);
					}
					
					String orderDate = jsonObject.getString("order_date").trim();
					if(!TextUtils.isEmpty(orderDate)){
						notLoginOrder.setOrderDate(orderDate);
					}

					String orderPlatformName = jsonObject.getString("order_platform_name").trim();
					if(!TextUtils.isEmpty(orderPlatformName)){
						notLoginOrder.setOrderPlatformName(orderPlatformName);
					}

					String orderPlatformURL = jsonObject.getString("order_platform_URL").trim();
					if(!TextUtils.isEmpty(orderPlatformURL)){
						notLoginOrder.setOrderPlatformURL(orderPlatformURL);
					}
					
					String orderPlatformSource = jsonObject.getString("orders_platform_source").trim();
					if(!TextUtils.isEmpty(orderPlatformSource)){
						notLoginOrder.setOrderPlatformSource(orderPlatformSource);
					}
					
					// An empty type is only logged. It then matches none of the branches below, so
					// the order keeps only its common fields.
					String orderType = jsonObject.getString("order_type").trim();
					if(!TextUtils.isEmpty(orderType)){
						notLoginOrder.setOrderType(orderType);
					}else{
						LogUtils.d("未登录订单类型不能为空!!!");
					}
					
					
					//外卖类型订单
					if(orderType.equals("外卖")){
						
						// Branches compare against the exact Chinese type strings. Any other value
						// still adds the order, with only the common fields set.
						String address = jsonObject.getString("address").trim();
						if(!TextUtils.isEmpty(address)){
							notLoginOrder.setAddress(address);
						}
						
						String distance = jsonObject.getString("distance").trim();
						if(!TextUtils.isEmpty(distance)){
							notLoginOrder.setDistance(distance);
						}
						
						// customer_total is read as a double and narrowed to float. For example,
						// 12.345678901 becomes about 12.345679.
						float customerTotal =(float) jsonObject.getDouble("customer_total");
						notLoginOrder.setCustomerTotal(customerTotal);
						
					}else  if(orderType.equals("订台")){
						String peopleName = jsonObject.getString("people_name").trim();
						if(!TextUtils.isEmpty(peopleName)){
							notLoginOrder.setPeopleName(peopleName);
						}
						
						int sex = jsonObject.getInt("sex");
						notLoginOrder.setSex(sex);
						
						int peopleCount = jsonObject.getInt("people_count");
						notLoginOrder.setPeopleCount(peopleCount);
						
						// remark is not trimmed, unlike the other strings, so whitespace-only text
						// passes isEmpty and is stored as is.
						String remark = jsonObject.getString("remark");
						if(!TextUtils.isEmpty(remark)){
							notLoginOrder.setRemark(remark);
						}
					}else if(orderType.equals("堂食")){
						
						float customerTotal =(float) jsonObject.getDouble("customer_total");
						notLoginOrder.setCustomerTotal(customerTotal);
						
						String tableNo = jsonObject.getString("table_no").trim();
						if(!TextUtils.isEmpty(tableNo)){
							notLoginOrder.setTableNo(tableNo);
						}
					}else if(orderType.equals("支付")){
						
						float customerTotal =(float) jsonObject.getDouble("customer_total");
						notLoginOrder.setCustomerTotal(customerTotal);

						String payment = jsonObject.getString("payment").trim();
						if(!TextUtils.isEmpty(payment)){
							notLoginOrder.setPayment(payment);
						}
					}
					
					// Every parsed entry is appended even when optional setters were skipped, so
					// unset fields keep NotLoginOrder's defaults.
					mDataOrders.add(notLoginOrder);
					
				}
			}
			Message msg = new Message();
			msg.what = REQUEST_ORDER_SUCCESS;
			mHandler.sendMessage(msg);
		} catch (JSONException e) {
			LogUtils.e(e);
			mHandler.sendEmptyMessage(REQUEST_ORDER_NULL);
		}
	}


	@Override
	protected void onRequestError(Object error) {
		mHandler.sendEmptyMessage(REQUEST_ORDER_FAILED);
	}

}
