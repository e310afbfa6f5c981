/*
 * Fetches the consignee details of an order and hands them to the Handler as a single
 * ConsigneeInfo. A status_code of 1 routes the reply to parseData, which converts the data object,
 * and the result is sent as 12361. Refusals, null data, malformed JSON and failed requests all use
 * 12362. The server's status_message is attached only when it is a non-blank refusal text.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.model.ConsigneeInfo;
import com.tortavan.etaoke.utils.LogUtils;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取订单收货人信息
 *
 */
public class ConsigneeInfoProtocol extends OAuthBaseProtocol {

    public ConsigneeInfoProtocol(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public String getUrl() {
        return "/EtkOrders/getConsigneeInfo";
    }

    @Override
    public int httpType() {
        return 2;
    }

    @Override
    protected void onParseResponse(Object obj) {
        try {
            JSONObject jsonObject = new JSONObject((String) obj);
            // A missing status_code throws and is caught below, so it reports 12362 with no text.
            if (jsonObject.getInt("status_code") == 1) {
                //请求成功，获取返回数据
                parseData(jsonObject);
            } else {
                //请求失败，返回失败
                String errorMsg = jsonObject.getString("status_message");
                // trim makes a message made only of spaces count as blank, and such a refusal is
                // sent without obj.
                if (errorMsg == null || "".equals(errorMsg.trim())) {
                    mHandler.sendEmptyMessage(12362);
                } else {
                    Message message = new Message();
                    message.what = 12362;
                    message.obj = errorMsg;
                    mHandler.sendMessage(message);
                }
            }
        } catch (JSONException e) {
            LogUtils.e(e);
            mHandler.sendEmptyMessage(12362);
        }
    }

    private void parseData(JSONObject jsonObject) {
        ConsigneeInfo info = null;
        try {
            // data must be present and non-null. Otherwise info stays null and the failure code is
            // sent instead of a success with a null obj.
            if (!jsonObject.isNull("data")) {
                String dataObj = jsonObject.get("data").toString();
                TypeToken<ConsigneeInfo> type = new TypeToken<ConsigneeInfo>() {
                };
                info = (ConsigneeInfo) BaseJson.parser(type, dataObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (info == null) {
            mHandler.sendEmptyMessage(12362);
        } else {
            // obtainMessage binds the message to mHandler, so sendToTarget delivers it there with
            // the parsed ConsigneeInfo in obj.
            Message msg = mHandler.obtainMessage();
            msg.what = 12361;
            msg.obj = info;
            msg.sendToTarget();
        }
    }

    @Override
    protected void onRequestError(Object result) {
        mHandler.sendEmptyMessage(12362);
    }
}
