/*
 * Queries the financial statistics list. A reply with result_code 0 yields the order list, the
 * order count and the total, sent together as CMD_QUERY_SUCCESS. A non-zero code sends
 * CMD_QUERY_FAILD carrying the server's "message". A network failure is kept apart as
 * CMD_QUERY_NET_ERROR.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.model.FinanceStatisticsOrder;
import com.tortavan.etaoke.utils.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FinanceStatisticListProtocol extends OAuthBaseProtocol {

	/**
	 * The three message codes are public so the receiving handler can switch on them.
	 */
	public static final int CMD_QUERY_SUCCESS = 589825;
	public static final int CMD_QUERY_FAILD = 589826;
	public static final int CMD_QUERY_NET_ERROR = 589827;

	public FinanceStatisticListProtocol(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public String getUrl() {
		return "/FinancialStatistics/GetFinancialStatisticsList";
	}

	@Override
	public int httpType() {
		return 2;
	}

	@Override
	protected void onParseResponse(Object obj) {
		String jsonStr = (String) obj;
		try {
			JSONObject json = new JSONObject(jsonStr);
			// Success here is 0, and a missing result_code defaults to -1, so it is never read as
			// success.
			int result_code = json.optInt("result_code", -1);
			if (result_code == 0) {
				int order_count = json.optInt("order_count", 0);
				double total = json.optDouble("total", 0);
				String listStr = json.optString("dataList", "[]");
				TypeToken<ArrayList<FinanceStatisticsOrder>> type = new TypeToken<ArrayList<FinanceStatisticsOrder>>() {
				};
				ArrayList<FinanceStatisticsOrder> orders = JsonUtils
						.<ArrayList<FinanceStatisticsOrder>> parseJson(listStr,
								type);
				Message msg = mHandler.obtainMessage(CMD_QUERY_SUCCESS,
						new Object[]{orders, order_count, total});
				msg.sendToTarget();
				return;
			}else{
				mHandler.obtainMessage(CMD_QUERY_FAILD,json.optString("message","")).sendToTarget();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// A JSONException from the constructor lands here and sends CMD_QUERY_FAILD with no text.
		mHandler.sendEmptyMessage(CMD_QUERY_FAILD);
	}

	@Override
	protected void onRequestError(Object result) {
		mHandler.sendEmptyMessage(CMD_QUERY_NET_ERROR);
	}

}
