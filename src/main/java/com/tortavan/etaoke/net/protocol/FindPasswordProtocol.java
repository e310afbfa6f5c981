package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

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
		      // A missing or non-boolean "result" throws and ends as a bare 8232.
		      boolean result = jsonObj.getBoolean("result"); 
		      if (result) { 
		    	  mHandler.sendEmptyMessage(8231); 
		      } else { 
		    	  String mstring = jsonObj.getString("msg");
		    	  // A blank "msg" sends 8232 without text. Otherwise the text is attached as
		    	  // msg.obj.
		    	  if(mstring == null || "".equals(mstring.trim())){
		    		  mHandler.sendEmptyMessage(8232); 
		    	  }else{
		    		Message ms = new Message();
		  			ms.what=8232; 
		  			ms.obj = mstring;
	    			mHandler.sendMessage(ms); 
		    	  }
		      } 
		 }
		 catch (JSONException e) {
		      LogUtils.e(e); 
		      mHandler.sendEmptyMessage(8232); 
		 }
	}

	@Override
	protected void onRequestError(Object result) {
		mHandler.sendEmptyMessage(8232);
	}

	 

	 
}
