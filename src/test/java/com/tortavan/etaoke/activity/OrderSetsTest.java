/*
 * Tests table reservations and provides the static helpers OrderSearchTest imports. tile walks the
 * dashboard's view tree for a BusinessListener with a given code. row and rows read the list's
 * wrapped adapter, skipping header and footer. orders and order read and edit the test server's
 * state in place, which the server answers from. confirm and reason drive the app's dialog and
 * reason popup. Tests edit that state before or during a run to set up paging, changes made
 * elsewhere or conflicts, then check both screens and server state. Robolectric does not carry a
 * detail's result back to the list on its own, so openDetail records the list's intent in started
 * and back replays the result with receiveResult.
 */
package com.tortavan.etaoke.activity;

import static com.tortavan.etaoke.AppRun.toast;
import static com.tortavan.etaoke.AppRun.app;
import static com.tortavan.etaoke.AppRun.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tortavan.etaoke.AppRun;
import com.tortavan.etaoke.R;
import com.tortavan.etaoke.serialize.DataPref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import openapi.OpenApiServer;

/** Table reservations (订台): the list from the dashboard tile, the detail, accept / arrive / refuse with a reason. */
@RunWith(RobolectricTestRunner.class)
public class OrderSetsTest {

	@Before
	public void setUp() throws Exception {
		AppRun.server();
		AppRun.loggedIn();
	}

	/** Lets requests still running answer, then logs out as the app does, so later tests start logged out. */
	@After
	public void tearDown() {
		AppRun.idle(300);
		DataPref.getInstance(app()).clearAccountInfo();
	}

	/** The dashboard's tile of a business, clicked. */
	static void tile(MainActivity main, int businessId) {
		// The tile may not exist yet when the dashboard starts, so it waits until one is found,
		// then searches again to click it.
		until(() -> find(main.getWindow().getDecorView(), businessId) != null);
		find(main.getWindow().getDecorView(), businessId).performClick();
	}

