/*
 * Robolectric tests that drive the takeout screens against an in-process open API server, whose
 * JSON state each test edits directly before or during a run. Every test reads orders through the
 * supplier whose mobile matches AppRun.USER, opens the dashboard, follows the takeout tile to the
 * list, then to an order's detail. Server-side changes are checked on that same state. Each result
 * is handed back to the list by hand with the result helper, which consumes each
 * started-for-result record once, so a screen must be finished before its result is passed. The
 * new-order set is reset first because it outlives each test.
 */
package com.tortavan.etaoke.activity;

import static com.tortavan.etaoke.AppRun.app;
import static com.tortavan.etaoke.AppRun.next;
import static com.tortavan.etaoke.AppRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tortavan.etaoke.AppRun;
import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.edaisong.CancelEDaiSongOrderActivity;
import com.tortavan.etaoke.activity.edaisong.EDaiSongDetailActivity;
import com.tortavan.etaoke.activity.orders.TakeoutOrdersActivity;
import com.tortavan.etaoke.app.TortavanApplication;
import com.tortavan.etaoke.manager.PrinterManager;
import com.tortavan.etaoke.model.TakeoutOrder;
import com.tortavan.etaoke.serialize.DataPref;
import com.tortavan.etaoke.service.ETSGeTuiReceiver;
import com.tortavan.etaoke.widget.EtaokeXListView;
import com.tortavan.etaoke.widget.WheelView;
import com.printer.bluetooth.android.BluetoothPrinter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import android_serialport_api.SimulatedTerminal;
import openapi.OpenApiServer;

/** Takeout orders: the list, the detail's status changes, printing, phone orders, e-delivery. */
@RunWith(RobolectricTestRunner.class)
public class TakeoutTest {

	private DataPref pref;

	/**
	 * A fresh start for the app's new-order set: tests share the process, and it keeps the first
	 * test's orders.
	 */
	static void freshSingletons() throws Exception {
		TortavanApplication.newTakeoutOrders = new HashSet<String>();
	}

	@Before
	public void setUp() throws Exception {
		// Runs before the server and login, so the dashboard badge counts only this test's pending
		// orders.
		freshSingletons();
		AppRun.server();
		AppRun.loggedIn();
		// The preferences are read only after login, and the two first-visit flags are cleared
		// before any screen opens.
		pref = DataPref.getInstance(app());
		pref.setIsFirstTakeout(false);
		pref.setIsFirstTakeoutDetail(false);
	}

	/**
	 * Returns the live array held in the server state, so rows added or edited here are what the
	 * app's next request sees. It throws when no supplier's mobile matches AppRun.USER.
	 */
	private static JsonArray orders() {
		for (JsonElement e : OpenApiServer.state().getAsJsonArray("suppliers")) {
			if (AppRun.USER.equals(e.getAsJsonObject().get("mobile").getAsString())) {
				return e.getAsJsonObject().getAsJsonArray("takeout_orders");
			}
		}
		throw new AssertionError();
	}

	private static JsonObject order(String no) {
		for (JsonElement e : orders()) {
			if (no.equals(e.getAsJsonObject().get("order_number").getAsString())) {
				return e.getAsJsonObject();
			}
		}
		throw new AssertionError(no);
	}

	/** Adds a copy of the pending seed order under another number and status. */
	private static void addOrder(String no, int status) {
		// A deep copy keeps the seed order unchanged while the copy gets its own number and
		// status.
		JsonObject o = order("W202612150001").deepCopy();
		o.addProperty("order_number", no);
		o.addProperty("status", status);
		orders().add(o);
	}

	/** From the dashboard's takeout tile to the order list, its first page loaded. */
	static OrderTakeoutActivity openList() {
		MainActivity main = AppRun.start(MainActivity.class);
		// The dashboard builds its tiles after loading, so this waits until a view tagged 1001
		// exists.
		until(() -> main.getWindow().getDecorView().findViewWithTag(1001) != null);
		View tile = main.getWindow().getDecorView().findViewWithTag(1001);
		// The tagged view itself may not take clicks; the loop climbs parents until it reaches the
		// one that has a listener.
		while (!tile.hasOnClickListeners()) {
			tile = (View) tile.getParent();
		}
		tile.performClick();
		OrderTakeoutActivity list = next(OrderTakeoutActivity.class);
		// Returns only after the list's first request is back, so callers can read rows at once.
		until(() -> idle(list));
		return list;
	}

