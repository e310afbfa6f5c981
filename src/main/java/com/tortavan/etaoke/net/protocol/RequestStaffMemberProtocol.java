/*
 * Requests the supplier's wait-staff list and checks the response's status_code before touching
 * its payload. Only a code of 1 leads to parseData, which hands the "data" value as a string to
 * BaseJson.parser with a WaitStaffResult type token. Any other code fails, passing the server's
 * status_message as msg.obj when it is not blank.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.activity.restaurant.StaffManagerActivity;
import com.tortavan.etaoke.model.WaitStaffResult;
import com.tortavan.etaoke.utils.LogUtils;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the supplier's wait staff. It sends REQUEST_STAFF_MEMBER_LIST_SUCCESS with a WaitStaffResult and REQUEST_STAFF_MEMBER_LIST_FAILED in every other
 * case.
 */
public class RequestStaffMemberProtocol extends OAuthBaseProtocol {

	public RequestStaffMemberProtocol(Context ctx, Handler mHandler) {

		super(ctx, mHandler);

	}

	@Override
	public int httpType() {
		return 1;
	}

	@Override
	public String getUrl() {

		// Fixed path with no supplier id in it, unlike the order requests.
		return "/WaitStaff/QueryWaitStaffsBySupplierId";
	}

	@Override
	protected void onParseResponse(Object result) {

		try {

			final JSONObject jsoObject = new JSONObject((String) result);

			final int status_code = jsoObject.getInt("status_code");

			if (status_code == 1) {
				parseData(jsoObject);
			} else {
				// A missing status_message throws and ends in the catch below, which sends the
				// failure with no text.
				final String status_message = jsoObject.getString("status_message");
				if (status_message != null && !"".equals(status_message.trim())) {
					final Message msg = new Message();
					msg.what = StaffManagerActivity.REQUEST_STAFF_MEMBER_LIST_FAILED;
					msg.obj = status_message;
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(StaffManagerActivity.REQUEST_STAFF_MEMBER_LIST_FAILED);
				}
			}
		} catch (final JSONException e) {
			LogUtils.e(e);
			mHandler.sendEmptyMessage(StaffManagerActivity.REQUEST_STAFF_MEMBER_LIST_FAILED);
		}
	}

	private void parseData(JSONObject response) {
		WaitStaffResult staffResult = null;
		try {
			// A missing or JSON-null "data", or a null parser result, ends in REQUEST_STAFF_MEMBER_LIST_FAILED.
			if (!response.isNull("data")) {
				// The data value, whether object or array, is turned back into JSON text for the
				// parser.
				final String dataBack = response.get("data").toString();
				staffResult = (WaitStaffResult) BaseJson.parser(
						new TypeToken<WaitStaffResult>() {}, dataBack);
			}
		} catch (final JSONException e) {
			// A JSONException here is only printed; staffResult stays null and the failure branch
			// below reports it.
			e.printStackTrace();
		}
		if (staffResult == null) {
			mHandler.sendEmptyMessage(StaffManagerActivity.REQUEST_STAFF_MEMBER_LIST_FAILED);
		} else {
			// obtainMessage binds the message to mHandler, so sendToTarget delivers it there.
			final Message msg = mHandler.obtainMessage();
			msg.what = StaffManagerActivity.REQUEST_STAFF_MEMBER_LIST_SUCCESS;
			msg.obj = staffResult;
			msg.sendToTarget();
		}
	}

	@Override
	protected void onRequestError(Object error) {

		mHandler.sendEmptyMessage(StaffManagerActivity.REQUEST_STAFF_MEMBER_LIST_FAILED);
	}
}
