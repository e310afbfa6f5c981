/*
 * Validates a coupon for the merchant and packs the reply into a GroupBuyOrder. Any well-formed
 * reply, whatever its status_code, is sent as REQUEST_SUCCESS, so the Handler reads the status
 * stored on the object to learn the coupon's state. REQUEST_FAILED means only that the JSON could
 * not be read or the request failed.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.model.GroupBuyOrder;
import com.tortavan.etaoke.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家校验优惠券请求
 */
public class CheckCouponsProtocol extends BaseProtocol {
    public static final int REQUEST_SUCCESS = 0;
    public static final int REQUEST_FAILED = 1;
    private Context mContext;

    /**
     * 构造函数
     */
    public CheckCouponsProtocol(Context context, Handler handler) {
        super(context, handler);
        mContext = context;
    }

    @Override
    public String getUrl() {
        return "/JwkGroupon/checkCoupons";
    }

    @Override
    public int httpType() {
        return 2;
    }

    @Override
    protected void onParseResponse(Object obj) {
        try {
            JSONObject jsonObject = new JSONObject((String) obj);
            GroupBuyOrder groupInfo = new GroupBuyOrder();
            int statusCode = jsonObject.getInt("status_code");
            groupInfo.setStatusCode(statusCode);
            // coupons_price is optional for every status and is narrowed from double to float.
            if(jsonObject.has("coupons_price")){
                groupInfo.setPrice((float) jsonObject.getDouble("coupons_price"));
            }
            // Cases fall through. Status 4 sets supplier and date, then the coupon code and info
            // of the 1, 2, 3, 5 group, then the status message of -1. For example, status 2 sets
            // code, info and message, -1 sets only the message, and any other status sets nothing
            // beyond status code and price.
            switch (statusCode) {
                case 4: {
                    String supplier = jsonObject.getString("supplier");
                    // getString throws on a missing key, so a status 4 reply without supplier or
                    // date becomes REQUEST_FAILED.
                    if (supplier != null) {
                        groupInfo.setSupplier(supplier);
                    }
                    String consumeTime = jsonObject.getString("date");
                    if (consumeTime != null) {
                        groupInfo.setConsumeTime(consumeTime);
                    }
                }
                case 1:
                case 2:
                case 3:
                case 5: {
                    String couponsCode = jsonObject.getString("coupons_code");
                    if (couponsCode != null) {
                        groupInfo.setCouponsCode(couponsCode);
                    }
                    String couponsInfo = jsonObject.getString("coupons_info");
                    if (couponsInfo != null) {
                        groupInfo.setCouponsInfo(couponsInfo);
                    }
                }
                case -1: {
                    String statusInfo = jsonObject.getString("status_message");
                    if (statusInfo != null) {
                        groupInfo.setStatusMsg(statusInfo);
                    }
                    break;
                }
                default:
                    break;
            }
            //将优惠券信息发送给Handler
            Message message = mHandler.obtainMessage();
            message.what = REQUEST_SUCCESS;
            message.obj = groupInfo;
            mHandler.sendMessage(message);
        } catch (JSONException e) {
            LogUtils.e(e);
            mHandler.sendEmptyMessage(REQUEST_FAILED);
        }
    }

    @Override
    protected void onRequestError(Object result) {
        mHandler.sendEmptyMessage(REQUEST_FAILED);
    }
}
