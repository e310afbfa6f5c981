/*
 * Drives the restaurant profile screen against the local open API server and checks what lands in
 * the server's first supplier record. Because supplier is that live JSON object, tests edit it to
 * seed what the app loads and read it after a save. Screens started for a result (cuisines, map)
 * are started by hand with the captured intent and answered through returnTo. Gallery, camera and
 * crop programs are played by pick and crop, which answer the screen's requests with pictures
 * written to disk. Fixed idles let wheel animations, the save button's one-second guard and upload
 * answers settle between steps.
 */
package com.tortavan.etaoke.activity;

import static com.tortavan.etaoke.AppRun.toast;
import static com.tortavan.etaoke.AppRun.app;
import static com.tortavan.etaoke.AppRun.idle;
import static com.tortavan.etaoke.AppRun.next;
import static com.tortavan.etaoke.AppRun.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tortavan.etaoke.AppRun;
import com.tortavan.etaoke.R;
import com.tortavan.etaoke.net.URLManager;
import com.tortavan.etaoke.serialize.DataPref;
import com.tortavan.etaoke.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

import openapi.OpenApiServer;

/** The restaurant profile: fill in and edit it, its photos, map point and cuisines. */
@RunWith(RobolectricTestRunner.class)
public class RestaurantInfoTest {

	/**
	 * The server's own supplier object, so saves and uploads show up here without another request.
	 */
	private JsonObject supplier;

	@Before
	public void setUp() throws Exception {
		AppRun.server();
		AppRun.loggedIn();
		// Storage is reported as mounted; the POS test writes its picture to external public
		// storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		supplier = OpenApiServer.state().getAsJsonArray("suppliers").get(0).getAsJsonObject();
	}

