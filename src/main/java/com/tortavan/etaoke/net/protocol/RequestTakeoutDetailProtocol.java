/*
 * Parses the takeout order detail response, a JSON array whose first object is copied field by
 * field into the TakeoutOrder already held as this protocol's output. The copied fields include
 * the order's dishes, their side dishes, and extra free dishes built from type 3 coupons. The
 * filled order goes to the handler as message 8198. An empty array or any JSONException, such as a
 * missing required key, sends 8199 instead. The context is kept only to supply fallback strings
 * from resources.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.model.CRMCoupon;
import com.tortavan.etaoke.model.Cuisine;
import com.tortavan.etaoke.model.Jardiniere;
import com.tortavan.etaoke.model.TakeoutOrder;
import com.tortavan.etaoke.utils.LogUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外卖订单详情接口
 * 
 */
public class RequestTakeoutDetailProtocol extends RequestOrderDetailProtocol<TakeoutOrder> {

	/**
	 * Used only for R.string lookups that fill in fallback text while parsing.
	 */
	private Context context;
	/**
	 * Set from getOutput at the start of each parse, so every setter below writes into that
	 * existing output object rather than into a new order.
	 */
	private TakeoutOrder mData;
	private static final String REQUEST_TYPE_URL = "/takeout/update_order_detail";

	public RequestTakeoutDetailProtocol(Context context, Handler handler) {
		super(context, handler);
		this.context = context;
	}

	public TakeoutOrder getOutput() {
		return (TakeoutOrder) super.getOutput();
	}

	@Override
	protected String setRequestTypeUrl() {
		return REQUEST_TYPE_URL;
	}

	@Override
	protected void onParseResponse(Object res) {
		mData = getOutput();
		if (res != null) {
			JSONArray json;
			try {
				// A null response sends no message at all; a body that is not a JSON array lands
				// in the catch and reports 8199.
				json = new JSONArray((String) res);
				if (json != null && json.length() > 0) {
					// Only a non-empty array reaches parseOrder; for [] the warning is logged and
					// 8199 is sent.
					parseOrder(json);
				} else {
					LogUtils.w("请求的数据为空,请检查是否正常");
					mHandler.sendEmptyMessage(8199);
				}
			} catch (JSONException e) {
				LogUtils.e(e);
				mHandler.sendEmptyMessage(8199);
			}
		}
	}

