/*
 * Covers waiter management and the WeChat micro-shop settings, both reached from the store screen,
 * against server state reached through StoreTest.supplier(). Waiter tests add, rename and delete
 * through the edit screen, hand each result back to the list, and compare the server's active
 * waiters with what the list and the dine-in order screen offer. Shop tests fill the settings
 * form, feed a camera and a crop result carrying a written JPEG, and poll the commit button until
 * the upload lets it through. They then check the saved fields, the served banner bytes, and the
 * read-only state or preview address when the screen is opened again.
 */
package com.tortavan.etaoke.activity.restaurant;

import static com.tortavan.etaoke.AppRun.app;
import static com.tortavan.etaoke.AppRun.next;
import static com.tortavan.etaoke.AppRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Waiters and the WeChat micro-shop, from my store. */
@RunWith(RobolectricTestRunner.class)
public class StaffShopTest {

	@Before
	public void setUp() throws Exception {
		AppRun.server();
		AppRun.loggedIn();
	}

	/** The active waiters the server holds, by name. */
	static String waiters() {
		StringBuilder names = new StringBuilder();
		// Inactive waiters are skipped, so this returns an empty string when none are active;
		// names keep the server array's order, each followed by its number.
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
		// Searches adapter items rather than laid-out children and returns a newly built view for
		// the match, so a waiter is found even when its row is not on screen.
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
		// The server starts with two active waiters, so waiting for this count means the list has
		// loaded.
		String two = app().getString(R.string.staff_number, 2);
		until(() -> count.getText().toString().equals(two));
		return staff;
	}

