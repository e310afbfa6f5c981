/*
 * Updates the state of a table-booking order at the supplier's sets/update_order_status path with
 * httpType 3. On a true result it writes the requested state_type, with a localized label, into
 * the DeskOrder held as output, then sends UPDATE_SETS_STATUS_SUCCESS. Any failure sends
 * UPDATE_SETS_STATUS_FAILED. That message carries result_reason as msg.obj only when
 * same_order_state is false and the reason is non-blank.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.model.DeskOrder;
import com.tortavan.etaoke.net.GeneralID;
import com.tortavan.etaoke.utils.LogUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateSetsProtocol extends OAuthBaseProtocol {

	public UpdateSetsProtocol(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public DeskOrder getOutput() {
		return (DeskOrder) super.getOutput();
	}

	@Override
	public String getUrl() {
		return "/etkorders/" + mDataPref.getSupplierId() + "/sets/update_order_status";
	}

	@Override
	public int httpType() {
		return 3;
	}

	@Override
	protected void onParseResponse(Object obj) {
		try {
			JSONObject json = new JSONObject((String) obj);
			if (json != null) {
				if (json.getBoolean("result")) {
					// UPDATE_SETS_STATUS_SUCCESS is sent even when output or input is null and nothing was updated.
					updateSetsStatus(getOutput(), getInput());
					mHandler.sendEmptyMessage(GeneralID.UPDATE_SETS_STATUS_SUCCESS);
				} else if (!json.getBoolean("same_order_state")) {
					String result_code = json.getString("result_reason");
					if (result_code != null
							&& !"".equals(result_code.trim())) {
						Message msg = new Message();
						msg.what = GeneralID.UPDATE_SETS_STATUS_FAILED;
						msg.obj = result_code;
						this.mHandler.sendMessage(msg);
					} else {
						this.mHandler.sendEmptyMessage(GeneralID.UPDATE_SETS_STATUS_FAILED);
					}
				} else {
					this.mHandler.sendEmptyMessage(GeneralID.UPDATE_SETS_STATUS_FAILED);
				}
			}
		} catch (JSONException e) {
			LogUtils.e(e);
			this.mHandler.sendEmptyMessage(GeneralID.UPDATE_SETS_STATUS_FAILED);
		}
	}

	@Override
	protected void onRequestError(Object result) {
		this.mHandler.sendEmptyMessage(GeneralID.UPDATE_SETS_STATUS_FAILED);
	}

	/**
	 * Reads state_type from the request input, not from the reply, so the order takes the state
	 * that was asked for.
	 */
	private void updateSetsStatus(DeskOrder order, Map<String, String> values) {
		if (order != null && values != null) {
			String statuString = values.get("state_type");
			if (statuString != null) {
				// state_type must be a numeric string. For example, "2" sets desk state 2 with the
				// accepted label, while "4" stores 4 with the failed label.
				int statuCode = Integer.valueOf(statuString);
				if (order != null) {
					order.setDeskState(statuCode);
				}
				if (1 == statuCode) {
					order.setDeskStateMsg(mContext.getString(R.string.order_pending));
				} else if (2 == statuCode) {
					order.setDeskStateMsg(mContext.getString(R.string.order_accepted_status));
				} else if (3 == statuCode) {
					order.setDeskStateMsg(mContext.getString(R.string.order_success_status));
				} else {
					order.setDeskStateMsg(mContext.getString(R.string.order_fail_status));
				}
			}
		}
	}
}
