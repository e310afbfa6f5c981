/*
 * Asks the server to start password recovery and passes on the outcome as GeneralID codes:
 * FIND_PWD_SUCCESS when "result" is true, FIND_PWD_FAIL otherwise. A refusal from the server
 * carries the non-blank "msg" as msg.obj. Bad JSON or a failed request sends the failure code with
 * no text.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.net.GeneralID;
import com.tortavan.etaoke.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordProtocol extends OAuthBaseProtocol {
	 
	
	public FindPasswordProtocol(Context context, Handler handler) {
		super(context, handler);
		
		
	}

	@Override
	public String getUrl() {
		return "/user/findpwd";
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
		      // A missing or non-boolean "result" throws and ends as a bare FIND_PWD_FAIL.
		      boolean result = jsonObj.getBoolean("result"); 
		      if (result) { 
		    	  mHandler.sendEmptyMessage(GeneralID.FIND_PWD_SUCCESS); 
		      } else { 
		    	  // A missing "msg" throws here, and the catch reports it as a bare FIND_PWD_FAIL.
		    	  String mstring = jsonObj.getString("msg");
		    	  // A blank "msg" sends FIND_PWD_FAIL without text. Otherwise the text is attached as
		    	  // msg.obj.
		    	  if(mstring == null || "".equals(mstring.trim())){
		    		  mHandler.sendEmptyMessage(GeneralID.FIND_PWD_FAIL); 
		    	  }else{
		    		Message ms = new Message();
		  			ms.what=GeneralID.FIND_PWD_FAIL; 
		  			ms.obj = mstring;
	    			mHandler.sendMessage(ms); 
		    	  }
		      } 
		 }
		 catch (JSONException e) {
		      LogUtils.e(e); 
		      mHandler.sendEmptyMessage(GeneralID.FIND_PWD_FAIL); 
		 }
	}

	@Override
	protected void onRequestError(Object result) {
		// A failed request is reported with the same code as a server refusal, so the handler sees
		// one code for both.
		mHandler.sendEmptyMessage(GeneralID.FIND_PWD_FAIL);
	}

	 

	 
}
