/*
 * Describes a QR-code verification call to the base protocol with its path and httpType 2, and
 * turns the JSON reply into handler messages. onParseResponse reads status_code. A code of 1 hands
 * the whole object to parseData, which deserializes the data member into a ReceiptOrder and sends
 * REQUEST_VERIFY_QRCODE_SUCCESS with it. Any other code, or a malformed reply, sends
 * REQUEST_VERIFY_QRCODE_FAIL. Request errors arrive as REQUEST_VERIFY_TIMEOUT instead, so the
 * handler can tell them apart from a rejected code.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.model.ReceiptOrder;
import com.tortavan.etaoke.utils.LogUtils;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestVerifyQRCodeProtocol extends OAuthBaseProtocol
{
	public static final int REQUEST_VERIFY_QRCODE_SUCCESS=1;
	public static final int REQUEST_VERIFY_QRCODE_FAIL=2;
	public static final int REQUEST_VERIFY_TIMEOUT = 3;

	public RequestVerifyQRCodeProtocol(Context context, Handler handler) 
	{
		super(context, handler);
	}

	@Override
	public String getUrl()
	{
		return "/Haosou360/verifyQRCodeInfo";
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
			{//成功
				parseData(json);
			}
			else
			{
				// getString throws when status_message is absent, and the catch then sends a bare
				// failure. A blank message also gives a bare failure, so obj is set only for
				// non-blank text.
				String message = json.getString("status_message");
				if(message!=null&&!"".equals(message.trim()))
				{
				    Message msg=new Message();
				    msg.what=REQUEST_VERIFY_QRCODE_FAIL;
				    msg.obj=message;
					mHandler.sendMessage(msg);
				}
				else
				{
				    mHandler.sendEmptyMessage(REQUEST_VERIFY_QRCODE_FAIL);
				}
			}
		}
		catch (JSONException e) 
		{
			LogUtils.e(e);
		    mHandler.sendEmptyMessage(REQUEST_VERIFY_QRCODE_FAIL);
		}
		
	}
	
	private void parseData(JSONObject object){
		ReceiptOrder info =null;
		try {
			// A missing or JSON-null data member leaves info null, which is reported as a failure
			// below rather than as a success with a null obj.
			if(!object.isNull("data")){
				String data = object.get("data").toString();
				TypeToken<ReceiptOrder> type = new TypeToken<ReceiptOrder>() {};
				info = BaseJson.parser(type, data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(info==null){
			mHandler.sendEmptyMessage(REQUEST_VERIFY_QRCODE_FAIL);
		}
		else{
			Message msg = mHandler.obtainMessage();
			msg.what=REQUEST_VERIFY_QRCODE_SUCCESS;
			msg.obj=info;
			msg.sendToTarget();
		}
	}

	/**
	 * Reports REQUEST_VERIFY_TIMEOUT, not the FAIL code, whatever the result object holds.
	 */
	@Override
	protected void onRequestError(Object result)
	{
	    mHandler.sendEmptyMessage(REQUEST_VERIFY_TIMEOUT);
	}
}
