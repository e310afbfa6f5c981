/*
 * Drives the app's money-collecting screens against the local OpenApiServer, whose JSON state the
 * tests seed before opening a screen and read back afterwards. The cashier path runs from the
 * dashboard tile through the ways grid to the keypad. From there it goes either to the pay-code
 * screen, whose status check closes with a result handed back so the keypad prints and clears, or
 * to the camera scan screen, which is fed synthetic preview frames. The record, detail, older
 * pay-order and card-payment screens are checked the same way. Tests that pair the Bluetooth
 * printer leave it in the static field so tearDown can switch printing off again.
 */
package com.tortavan.etaoke.activity.pay;

import static com.tortavan.etaoke.AppRun.next;
import static com.tortavan.etaoke.AppRun.nextIntent;
import static com.tortavan.etaoke.AppRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.printer.bluetooth.android.BluetoothPrinter;
import com.tortavan.etaoke.AppRun;
import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.MainActivity;
import com.tortavan.etaoke.activity.OrderPayActivity;
import com.tortavan.etaoke.activity.OrderPayDetailActivity;
import com.tortavan.etaoke.activity.PaymentActivity;
import com.tortavan.etaoke.activity.TortavanBaseActivity;
import com.tortavan.etaoke.manager.PrinterManager;
import com.tortavan.etaoke.model.ReceiptOrder;
import com.tortavan.etaoke.net.URLManager;
import com.tortavan.etaoke.serialize.DataPref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import openapi.OpenApiServer;

