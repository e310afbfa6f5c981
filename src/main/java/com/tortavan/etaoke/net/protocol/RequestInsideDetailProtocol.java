/*
 * Fetches the detail of a single inside order for the current supplier and fills an InsideOrder
 * with it. onParseResponse parses the response as a JSON array and passes it to parseOrder.
 * parseOrder reads only the first element, copies each present field into mData, builds the dish
 * list and sends the filled object with what 12304. An empty array or any JSON error is logged and
 * reported as 12305, and a failed request as 4099. mData is the object returned by the base
 * class's getOutput, so fields absent from the response keep whatever that object already held.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.model.CRMCoupon;
import com.tortavan.etaoke.model.Cuisine;
import com.tortavan.etaoke.model.InsideOrder;
import com.tortavan.etaoke.model.WaitStaffBean;
import com.tortavan.etaoke.utils.LogUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestInsideDetailProtocol extends OAuthBaseProtocol {

	private Context mContext;

	/**
	 * URL
	 */
	private static final String REQUEST_TYPE_URL = "/inside/order_detail";

	/**
	 * 用于底层保存数据
	 */
	private InsideOrder mData;

	public RequestInsideDetailProtocol(Context context, Handler handler) {
		super(context, handler);
		this.mContext = context;
	}

	@Override
	public InsideOrder getOutput() {
		return (InsideOrder) super.getOutput();
	}

	@Override
	protected void onParseResponse(Object obj) {
		// mData must be assigned here before parseOrder runs, because parseOrder writes every
		// field into it.
		mData = getOutput();
		// A null body sends no message at all, so the handler hears nothing in that case.
		if (obj != null) {
			JSONArray jsonArray;
			try {
				jsonArray = new JSONArray((String) obj);
				if (jsonArray != null && jsonArray.length() > 0) {
					parseOrder(jsonArray);
				} else {
					LogUtils.w("请求的数据为空,请检查是否正常");
					mHandler.sendEmptyMessage(12305);
				}
			} catch (JSONException e) {
				LogUtils.e(e);
				mHandler.sendEmptyMessage(12305);
			}
		}
	}

	/**
	 * A JSONException from here, such as a dish missing a required key, propagates to
	 * onParseResponse and becomes 12305.
	 */
	private void parseOrder(JSONArray jsonArray) throws JSONException {
		JSONObject jsonObject = (JSONObject) jsonArray.get(0);
		if (jsonObject != null) {
			List<Cuisine> cuisines = new ArrayList<Cuisine>();
			// Each optional field is copied only when the key exists and is not JSON null, since
			// isNull is true in both cases.
			if (!jsonObject.isNull("table_status_msg")) {
				mData.setOrder_status(jsonObject.getString("table_status_msg"));
			}

			if (!jsonObject.isNull("table_status")) {
				mData.setOrder_status_id(jsonObject.getInt("table_status"));
			}

			if (!jsonObject.isNull("order_number")) {
				mData.setOrderNo(jsonObject.getString("order_number"));
			}

			if (!jsonObject.isNull("table_no")) {
				mData.setTableNo(jsonObject.getString("table_no"));
			}

			if (!jsonObject.isNull("notes")) {
				mData.setRemark(jsonObject.getString("notes"));
			}

			if (!jsonObject.isNull("final_total_price")) {
				mData.setPrice((float) jsonObject.getDouble("final_total_price"));
			}

			if (!jsonObject.isNull("contact_name")) {
				mData.setName(jsonObject.getString("contact_name"));
			}

			if (!jsonObject.isNull("sex")) {
				mData.setSex(jsonObject.getInt("sex"));
			}

			if (!jsonObject.isNull("contact_number")) {
				mData.setPhone(jsonObject.getString("contact_number"));
			}

			if (!jsonObject.isNull("dish_total_price")) {
				mData.setCuisinesPrice((float) (jsonObject.getDouble("dish_total_price")));
			}

			if (!jsonObject.isNull("dish_num")) {
				mData.setCuisinesNum(jsonObject.getInt("dish_num"));
			}

			if (!jsonObject.isNull("preferential_way")) {
				mData.setPreferWay( 
						jsonObject.getString("preferential_way"));
			}

			if(!jsonObject.isNull("preferential_price")) {
				mData.setPreferPrice((float) (jsonObject.getDouble("preferential_price")));
			}

			if (!jsonObject.isNull("order_time")) {
				mData.setOrderTime(jsonObject.getString("order_time"));
			}
			
			if (!jsonObject.isNull("orders_platform_name")) {
				String platformName = jsonObject.getString("orders_platform_name");
				// A blank name or the text "null" in any letter case, for example " NULL ", is
				// replaced by the string resource unkown_platform_name.
				if(platformName==null||"".equals(platformName.trim())||"null".equals(platformName.toLowerCase().trim())){
					mData.setOrderPlatform(mContext.getString(R.string.unkown_platform_name));
				}else{
					mData.setOrderPlatform(platformName);
				}
			}
			
			if (!jsonObject.isNull("orders_platform_URL")) {
				mData.setOrderPlatformUrl(jsonObject.getString("orders_platform_URL"));
			}
			
			if (!jsonObject.isNull("orders_platform_source")) {
				mData.setOrderPlatformSource(jsonObject.getString("orders_platform_source"));
			}
			
			if(!jsonObject.isNull("is_paid")) {
				mData.setIs_paid(jsonObject.getBoolean("is_paid"));
			}
			if(!jsonObject.isNull("paymentmethod_id")) {
				mData.setPaymentmethod_id(jsonObject.getInt("paymentmethod_id"));
			}
			if(!jsonObject.isNull("paymentmethod_name")) {
				mData.setPaymentmethod_name(jsonObject.getString("paymentmethod_name"));
			}
			if (!jsonObject.isNull("is_coupon")) {
				mData.setIs_coupon(jsonObject.getInt("is_coupon"));
			}
			if(!jsonObject.isNull("coupon_list")) {
				// The array is turned back into JSON text and handed to BaseJson.parser with a
				// TypeToken for List<CRMCoupon>. It must be parsed before the dish loop, which
				// reads this list.
				String dataObj = jsonObject.get("coupon_list").toString();
				List<CRMCoupon> list = BaseJson.parser(new TypeToken<List<CRMCoupon>>(){}, dataObj);
				mData.setCoupon_list(list);
			}
			
			// Reset to 0 first so that a missing or null customer_count leaves 0 rather than an
			// earlier value.
			mData.setCustomerCount(0);
			if (!jsonObject.isNull("customer_count")) {
				mData.setCustomerCount(jsonObject.getInt("customer_count"));
			}
			if (!jsonObject.isNull("waitstaff_number")) {
				mData.setWaitstaffNumber(jsonObject.getString("waitstaff_number"));
			}
			if (!jsonObject.isNull("waitstaff_name")) {
				mData.setWaitStaffName(jsonObject.getString("waitstaff_name"));
			}
			if(!jsonObject.isNull("waitstaff_list")) {
				String waitStaffListObj = jsonObject.get("waitstaff_list").toString();
				List<WaitStaffBean> list = BaseJson.parser(new TypeToken<List<WaitStaffBean>>(){}, waitStaffListObj);
				mData.setWaitStaffList(list);
			}

			// 获取菜品
			if (!jsonObject.isNull("cuisine_dishes")) {
				// getString on an array value returns its JSON text, which is parsed again into a
				// JSONArray here.
				String cuisineKey = jsonObject.getString("cuisine_dishes");
				if (cuisineKey != null) {
					JSONArray cuisineArray = new JSONArray(cuisineKey);
					int size = cuisineArray.length();
					for (int i = 0; i < size; i++) {
						Cuisine cuisine = new Cuisine();
						JSONObject cuisineObj = (JSONObject) cuisineArray.get(i);

						// Unlike the order fields, these four dish keys are required. A missing
						// one throws, and the whole detail is reported as 12305.
						String cuisineId = cuisineObj.getString("id");
						if (cuisineId != null) {
							cuisine.setId(cuisineId);
						}
						String cuisineName = cuisineObj.getString("supplier_dish_name");
						if (cuisineName != null) {
							cuisine.setName(cuisineName);
						}
						int cuisineNum = cuisineObj.getInt("quantity");
						cuisine.setNum(cuisineNum);
						double price = cuisineObj.getDouble("supplier_price");
						cuisine.setPrice((float) price);
						
						cuisines.add(cuisine);
					}
					if(mData.getCoupon_list() != null){
						for (CRMCoupon item : mData.getCoupon_list()) {
							// Coupons of type 3 are appended after the ordered dishes as extra
							// dish rows with id "0" and price 0. They are added only when
							// cuisine_dishes is present.
							if(item.getCoupon_type() == 3){
								Cuisine cuisine = new Cuisine();
								cuisine.setId("0");
								cuisine.setName(item.getSupplier_dish_name());
								int num = 1;
								try{
									// supplier_dish_num is text: "2" gives 2, while a null or
									// non-numeric value throws and leaves the default of 1.
									num = Integer.parseInt(item.getSupplier_dish_num());
								}
								catch(Exception e) {
								}
								cuisine.setNum(num);
								cuisine.setPrice(0.0f);
								
								cuisines.add(cuisine);
							}
						}
					}
					
					mData.setCuisineList(cuisines);
				}
			}

			Message msg = new Message();
			msg.what = 12304;
			msg.obj = mData;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public String getUrl() {
		// The supplier id from the stored preferences goes between the fixed prefix and the detail
		// path, giving /etkorders/<id>/inside/order_detail.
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
