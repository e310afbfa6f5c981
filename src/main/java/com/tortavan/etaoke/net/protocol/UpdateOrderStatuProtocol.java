/*
 * Base for order state updates that share one reply format; each subclass supplies the URL and
 * onUpdateSuccess, while this class sends with httpType 3 and decodes the reply. On a true result
 * it first lets the subclass apply the new state to the output order using the request's input
 * values, and only then sends 4102, so the handler sees the order already changed. On a false
 * result it sends 4392 when same_order_state is present and false, and the server msg otherwise.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tortavan.etaoke.utils.LogUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UpdateOrderStatuProtocol<Data> extends
		OAuthBaseProtocol {

	/**
	 * Sent when the update failed with same_order_state missing or true and a non-empty msg;
	 * msg.obj holds that text.
	 */
	public static final int SUBMIT_ORDER_TO_DIALOG_FAILD = 10002;

	public UpdateOrderStatuProtocol(Context context, Handler handler) {
		super(context, handler);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Data getOutput() {
		return (Data) super.getOutput();
	}

	@Override
	protected void onParseResponse(Object obj) {
		try {
			JSONObject json = new JSONObject((String) obj);
			if (json != null) {
				boolean isSuccess = json.getBoolean("result");
				// 成功才做处理
				if (isSuccess) {
					// The subclass runs before 4102 is sent, so any message it sends itself
					// reaches the handler first.
					onUpdateSuccess(getOutput(), getInput());
					this.mHandler.sendEmptyMessage(4102);
				} else if (!json.isNull("same_order_state")
						&& !json.getBoolean("same_order_state")) {
					String result_code = json.getString("msg");
					if (result_code != null
							&& !"".equals(result_code.trim())) {
						Message resendMsg = Message.obtain();
						resendMsg.obj = result_code;
						resendMsg.what = 4392;
						this.mHandler.sendMessage(resendMsg);
					} else {
						this.mHandler.sendEmptyMessage(4392);
					}
				} else {
					// If msg is missing, getString throws and the catch sends 4392.
					if (!TextUtils.isEmpty(json.getString("msg"))) {
						String result_code = json.getString("msg");
						Message resendMsg = Message.obtain();
						resendMsg.obj = result_code;
						resendMsg.what = SUBMIT_ORDER_TO_DIALOG_FAILD;
						this.mHandler.sendMessage(resendMsg);
					} else {
						this.mHandler.sendEmptyMessage(4392);
					}
				}
			}
		} catch (JSONException e) {
			LogUtils.e(e);
			this.mHandler.sendEmptyMessage(4392);
		}

	}

	@Override
	protected void onRequestError(Object result) {
		this.mHandler.sendEmptyMessage(4392);
	}

	@Override
	public int httpType() {
		return 3;
	}

	/**
	 * 根据不同类型订单，处理不同的订单状态逻辑
	 * 
	 * @param order
	 * @param values
	 */
	abstract protected void onUpdateSuccess(Data order,
			Map<String, String> values);
}
