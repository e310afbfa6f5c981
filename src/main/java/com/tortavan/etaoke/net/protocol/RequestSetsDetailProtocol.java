/*
 * Builds a supplier-scoped path for the set-order detail request and, when the base class hands
 * back the response text, fills the DeskOrder that getOutput returns instead of creating a new
 * one, so a DeskOrder must be set as the output before the response arrives. The response must be
 * a JSON array, and its first object is read along with its nested order_logs, which become a
 * fresh DeskLogInfo list. A null response sends no message at all, and the handler receives the
 * same DeskOrder instance the caller supplied.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.model.DeskLogInfo;
import com.tortavan.etaoke.model.DeskOrder;
import com.tortavan.etaoke.net.GeneralID;
import com.tortavan.etaoke.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one set order's detail and reports to the handler: REQUEST_SETS_DETAIL_SUCCESS with the filled DeskOrder on
 * success, or REQUEST_SETS_DETAIL_FAILED on an empty array, a parse failure or a request error.
 */
public class RequestSetsDetailProtocol extends OAuthBaseProtocol {

	/**
	 * Points at the base output only while one response is parsed, and is reassigned at the start
	 * of every onParseResponse call.
	 */
	private DeskOrder mData;

	/**
	 * Kept to resolve the unknown-platform string resource.
	 */
	private Context context;

	public RequestSetsDetailProtocol(Context ctx, Handler mHandler) {

		super(ctx, mHandler);

		this.context = ctx;
	}

	@Override
	public int httpType() {
		return 1;
	}

	@Override
	public DeskOrder getOutput() {
		return (DeskOrder) super.getOutput();
	}

	@Override
	public String getUrl() {

		// The supplier id is read from mDataPref on each call, so the path follows whichever
		// supplier is stored when the request is built.
		return "/etkorders" + "/"
				+ mDataPref.getSupplierId() + "/sets/order_detail";
	}

	@Override
	protected void onParseResponse(Object result) {

		mData = getOutput();

		if (result != null) {
			try {

				final JSONArray jsonArray = new JSONArray((String) result);

				if (jsonArray != null && jsonArray.length() > 0) {
					parseOrder(jsonArray);
				} else {
					LogUtils.w("请求的数据为空,请检查是否正常");
					mHandler.sendEmptyMessage(GeneralID.REQUEST_SETS_DETAIL_FAILED);
				}
			} catch (final JSONException e) {
				LogUtils.e(e);
				mHandler.sendEmptyMessage(GeneralID.REQUEST_SETS_DETAIL_FAILED);
			}
		}
	}

	private void parseOrder(JSONArray jsonArray) throws JSONException {
		// Elements after index 0 are ignored.
		final JSONObject jsonObject = (JSONObject) jsonArray.get(0);
		if (jsonObject != null) {

			// getString and getInt throw on a missing key. That aborts before the message is sent,
			// leaving mData partly filled while the caller gets REQUEST_SETS_DETAIL_FAILED.
			final String order_number = jsonObject.getString("order_number");
			if (order_number != null) {
				mData.setDeskOrderNo(order_number);
			}
			final String order_time = jsonObject.getString("order_time");
			if (order_time != null) {
				mData.setOrderTime(order_time);
			}
			final String name = jsonObject.getString("contact_name");
			if (name != null) {
				mData.setDeskName(name);
			}
			final int sex = jsonObject.getInt("contact_sex");
			mData.setDeskSex(sex);
			final String phone = jsonObject.getString("contact_mobile");
			if (phone != null) {
				mData.setDeskPhone(phone);
			}
			final String remark = jsonObject.getString("remark");
			if (remark != null) {
				mData.setDeskRemark(remark);
			}
			final String reserve_time = jsonObject.getString("reserve_time");
			if (reserve_time != null) {
				mData.setReserveTime(reserve_time);
			}
			final int people_count = jsonObject.getInt("people_count");
			mData.setDeskNum(people_count);
			final String orderPlatformName = jsonObject
					.getString("orders_platform_name");
			// Android's getString returns a JSON null as the text "null", so a value like " Null "
			// and a blank value both fall back to the localized unknown-platform name.
			if (orderPlatformName == null || "".equals(orderPlatformName.trim())
					|| "null".equals(orderPlatformName.toLowerCase().trim())) {
				mData.setOrderPlatformName(context
						.getString(R.string.unkown_platform_name));
			} else {
				mData.setOrderPlatformName(orderPlatformName);
			}
			final String orderPlatformURL = jsonObject
					.getString("orders_platform_URL");
			if (orderPlatformName != null) {
				mData.setOrderPlatformURL(orderPlatformURL);
			}
			final String orderPlatformSource = jsonObject
					.getString("orders_platform_source");
			if (orderPlatformSource != null) {
				mData.setOrderPlatformSoure(orderPlatformSource);
			}
			final int order_status_id = jsonObject.getInt("order_status_id");
			mData.setDeskState(order_status_id);
			final String order_status = jsonObject.getString("order_status");
			if (order_status != null) {
				mData.setDeskStateMsg(order_status);
			}
			// getJSONArray throws when order_logs is missing or not an array, so the whole detail
			// fails; an empty array still replaces the log list with an empty one.
			final JSONArray logArray = jsonObject.getJSONArray("order_logs");
			if (logArray != null) {
				final ArrayList<DeskLogInfo> logList = new ArrayList<DeskLogInfo>();
				for (int i = 0, size = logArray.length(); i < size; i++) {
					final JSONObject log = (JSONObject) logArray.get(i);
					if (log != null) {
						final DeskLogInfo logInfo = new DeskLogInfo();
						// A missing or non-numeric log_id aborts the whole parse, not just this
						// entry.
						final int logID = log.getInt("log_id");
						logInfo.setDeskLogID(logID);
						final String logTime = log.getString("modify_time");
						if (logTime != null) {
							logInfo.setDeskLogTime(logTime);
						}
						final String operator = log.getString("modify_name");
						if (operator != null) {
							logInfo.setOperatorName(operator);
						}
						final String logInfoTxt = log.getString("modify_remark");
						if (logInfoTxt != null) {
							logInfo.setDeskLogInfo(logInfoTxt);
						}

						logList.add(logInfo);

					}
				}
				mData.setDeskLogList(logList);
			}

			// Success is sent only after every field and log entry has parsed, and msg.obj is the
			// caller's own DeskOrder rather than a copy.
			final Message msg = new Message();
			msg.what = GeneralID.REQUEST_SETS_DETAIL_SUCCESS;
			msg.obj = mData;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	protected void onRequestError(Object error) {

		// Every transport error maps to the same failure code; the error object is not inspected
		// or forwarded.
		mHandler.sendEmptyMessage(GeneralID.REQUEST_SETS_DETAIL_FAILED);
	}
}
