/*
 * Sends a nickname change and reports the result: 12337 when the reply's "result" is true, 12338
 * otherwise. A server refusal with a non-blank "msg" attaches that text as msg.obj. Bad JSON, a
 * missing "msg" or a failed request sends 12338 without text.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyAccountNickProtocol extends OAuthBaseProtocol {
	 
	
	public ModifyAccountNickProtocol(Context context, Handler handler) {
		super(context, handler);
		
		
	}

	@Override
	public String getUrl() {
		return "/user/modifynick";
	}

	@Override
	public int httpType() {
		return 2;
	}

	@Override
	protected void onParseResponse(Object obj) {
		 try 
		 { 
		      JSONObject jsonObj = new JSONObject((String) obj); 
		      // A missing or non-boolean "result" throws and ends in the catch as a bare 12338.
		      boolean result = jsonObj.getBoolean("result"); 
		      if (result) { 
		    	  mHandler.sendEmptyMessage(12337); 
		      } else { 
		    	  String mstring = jsonObj.getString("msg");
		    	  if(mstring == null || "".equals(mstring.trim())){
		    		  mHandler.sendEmptyMessage(12338); 
		    	  }else{
		    		Message ms = new Message();
		  			ms.what=12338; 
		  			ms.obj = mstring;
	    			mHandler.sendMessage(ms); 
		    	  }
		      } 
		 }
		 catch (JSONException e) {
		      LogUtils.e(e); 
		      mHandler.sendEmptyMessage(12338); 
		 }
	}

	@Override
	protected void onRequestError(Object result) {
		mHandler.sendEmptyMessage(12338);
	}

	 

	 
}
