/*
 * Uploads the business qualification and maps the reply to Handler codes 8240 and 8241. A
 * result_code of 0 sends 8240 with no payload, and any other code sends 8241 carrying
 * result_detail. Parse errors and request errors send 8241 without text.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善信息上传营业执照
 *
 */
public class BusinessUploadProtocol extends OAuthBaseProtocol {
    /**
     * 构造函数
     */
    public BusinessUploadProtocol(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public String getUrl() {
        return "/suppliers/business_qualification";
    }

    @Override
    public int httpType() {
        return 2;
    }

    @Override
    protected void onParseResponse(Object obj) {
        if (obj != null) {
            try {
                JSONObject businessObject = new JSONObject((String) obj);
                int status = businessObject.getInt("result_code");
                // result_detail is read before the status check, so a reply lacking it fails
                // parsing even when result_code is 0.
                String statusInfo = businessObject.getString("result_detail");
                if (status == 0) {
                    mHandler.sendEmptyMessage(8240);
                } else {
                    Message message = new Message();
                    message.obj = statusInfo;
                    message.what = 8241;
                    mHandler.sendMessage(message);
                }
            } catch (JSONException e) {
                mHandler.sendEmptyMessage(8241);
            }
        }
    }

    @Override
    protected void onRequestError(Object result) {
        mHandler.sendEmptyMessage(8241);
    }
}
