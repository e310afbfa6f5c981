/*
 * Checks the server for a newer app version and reports the result through the handler. The
 * response is parsed into an UpdateVersionInfo, and its version code is compared with the
 * installed one. The update flag and info in preferences are set to match. The handler gets
 * CHECK_UPDATE_HAS_NEW_VERSION with the info, or CHECK_UPDATE_NO_HAS_NEW_VERSION, and a request
 * error counts as no new version.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.model.UpdateVersionInfo;
import com.tortavan.etaoke.utils.LogUtils;
import com.tortavan.etaoke.utils.SystemUtils;

import org.json.JSONObject;

/**
 * 版本更新接口
 * 
 */
public class RequestUpdateVersionProtocol extends BaseProtocol {

	private static final String URL = "/apps/YOUR_APP_ID/etkversion";
	/**
	 * 返回代码:有新版本
	 */
	public static final int CHECK_UPDATE_HAS_NEW_VERSION = 1234;
	/**
	 * 返回代码:无新版本
	 */
	public static final int CHECK_UPDATE_NO_HAS_NEW_VERSION = 1235;

	public RequestUpdateVersionProtocol(Context context, Handler handler) {
		super(context, handler);
	}

	private UpdateVersionInfo parseData(Object res) {
		UpdateVersionInfo data = new UpdateVersionInfo();
		JSONObject json;
		// Any exception is logged and the partly filled object is returned, so a missing
		// version_code also leaves version_name unset.
		try {
			json = new JSONObject((String) res);
			String outMsg = json.getString("version_type");
			if (outMsg != null) {
				data.setUpdateType(outMsg);
			}
			outMsg = json.getString("version_log");
			if (outMsg != null) {
				data.setUpdateLog(outMsg);
			}
			outMsg = json.getString("download_url");
			if (outMsg != null) {
				data.setDownloadUrl(outMsg);
			}
			int outNum = json.getInt("version_code");
			data.setVersionCode(outNum);
			outMsg = json.getString("version_name");
			if (outMsg != null) {
				data.setVersionName(outMsg);
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}
		return data;
	}

	@Override
	public String getUrl() {
		return URL;
	}

	@Override
	public int httpType() {
		return 1;
	}

	@Override
	protected void onParseResponse(Object res) {
		// A null response sends no message.
		if (res != null) {
			final UpdateVersionInfo info = parseData(res);
			// The comparison and preference writes are posted to run on the handler's thread.
			mHandler.post(new Runnable() {
				public void run() {
					// Strictly greater only: server code 12 over installed 11 means an update,
					// while 11 over 11 does not.
					if (info.getVersionCode() > SystemUtils.getVersionCode(mContext)) {
						mDataPref.setUpdate(true);
						mDataPref.setUpdateInfo(info);
						Message msg = mHandler.obtainMessage();
						msg.what = CHECK_UPDATE_HAS_NEW_VERSION;
						msg.obj = info;
						msg.sendToTarget();
					} else {
						mDataPref.setUpdate(false);
						mHandler.sendEmptyMessage(CHECK_UPDATE_NO_HAS_NEW_VERSION);
					}
				}
			});
		}
	}

	@Override
	protected void onRequestError(Object result) {
		mDataPref.setUpdate(false);
		// 如果请求出错，就直接返回无新版本
		mHandler.sendEmptyMessage(CHECK_UPDATE_NO_HAS_NEW_VERSION);
	}

}
