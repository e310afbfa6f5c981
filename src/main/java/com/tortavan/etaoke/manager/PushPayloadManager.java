/*
 * Payload bytes enter through processPayloadData, which lazily builds the Weipos wake lock,
 * keyguard lock and sleep helper, then routes outer type 1 to processOrder and type 2 to
 * processMessage. processOrder updates the four static order sets and starts the shared repeating
 * timer on the first new order. It then either calls the in-app observers (foreground) or posts a
 * per-type notification whose id equals the order type. Removing the last entry of a set cancels
 * that notification and releases the screen lock; once all four sets are empty the repeat timer,
 * LED blinking and sleep blocking are stopped. reset clears one set on demand and runs the same
 * all-empty teardown.
 */
package com.tortavan.etaoke.manager;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.MainActivity;
import com.tortavan.etaoke.activity.OrderInsideActivity;
import com.tortavan.etaoke.activity.OrderSetsListActivity;
import com.tortavan.etaoke.activity.OrderTakeoutActivity;
import com.tortavan.etaoke.activity.edaisong.EDaiSongDetailActivity;
import com.tortavan.etaoke.activity.message.MessageActivity;
import com.tortavan.etaoke.activity.pay.ReceiptRecordActivity;
import com.tortavan.etaoke.app.TortavanApplication;
import com.tortavan.etaoke.net.protocol.SendPushInfoProtocol;
import com.tortavan.etaoke.serialize.DataPref;
import com.tortavan.etaoke.service.ETSGeTuiReceiver;
import com.tortavan.etaoke.utils.LogUtils;
import com.tortavan.etaoke.utils.SystemSleepManangerUtil;
import com.tortavan.etaoke.utils.SystemUtils;
import com.tortavan.etaoke.utils.TzxUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns push payloads into order and message alerts. Unread new order numbers are kept per type in
 * TortavanApplication sets. Each new order plays sound and vibration, and the alert repeats on a
 * timer while orders remain. When the app is not in the foreground, notifications are posted. On
 * Weipos devices the screen is also woken and the keyguard lifted.
 */
public class PushPayloadManager {

	/**
	 * Order type codes read from content.type; the same numbers are used as notification ids, and
	 * types 1 to 3 also as sound ids passed to SoundManager.
	 */
	public static final int ORDER_TYPE_TAKEOUT = 1;
	public static final int ORDER_TYPE_DING_TAI = 2;
	public static final int ORDER_TYPE_TANG_SHI = 3;
	public static final int ORDER_TYPE_PAY = 4;
	public static final int ORDER_FACE_PAY = 5;

	/**
	 * Content types that belong to none of the four tracked sets; MESSAGE_PUSH also selects the
	 * message sound for outer type 2 payloads.
	 */
	public static final int EDAISONG_PUSH = 6;
	public static final int MESSAGE_PUSH = 7;

	/**
	 * Repeat period in milliseconds (20 s), used both as the timer delay and as the sleep at the
	 * end of each run.
	 */
	private static final int CYCLE = 20 * 1000;
	/**
	 * Created at class load; its single background thread runs every repeat task.
	 */
	private static Timer timer = new Timer();
	/**
	 * Current repeat task; null means no repeat is scheduled, which is what processOrder checks
	 * before starting one.
	 */
	private static TimerTask task = null;
	private static DataPref mDataPref;
	private static SystemSleepManangerUtil sSystemSleepManangerUtil;

	/**
	 * Created on the first Weipos payload and reused afterwards; they stay null on other devices,
	 * so acquireScreen and cancelAcquireScreen check them before use.
	 */
	private static PowerManager pm;
	private static PowerManager.WakeLock wl;
	private static KeyguardManager.KeyguardLock kl;
	private static KeyguardManager km;

