package com.tortavan.etaoke.activity.pay;

import static com.tortavan.etaoke.AppRun.next;
import static com.tortavan.etaoke.AppRun.nextIntent;
import static com.tortavan.etaoke.AppRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tortavan.etaoke.AppRun;
import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import openapi.OpenApiServer;

/** Collecting money (issue 14): the cashier tile, the keypad, the pay QR code, the records and the scan way. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptTest {

	@Before
	public void setUp() throws Exception {
		AppRun.server();
		AppRun.loggedIn();
	}

	/** Taps a business tile of the dashboard (its badge is tagged with the business id). */
	private static void tile(MainActivity main, int businessId) {
		final View root = main.getWindow().getDecorView();
		until(() -> root.findViewWithTag(businessId) != null);
		((View) root.findViewWithTag(businessId).getParent().getParent()).performClick();
	}

	/** The cashier screen, past its first-visit guide, with the ways from the server. */
	private static GridView ways() {
		tile(AppRun.start(MainActivity.class), 1004);
		ReceiptEnterActivity enter = next(ReceiptEnterActivity.class);
		((View) enter.findViewById(R.id.iv_inside_guide).getParent()).performClick();
		final GridView ways = (GridView) enter.findViewById(R.id.view_receipt_enter_gv);
		until(() -> ways.getChildCount() == 3);
		return ways;
	}

	private static void keys(ReceiptCalcActivity calc, int... positions) {
		GridView keys = (GridView) calc.findViewById(R.id.view_calc_gv);
		for (int p : positions) {
			keys.performItemClick(keys.getAdapter().getView(p, null, keys), p, p);
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits for the dialog showing the view with the given id and returns it. */
	private static Dialog dialog(int id) {
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id) != null);
		return ShadowDialog.getLatestDialog();
	}

	private static String message(Dialog d) {
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	private static JsonObject receipt(String orderId) {
		JsonObject sup = OpenApiServer.state().getAsJsonArray("suppliers").get(0).getAsJsonObject();
		for (JsonElement e : sup.getAsJsonArray("receipts")) {
			if (e.getAsJsonObject().get("order_id").getAsString().equals(orderId)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	@Test
	public void collectsAnAmountByAPayCodeOnceTheCustomerHasPaid() {
		ways().getChildAt(1).performClick();
		ReceiptCalcActivity calc = next(ReceiptCalcActivity.class);
		keys(calc, 0, 1, 10, 4);
		assertEquals("12.5", text(calc, R.id.view_calc_handler_show_tv));
		calc.findViewById(R.id.view_calc_handler_pay_tv).performClick();

		Intent toScan = nextIntent();
		ReceiptScanActivity scan = AppRun.start(ReceiptScanActivity.class, toScan);
		String orderId = text(scan, R.id.view_receipt_order_id_tv).substring(4);
		JsonObject held = receipt(orderId);
		assertEquals(12.5, held.get("amount").getAsDouble(), 0);
		assertEquals(1, held.get("type").getAsInt());
		final ImageView qr = (ImageView) scan.findViewById(R.id.view_receipt_qrcode_iv);
		until(() -> qr.getDrawable() != null);

		scan.findViewById(R.id.titlebar_right).performClick();
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& message(ShadowDialog.getLatestDialog()).equals("订单等待支付中"));
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();

		held.addProperty("pay_status", 1);
		scan.findViewById(R.id.titlebar_right).performClick();
		dialog(R.id.dialog_receipt_title_tip_tv).findViewById(android.R.id.button1).performClick();
		assertTrue(scan.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		shadowOf(calc).receiveResult(toScan, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
		until(() -> held.get("is_read").getAsBoolean());
		assertEquals("", text(calc, R.id.view_calc_handler_show_tv));
	}

	private static String payAndToast(ReceiptCalcActivity calc) {
		ShadowToast.reset();
		calc.findViewById(R.id.view_calc_handler_pay_tv).performClick();
		return ShadowToast.getLatestToast() == null ? null : ((TextView) ((android.view.ViewGroup) ShadowToast
				.getLatestToast().getView()).getChildAt(0)).getText().toString();
	}

	@Test
	public void theKeypadKeepsAmountsToTwoDecimalsAddsTermsAndRefusesZeroEmptyOrTooMuch() {
		ReceiptCalcActivity calc = AppRun.start(ReceiptCalcActivity.class,
				new Intent().putExtra("title", "微信支付").putExtra("payment_id", 10));
		View clear = calc.findViewById(R.id.view_calc_handler_clear_tv);
		assertEquals("请输入正确的数值", payAndToast(calc));
		keys(calc, 9);
		assertEquals("金额不能为0", payAndToast(calc));
		clear.performClick();
		keys(calc, 4, 9, 9, 9, 0);
		assertEquals("金额过高，无法收款", payAndToast(calc));
		clear.performClick();

		keys(calc, 10, 10, 0, 1, 2, 11);
		assertEquals("0.12+", text(calc, R.id.view_calc_handler_show_tv));
		assertEquals("=", text(calc, R.id.view_calc_handler_pay_tv));
		assertEquals("请输入要加的数", payAndToast(calc));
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
}
