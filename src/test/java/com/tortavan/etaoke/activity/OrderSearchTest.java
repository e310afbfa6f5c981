/*
 * Drives the order search screen under Robolectric against the test server that AppRun.server
 * starts, using OrderSetsTest's static helpers to read and edit that server's orders and to reach
 * list rows. Each test reaches the search screen through a list's search icon or by starting it
 * with a type extra. It then types a keyword, fires the search by the icon or the keyboard action,
 * and waits with until for the result list. Finally it clicks a row and checks the detail screen
 * or the intent that would start it.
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
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tortavan.etaoke.AppRun;
import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.pay.ReceiptDetailsActivity;
import com.tortavan.etaoke.serialize.DataPref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Order search (OrderSearchActivity) for each list type: the search, its pages and the found order's detail. */
@RunWith(RobolectricTestRunner.class)
public class OrderSearchTest {

	@Before
	public void setUp() throws Exception {
		// The server comes up first and the user is logged in before any screen starts.
		AppRun.server();
		AppRun.loggedIn();
		DataPref pref = DataPref.getInstance(app());
		pref.setIsFirstSets(false);
		// With the first-visit flags off, the list and detail screens skip their guide pages.
		// Otherwise each test would have to click through them before anything loads, as
		// OrderSetsTest's paging test does.
		pref.setIsFirstInside(false);
		pref.setIsFirstInsideDetail(false);
	}

	/** Lets requests still running answer, then logs out as the app does, so later tests start logged out. */
	@After
	public void tearDown() {
		AppRun.idle(300);
		DataPref.getInstance(app()).clearAccountInfo();
	}

	/** The search screen as a list's search icon opens it. */
	private static OrderSearchActivity open(int type) {
		// Here order_type goes in as an int; the receipt tests pass the String "1" plus payment_id
		// 0, and each caller keeps its own form.
		return AppRun.start(OrderSearchActivity.class, new Intent().putExtra("type", type).putExtra("order_type", 1));
	}

	/**
	 * Fills the keyword, clicks the search icon and waits until the result list shows exactly
	 * found rows. A result with any other count keeps it waiting instead of passing.
	 */
	private static ListView search(OrderSearchActivity search, String keyword, int found) {
		((EditText) search.findViewById(R.id.et_search)).setText(keyword);
		search.findViewById(R.id.iv_search).performClick();
		ListView lv = (ListView) search.findViewById(R.id.lv_search_result);
		// Checking visibility as well as the count proves the rows are shown, not only held in the
		// adapter.
		until(() -> rows(lv) == found && lv.getVisibility() == View.VISIBLE);
		return lv;
	}

	@Test
	public void reservationsFromTheListsIconWithPagingThenAcceptAndOpenOne() {
		JsonObject pending = order("sets_orders", "D202612150001");
		// i runs from 10 to 34, giving 25 copies. The two-digit i keeps each copy's order number,
		// minute and 11-digit mobile well formed and distinct, and only the copies carry the
		// searched remark.
		for (int i = 10; i < 35; i++) {
			JsonObject o = pending.deepCopy();
			o.addProperty("order_number", "D2026121300" + i);
			o.addProperty("order_time", "2026-12-13 08:" + i + ":00");
			o.addProperty("remark", "生日宴");
			o.addProperty("contact_mobile", "135000000" + i);
			orders("sets_orders").add(o);
		}
		MainActivity main = AppRun.start(MainActivity.class);
		tile(main, 1002);
		OrderSetsListActivity list = AppRun.next(OrderSetsListActivity.class);
		list.findViewById(R.id.iv_search).performClick();
		OrderSearchActivity search = AppRun.next(OrderSearchActivity.class);
		// The reservation list's icon opens the search with type 2.
		assertEquals(2, search.getIntent().getIntExtra("type", 0));

		// 25 copies match, and the first page holds 20 of them.
		ListView lv = search(search, "生日", 20);
		HeaderViewListAdapter a = (HeaderViewListAdapter) lv.getAdapter();
		// The adapter's last position is the paging footer, so clicking it loads the remaining 5
		// (20 + 5 = 25).
		a.getView(a.getCount() - 1, null, lv).performClick();
		until(() -> rows(lv) == 25);

		// Searching again on the same list must end with exactly 1 row: the untouched original
		// order, found by its mobile. This also shows the 25 earlier rows were replaced.
		search(search, "13544445555", 1);
		row(lv, 0).findViewById(R.id.btn_sets_accept).performClick();
		confirm();
		// Accepting goes through the confirm dialog. The server's status becomes 2, and the row
		// switches to its accepted layout.
		until(() -> order("sets_orders", "D202612150001").get("status").getAsInt() == 2);
		until(() -> row(lv, 0).findViewById(R.id.ll_accept_layout).getVisibility() == View.VISIBLE);

		row(lv, 0).findViewById(R.id.ll_sets_layout).performClick();
		OrderSetsDetailActivity detail = AppRun.next(OrderSetsDetailActivity.class);
		assertEquals("D202612150001", detail.getIntent().getStringExtra("order_number"));
		until(() -> "陈先生".equals(((TextView) detail.findViewById(R.id.tv_sets_contact)).getText().toString()));
	}

