/*
 * Loads the cuisine list and posts it to the handler as message 12341 with a List of CuisineType.
 * It sends 12342 when the reply is null or malformed, when result_code is non-zero, when the
 * cuisines array is empty, or when the request fails. Every entry must supply an integer ID and a
 * name.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.model.CuisineType;
import com.tortavan.etaoke.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryCuisinesProtocol extends OAuthBaseProtocol{

	/**
	 * Replaced by a new list on each successful parse, so a list already delivered to the handler
	 * is not changed by a later call.
	 */
	private List<CuisineType> cuisineList;
	
	public QueryCuisinesProtocol(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public String getUrl() {
		return "/query/cuisines";
	}

	@Override
	public int httpType() {
		return 1;
	}

	@Override
	protected void onParseResponse(Object data) {
		
		if(data != null){
			try {
				JSONObject mJObject = new JSONObject((String) data);
				if(mJObject != null){
					int result_code = mJObject.getInt("result_code");
					if(result_code == 0){
						JSONArray mArray = mJObject.getJSONArray("cuisines");
						// An empty array counts as a failure, so the receiver cannot tell an empty
						// catalogue from an error.
						if(mArray == null || mArray.length() <= 0){
							mHandler.sendEmptyMessage(12342);
							return;
						}
						cuisineList = new ArrayList<CuisineType>();
						for(int i=0;i<mArray.length();i++){
							CuisineType cuisineType = new CuisineType();
							JSONObject tempObject = (JSONObject) mArray.get(i);
							if(tempObject != null){
								// The key is uppercase ID. A missing or non-integer value throws
								// and fails the whole list with 12342.
								cuisineType.setCuisineID(tempObject.getInt("ID"));
								cuisineType.setCuisineName(tempObject.getString("name"));
								cuisineList.add(cuisineType);
							}
						}
						Message message = new Message();
						message.what = 12341;
						message.obj = cuisineList;
						// Success is delivered two seconds late, while every failure path sends
						// its message at once.
						mHandler.sendMessageDelayed(message, 2000);
					} else {
						mHandler.sendEmptyMessage(12342);
					}
				}
			} catch (JSONException e) {
				LogUtils.e(e);
				mHandler.sendEmptyMessage(12342);
			}
		}else{
			mHandler.sendEmptyMessage(12342);
		}
	}

	@Override
	protected void onRequestError(Object error) {
		mHandler.sendEmptyMessage(12342);
	}

}
