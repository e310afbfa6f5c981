/*
 * Fetches per-employee achievement figures for EmployeeStatisticActivity. A reply with result_code
 * 1 becomes a list of EmployeeAchievement plus an order total, sent together as CMD_GET_DATA_SUCC.
 * Any other code, a JSON error or a failed request sends CMD_GET_DATA_ERROR.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;

import com.tortavan.etaoke.activity.EmployeeStatisticActivity;
import com.tortavan.etaoke.model.EmployeeAchievement;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeAchievementProtocol extends OAuthBaseProtocol {
	
	public EmployeeAchievementProtocol(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public String getUrl() {
		return "/WaitStaff/achievement";
	}

	@Override
	public int httpType() {
		return 2;
	}

	@Override
	public void setHttpHead(Map<String, String> httpHead) {
		super.setHttpHead(httpHead);
	}

	@Override
	protected void onParseResponse(Object obj) {
		try {
			JSONObject json = new JSONObject((String) obj);
			// A missing result_code defaults to 0 and so counts as a failure.
			int result_code = json.optInt("result_code",0);
			if (result_code == 1) {
				Gson gson = new Gson();
				TypeToken<ArrayList<EmployeeAchievement>> typeToken = new TypeToken<ArrayList<EmployeeAchievement>>(){};
				// A missing dataList defaults to "[]", which gives an empty list rather than an
				// error.
				String dataStr = json.optString("dataList", "[]");
				ArrayList<EmployeeAchievement> list = gson.fromJson(dataStr, typeToken.getType());
				int total_order = json.optInt("total_order", 0);
				// The handler receives an Object[] of {ArrayList<EmployeeAchievement>, Integer
				// total_order} and must unpack it in that order.
				mHandler.obtainMessage(EmployeeStatisticActivity.CMD_GET_DATA_SUCC,new Object[]{list,total_order}).sendToTarget();
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This line is reached only when result_code is not 1 or the JSON could not be read,
		// because the success path returns early.
		mHandler.sendEmptyMessage(EmployeeStatisticActivity.CMD_GET_DATA_ERROR);
	}

	@Override
	protected void onRequestError(Object result) {
		mHandler.sendEmptyMessage(EmployeeStatisticActivity.CMD_GET_DATA_ERROR);
	}
}
