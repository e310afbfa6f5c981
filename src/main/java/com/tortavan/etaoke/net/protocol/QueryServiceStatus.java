/*
 * Reads the restaurant and takeout service states into a ServiceStatus: an open status and an
 * audit status for each, plus the takeout setting flag. When result_code is 0 and all five keys
 * parse, it posts message 12353 carrying the object. A null body, nonzero code, missing or
 * mistyped key, or failed request posts the bare 12354.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.model.ServiceStatus;
import com.tortavan.etaoke.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class QueryServiceStatus extends OAuthBaseProtocol {
	
	private ServiceStatus serviceStatus = null;

	public QueryServiceStatus(Context context,Handler handler) {
		super(context, handler);
	}

	@Override
	public String getUrl() {
		return "/query/services_status";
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
					// Every key below is required, because getInt and getBoolean throw when it is
					// absent. One missing key turns the whole response into 12354, and no partial
					// ServiceStatus reaches the handler.
					if (result == 0) {
						serviceStatus = new ServiceStatus();
						final int storeStatus = jsonObject.getInt("restaurant_open_status");
						serviceStatus.setStoreStatus(storeStatus);
						final int storeAuditStatus = jsonObject.getInt("restaurant_open_audit");
						serviceStatus.setStoreAuditStatus(storeAuditStatus);
						final int takeoutStatus = jsonObject.getInt("takeout_open_status");
						serviceStatus.setTakeoutStatus(takeoutStatus);
						final int takeoutAuditStatus = jsonObject.getInt("takeout_open_audit");
						serviceStatus.setTakeoutAuditStatus(takeoutAuditStatus);
						final boolean takoutSettingStatus = jsonObject.getBoolean("takeout_setting_status");
						serviceStatus.setTakeoutSettingStatus(takoutSettingStatus);
						Message message = new Message();
						message.what = 12353;
						message.obj = serviceStatus;
						mHandler.sendMessage(message);
					} else {
						mHandler.sendEmptyMessage(12354);
					}
				}
			} catch (JSONException e) {
				LogUtils.e(e);
				mHandler.sendEmptyMessage(12354);
			}
		} else {
			mHandler.sendEmptyMessage(12354);
		}
	}

	/**
	 * Request failures share 12354 with parse failures.
	 */
	@Override
	protected void onRequestError(Object result) {
		mHandler.sendEmptyMessage(12354);
	}

}
