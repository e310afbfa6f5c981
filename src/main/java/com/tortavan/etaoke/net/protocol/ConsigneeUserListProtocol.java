/*
 * Fetches the consignee address list for an order and delivers it to the Handler as a List of
 * ConsigneeUserInfo. A status_code of 1 leads to parseData, which turns the data array into typed
 * entries via BaseJson.parser and sends them as 12359. Every failure path, from refusals and
 * missing data to malformed JSON and request errors, sends 12360. The Handler must therefore
 * accept a failure message whose obj is either a server String or null.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.model.ConsigneeUserInfo;
import com.tortavan.etaoke.utils.LogUtils;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取订单的收货用户信息列表
 *
 */
public class ConsigneeUserListProtocol extends OAuthBaseProtocol {

    public ConsigneeUserListProtocol(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public String getUrl() {
        return "/EtkOrders/getConsigneeAddress";
    }

    @Override
    public int httpType() {
        return 2;
    }

    @Override
    protected void onParseResponse(Object obj) {
        try {
            JSONObject jsonObject = new JSONObject((String) obj);
            // Only 1 is accepted. For example, status_code 0 with status_message set sends 12360
            // carrying that text.
            if (jsonObject.getInt("status_code") == 1) {
                //请求成功，获取返回数据
                parseData(jsonObject);
            } else {
                //请求失败，返回失败
                String errorMsg = jsonObject.getString("status_message");
                if (errorMsg == null || "".equals(errorMsg.trim())) {
                    mHandler.sendEmptyMessage(12360);
                } else {
                    Message message = new Message();
                    message.what = 12360;
                    message.obj = errorMsg;
                    mHandler.sendMessage(message);
                }
            }
        } catch (JSONException e) {
            LogUtils.e(e);
            mHandler.sendEmptyMessage(12360);
        }
    }

    private void parseData(JSONObject jsonObject) {
        List<ConsigneeUserInfo> infos = null;
        try {
            // A null infos is parseData's only failure condition. It comes from a missing data
            // key, a caught JSONException or a null result from the parser.
            if (!jsonObject.isNull("data")) {
                String dataObj = jsonObject.get("data").toString();
                TypeToken<List<ConsigneeUserInfo>> type = new TypeToken<List<ConsigneeUserInfo>>() {
                };
                infos = (List<ConsigneeUserInfo>) BaseJson.parser(type, dataObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (infos == null) {
            mHandler.sendEmptyMessage(12360);
        } else {
            Message msg = mHandler.obtainMessage();
            // 12359 pairs with failure code 12360, and obj holds the parsed list.
            msg.what = 12359;
            msg.obj = infos;
            msg.sendToTarget();
        }
    }

    @Override
    protected void onRequestError(Object result) {
        mHandler.sendEmptyMessage(12360);
    }
}