	/** Dashboard → my store → restaurant info, loaded. */
	private RestaurantInfoActivity openFromMyStore() {
		MainActivity main = AppRun.start(MainActivity.class);
		// Lets the dashboard load before its navigation popup is opened.
		idle(300);
		main.findViewById(R.id.iv_homepage_navigation).performClick();
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_mystore).performClick();
		MyRestaurantNewActivity store = next(MyRestaurantNewActivity.class);
		// Waits until the store screen has loaded before tapping into the profile.
		until(() -> !store.progressDialog.isShowing());
		store.findViewById(R.id.ll_restaurant_info).performClick();
		RestaurantInfoActivity info = next(RestaurantInfoActivity.class);
		// Both licence pictures must finish loading; their progress bars hide when done.
		until(() -> info.findViewById(R.id.pb_business_license).getVisibility() != View.VISIBLE
				&& info.findViewById(R.id.pb_health_license).getVisibility() != View.VISIBLE);
		return info;
	}

	@Test
	public void editTheProfileWithRegionHoursCuisinesAndMapPoint() throws Exception {
		RestaurantInfoActivity info = openFromMyStore();
		// These are the values seeded on the server, shown as loaded.
		assertEquals("王记家常菜", text(info, R.id.et_restaurant_name));
		assertEquals("北京市", text(info, R.id.tv_province_name));
		assertEquals("家常菜/川菜", text(info, R.id.tv_cuisines_content));
		assertEquals("10:00", text(info, R.id.tv_start_time));

		((TextView) info.findViewById(R.id.et_restaurant_name)).setText("王记小馆");
		((TextView) info.findViewById(R.id.et_restaurant_address)).setText("天河路 1 号");
		// region: the province wheel, then the city wheel
		info.findViewById(R.id.ll_province_name).performClick();
		// One step down moves the province wheel from 北京市 to 广东省; one step on the city wheel then
		// gives 深圳市.
		wheelDown(R.id.iv_down_arrow, 1);
		confirm();
		info.findViewById(R.id.ll_city_name).performClick();
		wheelDown(R.id.iv_down_arrow, 1);
		confirm();
		assertEquals("广东省", text(info, R.id.tv_province_name));
		assertEquals("深圳市", text(info, R.id.tv_city_name));
		// opening time: 10:00 becomes 11:30 on the wheels
		info.findViewById(R.id.ll_start_time).performClick();
		// One hour step turns 10 into 11, and three minute steps turn :00 into :30, so each minute
		// step is ten minutes.
		wheelDown(R.id.iv_hour_down_arrow, 1);
		wheelDown(R.id.iv_minute_down_arrow, 3);
		confirm();
		assertEquals("11:30", text(info, R.id.tv_start_time));

		info.findViewById(R.id.rl_cuisines_choose).performClick();
		// The started intent is captured so the child screen can be run with it and its result
		// handed back to this same request.
		Intent cuisinesRequest = AppRun.nextIntent();
		CuisineTypeActivity cuisines = AppRun.start(CuisineTypeActivity.class, cuisinesRequest);
		ListView list = (ListView) cuisines.findViewById(R.id.lv_cuisine_type);
		// Waits for the six cuisine rows to arrive from the server.
		until(() -> list.getAdapter().getCount() == 6);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0); // 川菜 off
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0); // 粤菜 on
		cuisines.findViewById(R.id.titlebar_right).performClick();
		returnTo(info, cuisinesRequest, cuisines);
		assertEquals("粤菜/家常菜", text(info, R.id.tv_cuisines_content));

		info.findViewById(R.id.rl_map_address).performClick();
		Intent mapRequest = AppRun.nextIntent();
		// The request carries the stored coordinate as "latitude,longitude".
		assertEquals("39.9968,116.4806", mapRequest.getStringExtra("currentCoordination"));
		// The map screen should show this address once it has loaded at the stored point.
		AppRun.address("朝阳区望京街 10 号");
		SupplierMapActivity map = AppRun.start(SupplierMapActivity.class, mapRequest);
		until(() -> "朝阳区望京街 10 号".equals(text(map, R.id.tv_map_address)));
		// the user pans the map to the store's new point: it is reverse-geocoded and picked
		AppRun.address("天河路 1 号");
		((MapView) map.findViewById(R.id.map_View)).getMap().setMapStatus(
				MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(new LatLng(23.13, 113.32)).build()));
		// Panning the map makes the screen show the newly set address for the new point.
		until(() -> "天河路 1 号".equals(text(map, R.id.tv_map_address)));
		map.findViewById(R.id.btn_map_sure).performClick();
		returnTo(info, mapRequest, map);

		info.findViewById(R.id.btn_save).performClick();
		until(() -> dialogWithButton() != null);
		until(() -> dialogWithButton() != null);
		// Every edit made above reaches the server record: name, address, city code, map point,
		// cuisine ids and first opening time.
		assertEquals("王记小馆", supplier.get("restaurant_name").getAsString());
		assertEquals("天河路 1 号", supplier.get("restaurant_address").getAsString());
		assertEquals("440300", supplier.get("city_region_code").getAsString());
		assertEquals("23.13,113.32", supplier.get("address_coordinate").getAsString());
		assertEquals("[2,4]", supplier.get("cuisines").toString());
		assertEquals("11:30", supplier.getAsJsonArray("open_obj").get(0).getAsJsonObject().get("open_start_time").getAsString());
		// An edited profile leaves the record with check_code 1; a new one leaves 3.
		assertEquals(1, supplier.get("check_code").getAsInt());
		dialogWithButton().findViewById(android.R.id.button1).performClick();
		assertTrue(info.isFinishing());
		// Confirming the dialog finishes the screen with result code 8200.
		assertEquals(8200, shadowOf(info).getResultCode());
	}

	@Test
	public void aNewProfileIsCheckedFieldByFieldThenGoesToTheAudit() throws Exception {
		// Blank fields, empty lists and check_code 0 make the dashboard show the audit row instead
		// of a filled profile.
		for (String k : new String[] { "restaurant_name", "restaurant_address", "restaurant_phone", "province_region_code",
				"city_region_code", "address_coordinate" }) {
			supplier.addProperty(k, "");
		}
		supplier.add("cuisines", new JsonArray());
		supplier.add("open_obj", new JsonArray());
		supplier.addProperty("check_code", 0);
		// The health licence already has a URL on the server's image path, derived from
		// OPEN_API_URL_PRE, so only the store photo and business licence are missing later.
		supplier.addProperty("health_license_pic", URLManager.OPEN_API_URL_PRE.replace("/v1/api", "/img/health.png"));
		MainActivity main = AppRun.start(MainActivity.class);
		until(() -> main.findViewById(R.id.rl_restaurant_audit).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.rl_restaurant_audit).performClick();
		RestaurantInfoActivity info = next(RestaurantInfoActivity.class);
		until(() -> info.findViewById(R.id.pb_health_license).getVisibility() != View.VISIBLE);

		// Each save reports the first missing field. The order checked here is name, province,
		// address, map point, phone, start time, end time, cuisine, store photo, then business
		// licence.
		assertEquals(getString(R.string.supplier_enter_name), save(info));
		((TextView) info.findViewById(R.id.et_restaurant_name)).setText("李家面馆");
		assertEquals(getString(R.string.province_position_toast), save(info));
		info.findViewById(R.id.ll_province_name).performClick();
		confirm(); // the first province, and with it its first city
		assertEquals("北京市", text(info, R.id.tv_city_name));
		assertEquals(getString(R.string.supplier_enter_address), save(info));
		((TextView) info.findViewById(R.id.et_restaurant_address)).setText("东城区 2 号");
		assertEquals(getString(R.string.restaurant_coordination_toast), save(info));

		// the map starts at the device's position
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.93);
		here.setLongitude(116.41);
		here.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(here);
		info.findViewById(R.id.rl_map_address).performClick();
		Intent mapRequest = AppRun.nextIntent();
		SupplierMapActivity map = AppRun.start(SupplierMapActivity.class, mapRequest);
		// The address label shows the loading text until the lookup answers.
		until(() -> !map.getString(R.string.loading).equals(text(map, R.id.tv_map_address)));
		map.findViewById(R.id.btn_map_sure).performClick();
		returnTo(info, mapRequest, map);

		assertEquals(getString(R.string.supplier_enter_phone), save(info));
		((TextView) info.findViewById(R.id.et_restaurant_phone)).setText("010-6543210");
		assertEquals(getString(R.string.supplier_enter_start_time), save(info));
		info.findViewById(R.id.ll_start_time).performClick();
		// Hour index 9 with the minute wheel left at 0 gives 09:00; index 21 later gives 21:00.
		wheelTo(R.id.wv_hour_setting, 9);
		confirm();
		assertEquals(getString(R.string.supplier_enter_end_time), save(info));
		info.findViewById(R.id.ll_end_time).performClick();
		wheelTo(R.id.wv_hour_setting, 21);
		confirm();
		assertEquals(getString(R.string.restaurant_cuisine_toast), save(info));
		info.findViewById(R.id.rl_cuisines_choose).performClick();
		Intent cuisinesRequest = AppRun.nextIntent();
		CuisineTypeActivity cuisines = AppRun.start(CuisineTypeActivity.class, cuisinesRequest);
		ListView list = (ListView) cuisines.findViewById(R.id.lv_cuisine_type);
		until(() -> list.getAdapter().getCount() == 6);
		// Row 4 is the cuisine saved as id 5.
		list.performItemClick(list.getAdapter().getView(4, null, list), 4, 0);
		cuisines.findViewById(R.id.titlebar_right).performClick();
		returnTo(info, cuisinesRequest, cuisines);
		// the pictures come last: the store photo and the licence are missing
		assertEquals(getString(R.string.restaurant_logo_hint), save(info));
		pick(info, R.id.img_supplier, Color.RED);
		// The upload is done when the server record gains the field; the idle lets the app handle
		// the answer before the next save.
		until(() -> supplier.has("restaurant_pic"));
		idle(300);
		assertEquals(getString(R.string.business_license_hint), save(info));
		pick(info, R.id.ll_business_license, Color.YELLOW);
		until(() -> supplier.has("license_pic"));
		idle(300);

		info.findViewById(R.id.btn_save).performClick();
		until(() -> dialogWithButton() != null);
		// A complete new profile is confirmed as submitted for audit.
		assertEquals("餐厅资料已提交，请等待审核", ((TextView) dialogWithButton().findViewById(android.R.id.message)).getText().toString());
		assertEquals("李家面馆", supplier.get("restaurant_name").getAsString());
		assertEquals("110100", supplier.get("city_region_code").getAsString());
		assertEquals("39.93,116.41", supplier.get("address_coordinate").getAsString());
		assertEquals("[5]", supplier.get("cuisines").toString());
		assertEquals("[{\"open_start_time\":\"09:00\",\"open_end_time\":\"21:00\"}]", supplier.get("open_obj").toString());
		assertEquals(3, supplier.get("check_code").getAsInt());
		dialogWithButton().findViewById(android.R.id.button1).performClick();
		assertEquals(8200, shadowOf(info).getResultCode());
		MainActivity home = AppRun.start(MainActivity.class);
		// After the submission, the dashboard shows the audit-in-progress message.
		until(() -> home.getString(R.string.check_business_doing_msg).equals(text(home, R.id.tv_audit_message)));
	}

	/** Opening times go as a JSON array of "HH:mm" periods in row order, cuisines as their ids joined by commas. */
	@Test
	public void openingTimesAndCuisinesAreEncodedAndReadBack() {
		RestaurantInfoActivity info = openFromMyStore();
		TableLayout rows = (TableLayout) info.findViewById(R.id.tl_new_time_layout);
		assertEquals(1, rows.getChildCount()); // 10:00~14:00 above, 16:30~22:00 in a row
		info.findViewById(R.id.iv_add_time).performClick();
		// The row added by the plus button; its first child sets the start time, its second the
		// end time.
		TableRow added = (TableRow) rows.getChildAt(1);
		added.getChildAt(0).performClick();
		// Start 22:00. For the end, hour 23 and minute index 5 give 23:50, at ten minutes per
		// step.
		wheelTo(R.id.wv_hour_setting, 22);
		confirm();
		added.getChildAt(1).performClick();
		wheelTo(R.id.wv_hour_setting, 23);
		wheelTo(R.id.wv_minute_setting, 5);
		confirm();
		info.findViewById(R.id.btn_save).performClick();
		until(() -> dialogWithButton() != null);
		// The periods are saved in screen order: the one in the fixed fields first, then each
		// added row.
		assertEquals("[{\"open_start_time\":\"10:00\",\"open_end_time\":\"14:00\"},"
				+ "{\"open_start_time\":\"16:30\",\"open_end_time\":\"22:00\"},"
				+ "{\"open_start_time\":\"22:00\",\"open_end_time\":\"23:50\"}]", supplier.get("open_obj").toString());
		// Cuisines not touched here are sent back as the ids loaded.
		assertEquals("[4,1]", supplier.get("cuisines").toString());

		RestaurantInfoActivity again = AppRun.start(RestaurantInfoActivity.class);
		// On reload, the two periods after the first are rebuilt as two rows.
		until(() -> ((TableLayout) again.findViewById(R.id.tl_new_time_layout)).getChildCount() == 2);
		assertEquals("家常菜/川菜", text(again, R.id.tv_cuisines_content));
	}

	@Test
	public void storeAndLicencePhotosArePickedOrTakenCroppedUploadedAndServed() throws Exception {
		RestaurantInfoActivity info = openFromMyStore();
		// the store photo from the gallery
		byte[] storePhoto = pick(info, R.id.img_supplier, Color.RED);
		until(() -> supplier.has("restaurant_pic"));
		idle(500); // the app takes the answer

		// the licence with the camera
		info.findViewById(R.id.ll_business_license).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_photo).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera answers OK with no data, and the screen then asks for a crop.
		shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
		crop(info, Color.BLUE);
		until(() -> supplier.has("license_pic"));
		idle(500); // the app takes the answer

		info.findViewById(R.id.btn_save).performClick();
		until(() -> dialogWithButton() != null);
		String url = supplier.get("restaurant_pic").getAsString();
		HttpURLConnection served = (HttpURLConnection) new URL(url).openConnection();
		// The server returns the store photo byte for byte; for the licence only the content type
		// is checked.
		assertArrayEquals(storePhoto, readAll(served.getInputStream()));
		served = (HttpURLConnection) new URL(supplier.get("license_pic").getAsString()).openConnection();
		assertEquals("image/jpeg", served.getContentType());
	}

	@Test
	public void onAPosTerminalTheTerminalsCameraTakesTheHealthLicence() throws Exception {
		// Installing this package and putting the profile screen on top of the running tasks makes
		// the app see a POS terminal, as the assert shows.
		PackageInfo cameraProgram = new PackageInfo();
		cameraProgram.packageName = "com.zenvavan.camera";
		shadowOf(app().getPackageManager()).installPackage(cameraProgram);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app().getPackageName(), RestaurantInfoActivity.class.getName());
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		RestaurantInfoActivity info = openFromMyStore();
		assertTrue(DataPref.getInstance(app()).getIsWeipos());

		info.findViewById(R.id.ll_health_license).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_photo).performClick();
		Intent camera = AppRun.nextIntent();
		assertEquals("com.zenvavan.camera", camera.getComponent().getPackageName());
		// The camera request goes to that package with the camera flag set.
		assertTrue(camera.getBooleanExtra("camera", false));
		// the terminal's camera program saves the picture, and the person comes back to the app
		Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.GREEN);
		// The picture is written where the screen expects the terminal's camera to save it. It is
		// uploaded when the person comes back, and the stored URL then contains "/files/".
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "weipassimg.jpeg");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		until(() -> supplier.has("health_license_pic") && supplier.get("health_license_pic").getAsString().contains("/files/"));
	}

	/** Taps the picture's view, picks a picture from the gallery and crops it; returns the cropped bytes. */
	private static byte[] pick(Activity info, int view, int color) throws Exception {
		info.findViewById(view).performClick();
		// The photo dialog's pick button starts a chooser, answered with a gallery content URI; a
		// crop request follows.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pick_photo).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
		shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/8")));
		return crop(info, color);
	}

	/** Plays the crop program: writes a picture where the crop intent asks and answers OK; returns the bytes. */
	private static byte[] crop(Activity caller, int color) throws Exception {
		ShadowActivity.IntentForResult crop = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop intent names its output file; the picture is written to that path, with parent
		// folders created in case they do not exist.
		Uri output = crop.intent.getParcelableExtra("output");
		Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		picture.eraseColor(color);
		File file = new File(output.getPath());
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(caller).receiveResult(crop.intent, Activity.RESULT_OK, null);
		// The file is read back so the exact bytes that were uploaded can be compared.
		return readAll(new FileInputStream(file));
	}

	private static byte[] readAll(InputStream in) throws Exception {
		// The stream is closed even when reading fails.
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	/** Taps save and returns the toast it shows. */
	private static String save(RestaurantInfoActivity info) {
		// Toasts are cleared so an earlier one is not read as this save's.
		ShadowToast.reset();
		info.findViewById(R.id.btn_save).performClick();
		idle(1100); // taps closer than a second apart are ignored
		return toast();
	}

	private static String getString(int id) {
		return app().getString(id);
	}

	/** Turns a wheel of the open dialog to an item, as a fling does. */
	private static void wheelTo(int wheel, int index) {
		((WheelView) dialogWithButton().findViewById(wheel)).setCurrentItem(index, true);
		// Gives the animated scroll time to settle on the item.
		idle(800);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Turns a wheel of the open dialog down by the given steps with its arrow. */
	private static void wheelDown(int arrow, int steps) {
		for (int i = 0; i < steps; i++) {
			// Each arrow tap moves the wheel one item; the idle lets that move finish before the
			// next tap.
			dialogWithButton().findViewById(arrow).performClick();
			idle(500);
		}
	}

	private static void confirm() {
		// Presses the positive button of the newest dialog that has one.
		dialogWithButton().findViewById(android.R.id.button1).performClick();
	}

	/** The newest showing dialog with a positive button. */
	private static Dialog dialogWithButton() {
		// Searches newest first and skips dismissed dialogs and those without a visible positive
		// button, such as the photo dialog. It returns null when none is open, which is what the
		// waiting loops test.
		for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
			Dialog d = ShadowDialog.getShownDialogs().get(i);
			if (d.isShowing() && d.findViewById(android.R.id.button1) != null
					&& d.findViewById(android.R.id.button1).getVisibility() == View.VISIBLE) {
				return d;
			}
		}
		return null;
	}

	/** Hands the finished screen's result back to the screen that started it for a result. */
	private static void returnTo(Activity caller, Intent request, Activity finished) {
		assertTrue(finished.isFinishing());
		// Delivers the finished screen's result code and intent to the caller's onActivityResult
		// for the original request.
		shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

}
