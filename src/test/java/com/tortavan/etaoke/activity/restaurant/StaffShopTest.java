package com.tortavan.etaoke.activity.restaurant;

import static com.tortavan.etaoke.AppRun.app;
import static com.tortavan.etaoke.AppRun.next;
import static com.tortavan.etaoke.AppRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tortavan.etaoke.AppRun;
import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.orders.InsideOrdersConfirmActivity;
import com.tortavan.etaoke.model.DishInfo;
import com.tortavan.etaoke.model.WaitStaffInfo;
import com.tortavan.etaoke.serialize.DataPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Waiters and the WeChat micro-shop (issue 19), from my store. */
@RunWith(RobolectricTestRunner.class)
public class StaffShopTest {

	@Before
	public void setUp() throws Exception {
		Field stored = DataPref.class.getDeclaredField("sInstance"); // the app's preferences of an earlier test
		stored.setAccessible(true);
		stored.set(null, null);
		AppRun.server();
		AppRun.loggedIn();
	}

	/** The active waiters the server holds, by name. */
	static String waiters() {
		StringBuilder names = new StringBuilder();
		for (JsonElement e : StoreTest.supplier().getAsJsonArray("waitstaff")) {
			JsonObject w = e.getAsJsonObject();
			if (w.get("active").getAsBoolean()) {
				names.append(names.length() > 0 ? "," : "").append(w.get("waitstaff_name").getAsString())
						.append(' ').append(w.get("waitstaff_number").getAsString());
			}
		}
		return names.toString();
	}

	/** The list's row of the waiter with the given name, as the list shows it (null while it shows none). */
	static View row(ListView list, String name) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof WaitStaffInfo && ((WaitStaffInfo) item).getWaitstaff_name().equals(name)) {
				return adapter.getView(i, null, list);
			}
		}
		return null;
	}

	static StaffManagerActivity staff() {
		StoreTest.myStore().findViewById(R.id.ll_staff_management).performClick();
		StaffManagerActivity staff = next(StaffManagerActivity.class);
		TextView count = (TextView) staff.findViewById(R.id.view_staff_number_tv);
		String two = app().getString(R.string.staff_number, 2);
		until(() -> count.getText().toString().equals(two));
		return staff;
	}

	/** Saves the edit screen the way its title bar does and hands its result back to the list. */
	static void save(StaffManagerActivity staff, Intent started, StaffEditActivity edit) {
		edit.findViewById(R.id.titlebar_right).performClick();
		until(() -> edit.isFinishing());
		shadowOf(staff).receiveResult(started, shadowOf(edit).getResultCode(), null);
	}

	@Test
	public void waitersAreAddedEditedAndDeletedAndTheDineInOrderOffersThem() throws Exception {
		StaffManagerActivity staff = staff();
		ListView list = (ListView) staff.findViewById(R.id.view_staff_record_lv);

		staff.findViewById(R.id.titlebar_right).performClick();
		Intent started = AppRun.nextIntent();
		StaffEditActivity edit = AppRun.start(StaffEditActivity.class, started);
		((EditText) edit.findViewById(R.id.view_staff_name_et)).setText("小王");
		((EditText) edit.findViewById(R.id.view_staff_number_et)).setText("003");
		save(staff, started, edit);
		assertEquals("小刘 001,小孙 002,小王 003", waiters());
		TextView count = (TextView) staff.findViewById(R.id.view_staff_number_tv);
		until(() -> count.getText().toString().equals(app().getString(R.string.staff_number, 3)));

		row(list, "小刘").performClick();
		started = AppRun.nextIntent();
		edit = AppRun.start(StaffEditActivity.class, started);
		EditText name = (EditText) edit.findViewById(R.id.view_staff_name_et);
		assertEquals("小刘", name.getText().toString());
		name.setText("刘师傅");
		save(staff, started, edit);
		assertEquals("刘师傅 001,小孙 002,小王 003", waiters());

		until(() -> list.getAdapter().getCount() > 0 && row(list, "刘师傅") != null);
		row(list, "小孙").performClick();
		started = AppRun.nextIntent();
		StaffEditActivity delete = AppRun.start(StaffEditActivity.class, started);
		delete.findViewById(R.id.view_staff_delete_btn).performClick();
		until(() -> delete.isFinishing());
		assertEquals("刘师傅 001,小王 003", waiters());

		InsideOrdersConfirmActivity order = AppRun.start(InsideOrdersConfirmActivity.class,
				new Intent().putExtra("data", new ArrayList<DishInfo>()));
		Field offered = InsideOrdersConfirmActivity.class.getDeclaredField("waitStaffList");
		offered.setAccessible(true);
		until(() -> order.findViewById(R.id.ll_wait_staff).getVisibility() == View.VISIBLE);
		StringBuilder names = new StringBuilder();
		for (Object w : (List<?>) offered.get(order)) {
			names.append(names.length() > 0 ? "," : "").append(((WaitStaffInfo) w).getWaitstaff_name())
					.append(' ').append(((WaitStaffInfo) w).getWaitstaff_number());
		}
		assertEquals(waiters(), names.toString());
	}

	/** With no waiters the add screen opens by itself; an empty name, then an empty number, is caught before sending. */
	@Test
	public void anEmptyNameOrNumberIsCaught() {
		for (JsonElement w : StoreTest.supplier().getAsJsonArray("waitstaff")) {
			w.getAsJsonObject().addProperty("active", false);
		}
		StoreTest.myStore().findViewById(R.id.ll_staff_management).performClick();
		next(StaffManagerActivity.class);
		StaffEditActivity edit = next(StaffEditActivity.class);
		edit.findViewById(R.id.titlebar_right).performClick();
		assertEquals(app().getString(R.string.staff_name_null), StoreTest.toast());
		((EditText) edit.findViewById(R.id.view_staff_name_et)).setText("小王");
		edit.findViewById(R.id.titlebar_right).performClick();
		assertEquals(app().getString(R.string.staff_number_null), StoreTest.toast());
		AppRun.idle(200);
		assertFalse(edit.isFinishing());
		assertEquals("", waiters());
	}
}
