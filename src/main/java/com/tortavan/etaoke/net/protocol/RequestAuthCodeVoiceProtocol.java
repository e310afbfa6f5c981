/*
 * Requests that a login verification code be delivered by voice call and reports the outcome to
 * the handler. Unlike the other protocols here, it extends BaseProtocol and reads a boolean result
 * instead of status_code. True sends 12316, while false, unparsable JSON or a request error sends
 * 12317.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;

import com.tortavan.etaoke.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

//语音获取登录短信验证码
public class RequestAuthCodeVoiceProtocol extends BaseProtocol {

    private static final String url = "/sms/authcodevoicesms";

    public RequestAuthCodeVoiceProtocol(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public int httpType() {
        return 2;
    }

    @Override
    protected void onParseResponse(Object obj) {
        // A null reply sends no message, so the handler hears nothing in that case.
        if (obj != null) {
            try {
                JSONObject jsonObject = new JSONObject((String) obj);
                boolean success = jsonObject.getBoolean("result");
                if (success) {
                	mHandler.sendEmptyMessage(12316);
                } else {
                	mHandler.sendEmptyMessage(12317);
                }
            } catch (JSONException e) {
                LogUtils.e(e);
                mHandler.sendEmptyMessage(12317);
            }
        }
    }

    @Override
	protected void onRequestError(Object result) {
        mHandler.sendEmptyMessage(12317);
	}
    
}
