/*
 * Follows pushed orders from AppRun.push to their effects: the per-type sets of unhandled orders
 * in TortavanApplication, the dashboard badge, sound, vibration, notifications and the terminal
 * LED. The observer lists and order sets are static and outlive a test, so setUp empties them.
 * Private statics in SoundManager and PushPayloadManager are read by reflection. Tests that must
 * not wait on sound turn on the phone-use flag.
 */
package com.tortavan.etaoke.service;

import static com.tortavan.etaoke.AppRun.app;
import static com.tortavan.etaoke.AppRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.SoundPool;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.igexin.sdk.PushManager;
import com.tortavan.etaoke.AppRun;
import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.MainActivity;
import com.tortavan.etaoke.activity.OrderTakeoutActivity;
import com.tortavan.etaoke.activity.SplashActivity;
import com.tortavan.etaoke.app.TortavanApplication;
import com.tortavan.etaoke.manager.PushPayloadManager;
import com.tortavan.etaoke.manager.SoundManager;
import com.tortavan.etaoke.serialize.DataPref;
import com.tortavan.etaoke.utils.SystemUtils;

import android_serialport_api.SimulatedTerminal;
import cn.zenvavan.pos.sdk.util.CHexConver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.lang.reflect.Field;
import java.util.Collections;

import openapi.OpenApiServer;

/** New orders by push: the receiver, the order sets and badges, sound, vibration, LED, notifications. */
@RunWith(RobolectricTestRunner.class)
public class NewOrderAlertTest {

	@Before
	public void setUp() throws Exception {
		AppRun.server();
		AppRun.loggedIn();
		// a fresh process: no screens of earlier tests left watching for orders
		ETSGeTuiReceiver.takeoutOrderObservers.clear();
		ETSGeTuiReceiver.dingTaiOrderObservers.clear();
		ETSGeTuiReceiver.tangShiOrderObservers.clear();
		ETSGeTuiReceiver.payOrderObservers.clear();
		TortavanApplication.newTakeoutOrders.clear();
		TortavanApplication.newDingTaiOrders.clear();
		TortavanApplication.newTangShiOrders.clear();
		TortavanApplication.newPayOrders.clear();
		// Reset to false here, so only the tests that set it themselves skip the sound.
		TortavanApplication.setUsingPhone(false);
	}

	private static void order(int type, int status, String no, boolean read, int supplier) {
		// Builds the payload: an outer type 1, with content holding the order type, status,
		// number, read flag and supplier id. In these tests, type 1 lands in the takeout set, 2 in
		// the DingTai set and 4 in the pay set.
		AppRun.push("{\"type\":1,\"content\":{\"type\":" + type + ",\"status\":" + status + ",\"no\":\"" + no
				+ "\",\"read_status\":" + read + ",\"supplier_id\":" + supplier + "}}");
	}

	private static SoundPool soundPool() throws Exception {
		Field f = SoundManager.class.getDeclaredField("soundPool");
		f.setAccessible(true);
		// The field is static, so it is read with a null target.
		return (SoundPool) f.get(null);
	}