	@SuppressWarnings("deprecation")
	public static void processPayloadData(Context context, byte[] payloadData) {
		mDataPref = DataPref.getInstance(context);
		
		if (mDataPref.getIsWeipos()) {
			if (sSystemSleepManangerUtil == null) {
				sSystemSleepManangerUtil = new SystemSleepManangerUtil(context);
			}
			if (pm == null) {
				pm = (PowerManager) context
						.getSystemService(Context.POWER_SERVICE);
				// Full wake lock that turns the screen on when acquired and keeps it on briefly
				// after release.
				wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP
						| PowerManager.ON_AFTER_RELEASE, "TAG");
				// Not reference-counted, so any number of acquire calls are undone by a single
				// release.
				wl.setReferenceCounted(false);
			}
			if (km == null) {
				km = (KeyguardManager) context
						.getSystemService(Context.KEYGUARD_SERVICE);
				kl = km.newKeyguardLock("unLock");
			}
		}
		// Decoded with the platform default charset.
		String payloadStr = new String(payloadData);
		LogUtils.i("Got Payload:" + payloadStr);
		try {
			// Malformed JSON, a missing "type" or "content" key, or a missing key inside
			// processOrder all end in the catch below, so the payload is dropped after logging.
			JSONObject jsonMsg = new JSONObject(payloadStr);
			int type = jsonMsg.getInt("type");
			// Outer type 1 carries an order and 2 a system message; any other type is ignored.
			switch (type) {
			case 1: {
				JSONObject jsonOrder = jsonMsg.getJSONObject("content");
				if (jsonOrder != null)
					processOrder(context, jsonOrder);
				break;
			}
			case 2: {
				JSONObject jsonMessage = jsonMsg.getJSONObject("content");
				if (jsonMessage != null)
					processMessage(context, jsonMessage);
				break;
			}
			default:
				break;
			}
		} catch (JSONException e) {
			LogUtils.e(e.toString());
		}
	}

	/**
	 * 处理订单消息
	 * 
	 * @param context
	 * @param jsonOrder
	 * @throws JSONException
	 */
	private static void processOrder(Context context, JSONObject jsonOrder)
			throws JSONException {
		mDataPref = DataPref.getInstance(context);
		// All five keys are required; a missing one throws JSONException, which processPayloadData
		// catches and logs.
		int orderType = jsonOrder.getInt("type");
		int orderStatus = jsonOrder.getInt("status");
		String orderNo = jsonOrder.getString("no");
		boolean orderReadable = jsonOrder.getBoolean("read_status");
		int supplierID = jsonOrder.getInt("supplier_id");

		String currentSupplierID = DataPref.getInstance(context)
				.getSupplierId();

		// Pushes for another supplier change nothing: no sound, notification or set update.
		// Example: supplier_id 12 passes when the stored id is "12", and fails when no id is
		// stored.
		if (String.valueOf(supplierID).equals(currentSupplierID)) {
			// 当面付
			if (orderType == ORDER_FACE_PAY) {
				// Face-pay results bypass the order sets and only broadcast the order number and
				// status.
				Intent intent = new Intent();
				intent.setAction("BROADCAST_PAY_STATUS_UPDATE");
				intent.putExtra("order_id", orderNo);
				intent.putExtra("pay_status", orderStatus);
				context.sendBroadcast(intent);
			} else {
				// 订单状态为新的
				if (orderStatus == 1) {
					// 上报PUSH信息
					sendPushInfo(context, orderNo, String.valueOf(supplierID));

					// Status 1 is a new order. sendPushInfo runs for every such push, duplicates
					// included; the set checks below make the sound play only on the first push of
					// a given number.
					switch (orderType) {
					case ORDER_TYPE_TAKEOUT:
						if (!TortavanApplication.newTakeoutOrders
								.contains(orderNo)) {
							TortavanApplication.newTakeoutOrders.add(orderNo);
							playSoundAndVibrate(context, orderType);
							// Starts the repeat only if none is scheduled, so all new orders share
							// one timer task; its first round comes one CYCLE later.
							if (null == task) {
								startCycleSoundAndVibrate(context, false);
							}
						}
						break;
					case ORDER_TYPE_DING_TAI:
						if (!TortavanApplication.newDingTaiOrders
								.contains(orderNo)) {
							TortavanApplication.newDingTaiOrders.add(orderNo);
							playSoundAndVibrate(context, orderType);
							if (null == task) {
								startCycleSoundAndVibrate(context, false);
							}

						}
						break;
					case ORDER_TYPE_TANG_SHI:
						if (!TortavanApplication.newTangShiOrders
								.contains(orderNo)) {
							TortavanApplication.newTangShiOrders.add(orderNo);
							playSoundAndVibrate(context, orderType);
							if (null == task) {
								startCycleSoundAndVibrate(context, false);
							}
						}
						break;
					default:
						break;
					}
				}
				// 订单状态为已付款
				else if (orderStatus == 5) {
					// Status 5: pay orders are added while unread and removed once read_status is
					// true; other types go to removeOrderByOrderType and leave their set.
					switch (orderType) {
					case ORDER_TYPE_PAY:
						if (!orderReadable
								&& !TortavanApplication.newPayOrders
										.contains(orderNo)) {
							TortavanApplication.newPayOrders.add(orderNo);
							playSoundAndVibrate(context, orderType);
							if (null == task) {
								startCycleSoundAndVibrate(context, false);
							}

						} else if (orderReadable
								&& TortavanApplication.newPayOrders
										.contains(orderNo)) {
							TortavanApplication.newPayOrders.remove(orderNo);
							if (TortavanApplication.newPayOrders.size() == 0) {
								cancelNotify(context, orderType);
							}
						}
						break;
					default:
						removeOrderByOrderType(context, orderType, orderNo,
								orderReadable);
						break;
					}
				} else {
					// Any other status takes the order out of its set, and the type's notification
					// is cancelled once that set becomes empty.
					switch (orderType) {
					case ORDER_TYPE_TAKEOUT:
						if (TortavanApplication.newTakeoutOrders
								.contains(orderNo)) {
							TortavanApplication.newTakeoutOrders.remove(orderNo);
							if (TortavanApplication.newTakeoutOrders.size() == 0) {
								cancelNotify(context, orderType);
							}

						}

						// With TianZx enabled, TzxUtil fetches the order's info: argument 1 here,
						// 2 in the TANG_SHI case.
						if (mDataPref.hasTianZx()) {
							TzxUtil.getInstance(context).getOrderInfo(orderNo,
									1);
						}
						break;
					case ORDER_TYPE_DING_TAI:
						if (TortavanApplication.newDingTaiOrders
								.contains(orderNo)) {
							TortavanApplication.newDingTaiOrders.remove(orderNo);
							if (TortavanApplication.newDingTaiOrders.size() == 0) {
								cancelNotify(context, orderType);
							}

						}
						break;
					case ORDER_TYPE_TANG_SHI:
						if (TortavanApplication.newTangShiOrders
								.contains(orderNo)) {
							TortavanApplication.newTangShiOrders.remove(orderNo);
							if (TortavanApplication.newTangShiOrders.size() == 0) {
								cancelNotify(context, orderType);
							}

						}
						
						if (mDataPref.hasTianZx()) {
							if (orderType == ORDER_TYPE_TANG_SHI) {
								TzxUtil.getInstance(context).getOrderInfo(
										orderNo,
										2);
							}
						}

						break;
					case ORDER_TYPE_PAY:
						if (orderReadable
								&& TortavanApplication.newPayOrders
										.contains(orderNo)) {
							TortavanApplication.newPayOrders.remove(orderNo);
							if (TortavanApplication.newPayOrders.size() == 0) {
								cancelNotify(context, orderType);
							}
						}
						break;
					// MESSAGE_PUSH and EDAISONG_PUSH touch no set. The first updates the number's
					// status through TzxUtil; the second only vibrates and blinks the LED, because
					// playSoundAndVibrate has no sound case for it.
					case MESSAGE_PUSH:
						if (mDataPref.hasTianZx()) {
							TzxUtil.getInstance(context).updateOrderStatus(
									orderNo);
						}
						break;
					case EDAISONG_PUSH:
						playSoundAndVibrate(context, orderType);
						break;
					}
				}
				LogUtils.i("===================================================");
				LogUtils.i("takeout size:"
						+ TortavanApplication.newTakeoutOrders.size()
						+ ",content:"
						+ TortavanApplication.newTakeoutOrders.toString()
						+ "\ndingtai size:"
						+ TortavanApplication.newDingTaiOrders.size()
						+ ",content:"
						+ TortavanApplication.newDingTaiOrders.toString()
						+ "\ntangshi size:"
						+ TortavanApplication.newTangShiOrders.size()
						+ ",content:"
						+ TortavanApplication.newTangShiOrders.toString());
				LogUtils.i("===================================================");

				// 如果应用未启动，显示Notification
				if (SystemUtils.isRunningForeground(context)) {
					// In the foreground every matching push reaches the observers, whatever its
					// status; only the two-argument form also wakes the screen. In the background
					// a notification is posted only while the type's set is non-empty, and
					// EDAISONG_PUSH or MESSAGE_PUSH post none.
					if (orderType == EDAISONG_PUSH) {
						notifyNewOrder(context, orderType, orderNo);
					} else {
						notifyNewOrder(context, orderType);
					}
				} else {
					switch (orderType) {

					case ORDER_TYPE_TAKEOUT: {
						if (TortavanApplication.newTakeoutOrders.size() > 0) {
							showNewOrderNotify(context, ORDER_TYPE_TAKEOUT);
						}
						break;
					}
					case ORDER_TYPE_DING_TAI:
						if (TortavanApplication.newDingTaiOrders.size() > 0) {
							showNewOrderNotify(context, ORDER_TYPE_DING_TAI);
						}
						break;
					case ORDER_TYPE_TANG_SHI:
						if (TortavanApplication.newTangShiOrders.size() > 0) {
							showNewOrderNotify(context, ORDER_TYPE_TANG_SHI);
						}
						break;
					case ORDER_TYPE_PAY:
						if (TortavanApplication.newPayOrders.size() > 0) {
							showNewOrderNotify(context, ORDER_TYPE_PAY);
						}
						break;
					}
				}

				// Sleep is blocked on every matching Weipos push before the emptiness check, so a
				// push that empties the last set re-enables sleep within the same call.
				if (mDataPref.getIsWeipos() && sSystemSleepManangerUtil != null) {
					sSystemSleepManangerUtil.disableSystemSleep(context);
				}

				// 如果新订单都已经读取完，重置所有新订单提示消息
				if (TortavanApplication.newTakeoutOrders.isEmpty()
						&& TortavanApplication.newDingTaiOrders.isEmpty()
						&& TortavanApplication.newTangShiOrders.isEmpty()
						&& TortavanApplication.newPayOrders.isEmpty()) {
					// All four sets are empty: stop the repeat, the LED and the sleep block
					// together.
					stopCycleSoundAndVibrate();
					if (MainActivity.led != null) {
						MainActivity.led.stopLedlightTwinkle();
					}
					if (mDataPref.getIsWeipos()
							&& sSystemSleepManangerUtil != null) {
						sSystemSleepManangerUtil.reenableSystemSleep();
					}
				}
			}
		}

	}

	/**
	 * Removes the number from its set, cancelling the type's notification when the set empties,
	 * and for TianZx fetches order info. Returns false, changing nothing, for any type other than
	 * takeout, ding-tai or tang-shi.
	 */
	private static boolean removeOrderByOrderType(Context context,
			int orderType, String orderNo, boolean orderReadable) {
		boolean isOrderType = true;
		switch (orderType) {
		case ORDER_TYPE_TAKEOUT:
			if (TortavanApplication.newTakeoutOrders.contains(orderNo)) {
				TortavanApplication.newTakeoutOrders.remove(orderNo);
				if (TortavanApplication.newTakeoutOrders.size() == 0) {
					cancelNotify(context, orderType);
				}
			}
			if (mDataPref.hasTianZx()) {
				TzxUtil.getInstance(context).getOrderInfo(orderNo,
						1);
			}
			break;
		case ORDER_TYPE_DING_TAI:
			if (TortavanApplication.newDingTaiOrders.contains(orderNo)) {
				TortavanApplication.newDingTaiOrders.remove(orderNo);
				if (TortavanApplication.newDingTaiOrders.size() == 0) {
					cancelNotify(context, orderType);
				}
			}
			break;
		case ORDER_TYPE_TANG_SHI:
			if (TortavanApplication.newTangShiOrders.contains(orderNo)) {
				TortavanApplication.newTangShiOrders.remove(orderNo);
				if (TortavanApplication.newTangShiOrders.size() == 0) {
					cancelNotify(context, orderType);
				}
			}
			if (mDataPref.hasTianZx()) {
				TzxUtil.getInstance(context).getOrderInfo(orderNo,
						2);
			}
			break;
		default:
			isOrderType = false;
			break;
		}

		return isOrderType;
	}

	/**
	 * 清除订单提示
	 */
	public static void cancelNotify(Context context, int orderType) {
		mDataPref = DataPref.getInstance(context);
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification ids are the order type codes, so this removes the single summary
		// notification for the type.
		nm.cancel(orderType);
		// Also re-enables the keyguard and releases the wake lock on Weipos.
		cancelAcquireScreen(context);
	}

	/**
	 * 显示订单提示 如果应用未启动
	 */
	public static void showNewOrderNotify(Context context, int orderType) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Notification通知栏标题
		String tickerText = "";
		Intent intent = null;

		// Callers pass one of the four tracked types. The ticker carries that set's current size;
		// for example, three pending takeout numbers put 3 into the takeout title format.
		switch (orderType) {
		case ORDER_TYPE_TAKEOUT:
			tickerText = String.format(context.getResources().getString(
					R.string.notify_title_new_takeout_order),
					TortavanApplication.newTakeoutOrders.size());
			intent = new Intent(context, OrderTakeoutActivity.class);
			break;
		case ORDER_TYPE_DING_TAI:
			tickerText = String.format(context.getResources().getString(
					R.string.notify_title_new_dingtai_order),
					TortavanApplication.newDingTaiOrders.size());
			intent = new Intent(context, OrderSetsListActivity.class);
			break;
		case ORDER_TYPE_TANG_SHI:
			tickerText = String.format(context.getResources().getString(
					R.string.notify_title_new_tangshi_order),
					TortavanApplication.newTangShiOrders.size());
			intent = new Intent(context, OrderInsideActivity.class);
			break;
		case ORDER_TYPE_PAY:
			tickerText = String.format(context.getResources().getString(
					R.string.notify_title_new_pay_order),
					TortavanApplication.newPayOrders.size());
			intent = new Intent(context, ReceiptRecordActivity.class);
			break;
		}
		Notification n = new Notification(R.drawable.ic_launcher, tickerText,
				System.currentTimeMillis());

		n.flags |= Notification.FLAG_AUTO_CANCEL;

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// 设置通知的参数
		n.setLatestEventInfo(context, tickerText, "", contentIntent);
		// The id equals orderType, so each post replaces the previous notification of the type
		// instead of stacking.
		nm.notify(orderType, n);
	}

	/**
	 * 显示订单提示 如果应用未启动
	 */
	public static void showNewOrderNotify(Context context, int orderType,
			String orderNo, int status) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Notification通知栏标题
		String tickerText = "";
		Intent intent = null;

		switch (orderType) {
		case ORDER_TYPE_PAY:
			tickerText = String.format(context.getResources().getString(
					R.string.notify_title_new_pay_order),
					TortavanApplication.newPayOrders.size());
			intent = new Intent(context, ReceiptRecordActivity.class);
			break;
		case EDAISONG_PUSH:
			// Status 2 and 3 pick the two eds_notify strings; any other status leaves the ticker
			// empty.
			if (status == 2) {
				tickerText = context.getResources().getString(
						R.string.eds_notify_receiver);
			} else if (3 == status) {
				tickerText = context.getResources().getString(
						R.string.eds_notify_refuse);
			}
			intent = new Intent(context, EDaiSongDetailActivity.class);
			intent.putExtra("order_number", orderNo);
			intent.putExtra("source", "notify");
			break;
		}
		Notification n = new Notification(R.drawable.ic_launcher, tickerText,
				System.currentTimeMillis());
		// Red LED flashing 2 s on and 2 s off; FLAG_SHOW_LIGHTS below is what makes these values
		// apply.
		n.ledARGB = 0xff0000;
		n.ledOnMS = 2000;
		n.ledOffMS = 2000;

		n.flags |= Notification.FLAG_SHOW_LIGHTS;
		n.flags |= Notification.FLAG_AUTO_CANCEL;

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// 设置通知的参数
		n.setLatestEventInfo(context, tickerText, "", contentIntent);
		nm.notify(orderType, n);
		// Unlike the two-argument form, this one also wakes the screen.
		acquireScreen(context);
	}

	/**
	 * 显示消息提示 如果应用未启动
	 */
	public static void showMessageNotify(Context context, String no,
			String publishTime, String title) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Notification通知栏标题
		String tickerText = "";
		Intent intent = null;

		tickerText = title;
		intent = new Intent(context, MessageActivity.class);

		// publish_time must match this millisecond pattern; if parsing fails, d stays null and the
		// error is only printed.
		SimpleDateFormat sdf24 = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss.SSS");
		Date d = null;
		try {
			d = sdf24.parse(publishTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// 发布时间无法解析时使用当前时间
		Notification n = new Notification(R.drawable.ic_launcher, tickerText,
				d != null ? d.getTime() : System.currentTimeMillis());
		n.ledARGB = 0xff0000;
		n.ledOnMS = 2000;
		n.ledOffMS = 2000;

		n.flags |= Notification.FLAG_SHOW_LIGHTS;
		n.flags |= Notification.FLAG_AUTO_CANCEL;

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// 设置通知的参数
		n.setLatestEventInfo(context, tickerText, "聚网客", contentIntent);
		// The message number must parse as an int. It becomes the notification id, so messages
		// with different numbers do not replace each other.
		nm.notify(Integer.valueOf(no), n);
		acquireScreen(context);
	}

	/**
	 * 唤醒屏幕
	 */
	@SuppressWarnings("deprecation")
	private static void acquireScreen(Context context) {
		mDataPref = DataPref.getInstance(context);
		// Acts only on Weipos, and only after processPayloadData has created the locks. The wake
		// lock is held with no timeout until cancelAcquireScreen releases it.
		if (mDataPref.getIsWeipos()) {
			if (kl != null) {
				kl.disableKeyguard();
			}
			if (wl != null) {
				wl.acquire();
			}
		}
	}

	private static void cancelAcquireScreen(Context context) {
		mDataPref = DataPref.getInstance(context);
		if (mDataPref.getIsWeipos()) {
			// Each step has its own try, so a failure while re-enabling the keyguard still lets
			// the wake lock be released; errors are ignored.
			try {
				if (kl != null) {
					kl.reenableKeyguard();
				}
			} catch (Exception e) {
			}
			try {
				if (wl != null) {
					wl.release();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 接收到新订单时处理
	 * 
	 * @param context
	 * @param orderType
	 */
	public static void notifyNewOrder(Context context, int orderType) {
		// Calls each observer in ETSGeTuiReceiver's list for the type, then wakes the screen for
		// every type, even ones with no list.
		switch (orderType) {
		case ORDER_TYPE_TAKEOUT:
			for (ETSGeTuiReceiver.NewTakeoutOrderObserver ob : ETSGeTuiReceiver.takeoutOrderObservers) {
				ob.onIncomeNewTakeoutOrder();
			}
			break;
		case ORDER_TYPE_DING_TAI:
			for (ETSGeTuiReceiver.NewDingTaiOrderObserver ob : ETSGeTuiReceiver.dingTaiOrderObservers) {
				ob.onIncomeNewDingTaiOrder();
			}
			break;
		case ORDER_TYPE_TANG_SHI:
			for (ETSGeTuiReceiver.NewTangShiOrderObserver ob : ETSGeTuiReceiver.tangShiOrderObservers) {
				ob.onIncomeNewTangShiOrder();
			}
			break;
		case ORDER_TYPE_PAY:
			for (ETSGeTuiReceiver.NewPayOrderObserver ob : ETSGeTuiReceiver.payOrderObservers) {
				ob.onIncomeNewPayOrder();
			}
			break;
		}
		acquireScreen(context);
	}

	/**
	 * 接收到新订单时处理
	 * 
	 * @param context
	 * @param orderType
	 */
	public static void notifyNewOrder(Context context, int orderType,
			String orderNo) {
		// Handles only EDAISONG_PUSH, passing the order number to each status observer. Unlike the
		// two-argument form, it does not wake the screen.
		switch (orderType) {
		case EDAISONG_PUSH:
			for (ETSGeTuiReceiver.EDaiSongStatusObserver ob : ETSGeTuiReceiver.edsStatusObservers) {
				ob.onIncomeEDaiSongStatus(orderNo);
			}
			break;
		}
	}

	/**
	 * 循环播放提示铃声
	 * 
	 * @param context
	 * @param immediately
	 *            是否立即开始
	 */
	public synchronized static void startCycleSoundAndVibrate(
			final Context context, boolean immediately) {
		// Each call makes a new task and overwrites the reference, so callers check task first.
		// This schedule is fixed-delay, timed from each run's start, and run itself lasts longer
		// than CYCLE, so the next round follows at once. With takeout and pay pending, a round is
		// sound, 3 s, sound, 20 s: about 23 s plus play time.
		task = new TimerTask() {
			@Override
			public void run() {
				if (TortavanApplication.newTakeoutOrders.size() > 0) {
					playSoundAndVibrate(context, ORDER_TYPE_TAKEOUT);
					SystemClock.sleep(3 * 1000);
				}
				if (TortavanApplication.newDingTaiOrders.size() > 0) {
					playSoundAndVibrate(context, ORDER_TYPE_DING_TAI);
					SystemClock.sleep(3 * 1000);
				}
				if (TortavanApplication.newTangShiOrders.size() > 0) {
					playSoundAndVibrate(context, ORDER_TYPE_TANG_SHI);
					SystemClock.sleep(3 * 1000);
				}
				if (TortavanApplication.newPayOrders.size() > 0) {
					playSoundAndVibrate(context, ORDER_TYPE_PAY);
				}
				SystemClock.sleep(CYCLE);
			}
		};
		if (immediately) {
			// immediately plays the first round now; otherwise the first round comes after one
			// CYCLE.
			timer.schedule(task, 0, CYCLE);
		} else {
			timer.schedule(task, CYCLE, CYCLE);
		}
	}

	/**
	 * 停止循环声音
	 */
	public synchronized static void stopCycleSoundAndVibrate() {
		// Cancelling stops later runs, not a run already sleeping. Clearing task lets the next new
		// order start a fresh repeat.
		if (task != null) {
			task.cancel();
			task = null;
		}
	}

	/**
	 * 播放提示铃声
	 * 
	 * @param context
	 * @param orderType
	 */
	public static void playSoundAndVibrate(Context context, int orderType) {
		DataPref dp = DataPref.getInstance(context);
		// Vibration and ring follow the DataPref switches, but the LED blinks regardless of them.
		if (dp.getNewOrderVibrate()) {
			VibratorManager.getInstance(context).vibrate();
		}

		if (MainActivity.led != null) {
			MainActivity.led.startLedlightTwinkle(0);
		}

		if (dp.getNewOrderRing()) {
			// Types 1 to 3 use their own code as the sound id, pay and message use the ids shown,
			// and other types such as EDAISONG_PUSH play nothing.
			switch (orderType) {
			case ORDER_TYPE_TAKEOUT:
				SoundManager.getInstance(context).play(ORDER_TYPE_TAKEOUT);
				break;
			case ORDER_TYPE_DING_TAI:
				SoundManager.getInstance(context).play(ORDER_TYPE_DING_TAI);
				break;
			case ORDER_TYPE_TANG_SHI:
				SoundManager.getInstance(context).play(ORDER_TYPE_TANG_SHI);
				break;
			case ORDER_TYPE_PAY:
				SoundManager.getInstance(context).play(7);
				break;
			case MESSAGE_PUSH:
				SoundManager.getInstance(context).play(9);
				break;
			}
		}
	}

	/**
	 * 读取对应类型的新订单时清除消息
	 * 
	 * @param context
	 * @param orderType
	 */
	public static void reset(Context context, int orderType) {
		// Drops every number of one type at once, where processOrder removes them one at a time.
		switch (orderType) {
		case ORDER_TYPE_TAKEOUT:
			TortavanApplication.newTakeoutOrders.clear();
			cancelNotify(context, ORDER_TYPE_TAKEOUT);
			break;
		case ORDER_TYPE_DING_TAI:
			TortavanApplication.newDingTaiOrders.clear();
			cancelNotify(context, ORDER_TYPE_DING_TAI);
			break;
		case ORDER_TYPE_TANG_SHI:
			TortavanApplication.newTangShiOrders.clear();
			cancelNotify(context, ORDER_TYPE_TANG_SHI);
			break;
		case ORDER_TYPE_PAY:
			TortavanApplication.newPayOrders.clear();
			cancelNotify(context, ORDER_TYPE_PAY);
			break;
		}
		// Same teardown as processOrder's all-empty check. sSystemSleepManangerUtil exists only
		// after a Weipos payload, so its null check takes the place of the Weipos test.
		if ((TortavanApplication.newTakeoutOrders.size()
				+ TortavanApplication.newDingTaiOrders.size()
				+ TortavanApplication.newTangShiOrders.size() + TortavanApplication.newPayOrders
					.size()) == 0) {
			stopCycleSoundAndVibrate();
			if (MainActivity.led != null) {
				MainActivity.led.stopLedlightTwinkle();
			}
			if (sSystemSleepManangerUtil != null) {
				sSystemSleepManangerUtil.reenableSystemSleep();
			}
		}
	}

	/**
	 * 用PUSH提示等方式接收到订单信息后，调用接口上报给服务器
	 * 
	 * @param orderNumber
	 *            订单编号
	 */
	private static void sendPushInfo(Context context, String orderNumber,
			String supplierId) {
		// The request's outcome is not inspected here; the order number and supplier id are sent
		// and nothing waits on the reply.
		SendPushInfoProtocol protocol = new SendPushInfoProtocol(context, null);
		HashMap<String, String> input = new HashMap<String, String>();
		input.put("order_number", orderNumber);
		input.put("supplier_id", supplierId);
		protocol.setInput(input);

		protocol.request();
	}

	private static void processMessage(Context context, JSONObject jsonMessage) {
		try {
			// All three keys are required; a missing key skips the sound and notification, and the
			// error is only printed.
			String messageNo = jsonMessage.getString("no");
			String messageTime = jsonMessage.getString("publish_time");
			String messageTitle = jsonMessage.getString("title");

			playSoundAndVibrate(context, MESSAGE_PUSH);

			// Foreground screens are told through a broadcast; otherwise a notification with the
			// message's own id is posted.
			if (SystemUtils.isRunningForeground(context)) {
				Intent intent = new Intent();
				intent.setAction("BROADCAST_MESSAGE_NOTIFY");
				context.sendBroadcast(intent);
			} else {
				showMessageNotify(context, messageNo, messageTime, messageTitle);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
