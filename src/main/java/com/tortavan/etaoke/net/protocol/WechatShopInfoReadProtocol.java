/*
 * Reads the supplier's WeChat shop status and reports it to mHandler. onParseResponse checks
 * status_code: a value of 1 passes the object to parseData. Other values send REQUEST_INFO_FAIL,
 * with the non-blank "msg" text in msg.obj or with no text at all. parseData copies the fields of
 * "data" one by one into a WechatInfo, skipping absent or null ones, and parses the two list
 * fields with BaseJson.parser. The finished WechatInfo goes out as REQUEST_INFO_SUCCESS in
 * msg.obj.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tortavan.etaoke.model.BusinessInfo;
import com.tortavan.etaoke.model.WechatBannerInfo;
import com.tortavan.etaoke.model.WechatInfo;
import com.tortavan.etaoke.utils.LogUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatShopInfoReadProtocol extends OAuthBaseProtocol {

	/**
	 * These are the msg.what codes. On success msg.obj holds a WechatInfo, and on failure it is
	 * null or the server's message string.
	 */
	public static final int REQUEST_INFO_SUCCESS = 101;
	public static final int REQUEST_INFO_FAIL = 102;

	public WechatShopInfoReadProtocol(Context context, Handler handler) {
		super(context, handler);
	}
	
	@Override
	public String getUrl() {
		return "/suppliers/queryWeChatShopsStatus";
	}

	@Override
	public int httpType() {
		return 1;
	}

	@Override
	protected void onParseResponse(Object obj) {
		try {
			JSONObject jsonObject = new JSONObject((String) obj);
			int statusCode = jsonObject.getInt("status_code");
			if (statusCode == 1) {
				parseData(jsonObject);
			} else {
				// getString throws when "msg" is absent, so that case reaches the catch and sends
				// an empty REQUEST_INFO_FAIL.
				String errorMsg = jsonObject.getString("msg");
				if (errorMsg != null && !"".equals(errorMsg.trim())) {
					Message message = new Message();
					message.what = REQUEST_INFO_FAIL;
					message.obj = errorMsg;
					mHandler.sendMessage(message);
				} else {
					mHandler.sendEmptyMessage(REQUEST_INFO_FAIL);
				}
			}
		} catch (JSONException jsonException) {
			LogUtils.e(jsonException);
			mHandler.sendEmptyMessage(REQUEST_INFO_FAIL);
		}
	}

	private void parseData(JSONObject jsonObject) {
		WechatInfo result = null;

		try {
			if (!jsonObject.isNull("data")) {
				// getJSONObject throws if "data" is not an object. At that point result is still
				// null, so the code after the catch sends REQUEST_INFO_FAIL. A missing or null
				// "data" takes the same path.
				JSONObject dataObj = jsonObject.getJSONObject("data");
				if (dataObj == null) {
					mHandler.sendEmptyMessage(REQUEST_INFO_FAIL);
					return;
				}

				// Each field is set only when it is present and non-null, so an absent field keeps
				// whatever default WechatInfo gives it.
				result = new WechatInfo();
				if (!dataObj.isNull("wechat_shops_open_status_code")) {
					result.setWechat_shops_open_status_code(dataObj.getInt("wechat_shops_open_status_code"));
				}

				if (!dataObj.isNull("wechat_shops_open_status_msg")) {
					result.setWechat_shops_open_status_msg(dataObj.getString("wechat_shops_open_status_msg"));
				}

				if (!dataObj.isNull("wai_mai_domain")) {
					result.setWai_mai_domain(dataObj.getString("wai_mai_domain"));
				}

				if (!dataObj.isNull("wechat_shops_domain")) {
					result.setWechat_shops_domain(dataObj.getString("wechat_shops_domain"));
				}

				if (!dataObj.isNull("wechat_shops_title")) {
					result.setWechat_shops_title(dataObj.getString("wechat_shops_title"));
				}


				if (!dataObj.isNull("wechat_shops_describe")) {
					result.setWechat_shops_describe(dataObj.getString("wechat_shops_describe"));
				}

				if (!dataObj.isNull("apply_business_show_list")) {
					result.setApply_business_show_list(dataObj.getString("apply_business_show_list"));
				}

				if (!dataObj.isNull("business_show_status_list")) {
					List<BusinessInfo> showLists = new ArrayList<BusinessInfo>();
					// getString returns the value as text, and an array becomes its JSON text,
					// which BaseJson.parser maps to a list. An empty string leaves the empty list
					// created above.
					String showList = dataObj.getString("business_show_status_list");
					if (!TextUtils.isEmpty(showList)) {
						showLists = (List<BusinessInfo>) BaseJson.parser(new TypeToken<List<BusinessInfo>>() {
						}, showList);
					}
					result.setBusiness_show_status_list(showLists);
				}

				if (!dataObj.isNull("wechat_shops_banners")) {
					List<WechatBannerInfo> bannerList = new ArrayList<WechatBannerInfo>();
					String bannerListStr = dataObj.getString("wechat_shops_banners");
					if (!TextUtils.isEmpty(bannerListStr)) {
						bannerList = (List<WechatBannerInfo>) BaseJson.parser(new TypeToken<List<WechatBannerInfo>>() {
						}, bannerListStr);
					}
					result.setWechat_shops_banners(bannerList);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (result == null) {
			mHandler.sendEmptyMessage(REQUEST_INFO_FAIL);
		} else {
			Message msg = mHandler.obtainMessage();
			msg.what = REQUEST_INFO_SUCCESS;
			msg.obj = result;
			msg.sendToTarget();
		}

	}

	@Override
	protected void onRequestError(Object result) {
		mHandler.sendEmptyMessage(REQUEST_INFO_FAIL);
	}
}