	private static Vibrator vibrator() {
		return (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
	}

	private static void foreground(boolean on) {
		// Reports this package as the only running process, with foreground or background
		// importance. The tests use foreground for the in-app alert and background for the
		// notification.
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app().getPackageName(),
				1, null);
		info.importance = on ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(info));
	}

	@Test
	public void aPushedOrderRaisesTheBadgeRingsVibratesAndNotifiesInTheBackground() throws Exception {
		// SoundManager is created and idled before the dashboard starts. The dashboard already
		// counts one takeout order from the server, and sounds and vibration are reset after that
		// start.
		SoundManager.getInstance(app());
		AppRun.idle(200);
		MainActivity main = AppRun.start(MainActivity.class);
		until(() -> TortavanApplication.newTakeoutOrders.size() == 1);
		AppRun.idle(500); // the dashboard queries the store twice (create, resume)
		shadowOf(soundPool()).clearPlayed();
		foreground(true);
		ShadowVibrator.reset();

		// One new takeout order for this store takes badge 1001 from 1 to 2, plays takeoutsound
		// and vibrates for 1000 ms.
		order(1, 1, "W9", false, 10001);
		assertEquals("2", ((TextView) main.findViewById(R.id.tl_business_layout).findViewWithTag(1001))
				.getText().toString());
		assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.takeoutsound));
		assertEquals(1000, shadowOf(vibrator()).getMilliseconds());

		foreground(false);
		// In the background, the third takeout order posts a notification under
		// ORDER_TYPE_TAKEOUT. Its ticker shows the count 3, and tapping it opens
		// OrderTakeoutActivity.
		order(1, 1, "W10", false, 10001);
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(PushPayloadManager.ORDER_TYPE_TAKEOUT);
		assertEquals(String.format(app().getString(R.string.notify_title_new_takeout_order), 3),
				n.tickerText.toString());
		assertEquals(OrderTakeoutActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	/** On the POS terminal the dashboard opens the SDK's LED, device manager and printer; a new order blinks the LED. */
	@Test
	public void onTheTerminalANewOrderBlinksItsLed() {
		// With this package installed, the dashboard is expected to mark the device as the
		// terminal in DataPref.
		PackageInfo camera = new PackageInfo();
		camera.packageName = "com.zenvavan.camera";
		shadowOf(app().getPackageManager()).installPackage(camera);
		// Cleared first, so the wait sees the serial number read during this run.
		SystemUtils.WEIPOS_DEVICE_SN = null;
		AppRun.start(MainActivity.class);
		assertTrue(DataPref.getInstance(app()).getIsWeipos());
		until(() -> SystemUtils.WEIPOS_DEVICE_SN != null);
		String serial = SimulatedTerminal.at("/dev/ttyMT3").getSerialNumber();
		// The serial number from the simulated port, hex-encoded with CHexConver, must appear
		// within the stored device serial. No error toast may have been shown.
		assertTrue(SystemUtils.WEIPOS_DEVICE_SN.contains(CHexConver.byte2HexStr(serial.getBytes())));
		assertNull(ShadowToast.getLatestToast());

		// The log is cleared, so only entries written for this order count under the LED tag.
		ShadowLog.clear();
		TortavanApplication.setUsingPhone(true); // no sound to wait for
		order(3, 1, "T9", false, 10001);
		assertFalse(ShadowLog.getLogsForTag("ZenvavanLedLight").isEmpty());
	}

	@Test
	public void inACallTheOrderIsCountedSilently() throws Exception {
		SoundManager.getInstance(app());
		AppRun.idle(200);
		shadowOf(soundPool()).clearPlayed();
		TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		// While the phone rings, the DingTai order is still recorded, but setssound is not played.
		// Once the call state is idle, the next order plays it.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		order(2, 1, "D9", false, 10001);
		assertTrue(TortavanApplication.newDingTaiOrders.contains("D9"));
		assertFalse(shadowOf(soundPool()).wasResourcePlayed(R.raw.setssound));

		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		order(2, 1, "D10", false, 10001);
		assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.setssound));
	}

	/** Which pushed orders count as unhandled: new ones of this store, once each, until another status comes. */
	@Test
	public void onlyThisStoresNewOrdersCountAsUnhandledUntilHandled() {
		TortavanApplication.setUsingPhone(true); // no sound to wait for
		order(1, 1, "W9", false, 10001);
		// The duplicate W9 is counted once, and the order for supplier 10002 is not counted at
		// all.
		order(1, 1, "W9", false, 10001);
		order(3, 1, "T9", false, 10002);
		assertEquals(Collections.singleton("W9"), TortavanApplication.newTakeoutOrders);
		assertTrue(TortavanApplication.newTangShiOrders.isEmpty());

		// A later status for W9 removes it from the takeout set.
		order(1, 2, "W9", false, 10001);
		assertTrue(TortavanApplication.newTakeoutOrders.isEmpty());

		// A pay order is kept while unread and removed once it is pushed again as read.
		order(4, 5, "R9", false, 10001);
		assertEquals(Collections.singleton("R9"), TortavanApplication.newPayOrders);
		order(4, 5, "R9", true, 10001);
		assertTrue(TortavanApplication.newPayOrders.isEmpty());
	}

	/** An unread pay order keeps the alert repeating until it is read. */
	@Test
	public void anUnreadPayOrderKeepsTheAlertRepeatingUntilRead() throws Exception {
		TortavanApplication.setUsingPhone(true); // no sound to wait for
		// Any task left over is stopped first. An unread pay order then sets the static task, and
		// the read push clears it to null.
		PushPayloadManager.stopCycleSoundAndVibrate();
		Field task = PushPayloadManager.class.getDeclaredField("task");
		task.setAccessible(true);
		order(4, 5, "R9", false, 10001);
		assertNotNull(task.get(null));

		order(4, 5, "R9", true, 10001);
		assertNull(task.get(null));
	}

	@Test
	public void theClientIdIsBoundToTheStoreOnTheServer() {
		AppRun.start(SplashActivity.class);
		final String[] bound = new String[1];
		// The loop keeps the last client_id bound to supplier 10001. It must match both the push
		// SDK's client id and the one saved in DataPref.
		until(() -> {
			for (JsonElement b : OpenApiServer.state().getAsJsonArray("push_bindings")) {
				if (b.getAsJsonObject().get("supplier_id").getAsInt() == 10001) {
					bound[0] = b.getAsJsonObject().get("client_id").getAsString();
				}
			}
			return bound[0] != null;
		});
		String cid = PushManager.getInstance().getClientid(app());
		assertEquals(cid, bound[0]);
		assertEquals(cid, DataPref.getInstance(app()).getPushClientId());
	}

	@Test
	public void theTerminalsPaperOutBroadcastShowsItsToast() {
		// The broadcast is limited to the app's package, and the paper toast is checked after a
		// short idle.
		app().sendBroadcast(new Intent("android.intent.action.POS_WAKEUP").setPackage(app().getPackageName()));
		AppRun.idle(10);
		assertEquals("纸仓已无纸", ShadowToast.getTextOfLatestToast());
	}
}