	private static View find(View v, int businessId) {
		// Matches by click listener type and businessCode, not by view id; with codes such as 1002
		// and 1003 the first match in depth-first order wins.
		View.OnClickListener l = shadowOf(v).getOnClickListener();
		if (l instanceof MainActivity.BusinessListener && ((MainActivity.BusinessListener) l).businessCode == businessId) {
			return v;
		}
		// The instanceof test in the condition ends the loop at once for leaf views.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), businessId);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Row i of a list with header and footer, as the adapter builds it. */
	static View row(ListView lv, int i) {
		// i indexes the wrapped adapter, so headers don't shift it. The row is built fresh with a
		// null convertView, yet its listeners act on the activity as a shown row's would.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(i, null, lv);
	}

	static int rows(ListView lv) {
		// A list with no adapter yet, before its first load, counts as 0 rows; header and footer
		// are never counted.
		return lv.getAdapter() == null ? 0 : ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	static JsonArray orders(String key) {
		// Only the first supplier's array is used; tests add to it and change its objects, and
		// later server answers follow.
		return OpenApiServer.state().getAsJsonArray("suppliers").get(0).getAsJsonObject().getAsJsonArray(key);
	}

	static JsonObject order(String key, String no) {
		// A linear scan by order_number; it returns the first match, or null, on which callers'
		// get calls would throw.
		for (int i = 0; i < orders(key).size(); i++) {
			if (orders(key).get(i).getAsJsonObject().get("order_number").getAsString().equals(no)) {
				return orders(key).get(i).getAsJsonObject();
			}
		}
		return null;
	}

	/** Clicks the confirming button of the dialog the app shows. */
	static void confirm() {
		Dialog d = ShadowDialog.getLatestDialog();
		// button1 is the positive button of a platform AlertDialog.
		d.findViewById(android.R.id.button1).performClick();
	}

	/** Picks a reason in the reason popup. */
	static void reason(String text) {
		// The popup only opens after some delay, so it waits until it is showing before reading
		// its buttons.
		until(() -> shadowOf(app()).getLatestPopupWindow() != null && shadowOf(app()).getLatestPopupWindow().isShowing());
		ViewGroup reasons = (ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.reason_layout);
		for (int i = 0; i < reasons.getChildCount(); i++) {
			if (((Button) reasons.getChildAt(i)).getText().toString().equals(text)) {
				reasons.getChildAt(i).performClick();
				return;
			}
		}
		// Reached only if no button's text equals text exactly.
		throw new AssertionError("no reason " + text);
	}

	private OrderSetsListActivity openList() {
		MainActivity main = AppRun.start(MainActivity.class);
		tile(main, 1002);
		return AppRun.next(OrderSetsListActivity.class);
	}

	@Test
	public void listByTabWithPagingRefreshAndBadge() {
		// The original plus 21 copies (i 10 to 30) gives 22 pending orders: a first page of 20,
		// then 22 after paging.
		JsonObject pending = order("sets_orders", "D202612150001");
		for (int i = 10; i < 31; i++) {
			JsonObject o = pending.deepCopy();
			o.addProperty("order_number", "D2026121400" + i);
			o.addProperty("order_time", "2026-12-14 08:" + i + ":00");
			orders("sets_orders").add(o);
		}
		// Turning the flag on brings up the first visit's guide pages, which the two clicks below
		// pass through.
		DataPref.getInstance(app()).setIsFirstSets(true);
		OrderSetsListActivity list = openList();
		// the first visit's two guide pages, then the first load
		list.findViewById(R.id.btn_inside_guide).performClick();
		list.findViewById(R.id.btn_inside_guide).performClick();
		ListView lv = (ListView) list.findViewById(R.id.lv_sets_order);
		TextView badge = (TextView) list.findViewById(R.id.tv_unhandle_num);
		until(() -> rows(lv) == 20);
		assertEquals("20", badge.getText().toString());
		HeaderViewListAdapter a = (HeaderViewListAdapter) lv.getAdapter();
		a.getView(a.getCount() - 1, null, lv).performClick();
		until(() -> rows(lv) == 22);

		// handled elsewhere meanwhile: a refresh shows the 3 still pending
		for (int i = 10; i < 29; i++) {
			order("sets_orders", "D2026121400" + i).addProperty("status", 4);
		}
		// onRefresh is called directly in place of the pull gesture.
		list.onRefresh();
		until(() -> rows(lv) == 3);
		assertEquals("3", badge.getText().toString());

		list.findViewById(R.id.tv_accept_status).performClick();
		// The accepted tab holds the fixture's one accepted reservation.
		until(() -> rows(lv) == 1);
		assertEquals("13455556666", ((TextView) row(lv, 0).findViewById(R.id.tv_sets_phone)).getText().toString());
		list.findViewById(R.id.tv_fail_status).performClick();
		// The 19 status-4 copies fill the refused tab.
		until(() -> rows(lv) == 19);
		list.findViewById(R.id.tv_success_status).performClick();
		until(() -> lv.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, list.findViewById(R.id.layout_order_list_no_data).getVisibility());
		// The badge keeps the pending count whichever tab is shown.
		assertEquals("3", badge.getText().toString());
	}

	/** Opens the first row's detail from the list; returns it with the list's intent kept in started. */
	private OrderSetsDetailActivity openDetail(OrderSetsListActivity list, ListView lv) {
		until(() -> rows(lv) > 0);
		row(lv, 0).findViewById(R.id.ll_sets_layout).performClick();
		// The list's intent is peeked before AppRun.next builds the detail, then kept in started
		// for back.
		Intent intent = shadowOf(list).peekNextStartedActivityForResult().intent;
		OrderSetsDetailActivity detail = AppRun.next(OrderSetsDetailActivity.class);
		// The contact text being filled shows the detail has loaded.
		until(() -> ((TextView) detail.findViewById(R.id.tv_sets_contact)).getText().length() > 0);
		started = intent;
		return detail;
	}

	/**
	 * Set by openDetail and read by back, so each back must follow the openDetail for the same
	 * detail.
	 */
	private Intent started;

	private void back(OrderSetsListActivity list, Activity detail) {
		// receiveResult matches started to the list's request and passes the detail's result code
		// and intent to the list.
		shadowOf(list).receiveResult(started, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
	}

	@Test
	public void detailShowsTheReservationAcceptsThenMarksArrivedAndTheListFollows() {
		DataPref.getInstance(app()).setIsFirstSets(false);
		OrderSetsListActivity list = openList();
		ListView lv = (ListView) list.findViewById(R.id.lv_sets_order);
		TextView badge = (TextView) list.findViewById(R.id.tv_unhandle_num);
		OrderSetsDetailActivity detail = openDetail(list, lv);
		assertEquals("D202612150001", ((TextView) detail.findViewById(R.id.sets_no)).getText().toString());
		assertEquals("陈先生", ((TextView) detail.findViewById(R.id.tv_sets_contact)).getText().toString());
		assertEquals("6" + app().getString(R.string.people), ((TextView) detail.findViewById(R.id.tv_sets_people)).getText().toString());
		assertEquals("靠窗", ((TextView) detail.findViewById(R.id.tv_sets_remark)).getText().toString());
		assertEquals(1, ((ListView) detail.findViewById(R.id.lv_sets_log)).getAdapter().getCount());

		detail.findViewById(R.id.btn_sets_accept).performClick();
		confirm();
		until(() -> ((ListView) detail.findViewById(R.id.lv_sets_log)).getAdapter().getCount() == 2);
		assertEquals(2, order("sets_orders", "D202612150001").get("status").getAsInt());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_sets_accept).getVisibility());
		assertEquals(2, shadowOf(detail).getResultIntent().getIntExtra("order_status", 0));
		back(list, detail);
		// Back on the pending tab the accepted order is gone, leaving no rows and hiding the
		// badge.
		assertEquals(0, rows(lv));
		assertEquals(View.GONE, badge.getVisibility());

		list.findViewById(R.id.tv_accept_status).performClick();
		// Two accepted reservations now: the fixture's one and the order just accepted.
		until(() -> rows(lv) == 2);
		OrderSetsDetailActivity accepted = openDetail(list, lv);
		accepted.findViewById(R.id.btn_sets_arrive).performClick();
		confirm();
		// The result intent is only set once the server has answered the arrival.
		until(() -> shadowOf(accepted).getResultIntent() != null);
		assertEquals(3, order("sets_orders", "D202612150001").get("status").getAsInt());
		assertEquals(3, shadowOf(accepted).getResultIntent().getIntExtra("order_status", 0));
		back(list, accepted);
		until(() -> rows(lv) == 1);
	}

	@Test
	public void refuseFromTheDetailWithAReasonFromTheServersList() {
		DataPref.getInstance(app()).setIsFirstSets(false);
		OrderSetsListActivity list = openList();
		ListView lv = (ListView) list.findViewById(R.id.lv_sets_order);
		OrderSetsDetailActivity detail = openDetail(list, lv);
		detail.findViewById(R.id.btn_sets_refuse).performClick();
		reason("顾客取消");
		until(() -> order("sets_orders", "D202612150001").get("status").getAsInt() == 4);
		JsonObject o = order("sets_orders", "D202612150001");
		assertEquals("顾客取消", o.get("note").getAsString());
		// The reason's id and text are what the server stores for the refusal.
		assertEquals(2, o.get("note_id").getAsInt());
		// Both checks sit in one wait, since the detail updates only after the server answers.
		until(() -> View.GONE == detail.findViewById(R.id.ll_sets_unhandle).getVisibility()
				&& ((TextView) detail.findViewById(R.id.sets_statu)).getText().toString().equals("已取消"));
		assertEquals(4, shadowOf(detail).getResultIntent().getIntExtra("order_status", 0));
		back(list, detail);
		until(() -> lv.getVisibility() == View.GONE);
	}

	@Test
	public void rowsAcceptAndCancelWithAReason() {
		DataPref.getInstance(app()).setIsFirstSets(false);
		OrderSetsListActivity list = openList();
		ListView lv = (ListView) list.findViewById(R.id.lv_sets_order);
		until(() -> rows(lv) == 1);
		row(lv, 0).findViewById(R.id.btn_sets_accept).performClick();
		confirm();
		until(() -> lv.getVisibility() == View.GONE);
		assertEquals(2, order("sets_orders", "D202612150001").get("status").getAsInt());
		assertEquals(app().getString(R.string.update_order_state_success), toast());

		list.findViewById(R.id.tv_accept_status).performClick();
		until(() -> rows(lv) == 2);
		row(lv, 1).findViewById(R.id.btn_sets_cancel).performClick();
		reason("餐厅休息");
		// Cancelling removes the row from the accepted tab, leaving 1.
		until(() -> rows(lv) == 1);
		JsonObject o = order("sets_orders", "D202612140002");
		assertEquals(4, o.get("status").getAsInt());
		assertEquals(3, o.get("note_id").getAsInt());
		// Index 2 is the third log, written by this cancel after the order's two earlier entries.
		assertEquals("取消订台：餐厅休息", o.getAsJsonArray("order_logs").get(2).getAsJsonObject().get("modify_remark").getAsString());
	}

	@Test
	public void aReservationChangedElsewhereIsRefusedAsAConflict() {
		DataPref.getInstance(app()).setIsFirstSets(false);
		OrderSetsListActivity list = openList();
		ListView lv = (ListView) list.findViewById(R.id.lv_sets_order);
		until(() -> rows(lv) == 1);
		// The status is changed on the server behind the list, which still shows the order as
		// pending.
		order("sets_orders", "D202612150001").addProperty("status", 4);
		row(lv, 0).findViewById(R.id.btn_sets_accept).performClick();
		confirm();
		until(() -> app().getString(R.string.update_order_state_fail).equals(toast()));
		assertEquals(4, order("sets_orders", "D202612150001").get("status").getAsInt());
		// A single log shows the refused accept wrote nothing.
		assertEquals(1, order("sets_orders", "D202612150001").getAsJsonArray("order_logs").size());
	}
}
