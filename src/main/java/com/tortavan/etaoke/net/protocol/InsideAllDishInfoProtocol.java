/*
 * Loads the full dish list for in-store ordering. onParseResponse checks status_code, and on 1 it
 * hands the reply to parseData, which builds a DishInfo for each entry of "dish_list" and sends
 * the list with 12357. An empty result, a non-1 code, bad JSON or a failed request sends 12358.
 * The non-blank status_message is attached where the server gave one.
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

public class InsideAllDishInfoProtocol extends OAuthBaseProtocol{
	
	public InsideAllDishInfoProtocol(Context context, Handler handler) {
		super(context, handler);	
	}

	@Override
	public String getUrl() {
		return "/EtkOrders/getDishList";
	}

	@Override
	public int httpType() {
		return 2;
	}

	@Override
	protected void onParseResponse(Object obj) {
		try {
			JSONObject jsonObj = new JSONObject((String) obj);
			if(jsonObj.getInt("status_code") == 1){
				parseData(jsonObj);
				
			}else{
				String mstring = jsonObj.getString("status_message");
    			if(mstring == null || "".equals(mstring.trim())){
    				mHandler.sendEmptyMessage(12358);
    			}else{
    				Message ms = new Message();
    				ms.what=12358;
    				ms.obj = mstring;
    				mHandler.sendMessage(ms);
    			}
			}
		}catch (JSONException e) {
			LogUtils.e(e);
			mHandler.sendEmptyMessage(12358);
		}
	}
	
	private void parseData(JSONObject jsonObj){
		// The list is created up front so that dishes parsed before any JSONException are kept.
		List<DishInfo> lists =  new ArrayList<DishInfo>();
		try {
			if(!jsonObj.isNull("dish_list")){
					JSONArray array =jsonObj.getJSONArray("dish_list");
					int lenght = array.length();
					for(int i=0;i<lenght;i++){
							JSONObject object =array.getJSONObject(i);
							DishInfo dish = new DishInfo();
							// Each field is copied only when it is present and non-null, so absent
							// fields keep DishInfo's defaults.
							if (!object.isNull("id")) {
									dish.setDishId(object.getInt("id"));
							}
							if (!object.isNull("name")) {
								    dish.setDishName(object.getString("name"));
								    // The first-spell value is derived from the same name by
								    // PinyinUtil.cn2FirstSpell and stored with the dish.
								    dish.setFirstSpell(PinyinUtil.cn2FirstSpell(object.getString("name")));
							}
							if(!object.isNull("price")){
									dish.setPrice(object.getDouble("price"));
							}
							if(!object.isNull("category_id")){
								dish.setCategoryId(object.getInt("category_id"));
							}
							if(!object.isNull("category_name")){
								dish.setCategoryName(object.getString("category_name"));
							}
							if(!object.isNull("category_order")){
								dish.setCategoryOrder(object.getInt("category_order"));
							}
							lists.add(dish);
					}
			}
		}catch (JSONException e) {
				e.printStackTrace();
		}	
		// An absent "dish_list" and a list with no entries both end as 12358, the same code as an
		// error.
		if(lists.size()==0){
			mHandler.sendEmptyMessage(12358);
		}else{
			Message msg = mHandler.obtainMessage();
			msg.what = 12357;
			msg.obj = lists;
			msg.sendToTarget();
		}
	}

	@Override
	protected void onRequestError(Object result) {
		mHandler.sendEmptyMessage(12358);
	}
	
}
