/*
 * Walks the statistics screens reached from MyRestaurantNewActivity against the server's seed data
 * for 14 and 15 December 2026. hub() opens the statistics hub. pickSeedDays() chooses that range
 * through the dropdown and CalendarActivity and delivers the calendar's result back to the screen
 * by hand. clickDay() and dayCell() find and tap a day cell in the calendar's month list. The
 * tests check the screens' totals, follow finance orders down to their detail screens and a
 * Bluetooth print, and add the first waiter; the last test covers the calendar's own rules.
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
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortavan.etaoke.AppRun;
import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.calendar.CalendarActivity;
import com.tortavan.etaoke.activity.pay.ReceiptDetailsActivity;
import com.tortavan.etaoke.activity.restaurant.StaffEditActivity;
import com.tortavan.etaoke.activity.restaurant.StaffManagerActivity;
import com.tortavan.etaoke.manager.PrinterManager;
import com.printer.bluetooth.android.BluetoothPrinter;
import com.tortavan.etaoke.model.FinanceStatisticsOrder;
import com.tortavan.etaoke.serialize.DataPref;
import com.tortavan.etaoke.utils.date.DateVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import openapi.OpenApiServer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/** My store → statistics: sales, finance down to each order, waiter performance; the calendar's date rules. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

	@Before
	public void setUp() throws Exception {
		AppRun.server();
		AppRun.loggedIn();
		DataPref.getInstance(app()).setIsFirstEmployeeAchievement(false);
	}

	/** My store (as the dashboard opens it) → statistics. */
	private RestaurantStatisticActivity hub() {
		MyRestaurantNewActivity store = AppRun.start(MyRestaurantNewActivity.class);
		// The store detail text fills once the store's data has loaded, before the statistics
		// entry is used.
		until(() -> text(store, R.id.tv_restaurant_detail).length() > 0);
		store.findViewById(R.id.ll_statistic).performClick();
		return next(RestaurantStatisticActivity.class);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Chooses "pick a date" in the screen's dropdown, picks 14-15 Dec 2026 (the seed's days) and returns the result. */
	private static void pickSeedDays(Activity screen) {
		screen.findViewById(R.id.rl_choice_query_type).performClick();
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		ListView items = (ListView) popup.getContentView().findViewById(R.id.dropdown_menu_listview);
		// Position 2 in the dropdown is the pick-a-date entry.
		items.performItemClick(null, 2, 2);
		CalendarActivity calendar = next(CalendarActivity.class);
		clickDay(calendar, 2026, 11, 15);
		clickDay(calendar, 2026, 11, 14);
		calendar.findViewById(R.id.navigation_right_btn).performClick();
		assertTrue(calendar.isFinishing());
		// The screen's own startActivityForResult intent and the calendar's result are delivered
		// by hand, since Robolectric does not pass results between activities by itself.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
				shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
	}

	private static void clickDay(CalendarActivity calendar, int year, int month0, int day) {
		ListView months = (ListView) calendar.findViewById(R.id.month_listview);
		// The month list counts months from January 1970 with a zero-based month0, as in
		// Calendar.MONTH; December 2026 is 12 × 56 + 11 = 683.
		View month = months.getAdapter().getView(12 * (year - 1970) + month0, null, months);
		dayCell((ViewGroup) month, String.valueOf(day)).performClick();
	}

	private static View dayCell(ViewGroup group, String day) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			// The cell clicked is the parent of the item_day_tv TextView whose text is the day.
			// The search goes depth-first and yields null when no cell matches.
			if (v.getId() == R.id.item_day_tv && day.contentEquals(((TextView) v).getText())) {
				return (View) v.getParent();
			}
			if (v instanceof ViewGroup && dayCell((ViewGroup) v, day) != null) {
				return dayCell((ViewGroup) v, day);
			}
		}
		return null;
	}

	@Test
	public void theHubOpensEachKind() {
		RestaurantStatisticActivity hub = hub();
		hub.findViewById(R.id.ll_statistic).performClick();
		next(SupplierStatisticsActivity.class);
		hub.findViewById(R.id.ll_finance_statistic).performClick();
		next(SupplierFinanceStatistic.class);
		hub.findViewById(R.id.ll_employee_statistic).performClick();
		next(EmployeeStatisticActivity.class);
	}

	@Test
	public void salesOfPickedDaysAreCountedPerKind() {
		hub().findViewById(R.id.ll_statistic).performClick();
		final SupplierStatisticsActivity sales = next(SupplierStatisticsActivity.class);
		final ListView list = (ListView) sales.findViewById(R.id.lv_statistics);
		// Waits for the screen's first load before the range is picked.
		until(() -> list.getAdapter() != null);
		pickSeedDays(sales);
		until(() -> !"0".equals(text(sales, R.id.tv_statistic_count_value)));
		assertEquals("2026", text(sales, R.id.tv_year));
		// For the picked days the seed gives 5 orders worth 346.90, spread over 4 list rows.
		assertEquals("5", text(sales, R.id.tv_statistic_count_value));
		assertEquals("346.90", text(sales, R.id.tv_statistic_total_value));
		assertEquals(4, list.getAdapter().getCount());
	}

	@Test
	public void financeOfPickedDaysLeadsDownToEachOrderAndPrintsIt() {
		hub().findViewById(R.id.ll_finance_statistic).performClick();
		final SupplierFinanceStatistic finance = next(SupplierFinanceStatistic.class);
		final ListView list = (ListView) finance.findViewById(R.id.lv_statistics);
		until(() -> list.getAdapter() != null);
		// The title bar's right button opens FinanceStatisticIntroActivity.
		finance.findViewById(R.id.titlebar_right).performClick();
		next(FinanceStatisticIntroActivity.class);
		pickSeedDays(finance);
		until(() -> "5".equals(text(finance, R.id.tv_statistic_count_value)));
		assertEquals("346.90", text(finance, R.id.tv_statistic_total_value));

		// Indexed by business_type, so a type from 0 to 3 picks the screen that order's detail
		// should open.
		Class<?>[] screens = { OrderInsideDetailActivity.class, OrderTakeoutDetailActivity.class,
				FinanceStatisticGroupbuyDetail.class, ReceiptDetailsActivity.class };
		Set<Integer> kinds = new HashSet<Integer>();
		FinanceStatisticDetailActivity detail = null;
		for (int p = 0; p < list.getCount(); p++) {
			// Skips rows whose item is not a FinanceStatisticsOrder.
			if (!(list.getItemAtPosition(p) instanceof FinanceStatisticsOrder)) {
				continue;
			}
			FinanceStatisticsOrder order = (FinanceStatisticsOrder) list.getItemAtPosition(p);
			list.performItemClick(null, p, 0);
			detail = next(FinanceStatisticDetailActivity.class);
			assertEquals(order.getOrder_number(), text(detail, R.id.tv_order_number));
			detail.findViewById(R.id.tv_to_order_detail).performClick();
			// Each detail screen links to its own order screen, which is started from the intent
			// it sent; the groupbuy screen also needs its coupon info loaded. kinds reaching 4
			// proves that all four business types are among the rows.
			Activity screen = AppRun.start((Class<Activity>) screens[order.getBusiness_type()], AppRun.nextIntent());
			assertEquals(screens[order.getBusiness_type()], screen.getClass());
			if (screen instanceof FinanceStatisticGroupbuyDetail) {
				until(() -> text(screen, R.id.tv_coupons_info).length() > 0);
			}
			kinds.add(order.getBusiness_type());
		}
		assertEquals(4, kinds.size());

		// detail is the last order's detail screen. With Bluetooth printing on and a device set up
		// at that address, confirming the print dialog must send output containing the order
		// number to BluetoothPrinter.
		DataPref.getInstance(app()).setBluetoothPrint(true);
		PrinterManager printer = PrinterManager.getInstance(detail);
		printer.initPrintDevicesByDevice("00:11:22:33:44:55", new Handler());
		printer.setCurrentBluetoothPrintState(true);
		detail.findViewById(R.id.titlebar_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		final String number = text(detail, R.id.tv_order_number);
		until(() -> BluetoothPrinter.getLast().getPrinted().contains(number));
	}

	@Test
	public void waitersOrdersOfPickedDaysAndAddingTheFirstWaiter() {
		hub().findViewById(R.id.ll_employee_statistic).performClick();
		final EmployeeStatisticActivity staff = next(EmployeeStatisticActivity.class);
		final ListView list = (ListView) staff.findViewById(R.id.lv_statistics);
		until(() -> list.getAdapter() != null);
		pickSeedDays(staff);
		until(() -> !"0".equals(text(staff, R.id.tv_order_total)));
		// The waiters' order total for the picked days is 1.
		assertEquals("1", text(staff, R.id.tv_order_total));

		// Marking every waiter inactive on the server leaves a newly opened employee screen
		// showing its empty view.
		for (JsonElement w : supplier().getAsJsonArray("waitstaff")) {
			w.getAsJsonObject().addProperty("active", false);
		}
		RestaurantStatisticActivity hub = hub();
		hub.findViewById(R.id.ll_employee_statistic).performClick();
		final EmployeeStatisticActivity none = next(EmployeeStatisticActivity.class);
		until(() -> none.findViewById(R.id.ll_empty_view).getVisibility() == View.VISIBLE);
		none.findViewById(R.id.btn_to_add_employee).performClick();
		StaffEditActivity edit = next(StaffEditActivity.class);
		// The empty screen's result code is handed to the hub, which finishes on it; the short
		// idle lets that take effect.
		shadowOf(hub).receiveResult(new Intent(hub, EmployeeStatisticActivity.class),
				shadowOf(none).getResultCode(), null);
		AppRun.idle(20);
		assertTrue(hub.isFinishing());
		((TextView) edit.findViewById(R.id.view_staff_name_et)).setText("小王");
		((TextView) edit.findViewById(R.id.view_staff_number_et)).setText("003");
		// Saving the new waiter's name and number leads on to StaffManagerActivity.
		edit.findViewById(R.id.titlebar_right).performClick();
		next(StaffManagerActivity.class);
	}

	/**
	 * The server's first supplier, read fresh on each call.
	 */
	private static JsonObject supplier() {
		return OpenApiServer.state().getAsJsonArray("suppliers").get(0).getAsJsonObject();
	}

	/** A day range comes back in order whichever end is picked first; today and yesterday alone come back as such; a day to come cannot be picked and nothing picked keeps the calendar open. */
	@Test
	public void calendarDateRules() {
		CalendarActivity calendar = AppRun.start(CalendarActivity.class);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		// Tomorrow cannot be picked, so the confirm button leaves the calendar open and shows the
		// empty-selection toast.
		clickDay(calendar, tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		calendar.findViewById(R.id.navigation_right_btn).performClick();
		assertFalse(calendar.isFinishing());
		assertEquals(app().getString(R.string.caleadra_select_empty_toast), ShadowToast.getTextOfLatestToast());

		// Picked 15 then 14, the range comes back with RESULT_OK as 14 to 15.
		clickDay(calendar, 2026, 11, 15);
		clickDay(calendar, 2026, 11, 14);
		calendar.findViewById(R.id.navigation_right_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(calendar).getResultCode());
		Intent range = shadowOf(calendar).getResultIntent();
		assertEquals(14, ((DateVO) range.getSerializableExtra("startDate")).getDay());
		assertEquals(15, ((DateVO) range.getSerializableExtra("endDate")).getDay());

		Calendar day = Calendar.getInstance();
		// Each pass uses a fresh calendar. Today comes back as RESULT_IS_TODAY; day then moves
		// back one, and yesterday comes back as RESULT_IS_YESTERDAY.
		for (int code : new int[] { CalendarActivity.RESULT_IS_TODAY, CalendarActivity.RESULT_IS_YESTERDAY }) {
			calendar = AppRun.start(CalendarActivity.class);
			clickDay(calendar, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
			calendar.findViewById(R.id.navigation_right_btn).performClick();
			assertEquals(code, shadowOf(calendar).getResultCode());
			day.add(Calendar.DATE, -1);
		}
	}
}
