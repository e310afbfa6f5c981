/*
 * Tests how the app talks to a cashier box: a CashierBox server started in setUp on a free local
 * port, whose address is typed into CashierSettingActivity and kept as "cashier_ip". Setting
 * tzxSystem on the first supplier in OpenApiServer's state makes the app load with the box
 * enabled. Accepted takeout orders are then fetched into TzxUtil's order cache and sent to the
 * box; an order is kept while the box is down and is sent again from the cashier screen. The box's
 * static orders and cancelled collections are cleared in setUp and read by the assertions.
 */
package com.tortavan.etaoke.activity.cashier;

import static com.tortavan.etaoke.AppRun.app;
import static com.tortavan.etaoke.AppRun.next;
import static com.tortavan.etaoke.AppRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tortavan.etaoke.AppRun;
import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.MainActivity;
import com.tortavan.etaoke.activity.OrderTakeoutDetailActivity;
import com.tortavan.etaoke.activity.SettingActivity;
import com.tortavan.etaoke.net.URLManager;
import com.tortavan.etaoke.serialize.DataPref;
import com.tortavan.etaoke.utils.PreferencesUtils;
import com.tortavan.etaoke.utils.TzxUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;

import cashierbox.CashierBox;
import openapi.OpenApiServer;

/** The restaurant's cashier box: setting its address, and takeout orders passed to it. */
@RunWith(RobolectricTestRunner.class)
public class CashierTest {

	/**
	 * An order number that is also present in the first supplier's takeout_orders, where the
	 * second test searches for it.
	 */
	private static final String ORDER = "W202612150001";

	/**
	 * The port the box got in setUp; the tests reuse it for the saved address and to restart the
	 * box on the same port.
	 */
	private int port;

	@Before
	public void setUp() throws Exception {
		AppRun.server();
		AppRun.loggedIn();
		// Both endpoints are set under the open API prefix, so fetching an order and reporting its
		// state go to the open API server whose state the tests read.
		URLManager.TZX_GET_ORDER = URLManager.OPEN_API_URL_PRE + "/TianZX/GetOrder";
		URLManager.TZX_RESPONSE_SEND_STATUS = URLManager.OPEN_API_URL_PRE + "/TianZX/UpdateOrder";
		// TzxUtil keeps the context of its first use: each run's app starts without it
		Field share = TzxUtil.class.getDeclaredField("share");
		share.setAccessible(true);
		share.set(null, null);
		// The box's collections are static, so entries from an earlier test are cleared before
		// this one starts.
		CashierBox.orders.clear();
		CashierBox.cancelled.clear();
		// Port 0 lets the box take any free port; the port it got is returned.
		port = CashierBox.start(0);
	}

