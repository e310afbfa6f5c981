/*
 * Sends the registered-store notification check and forwards the server's verdict and message text
 * to the Handler using GeneralID codes. The reply needs both a boolean result and a message
 * string. result picks CHECK_SUPPLIER_SUCCESS or CHECK_SUPPLIER_FAILED, and the message travels in
 * obj either way.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.net.GeneralID;

import org.json.JSONObject;

/**
 * 发送店铺是否存在请求
 *
 */
public class CheckAndOpenServiceSupplierInfoProtocol extends OAuthBaseProtocol {

    /**
     * 构造请求类
     */
    public CheckAndOpenServiceSupplierInfoProtocol(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public String getUrl() {
        return "/suppliers/RegisteredNotify";
    }

    @Override
    public int httpType() {
        return 1;
    }

    @Override
    protected void onParseResponse(Object obj) {
        Message message;
        // Catches Exception rather than only JSONException, so a null body or a wrongly typed
        // field also ends as CHECK_SUPPLIER_FAILED, with no text.
        try {
            JSONObject jsonObject = new JSONObject((String) obj);
            if(jsonObject != null){
                boolean result = jsonObject.getBoolean("result");
                // message is read before the branch, so its absence turns even a true result into
                // the empty failure message.
                String msg = jsonObject.getString("message");
                message = mHandler.obtainMessage();
                message.obj = msg;
                if(result){
                    //调用成功
                    message.what = GeneralID.CHECK_SUPPLIER_SUCCESS;
                }else {
                    message.what = GeneralID.CHECK_SUPPLIER_FAILED;
                }
                mHandler.sendMessage(message);
            }
        } catch (Exception e) {
            mHandler.sendEmptyMessage(GeneralID.CHECK_SUPPLIER_FAILED);
        }
    }

    /**
     * http请求失败，返回失败
     */
    @Override
    protected void onRequestError(Object result) {
        mHandler.sendEmptyMessage(GeneralID.CHECK_SUPPLIER_FAILED);
    }
}
