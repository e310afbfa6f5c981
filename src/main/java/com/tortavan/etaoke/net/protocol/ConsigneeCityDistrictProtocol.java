/*
 * Fetches the city information for an order's consignee and delivers it to the Handler as a
 * ConsigneeCityInfo. onParseResponse accepts only status_code 1 and passes the reply to parseData,
 * which converts the data object with BaseJson.parser and sends it as 12363 with the info in obj.
 * Server refusals, a missing or unparsed data field and request errors all send 12364, while a
 * malformed reply sends 12360.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.model.ConsigneeCityInfo;
import com.tortavan.etaoke.utils.LogUtils;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取收货人对应的城市信息
 *
 */
public class ConsigneeCityDistrictProtocol extends OAuthBaseProtocol {

    public ConsigneeCityDistrictProtocol(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public String getUrl() {
        return "/Suppliers/getCityInfo";
    }

    @Override
    public int httpType() {
        return 2;
    }

    @Override
    protected void onParseResponse(Object obj) {
        try {
            JSONObject jsonObject = new JSONObject((String) obj);
            // A status_code other than 1 is treated as a refusal, and the status_message text
            // travels in obj when it is not blank.
            if (jsonObject.getInt("status_code") == 1) {
                //请求成功，获取返回数据
                parseData(jsonObject);
            } else {
                //请求失败，返回失败
                String errorMsg = jsonObject.getString("status_message");
                if (errorMsg == null || "".equals(errorMsg.trim())) {
                    mHandler.sendEmptyMessage(12364);
                } else {
                    Message message = new Message();
                    message.what = 12364;
                    message.obj = errorMsg;
                    mHandler.sendMessage(message);
                }
            }
        } catch (JSONException e) {
            LogUtils.e(e);
            // JSON parse failures report 12360, a code distinct from the 12364 used on the other
            // failure paths here.
            mHandler.sendEmptyMessage(12360);
        }
    }

    private void parseData(JSONObject jsonObject) {
        ConsigneeCityInfo infos = null;
        try {
            // isNull is true for both an absent key and a JSON null. Either one leaves infos null
            // and reports 12364.
            if (!jsonObject.isNull("data")) {
                String dataObj = jsonObject.get("data").toString();
                // The anonymous TypeToken subclass names ConsigneeCityInfo as the target type for
                // BaseJson.parser.
                TypeToken<ConsigneeCityInfo> type = new TypeToken<ConsigneeCityInfo>() {
                };
                infos = (ConsigneeCityInfo) BaseJson.parser(type, dataObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (infos == null) {
            mHandler.sendEmptyMessage(12364);
        } else {
            Message msg = mHandler.obtainMessage();
            msg.what = 12363;
            msg.obj = infos;
            msg.sendToTarget();
        }
    }

    @Override
    protected void onRequestError(Object result) {
        mHandler.sendEmptyMessage(12364);
    }
}
