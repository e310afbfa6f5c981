/*
 * Fetches the recommended-app list and hands it to the handler as an ArrayList of MoreAppBean
 * under message 100011. A parse or request error sends 100012 instead. The reply must be a
 * top-level JSON array, and every entry needs os, name, icon, desc and download_url.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.model.MoreAppBean;
import com.tortavan.etaoke.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreAppProtocol extends OAuthBaseProtocol{

	public MoreAppProtocol(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public String getUrl() {
		return "/apps/"+"YOUR_APP_ID"+"/etkrecommendapps";
	}

	@Override
	public int httpType() {
		return 1;
	}

	@Override
	protected void onParseResponse(Object data) {
		try {
			// A null reply sends no message at all, so neither 100011 nor 100012 arrives.
			if(data != null){
				ArrayList<MoreAppBean> moreAppBeans = new ArrayList<MoreAppBean>();
				JSONArray jsonArray = new JSONArray((String) data);
				
				for(int i = 0;i<jsonArray.length();i++){
					MoreAppBean moreAppBean = new MoreAppBean();
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					// The id is the entry's position in the array, not a server value. For
					// example, the third entry gets "2".
					moreAppBean.setAppId(i +"");
					moreAppBean.setAppOs(jsonObject.getString("os"));
					moreAppBean.setAppName(jsonObject.getString("name"));
					moreAppBean.setAppIcon(jsonObject.getString("icon"));
					moreAppBean.setAppDescription(jsonObject.getString("desc"));
					moreAppBean.setAppDownUrl(jsonObject.getString("download_url"));
					moreAppBeans.add(moreAppBean);
				}
				Message msg = new Message();
				msg.obj = moreAppBeans;
				msg.what = 100011;
				mHandler.sendMessage(msg);
			}
		} catch (JSONException e) {
			// One bad entry discards the whole list, because the list is only sent after the loop
			// completes.
			LogUtils.e(e);
			mHandler.sendEmptyMessage(100012);
		}
		
	}

	@Override
	protected void onRequestError(Object error) {
		mHandler.sendEmptyMessage(100012);
	}

}
