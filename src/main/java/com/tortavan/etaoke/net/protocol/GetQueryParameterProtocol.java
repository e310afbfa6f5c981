/*
 * Fetches the filter options for the financial statistics query and passes them on as a map.
 * JsonUtils.getMap converts the whole reply object, and the map is sent as
 * CMD_QUERY_CONDATION_SUCC without checking any status field. Any exception or a failed request
 * sends CMD_QUERY_CONDATION_FAIL.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;

import com.tortavan.etaoke.utils.JsonUtils;
import com.tortavan.etaoke.utils.LogUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class GetQueryParameterProtocol extends OAuthBaseProtocol {

	public static final int CMD_QUERY_CONDATION_FAIL = 100008;
	public static final int CMD_QUERY_CONDATION_SUCC = 100009;

	public GetQueryParameterProtocol(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public String getUrl() {
		return "/FinancialStatistics/GetQueryParameterList";
	}

	@Override
	public int httpType() {
		return 1;
	}
	
	@Override
	protected void onParseResponse(Object obj) {
		String str = (String) obj;
		try {
			JSONObject json = new JSONObject(str);
			HashMap<String, Object> map = JsonUtils.getMap(json);
			
			mHandler.obtainMessage(CMD_QUERY_CONDATION_SUCC, map).sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e("GetQueryParameterList Error :");
			// The raw reply is logged to show what failed to parse.
			LogUtils.e(str);
			mHandler.sendEmptyMessage(CMD_QUERY_CONDATION_FAIL);
		}
	}

	@Override
	protected void onRequestError(Object result) {
		mHandler.sendEmptyMessage(CMD_QUERY_CONDATION_FAIL);
	}
}
