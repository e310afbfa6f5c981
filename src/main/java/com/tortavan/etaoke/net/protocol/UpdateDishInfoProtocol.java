/*
 * Posts an edit of one dish with httpType 3 and reports the outcome to the Handler. Success sends
 * 8223 with the dish id as msg.obj; anything else sends 8224.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新单个菜品信息
 * 
 */
public class UpdateDishInfoProtocol extends OAuthBaseProtocol {
	
	public UpdateDishInfoProtocol(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	protected void onParseResponse(Object obj) {
		if(obj==null){
			mHandler.sendEmptyMessage(8224);
			return;
		}
		try {
			JSONObject result=new JSONObject((String) obj);
			boolean isSuccess=result.getBoolean("result");
			if(isSuccess){
				// The id is read from the request's own input map rather than the response. The
				// caller must have put dish_id as a numeric string, because Integer.valueOf throws
				// NumberFormatException, which the JSONException catch does not cover.
				int dishId = Integer.valueOf((String)getInput().get("dish_id"));
				Message msg = new Message();
				msg.what = 8223;
				msg.obj = dishId;
				mHandler.sendMessage(msg);
			}else {
				mHandler.sendEmptyMessage(8224);
			}
		} catch (JSONException e) {
			LogUtils.e(e);
			mHandler.sendEmptyMessage(8224);
		}
	}

	@Override
	public String getUrl() {
		String url = "/etkorders/" + mDataPref.getSupplierId() + "/update_dish_info";
		return url;
	}
	
	
	@Override
	public int httpType() {
		return 3;
	}

	@Override
	protected void onRequestError(Object result) {
		mHandler.sendEmptyMessage(8224);
	}
}