/** Collecting money: the cashier tile, the keypad, the pay QR code, the records and the scan way. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptTest {

	/**
	 * Set only by printer(); tearDown reads it to know whether a test switched printing on and
	 * must turn it off before the next test.
	 */
	private static PrinterManager printers;

	@Before
	public void setUp() throws Exception {
		// Server and login come first because every screen opened later loads its data from that
		// server as the logged-in supplier.
		AppRun.server();
		AppRun.loggedIn();
		// Forces the cashier screen's first-visit guide to show, which ways() then dismisses by
		// tapping it, so every test starts from the same overlay state.
		DataPref.getInstance(AppRun.app()).setIsFirstReceiptEnter(true);
	}

	/** Switches off the printer a test paired: the print settings outlive the test. */
	@After
	public void tearDown() {
		// Null means no test paired a printer, so nothing is reset; clearing the field afterwards
		// keeps a later test from resetting a manager it never used.
		if (printers != null) {
			printers.setCurrentBluetoothPrintState(false);
			DataPref.getInstance(AppRun.app()).setBluetoothPrint(false);
			printers = null;
		}
	}

	private static JsonArray receipts() {
		// Reads the live array of the first supplier in the server state, so adding to or removing
		// from it changes what the app loads next.
		return OpenApiServer.state().getAsJsonArray("suppliers").get(0).getAsJsonObject().getAsJsonArray("receipts");
	}

	/** Payments held by the server: type 1 Alipay, 2 WeChat; paid (1) or waiting (2); paid that many days ago. */
	private static JsonObject payment(String id, int type, double amount, int status, int daysAgo) {
		JsonObject p = new JsonObject();
		// The day count is multiplied as a long, so large counts cannot overflow int; for example
		// 400 days puts the payment 34,560,000 seconds back, outside this month but inside "all".
		long paid = System.currentTimeMillis() / 1000 - daysAgo * 86400L;
		p.addProperty("order_id", id);
		p.addProperty("trade_id", "T" + id);
		p.addProperty("amount", amount);
		p.addProperty("type", type);
		p.addProperty("pay_status", status);
		// The order time is kept one minute before the pay time so the record is ordered before it
		// is paid.
		p.addProperty("order_time", paid - 60);
		p.addProperty("pay_time", paid);
		// Starts unread, so a test can tell that opening the detail screen marked it read on the
		// server.
		p.addProperty("is_read", false);
		p.addProperty("user_name", "王女士");
		receipts().add(p);
		return p;
	}

	/** The Bluetooth receipt printer, paired and switched on as the printer settings leave it. */
	private static BluetoothPrinter printer(Activity screen) {
		DataPref.getInstance(AppRun.app()).setBluetoothPrint(true);
		// The manager is kept in the static field before pairing, so tearDown can undo the print
		// state even if an assertion fails later.
		printers = PrinterManager.getInstance((TortavanBaseActivity) screen);
		printers.initPrintDevicesByDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:AA:BB:CC"),
				new Handler());
		printers.setCurrentBluetoothPrintState(true);
		// Tests search the text this printer reports through getPrinted for the order and trade
		// numbers.
		return BluetoothPrinter.getLast();
	}

	private static View row(final ListView list, final String orderId) {
		return row(list, R.id.view_item_receipt_order_id_tv, orderId);
	}

	/** The row of a list whose view shows the order number. */
	private static View row(final ListView list, final int id, final String orderId) {
		// A one-slot array lets the lambda hand its find out, since a lambda cannot assign a local
		// variable.
		final View[] row = new View[1];
		until(() -> {
			// Only children currently laid out are searched, and a later match overwrites an
			// earlier one; until() keeps polling while the list loads or scrolls the row in.
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView no = (TextView) list.getChildAt(i).findViewById(id);
				if (no != null && no.getText().toString().equals(orderId)) {
					row[0] = list.getChildAt(i);
				}
			}
			return row[0] != null;
		});
		return row[0];
	}

	/** Taps a business tile of the dashboard (its badge is tagged with the business id). */
	private static void tile(MainActivity main, int businessId) {
		final View root = main.getWindow().getDecorView();
		// The tag is the boxed Integer, so findViewWithTag matches by equals; the click goes to
		// the badge's grandparent, the tile itself.
		until(() -> root.findViewWithTag(businessId) != null);
		((View) root.findViewWithTag(businessId).getParent().getParent()).performClick();
	}

	/** The cashier screen, past its first-visit guide, with the ways from the server. */
	private static GridView ways() {
		tile(AppRun.start(MainActivity.class), 1004);
		// The guide set up in setUp covers this screen, and tapping the guide image's parent
		// dismisses it before the grid is used.
		ReceiptEnterActivity enter = next(ReceiptEnterActivity.class);
		((View) enter.findViewById(R.id.iv_inside_guide).getParent()).performClick();
		final GridView ways = (GridView) enter.findViewById(R.id.view_receipt_enter_gv);
		// Waits for three ways from the server; tests pick child 1 for the pay code and child 2
		// for scanning.
		until(() -> ways.getChildCount() == 3);
		return ways;
	}

	private static void keys(ReceiptCalcActivity calc, int... positions) {
		GridView keys = (GridView) calc.findViewById(R.id.view_calc_gv);
		for (int p : positions) {
			// Each tap builds the key's view fresh from the adapter and clicks it at that
			// position; the assertions below fix the layout, with positions 0 to 8 as digits 1 to
			// 9, 9 as 0, 10 as the point and 11 as plus.
			keys.performItemClick(keys.getAdapter().getView(p, null, keys), p, p);
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits for the dialog showing the view with the given id and returns it. */
	private static Dialog dialog(int id) {
		// The dialog must be showing and hold the wanted view, so an older dialog still reported
		// as latest is not taken.
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id) != null);
		return ShadowDialog.getLatestDialog();
	}

	private static String message(Dialog d) {
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	private static JsonObject receipt(String orderId) {
		for (JsonElement e : receipts()) {
			if (e.getAsJsonObject().get("order_id").getAsString().equals(orderId)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	@Test
	public void collectsAnAmountByAPayCodeOnceTheCustomerHasPaid() throws Exception {
		// Child 1 is the way whose orders the server keeps as type 1; keys 1, 2, point and 5 give
		// 12.5.
		ways().getChildAt(1).performClick();
		ReceiptCalcActivity calc = next(ReceiptCalcActivity.class);
		keys(calc, 0, 1, 10, 4);
		assertEquals("12.5", text(calc, R.id.view_calc_handler_show_tv));
		calc.findViewById(R.id.view_calc_handler_pay_tv).performClick();

		Intent toScan = nextIntent();
		ReceiptScanActivity scan = AppRun.start(ReceiptScanActivity.class, toScan);
		// The shown text carries four characters before the order number, which is cut off to find
		// the order the server created.
		String orderId = text(scan, R.id.view_receipt_order_id_tv).substring(4);
		JsonObject held = receipt(orderId);
		assertEquals(12.5, held.get("amount").getAsDouble(), 0);
		assertEquals(1, held.get("type").getAsInt());
		final ImageView qr = (ImageView) scan.findViewById(R.id.view_receipt_qrcode_iv);
		until(() -> qr.getDrawable() != null);
		Bitmap code = ((BitmapDrawable) qr.getDrawable()).getBitmap();
		// The code image is read back as pixels and decoded with ZXing, so the check covers the
		// picture itself and not only the text behind it.
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		assertEquals(held.get("pay_url").getAsString(), new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());

		// The first check runs while the order still waits for payment, so it gets the "waiting
		// for payment" dialog; its button only closes it and the screen stays open.
		scan.findViewById(R.id.titlebar_right).performClick();
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& message(ShadowDialog.getLatestDialog()).equals("订单等待支付中"));
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();

		// Marking the held order paid on the server makes the second check succeed, which finishes
		// the screen with RESULT_OK.
		held.addProperty("pay_status", 1);
		scan.findViewById(R.id.titlebar_right).performClick();
		dialog(R.id.dialog_receipt_title_tip_tv).findViewById(android.R.id.button1).performClick();
		assertTrue(scan.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		// The printer is paired on the keypad screen before the result is handed back, since that
		// screen prints when the result arrives.
		BluetoothPrinter printer = printer(calc);
		shadowOf(calc).receiveResult(toScan, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
		until(() -> printer.getPrinted().contains("T" + orderId));
		// After printing, the keypad's display is left empty for the next amount.
		assertEquals("", text(calc, R.id.view_calc_handler_show_tv));
	}

	private static String payAndToast(ReceiptCalcActivity calc) {
		// Clearing old toasts first means a null return shows that this tap raised none.
		ShadowToast.reset();
		calc.findViewById(R.id.view_calc_handler_pay_tv).performClick();
		return ShadowToast.getLatestToast() == null ? null : ((TextView) ((android.view.ViewGroup) ShadowToast
				.getLatestToast().getView()).getChildAt(0)).getText().toString();
	}

	@Test
	public void theKeypadKeepsAmountsToTwoDecimalsAddsTermsAndRefusesZeroEmptyOrTooMuch() {
		// Payment id 10 is the way whose orders are held as type 2, as the end of this test
		// checks.
		ReceiptCalcActivity calc = AppRun.start(ReceiptCalcActivity.class,
				new Intent().putExtra("title", "微信支付").putExtra("payment_id", 10));
		View clear = calc.findViewById(R.id.view_calc_handler_clear_tv);
		// Paying with nothing typed is refused, then a lone 0, then 50001, from keys 5, 0, 0, 0
		// and 1.
		assertEquals("请输入正确的数值", payAndToast(calc));
		keys(calc, 9);
		assertEquals("金额不能为0", payAndToast(calc));
		clear.performClick();
		keys(calc, 4, 9, 9, 9, 0);
		assertEquals("金额过高，无法收款", payAndToast(calc));
		clear.performClick();

		// A leading point becomes "0.", the second point is ignored and the third digit is
		// dropped, so 1, 2, 3 after it stay "0.12"; plus then turns the pay key into "=".
		keys(calc, 10, 10, 0, 1, 2, 11);
		assertEquals("0.12+", text(calc, R.id.view_calc_handler_show_tv));
		assertEquals("=", text(calc, R.id.view_calc_handler_pay_tv));
		assertEquals("请输入要加的数", payAndToast(calc));
		// Typing 3.87 and pressing "=" shows 0.12 + 3.87 = 3.99 and keeps the sum on the result
		// line; the digit 5 pressed after that is dropped because two decimals are already shown.
		keys(calc, 2, 10, 7, 6);
		assertEquals(null, payAndToast(calc));
		assertEquals("3.99", text(calc, R.id.view_calc_handler_show_tv));
		assertEquals("0.12+3.87=", text(calc, R.id.view_calc_result_show_tv));
		keys(calc, 4);
		assertEquals("3.99", text(calc, R.id.view_calc_handler_show_tv));

		calc.findViewById(R.id.view_calc_handler_pay_tv).performClick();
		ReceiptScanActivity scan = next(ReceiptScanActivity.class);
		JsonObject held = receipt(text(scan, R.id.view_receipt_order_id_tv).substring(4));
		assertEquals(3.99, held.get("amount").getAsDouble(), 0);
		assertEquals(2, held.get("type").getAsInt());
	}

	@Test
	public void reviewsTodaysRecordsOfAWayOpensOnePrintsItAndMarksItRead() {
		// Two paid payments today on different ways; only the first belongs to the way opened from
		// the first record title.
		JsonObject paid = payment("R1", 2, 20.5, 1, 0);
		payment("R2", 1, 10, 1, 0);
		ListView titles = (ListView) ((Activity) ways().getContext()).findViewById(R.id.view_receipt_record_lv);
		until(() -> titles.getChildCount() == 3);
		titles.getChildAt(0).performClick();
		ReceiptRecordActivity records = next(ReceiptRecordActivity.class);
		ListView list = (ListView) records.findViewById(R.id.view_receipt_record_lv);
		row(list, "R1").performClick();
		// One row, not counting header or footer views, shows that the record screen lists only
		// the chosen way's payments.
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

		Intent open = nextIntent();
		ReceiptDetailsActivity details = AppRun.start(ReceiptDetailsActivity.class, open);
		// Waits for the detail to load from the server before reading the trade number and the
		// read flag that loading set.
		until(() -> text(details, R.id.order_money).equals("20.50"));
		assertEquals("TR1", text(details, R.id.view_receipt_trade_id_tv));
		assertTrue(paid.get("is_read").getAsBoolean());
		BluetoothPrinter printer = printer(details);
		details.findViewById(R.id.titlebar_right).performClick();
		// Printing asks for confirmation; the printout must carry both the trade number and the
		// order number.
		dialog(android.R.id.button1).findViewById(android.R.id.button1).performClick();
		until(() -> printer.getPrinted().contains("TR1"));
		assertTrue(printer.getPrinted().contains("R1"));

		details.onBackPressed();
		// Leaving hands the order number back, so the list can know which record was opened.
		assertEquals("R1", shadowOf(details).getResultIntent().getStringExtra(ReceiptDetailsActivity.ORDER_NO));
	}

	/** Taps a tab and waits for its total and rows (the loading dialog gone). */
	private static void tab(ReceiptRecordActivity records, int tab, String total, String ids) {
		records.findViewById(tab).performClick();
		ListView list = (ListView) records.findViewById(R.id.view_receipt_record_lv);
		until(() -> {
			StringBuilder shown = new StringBuilder();
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				Object o = list.getAdapter().getItem(i);
				// Only ReceiptOrder items are added, so header or footer items do not enter the
				// space-separated ids.
				shown.append(o instanceof ReceiptOrder ? ((ReceiptOrder) o).getOrder_id() + " " : "");
			}
			// The loading dialog must be gone too, so the total and rows are read after the tab's
			// reply and not from the previous tab.
			return !ShadowDialog.getLatestDialog().isShowing() && shown.toString().trim().equals(ids)
					&& text(records, R.id.view_reveipt_total_amount_tv).equals(total);
		});
	}

	@Test
	public void totalsCountOnlyPaidRecordsOfTheWayForTodayThisMonthAndAll() {
		// Index 1 is removed before index 0, so both original receipts go and only the four added
		// below remain.
		receipts().remove(1);
		receipts().remove(0);
		payment("W1", 2, 20.5, 1, 0);
		payment("A1", 1, 10, 1, 0);
		payment("W2", 2, 7, 1, 400);
		payment("W3", 2, 99, 2, 0);

		ReceiptRecordActivity wechat = AppRun.start(ReceiptRecordActivity.class,
				new Intent().putExtra("payment_id", 10).putExtra("title", "微信支付"));
		// For way 10 the totals are today 20.50 from W1 alone, this month also 20.50 because W2 is
		// 400 days old, and all 27.50 from W1 plus W2; W3 is never counted because it is still
		// waiting.
		tab(wechat, R.id.view_receipt_record_today_tv, "20.50", "W1");
		tab(wechat, R.id.view_receipt_record_month_tv, "20.50", "W1");
		tab(wechat, R.id.view_receipt_record_all_tv, "27.50", "W1 W2");

		// Without a payment id every way is counted: today 20.50 + 10 = 30.50, and all adds W2 to
		// give 37.50.
		ReceiptRecordActivity all = AppRun.start(ReceiptRecordActivity.class);
		tab(all, R.id.view_receipt_record_today_tv, "30.50", "W1 A1");
		tab(all, R.id.view_receipt_record_all_tv, "37.50", "W1 A1 W2");
	}

	/** A camera preview frame (NV21, 320x240) showing a QR code with the text. */
	private static byte[] frame(String text) throws Exception {
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		// NV21 holds a full luma plane of 320 × 240 = 76,800 bytes followed by half as many chroma
		// bytes, 115,200 bytes in all; only the luma plane is drawn, which is what the QR decoder
		// reads.
		byte[] nv21 = new byte[320 * 240 * 3 / 2];
		for (int y = 0; y < 240; y++) {
			for (int x = 0; x < 320; x++) {
				// The 200 by 200 code is placed at x 60 and y 20, so it sits centred with 60
				// pixels to each side and 20 above and below.
				boolean dark = x >= 60 && x < 260 && y >= 20 && y < 220 && qr.get(x - 60, y - 20);
				nv21[y * 320 + x] = (byte) (dark ? 0 : 255);
			}
		}
		return nv21;
	}

	@Test
	public void collectsByScanningTheCustomersCodeAfterAnUnknownOneIsRefused() throws Exception {
		ways().getChildAt(2).performClick();
		ScanQRCodeActivity scan = next(ScanQRCodeActivity.class);
		SurfaceView preview = (SurfaceView) scan.findViewById(R.id.preview_view);
		ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf(preview).getFakeSurfaceHolder();
		// The surface callbacks are fired by hand so the scan screen opens its camera, as a real
		// surface would make it do.
		for (SurfaceHolder.Callback c : surface.getCallbacks()) {
			c.surfaceCreated(surface);
		}
		Camera camera = ReflectionHelpers.getField(scan, "mCamera");
		Camera.Parameters size = camera.getParameters();
		// The preview size is set to the frame's 320 by 240 so the scanner reads the frame buffer
		// with the layout frame() wrote.
		size.setPreviewSize(320, 240);
		camera.setParameters(size);

		shadowOf(camera).invokePreviewCallback(frame("SP0000000000"));
		// The first code is one the server does not accept, and its dialog must be closed before
		// the next frame is read.
		Dialog refused = dialog(R.id.view_verify_fail_tip_tv);
		assertEquals("二维码无效", ((TextView) refused.findViewById(R.id.view_verify_fail_tip_tv)).getText().toString());
		refused.findViewById(android.R.id.button1).performClick();

		shadowOf(camera).invokePreviewCallback(frame("SP8800000001"));
		Dialog paid = dialog(R.id.view_verify_success_amount_tv);
		assertEquals("￥36.00", ((TextView) paid.findViewById(R.id.view_verify_success_amount_tv)).getText().toString());
		// The second code is collected for 36.00, and the server marks the matching receipt paid.
		assertEquals(1, receipt("S202612150000001").get("pay_status").getAsInt());
		paid.findViewById(android.R.id.button1).performClick();
		assertTrue(scan.isFinishing());
	}

	@Test
	public void theOldPayOrderScreensListByStatusOpenPrintAndMarkReadAnOrder() {
		// Both guides are forced on, and each screen's guide button is tapped to get it out of the
		// way.
		DataPref.getInstance(AppRun.app()).setIsFirstPay(true);
		DataPref.getInstance(AppRun.app()).setIsFirstPayDetail(true);
		OrderPayActivity orders = AppRun.start(OrderPayActivity.class);
		orders.findViewById(R.id.btn_inside_guide).performClick();
		ListView list = (ListView) orders.findViewById(R.id.lv_order);
		View paid = row(list, R.id.tv_order_no, "P202612150001");
		assertEquals("66.50" + orders.getString(R.string.yuan),
				((TextView) paid.findViewById(R.id.tv_order_price)).getText().toString());
		// The tabs filter by status: the paying tab shows the second order and the paid tab shows
		// the first, still flagged new.
		orders.findViewById(R.id.tv_paying).performClick();
		row(list, R.id.tv_order_no, "P202612150002");
		orders.findViewById(R.id.tv_pay_success).performClick();
		View unread = row(list, R.id.tv_order_no, "P202612150001");
		assertEquals(View.VISIBLE, unread.findViewById(R.id.tv_new_flag).getVisibility());
		unread.performClick();

		Intent open = nextIntent();
		OrderPayDetailActivity detail = AppRun.start(OrderPayDetailActivity.class, open);
		detail.findViewById(R.id.btn_inside_guide).performClick();
		until(() -> text(detail, R.id.order_money).equals("66.50"));
		assertEquals(detail.getString(R.string.pay_success), text(detail, R.id.order_status));
		JsonObject held = OpenApiServer.state().getAsJsonArray("suppliers").get(0).getAsJsonObject()
				.getAsJsonArray("pay_orders").get(0).getAsJsonObject();
		// Opening the detail marked the server's first pay order read.
		assertTrue(held.get("is_read").getAsBoolean());
		BluetoothPrinter printer = printer(detail);
		detail.findViewById(R.id.titlebar_right).performClick();
		dialog(android.R.id.button1).findViewById(android.R.id.button1).performClick();
		until(() -> printer.getPrinted().contains("P202612150001"));

		detail.onBackPressed();
		// The status handed back is 1; passing it to the list clears the first order's new flag.
		assertEquals(1, shadowOf(detail).getResultIntent().getIntExtra(OrderPayDetailActivity.ORDER_STATUS, 0));
		shadowOf(orders).receiveResult(open, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		until(() -> row(list, R.id.tv_order_no, "P202612150001").findViewById(R.id.tv_new_flag).getVisibility() == View.GONE);
	}

	@Test
	public void theCardPaymentPageOpensForTheSupplierAndLeavingAsksFirst() throws Exception {
		// Points the card page at the local server's path, so the loaded address can be compared
		// exactly, with the supplier id added as a query.
		URLManager.paymentUrl = URLManager.OPEN_API_URL_PRE.replace("/v1/api", "/card/swiping");
		PaymentActivity payment = AppRun.start(PaymentActivity.class);
		WebView page = (WebView) payment.findViewById(R.id.payment_layout);
		assertEquals(URLManager.paymentUrl + "?supplierid=" + DataPref.getInstance(AppRun.app()).getSupplierId(),
				shadowOf(page).getLastLoadedUrl());
		payment.onBackPressed();
		// Back does not leave at once; it asks first, and confirming returns to the main screen.
		Dialog ask = dialog(android.R.id.button1);
		assertEquals("您确认要退出支付页面吗？", message(ask));
		ask.findViewById(android.R.id.button1).performClick();
		next(MainActivity.class);
	}
}
