/*
 * Tests dine-in orders. The list opens from dashboard tile 1003 and is checked for its tabs,
 * paging and unread badge. The detail screen's accept, refuse, receipt, complete and print actions
 * are exercised, as are the two order-entry forms that post new orders. Order data is read and
 * changed through OrderSetsTest's static helpers over the in-process server's state. The Keyboard
 * shadow makes hiding an absent soft keyboard report false. setUp turns off the first-use guides
 * so they do not cover the screens, and tearDown lets pending requests finish and then logs out.
 */
package com.tortavan.etaoke.activity;

import static com.tortavan.etaoke.AppRun.app;
import static com.tortavan.etaoke.AppRun.until;
import static com.tortavan.etaoke.activity.OrderSetsTest.confirm;
import static com.tortavan.etaoke.activity.OrderSetsTest.order;
import static com.tortavan.etaoke.activity.OrderSetsTest.orders;
import static com.tortavan.etaoke.activity.OrderSetsTest.row;
import static com.tortavan.etaoke.activity.OrderSetsTest.rows;
import static com.tortavan.etaoke.activity.OrderSetsTest.tile;
import static com.tortavan.etaoke.AppRun.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.view.inputmethod.InputMethodManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tortavan.etaoke.AppRun;
import com.tortavan.etaoke.R;
import com.tortavan.etaoke.app.TortavanApplication;
import com.tortavan.etaoke.activity.orders.InsideOrdersActivity;
import com.tortavan.etaoke.activity.orders.InsideOrdersConfirmActivity;
import com.tortavan.etaoke.activity.orders.InsideOrdersInteractionActivity;
import com.tortavan.etaoke.activity.pay.ReceiptScanActivity;
import com.tortavan.etaoke.manager.PrinterManager;
import com.tortavan.etaoke.model.InsideReceiptWay;
import com.tortavan.etaoke.model.ReceiptPayInfo;
import com.tortavan.etaoke.serialize.DataPref;

import android_serialport_api.SimulatedTerminal;
import cn.zenvavan.pos.sdk.impl.WeiposImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowDialog;

