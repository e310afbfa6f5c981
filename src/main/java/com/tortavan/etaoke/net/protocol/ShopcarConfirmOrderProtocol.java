/*
 * Submits the shopping cart for confirmation and reports the priced result to the handler. A
 * status_code of 1 goes to parseData, which deserializes data into an OrderConfirmPriceInfo and
 * sends it as 12367. Every failure uses what 12368 and differs only in arg1 and obj. Codes above
 * 40000 set arg1 to 40001 and carry data.message. Other codes carry status_message, and parse or
 * request errors send 12368 bare.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.model.OrderConfirmPriceInfo;
import com.tortavan.etaoke.utils.LogUtils;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopcarConfirmOrderProtocol extends OAuthBaseProtocol
{

    public ShopcarConfirmOrderProtocol(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    public String getUrl()
    {
        return "/EtkOrders/submitShopingCart";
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
                // Any code above 40000 is reported with arg1 40001, whatever the exact code; for
                // example, 40005 also arrives as 40001. obj stays null when data or data.message
                // is missing or null.
                if(status_code>40000){
                    Message msg=mHandler.obtainMessage();
                    if(!json.isNull("data")){
                        JSONObject object=json.getJSONObject("data");
                        if(!object.isNull("message")){
                            String message=object.getString("message");
                            msg.obj=message;
                        }
                    }
                    msg.what=12368;
                    msg.arg1=40001;
                    mHandler.sendMessage(msg);
                }else{
                    // Codes other than 1, at or below 40000, land here. A missing status_message
                    // throws and ends in the bare 12368 sent by the catch.
                    String message = json.getString("status_message");
                    if(message!=null&&!"".equals(message.trim()))
                    {
                        Message msg=mHandler.obtainMessage();
                        msg.what=12368;
                        msg.obj=message;
                        mHandler.sendMessage(msg);
                    }
                    else
                    {
                        mHandler.sendEmptyMessage(12368);
                    }
                }
                
            }
        }
        catch (JSONException e)
        {
            LogUtils.e(e);
            mHandler.sendEmptyMessage(12368);
        }

    }

    private void parseData(JSONObject object)
    {
        OrderConfirmPriceInfo info = null;
        try
        {
            // A null or absent data member leaves info null, which turns a status_code of 1 into a
            // 12368 failure.
            if(!object.isNull("data"))
            {
                String data = object.get("data").toString();
                TypeToken<OrderConfirmPriceInfo> type = new TypeToken<OrderConfirmPriceInfo>()
                {
                };
                info = BaseJson.parser(type, data);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        if(info == null)
        {
            mHandler.sendEmptyMessage(12368);
        }
        else
        {
            Message msg = mHandler.obtainMessage();
            msg.what = 12367;
            msg.obj = info;
            msg.sendToTarget();
        }
    }

    /**
     * Request failures share 12368 with reply failures but arrive with arg1 0 and no obj.
     */
    @Override
    protected void onRequestError(Object result)
    {
        mHandler.sendEmptyMessage(12368);
    }
}
