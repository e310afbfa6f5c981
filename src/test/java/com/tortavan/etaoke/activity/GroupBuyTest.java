/*
 * Drives the group-buy verify screen under Robolectric against the in-process OpenApiServer. Each
 * test starts the server and logs in, opens the verify screen from the dashboard tile tagged 1005,
 * types a code on its keypad and reads the result dialog. It then checks the server's JSON state
 * for side effects, such as a coupon now marked used. The listing tests seed extra coupons before
 * any screen starts, reach OrderGroupBuyActivity from the verify screen's title bar, and page
 * through it.
 */
package com.tortavan.etaoke.activity;

import static com.tortavan.etaoke.AppRun.next;
import static com.tortavan.etaoke.AppRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tortavan.etaoke.AppRun;
import com.tortavan.etaoke.R;
import com.tortavan.etaoke.net.URLManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import openapi.OpenApiServer;

/** Group-buy coupons: verifying a code on the keypad and browsing the verified ones. */
@RunWith(RobolectricTestRunner.class)
public class GroupBuyTest {

	private static JsonObject supplier() {
		// Every helper and test here works on the first supplier. The returned object is the
		// server's live state rather than a copy, so edits made through it change what later
		// requests answer.
		return OpenApiServer.state().getAsJsonArray("suppliers").get(0).getAsJsonObject();
	}

	private static JsonObject coupon(String code) {
		for (JsonElement e : supplier().getAsJsonArray("coupons")) {
			if (e.getAsJsonObject().get("code").getAsString().equals(code)) {
				return e.getAsJsonObject();
			}
		}
		// Returns null for a code that is not seeded; callers dereference the result at once, so
		// only seeded codes may be passed.
		return null;
	}

	@Before
	public void setUp() throws Exception {
		AppRun.server();
		AppRun.loggedIn();
		// Opens business 1005 in the server state before any screen is started; the dashboard view
		// that verify() clicks carries the same tag 1005.
		for (JsonElement e : supplier().getAsJsonArray("businesses")) {
			if (e.getAsJsonObject().get("business_id").getAsInt() == 1005) {
				e.getAsJsonObject().addProperty("business_open_status", true);
			}
		}
	}

	/** The verify screen, from the dashboard's group-buy tile. */
	private static GroupBuyVerifyActivity verify() {
		MainActivity main = AppRun.start(MainActivity.class);
		final View root = main.getWindow().getDecorView();
		// The tile appears only after the dashboard loads, so until polls for it; the click then
		// goes to the tagged view's grandparent.
		until(() -> root.findViewWithTag(1005) != null);
		((View) root.findViewWithTag(1005).getParent().getParent()).performClick();
		return next(GroupBuyVerifyActivity.class);
	}