/** Dine-in orders (堂食): the list from the dashboard tile, the detail's accept / refuse / pay / complete / print. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OrderInsideTest.Keyboard.class)
public class OrderInsideTest {

	/** As on a device: hiding a soft keyboard that is not shown reports false. */
	@Implements(InputMethodManager.class)
	public static class Keyboard extends ShadowInputMethodManager {
		@Implementation
		@Override
		protected boolean hideSoftInputFromWindow(IBinder windowToken, int flags, ResultReceiver resultReceiver) {
			// Reads visibility before the super call hides the keyboard, so the result tells
			// whether a keyboard was actually shown.
			boolean shown = isSoftInputVisible();
			super.hideSoftInputFromWindow(windowToken, flags, resultReceiver);
			return shown;
		}
	}

	private DataPref pref;

	@Before
	public void setUp() throws Exception {
		AppRun.server();
		AppRun.loggedIn();
		pref = DataPref.getInstance(app());
		// Marks the three dine-in guides as already seen; one test turns the list guide back on.
		pref.setIsFirstInside(false);
		pref.setIsFirstInsideDetail(false);
		pref.setIsFirstInsideReceipt(false);
	}

	/** Lets requests still running answer, then logs out as the app does, so later tests start logged out. */
	@After
	public void tearDown() {
		// Waits 300 ms so responses still in flight land before logging out.
		AppRun.idle(300);
		DataPref.getInstance(app()).clearAccountInfo();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private OrderInsideActivity openList() {
		MainActivity main = AppRun.start(MainActivity.class);
		tile(main, 1003);
		return AppRun.next(OrderInsideActivity.class);
	}

	private OrderInsideDetailActivity openDetail(OrderInsideActivity list, int i) {
		ListView lv = (ListView) list.findViewById(R.id.lv_order);
		// Rows arrive asynchronously, so waits until position i exists.
		until(() -> rows(lv) > i);
		row(lv, i).performClick();
		OrderInsideDetailActivity detail = AppRun.next(OrderInsideDetailActivity.class);
		// A filled order number means the detail has loaded.
		until(() -> text(detail, R.id.order_no).length() > 0);
		return detail;
	}

	@Test
	public void listByTabWithCountsPagingRefreshAndUnreadBadge() {
		JsonObject pending = order("inside_orders", "T202612150001");
		// Adds 21 pending copies with numbers ending 10 to 30, so together with the seeded order
		// 22 are pending.
		for (int i = 10; i < 31; i++) {
			JsonObject o = pending.deepCopy();
			o.addProperty("order_number", "T2026121400" + i);
			o.addProperty("order_time", "2026-12-14 08:" + i + ":00");
			orders("inside_orders").add(o);
		}
		pref.setIsFirstInside(true);
		OrderInsideActivity list = openList();
		((View) list.findViewById(R.id.iv_inside_guide).getParent()).performClick();
		ListView lv = (ListView) list.findViewById(R.id.lv_order);
		TextView badge = (TextView) list.findViewById(R.id.tv_unhandle_num);
		until(() -> rows(lv) == 20);
		// The badge and the application's unread set count all 22 pending orders, although one
		// page shows only 20.
		assertEquals("22", badge.getText().toString());
		assertEquals(22, TortavanApplication.newTangShiOrders.size());
		HeaderViewListAdapter a = (HeaderViewListAdapter) lv.getAdapter();
		// The last adapter position is the footer; tapping it loads the second page.
		a.getView(a.getCount() - 1, null, lv).performClick();
		until(() -> rows(lv) == 22);

		for (int i = 10; i < 31; i++) {
			// Status 4 is refused, as the refuse test shows, so these copies leave the pending
			// tab.
			order("inside_orders", "T2026121400" + i).addProperty("status", 4);
		}
		list.onRefresh();
		// After the refresh only the seeded order is pending, and the badge drops to 1.
		until(() -> rows(lv) == 1);
		assertEquals("1", badge.getText().toString());
		assertTrue(TortavanApplication.newTangShiOrders.contains("T202612150001"));

		list.findViewById(R.id.tv_success_status).performClick();
		until(() -> rows(lv) == 1 && ((TextView) row(lv, 0).findViewById(R.id.view_order_inside_table_no)).getText().toString().contains("B1"));
		list.findViewById(R.id.tv_fail_status).performClick();
		// The refused tab shows the first 20 of the 21 refused copies.
		until(() -> rows(lv) == 20);
		list.findViewById(R.id.tv_accept_status).performClick();
		// The accepted tab has no orders, so the list is hidden.
		until(() -> lv.getVisibility() == View.GONE);
	}

	@Test
	public void acceptWithTableGuestsAndWaiterThenCashThenComplete() {
		OrderInsideActivity list = openList();
		OrderInsideDetailActivity detail = openDetail(list, 0);
		assertEquals("T202612150001", text(detail, R.id.order_no));
		// Opening the detail marks the order read and empties the unread set.
		assertTrue(TortavanApplication.newTangShiOrders.isEmpty());

		detail.findViewById(R.id.operation_accept).performClick();
		Dialog query = ShadowDialog.getLatestDialog();
		((EditText) query.findViewById(R.id.et_deskno)).setText("A5");
		query.findViewById(R.id.et_meal_num).requestFocus();
		((EditText) query.findViewById(R.id.et_meal_num)).setText("4");
		query.findViewById(R.id.tv_input_waitstaff).performClick();
		GridView staff = (GridView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.gv_waitstaff);
		// Picks the second waiter in the grid, saved as waitstaff_id 2.
		staff.getAdapter().getView(1, null, staff).performClick();
		query.findViewById(R.id.btn_waitstaff_ok).performClick();
		JsonObject o = order("inside_orders", "T202612150001");
		// Status 2 means accepted; the table, guest count and waiter are saved with it.
		until(() -> o.get("status").getAsInt() == 2);
		assertEquals("A5", o.get("table_no").getAsString());
		assertEquals(4, o.get("customer_count").getAsInt());
		assertEquals(2, o.get("waitstaff_id").getAsInt());
		// Once accepted, the same button becomes the receipt action.
		until(() -> text(detail, R.id.operation_accept).equals(app().getString(R.string.receipt)));
		assertEquals("小孙", text(detail, R.id.view_order_inside_waitstaff_no));
		assertEquals("4人就餐", text(detail, R.id.view_order_inside_custom_num));

		detail.findViewById(R.id.operation_accept).performClick();
		// Payment way 1 is taken by cash; after confirming, the order is paid with
		// paymentmethod_id 1.
		way(1);
		confirm();
		until(() -> text(detail, R.id.operation_accept).equals(app().getString(R.string.complete)));
		assertTrue(o.get("is_paid").getAsBoolean());
		assertEquals(1, o.get("paymentmethod_id").getAsInt());

		detail.findViewById(R.id.operation_accept).performClick();
		confirm();
		until(() -> detail.findViewById(R.id.operate_layout).getVisibility() == View.GONE);
		// Completing sets status 3 and hides the whole action bar.
		assertEquals(3, o.get("status").getAsInt());
		assertEquals("已完成", text(detail, R.id.order_status));
		detail.onBackPressed();
		// The detail's result is handed back to the list, which reloads; with nothing left
		// pending, the list is hidden.
		shadowOf(list).receiveResult(shadowOf(list).peekNextStartedActivityForResult().intent,
				shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		ListView lv = (ListView) list.findViewById(R.id.lv_order);
		until(() -> lv.getVisibility() == View.GONE);
	}

	/** Picks a way in the app's sheet of receipt ways. */
	private static void way(int paymentId) {
		// Waits for the sheet of ways: a showing dialog that is neither the accept dialog nor an
		// alert with a positive button.
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btn_waitstaff_ok) == null
				&& ShadowDialog.getLatestDialog().findViewById(android.R.id.button1) == null);
		ViewGroup rows = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		// The content's first child holds one row per way, each tagged with its InsideReceiptWay.
		rows = (ViewGroup) rows.getChildAt(0);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (rows.getChildAt(i).getTag() instanceof InsideReceiptWay
					&& ((InsideReceiptWay) rows.getChildAt(i).getTag()).getPayment_id() == paymentId) {
				rows.getChildAt(i).performClick();
				return;
			}
		}
		// Fails the test when no row carries the payment id.
		throw new AssertionError("no way " + paymentId);
	}

	@Test
	public void refuseSendsSixAndShowsRefusedAsFinalAndAChangeElsewhereIsAConflict() {
		OrderInsideActivity list = openList();
		OrderInsideDetailActivity detail = openDetail(list, 0);
		// Completes the order on the server behind the detail's back, so the refusal meets a state
		// conflict and the server's message shows.
		order("inside_orders", "T202612150001").addProperty("status", 3);
		detail.findViewById(R.id.operation_refuse).performClick();
		confirm();
		until(() -> "订单已是已完成状态".equals(toast()));

		order("inside_orders", "T202612150001").addProperty("status", 1);
		detail.findViewById(R.id.operation_refuse).performClick();
		confirm();
		until(() -> detail.findViewById(R.id.operate_layout).getVisibility() == View.GONE);
		// Refusing sends status 4, and the detail shows the refused state as final with no
		// actions.
		assertEquals(4, order("inside_orders", "T202612150001").get("status").getAsInt());
		assertEquals("已拒绝", text(detail, R.id.order_status));
	}

	@Test
	public void collectByQrCode() {
		// Sets status 2 so the order shows under the accepted tab, ready for a receipt.
		order("inside_orders", "T202612150001").addProperty("status", 2);
		OrderInsideActivity list = openList();
		list.findViewById(R.id.tv_accept_status).performClick();
		ListView lv = (ListView) list.findViewById(R.id.lv_order);
		until(() -> rows(lv) == 1 && ((TextView) row(lv, 0).findViewById(R.id.view_order_inside_table_no)).getText().toString().contains("A3"));
		OrderInsideDetailActivity detail = openDetail(list, 0);
		detail.findViewById(R.id.operation_accept).performClick();
		// Way 10 collects by QR code and opens the scan screen, passing the amount and the type.
		way(10);
		ReceiptScanActivity scan = AppRun.next(ReceiptScanActivity.class);
		assertEquals("inside", scan.getIntent().getStringExtra("enter"));
		ReceiptPayInfo info = (ReceiptPayInfo) scan.getIntent().getSerializableExtra("payInfo");
		assertEquals(82.0, info.getAmount(), 0.001);
		assertEquals(2, info.getType());

		scan.findViewById(R.id.titlebar_right).performClick();
		// While the receipt is unpaid, checking shows a wait message; it is dismissed before the
		// server marks it paid.
		until(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
				&& "收款未完成，请等待".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
		ShadowDialog.getLatestDialog().dismiss();
		// Marks the receipt for this order paid on the server, so the next check succeeds.
		for (int i = 0; i < orders("receipts").size(); i++) {
			JsonObject p = orders("receipts").get(i).getAsJsonObject();
			if (p.get("order_id").getAsString().equals(info.getOrder_id())) {
				p.addProperty("pay_status", 1);
			}
		}
		scan.findViewById(R.id.titlebar_right).performClick();
		until(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_receipt_title_tip_tv) != null);
		confirm();
		assertTrue(scan.isFinishing());
		// The scan screen's result goes back to the detail, which reloads and shows the order
		// paid, with complete next.
		shadowOf(detail).receiveResult(shadowOf(detail).peekNextStartedActivityForResult().intent,
				shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		until(() -> text(detail, R.id.view_order_inside_is_payed).equals("微信支付/已支付"));
		assertEquals(app().getString(R.string.complete), text(detail, R.id.operation_accept));
	}

	@Test
	public void printOnTheTerminalsPrinter() {
		// the app runs on the POS terminal: its camera package is installed
		PackageInfo camera = new PackageInfo();
		camera.packageName = "com.zenvavan.camera";
		// Installing this camera package makes the app treat the device as the POS terminal, whose
		// printer is the serial port below.
		shadowOf(app().getPackageManager()).installPackage(camera);
		pref.setPrinterInside(PrinterManager.PRINT_INSIDE_CUSTOMER);
		try {
			OrderInsideActivity list = openList();
			OrderInsideDetailActivity detail = openDetail(list, 0);
			// Remembers the paper printed so far, so only this print's output is checked.
			String before = SimulatedTerminal.at("/dev/ttyMT3").getPaper();
			detail.findViewById(R.id.titlebar_right).performClick();
			confirm();
			until(() -> SimulatedTerminal.at("/dev/ttyMT3").getPaper().length() > before.length());
			String printed = SimulatedTerminal.at("/dev/ttyMT3").getPaper().substring(before.length());
			assertTrue(printed, printed.contains("T202612150001"));
			assertTrue(printed, printed.contains("水煮鱼"));
		} finally {
			// Restores the shared preferences, printer and terminal so later tests do not inherit
			// the terminal setup.
			pref.setIsWeipos(false);
			pref.setPrinterInside(PrinterManager.PRINT_INSIDE_ALL);
			PrinterManager.getInstance(null).closePrinter();
			WeiposImpl.as().destroy();
		}
	}

	/** Types a key on the screen's own keyboard. */
	private static void key(View keyboard, String key) {
		// Walks the keyboard's view tree and clicks every TextView whose text is exactly the key.
		if (keyboard instanceof TextView && ((TextView) keyboard).getText().toString().equals(key)) {
			keyboard.performClick();
		}
		for (int i = 0; keyboard instanceof ViewGroup && i < ((ViewGroup) keyboard).getChildCount(); i++) {
			key(((ViewGroup) keyboard).getChildAt(i), key);
		}
	}

	/** Searches the dishes by their first letters and adds the single match to the cart. */
	private static void addDish(InsideOrdersInteractionActivity order, String letters, String name) {
		View keyboard = order.findViewById(R.id.bottom_keyboard_bar);
		for (char c : letters.toCharArray()) {
			key(keyboard, String.valueOf(c));
		}
		ListView found = (ListView) order.findViewById(R.id.view_inside_search_suggest_lv);
		// Waits for the search to settle on exactly the one expected dish before adding it.
		until(() -> found.getVisibility() == View.VISIBLE && found.getAdapter().getCount() == 1 && name.equals(
				((TextView) found.getAdapter().getView(0, null, found).findViewById(R.id.item_dish_name_tv)).getText().toString()));
		found.getAdapter().getView(0, null, found).performClick();
	}

	/** The cart's rows as the screen shows them: 0 the totals header, then the dishes. */
	private static View cart(InsideOrdersInteractionActivity order, int position) {
		ListView lv = (ListView) order.findViewById(R.id.view_inside_shopcar_lv);
		// Unwraps any header adapter so that position 0 is the wrapped adapter's totals row, not a
		// list header.
		android.widget.ListAdapter a = lv.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() : lv.getAdapter();
		return a.getView(position, null, lv);
	}

	/**
	 * The intent that started the order form, kept so the form's result can be handed back to the
	 * list.
	 */
	private Intent tableIntent;

	private InsideOrdersInteractionActivity openTable(OrderInsideActivity list) {
		list.findViewById(R.id.tv_orders_inside_btn).performClick();
		// Peeks, leaving the started intent in the queue, before the form is brought up.
		tableIntent = shadowOf(list).peekNextStartedActivityForResult().intent;
		InsideOrdersInteractionActivity order = AppRun.next(InsideOrdersInteractionActivity.class);
		AppRun.idle(300);
		return order;
	}

	@Test
	public void orderForATableAppearsInTheList() {
		pref.setBusiness(true);
		OrderInsideActivity list = openList();
		InsideOrdersInteractionActivity order = openTable(list);
		addDish(order, "SZ", "水煮鱼");
		addDish(order, "SMT", "酸梅汤");
		// Cart row 1 is the latest dish added, 酸梅汤, so one more gives 3 items: 58 + 2 × 8 = 74.
		cart(order, 1).findViewById(R.id.item_dish_add_iv).performClick();
		order.findViewById(R.id.btn_order_confirm).performClick();
		InsideOrdersConfirmActivity confirm = AppRun.next(InsideOrdersConfirmActivity.class);
		assertEquals("3份", text(confirm, R.id.view_inside_dish_number_tv));
		assertEquals("￥74.00", text(confirm, R.id.view_inside_total_price_tv));
		((EditText) confirm.findViewById(R.id.view_inside_orders_desk_et)).setText("C2");
		((EditText) confirm.findViewById(R.id.view_inside_orders_number_et)).setText("2");
		shadowOf(confirm).setCurrentFocus(confirm.findViewById(R.id.view_inside_orders_phone_et));
		((EditText) confirm.findViewById(R.id.view_inside_orders_phone_et)).setText("13900001111");
		// The waiter row shows only after the fields are filled, so it is awaited before it is
		// tapped.
		until(() -> confirm.findViewById(R.id.ll_wait_staff).getVisibility() == View.VISIBLE);
		confirm.findViewById(R.id.tv_input_waitstaff).performClick();
		GridView staff = (GridView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.gv_waitstaff);
		staff.getAdapter().getView(0, null, staff).performClick();
		confirm.findViewById(R.id.btn_order_confirm).performClick();
		until(confirm::isFinishing);
		// The new order's number comes back in the confirm screen's result intent.
		String number = shadowOf(confirm).getResultIntent().getStringExtra("order_number");
		JsonObject o = order("inside_orders", number);
		assertEquals("C2", o.get("table_no").getAsString());
		assertEquals(2, o.get("customer_count").getAsInt());
		assertEquals(1, o.get("waitstaff_id").getAsInt());
		assertEquals("13900001111", o.get("contact_number").getAsString());
		// Two distinct dishes are sent, whatever their quantities.
		assertEquals(2, o.getAsJsonArray("dishes").size());

		// Results pass back step by step: confirm to the order form, which finishes, then the form
		// to the list, which then shows the new table.
		shadowOf(order).receiveResult(shadowOf(order).peekNextStartedActivityForResult().intent,
				shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
		assertTrue(order.isFinishing());
		shadowOf(list).receiveResult(tableIntent, shadowOf(order).getResultCode(), shadowOf(order).getResultIntent());
		ListView lv = (ListView) list.findViewById(R.id.lv_order);
		until(() -> rows(lv) == 1 && ((TextView) row(lv, 0).findViewById(R.id.view_order_inside_table_no)).getText().toString().contains("C2"));
	}

	/** A dish sold out meanwhile leaves the cart when the order is sent; the table typed for this order stays. */
	@Test
	public void aDishSoldOutOnSubmitLeavesTheCartAndTheTypedTableStays() {
		pref.setBusiness(true);
		// Stores table A1 as the saved place-order info; the table typed on the confirm screen
		// must win over it.
		pref.setInsidePlaceOrderInfo("A1", "", "");
		InsideOrdersInteractionActivity order = openTable(openList());
		addDish(order, "SZ", "水煮鱼");
		addDish(order, "SMT", "酸梅汤");
		order.findViewById(R.id.btn_order_confirm).performClick();
		InsideOrdersConfirmActivity confirm = AppRun.next(InsideOrdersConfirmActivity.class);
		((EditText) confirm.findViewById(R.id.view_inside_orders_desk_et)).setText("C2");
		((EditText) confirm.findViewById(R.id.view_inside_orders_number_et)).setText("2");
		((EditText) confirm.findViewById(R.id.view_inside_orders_phone_et)).setText("13900001111");
		for (int i = 0; i < orders("dishes").size(); i++) {
			JsonObject dish = orders("dishes").get(i).getAsJsonObject();
			if (dish.get("name").getAsString().equals("酸梅汤")) {
				// Takes 酸梅汤 off sale on the server after it is already in the cart.
				dish.addProperty("status", 0);
			}
		}
		confirm.findViewById(R.id.btn_order_confirm).performClick();
		// The server's refusal drops the sold-out dish, leaving 1 item, and the typed table C2 is
		// still shown.
		until(() -> text(confirm, R.id.view_inside_dish_number_tv).equals("1份"));
		assertEquals("C2", text(confirm, R.id.view_inside_orders_desk_et));
	}

	private static String totals(InsideOrdersInteractionActivity order) {
		View head = cart(order, 0);
		// Joins the header's total price and item count, e.g. "58.00元/1份".
		return ((TextView) head.findViewById(R.id.item_inside_shopcar_title_price_tv)).getText() + "/"
				+ ((TextView) head.findViewById(R.id.item_inside_shopcar_title_number_tv)).getText();
	}

	@Test
	public void cartTotalsFollowEachAddAndRemove() {
		pref.setBusiness(true);
		InsideOrdersInteractionActivity order = openTable(openList());
		addDish(order, "SZ", "水煮鱼");
		assertEquals("58.00元/1份", totals(order));
		// Two more taps on row 1 give 3 × 58 = 174.
		cart(order, 1).findViewById(R.id.item_dish_add_iv).performClick();
		cart(order, 1).findViewById(R.id.item_dish_add_iv).performClick();
		assertEquals("174.00元/3份", totals(order));
		addDish(order, "SMT", "酸梅汤");
		assertEquals("182.00元/4份", totals(order));
		// adding a dish again from the search counts it up
		addDish(order, "SZ", "水煮鱼");
		// Adding the same dish again from search counts it up and brings it back to row 1: 4 × 58
		// + 8 = 240.
		assertEquals("240.00元/5份", totals(order));
		for (int i = 0; i < 4; i++) {
			// Four minus taps leave only 酸梅汤 at 8.00.
			cart(order, 1).findViewById(R.id.item_dish_mult_iv).performClick();
		}
		assertEquals("8.00元/1份", totals(order));
		assertTrue(order.findViewById(R.id.btn_order_confirm).isEnabled());
		// The last dish removed empties the cart, which disables confirm and brings back the
		// search tip.
		cart(order, 1).findViewById(R.id.item_dish_mult_iv).performClick();
		assertEquals(false, order.findViewById(R.id.btn_order_confirm).isEnabled());
		assertEquals(View.VISIBLE, order.findViewById(R.id.view_start_search_tip_tv).getVisibility());
	}

	/** The back key on the older form asks first; only the confirm drops the order. */
	@Test
	public void theBackKeyOnTheOlderFormAsksBeforeTheOrderIsDropped() {
		InsideOrdersActivity form = AppRun.start(InsideOrdersActivity.class);
		AppRun.idle(300);
		// A full back press, key down then key up, only asks for confirmation; the form stays open
		// until confirm() accepts.
		form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(form.isFinishing());
		confirm();
		assertTrue(form.isFinishing());
	}

	@Test
	public void theOlderFormSubmitsAnOrderTheSameWay() {
		InsideOrdersActivity form = AppRun.start(InsideOrdersActivity.class);
		EditText search = (EditText) form.findViewById(R.id.dish_search_input_et);
		ListView found = (ListView) form.findViewById(R.id.view_orders_takeout_dishes_search_suggest_lv);
		AppRun.idle(300);
		// Searching 米饭 twice adds it twice: 58 + 2 × 2 = 62 for 3 items.
		for (String name : new String[] { "水煮鱼", "米饭", "米饭" }) {
			search.setText(name);
			until(() -> found.getAdapter().getCount() == 1);
			found.getAdapter().getView(0, null, found).performClick();
		}
		assertEquals("3", text(form, R.id.orders_takeout_bottom_amount));
		assertEquals("￥62.00", text(form, R.id.orders_takeout_bottom_sum_price_tv));
		((EditText) form.findViewById(R.id.inside_customer_desk_num_input_et)).setText("D8");
		((EditText) form.findViewById(R.id.inside_customer_mobile_input_et)).setText("13900002222");
		form.findViewById(R.id.orders_takeout_bottom_submit_btn).performClick();
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_sum_price_tv) != null);
		// The summary dialog with the total must be confirmed before the order is posted and the
		// form finishes.
		confirm();
		until(form::isFinishing);
		JsonObject o = order("inside_orders", shadowOf(form).getResultIntent().getStringExtra("order_number"));
		assertEquals("D8", o.get("table_no").getAsString());
		assertEquals("13900002222", o.get("contact_number").getAsString());
		// Two distinct dishes are stored, the repeated one counted once.
		assertEquals(2, o.getAsJsonArray("dishes").size());
	}
}
