/*
 * Submits an account application as a JSON POST and reports to mHandler with the codes declared
 * here. A true result sends APPLY_REGISTER_SUCCESS, and a false one sends
 * APPLY_REGISTER_ERROR_FAILED with the server's msg. A null body, unparseable JSON or a failed
 * request sends APPLY_REGISTER_FAILED.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号申请
 */
public class ApplyRegisterEDaiSongProtocol extends BaseProtocol {
	public static final int APPLY_REGISTER_SUCCESS = 1;

	public static final int APPLY_REGISTER_FAILED = 2;

	public static final int APPLY_REGISTER_ERROR_FAILED =3;
	
	public ApplyRegisterEDaiSongProtocol(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public String getUrl() {
		return "/JwkAccessEds/applyRegisterEDaiSong";
	}

	@Override
	public int httpType() {
		// JSON_POST makes BaseProtocol send bodyParams through executeJsonPost instead of
		// executePost.
		return JSON_POST;
	}


	
	
	@Override
	protected void onParseResponse(Object obj) {			

		if(obj != null){
			JSONObject jsonObject;
			try {
				jsonObject=new JSONObject((String)obj);
				if(jsonObject!=null){
					boolean result = jsonObject.getBoolean("result");
					if (result) {
						Message message = new Message();
						message.what = APPLY_REGISTER_SUCCESS;
						mHandler.sendMessage(message);
					} else {

						// msg is read unconditionally, so a false result without msg throws here
						// and is reported as APPLY_REGISTER_FAILED with no text.
						String regError= jsonObject.getString("msg");
						
						Message message = new Message();
						message.obj = regError;
						message.what = APPLY_REGISTER_ERROR_FAILED;
						mHandler.sendMessage(message);
					}
				}
			} catch (JSONException e) {
				LogUtils.e(e);
				mHandler.sendEmptyMessage(APPLY_REGISTER_FAILED);
			}
		} else {
			//没有请求到数据
			mHandler.sendEmptyMessage(APPLY_REGISTER_FAILED);
		}
		
	}
	

	@Override
	protected void onRequestError(Object result) {
		mHandler.sendEmptyMessage(APPLY_REGISTER_FAILED);
	}

}
