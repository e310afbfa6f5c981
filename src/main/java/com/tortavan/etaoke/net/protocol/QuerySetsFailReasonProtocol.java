/*
 * Loads the reasons a sets order can be refused with, as ReasonBean id and text pairs. The request
 * path embeds the supplier id from mDataPref. onParseResponse expects a bare JSON array and posts
 * GeneralID.QUERY_SETS_FAIL_REASON_SUCCESS with the list. A null body, parse error or failed
 * request posts QUERY_SETS_FAIL_REASON_FAILED.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.model.ReasonBean;
import com.tortavan.etaoke.net.GeneralID;
import com.tortavan.etaoke.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取拒单理由
 *
 */
public class QuerySetsFailReasonProtocol extends OAuthBaseProtocol {
	
	private List<ReasonBean>reasonList=null;

	public QuerySetsFailReasonProtocol(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public String getUrl() {
		// Built anew on every call, so it uses whatever supplier id mDataPref holds at the moment
		// getUrl runs. An id of 42 gives /etkorders/42/sets/reasons.
		return "/etkorders/"+mDataPref.getSupplierId()+"/sets/reasons";
	}

	@Override
	public int httpType() {
		return 1;
	}

	@Override
	protected void onParseResponse(Object obj) {
		if(null != obj) {
			try {
				// The body is a bare JSON array with no result_code. An empty array reports
				// failure QUERY_SETS_FAIL_REASON_FAILED rather than an empty list.
				JSONArray jsonArray = new JSONArray((String)obj);
				if(null != jsonArray && jsonArray.length() > 0) {
					reasonList = new ArrayList<ReasonBean>();
					// getJSONObject throws if an element is not an object, and each element needs
					// an integer id and a string reason. One bad element therefore fails the whole
					// list, and the list keeps the server's order.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						if(null != jsonObject) {
							ReasonBean reasonBean = new ReasonBean();
							final int reasonID = jsonObject.getInt("id");
							reasonBean.setReasonID(reasonID);
							final String reason = jsonObject.getString("reason");
							reasonBean.setReason(reason);
							reasonList.add(reasonBean);
						}
					}
					Message message = new Message();
					message.what = GeneralID.QUERY_SETS_FAIL_REASON_SUCCESS;
					message.obj = reasonList;
					mHandler.sendMessage(message);
				} else {
					mHandler.sendEmptyMessage(GeneralID.QUERY_SETS_FAIL_REASON_FAILED);
				}
			} catch (JSONException e) {
				LogUtils.e(e);
				mHandler.sendEmptyMessage(GeneralID.QUERY_SETS_FAIL_REASON_FAILED);
			}
		} else {
			mHandler.sendEmptyMessage(GeneralID.QUERY_SETS_FAIL_REASON_FAILED);
		}
	}

	/**
	 * Network failures post the same failure code as parse errors.
	 */
	@Override
	protected void onRequestError(Object result) {
		mHandler.sendEmptyMessage(GeneralID.QUERY_SETS_FAIL_REASON_FAILED);
	}

}
