/*
 * Submits a request to open a WeChat shop and reports the result to mHandler. onParseResponse
 * checks status_code: a value of 1 hands the whole object to parseData. parseData turns "data"
 * into a WechatInfo through BaseJson.parser and sends it as APPLY_INFO_SUCCESS in msg.obj. Any
 * other status sends APPLY_INFO_FAIL, which carries the server's "msg" text in msg.obj when that
 * text is not blank.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.model.WechatInfo;
import com.tortavan.etaoke.utils.LogUtils;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatShopApplyOpenProtocol extends OAuthBaseProtocol {

    public static final int APPLY_INFO_SUCCESS = 10101;
    public static final int APPLY_INFO_FAIL = 10102;

    public WechatShopApplyOpenProtocol(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public String getUrl() {
        return "/suppliers/applyCreateWeChatShops";
    }

    @Override
    public int httpType() {
        return 2;
    }

    @Override
    protected void onParseResponse(Object obj) {
        try {
            JSONObject jsonObject = new JSONObject((String) obj);
            int statusCode = jsonObject.getInt("status_code");
            if (statusCode == 1) {
                parseData(jsonObject);
            } else {
                // getString throws when "msg" is absent, so that case reaches the catch and sends
                // an empty APPLY_INFO_FAIL. A "msg" that is present but blank also sends the
                // failure empty.
                String errorMsg = jsonObject.getString("msg");
                if (errorMsg != null && !"".equals(errorMsg.trim())) {
                    Message message = new Message();
                    message.what = APPLY_INFO_FAIL;
                    message.obj = errorMsg;
                    mHandler.sendMessage(message);
                } else {
                    mHandler.sendEmptyMessage(APPLY_INFO_FAIL);
                }
            }
        } catch (JSONException jsonException) {
            LogUtils.e(jsonException);
            mHandler.sendEmptyMessage(APPLY_INFO_FAIL);
        }
    }

    private void parseData(JSONObject jsonObject) {
        WechatInfo result = null;
        try {
            // isNull is true both for a missing key and for an explicit JSON null. Either case
            // leaves result null, which sends APPLY_INFO_FAIL.
            if (!jsonObject.isNull("data")) {
                Object dataObj = jsonObject.get("data");
                result = (WechatInfo) BaseJson.parser(new TypeToken<WechatInfo>() {
                }, dataObj.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (result == null) {
            mHandler.sendEmptyMessage(APPLY_INFO_FAIL);
        } else {
            // obtainMessage binds the message to mHandler, so sendToTarget delivers it there.
            Message msg = mHandler.obtainMessage();
            msg.what = APPLY_INFO_SUCCESS;
            msg.obj = result;
            msg.sendToTarget();
        }
    }

    @Override
    protected void onRequestError(Object result) {
        mHandler.sendEmptyMessage(APPLY_INFO_FAIL);
    }
}
