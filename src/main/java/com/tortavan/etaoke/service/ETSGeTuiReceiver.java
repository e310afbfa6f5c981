/*
 * Receives push broadcasts and a device wake-up broadcast, and keeps static registries of order
 * and delivery-status observers. onReceive checks the intent action first: the wake-up action only
 * shows a toast, while every other intent is dispatched by the integer "action" extra. One branch
 * handles a pass-through message: it acknowledges the message to the push SDK and hands the
 * payload to PushPayloadManager. The other branch handles the client id: it saves the id and
 * reports it to the server. Observers live in process-wide static lists that the register and
 * unregister methods below maintain.
 */
package com.tortavan.etaoke.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.tortavan.etaoke.manager.PushPayloadManager;
import com.tortavan.etaoke.net.protocol.PushUserMapProtocol;
import com.tortavan.etaoke.serialize.DataPref;
import com.tortavan.etaoke.utils.LogUtils;
import com.igexin.sdk.PushManager;

import java.util.HashMap;
import java.util.Vector;

/**
 * 第三方回执调用接口，可根据需要自行处理。
 *
 */
public class ETSGeTuiReceiver extends BroadcastReceiver {
	/**
	 * 新订单的观察者
	 */
	public static Vector<NewTakeoutOrderObserver> takeoutOrderObservers = new Vector<NewTakeoutOrderObserver>();
	/**
	 * Like the list above, these are static, so registrations outlive any single receiver instance
	 * and are shared across the process.
	 */
	public static Vector<NewDingTaiOrderObserver> dingTaiOrderObservers = new Vector<NewDingTaiOrderObserver>();
	public static Vector<NewTangShiOrderObserver> tangShiOrderObservers = new Vector<NewTangShiOrderObserver>();
	public static Vector<NewPayOrderObserver> payOrderObservers = new Vector<NewPayOrderObserver>();
	
	/**
	 * 配送状态通知的观察者
	 */
	public static Vector<EDaiSongStatusObserver> edsStatusObservers = new Vector<EDaiSongStatusObserver>();
	
	/**
	 * Runs once per broadcast; because the wake-up action is tested first, such an intent never
	 * reaches the extras switch.
	 */
	@Override
	public void onReceive(final Context context, Intent intent) {
		
		if("android.intent.action.POS_WAKEUP".equals(intent.getAction())){
			Toast.makeText(context, "纸仓已无纸", Toast.LENGTH_LONG).show();
		}else{
			Bundle bundle = intent.getExtras();
			// A bundle without an "action" key yields 0 from getInt, which matches no case and is
			// ignored.
			LogUtils.d("onReceive() action=" + bundle.getInt("action"));

			switch (bundle.getInt("action")) {
			case 10001:
				// 获取透传数据
				byte[] payload = bundle.getByteArray("payload");
				// 第三方回执调用接口
				String taskid = bundle.getString("taskid");
				String messageid = bundle.getString("messageid");
				// The acknowledgement is sent before the payload is processed, using the task and
				// message ids from the same bundle and the fixed code 90001; its boolean result is
				// only logged and does not stop payload handling.
				boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
				LogUtils.d("第三方回执接口调用" + (result ? "成功" : "失败"));
				// A message without a payload is still acknowledged but causes no further work.
				if (payload != null) {
					PushPayloadManager.processPayloadData(context, payload);
				}
				break;
			case 10002:
				// 获取ClientID(CID)
				// 第三方应用需要将CID上传到第三方服务器，并且将当前用户帐号和CID进行关联，以便日后通过用户帐号查找CID进行消息推送
				String cid = bundle.getString("clientid");
				LogUtils.i("--->cid:" + cid);
				// The client id is saved to preferences before the server request, so it stays
				// stored even if that request fails.
				DataPref mDataPref = DataPref.getInstance(context
						.getApplicationContext());
				mDataPref.setPushClientId(cid);
				PushUserMapProtocol protocol = new PushUserMapProtocol(context, new Handler());
				// The mapping request combines fixed flag values with the stored supplier id and
				// the new client id; the response goes to a freshly created Handler and is not
				// examined here.
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("app_id", "1");
				params.put("app_type", "1");
				params.put("is_delete", "0");
				params.put("action", "1");
				params.put("supplier_id",
						DataPref.getInstance(context).getSupplierId());
				params.put("client_id", cid);
				protocol.setInput(params);
				protocol.request();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Adds the observer once: null is ignored and an observer already in the list (by equals) is
	 * not added again; the other register methods follow the same rule.
	 */
	public static void registerNewTakeoutOrderObserver(
			NewTakeoutOrderObserver ob) {
		if (ob != null) {
			if (!takeoutOrderObservers.contains(ob)) {
				takeoutOrderObservers.add(ob);
			}
		}
	}

	/**
	 * Removing an observer that is not registered, or null, leaves the list unchanged.
	 */
	public static void unregisterNewTakeoutOrderObserver(
			NewTakeoutOrderObserver observer) {
		takeoutOrderObservers.remove(observer);
	}

	public static void registerDingTaiOrderObserver(NewDingTaiOrderObserver ob) {
		if (ob != null) {
			if (!dingTaiOrderObservers.contains(ob)) {
				dingTaiOrderObservers.add(ob);
			}
		}
	}

	public static void unregisterNewDingTaiOrderObserver(NewDingTaiOrderObserver observer) {
		dingTaiOrderObservers.remove(observer);
	}

	public static void registerTangShiOrderObserver(NewTangShiOrderObserver ob) {
		if (ob != null) {
			if (!tangShiOrderObservers.contains(ob)) {
				tangShiOrderObservers.add(ob);
			}
		}
	}

	public static void unregisterNewPayOrderObserver(NewPayOrderObserver observer) {
		payOrderObservers.remove(observer);
	}

	public static void registerPayOrderObserver(NewPayOrderObserver ob) {
		if (ob != null) {
			if (!payOrderObservers.contains(ob)) {
				payOrderObservers.add(ob);
			}
		}
	}

	public static void unregisterNewTangShiOrderObserver(NewTangShiOrderObserver observer) {
		tangShiOrderObservers.remove(observer);
	}

	public static void unregisterEdsStatusObserver(EDaiSongStatusObserver observer) {
		edsStatusObservers.remove(observer);
	}

	public static void registerEdsStatusObserver(EDaiSongStatusObserver ob) {
		if (ob != null) {
			if (!edsStatusObservers.contains(ob)) {
				edsStatusObservers.add(ob);
			}
		}
	}
	
	/**
	 * The callbacks take no arguments, so observers learn only that a new order of that kind
	 * arrived.
	 */
	public static interface NewTakeoutOrderObserver {
		public void onIncomeNewTakeoutOrder();
	}
	
	public static interface NewDingTaiOrderObserver {
		public void onIncomeNewDingTaiOrder();
	}

	public static interface NewTangShiOrderObserver {
		public void onIncomeNewTangShiOrder();
	}

	public static interface NewPayOrderObserver {
		public void onIncomeNewPayOrder();
	}

	/**
	 * Unlike the order observers, this callback receives a state string.
	 */
	public static interface EDaiSongStatusObserver {
		public void onIncomeEDaiSongStatus(String state);
	}
}
