/*
 * Asks the server to cancel a delivery and reports one of three outcome codes to the Handler. The
 * reply is checked at two levels: status_code 1 means the call went through, and data.result then
 * decides whether the cancellation itself succeeded. CANCEL_DELIVER_ERROR_FAILED covers
 * server-side refusals at either level, usually with a text in obj. CANCEL_DELIVER_FAILED is used
 * for a null body, malformed JSON or a failed request.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取消配送
 */
public class CancelDeliverProtocol extends BaseProtocol {
    /**
     * Success carries no obj, ERROR_FAILED may carry a reason String, and FAILED is only ever sent
     * as an empty message.
     */
    public static final int CANCEL_DELIVER_SUCCESS = 1; // 请求成功
    public static final int CANCEL_DELIVER_FAILED = 2;  // 请求失败或解析错误
    public static final int CANCEL_DELIVER_ERROR_FAILED = 3;    // 取消配送失败

    public CancelDeliverProtocol(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public String getUrl() {
        return "/JwkAccessEds/cancelDeliver";
    }

    @Override
    public int httpType() {
        return 6;
    }

    @Override
    protected void onParseResponse(Object obj) {
        if (obj != null) {
            try {
                JSONObject jsonObject = new JSONObject((String) obj);
                int statusCode = jsonObject.getInt("status_code");
                if(statusCode == 1){
                    if(jsonObject != null){
                        // data must be an object. A missing data key throws and is reported as
                        // CANCEL_DELIVER_FAILED, not as a refusal.
                        JSONObject dataJson = jsonObject.getJSONObject("data");
                        int result = dataJson.getInt("result");
                        // Inside data, result 0 is the only success. Any other value reads
                        // result_reason; for example, result 1 with a result_reason sends
                        // ERROR_FAILED carrying that reason.
                        if(result == 0){
                            Message message = new Message();
                            message.what = CANCEL_DELIVER_SUCCESS;
                            mHandler.sendMessage(message);
                        }else{
                            String regError = dataJson.getString("result_reason");
                            Message message = new Message();
                            message.obj = regError;
                            message.what = CANCEL_DELIVER_ERROR_FAILED;
                            mHandler.sendMessage(message);
                        }
                    }
                }else {
                    String errorMsg = jsonObject.getString("status_message");
                    // A blank status_message is sent without obj, under the same code as a
                    // data-level refusal.
                    if (errorMsg == null || "".equals(errorMsg.trim())) {
                        mHandler.sendEmptyMessage(CANCEL_DELIVER_ERROR_FAILED);
                    } else {
                        Message message = new Message();
                        message.what = CANCEL_DELIVER_ERROR_FAILED;
                        message.obj = errorMsg;
                        mHandler.sendMessage(message);
                    }
                }
            } catch (JSONException e) {
                LogUtils.e(e);
                mHandler.sendEmptyMessage(CANCEL_DELIVER_FAILED);
            }
        } else {
            mHandler.sendEmptyMessage(CANCEL_DELIVER_FAILED);
        }
    }

    @Override
    protected void onRequestError(Object result) {
        mHandler.sendEmptyMessage(CANCEL_DELIVER_FAILED);
    }

}
