/*
 * Handles the reply to a wait-staff delete request. A status_code of 1 sends 1003, while any other
 * code, a parse error or a failed request sends 1004. When the code is not 1, a non-blank
 * status_message rides along as msg.obj so the handler can show the server's reason.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteWaitStaffProtocol extends OAuthBaseProtocol {

	public DeleteWaitStaffProtocol(Context context, Handler handler) {
		super(context, handler);

	}

	@Override
	public String getUrl() {
		return "/WaitStaff/DeleteWaitStaffById";
	}

	@Override
	public int httpType() {
		return 1;
	}

	@Override
	protected void onParseResponse(Object obj) {
		try {
			JSONObject jsonObj = new JSONObject((String) obj);
			if (jsonObj.getInt("status_code") == 1) {
				mHandler.sendEmptyMessage(1003);
			} else {
				// A missing status_message throws here, and the catch below reports it as a bare
				// 1004.
				String mstring = jsonObj.getString("status_message");
				if (mstring == null || "".equals(mstring.trim())) {
					mHandler.sendEmptyMessage(1004);
				} else {
					Message ms = new Message();
					ms.what = 1004;
					ms.obj = mstring;
					mHandler.sendMessage(ms);
				}
			}
		} catch (JSONException e) {
			LogUtils.e(e);
			mHandler.sendEmptyMessage(1004);
		}
	}

	@Override
	protected void onRequestError(Object result) {
		mHandler.sendEmptyMessage(1004);
	}
}