	/** Types on the keypad: digits, 'v' for verify; returns the result dialog or null. */
	private static Dialog type(GroupBuyVerifyActivity screen, String keys) {
		GridView pad = (GridView) screen.findViewById(R.id.gv_key_pad);
		// Remembers the dialog already showing, so the wait below recognises only a dialog raised
		// by these keys.
		Dialog before = ShadowDialog.getLatestDialog();
		for (char k : keys.toCharArray()) {
			// Maps keys to keypad positions: '1' to '9' become 0 to 8, '0' becomes 10 and 'v'
			// becomes 11; position 9 is never tapped. For example, "10v" taps positions 0, 10 and
			// 11.
			int p = k == 'v' ? 11 : k == '0' ? 10 : k - '1';
			pad.performItemClick(pad.getAdapter().getView(p, null, pad), p, p);
		}
		// No result dialog is awaited when the keys end without a verify, or when a toast is
		// already up, for example the empty-code refusal; null is returned then.
		if (!keys.endsWith("v") || ShadowToast.getLatestToast() != null) {
			return null;
		}
		// Waits for a new dialog that holds a status message, so a progress dialog shown in
		// between is not taken as the result.
		until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_status_message) != null);
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void aValidUnusedCodeIsVerifiedUsedAndItsDealShown() {
		GroupBuyVerifyActivity screen = verify();
		Dialog result = type(screen, "100000000001v");
		assertEquals("验证成功", text(result, R.id.tv_status_message));
		assertEquals("劵号：100000000001", text(result, R.id.tv_coupons_code));
		assertEquals("双人套餐 1 份", text(result, R.id.tv_group_buy_name));
		assertEquals("消费金额：￥88.00", text(result, R.id.tv_consume_price));
		assertTrue(coupon("100000000001").get("used").getAsBoolean());
		result.findViewById(R.id.btn_query_ok).performClick();
		assertFalse(result.isShowing());
	}

	@Test
	public void emptyUsedExpiredAndUnknownCodesAreRefused() {
		// Starts the verify screen directly; going through the dashboard is not needed here.
		GroupBuyVerifyActivity screen = AppRun.start(GroupBuyVerifyActivity.class);
		// Resetting makes the toast check inside type() and the assertion below see only this
		// step's toast.
		ShadowToast.reset();
		type(screen, "v");
		// The toast's view is a LinearLayout whose first child holds the message text.
		assertEquals("验证码不能为空", ((TextView) ((LinearLayout) ShadowToast.getLatestToast().getView()).getChildAt(0))
				.getText().toString());

		ShadowToast.reset();
		Dialog used = type(screen, "100000000002v");
		assertEquals("该券已使用", text(used, R.id.tv_status_message));
		assertEquals("四人套餐 1 份\n使用时间：2026-12-14 12:30:00\n使用分店：王记家常菜", text(used, R.id.tv_group_buy_name));
		assertEquals(View.GONE, used.findViewById(R.id.tv_consume_price).getVisibility());

		GroupBuyVerifyActivity again = AppRun.start(GroupBuyVerifyActivity.class);
		assertEquals("该券已过期", text(type(again, "100000000003v"), R.id.tv_status_message));
		// An expired code is refused without the server marking it used.
		assertFalse(coupon("100000000003").get("used").getAsBoolean());
		GroupBuyVerifyActivity unknown = AppRun.start(GroupBuyVerifyActivity.class);
		assertEquals("券码无效", text(type(unknown, "999v"), R.id.tv_status_message));
	}

	@Test
	public void verifiedCouponsAreListedTwentyAPageNewestFirst() {
		JsonArray coupons = supplier().getAsJsonArray("coupons");
		// Adds 21 used copies of coupon 100000000002. Suffixes 10 to 30 keep every code at twelve
		// digits, e.g. "2000000000" + 10 gives "200000000010", and give each copy a distinct order
		// number and time.
		for (int i = 10; i < 31; i++) {
			JsonObject c = coupon("100000000002").deepCopy();
			c.addProperty("code", "2000000000" + i);
			c.addProperty("order_no", "G2026120100" + i);
			c.addProperty("date", "2026-12-01 12:" + i + ":00");
			coupons.add(c);
		}
		verify().findViewById(R.id.titlebar_right).performClick();
		OrderGroupBuyActivity list = next(OrderGroupBuyActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.lv_order);
		// The adapter count includes the list's header and footer, hence minus 2; the first page
		// holds 20 coupons.
		until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() - 2 == 20);
		until(() -> rows.getChildCount() > 1);
		// Child 0 is the header, so child 1 is the first coupon row; the original coupon is
		// expected first because newest comes first.
		ViewGroup first = (ViewGroup) rows.getChildAt(1);
		assertEquals("100000000002", ((TextView) first.findViewById(R.id.tv_coupons_code)).getText().toString());

		((View) list.findViewById(R.id.footer_content).getParent()).performClick();
		// The second page brings the remaining 2 coupons, for 22 in all.
		until(() -> rows.getAdapter().getCount() - 2 == 22);
	}

	/** A page that fails to load leaves the rows shown; the next pull asks for that page again. */
	@Test
	public void aPageThatFailsToLoadKeepsTheRowsAndComesOnTheNextPull() {
		JsonArray coupons = supplier().getAsJsonArray("coupons");
		for (int i = 10; i < 31; i++) {
			JsonObject c = coupon("100000000002").deepCopy();
			c.addProperty("code", "2000000000" + i);
			c.addProperty("order_no", "G2026120100" + i);
			coupons.add(c);
		}
		verify().findViewById(R.id.titlebar_right).performClick();
		OrderGroupBuyActivity list = next(OrderGroupBuyActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.lv_order);
		until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() - 2 == 20);
		View more = (View) list.findViewById(R.id.footer_content).getParent();

		String api = URLManager.OPEN_API_URL_PRE;
		// Points the API base at a path the server does not answer, so the next-page request fails
		// and shows a toast.
		URLManager.OPEN_API_URL_PRE = api + "/unreachable";
		ShadowToast.reset();
		more.performClick();
		until(() -> ShadowToast.getLatestToast() != null);
		// Restores the base once the failure has surfaced, so the retry below reaches the server
		// again.
		URLManager.OPEN_API_URL_PRE = api;
		assertEquals(View.VISIBLE, rows.getVisibility());
		// The failed load leaves the 20 rows already shown in place.
		assertEquals(20, rows.getAdapter().getCount() - 2);

		more.performClick();
		// The retry asks for page two again and adds its 2 coupons.
		until(() -> rows.getAdapter().getCount() - 2 == 22);
	}
}
