/*
 * Loads the dishes of one menu category and posts them to the handler as a list of DishInfo in
 * message 8211. onParseResponse first stores the category id and name from the reply's top level
 * in fields. parseDishInfo then reads each entry of dishes and stamps it with those stored values,
 * so the fields must be set before parseDishInfo runs. An empty dishes array sends 8214, and JSON
 * or request errors send 8212.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.model.DishInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestDishInfoProtocol extends OAuthBaseProtocol {

     //传入的参数
   /**
     * <pre>
     *     access_token
     * </pre>

     access_token

    * array[category_name]
    * <pre>
{
    "category_id":6,
    "category_name":"炒菜",
    "dishes":[
    {
       "desc":"好吃哈贝儿了",
       "id":"e3f45718f56b4953a979cb7a93ebe2d1",
       "isdiscount":false,
       "menu_statu":1/0,
       "pic":"49c7d7feb585ba28821524b33a7e3f84",
       "price":18,
       "recommended":true,
       "name":"口水鸡",
       "type":2
    },
    {
       "desc":"好吃哈贝儿了",
       "id":"5c069930d1fc457780097re33g9d7fd7",
       "isdiscount":false,
       "menu_statu":1/0,
       "pic":"c68243e000ba7d625b18876c6ead4cfd",
       "price":18,
       "recommended":false,
       "name":"牛肉盖饭",
       "type":3
    }
]
}
     * </pre>
     */

    private int categoryId;
    /**
     * Together with categoryId, holds the category of the reply being parsed. Both are overwritten
     * at the start of each onParseResponse and read by parseDishInfo.
     */
    private String categoryName;

    public RequestDishInfoProtocol(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected void onParseResponse(Object obj) {
        // A null reply sends nothing to the handler.
        if(obj!=null){
            try {
                JSONObject jsonObject = new JSONObject((String) obj);
                categoryId = jsonObject.getInt("category_id");
                categoryName = jsonObject.getString("category_name");

                // A missing category_id, category_name or dishes key throws, so it sends 8212
                // rather than 8214.
                JSONArray dishes = jsonObject.getJSONArray("dishes");

                if(dishes!=null&&dishes.length()>0){
                    parseDishInfo(dishes);
                }else{
                    mHandler.sendEmptyMessage(8214);
                }
            } catch (JSONException e) {
                mHandler.sendEmptyMessage(8212);
            }
        }
    }

    private void parseDishInfo(JSONArray values) throws JSONException {
        List<DishInfo> tmpDishes = new ArrayList<>();
        for(int i=0;i<values.length();i++){
            JSONObject obj = (JSONObject)values.get(i);
            if(obj==null){
                return;
            }
            DishInfo dish = new DishInfo();
            dish.setCategoryId(categoryId);
            dish.setCategoryName(categoryName);
            dish.setDishId(obj.getInt("id"));
            dish.setDishName(obj.getString("name"));
            // The price is narrowed from double to float here, so a price such as 18.1 is stored
            // as the nearest float value.
            dish.setPrice((float) obj.getDouble("price"));
            dish.setDescription(obj.getString("desc"));
            // recommended and isdiscount go through getBoolean. They accept true/false or the
            // strings "true"/"false" but not 0 or 1, unlike the numeric flags that parseFlag
            // accepts in the detail reply.
            dish.setRecommend(obj.getBoolean("recommended"));
            dish.setDiscount(obj.getBoolean("isdiscount"));
            dish.setStatus(obj.getInt("menu_statu"));
            dish.setPictureUrl(obj.getString("pic"));
            dish.setDishType(obj.getInt("type"));

            tmpDishes.add(dish);
        }

        // A missing key in any dish throws before this point, so the list is sent only when every
        // dish has parsed.
        Message msg = new Message();
        msg.what = 8211;
        msg.obj = tmpDishes;
        mHandler.sendMessage(msg);
    }

    @Override
    protected void onRequestError(Object result) {
        mHandler.sendEmptyMessage(8212);
    }

    @Override
    public String getUrl() {
        String url = "/etkorders/"+mDataPref.getSupplierId()+"/menu";
        return url;
    }

    @Override
    public int httpType() {
        return 1;
    }
}
