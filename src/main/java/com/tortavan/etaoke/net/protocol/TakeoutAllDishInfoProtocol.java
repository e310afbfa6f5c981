/*
 * Loads the full dish list for takeout ordering and sends it to the handler. A status_code of 1
 * goes to parseData. It turns each dish_list entry into a DishInfo with id, name, a first-spell
 * value from PinyinUtil and price, then sends the list as 12357. Other codes, JSON errors, request
 * errors and an empty result all send 12358, with status_message in obj only when it is non-blank.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.model.DishInfo;
import com.tortavan.etaoke.utils.LogUtils;
import com.tortavan.etaoke.utils.PinyinUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TakeoutAllDishInfoProtocol extends OAuthBaseProtocol
{

    public TakeoutAllDishInfoProtocol(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    public String getUrl()
    {
        return "/EtkOrders/getDishList";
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
                String message = json.getString("status_message");
                if(message!=null&&!"".equals(message.trim()))
                {
                    Message msg=new Message();
                    msg.what=12358;
                    msg.obj=message;
                    mHandler.sendMessage(msg);
                }
                else
                {
                    mHandler.sendEmptyMessage(12358);
                }
            }
        }
        catch (JSONException e)
        {
            LogUtils.e(e);
            mHandler.sendEmptyMessage(12358);
        }

    }

    private void parseData(JSONObject object)
    {
        // The list is filled in place, so a JSON error partway through keeps the dishes already
        // parsed. For example, a failure at the third entry still sends the first two as a
        // success.
        List<DishInfo> lists=new ArrayList<DishInfo>();
        try
        {
            if(!object.isNull("dish_list"))
            {
                JSONArray dish_list=object.getJSONArray("dish_list");
                int lenght=dish_list.length();
                for(int i=0;i<lenght;i++){
                    JSONObject obj=dish_list.getJSONObject(i);
                    DishInfo dish=new DishInfo();
                    // Each field is optional; a dish with none of them is still added, keeping the
                    // DishInfo defaults.
                    if(!obj.isNull("id")){
                        dish.setDishId(obj.getInt("id"));
                    }
                    if(!obj.isNull("name")){
                        dish.setDishName(obj.getString("name"));
                        // The first-spell value is computed from the same name string that was
                        // just stored.
                        dish.setFirstSpell(PinyinUtil.cn2FirstSpell(obj.getString("name")));
                    }
                    if(!obj.isNull("price")){
                        dish.setPrice(obj.getDouble("price"));
                    }
                    lists.add(dish);
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // An empty or absent dish_list is reported as failure 12358, not as a successful empty
        // list.
        if(lists.size()==0)
        {
            mHandler.sendEmptyMessage(12358);
        }
        else
        {
            Message msg = mHandler.obtainMessage();
            msg.what = 12357;
            msg.obj = lists;
            msg.sendToTarget();
        }
    }

    /**
     * Request errors send the same 12358 as parse failures, with no obj.
     */
    @Override
    protected void onRequestError(Object result)
    {
        mHandler.sendEmptyMessage(12358);
    }
}
