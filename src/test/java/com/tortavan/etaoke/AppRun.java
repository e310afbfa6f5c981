/*
 * Helpers the app's Robolectric tests call in a fixed order. First, server() runs in @Before.
 * Next, loggedIn() runs when a test skips the login screen. Then start and next drive screens, and
 * until and idle wait for results. The app's requests finish on worker threads and post back to
 * the main looper. So every wait combines a real sleep with idling the main looper; either alone
 * would leave replies unprocessed. nextIntent and next take intents off the application's
 * started-activity queue, so each call sees the intent after the one taken before.
 */
package com.tortavan.etaoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.google.gson.JsonObject;
import com.tortavan.etaoke.manager.PrinterManager;
import com.tortavan.etaoke.model.TokenInfo;
import com.tortavan.etaoke.net.URLManager;
import com.tortavan.etaoke.serialize.DataPref;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import openapi.OpenApiServer;

/**
 * What the job tests share: a fresh stand-in server with the app pointed at it, the demo merchant
 * logged in as LoginActivity stores it, screens started as the app starts them, and waiting while
 * the app's requests run on their worker threads and post back to the main looper.
 */
public final class AppRun {

	/**
	 * The demo merchant's login, which tests type on the login screen; the server's seed has a
	 * token for this user.
	 */
	public static final String USER = "13800138000";
	public static final String PASSWORD = "123456";

	private AppRun() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * A fresh stand-in server (state from its seed), with the app pointed at it. The app's
	 * singletons that keep a previous test's context and preferences start anew, as in a new process.
	 */
	public static void server() throws Exception {
		// Sets each class's private static sInstance field to null, so the next getInstance builds
		// a new object bound to this test's application. If a field is renamed, getDeclaredField
		// throws and every test's setup fails.
		for (Class<?> singleton : new Class<?>[] { DataPref.class, PrinterManager.class }) {
			Field instance = singleton.getDeclaredField("sInstance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		// OpenApiServer.start returns the base URL that the app's requests are built on; it must
		// be set before any screen sends a request.
		URLManager.OPEN_API_URL_PRE = OpenApiServer.start();
		// Set after the reset above, so the flag is written through the new DataPref instance.
		DataPref.getInstance(app()).setFirstLogin(false);
	}

	/** The app's stored state after the demo merchant logged in. */
	public static void loggedIn() {
		// Copies the token the server has for USER into a TokenInfo, so the stored access token is
		// one the server issued.
		JsonObject token = OpenApiServer.tokenFor(USER);
		TokenInfo info = new TokenInfo();
		info.setAccessToken(token.get("access_token").getAsString());
		info.setTokenType(token.get("token_type").getAsString());
		info.setExpiresTime(token.get("expires_in").getAsLong());
		info.setRefreshToken(token.get("refresh_token").getAsString());
		// A timestamp of now makes the token fresh; AccountTest moves it back eleven days to force
		// a refresh.
		info.setTimeStamp(System.currentTimeMillis());
		DataPref pref = DataPref.getInstance(app());
		pref.setAccessToken(info);
		pref.setSupplierId(token.get("supplier_id").getAsString());
		pref.setSupplierName(USER);
		// A result of 1 marks the account as logged in; AccountTest expects 0 after a failed login
		// and after logging out.
		pref.setLoginResult(1);
	}

	/** Runs the main looper until the condition holds; fails after 30 seconds. */
	public static void until(BooleanSupplier condition) {
		// The condition is checked before each 20 ms round. A condition that already holds returns
		// without idling; otherwise there are at most about 1500 rounds before the error.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			idle(20);
		}
	}

	/** Lets the app run for a while: its worker threads, then what they posted to the main looper. */
	public static void idle(long millis) {
		try {
			// The real sleep lets the app's worker threads run; idleFor then advances the looper
			// clock by the same time, so callbacks they posted, delayed ones included, run.
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Rethrown unchecked, so callers need no throws clause.
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
	}

	/** Delivers the push SDK's broadcast with a payload, as the push service hands it to the app. */
	public static void push(String payload) {
		// setPackage sends the broadcast only to this app. The action code, task id, message id
		// and byte payload are the extras the app's push receiver is given.
		app().sendBroadcast(new Intent("com.igexin.sdk.action.YOUR_PUSH_APPID").setPackage(app().getPackageName())
				.putExtra("action", 10001).putExtra("taskid", "t1").putExtra("messageid", "m1")
				.putExtra("payload", payload.getBytes()));
		// A short idle, so the receiver has run before the caller checks its effects.
		idle(10);
	}

	/** Starts a screen with the given intent, as Android starts an activity (created, started, resumed). */
	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setClass overwrites the intent's component, so an intent taken from nextIntent is
		// started on the class asked for; the caller's intent object is changed.
		return Robolectric.buildActivity(type, intent.setClass(app(), type)).setup().get();
	}

	public static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent());
	}

	/** Waits for the next screen the app opens, checks its class and starts it with the app's intent. */
	public static <T extends Activity> T next(Class<T> type) {
		Intent intent = nextIntent();
		assertNotNull(intent.getComponent());
		// Compares class names, so a wrong screen fails showing both names.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	/** Waits for the next intent the app starts an activity with. */
	public static Intent nextIntent() {
		final Intent[] next = new Intent[1];
		// The lambda can only return a boolean, so the intent it takes off the queue is kept in
		// next[0].
		until(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The text of the latest toast the app showed (its toasts are a view holding a TextView), or null. */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		// Expects the toast's view to be a ViewGroup whose first child is a TextView; any other
		// toast view fails the cast.
		return toast == null ? null : ((TextView) ((ViewGroup) toast.getView()).getChildAt(0)).getText().toString();
	}

	/** The address that the map and location stand-ins' lookups answer from now on. */
	public static void address(String line) {
		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, line);
		// From now on the geocoder's lookups answer with this single address, whatever the
		// location asked.
		shadowOf(SDKInitializer.getGeocoder(app())).setFromLocation(Collections.singletonList(address));
	}
}
