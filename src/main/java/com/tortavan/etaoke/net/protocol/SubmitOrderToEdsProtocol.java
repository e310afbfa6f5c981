/*
 * Updates a takeout order's state on the server and, on success, copies the new state into the
 * local TakeoutOrder. The output object from the base class is treated as that order, and the
 * request input map carries the new code under state_type. onParseResponse calls onUpdateSuccess
 * before it sends SUBMIT_ORDER_TO_EDS_SUCCESS. Every failure sends SUBMIT_ORDER_TO_EDS_FAILD,
 * carrying the server's msg only when same_order_state is present and false.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.model.TakeoutOrder;
import com.tortavan.etaoke.utils.LogUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 更新外卖订单（状态修改）
 * 
 */
public class SubmitOrderToEdsProtocol extends OAuthBaseProtocol {
    private static final String KEY_STATE_TYPE = "state_type";
    
    public static final int SUBMIT_ORDER_TO_EDS_SUCCESS = 10000;
    public static final int SUBMIT_ORDER_TO_EDS_FAILD = 10001;
    
    public SubmitOrderToEdsProtocol(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public TakeoutOrder getOutput() {
        // Narrows the base output to TakeoutOrder; the cast fails at runtime if a different kind
        // of output object was set.
        return (TakeoutOrder)super.getOutput();
    }
    
    @Override
    protected void onRequestError(Object result) {
        mHandler.sendEmptyMessage(SUBMIT_ORDER_TO_EDS_FAILD);
    }

    @Override
    public int httpType() {
        return 3;
    }

    @Override
    protected void onParseResponse(Object obj) {
        JSONObject json;
        try {
            json = new JSONObject((String)obj);
            if(json != null) {
                boolean result = json.getBoolean("result");
                if(result) { // 订单状态更新成功！
                    // The order is updated before the success code is sent, so the handler already
                    // finds the new status on the shared order object.
                    onUpdateSuccess(getOutput(), getInput());
                    mHandler.sendEmptyMessage(SUBMIT_ORDER_TO_EDS_SUCCESS);
                } else { // 订单状态更新失败
                    // A same_order_state that is missing, null or true gives a bare failure. Only
                    // an explicit false lets the server's msg through, and only when that msg is
                    // non-blank.
                    if(!json.isNull("same_order_state") && !json.getBoolean("same_order_state")) {
                        String reason = json.getString("msg");
                        if(reason != null && !"".equals(reason.trim())) {
                            Message msg = Message.obtain();
                            msg.obj = reason;
                            msg.what = SUBMIT_ORDER_TO_EDS_FAILD;
                            mHandler.sendMessage(msg);
                        } else {
                            mHandler.sendEmptyMessage(SUBMIT_ORDER_TO_EDS_FAILD);
                        }
                    } else {
                        mHandler.sendEmptyMessage(SUBMIT_ORDER_TO_EDS_FAILD);
                    }
                }
            }
        } catch (JSONException e) {
            LogUtils.e(e);
            mHandler.sendEmptyMessage(SUBMIT_ORDER_TO_EDS_FAILD);
        }

    }

    /**
     * Takes the state code from the request input, not from the reply, so the local order shows
     * the state that was requested.
     */
    protected void onUpdateSuccess(TakeoutOrder order, Map<String, String> input) {
        String statuString = input.get(KEY_STATE_TYPE);
        if(statuString != null){
            // Integer.valueOf throws NumberFormatException on non-numeric text. That is not a
            // JSONException, so it is not caught by onParseResponse's catch.
            int statuCode = Integer.valueOf(statuString);
            order.setOrderStatuCode(statuCode);
            //设置订单状态
            if(statuCode == 1){
                order.setOrderStatu(mContext.getString(R.string.order_producing));
            }
            else if(statuCode == 2){
                order.setOrderStatu(mContext.getString(R.string.order_accepted));
            } else if(statuCode == 3){
                order.setOrderStatu(mContext.getString(R.string.order_fail));
            } else if(statuCode == 9) {
                order.setOrderStatu(mContext.getString(R.string.order_takeout_deliver));
            } else if(statuCode == 5){
                order.setOrderStatu(mContext.getString(R.string.order_success));
            } else if(statuCode == 6){
                order.setOrderStatu(mContext.getString(R.string.order_fail));
            }
        }
     
    }

    @Override
    public String getUrl() {
        return "/orders/statewaimai";
    }
}
