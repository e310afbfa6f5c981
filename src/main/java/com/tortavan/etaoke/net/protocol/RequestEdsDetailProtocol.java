/*
 * Queries the detail of a delivery order and writes it into the EdsDeliverOrder held as this
 * protocol's output. onParseResponse takes that order from getOutput. parseOrder fills in the
 * status, courier name and phone, status message and history list, then sends the same object as
 * obj with REQUEST_EDS_DETAIL_SUCCESS. A status_code of -3 sends REQUEST_EDS_DETAIL_ERROR instead,
 * while JSON and request errors send REQUEST_EDS_DETAIL_FAILED.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.model.DeliverHistoryInfo;
import com.tortavan.etaoke.model.EdsDeliverOrder;
import com.tortavan.etaoke.utils.LogUtils;
import com.tortavan.etaoke.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询第三方的运单状态
 * 
 */
public class RequestEdsDetailProtocol extends OAuthBaseProtocol {
    // 查询直播单成功
    public static final int REQUEST_EDS_DETAIL_SUCCESS = 88;
    // 查询直播单失败
    public static final int REQUEST_EDS_DETAIL_FAILED = 66;
    // 查询直播单错误
    public static final int REQUEST_EDS_DETAIL_ERROR = 98;

    /**
     * The order being filled, taken from getOutput at the start of each parse. It is changed in
     * place, so the output object and the object sent to the handler are the same instance.
     */
    private EdsDeliverOrder mData;
    
    private Context context;
    
    public RequestEdsDetailProtocol(Context context, Handler handler) {
        super(context, handler);
        this.context = context;
    }

    @Override
    public EdsDeliverOrder getOutput() {
        return (EdsDeliverOrder) super.getOutput();
    }

    @Override
    public String getUrl() {
        return "/JwkAccessEds/getDelieryStatusDetail";
    }

    @Override
    public int httpType() {
        return 6;
    }

    @Override
    protected void onRequestError(Object result) {
        mHandler.sendEmptyMessage(REQUEST_EDS_DETAIL_FAILED);
    }

    @Override
    protected void onParseResponse(Object obj) {
        mData = getOutput();
        if (obj != null) {
            try {
                JSONObject jsonObject = new JSONObject((String) obj);
                parseOrder(jsonObject);
            } catch (JSONException e) {
                LogUtils.e(e);
                mHandler.sendEmptyMessage(REQUEST_EDS_DETAIL_FAILED);
            }
        }
    }

    private void parseOrder(JSONObject jsonObject) throws JSONException {
        int state = jsonObject.getInt("status_code");

        // The status is stored before the branch, so even in the -3 error case the order's deliver
        // status is set to -3.
        mData.setDeliverStatus(state);
        if (state == -3) {
            // For -3, the server's text is read from msg, not status_message. A missing msg key
            // throws and sends FAILED rather than ERROR.
            String status_message = jsonObject.getString("msg");

            if (status_message == null || "".equals(status_message.trim())) {
                mHandler.sendEmptyMessage(REQUEST_EDS_DETAIL_ERROR);
            } else {
                Message message = new Message();
                message.what = REQUEST_EDS_DETAIL_ERROR;
                message.obj = status_message;
                mHandler.sendMessage(message);
            }
        } else {
            // Keys are matched exactly as spelled here, including deliery_ and histroy_. A missing
            // key throws; any field already set stays on the order even though FAILED is then
            // sent.
            String deliverName = jsonObject.getString("deliery_people");
            if (deliverName != null) {
                mData.setDeliverName(deliverName);
            }
            String deliverPhone = jsonObject.getString("deliery_mobile");

            if (deliverPhone != null) {
                mData.setDeliverPhone(deliverPhone);
            }

            String deliverStatusMsg = jsonObject.getString("status_message");
            if (deliverStatusMsg != null) {
                mData.setDeliverStatusMsg(deliverStatusMsg);
            }

            JSONArray valuesArray = jsonObject
                    .getJSONArray("deliver_histroy");
            if (valuesArray != null) {

                ArrayList<DeliverHistoryInfo> deliverInfoList = new ArrayList<>();
                int length = valuesArray.length();

                // Each history entry needs log_id, histroy_time and histroy_status, and one
                // missing key aborts the whole parse.
                for (int index = 0; index < length; ++index) {
                    JSONObject deliverObj = (JSONObject) valuesArray
                            .get(index);
                    if (deliverObj != null) {
                        DeliverHistoryInfo deliverInfo = new DeliverHistoryInfo();
                        deliverInfo.setDeliverID(deliverObj
                                .getInt("log_id"));
                        String deliverTime = deliverObj
                                .getString("histroy_time");
                        if (deliverTime != null) {
                            // The raw time text goes through StringUtils.formatStringDate before
                            // it is stored.
                            deliverInfo.setDeliverTime(StringUtils
                                    .formatStringDate(deliverTime));
                        }
                        String deliverStatus = deliverObj
                                .getString("histroy_status");
                        if (deliverStatus != null) {
                            deliverInfo.setDeliverStatusMsg(deliverStatus);
                        }
                        
                        deliverInfoList.add(deliverInfo);
                    }
                }

                // The new list replaces the order's history as a whole, so an empty array leaves
                // the order with an empty history.
                mData.setDeliverHistoryList(deliverInfoList);
            }

            // Success is sent only after every field and the full history have been set.
            Message msg = new Message();
            msg.what = REQUEST_EDS_DETAIL_SUCCESS;
            msg.obj = mData;
            mHandler.sendMessage(msg);
        }
    }
}