	/** Saves the edit screen the way its title bar does and hands its result back to the list. */
	static void save(StaffManagerActivity staff, Intent started, StaffEditActivity edit) {
		edit.findViewById(R.id.titlebar_right).performClick();
		until(() -> edit.isFinishing());
		// Only the result code is handed back, with no data Intent, so whatever the list does next
		// rests on the code alone.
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
		// A new waiter is added to the end of the server array and shows up in waiters() straight
		// away.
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

		// The list reloads after the rename, so the next tap waits until the new name appears and
		// does not hit a stale row.
		until(() -> list.getAdapter().getCount() > 0 && row(list, "刘师傅") != null);
		row(list, "小孙").performClick();
		started = AppRun.nextIntent();
		StaffEditActivity delete = AppRun.start(StaffEditActivity.class, started);
		// Deleting finishes the edit screen without save(), and the server then drops the waiter
		// from the active ones.
		delete.findViewById(R.id.view_staff_delete_btn).performClick();
		until(() -> delete.isFinishing());
		assertEquals("刘师傅 001,小王 003", waiters());

		InsideOrdersConfirmActivity order = AppRun.start(InsideOrdersConfirmActivity.class,
				new Intent().putExtra("data", new ArrayList<DishInfo>()));
		// The confirm screen keeps its offered waiters in a private field, read by reflection
		// until the load fills it.
		Field offered = InsideOrdersConfirmActivity.class.getDeclaredField("waitStaffList");
		offered.setAccessible(true);
		List<?>[] got = new List<?>[1];
		until(() -> {
			try {
				return (got[0] = (List<?>) offered.get(order)) != null;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		assertEquals(View.VISIBLE, order.findViewById(R.id.ll_wait_staff).getVisibility());
		StringBuilder names = new StringBuilder();
		for (Object w : got[0]) {
			names.append(names.length() > 0 ? "," : "").append(((WaitStaffInfo) w).getWaitstaff_name())
					.append(' ').append(((WaitStaffInfo) w).getWaitstaff_number());
		}
		// The order screen must offer exactly the active waiters, in server order, in the same
		// "name number" form.
		assertEquals(waiters(), names.toString());
	}

	/** With no waiters the add screen opens by itself; an empty name, then an empty number, is caught before sending. */
	@Test
	public void anEmptyNameOrNumberIsCaught() {
		// With every waiter inactive, the staff screen opens the add screen by itself.
		for (JsonElement w : StoreTest.supplier().getAsJsonArray("waitstaff")) {
			w.getAsJsonObject().addProperty("active", false);
		}
		StoreTest.myStore().findViewById(R.id.ll_staff_management).performClick();
		next(StaffManagerActivity.class);
		StaffEditActivity edit = next(StaffEditActivity.class);
		edit.findViewById(R.id.titlebar_right).performClick();
		assertEquals(app().getString(R.string.staff_name_null), AppRun.toast());
		((EditText) edit.findViewById(R.id.view_staff_name_et)).setText("小王");
		edit.findViewById(R.id.titlebar_right).performClick();
		assertEquals(app().getString(R.string.staff_number_null), AppRun.toast());
		// The wait gives a rejected save time to show up; the screen must still be open and the
		// server must still hold no active waiter.
		AppRun.idle(200);
		assertFalse(edit.isFinishing());
		assertEquals("", waiters());
	}

	static WeChatShopSettingActivity shopSettings(Class<?> via) {
		StoreTest.myStore().findViewById(R.id.ll_microshop_setting).performClick();
		// The introduction screen comes only before a shop has been set up; its open button
		// appears once it has loaded.
		if (via == WeChatShopIntroduceActivity.class) {
			WeChatShopIntroduceActivity intro = next(WeChatShopIntroduceActivity.class);
			View open = intro.findViewById(R.id.view_goto_open_wechat_shop_btn);
			until(() -> open.getVisibility() == View.VISIBLE);
			open.performClick();
		}
		WeChatShopSettingActivity shop = next(WeChatShopSettingActivity.class);
		ListView businesses = (ListView) shop.findViewById(R.id.view_wechat_shops_setting_business_selected_lv);
		// Waits for the business list and for the store test's busy state to clear, so the form is
		// filled after the load.
		until(() -> !StoreTest.busy() && businesses.getAdapter().getCount() > 0);
		return shop;
	}

	@Test
	public void theMicroShopIsSetUpWithABannerAndReadBack() throws Exception {
		WeChatShopSettingActivity shop = shopSettings(WeChatShopIntroduceActivity.class);
		ListView businesses = (ListView) shop.findViewById(R.id.view_wechat_shops_setting_business_selected_lv);
		assertEquals(5, businesses.getAdapter().getCount());
		for (int i : new int[] { 0, 2 }) {
			// Choosing businesses 0 and 2 is saved as "0,2".
			businesses.getAdapter().getView(i, null, businesses).findViewById(R.id.view_wechat_shop_business_layout).performClick();
		}
		((EditText) shop.findViewById(R.id.view_wechat_title_et)).setText("王记微店");
		((EditText) shop.findViewById(R.id.view_wechat_describe_et)).setText("家常好味道");
		((EditText) shop.findViewById(R.id.view_wechat_tortavan_domain)).setText("wangji");
		((EditText) shop.findViewById(R.id.view_wechat_waimai_domain)).setText("wangji-wm");

		shop.findViewById(R.id.view_wechat_shop_setting_pic_1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.view_wechat_pic_camera_btn).performClick();
		Intent camera = AppRun.nextIntent();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A blank 300 by 104 image is written as a JPEG to the path the camera Intent names, and
		// its bytes are kept for comparing with the upload.
		BufferedImage photo = new BufferedImage(300, 104, BufferedImage.TYPE_INT_RGB);
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		ImageIO.write(photo, "jpg", shot);
		byte[] taken = Files.readAllBytes(shot.toPath());
		shadowOf(shop).receiveResult(camera, Activity.RESULT_OK, new Intent());
		Intent crop = AppRun.nextIntent();
		// The camera result leads to a crop request; both results are handed back with empty data,
		// so the banner is taken from the file.
		shadowOf(shop).receiveResult(crop, Activity.RESULT_OK, new Intent());
		View commit = shop.findViewById(R.id.view_wechat_shop_setting_commit_btn);
		until(() -> { // taps are ignored until the banner's upload has answered
			commit.performClick();
			return StoreTest.busy();
		});
		JsonObject saved = StoreTest.supplier().getAsJsonObject("wechat_shop");
		// Status 0 is reached once the commit has been stored, and the screen reopened below shows
		// it as under review.
		until(() -> saved.get("wechat_shops_open_status_code").getAsInt() == 0);
		assertEquals("wangji", saved.get("wechat_shops_domain").getAsString());
		assertEquals("王记微店", saved.get("wechat_shops_title").getAsString());
		assertEquals("0,2", saved.get("apply_business_show_list").getAsString());
		String banner = saved.getAsJsonArray("wechat_shops_banners").get(0).getAsJsonObject().get("image_path").getAsString();
		// The banner address the server stored is fetched, and its bytes must equal the file the
		// camera step wrote.
		try (InputStream served = new URL(banner).openStream()) {
			assertTrue(Arrays.equals(taken, served.readAllBytes()));
		}

		// Now that a shop exists, the store screen opens the settings directly without the
		// introduction.
		WeChatShopSettingActivity again = shopSettings(WeChatShopSettingActivity.class);
		assertEquals("家常好味道", ((EditText) again.findViewById(R.id.view_wechat_describe_et)).getText().toString());
		assertEquals("wangji-wm", ((EditText) again.findViewById(R.id.view_wechat_waimai_domain)).getText().toString());
		assertTrue(((TextView) again.findViewById(R.id.view_business_open_status_tv)).getText().toString().startsWith("审核中"));
		// While under review the commit button is hidden.
		assertEquals(View.GONE, again.findViewById(R.id.view_wechat_shop_setting_commit_btn).getVisibility());
	}

	@Test
	public void theFinishedMicroShopIsPreviewedAtItsAddress() {
		JsonObject saved = StoreTest.supplier().getAsJsonObject("wechat_shop");
		saved.addProperty("wechat_shops_domain", "wangji");
		saved.addProperty("wechat_shops_title", "王记微店");
		// Status 1 marks the shop finished, so the settings screen opens directly, and its preview
		// loads an address built from the domain.
		saved.addProperty("wechat_shops_open_status_code", 1);
		WeChatShopSettingActivity shop = shopSettings(WeChatShopSettingActivity.class);
		shop.findViewById(R.id.view_wechat_preview_btn).performClick();
		WeChatShopPreviewActivity preview = next(WeChatShopPreviewActivity.class);
		assertEquals("http://m.wangji.weshop.example",
				shadowOf((WebView) preview.findViewById(R.id.wv_wechat_shop_preview)).getLastLoadedUrl());
	}
}
