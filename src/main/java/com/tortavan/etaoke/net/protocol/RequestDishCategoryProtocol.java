/*
 * Loads the supplier's dish categories and posts them to the handler as a list of DishCategory.
 * getUrl builds the path from the supplier id held in mDataPref. onParseResponse reads the
 * top-level dish_statu and the values array. parseDishCategory then turns each entry into a
 * DishCategory and sends REQUEST_DISH_CATEGORY_SUCCESS with the whole list; JSON errors and
 * request errors send REQUEST_DISH_CATEGORY_FAIL.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.model.DishCategory;
import com.tortavan.etaoke.net.GeneralID;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestDishCategoryProtocol extends OAuthBaseProtocol {

     //传入的参数
   /**
     * <pre>
     *     access_token
     * </pre>

     access_token

    * array[dish_statu]
    * <pre>
 {
    "dish_statu":1/2/3,
     "values":[
       {
           "category_id":1,
           "category_name":"汉堡"
           "category_type":1/2/3
           "dish_total":1/0
       },
       {
           "category_id":5,
           "category_name":"可乐"
          "category_type":1/2/3
          "dish_total":1/0
        }
    ]
}
     * </pre>
     */

    public RequestDishCategoryProtocol(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected void onParseResponse(Object obj) {
        // A null reply sends nothing to the handler.
        if(obj!=null){
            try {
                JSONObject jsonObject = new JSONObject((String) obj);
                int dish_statu = jsonObject.getInt("dish_statu");

                // A missing values key or a missing dish_statu throws before the emptiness check,
                // so it reports FAIL rather than NULL.
                JSONArray values = jsonObject.getJSONArray("values");

                // An empty values array sends REQUEST_DISH_CATEGORY_NULL. That is kept apart from REQUEST_DISH_CATEGORY_FAIL, which covers
                // parse and request errors.
                if(values!=null&&values.length()>0){
                    parseDishCategory(values,dish_statu);
                }else{
                    mHandler.sendEmptyMessage(GeneralID.REQUEST_DISH_CATEGORY_NULL);
                }
            } catch (JSONException e) {
                mHandler.sendEmptyMessage(GeneralID.REQUEST_DISH_CATEGORY_FAIL);
            }
        }
    }

    private void parseDishCategory(JSONArray values,int dish_statu) throws JSONException {
        List<DishCategory> dishCategorys = new ArrayList<>();
        for(int i=0;i<values.length();i++){
            JSONObject obj = (JSONObject)values.get(i);
            if(obj==null){
                return;
            }
            DishCategory dishCategory = new DishCategory();
            // Every entry needs all four fields. One missing field throws up to onParseResponse,
            // and the whole list is dropped with REQUEST_DISH_CATEGORY_FAIL.
            dishCategory.setCategoryId(obj.getInt("category_id"));
            dishCategory.setCategoryName(obj.getString("category_name"));
            // dish_statu comes from the reply's top level and is copied into every category. A
            // reply with dish_statu 2 and three entries yields three categories, all with statu 2.
            dishCategory.setDishStatu(dish_statu);
            dishCategory.setDishType(obj.getInt("category_type"));
            dishCategory.setDishTotal(obj.getInt("dish_total"));
            dishCategorys.add(dishCategory);
        }

        // The list is sent only after the loop has finished, so the handler never receives a
        // partly built list.
        Message msg = new Message();
        msg.what = GeneralID.REQUEST_DISH_CATEGORY_SUCCESS;
        msg.obj = dishCategorys;
        mHandler.sendMessage(msg);
    }

    @Override
    protected void onRequestError(Object result) {
        mHandler.sendEmptyMessage(GeneralID.REQUEST_DISH_CATEGORY_FAIL);
    }

    @Override
    public String getUrl() {
        // Each call to getUrl reads the supplier id afresh, so the path follows whatever supplier
        // mDataPref holds at that moment.
        String url = "/etkorders/"+mDataPref.getSupplierId()+"/dish_category";
        return url;
    }

    @Override
    public int httpType() {
        return 1;
    }
}
