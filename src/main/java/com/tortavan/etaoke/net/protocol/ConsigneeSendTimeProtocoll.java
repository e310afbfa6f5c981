/*
 * Fetches the list of selectable send times for an order and posts it to the Handler as a List of
 * ConsigneeSendTimeInfo. A status_code of 1 sends the reply to parseData, which converts the data
 * array through BaseJson.parser, and the list is sent as 12365. Any refusal, null data, malformed
 * reply or request error sends 12366. The server's text is carried only for a non-blank refusal
 * message.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.model.ConsigneeSendTimeInfo;
import com.tortavan.etaoke.utils.LogUtils;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取订单的发送时间列表
 *
 */
public class ConsigneeSendTimeProtocoll extends OAuthBaseProtocol {

    public ConsigneeSendTimeProtocoll(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public String getUrl() {
        return "/Suppliers/getSendTimes";
    }

    @Override
    public int httpType() {
        return 2;
    }

    @Override
    protected void onParseResponse(Object obj) {
        try {
            JSONObject jsonObject = new JSONObject((String) obj);
            if (jsonObject.getInt("status_code") == 1) {
                //请求成功，获取返回数据
                parseData(jsonObject);
            } else {
                //请求失败，返回失败
                String errorMsg = jsonObject.getString("status_message");
                if (errorMsg == null || "".equals(errorMsg.trim())) {
                    mHandler.sendEmptyMessage(12366);
                } else {
                    // obtainMessage takes a pooled Message already targeted at mHandler, and
                    // sendMessage then delivers it with the refusal text.
                    Message message = mHandler.obtainMessage();
                    message.what = 12366;
                    message.obj = errorMsg;
                    mHandler.sendMessage(message);
                }
            }
        } catch (JSONException e) {
            LogUtils.e(e);
            mHandler.sendEmptyMessage(12366);
        }
    }

    private void parseData(JSONObject jsonObject) {
        List<ConsigneeSendTimeInfo> infos = null;
        try {
            // Absent or JSON null data leaves infos null and is reported as 12366.
            if (!jsonObject.isNull("data")) {
                String dataObj = jsonObject.get("data").toString();
                // The anonymous subclass keeps List<ConsigneeSendTimeInfo> at runtime, so the
                // parser builds typed elements.
                TypeToken<List<ConsigneeSendTimeInfo>> type = new TypeToken<List<ConsigneeSendTimeInfo>>() {
                };
                infos = (List<ConsigneeSendTimeInfo>) BaseJson.parser(type, dataObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (infos == null) {
            mHandler.sendEmptyMessage(12366);
        } else {
            Message msg = mHandler.obtainMessage();
            msg.what = 12365;
            msg.obj = infos;
            msg.sendToTarget();
        }
    }

    @Override
    protected void onRequestError(Object result) {
        mHandler.sendEmptyMessage(12366);
    }
}
