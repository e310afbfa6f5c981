/*
 * Creates a dine payment order and returns the server's payment details to the Handler as a
 * ReceiptPayInfo. onParseResponse gates on status_code 1 and passes the reply to parseData, which
 * converts the data object with BaseJson.parser and sends it as 12371. Refusals, an absent or
 * unreadable data field, malformed JSON and request errors all send 12372. The refusal text is in
 * obj only when status_message is non-blank.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.model.ReceiptPayInfo;
import com.tortavan.etaoke.utils.LogUtils;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建正餐付款单请求
 *
 */
public class CreatePayForDineProtocol extends OAuthBaseProtocol {

    public CreatePayForDineProtocol(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public String getUrl() {
        return "/JwkPayment/CreatePayForDine";
    }

    @Override
    public int httpType() {
        return 2;
    }

    @Override
    protected void onParseResponse(Object obj) {
        try {
            JSONObject jsonObject = new JSONObject((String) obj);
            // Any status_code other than 1 ends with 12372, and so does a missing status_code,
            // through the JSONException path.
            if (jsonObject.getInt("status_code") == 1) {
                //请求成功，获取返回数据
                parseData(jsonObject);
            } else {
                //请求失败，返回失败
                String errorMsg = jsonObject.getString("status_message");
                if (errorMsg == null || "".equals(errorMsg.trim())) {
                    mHandler.sendEmptyMessage(12372);
                } else {
                    Message message = new Message();
                    message.what = 12372;
                    message.obj = errorMsg;
                    mHandler.sendMessage(message);
                }
            }
        } catch (JSONException e) {
            LogUtils.e(e);
            mHandler.sendEmptyMessage(12372);
        }
    }

    private void parseData(JSONObject jsonObject) {
        ReceiptPayInfo info = null;
        try {
            // data must be a non-null value. Its JSON text is handed to BaseJson.parser together
            // with the TypeToken naming ReceiptPayInfo.
            if (!jsonObject.isNull("data")) {
                String dataObj = jsonObject.get("data").toString();
                TypeToken<ReceiptPayInfo> type = new TypeToken<ReceiptPayInfo>() {
                };
                info = (ReceiptPayInfo) BaseJson.parser(type, dataObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A null result, whether from missing data or from the caught JSONException, is reported
        // as failure rather than as a success with an empty obj.
        if (info == null) {
            mHandler.sendEmptyMessage(12372);
        } else {
            Message msg = mHandler.obtainMessage();
            msg.what = 12371;
            msg.obj = info;
            msg.sendToTarget();
        }
    }

    @Override
    protected void onRequestError(Object result) {
        mHandler.sendEmptyMessage(12372);
    }
}
