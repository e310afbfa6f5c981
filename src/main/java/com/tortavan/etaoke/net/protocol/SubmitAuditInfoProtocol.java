/*
 * Sends audit information for the supplier and reports only pass or fail to the handler. A reply
 * with result_code 0 sends 12339. A nonzero code, a null reply, unparseable JSON, a missing
 * result_code or a request error each send 12340. No data from the reply is passed on.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;

import com.tortavan.etaoke.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitAuditInfoProtocol extends OAuthBaseProtocol
{

	public SubmitAuditInfoProtocol(Context context, Handler handler)
	{
		super(context, handler);
	}

	@Override
	public String getUrl()
	{
		return "/suppliers/submit/audit_info";
	}

	@Override
	public int httpType()
	{
		return 2;
	}

	@Override
	protected void onParseResponse(Object obj)
	{
		if(obj!=null)
		{
			try
			{
				JSONObject json =new JSONObject((String)obj);
				if(json!=null)
				{
					int result_code=json.getInt("result_code");
					if(result_code==0)
					{
						mHandler.sendEmptyMessage(12339);
					}
					else{
					    mHandler.sendEmptyMessage(12340);
					}
				}
			}
			catch(JSONException e)
			{
				LogUtils.e(e);
				mHandler.sendEmptyMessage(12340);
			}
		}else{
		    mHandler.sendEmptyMessage(12340);
		}
		 
	}

	@Override
	protected void onRequestError(Object result)
	{
	    mHandler.sendEmptyMessage(12340);
	}

}
