/*
 * Submits an order and reports either its order number or why it was refused. A status_code of 1
 * goes to parseData, which reads data.order_number and sends it as 12369 when it is non-empty.
 * Code 40002 is routed to InsideOrdersConfirmActivity.NOTIFY_DISH_SOLD_OUT_CODE with the dish id.
 * Every other refusal, parse error or request error sends 12370, with status_message in obj when
 * that text is non-blank.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tortavan.etaoke.activity.orders.InsideOrdersConfirmActivity;
import com.tortavan.etaoke.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopcarSubmitOrderProtocol extends OAuthBaseProtocol
{

    public ShopcarSubmitOrderProtocol(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    public String getUrl()
    {
        return "/EtkOrders/submitOrder";
    }

    @Override
    public int httpType()
    {
        return 2;
    }

    @Override
    protected void onParseResponse(Object obj)
    {
        JSONObject json;
        try
        {
            json = new JSONObject((String)obj);
            int status_code = json.getInt("status_code");
            if(status_code==1)
            {
                parseData(json);
            }
            else
            {
                if(status_code==40002)
                {
                    // For code 40002, both dish_id and status_message are required. If either is
                    // missing, the read throws and the catch sends a bare 12370.
                    int dishId=json.getInt("dish_id");
                    String message = json.getString("status_message");
                    // A nonzero dish_id sends NOTIFY_DISH_SOLD_OUT_CODE with arg1 set to the dish id and the message
                    // in obj. A dish_id of 0 falls back to a bare 12370 and drops the message.
                    if(dishId!=0)
                    {
                        Message msg=mHandler.obtainMessage();
                        msg.what=InsideOrdersConfirmActivity.NOTIFY_DISH_SOLD_OUT_CODE;
                        msg.arg1=dishId;
                        msg.obj=message;
                        mHandler.sendMessage(msg);
                    }
                    else
                    {
                        mHandler.sendEmptyMessage(12370);
                    }
                }
                else
                {
                    // Refusal codes other than 40002 all share 12370, so the handler can only tell
                    // them apart by the message text.
                    String message = json.getString("status_message");
                    if(message!=null&&!"".equals(message.trim()))
                    {
                        Message msg=mHandler.obtainMessage();
                        msg.what=12370;
                        msg.obj=message;
                        mHandler.sendMessage(msg);
                    }
                    else
                    {
                        mHandler.sendEmptyMessage(12370);
                    }
                }
            }
        }
        catch (JSONException e)
        {
            LogUtils.e(e);
            mHandler.sendEmptyMessage(12370);
        }

    }

    private void parseData(JSONObject object)
    {
        // Starting from an empty string lets the isEmpty check below catch every way the number
        // can go missing: no data, a null order_number, an empty value, or a JSON error partway
        // through.
        String order_number = "";
        try
        {
            if(!object.isNull("data"))
            {
                JSONObject data = object.getJSONObject("data");
                if(!data.isNull("order_number"))
                {
                    order_number = data.getString("order_number");
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        if(TextUtils.isEmpty(order_number))
        {
            mHandler.sendEmptyMessage(12370);
        }
        else
        {
            Message msg = mHandler.obtainMessage();
            msg.what = 12369;
            // obj carries the order number as a String, not a parsed object.
            msg.obj = order_number;
            msg.sendToTarget();
        }
    }

    /**
     * A bare 12370 can come from a request error, a parse error, a blank message or a missing
     * order number; the handler cannot tell these apart.
     */
    @Override
    protected void onRequestError(Object result)
    {
        mHandler.sendEmptyMessage(12370);
    }
}