	@After
	public void tearDown() {
		// Also runs when the test has already stopped the box.
		CashierBox.stop();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void save(CashierSettingActivity setting, String ip, String port) {
		((TextView) setting.findViewById(R.id.server_ip_et)).setText(ip);
		((TextView) setting.findViewById(R.id.server_port_et)).setText(port);
		// Validation and the connection attempt both happen on this click.
		setting.findViewById(R.id.server_save_tv).performClick();
	}

	@Test
	public void theBoxAddressIsSavedOnlyOnceItAnswers() throws Exception {
		SettingActivity settings = AppRun.start(SettingActivity.class);
		settings.findViewById(R.id.rl_cashier).performClick();
		CashierActivity cashier = next(CashierActivity.class);
		// With no address kept, the cashier screen shows the failure status.
		assertEquals(app().getString(R.string.cashier_connect_status_fail), text(cashier, R.id.connect_status_tv));
		cashier.findViewById(R.id.rl_connect_setting).performClick();
		final CashierSettingActivity setting = next(CashierSettingActivity.class);

		save(setting, "", "8080");
		assertEquals("IP不能为空", ShadowToast.getTextOfLatestToast());
		save(setting, "127.0.0.1", "");
		assertEquals("端口不能为空", ShadowToast.getTextOfLatestToast());
		// A ServerSocket on port 0 takes a free port and is closed again by try-with-resources,
		// leaving a port where nothing listens.
		int closed;
		try (ServerSocket free = new ServerSocket(0)) {
			closed = free.getLocalPort();
		}
		save(setting, "127.0.0.1", String.valueOf(closed));
		// Waits for the connection attempt's dialog to close; the screen stays open and no address
		// is kept.
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(setting.isFinishing());
		PreferencesUtils prefs = new PreferencesUtils(app());
		assertEquals("", prefs.getString("cashier_ip", ""));

		save(setting, "127.0.0.1", String.valueOf(port));
		until(setting::isFinishing);
		assertEquals("http://127.0.0.1:" + port + "/", prefs.getString("cashier_ip", ""));
		final CashierActivity again = AppRun.start(CashierActivity.class);
		until(() -> app().getString(R.string.cashier_connect_status_success).equals(text(again, R.id.connect_status_tv)));
	}

	@Test
	public void acceptedTakeoutGoesToTheBoxRefusedIsCancelledThereFailedSendIsRetried() throws Exception {
		final JsonObject supplier = OpenApiServer.state().getAsJsonArray("suppliers").get(0).getAsJsonObject();
		// tzxSystem is set to 1 before the main screen loads, so hasTianZx becomes true.
		supplier.addProperty("tzxSystem", 1);
		AppRun.start(MainActivity.class);
		until(() -> DataPref.getInstance(app()).hasTianZx());
		DataPref.getInstance(app()).setIsFirstTakeoutDetail(false);
		final TzxUtil tzx = TzxUtil.getInstance(app());

		// the box is off: the order is fetched and kept in the cache
		CashierBox.stop();
		new PreferencesUtils(app()).putString("cashier_ip", "http://127.0.0.1:" + port + "/");
		OrderTakeoutDetailActivity detail = AppRun.start(OrderTakeoutDetailActivity.class,
				new Intent().putExtra(OrderTakeoutDetailActivity.ORDER_NO, ORDER));
		until(() -> loaded(detail));
		detail.findViewById(R.id.view_edaisong_join_btn).performClick();
		detail.findViewById(R.id.operation_accept).performClick();
		// button1 is the dialog's positive button; it confirms the accept.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		// The order has been fetched, with none left to fetch, but not sent, so it stays in the
		// cache.
		until(() -> tzx.getOrderList().size() == 1 && tzx.getUnGetOrderInfoSize() == 0);
		// After more idle time the cache still holds exactly one order, so the failed send neither
		// drops it nor adds it twice.
		AppRun.idle(300);
		assertEquals(1, tzx.getOrderList().size());

		// the box is on again: the cashier screen sends it, the open API hears the box's number
		CashierBox.start(port);
		SettingActivity settings = AppRun.start(SettingActivity.class);
		settings.findViewById(R.id.rl_cashier).performClick();
		final CashierActivity cashier = next(CashierActivity.class);
		cashier.findViewById(R.id.push_order_tv).performClick();
		// Keeps the last entry with this order number; the copy at 406 is final so the lambda can
		// read it.
		JsonObject found = null;
		for (JsonElement o : supplier.getAsJsonArray("takeout_orders")) {
			found = ORDER.equals(o.getAsJsonObject().get("order_number").getAsString()) ? o.getAsJsonObject() : found;
		}
		final JsonObject order = found;
		// Done when the open API order carries the box's number and the cache is empty.
		until(() -> order.has("tzx_order_no") && tzx.getOrderList().isEmpty());
		assertEquals("POS1001", order.get("tzx_order_no").getAsString());
		assertEquals(ORDER, CashierBox.orders.get(ORDER).get("etsOrderNo").getAsString());

		// refusing it cancels it at the box
		final OrderTakeoutDetailActivity accepted = AppRun.start(OrderTakeoutDetailActivity.class,
				new Intent().putExtra(OrderTakeoutDetailActivity.ORDER_NO, ORDER));
		until(() -> loaded(accepted));
		// Refusing opens a popup of reasons; the button is found by its label and clicked, and the
		// box then lists the order as cancelled.
		accepted.findViewById(R.id.operation_refuse).performClick();
		until(() -> popup() != null);
		button((ViewGroup) popup().getContentView(), "菜品已售完").performClick();
		until(() -> CashierBox.cancelled.contains(ORDER));
	}

	@Test
	public void aDineInOrderWhoseStatusIsPushedGoesToTheBox() {
		OpenApiServer.state().getAsJsonArray("suppliers").get(0).getAsJsonObject().addProperty("tzxSystem", 1);
		AppRun.start(MainActivity.class);
		until(() -> DataPref.getInstance(app()).hasTianZx());
		new PreferencesUtils(app()).putString("cashier_ip", "http://127.0.0.1:" + port + "/");

		// A pushed message naming a dine-in order number; the box must receive that order.
		AppRun.push("{\"type\":1,\"content\":{\"type\":3,\"status\":2,\"no\":\"T202612150001\","
				+ "\"read_status\":true,\"supplier_id\":10001}}");
		until(() -> CashierBox.orders.containsKey("T202612150001"));
	}

	/** Orders still to be fetched are fetched together from the cashier screen, and each is kept once. */
	@Test
	public void ordersWaitingToBeFetchedAreEachKeptOnce() {
		OpenApiServer.state().getAsJsonArray("suppliers").get(0).getAsJsonObject().addProperty("tzxSystem", 1);
		AppRun.start(MainActivity.class);
		until(() -> DataPref.getInstance(app()).hasTianZx());
		final TzxUtil tzx = TzxUtil.getInstance(app());
		CashierBox.stop();
		PreferencesUtils prefs = new PreferencesUtils(app());
		prefs.putString("cashier_ip", "http://127.0.0.1:" + port + "/");
		// Two orders wait to be fetched, kept in the "orders" preference as comma-separated
		// entries.
		prefs.putString("orders", ORDER + "_0,W202612150002_0");

		AppRun.start(SettingActivity.class).findViewById(R.id.rl_cashier).performClick();
		next(CashierActivity.class).findViewById(R.id.push_order_tv).performClick();
		// At least two are waited for; after more idle time exactly two are expected, so neither
		// is kept twice.
		until(() -> tzx.getUnGetOrderInfoSize() == 0 && tzx.getOrderList().size() >= 2);
		AppRun.idle(300);
		assertEquals(2, tzx.getOrderList().size());
	}

	/** The order's screen shows the order. */
	private static boolean loaded(OrderTakeoutDetailActivity detail) {
		// Loaded once the status text is non-empty and the progress dialog is gone.
		return ((TextView) detail.findViewById(R.id.order_status)).length() > 0
				&& !detail.progressDialog.isShowing();
	}


	private static PopupWindow popup() {
		return shadowOf(app()).getLatestPopupWindow();
	}

	/**
	 * Depth-first search through the group's children and their children; returns the first Button
	 * whose text equals label, or null when none matches.
	 */
	private static Button button(ViewGroup group, String label) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof Button && label.contentEquals(((Button) v).getText())) {
				return (Button) v;
			}
			Button found = v instanceof ViewGroup ? button((ViewGroup) v, label) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
