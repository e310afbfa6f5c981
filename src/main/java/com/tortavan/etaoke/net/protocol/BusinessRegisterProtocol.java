/*
 * Submits a business registration and converts the JSON reply into Handler messages with fixed
 * what codes. A true result yields 12320 with supplier_id as an Integer in obj. A false one yields
 * 12321 with the server's msg text. An absent body, malformed JSON or a failed request all yield
 * 12322 with no payload.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessRegisterProtocol extends BaseProtocol {
    /**
     * 构造函数
     */
    public BusinessRegisterProtocol(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public String getUrl() {
        return "/business/register";
    }

    @Override
    public int httpType() {
        return 2;
    }

    @Override
    protected void onParseResponse(Object obj) {
        if (obj != null) {
            try {
                JSONObject jsonObject = new JSONObject((String) obj);
                if(jsonObject != null){
                    // getBoolean throws JSONException when result is missing or cannot be read as
                    // a boolean, which leads to the 12322 branch.
                    boolean result = jsonObject.getBoolean("result");
                    if(result){
                        // supplier_id is autoboxed to Integer in obj. A missing id throws and also
                        // reports 12322, even though result was true.
                        int supplierID = jsonObject.getInt("supplier_id");
                        Message message = new Message();
                        message.obj = supplierID;
                        message.what = 12320;
                        mHandler.sendMessage(message);
                    }else{
                        String regError = jsonObject.getString("msg");
                        Message message = new Message();
                        message.obj = regError;
                        message.what = 12321;
                        mHandler.sendMessage(message);
                    }
                }
            } catch (JSONException e) {
                LogUtils.e(e);
                mHandler.sendEmptyMessage(12322);
            }
        } else {
            mHandler.sendEmptyMessage(12322);
        }
    }

    @Override
    protected void onRequestError(Object result) {
        mHandler.sendEmptyMessage(12322);
    }
}
