/*
 * Loads the store's supplier profile with its own NetTask rather than through the shared protocol
 * base. request adds an Authorization header from the stored token, builds the URL from
 * URLManager.OPEN_API_URL_PRE and the supplier id, and hands the task to CommonTaskExecutor. The
 * success callback parses the JSON object into the SupplierInfo given through setOutput, which
 * must be set before request because parsing writes into it. The handler then gets 8200 with no
 * payload, so the caller reads the result through getOutput, while errors and parse failures both
 * send 8201.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.async.CommonTaskExecutor;
import com.tortavan.etaoke.model.SupplierInfo;
import com.tortavan.etaoke.model.TokenInfo;
import com.tortavan.etaoke.net.ErrorCallBack;
import com.tortavan.etaoke.net.NetTask;
import com.tortavan.etaoke.net.ServiceCallback;
import com.tortavan.etaoke.net.URLManager;
import com.tortavan.etaoke.serialize.DataPref;
import com.tortavan.etaoke.utils.LogUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: RequestSupplierInfoProtocol
 * @Description:请求店铺信息
 */
@Deprecated
public class RequestSupplierInfoProtocol {

	/**
	 * Filled in place by onParseResponse and never created here.
	 */
	private SupplierInfo mData;
	// 请求参数
	private HashMap<String, String> bodyParams = new HashMap<String, String>();

	/**
	 * Reused across request calls; put overwrites the Authorization entry each time.
	 */
	private HashMap<String, String> httpHead = new HashMap<String, String>();

	private String url;

	private Context mContext;

	private Handler mHandler;

	public RequestSupplierInfoProtocol(Context ctx, Handler mHandler) {
		super();
		this.mContext = ctx;
		this.mHandler = mHandler;
	}


	public SupplierInfo getOutput() {
		return mData;
	}

	public void setInput(HashMap<String, String> inputParam) {

		this.bodyParams = inputParam;
	}

	public void setOutput(SupplierInfo mData) {
		this.mData = mData;
	}

	public void request() {
		DataPref mDataPref = DataPref.getInstance(mContext);
		TokenInfo accessToken = mDataPref.getAccessToken();
		// Without a stored token the request goes out with no Authorization header.
		if (accessToken != null) {
			httpHead.put("Authorization", accessToken.getTokenType() + " "
					+ accessToken.getAccessToken());
		}
		url = URLManager.OPEN_API_URL_PRE + "/suppliers" + "/"
				+ mDataPref.getSupplierId();
		NetTask task = new NetTask(mContext);
		task.setHttpType(1);
		task.setUrl(url);
		task.setHttpHeadParams(httpHead);
		// Both callbacks only post to mHandler; parsing runs wherever NetTask invokes
		// serviceHandler.
		task.setServiceCallback(new ServiceCallback() {

			@Override
			public void serviceHandler(Object result) {
				onParseResponse(result);
			}
		});

		task.setErrorCallback(new ErrorCallBack() {

			@Override
			public void errorHandle(Object error) {
				mHandler.sendEmptyMessage(8201);

			}
		});
		CommonTaskExecutor.execute(task);
	}

	/**
	 * @Method: onParseResponse
	 * @Description:数据解析
	 * @param result
	 *            Json字符串
	 * @return void
	 */
	private void onParseResponse(Object result) {
		String jsonStr = (String) result;
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonStr);
			mData.setSupplierId(jsonObject.getInt("id"));
			// name is stored here, but supplier_name, set three lines below through the same
			// setter, overwrites it.
			mData.setSupplierName(jsonObject.getString("name"));
			mData.setSex(jsonObject.getInt("sex"));
			mData.setTel(jsonObject.getString("mobile"));
			mData.setSupplierName(jsonObject.getString("supplier_name"));
			mData.setAddress(jsonObject.getString("address"));
			mData.setProvince(jsonObject.getString("province"));
			mData.setCity(jsonObject.getString("city"));
			mData.setCounty(jsonObject.getString("county"));
			mData.setLon(jsonObject.getString("lon"));
			mData.setLat(jsonObject.getString("lat"));
			mData.setCuisineId(jsonObject.getInt("cuisine_id"));
			mData.setCuisineName(jsonObject.getString("cuisine"));
			mData.setSupplierTel(jsonObject.getString("phone"));
			mData.setIsOpen(jsonObject.getInt("isopendoor"));
			mData.setDesc(jsonObject.getString("desc"));
			mData.setServiceTime(jsonObject.getString("service_time"));
			mData.setLogo(jsonObject.getString("logo"));
			// Numbers arrive as doubles and are narrowed to float, so very precise prices may lose
			// digits.
			mData.setAveragePrice((float) jsonObject.getDouble("averageprice"));
			mData.setParkingInfo(jsonObject.getString("parkinginfo"));
			mData.setChannel(jsonObject.getString("channel"));
			mData.setMinDeliveryPrice((float) jsonObject
					.getDouble("delMin_order_amount"));
			mData.setDeliveryDistance((float) jsonObject
					.getDouble("free_miles"));
			mData.setFreeDeliveryPrice((float) jsonObject
					.getDouble("free_delivery_line"));
			mData.setPackagingFee((float) jsonObject
					.getDouble("packaging_fee"));
			mData.setServiceFee((float) jsonObject
					.getDouble("consumer_amount"));
			mData.setTeaFee((float) jsonObject
					.getDouble("tea_bit_fee"));
			mData.setLadderPackingFee((float) jsonObject
					.getDouble("pack_ladder"));
			mData.setIsLadderPackingFee(jsonObject.getBoolean("feature"));
			mData.setPackingExplain(jsonObject.getString("pack_explain"));
			mData.setBusInfo(jsonObject.getString("public_transport"));

			Message msg = new Message();
			msg.what = 8200;
			mHandler.sendMessage(msg);
		} catch (JSONException e) {
			LogUtils.e(e);
			mHandler.sendEmptyMessage(8201);
		}

	}

}
