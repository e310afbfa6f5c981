/*
 * Pushes cached orders to a cashier whose address is the cashier_ip preference, and fetches orders
 * not yet held locally. sendOrder drives a round: it fetches again every order number pending in
 * the "orders" preference, posts each type-0 cached row, and reports each type-1 row with
 * responseSendOrderStatus. Every request uses this object as its listener, and onResponse and
 * onErrorResponse route replies by request code: fixed codes for status updates and order info,
 * REQUEST_RESPONSE_SEND_STATUS plus a row id for reports, and the bare row id for posts. sendEnd
 * fires OnSendCallback once sendCount reaches zero.
 */
package com.tortavan.etaoke.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.tortavan.etaoke.net.URLManager;
import com.tortavan.etaoke.tzx.db.CacheDB;
import com.tortavan.etaoke.tzx.db.CacheVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TzxUtil implements VolleyTool.HTTPListener {
    /**
     * Any code at or above REQUEST_RESPONSE_SEND_STATUS is read back as a report for row (code -
     * 1000003); e.g. row 7 is sent as 1000010.
     */
    private final int REQUEST_UPDATE_ORDER_STATUS = 1000001;
    private final int REQUEST_GET_ORDER_INFO = 1000002;
    private final int REQUEST_RESPONSE_SEND_STATUS = 1000003;
    /**
     * Singleton that keeps the Context of the first getInstance call for toasts and database
     * access.
     */
    private static TzxUtil share = null;
    private Context context;
    private PreferencesUtils preferencesUtils;
    /**
     * Read again from cashier_ip on each send or status update.
     */
    private String url;
    private OnSendCallback onSendCallback;
    /**
     * Rows awaiting a report reply: set to the row count by sendOrder, raised for each fetched
     * order posted, and lowered for each report reply or report error.
     */
    private int sendCount = 0;
    private CacheDB db = new CacheDB();
    /**
     * Passed to CacheDB on reads and inserts; -1 until setSid.
     */
    private int sid = -1;

    private TzxUtil() {
    }

    private TzxUtil(Context context) {
        this.context = context;
        preferencesUtils = new PreferencesUtils(context);
    }

    public OnSendCallback getOnSendCallback() {
        return onSendCallback;
    }

    public void setOnSendCallback(OnSendCallback onSendCallback) {
        this.onSendCallback = onSendCallback;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public synchronized static TzxUtil getInstance(Context context) {
        if (share == null) {
            share = new TzxUtil(context);
        }

        return share;
    }

    public synchronized List<CacheVO> getOrderList() {
        return db.getCache(context, -1, sid);
    }

    /**
     * Counts comma-separated entries, e.g. "A1_2,B7_0" gives 2; an empty string gives 0.
     */
    public synchronized int getUnGetOrderInfoSize() {
        String orders = preferencesUtils.getString("orders", "");

        if (StringUtils.isEmpty(orders)) {
            return 0;
        }

        return orders.split(",").length;
    }

    public synchronized long addOrderList(String orderInfo) {
        return db.addCache(context, sid, orderInfo);
    }

    public synchronized void delOrderList(int id) {
        db.delCache(context, id);
    }

    /**
     * The cached list is read before the address check but used only when cashier_ip is set;
     * without it, a toast asks for the address and the callback fires at once.
     */
    public synchronized void sendOrder() {
        JSONObject jsonBody;
        url = preferencesUtils.getString("cashier_ip", "");
        List<CacheVO> list = getOrderList();
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(context, "请设置ip后发送订单", Toast.LENGTH_SHORT).show();

            if (onSendCallback != null) {
                onSendCallback.sendCallback();
            }
        } else {
            // Each "number_type" entry is split at '_' into a number and an integer type and
            // fetched again; a failed fetch leaves it pending for the next round.
            if (this.getUnGetOrderInfoSize() > 0) {
                String orders = preferencesUtils.getString("orders", "");
                String[] arrays = orders.split(",");

                for (int i = 0; i < arrays.length; i++) {
                    this.getOrderInfo(arrays[i].split("_")[0], Integer.parseInt(arrays[i].split("_")[1]));
                }
            }

            // sendCount starts at the number of rows, type 0 and type 1 alike.
            if (list.size() > 0) {
                sendCount = list.size();
                for (int i = 0; i < list.size(); i++) {
                    try {
                        // A type-0 row is posted with its row id as the request code. For any
                        // other type, the row's content holds the order and its tzx field the
                        // cashier's earlier reply, whose body is reported as otherOrderNumber with
                        // pushStatus 1.
                        if (list.get(i).getType() == 0) {
                            jsonBody = new JSONObject(list.get(i).getContent());
                            VolleyTool.post(url + URLManager.TZX_SEND_ORDER, jsonBody, this, list.get(i).getId(), null); //推送订单
                        } else {
                            JSONObject jsonFrom = new JSONObject(list.get(i).getContent());
                            JSONObject jsonTzx = new JSONObject(list.get(i).getTzx());

                            // A row missing either field sends nothing.
                            if (!jsonFrom.isNull("etsOrderNo") && !jsonTzx.isNull("body")) {
                                responseSendOrderStatus(jsonFrom.getString("etsOrderNo"), 1, jsonTzx.getString("body"), list.get(i).getId());
                            }
                        }
                    } catch (Exception e) {
                        // A row with bad JSON is logged and the loop goes on.
                        e.printStackTrace();
                    }
                }
            } else {
                // When only pending numbers exist there is no callback here; it comes from the
                // replies.
                if (list.size() == 0 && this.getUnGetOrderInfoSize() == 0) {
                    Toast.makeText(context, "没有可推送订单", Toast.LENGTH_SHORT).show();

                    if (onSendCallback != null) {
                        onSendCallback.sendCallback();
                    }
                }
            }
        }
    }


    /**
     * Unlike the cashier posts, this URL is not prefixed with cashier_ip; the reply comes back as
     * REQUEST_GET_ORDER_INFO.
     */
    public synchronized void getOrderInfo(String orderNumber, int orderType) {
        System.err.println("getOrderInfo orderNumber:" + orderNumber + " type:" + orderType);
        //先记为未获取, 获取成功后再移除
        this.addUnGetOrderNumber(orderNumber, orderType);
        Map<String, String> params = new HashMap<String, String>();
        params.put("orderNumber", orderNumber);
        params.put("orderType", String.valueOf(orderType));
        VolleyTool.get(URLManager.TZX_GET_ORDER, params, this, REQUEST_GET_ORDER_INFO, null);//获取订单信息
    }

    //把未收到的orderNumber添加进orders列表
    private void addUnGetOrderNumber(String orderNumber, int orderType) {
        // Membership is a substring test on the whole string, and the preference is written back
        // whether or not anything was added.
        String orders = preferencesUtils.getString("orders", "");
        if (orders.indexOf(orderNumber) == -1) {
            if (!StringUtils.isEmpty(orders)) {
                orders += ",";
            }

            orders += orderNumber + "_" + orderType;
        }

        preferencesUtils.putString("orders", orders);
    }

    //把已接收的orderNumber从orders列表去掉
    private void delUnGetOrderNumber(String orderNumber) {
        String orders = preferencesUtils.getString("orders", "");
        if (orders.indexOf(orderNumber) != -1) {
            // Drops each "number_type" entry whose number equals orderNumber, whatever the type's
            // length. For example, removing "B7" from "A1_2,B7_0" leaves "A1_2".
            StringBuilder kept = new StringBuilder();
            for (String entry : orders.split(",")) {
                int sep = entry.lastIndexOf('_');
                if (sep >= 0 && entry.substring(0, sep).equals(orderNumber)) {
                    continue;
                }
                if (kept.length() > 0) {
                    kept.append(",");
                }
                kept.append(entry);
            }
            orders = kept.toString();

        }

        preferencesUtils.putString("orders", orders);
    }

    /**
     * Posts the order number with flag 0 to the cashier; onResponse does not act on the reply.
     */
    public synchronized void updateOrderStatus(String orderNumber) {
        try {
            url = preferencesUtils.getString("cashier_ip", "");

            JSONObject body = new JSONObject();
            body.put("etsOrderNo", orderNumber);
            body.put("flag", 0);
            VolleyTool.post(url + URLManager.TZX_UPDATE_ORDER_STATUS, body, this, REQUEST_UPDATE_ORDER_STATUS, null);//订单收单
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void responseSendOrderStatus(String orderNumber, int pushStatus, String otherOrderNumber, int id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("orderNumber", orderNumber);
        params.put("pushStatus", String.valueOf(pushStatus));
        params.put("otherOrderNumber", otherOrderNumber);
        // The row id in the code lets onResponse delete that row once the report is answered.
        VolleyTool.get(URLManager.TZX_RESPONSE_SEND_STATUS, params, this, REQUEST_RESPONSE_SEND_STATUS + id, null);//推单成功
    }

    @Override
    public <T> void onResponse(T response, int what) {
        JSONObject jsonRoot = null;
        try {
            System.err.println("requestCode:" + what + " t:" + response);
            // A parse error lands in the catch, and finally always calls sendEnd.
            jsonRoot = new JSONObject(response.toString());
            switch (what) {
                case REQUEST_UPDATE_ORDER_STATUS:
                    if (!jsonRoot.isNull("resultCode")) {
                        //结果暂不处理
                    }
                    break;
                case REQUEST_GET_ORDER_INFO:
                    // Only a string "1" matches: org.json returns an Integer for a numeric 1,
                    // which equals rejects. Any other code fires the callback.
                    if (!jsonRoot.isNull("code") && "1".equals(jsonRoot.get("code"))) {
                        if (!jsonRoot.isNull("result")) {
                            //保存的是tzx返回的数据
                            JSONObject result = new JSONObject(jsonRoot.getString("result"));
                            // The number is cleared from the pending list before the order's
                            // string is stored as a new row by addOrderList.
                            String etsOrderNo = result.getString("etsOrderNo");
                            this.delUnGetOrderNumber(etsOrderNo);
                            long id = this.addOrderList(jsonRoot.getString("result"));
                            // Only this order is posted. sendOrder would post again every row
                            // still on its way and ask again for every number still pending.
                            url = preferencesUtils.getString("cashier_ip", "");
                            if (TextUtils.isEmpty(url)) {
                                Toast.makeText(context, "请设置ip后发送订单", Toast.LENGTH_SHORT).show();
                            } else {
                                // Counted so that the later report reply brings sendCount back
                                // down.
                                sendCount++;
                                VolleyTool.post(url + URLManager.TZX_SEND_ORDER, result, this, (int) id, null); //推送订单
                            }
                        }
                    } else {
                        if (onSendCallback != null) {
                            onSendCallback.sendCallback();
                        }
                    }
                    break;
                default:
                    // A report reply means the row is finished, so it is deleted.
                    if (what >= REQUEST_RESPONSE_SEND_STATUS) {
                        sendCount--;
                        int id = what - REQUEST_RESPONSE_SEND_STATUS;
                        db.delCache(context, id);
                    } else {
                        // Any other code is a row id from a post, and the callback fires for every
                        // such reply before its content is examined.
                        if (onSendCallback != null) {
                            onSendCallback.sendCallback();
                        }

                        // equals(0) matches only an Integer 0, not a string "0". On 0 the row
                        // turns into type 1 holding this reply before the report goes out, so a
                        // later round reports it again if the report fails.
                        if (!jsonRoot.isNull("resultcode") && jsonRoot.get("resultcode").equals(0)) {
                            JSONObject jsonOriginal = new JSONObject(db.getCache(context, what).get(0).getContent());
                            db.updateCacheType(context, what, 1, response.toString());
                            if (!jsonRoot.isNull("body")) {
                                if (!jsonOriginal.isNull("etsOrderNo")) {
                                    responseSendOrderStatus(jsonOriginal.getString("etsOrderNo"), 1, jsonRoot.getString("body"), what);
                                }
                            }
                        } else {
                            // getInt also accepts numeric strings. Codes 1 and 111 delete the row;
                            // any other code shows resultdesc and keeps the row for the next
                            // round.
                            if (!jsonRoot.isNull("resultdesc") && !jsonRoot.isNull("resultcode")) {
                                if (jsonRoot.getInt("resultcode") == 1 || jsonRoot.getInt("resultcode") == 111) { //订单添加成功
                                    db.delCache(context, what);
                                } else {
                                    Toast.makeText(context, jsonRoot.getString("resultdesc"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }

                    break;

            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sendEnd();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int what) {
        // Errors for status updates, order info and -100 only check for the end of the round.
        switch (what) {
            case REQUEST_UPDATE_ORDER_STATUS:
            case REQUEST_GET_ORDER_INFO:
            case -100:
                sendEnd();
                break;
            default:
                try {
                    // A failed report lowers sendCount and leaves the row as type 1; a failed post
                    // leaves the row as type 0 and fires the callback.
                    if (what >= REQUEST_RESPONSE_SEND_STATUS) {
                        sendCount--;
                    } else {
                        if (onSendCallback != null) {
                            onSendCallback.sendCallback();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    sendEnd();
                }
                break;
        }
    }

    /**
     * Also fires when no round is running, since sendCount is then zero, e.g. after a
     * status-update reply.
     */
    private void sendEnd() {
        if (sendCount == 0 && onSendCallback != null) {
            onSendCallback.sendCallback();
        }
    }

    public interface OnSendCallback {
        public void sendCallback();
    }
}