	@Test
	public void dineInFromTheListsIconOpensTheFoundOrder() {
		MainActivity main = AppRun.start(MainActivity.class);
		tile(main, 1003);
		OrderInsideActivity list = AppRun.next(OrderInsideActivity.class);
		list.findViewById(R.id.iv_search).performClick();
		OrderSearchActivity search = AppRun.next(OrderSearchActivity.class);
		ListView lv = search(search, "B1", 1);
		// The dine-in row itself is clickable, not an inner layout as in the reservation rows.
		row(lv, 0).performClick();
		OrderInsideDetailActivity detail = AppRun.next(OrderInsideDetailActivity.class);
		assertEquals("T202612140002", detail.getIntent().getStringExtra("order_number"));
		assertEquals(3, detail.getIntent().getIntExtra("ORDER_STATUS", 0));
		until(() -> "T202612140002".equals(((TextView) detail.findViewById(R.id.order_no)).getText().toString()));
	}

	@Test
	public void anEmptyKeywordAsksForOneAndFindsNothingElseNoMatch() {
		OrderSearchActivity search = open(OrderSearchActivity.TYPE_SETS);
		((EditText) search.findViewById(R.id.et_search)).setText("   ");
		search.findViewById(R.id.iv_search).performClick();
		assertEquals(app().getString(R.string.search_hint), toast());
		// After the toast, 200 ms of idling would let any request answer; a null adapter then
		// shows a blank keyword started no search.
		AppRun.idle(200);
		assertEquals(null, ((ListView) search.findViewById(R.id.lv_search_result)).getAdapter());

		((EditText) search.findViewById(R.id.et_search)).setText("nobody");
		search.findViewById(R.id.iv_search).performClick();
		// The no-match state is checked only once the progress dialog has closed, so it reflects
		// the answered request.
		until(() -> !search.progressDialog.isShowing());
		assertEquals(View.VISIBLE, search.findViewById(R.id.layout_order_search_no_data).getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.lv_search_result).getVisibility());
	}

	@Test
	public void takeoutOpensTheFoundOrdersDetail() {
		ListView lv = search(open(OrderSearchActivity.TYPE_TAKEOUT), "13911112222", 1);
		row(lv, 0).performClick();
		// nextIntent reads the started intent without creating the detail, so only the target
		// class and the order_number extra are checked.
		Intent detail = AppRun.nextIntent();
		assertEquals(OrderTakeoutDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("W202612150001", detail.getStringExtra("order_number"));
	}

	@Test
	public void payOrdersOpenTheFoundOrdersDetail() {
		ListView lv = search(open(OrderSearchActivity.TYPE_PAY), "13522223333", 1);
		row(lv, 0).performClick();
		Intent detail = AppRun.nextIntent();
		assertEquals(OrderPayDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("P202612150002", detail.getStringExtra("order_number"));
	}

	@Test
	public void groupBuyFindsTheVerifiedCoupon() {
		ListView lv = search(open(OrderSearchActivity.TYPE_GROUPBUY), "100000000002", 1);
		// contains allows other text around the code in that field.
		assertTrue(((TextView) row(lv, 0).findViewById(R.id.tv_coupons_code)).getText().toString().contains("100000000002"));
	}

	@Test
	public void receiptsOpenTheFoundReceiptsDetail() {
		OrderSearchActivity search = AppRun.start(OrderSearchActivity.class,
				new Intent().putExtra("type", 6).putExtra("order_type", "1").putExtra("payment_id", 0));
		ListView lv = search(search, "R202612140000002", 1);
		row(lv, 0).performClick();
		Intent detail = AppRun.nextIntent();
		assertEquals(ReceiptDetailsActivity.class.getName(), detail.getComponent().getClassName());
		// Receipt details get the number as order_id, not order_number.
		assertEquals("R202612140000002", detail.getStringExtra("order_id"));
	}

	/** A second search from the keyboard shows its own receipts only, not the first search's as well. */
	@Test
	public void aReceiptSearchFromTheKeyboardReplacesTheEarlierResults() {
		OrderSearchActivity search = AppRun.start(OrderSearchActivity.class,
				new Intent().putExtra("type", 6).putExtra("order_type", "1").putExtra("payment_id", 0));
		EditText keyword = (EditText) search.findViewById(R.id.et_search);
		ListView lv = (ListView) search.findViewById(R.id.lv_search_result);
		keyword.setText("R202612140000001");
		// The keyboard's search action fires the search in place of the icon.
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Waiting for the dialog to close as well makes the first response fully handled before
		// the second search.
		until(() -> rows(lv) == 1 && !search.progressDialog.isShowing());

		keyword.setText("R202612140000002");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		until(() -> !search.progressDialog.isShowing());
		// The extra idle gives a late append time to show. A count of 1 then proves the second
		// search replaced the first's rows rather than adding to them.
		AppRun.idle(200);
		assertEquals(1, rows(lv));
		row(lv, 0).performClick();
		assertEquals("R202612140000002", AppRun.nextIntent().getStringExtra("order_id"));
	}
}
