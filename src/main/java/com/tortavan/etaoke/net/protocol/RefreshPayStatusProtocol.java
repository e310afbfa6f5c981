/*
 * Queries whether an order has been paid. It handles the reply the same way as the dine-in variant
 * but calls a different endpoint. Status_code 1 goes to parseData, which sends 12373 with
 * pay_status in arg1. Any other code, a JSON error or a request error sends 12374, with a
 * non-blank status_message as obj when the server returned one.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

//刷新运单的支付状态
public class RefreshPayStatusProtocol extends OAuthBaseProtocol {
	/**
	 * 传入的参数
	 * 
	 * <pre>
	 *     order_id（原始订单号）
	 * </pre>
	 * 
	 * 返回结果
	 * 
	 * <pre>
	{
	"status_code":1,
	"status_message":"",
	"data":{  
	"pay_status": 1/0   //1:已支付,0:未支付
	} 
	} 
	 * </pre>
	 */

    public RefreshPayStatusProtocol(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public String getUrl() {
        return "/JwkPayment/getOrderPayStatus";
    }

    @Override
    public int httpType() {
        return 2;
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
	                    mHandler.sendEmptyMessage(12374);
	                } else {
	                    Message message = new Message();
	                    message.what = 12374;
	                    message.obj = status_message;
	                    mHandler.sendMessage(message);
	                }
	            }
	        } catch (JSONException e) {
	            LogUtils.e(e);
	            mHandler.sendEmptyMessage(12374);
	        }
	}

	@Override
	protected void onRequestError(Object result) {
		  mHandler.sendEmptyMessage(12374);
	}
	
	private void parseData(JSONObject jsonObject) {
		// Stays -1 when data or pay_status is absent or null, or when a JSON error occurs, and
		// that -1 selects 12374. A pay_status of 0 is a valid reading and sends 12373 with arg1 0.
		// Callers must therefore check arg1, not the message code, to tell unpaid from paid.
		int payStatus = -1;
		try {
			if (!jsonObject.isNull("data")) {
				JSONObject dataObject = jsonObject.getJSONObject("data");
				if (!dataObject.isNull("pay_status")) {
					payStatus = dataObject.getInt("pay_status");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (payStatus == -1) {
			mHandler.sendEmptyMessage(12374);
		} else {
			Message msg = mHandler.obtainMessage();
			msg.what = 12373;
			msg.arg1 = payStatus;
			msg.sendToTarget();
		}

	}
}
