/*
 * Queries the business open status through an authenticated request and reports the outcome to the
 * caller's Handler. onParseResponse takes the response body as a String, checks status_code, and
 * hands accepted replies to parseData, which turns business_list into a list of BusinessInfo.
 * Results arrive as REQUEST_BUSINESS_MANAGER_SUCCESS carrying the list, or as
 * REQUEST_BUSINESS_MANAGER_FAIL with or without a server text; onRequestError covers failed
 * requests.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.model.BusinessInfo;
import com.tortavan.etaoke.utils.LogUtils;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 营业状态管理请求
 *
 */
public class BusinessManagerProtocol extends OAuthBaseProtocol {
    /**
     * Message what codes for the Handler: success carries a List<BusinessInfo> in obj, and failure
     * carries either a String message or nothing.
     */
    public final static int REQUEST_BUSINESS_MANAGER_SUCCESS = 101;
    public final static int REQUEST_BUSINESS_MANAGER_FAIL = 102;

    /**
     * 构造请求营业状态管理类
     */
    public BusinessManagerProtocol(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public String getUrl() {
        return "/query/queryBusinessOpenStatus";
    }

    @Override
    public int httpType() {
        return 1;
    }

    @Override
    protected void onParseResponse(Object obj) {
        try {
            JSONObject jsonObject = new JSONObject((String) obj);
            // Only status_code 1 counts as success. Any other value takes the failure branch, and
            // a missing status_code throws JSONException, which is reported below as a plain
            // failure.
            if (jsonObject.getInt("status_code") == 1) {
                //请求成功，获取返回数据
                parseData(jsonObject);
            } else {
                //请求失败，返回失败
                String errorMsg = jsonObject.getString("status_message");
                // A blank or whitespace-only status_message is sent as an empty message, so the
                // Handler must cope with obj being null on failure.
                if (errorMsg == null || "".equals(errorMsg.trim())) {
                    mHandler.sendEmptyMessage(REQUEST_BUSINESS_MANAGER_FAIL);
                } else {
                    Message message = new Message();
                    message.what = REQUEST_BUSINESS_MANAGER_FAIL;
                    message.obj = errorMsg;
                    mHandler.sendMessage(message);
                }
            }
        } catch (JSONException e) {
            LogUtils.e(e);
            mHandler.sendEmptyMessage(REQUEST_BUSINESS_MANAGER_FAIL);
        }
    }

    private void parseData(JSONObject jsonObject) {
        List<BusinessInfo> info = null;
        try {
            // A missing or JSON null business_list leaves info null, which is reported as failure
            // rather than as success.
            if (!jsonObject.isNull("business_list")) {
                String dataObj = jsonObject.get("business_list").toString();
                // The anonymous TypeToken subclass keeps the generic element type at runtime, so
                // the parser can build BusinessInfo items.
                TypeToken<List<BusinessInfo>> type = new TypeToken<List<BusinessInfo>>() {
                };
                info = (List<BusinessInfo>) BaseJson.parser(type, dataObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Null here covers both an absent business_list and a null result from the parser.
        if (info == null) {
            mHandler.sendEmptyMessage(REQUEST_BUSINESS_MANAGER_FAIL);
        } else {
            Message msg = mHandler.obtainMessage();
            msg.what = REQUEST_BUSINESS_MANAGER_SUCCESS;
            msg.obj = info;
            msg.sendToTarget();
        }
    }

    @Override
    protected void onRequestError(Object result) {
        mHandler.sendEmptyMessage(REQUEST_BUSINESS_MANAGER_FAIL);
    }
}
