/*
 * Fetches the active waiters for a supplier and delivers them to the handler, using message codes
 * defined on StaffManagerActivity. onParseResponse reads status_code and passes only successful
 * replies to parseData; onRequestError and malformed JSON report failure with no message.
 * parseData turns the waitstaff_list value back into JSON text and hands it, with a TypeToken for
 * List<WaitStaffInfo>, to BaseJson.parser, then sends the resulting list as obj.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.activity.restaurant.StaffManagerActivity;
import com.tortavan.etaoke.model.WaitStaffInfo;
import com.tortavan.etaoke.utils.LogUtils;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends REQUEST_STAFF_MEMBER_LIST_SUCCESS with the waiter list as obj, or REQUEST_STAFF_MEMBER_LIST_FAILED on any failure.
 */
public class RequestAllStaffMemberProtocol extends OAuthBaseProtocol {
	/**
	 * 传入的参数
	 * 
	 * <pre>
	 *     supplier_id(商户id)
	 * </pre>
	 */

    public RequestAllStaffMemberProtocol(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public String getUrl() {
        return "/WaitStaff/GetAllActiveWaitersBySupplierId";
    }

    @Override
    public int httpType() {
        return 1;
    }

    @Override
	protected void onParseResponse(Object obj) {
        try {
            JSONObject jsonObject = new JSONObject((String) obj);
            int status_code = jsonObject.getInt("status_code");
            // Only status_code 1 is parsed. Other codes send REQUEST_STAFF_MEMBER_LIST_FAILED, with status_message as obj
            // when it is not blank.
            if (status_code == 1) {
                parseData(jsonObject);
            } else {
                String status_message = jsonObject
                        .getString("status_message");
                if (status_message == null
                        || "".equals(status_message.trim())) {
                    mHandler.sendEmptyMessage(StaffManagerActivity.REQUEST_STAFF_MEMBER_LIST_FAILED);
                } else {
                    Message message = new Message();
                    message.what = StaffManagerActivity.REQUEST_STAFF_MEMBER_LIST_FAILED;
                    message.obj = status_message;
                    mHandler.sendMessage(message);
                }
            }
        } catch (JSONException e) {
            LogUtils.e(e);
            mHandler.sendEmptyMessage(StaffManagerActivity.REQUEST_STAFF_MEMBER_LIST_FAILED);
        }
    }

	@Override
	protected void onRequestError(Object result) {
		mHandler.sendEmptyMessage(StaffManagerActivity.REQUEST_STAFF_MEMBER_LIST_FAILED);
	}
	
	private void parseData(JSONObject jsonObject) {
		List<WaitStaffInfo> staffMemberInfos = null;
		try {
            // waitstaff_list is read from the top level of the reply, next to status_code, not
            // from a data object.
            if (!jsonObject.isNull("waitstaff_list")) {
                Object waitStaffListObj = jsonObject.get("waitstaff_list");
                // The array is converted back to text because BaseJson.parser is given a string
                // here, and the TypeToken sets the element type to WaitStaffInfo.
                String jsonStr =  waitStaffListObj.toString();
                // The unchecked cast assumes the parser returns the list type named by the
                // TypeToken. A present but empty array also goes through the parser, and any
                // non-null list it returns, even an empty one, is sent as success.
                staffMemberInfos = (List<WaitStaffInfo>) BaseJson.parser(
                        new TypeToken<List<WaitStaffInfo>>() {
                        }, jsonStr);
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// An absent or null waitstaff_list leaves the list null, and that is reported as REQUEST_STAFF_MEMBER_LIST_FAILED,
		// not as an empty success.
		if (staffMemberInfos == null) {
			mHandler.sendEmptyMessage(StaffManagerActivity.REQUEST_STAFF_MEMBER_LIST_FAILED);
		} else {
			Message msg = mHandler.obtainMessage();
			msg.what = StaffManagerActivity.REQUEST_STAFF_MEMBER_LIST_SUCCESS;
			msg.obj = staffMemberInfos;
			msg.sendToTarget();
		}

	}
}
