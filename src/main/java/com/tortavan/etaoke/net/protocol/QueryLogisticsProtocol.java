/*
 * Fetches the takeout delivery settings (origin price, delivery price, dispatch period, area mode
 * and area) and reports them to the caller's Handler. onParseResponse turns the String body into a
 * TakeoutBusinessBean and posts message 12323 carrying it. A null body, a parse error or a failed
 * request posts the bare 12324 instead.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.model.TakeoutBusinessBean;
import com.tortavan.etaoke.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询外卖物流信息
 *
 */
public class QueryLogisticsProtocol extends OAuthBaseProtocol {
	
	private TakeoutBusinessBean takeoutBusinessBean = null;

	public QueryLogisticsProtocol(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public String getUrl() {
		return "/suppliers/takeout/query_logistics";
	}

	@Override
	public int httpType() {
		return 1;
	}

	/**
	 * A nonzero or missing result_code, or any absent or mistyped field, ends in 12324, so the
	 * handler only ever gets a fully filled bean.
	 */
	@Override
	protected void onParseResponse(Object obj) {
		if (obj != null) {
			try {
				JSONObject jsonObject = new JSONObject((String) obj);
				if (null != jsonObject) {
					final int result = jsonObject.getInt("result_code");
					if (result == 0) {
						takeoutBusinessBean = new TakeoutBusinessBean();
						// origin_price is read as a double and narrowed to float, so 19.99 arrives
						// as the nearest float rather than the exact decimal.
						takeoutBusinessBean.setOriginPrice((float)jsonObject.getDouble("origin_price"));
						takeoutBusinessBean.setDeliveryPrice(jsonObject.getInt("delivery_price"));
						takeoutBusinessBean.setDispatchPeriod(jsonObject.getInt("dispatch_period"));
						takeoutBusinessBean.setDispatchAreaMode(jsonObject.getInt("dispatch_area_mode"));
						takeoutBusinessBean.setDispatchArea(jsonObject.getString("dispatch_area"));

						Message message = new Message();
						message.what = 12323;
						message.obj = takeoutBusinessBean;
						mHandler.sendMessage(message);
					} else {
						mHandler.sendEmptyMessage(12324);
					}
				}
			} catch (JSONException e) {
				LogUtils.e(e);
				mHandler.sendEmptyMessage(12324);
			}
		} else {
			mHandler.sendEmptyMessage(12324);
		}
	}

	/**
	 * Request failures post the same 12324 as parse failures, so the handler cannot tell them
	 * apart.
	 */
	@Override
	protected void onRequestError(Object result) {
		mHandler.sendEmptyMessage(12324);
	}
	
}
