/*
 * Loads the full takeout business configuration into one TakeoutBusinessBean: platforms, logistics
 * and payment modes, prices, dispatch area, delivery time windows and the invoice flag.
 * onParseResponse checks result_code and hands field extraction to parseTakeoutBusiness, which
 * fills the business field and also stores the invoice flag in mDataPref. Message 12325 with the
 * bean is posted only after that returns without exception. Any failure, including a JSONException
 * thrown from parseTakeoutBusiness, posts the bare 12326.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.model.PlatformData;
import com.tortavan.etaoke.model.TakeoutBusinessBean;
import com.tortavan.etaoke.model.TakeoutDispatchInfo;
import com.tortavan.etaoke.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询外卖业务设置
 *
 */
public class QueryTakeoutBusinessProtocol extends OAuthBaseProtocol {
	
	/**
	 * Filled by parseTakeoutBusiness and read straight afterwards by onParseResponse, so within
	 * one response the parse must run before the message is built.
	 */
	private TakeoutBusinessBean business = null;

	public QueryTakeoutBusinessProtocol(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public String getUrl() {
		return "/suppliers/takeout/query_business";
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
				if (null != jsonObject) {
					final int result = jsonObject.getInt("result_code");
					if (result == 0) {						
						parseTakeoutBusiness(jsonObject);
						Message message = new Message();
						message.what = 12325;
						message.obj = business;
						mHandler.sendMessage(message);
					} else {
						mHandler.sendEmptyMessage(12326);
					}
				}
			} catch (JSONException e) {
				LogUtils.e(e);
				mHandler.sendEmptyMessage(12326);
			}
		} else {
			mHandler.sendEmptyMessage(12326);
		}
	}

	/**
	 * Throws JSONException for any required key that is missing or mistyped, and the caller turns
	 * that into 12326. Values already set on the bean stay set, but the handler never receives it.
	 */
	private void parseTakeoutBusiness(JSONObject jsonObject) throws JSONException {
		business = new TakeoutBusinessBean();
		JSONArray platformArray = jsonObject.getJSONArray("platform_mode");
		// An empty platform_mode array leaves setPlatformList uncalled, because the setter sits
		// inside the loop. With elements, the setter runs once per element with the same growing
		// list, so the bean ends up holding the complete list.
		if(platformArray != null) {
			ArrayList<PlatformData>dataList = new ArrayList<PlatformData>();
			for(int i = 0; i < platformArray.length(); i++) {
				JSONObject object = (JSONObject)platformArray.get(i);
				if(object != null) {
					PlatformData platformData = new PlatformData();
					final String name = object.getString("platform_name");
					if(null != name) {
						platformData.setPlatformName(name);
					}
					final boolean openFlag = object.getBoolean("platform_status");
					platformData.setOpened(openFlag);
					dataList.add(platformData);
				}
				business.setPlatformList(dataList);
			}
		}
		
		final int logistics = jsonObject.getInt("logistics");
		business.setLogistics(logistics);
		
		final int payment = jsonObject.getInt("payment");
		business.setPayment(payment);
		
		// Narrowed from double to float, so a price of 19.99 is stored as the nearest float value.
		final float originPrice = (float)jsonObject.getDouble("origin_price");
		business.setOriginPrice(originPrice);
		
		final int deliveryPrice = jsonObject.getInt("delivery_price");
		business.setDeliveryPrice(deliveryPrice);
		
		final int period = jsonObject.getInt("dispatch_period");
		business.setDispatchPeriod(period);
		
		final int areaMode = jsonObject.getInt("dispatch_area_mode");
		business.setDispatchAreaMode(areaMode);
		
		final String area = jsonObject.getString("dispatch_area");
		if(null != area) {
			business.setDispatchArea(area);
		}
		
		final boolean allDayDispatched = jsonObject.getBoolean("dispatch_meal_mode");
		business.setAllDayDispatched(allDayDispatched);
		
		// Time windows are read only when dispatch_meal_mode is false. When it is true,
		// dispatch_meal_info is never read and may be absent. An empty array leaves
		// setDispatchList uncalled.
		if(!allDayDispatched) {
			JSONArray array = jsonObject.getJSONArray("dispatch_meal_info");
			if(null != array && array.length() > 0) {
				List<TakeoutDispatchInfo>dataList = new ArrayList<TakeoutDispatchInfo>();
				for(int i = 0; i < array.length(); i++) {
					JSONObject object = (JSONObject)array.get(i);
					if(null != object) {
						TakeoutDispatchInfo dispatchInfo = new TakeoutDispatchInfo();
						final String startTime = object.getString("dispatch_start_time");
						dispatchInfo.setDispatchStartTime(startTime);
						final String endTime = object.getString("dispatch_end_time");
						dispatchInfo.setDispatchEndTime(endTime);
						dataList.add(dispatchInfo);
					}
				}
				business.setDispatchList(dataList);
			}
		}
		
		//cache invoice status.
		final boolean isInvoice = jsonObject.getBoolean("is_invoice");
		business.setInvoice(isInvoice);
		// This flag is persisted last, so preferences are written only after every earlier key
		// parsed. A failure before this point leaves the stored invoice status unchanged.
		mDataPref.setInvoiceOpenStatus(isInvoice);
	}

	/**
	 * Request failures post the same 12326 as parse failures.
	 */
	@Override
	protected void onRequestError(Object result) {
		mHandler.sendEmptyMessage(12326);
	}

}
