/*
 * Fetches the receipt record list and posts it as a List of ReceiptOrder with 12377, or 12378 on
 * any failure. While parsing, it also replaces TortavanApplication.newPayOrders with the order
 * numbers in push_unhandle_orders. The alert starts with code 3 only when that shared set was
 * empty before this response, and an empty push value resets the push state.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tortavan.etaoke.app.TortavanApplication;
import com.tortavan.etaoke.manager.PushPayloadManager;
import com.tortavan.etaoke.model.ReceiptOrder;
import com.tortavan.etaoke.utils.LogUtils;
import com.google.gson.reflect.TypeToken;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestReceiptListProtocol extends OAuthBaseProtocol {

	public RequestReceiptListProtocol(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public String getUrl() {
		return "/JwkPayment/getReceiptRecord";
	}

	@Override
	public int httpType() {
		return 2;
	}

	@SuppressWarnings("serial")
	@Override
	protected void onParseResponse(Object obj) {
		try {
			JSONObject jsonObject = new JSONObject((String)obj);
			int code = jsonObject.getInt("status_code");
			// Only status 1 reaches parseData. Any other status posts 12378, with status_message
			// as obj when that text is not blank.
			if (code == 1) {
				parseData(jsonObject);
			}else{
				String info=jsonObject.getString("status_message");
				if (info != null && !"".equals(info.trim())) {
					Message message=new Message();
					message.what=12378;
					message.obj=info;
					mHandler.sendMessage(message);
				}else{
					mHandler.sendEmptyMessage(12378);
				}
			}
		} catch (JSONException e) {
			LogUtils.e(e);
			mHandler.sendEmptyMessage(12378);
		}
	}

	@SuppressWarnings("serial")
	private void parseData(JSONObject jsonObject) {
		
		List<ReceiptOrder> list=null;
		try {
			// An absent or JSON-null receipt_list leaves list null, so 12378 is posted even though
			// the push data below is still applied.
			if (!jsonObject.isNull("receipt_list")) {
				String dataObj = jsonObject.get("receipt_list").toString();
				list=(List<ReceiptOrder>)BaseJson.parser(
						new TypeToken<List<ReceiptOrder>>() {}, dataObj);
			}
			
			// When the key is absent or JSON null, the shared set and alert state are left
			// untouched. The paid-order list protocol resets them in that case instead.
			if (!jsonObject.isNull("push_unhandle_orders")) {
				String notifyList = jsonObject.getString("push_unhandle_orders");
				if (!TextUtils.isEmpty(notifyList)) {
					String[] orderNos = notifyList.split(",");
					if (orderNos != null && orderNos.length > 0) {
						boolean needStartCycleSoundAndVibrate;
						// Whether the set is empty is read before it is replaced, so a new alert
						// starts only on the move from no pending orders to some.
						if (TortavanApplication.newPayOrders.size() == 0) {
							needStartCycleSoundAndVibrate = true;
						} else {
							needStartCycleSoundAndVibrate = false;
						}
						// The set is replaced outright, so the value A1,B2 leaves exactly A1 and
						// B2 pending.
						TortavanApplication.newPayOrders = new HashSet<String>(Arrays.asList(orderNos));
						if (needStartCycleSoundAndVibrate) {
							PushPayloadManager.playSoundAndVibrate(mContext, 3);
						}
					} else {
						PushPayloadManager.reset(mContext, 4);
					}

				} else {
					PushPayloadManager.reset(mContext, 4);
				}

			}
		} catch (JSONException e) {
			// A JSON error here is only printed. If receipt_list was already parsed, the list is
			// still posted as 12377.
			e.printStackTrace();
		}
		if(list==null){
			mHandler.sendEmptyMessage(12378);
		}else{
			Message msg=mHandler.obtainMessage();
			msg.what=12377;
			msg.obj=list;
			msg.sendToTarget();
		}
	}
	@Override
	protected void onRequestError(Object result) {
		mHandler.sendEmptyMessage(12378);
	}

}