	private void parseOrder(JSONArray jsonArray) throws JSONException {
		// Only the first element is read; any further objects in the array are ignored.
		JSONObject json = (JSONObject) jsonArray.get(0);
		if (json != null) {
			List<Cuisine> list = new ArrayList<Cuisine>();
			// getInt, getString, getDouble and getBoolean throw JSONException when a key is
			// absent, so every key read this way is required: one missing key stops the parse
			// midway, leaves mData partly updated, and the caller sends 8199 instead of 8198.
			int supplierId = json.getInt("supplier_id");
			mData.setSupplierId(supplierId);
			String outMsg = json.getString("supplier_name");

			if (outMsg != null) {
				mData.setSupplierName(outMsg);
			} else {
				mData.setSupplierName(context.getString(R.string.none));
			}
			outMsg = json.getString("order_number");
			if (outMsg != null) {
				mData.setOrderNo(outMsg);
			} else {
				mData.setOrderNo(context.getString(R.string.none));
			}
			outMsg = json.getString("invoice_title");
			if (outMsg != null) {
				mData.setInvoice(outMsg);
			} else {
				mData.setInvoice(context.getString(R.string.none));
			}
			outMsg = json.getString("recipient");
			if (outMsg != null) {
				mData.setRecipient(outMsg);
			} else {
				mData.setRecipient(context.getString(R.string.none));
			}
			int male = json.getInt("sex");
			mData.setSex(male);

			outMsg = json.getString("telephone");
			if (outMsg != null) {
				mData.setPhone(outMsg);
			} else {
				mData.setPhone(context.getString(R.string.none));
			}
			outMsg = json.getString("delivery_instruction");
			if (outMsg != null) {
				mData.setRemark(outMsg);
			} else {
				mData.setRemark(context.getString(R.string.none));
			}
			outMsg = json.getString("payment");
			mData.setPayType(outMsg);
			boolean isPaid = json.getBoolean("is_paid");
			mData.setPaid(isPaid);
			outMsg = json.getString("delivery_method");
			if (outMsg != null) {
				mData.setDeliveryType(outMsg);
			} else {
				mData.setDeliveryType(context.getString(R.string.none));
			}
			// Money values arrive as doubles and are narrowed to float; the mapping goes by JSON
			// key, with discount_total stored as the coupon amount and total as the discounted
			// total.
			double tempPrice = json.getDouble("meal_fee");
			mData.setMealFee((float) tempPrice);
			tempPrice = json.getDouble("discount_total");
			mData.setCoupon((float) tempPrice);
			tempPrice = json.getDouble("take_mealFee");
			mData.setTakeMealFee((float) tempPrice);
			tempPrice = json.getDouble("deliver_charge");
			mData.setDeliverCharge((float) tempPrice);
			tempPrice = json.getDouble("packaging_fee");
			mData.setPackageFee((float) tempPrice);
			tempPrice = json.getDouble("customer_total");
			mData.setCustomerTotal((float) tempPrice);
			tempPrice = json.getDouble("total");
			mData.setDiscountedTotal((float) tempPrice);
			outMsg = json.getString("address");
			if (outMsg != null) {
				mData.setAddress(outMsg);
			} else {
				mData.setAddress(context.getString(R.string.none));
			}
			outMsg = json.getString("date_added");
			if (outMsg != null) {
				mData.setOrderTime(outMsg);
			} else {
				mData.setOrderTime(context.getString(R.string.none));
			}
			outMsg = json.getString("delivery_date");
			if (outMsg != null) {
				mData.setArriveTime(outMsg);
			} else {
				mData.setArriveTime(context.getString(R.string.none));
			}
			outMsg = json.getString("actual_send_time");
			if (outMsg != null) {
				mData.setActualTime(outMsg);
			} else {
				mData.setActualTime(context.getString(R.string.none));
			}

			// 订单来源平台名称
			outMsg = json.getString("orders_platform_name");
			// Unlike the other text fields, blank text or the literal word null in any case, e.g.
			// " NULL ", falls back to the unkown_platform_name string.
			if (outMsg != null && !"".equals(outMsg.trim()) && !"null".equals(outMsg.toLowerCase().trim())) {
				mData.setPlatformName(outMsg);
			} else {
				mData.setPlatformName(context.getString(R.string.unkown_platform_name));
			}

			// 订单来源平台URL
			outMsg = json.getString("orders_platform_URL");
			if (outMsg != null) {
				mData.setPlatformURL(outMsg);
			}

			// 订单来源平台
			outMsg = json.getString("orders_platform_source");
			if (outMsg != null) {
				mData.setPlatformSource(outMsg);
			}

			int statuCode = json.getInt("order_status_id");
			mData.setOrderStatuCode(statuCode);

			outMsg = json.getString("discount_total_way");
			// Empty text leaves the order's previous discount way untouched rather than clearing
			// it; the reduce way below follows the same rule.
			if (!TextUtils.isEmpty(outMsg)) {
				mData.setDiscountWay(outMsg);
			}

			outMsg = json.getString("order_reduce_way");
			if (!TextUtils.isEmpty(outMsg)) {
				mData.setReduceWay(outMsg);
			}

			// The dish list is read as text and parsed again as a JSON array; each element must be
			// an object, and every key it reads with a get method is required.
			outMsg = json.getString("cuisine_dishes");
			if (outMsg != null) {
				JSONArray cuisineArray = new JSONArray(outMsg);
				for (int i = 0; i < cuisineArray.length(); i++) {
					Cuisine item = new Cuisine();
					JSONObject itemJson = (JSONObject) cuisineArray.get(i);
					outMsg = itemJson.getString("id");
					if (outMsg != null) {
						item.setId(outMsg);
					}
					outMsg = itemJson.getString("supplier_dish_name");
					if (outMsg != null) {
						item.setName(outMsg);
					} else {
						item.setName(context.getString(R.string.none));
					}
					int num = itemJson.getInt("quantity");
					item.setNum(num);

					double itemPrice = itemJson.getDouble("supplier_price");
					item.setPrice((float) itemPrice);

					outMsg = itemJson.getString("spec");
					if (outMsg != null) {
						item.setSpec(outMsg);
					}
					outMsg = itemJson.getString("special_instruction");
					if (outMsg != null) {
						item.setRemark(outMsg);
					}
					outMsg = itemJson.getString("jardiniere_dishes");
					if (outMsg != null) {
						List<Jardiniere> jList = new ArrayList<Jardiniere>();
						JSONArray jArray = new JSONArray(outMsg);
						for (int j = 0; j < jArray.length(); j++) {
							Jardiniere jItem = new Jardiniere();
							JSONObject jItemJson = (JSONObject) jArray.get(j);
							// The side dish id arrives as a number and is stored as its decimal
							// string, e.g. 42 becomes "42".
							jItem.setJardiniereID(String.valueOf(jItemJson.getInt("jardiniere_id")));
							outMsg = jItemJson.getString("jardiniere_name");
							if (outMsg != null) {
								jItem.setJardiniereName(outMsg);
							} else {
								jItem.setJardiniereName(context.getString(R.string.none));
							}
							outMsg = jItemJson.getString("jardiniere_spec");
							if (outMsg != null) {
								jItem.setJardiniereSpec(outMsg);
							}
							int tNum = jItemJson.getInt("jardiniere_quantity");
							jItem.setJardiniereNum(tNum);
							double tPrice = jItemJson.getDouble("jardiniere_price");
							jItem.setJardinierePrice((float) tPrice);
							tPrice = jItemJson.getDouble("jardiniere_total");
							jItem.setJardiniereSumPrice((float) tPrice);
							jList.add(jItem);
						}
						item.setJardiniereList(jList);
					}
					list.add(item);
				}
				// The local list keeps pointing at the object handed to this setter, and the
				// coupon loop below appends free dishes to that same object afterwards.
				mData.setCuisineList(list);
			}
			outMsg = json.getString("order_status");
			if (outMsg != null) {
				mData.setOrderStatu(outMsg);
			} else {
				mData.setOrderStatu(context.getString(R.string.none));
			}

			// 当前订单是否被EDS接受标识
			if (!json.isNull("eds_is_received")) {
				mData.setIsEdsReceived(json.getBoolean("eds_is_received"));
			}
			if (!json.isNull("eds_order_status_code")) {
				mData.setEdsOrderStatusCode(json.getInt("eds_order_status_code"));
			}
			if (!json.isNull("eds_order_status_msg")) {
				mData.setEdsOrderStatusMsg(json.getString("eds_order_status_msg"));
			}
			
			// 优惠列表
			if(!json.isNull("coupon_list")){
				Object dataObj = json.get("coupon_list");
				// The coupon value is turned back into JSON text because BaseJson.parser takes a
				// string together with the TypeToken for List<CRMCoupon>.
				dataObj = dataObj.toString();
				List<CRMCoupon> list2 = BaseJson.parser(new TypeToken<List<CRMCoupon>>(){}, (String)dataObj);
				mData.setCoupon_list(list2);
				// When the parser yields null, the coupon list is set to null and no free dishes
				// are added.
				if(list2 != null){
					for(CRMCoupon item : list2){
						// Each coupon of type 3 becomes an extra dish with id free and price 0,
						// named after the coupon's dish.
						if(item.getCoupon_type() == 3){
							Cuisine item2 = new Cuisine();
							list.add(item2);
							item2.setId("free");
							item2.setName(item.getSupplier_dish_name());
							String num = item.getSupplier_dish_num();
							// Quantity defaults to 1 and stays 1 when the count is empty or not a
							// number: "2" gives 2, while "" or "x" gives 1.
							int nNum = 1;
							if(!TextUtils.isEmpty(num)){
								try {
									nNum = Integer.parseInt(num);
								} catch (Exception e) {
								}
							}
							item2.setNum(nNum);
							item2.setPrice(0f);
						}
					}
				}
			}
			
			// Success is reported only after every step above has finished, with the filled order
			// as the message object.
			Message msg = new Message();
			msg.what = 8198;
			msg.obj = mData;
			mHandler.sendMessage(msg);
		}
	}

}