	/** The order numbers the list shows. */
	private static List<String> rows(Activity list) {
		ListView lv = (ListView) list.findViewById(R.id.lv_order);
		List<String> out = new ArrayList<String>();
		// A hidden list or one without an adapter yields an empty list, which is what an empty tab
		// shows.
		if (lv.getVisibility() == View.VISIBLE && lv.getAdapter() != null) {
			// The list has a header and footer, so the wrapped adapter is unwrapped to count and
			// read orders only.
			ListAdapter a = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
			for (int i = 0; i < a.getCount(); i++) {
				out.add(((TakeoutOrder) a.getItem(i)).getOrderNo());
			}
		}
		return out;
	}

	/**
	 * Switches to a tab, waits for its request to finish and returns that tab's order numbers.
	 */
	static List<String> tab(OrderTakeoutActivity list, int tabId) {
		list.findViewById(tabId).performClick();
		until(() -> idle(list));
		return rows(list);
	}

	/** Clicks the list row of an order and starts the detail screen it opens. */
	static OrderTakeoutDetailActivity openDetail(OrderTakeoutActivity list, String no) {
		ListView lv = (ListView) list.findViewById(R.id.lv_order);
		ListAdapter a = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (no.equals(((TakeoutOrder) a.getItem(i)).getOrderNo())) {
				// A freshly bound row (null convertView) carries the click listener that starts
				// the detail screen.
				a.getView(i, null, lv).performClick();
			}
		}
		// Fails inside next when no row with this number was clicked, since no detail was started.
		OrderTakeoutDetailActivity detail = next(OrderTakeoutDetailActivity.class);
		until(() -> idle(detail));
		return detail;
	}

	/** The screen's loading dialog is gone: its request came back. */
	private static boolean idle(TortavanBaseActivity a) {
		// A screen that never showed a loading dialog counts as idle.
		return a.progressDialog == null || !a.progressDialog.isShowing();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** A dialog with this message is showing. */
	private static boolean shown(String message) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			View m = d.findViewById(android.R.id.message);
			// The message must match exactly and the dialog must still be showing; dismissed
			// dialogs stay in the shown list.
			if (d.isShowing() && m instanceof TextView && message.equals(((TextView) m).getText().toString())) {
				return true;
			}
		}
		return false;
	}

	static void confirm() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Clicks the positive button of the most recently shown dialog, so it must be called right
		// after the dialog opens.
		d.findViewById(android.R.id.button1).performClick();
	}

	/** A finger pulls the list down past its header and lets go. */
	private static void pullDown(View list) {
		// All events share one timestamp; only the y position changes.
		long t = SystemClock.uptimeMillis();
		// Eleven events: a down at y=0, then moves every 50 pixels to 500.
		for (int y = 0; y <= 500; y += 50) {
			MotionEvent e = MotionEvent.obtain(t, t, y == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 10, y, 0);
			list.onTouchEvent(e);
			e.recycle();
		}
		// Lifting at y=500 releases the pull, which starts the list's refresh.
		MotionEvent up = MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 500, 0);
		list.onTouchEvent(up);
		up.recycle();
	}

	@Test
	public void listsOrdersByTabWithCountsPagingAndRefresh() {
		OrderTakeoutActivity list = openList();
		// The seed data has one order in each of pending, accepted and succeeded, and none failed.
		assertEquals("[W202612150001]", rows(list).toString());
		assertEquals("1", text(list, R.id.tv_unhandle_num));
		assertEquals("[W202612150002]", tab(list, R.id.tv_accept_status).toString());
		assertEquals("[W202612140003]", tab(list, R.id.tv_success_status).toString());
		assertEquals("[]", tab(list, R.id.tv_fail_status).toString());
		assertEquals(View.VISIBLE, list.findViewById(R.id.layout_order_list_no_data).getVisibility());

		// 24 copies numbered W202612160010 to W202612160033, all pending: with the seed order that
		// makes 25 pending.
		for (int i = 0; i < 24; i++) {
			addOrder("W2026121600" + (10 + i), 1);
		}
		List<String> pending = tab(list, R.id.tv_unhandle_status);
		// The first page holds 20 of the 25.
		assertEquals(20, pending.size());
		EtaokeXListView lv = (EtaokeXListView) list.findViewById(R.id.lv_order);
		((View) lv.findViewById(R.id.footer_content).getParent()).performClick();
		until(() -> rows(list).size() == 25);
		assertEquals("25", text(list, R.id.tv_unhandle_num));

		// Moving the seed order out of pending leaves 24 on the server; the pull-down refresh
		// reloads page one, so the list drops back to 20 rows while the count shows 24.
		order("W202612150001").addProperty("status", 6);
		pullDown(lv);
		until(() -> rows(list).size() == 20);
		assertEquals("24", text(list, R.id.tv_unhandle_num));
	}

	@Test
	public void theStatusesOfEachTab() {
		// Adds W202612160003 to W202612160009, with statuses 3 to 9 matching their last digit.
		for (int s = 3; s <= 9; s++) {
			addOrder("W20261216000" + s, s);
		}
		OrderTakeoutActivity list = openList();
		// The assertions pin the tab mapping: accepted holds statuses 4, 7, 8 and 9 beside the
		// seed accepted order, succeeded holds 5, failed holds 3 and 6.
		assertEquals("[W202612150002, W202612160004, W202612160007, W202612160008, W202612160009]",
				sorted(tab(list, R.id.tv_accept_status)));
		assertEquals("[W202612140003, W202612160005]", sorted(tab(list, R.id.tv_success_status)));
		assertEquals("[W202612160003, W202612160006]", sorted(tab(list, R.id.tv_fail_status)));
	}

	/** The detail's result handed back to the list, as Android returns it. */
	private static void back(OrderTakeoutActivity list, OrderTakeoutDetailActivity detail) {
		// Waits for the list's reload, which the returned result starts.
		result(list, detail);
		until(() -> idle(list));
	}

	/** Passes a finished screen's result back to the screen that started it, as Android does. */
	private static void result(Activity to, Activity from) {
		// The finishing check also ensures the result code and intent are final before they are
		// delivered.
		assertTrue(from.isFinishing());
		// The started-for-result record is consumed here, so each start can be answered only once.
		shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent, shadowOf(from).getResultCode(),
				shadowOf(from).getResultIntent());
	}

	/** The takeout tile's new-order badge on a freshly opened dashboard. */
	private static TextView dashboardBadge() {
		MainActivity main = AppRun.start(MainActivity.class);
		until(() -> main.getWindow().getDecorView().findViewWithTag(1001) != null);
		// The badge is the tagged view itself, not the clickable parent that openList climbs to.
		return (TextView) main.getWindow().getDecorView().findViewWithTag(1001);
	}

	@Test
	public void acceptCompleteAndRefuseWithAReason() {
		// One pending seed order gives a badge of 1 before anything is accepted.
		assertEquals("1", dashboardBadge().getText().toString());
		OrderTakeoutActivity list = openList();
		OrderTakeoutDetailActivity detail = openDetail(list, "W202612150001");
		assertEquals(app().getString(R.string.order_pending), text(detail, R.id.order_status));
		// Clicked before accepting here, unlike handAnOrderToEDeliveryAndCancelIt, where leaving
		// it alone brings up the dispatch dialog after the accept.
		detail.findViewById(R.id.view_edaisong_join_btn).performClick();
		detail.findViewById(R.id.operation_accept).performClick();
		confirm();
		until(detail::isFinishing);
		// Accepting moves the order to status 2 on the server.
		assertEquals(2, order("W202612150001").get("status").getAsInt());
		back(list, detail);
		assertEquals("[]", rows(list).toString());
		// With no pending order left, both the tab count and the dashboard badge are hidden rather
		// than showing 0.
		assertEquals(View.GONE, list.findViewById(R.id.tv_unhandle_num).getVisibility());
		assertEquals(View.GONE, dashboardBadge().getVisibility());

		tab(list, R.id.tv_accept_status);
		detail = openDetail(list, "W202612150001");
		// For an accepted order the same button completes the order; completing sets status 5.
		assertEquals(app().getString(R.string.complete), text(detail, R.id.operation_accept));
		detail.findViewById(R.id.operation_accept).performClick();
		confirm();
		until(detail::isFinishing);
		assertEquals(5, order("W202612150001").get("status").getAsInt());
		back(list, detail);

		detail = openDetail(list, "W202612150002");
		detail.findViewById(R.id.operation_refuse).performClick();
		OrderTakeoutDetailActivity refusing = detail;
		// The refuse reasons are loaded first, so the popup is read only once the loading dialog
		// is gone.
		until(() -> idle(refusing));
		PopupWindow reasons = shadowOf(app()).getLatestPopupWindow();
		ViewGroup buttons = (ViewGroup) reasons.getContentView().findViewById(R.id.reason_layout);
		// Four reason buttons; the one at index 1 is picked, and its label becomes the order's
		// refuse_note while the status becomes 6.
		assertEquals(4, buttons.getChildCount());
		assertEquals("超出配送范围", ((TextView) buttons.getChildAt(1)).getText().toString());
		buttons.getChildAt(1).performClick();
		until(detail::isFinishing);
		assertEquals(6, order("W202612150002").get("status").getAsInt());
		assertEquals("超出配送范围", order("W202612150002").get("refuse_note").getAsString());
		back(list, detail);
		assertEquals("[]", rows(list).toString());
		assertEquals("[W202612150002]", tab(list, R.id.tv_fail_status).toString());
		// The failed tab's detail shows the saved note as the reason.
		assertEquals("超出配送范围", text(openDetail(list, "W202612150002"), R.id.tv_fail_reason));
	}

	/** An order whose status changed on the server meanwhile: the server's message and the reloaded state. */
	@Test
	public void aStatusChangedElsewhereIsReportedAndReloaded() {
		OrderTakeoutActivity list = openList();
		OrderTakeoutDetailActivity detail = openDetail(list, "W202612150001");
		// The server moves the order to status 3 after the detail has loaded, so the screen still
		// offers accept.
		order("W202612150001").addProperty("status", 3);
		detail.findViewById(R.id.operation_accept).performClick();
		confirm();
		// The accept is rejected and the detail reloads, showing the failed status, the server's
		// message, and no operation buttons.
		until(() -> app().getString(R.string.order_fail_status).equals(text(detail, R.id.order_status)));
		assertTrue(shown("订单状态已变为交易失败，请刷新"));
		assertEquals(View.GONE, detail.findViewById(R.id.operate_layout).getVisibility());
		assertEquals(3, order("W202612150001").get("status").getAsInt());
	}

	/** The title bar's print button, confirmed. */
	static void print(OrderTakeoutDetailActivity detail) {
		detail.findViewById(R.id.titlebar_right).performClick();
		// The print button asks first; confirm clicks that dialog's positive button.
		confirm();
	}

	/** The Bluetooth printer gets the receipt on accept and from the detail. */
	@Test
	public void printsOnAcceptAndFromTheDetailOnTheBluetoothPrinter() throws Exception {
		// Bluetooth printing with the customer takeout receipt; getLast returns the printer the
		// connect just created.
		PrinterSetupTest.connectBluetooth();
		pref.setBluetoothPrint(true);
		pref.setPrinterTakeout(PrinterManager.PRINT_TAKEOUT_CUSTOMER);
		BluetoothPrinter bt = BluetoothPrinter.getLast();

		OrderTakeoutActivity list = openList();
		OrderTakeoutDetailActivity detail = openDetail(list, "W202612150001");
		detail.findViewById(R.id.view_edaisong_join_btn).performClick();
		detail.findViewById(R.id.operation_accept).performClick();
		confirm();
		// The accept prints on its own; the test waits for both the order number and its total.
		until(() -> bt.getPrinted().contains("W202612150001") && bt.getPrinted().contains("38.00"));
		String receipt = bt.getPrinted();
		assertTrue(receipt, receipt.contains("宫保鸡丁") && receipt.contains("米饭"));
		back(list, detail);

		tab(list, R.id.tv_accept_status);
		detail = openDetail(list, "W202612150002");
		print(detail);
		until(() -> bt.getPrinted().contains("W202612150002") && bt.getPrinted().contains("鱼香肉丝"));
	}

	/**
	 * The POS terminal path is chosen because of an installed package: after it is added, the
	 * preference reads true once the dashboard has started.
	 */
	@Test
	public void printsOnThePosTerminal() {
		PackageInfo camera = new PackageInfo();
		camera.packageName = "com.zenvavan.camera";
		shadowOf(app().getPackageManager()).installPackage(camera);
		OrderTakeoutActivity list = openList();
		assertTrue(pref.getIsWeipos());
		tab(list, R.id.tv_accept_status);
		print(openDetail(list, "W202612150002"));
		// The receipt goes to the simulated serial terminal at this path, not to a Bluetooth
		// printer.
		SimulatedTerminal terminal = SimulatedTerminal.at("/dev/ttyMT3");
		until(() -> terminal.getPaper().contains("W202612150002"));
		assertTrue(terminal.getPaper(), terminal.getPaper().contains("鱼香肉丝") && terminal.getPaper().contains("31.00"));
	}

	/** Receipt totals: meal, packing, delivery, discount less points, points, then what the customer pays. */
	@Test
	public void theTotalsOnTheReceipt() {
		// A single coupon of amount 2 is added to the accepted seed order, together with a
		// discount total of 5.
		JsonObject points = new JsonObject();
		points.addProperty("coupon_type", 4);
		points.addProperty("coupon_title", "积分抵扣");
		points.addProperty("coupon_describe", "200积分");
		points.addProperty("amount", "2");
		points.addProperty("supplier_dish_name", "");
		points.addProperty("supplier_dish_num", "");
		points.addProperty("supplier_dish_price", "");
		JsonArray coupons = new JsonArray();
		coupons.add(points);
		order("W202612150002").add("coupon_list", coupons);
		order("W202612150002").addProperty("discount_total", 5);
		PrinterSetupTest.connectBluetooth();
		pref.setBluetoothPrint(true);
		pref.setPrinterTakeout(PrinterManager.PRINT_TAKEOUT_CUSTOMER);
		// Delivery alliance is turned off before printing.
		pref.setDeliveryAlliance(false);
		BluetoothPrinter bt = BluetoothPrinter.getLast();

		OrderTakeoutActivity list = openList();
		tab(list, R.id.tv_accept_status);
		OrderTakeoutDetailActivity detail = openDetail(list, "W202612150002");
		// The detail's total matches the receipt's last figure.
		assertEquals("29.00", text(detail, R.id.order_total));
		print(detail);
		until(() -> bt.getPrinted().contains("W202612150002"));
		// Printing continues after the order number appears, so the test waits a little longer
		// before reading the totals.
		AppRun.idle(100);
		// 28.00 meal plus 1.00 packing plus 5.00 delivery, less 3.00 (the discount of 5 less the 2
		// already counted for points) and less 2.00 points, gives 29.00 paid.
		assertTrue(bt.getPrinted(), bt.getPrinted().contains("28.00" + "1.00" + "5.00" + "3.00" + "2.00" + "29.00"));

		// self pickup: no delivery fee
		tab(list, R.id.tv_success_status);
		print(openDetail(list, "W202612140003"));
		until(() -> bt.getPrinted().contains("W202612140003"));
		AppRun.idle(100);
		// Self pickup: 56.00 plus 2.00 packing, with 0.00 for both delivery and discount, gives
		// 58.00.
		assertTrue(bt.getPrinted(), bt.getPrinted().contains("56.00" + "2.00" + "0.00" + "0.00" + "58.00"));
	}

	/** A screen's field: the phone order screen loads three lists at once and shows none of them until used. */
	private static Object field(Object o, String name) {
		try {
			// Reads a private field by reflection; only fields declared on the screen's own class
			// are found, not inherited ones.
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			// A missing field fails the test instead of returning null, which would keep the
			// caller's wait going.
			throw new AssertionError(e);
		}
	}

	/** Row i of a list, as its adapter binds it. */
	private static View row(Activity a, int listId, int i) {
		ListView lv = (ListView) a.findViewById(listId);
		// The adapter is used unwrapped, so index i counts any header views as well.
		return lv.getAdapter().getView(i, null, lv);
	}

	@Test
	public void aPhoneOrderForASavedCustomerAppearsAccepted() {
		OrderTakeoutActivity list = openList();
		list.findViewById(R.id.tv_orders_takeout_btn).performClick();
		TakeoutOrdersActivity phone = next(TakeoutOrdersActivity.class);
		// The screen is ready once the dish list, the send-time list and the city label have all
		// loaded.
		until(() -> field(phone, "mDishAllList") != null && field(phone, "mRestaurantSendTimeList") != null
				&& text(phone, R.id.view_orders_takeout_outside_city_tv).length() > 0);

		// dishes from the server: search, add, one more
		((EditText) phone.findViewById(R.id.dish_search_input_et)).setText("宫保");
		ListView suggest = (ListView) phone.findViewById(R.id.view_orders_takeout_dishes_search_suggest_lv);
		// Typing filters the server's dishes; the test waits for exactly one suggestion before
		// picking it.
		until(() -> suggest.getAdapter().getCount() == 1);
		row(phone, R.id.view_orders_takeout_dishes_search_suggest_lv, 0).performClick();
		((EditText) phone.findViewById(R.id.dish_search_input_et)).setText("米饭");
		until(() -> suggest.getAdapter().getCount() == 1 && suggest.getVisibility() == View.VISIBLE);
		row(phone, R.id.view_orders_takeout_dishes_search_suggest_lv, 0).performClick();
		// Two dishes picked, one of each, give a bottom amount of 2.
		assertEquals("2", text(phone, R.id.orders_takeout_bottom_amount));

		// the saved consignee by phone, her district and a send time tomorrow
		((EditText) phone.findViewById(R.id.address_record_search_input_et)).setText("1391111");
		phone.findViewById(R.id.address_record_search_btn).performClick();
		// The phone prefix search must finish and return exactly one saved address.
		until(() -> idle(phone) && ((ListView) phone.findViewById(R.id.view_orders_takeout_address_search_result_lv)).getAdapter().getCount() == 1);
		row(phone, R.id.view_orders_takeout_address_search_result_lv, 0).performClick();
		until(() -> idle(phone));
		assertEquals("望京 SOHO T1 1203", text(phone, R.id.view_orders_takeout_outside_detailed_address_et));
		assertEquals("13911112222", text(phone, R.id.view_orders_takeout_outside_phone_et));
		assertEquals("北京市 朝阳区", text(phone, R.id.view_orders_takeout_outside_city_tv) + " "
				+ text(phone, R.id.view_orders_takeout_outside_district_tv));
		phone.findViewById(R.id.view_orders_takeout_outside_delivery_type_ll).performClick();
		Dialog when = ShadowDialog.getLatestDialog();
		WheelView day = (WheelView) when.findViewById(R.id.view_day_item_wv);
		WheelView time = (WheelView) when.findViewById(R.id.view_time_item_wv);
		AppRun.idle(50);
		// The day wheel's last item is selected with animation, and the time wheel appears only
		// afterwards.
		day.setCurrentItem(day.getAdapter().getItemsCount() - 1, true);
		until(() -> time.getVisibility() == View.VISIBLE);
		// The expected label is the chosen day plus the first time slot, read back from the
		// wheels.
		String tomorrow = day.getAdapter().getItem(day.getCurrentItem()) + " " + time.getAdapter().getItem(0);
		when.findViewById(android.R.id.button1).performClick();
		assertEquals(tomorrow, text(phone, R.id.view_orders_takeout_outside_delivery_type_tv));

		phone.findViewById(R.id.orders_takeout_bottom_submit_btn).performClick();
		until(() -> idle(phone));
		Dialog price = ShadowDialog.getLatestDialog();
		// The submit first shows a price confirmation; the order is created only on its positive
		// button.
		assertEquals("￥36.00", text(price, R.id.dialog_confirm_sum_price_tv));
		price.findViewById(android.R.id.button1).performClick();
		until(phone::isFinishing);
		// The finished screen returns the new order's number, which the server state is then
		// searched for.
		String no = shadowOf(phone).getResultIntent().getStringExtra("order_number");
		assertEquals(2, order(no).get("status").getAsInt());
		assertEquals("李女士", order(no).get("recipient").getAsString());
		assertEquals("望京 SOHO T1 1203", order(no).get("address").getAsString());
		// The saved delivery time is the chosen slot with ":00" seconds appended.
		assertTrue(order(no).get("delivery_date").getAsString().endsWith(time.getAdapter().getItem(0) + ":00"));
		result(list, phone);
		until(() -> idle(list));
		assertTrue(rows(list).contains(no)); // the accepted tab, where the list switches to
	}

	/** The back key on a phone order asks first; only the confirm drops the order. */
	@Test
	public void theBackKeyAsksBeforeAPhoneOrderIsDropped() {
		TakeoutOrdersActivity phone = AppRun.start(TakeoutOrdersActivity.class);
		until(() -> idle(phone));
		// Both down and up are sent, since the screen acts on the full key press.
		phone.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		phone.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(phone.isFinishing());
		assertTrue(shown("确认放弃下单吗"));
		confirm();
		// The confirm finishes the screen at once, without a server request.
		assertTrue(phone.isFinishing());
	}

	@Test
	public void handAnOrderToEDeliveryAndCancelIt() {
		OrderTakeoutActivity list = openList();
		OrderTakeoutDetailActivity detail = openDetail(list, "W202612150001");
		// The e-delivery button is left alone, so the accept ends with the dispatch dialog, which
		// is confirmed.
		detail.findViewById(R.id.operation_accept).performClick();
		confirm();
		until(() -> shown(app().getString(R.string.edaisong_dialog_dispatch_tip)));
		confirm();
		back(list, detail);
		tab(list, R.id.tv_accept_status);
		OrderTakeoutDetailActivity accepted = openDetail(list, "W202612150001");
		assertEquals("等待配送员接单", text(accepted, R.id.view_edaisong_status_tv));
		accepted.findViewById(R.id.view_join_edaisong_status_bar).performClick();
		// The status bar starts the e-delivery detail with a plain start; its intent is taken and
		// that screen is built here.
		Intent open = AppRun.nextIntent();
		assertEquals(EDaiSongDetailActivity.class.getName(), open.getComponent().getClassName());
		// The controller is kept so the screen can be destroyed at the end.
		ActivityController<EDaiSongDetailActivity> edsRun = Robolectric.buildActivity(EDaiSongDetailActivity.class, open).setup();
		EDaiSongDetailActivity eds = edsRun.get();
		until(() -> idle(eds));
		assertEquals("待接单", text(eds, R.id.tv_deliver_status));
		eds.findViewById(R.id.operation_cancel_deliver).performClick();
		CancelEDaiSongOrderActivity cancel = next(CancelEDaiSongOrderActivity.class);
		((EditText) cancel.findViewById(R.id.view_eds_cancel_reason_input_et)).setText("顾客改为自取");
		cancel.findViewById(R.id.view_confirm_btn).performClick();
		until(cancel::isFinishing);
		// The cancel reason and the status 3 are stored on the order on the server.
		assertEquals(3, order("W202612150001").get("eds_status").getAsInt());
		assertEquals("顾客改为自取", order("W202612150001").get("eds_cancel_reason").getAsString());
		// Results travel inward first: the cancel screen to the e-delivery detail, then that
		// detail to the order screen, which then shows the call-again label.
		result(eds, cancel);
		result(accepted, eds);
		until(() -> "重新呼叫配送员".equals(text(accepted, R.id.view_edaisong_status_tv)));
		edsRun.destroy();
		// Destroying the e-delivery screen takes it out of the push receiver's observer set.
		assertFalse(ETSGeTuiReceiver.edsStatusObservers.contains(eds));
	}

	private static String sorted(List<String> l) {
		// Sorts in place; every caller passes a fresh list from rows.
		java.util.Collections.sort(l);
		return l.toString();
	}
}
