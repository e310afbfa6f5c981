/*
 * Requests an SMS verification code and tells the handler whether the boolean result field reports
 * success.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;

import com.tortavan.etaoke.net.GeneralID;
import com.tortavan.etaoke.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获得验证码接口
 */
public class RequestVerificationCodeProtocol extends BaseProtocol{

	private final static String url="/sms/authcode";
	
	public RequestVerificationCodeProtocol(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	protected void onParseResponse(Object res) {
		// A null response sends nothing, so the handler gets neither message.
		if(res != null){
			try {
				JSONObject json=new JSONObject((String)res);
				// A missing or non-boolean result key throws and is reported through the catch as
				// failure.
				boolean outFlag=json.getBoolean("result");
				if(outFlag){
					mHandler.sendEmptyMessage(GeneralID.GET_VERIFICATION_CODE_SUCESS);

				}else{
					// GET_VERIFICATION_CODE_FALL covers a false result, unreadable JSON and a request failure alike,
					// so the handler cannot tell them apart.
					mHandler.sendEmptyMessage(GeneralID.GET_VERIFICATION_CODE_FALL);

				}

			} catch (JSONException e) {
				LogUtils.e(e);
				mHandler.sendEmptyMessage(GeneralID.GET_VERIFICATION_CODE_FALL);
			}
		}

	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public int httpType() {
		return 2;
	}

	@Override
	protected void onRequestError(Object result) {
		mHandler.sendEmptyMessage(GeneralID.GET_VERIFICATION_CODE_FALL);
	}
	

}
