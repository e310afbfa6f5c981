/*
 * Asks the server for the delivery service status and reports it through the handler.
 * onParseResponse checks status_code. It either passes the reply to parseData or sends
 * REQUEST_STATUS_FAIL, with status_message as obj when that is not blank; onRequestError sends the
 * same failure. parseData does two independent steps: it sends REQUEST_STATUS_SUCCESS with
 * eds_status in arg1, then stores eds_switch_status as a boolean in mDataPref.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestEdsStatusProtocol extends OAuthBaseProtocol {

	/**
	 * Message codes for the handler: SUCCESS carries the status in arg1, and FAIL may carry a
	 * server message in obj.
	 */
	public static final int REQUEST_STATUS_SUCCESS = 1003;
	public static final int REQUEST_STATUS_FAIL = 1004;
	
	
	public QuestEdsStatusProtocol(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public String getUrl() {
		return "/Query/GetEDaiSongStatus";
	}

	@Override
	public int httpType() {
		return 1;
	}

	@Override
	protected void onRequestError(Object result) {
		mHandler.sendEmptyMessage(REQUEST_STATUS_FAIL);
	}

	@Override
	protected void onParseResponse(Object obj) {
		try {
			JSONObject jsonObject = new JSONObject((String) obj);
			int status_code = jsonObject.getInt("status_code");
			if (status_code == 1) {
				parseData(jsonObject);
			} else {
				String status_message = jsonObject
						.getString("status_message");
				if (status_message == null
						|| "".equals(status_message.trim())) {
					mHandler.sendEmptyMessage(REQUEST_STATUS_FAIL);
				} else {
					Message message = new Message();
					message.what = REQUEST_STATUS_FAIL;
					message.obj = status_message;
					mHandler.sendMessage(message);
				}
			}
		} catch (JSONException e) {
			LogUtils.e(e);
			mHandler.sendEmptyMessage(REQUEST_STATUS_FAIL);
		}
		
	}
	
	
	private void parseData(JSONObject jsonObject) {

        JSONObject dataJson = null;
        try {
            dataJson = jsonObject.getJSONObject("data");
            // -1 is kept when eds_status is absent or null, so a success with arg1 -1 means the
            // reply gave no status.
            int edsStatus = -1;
            if (!dataJson.isNull("eds_status")) {
                edsStatus = dataJson.getInt("eds_status");
            }
            Message msg = mHandler.obtainMessage();
            msg.what = REQUEST_STATUS_SUCCESS;
            msg.arg1 = edsStatus;
            msg.sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(REQUEST_STATUS_FAIL);
        }
        
        // This block runs even when the first one failed. If data itself was missing, dataJson is
        // still null, the resulting exception is caught here, and the stored switch status is left
        // unchanged.
        try {

            if (!dataJson.isNull("eds_switch_status")) {
                int switchStatus = dataJson.getInt("eds_switch_status");

                boolean ed_switch_status;
                // Only 1 turns the switch on. 0, 2 or any other number stores false, and so does
                // an absent or null field.
                if (switchStatus == 1) {
                    ed_switch_status = true;
                } else {
                    ed_switch_status = false;
                }
                mDataPref.setEDaiSongSwitchStatus(ed_switch_status);
            }else{
                mDataPref.setEDaiSongSwitchStatus(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
