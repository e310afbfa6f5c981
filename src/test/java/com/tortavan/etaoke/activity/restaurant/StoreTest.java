/*
 * Tests the store screens against the state of OpenApiServer. Each test edits the first supplier's
 * JSON before a screen loads, drives the screens by clicks, then reads the same JSON back to check
 * what the app sent. The static helpers open screens along the app's own navigation and wait on
 * its dialogs: myStore and businesses reach the business list, row builds a row for a business id,
 * confirm answers the app's question dialog, and takeoutSettings opens the takeout service
 * settings and waits until they load. Screens whose results go back to a caller are started from
 * the captured intent, and the result is handed back with receiveResult.
 */
package com.tortavan.etaoke.activity.restaurant;

import static com.tortavan.etaoke.AppRun.toast;
import static com.tortavan.etaoke.AppRun.app;
import static com.tortavan.etaoke.AppRun.next;
import static com.tortavan.etaoke.AppRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PolygonOptions;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tortavan.etaoke.AppRun;
import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.BusinessManageActivity;
import com.tortavan.etaoke.activity.MainActivity;
import com.tortavan.etaoke.activity.MenuManagerActivity;
import com.tortavan.etaoke.activity.MyRestaurantActivity;
import com.tortavan.etaoke.activity.ServiceIntroActivity;
import com.tortavan.etaoke.activity.ServiceManagerActivity;
import com.tortavan.etaoke.activity.SubmitSuccessActivity;
import com.tortavan.etaoke.activity.SupplierSuccessActivity;
import com.tortavan.etaoke.activity.TakeoutProtocolActivity;
import com.tortavan.etaoke.activity.TakeoutRoutePlanActivity;
import com.tortavan.etaoke.activity.MyRestaurantNewActivity;
import com.tortavan.etaoke.activity.PlatformActivity;
import com.tortavan.etaoke.activity.RestaurantInfoActivity;
import com.tortavan.etaoke.activity.RestaurantStatisticActivity;
import com.tortavan.etaoke.activity.TakeoutBusinessActivity;
import com.tortavan.etaoke.activity.TakeoutRangeActivity;
import com.tortavan.etaoke.activity.edaisong.ApplyRegEDaiSongActivity;
import com.tortavan.etaoke.activity.edaisong.EDaiSongUserProcotolActivity;
import com.tortavan.etaoke.model.BusinessInfo;
import com.tortavan.etaoke.serialize.DataPref;
import com.tortavan.etaoke.widget.EtaokeDialog;
import com.tortavan.etaoke.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import openapi.OpenApiServer;

/** My store: the overview, the businesses, e-delivery, the takeout service settings and the older store screens. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	@Before
	public void setUp() throws Exception {
		// Each test starts with the test server running and a user logged in.
		AppRun.server();
		AppRun.loggedIn();
	}

	/**
	 * The first supplier in the server's state; tests add properties here before screens load and
	 * read them after saves.
	 */
	static JsonObject supplier() {
		return OpenApiServer.state().getAsJsonArray("suppliers").get(0).getAsJsonObject();
	}

	/**
	 * Linear search by business_id; returns null for an unknown id, so a caller's get would then
	 * throw.
	 */
	static JsonObject business(int id) {
		for (JsonElement b : supplier().getAsJsonArray("businesses")) {
			if (b.getAsJsonObject().get("business_id").getAsInt() == id) {
				return b.getAsJsonObject();
			}
		}
		return null;
	}

	/** Whether the screen shows its progress dialog (a request is running). */
	static boolean busy() {
		// Only the latest dialog is checked: busy when it is a ProgressDialog that is still
		// showing.
		return ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing();
	}

	/** Waits for the app's next question and confirms it. */
	static void confirm() {
		// Waits until the latest dialog is a showing EtaokeDialog, then clicks its positive
		// button, button1.
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog() instanceof EtaokeDialog);
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
	}

	/** The dashboard's navigation popup → My store, loaded from the server. */
	static MyRestaurantNewActivity myStore() {
		MainActivity main = AppRun.start(MainActivity.class);
		main.findViewById(R.id.iv_homepage_navigation).performClick();
		// The My store entry sits in the navigation popup's content view, so the click goes
		// through the latest popup window.
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_mystore).performClick();
		MyRestaurantNewActivity store = next(MyRestaurantNewActivity.class);
		// Returns only once the loading dialog is gone, so the screen shows the server's data.
		until(() -> !busy());
		return store;
	}

	@Test
	public void theOverviewShowsTheProfileStateAndLeadsOn() {
		MyRestaurantNewActivity store = myStore();
		TextView hint = (TextView) store.findViewById(R.id.tv_restaurant_detail);
		// The detail text arrives with the server's answer, so the test waits for it before
		// reading it.
		until(() -> hint.getText().length() > 0);
		assertEquals("审核通过", hint.getText().toString());
		assertEquals("未设置", ((TextView) store.findViewById(R.id.tv_microshop_status)).getText().toString());
		// Each row must open its own screen; next takes the screen it started.
		store.findViewById(R.id.ll_business_management).performClick();
		next(BusinessManagerActivity.class);
		store.findViewById(R.id.ll_staff_management).performClick();
		next(StaffManagerActivity.class);
		store.findViewById(R.id.ll_microshop_setting).performClick();
		next(WeChatShopIntroduceActivity.class);
		store.findViewById(R.id.ll_statistic).performClick();
		next(RestaurantStatisticActivity.class);
	}

	/** While the profile is under audit only the profile row leads on. */
	@Test
	public void anUnapprovedStoreOnlyOpensItsProfile() {
		// check_code 3 and its info text are set on the server before the screen loads, which
		// gives the under-audit state.
		supplier().addProperty("check_code", 3);
		supplier().addProperty("check_info", "资料审核中");
		MyRestaurantNewActivity store = myStore();
		assertEquals("审核中", ((TextView) store.findViewById(R.id.tv_restaurant_status)).getText().toString());
		// These four rows are clicked with nothing checked; the next screen expected afterwards is
		// the profile's.
		for (int row : new int[] { R.id.ll_business_management, R.id.ll_staff_management, R.id.ll_microshop_setting, R.id.ll_statistic }) {
			store.findViewById(row).performClick();
		}
		store.findViewById(R.id.ll_restaurant_info).performClick();
		next(RestaurantInfoActivity.class);
	}

	/** The row of the business with the given id in the business list, as the list shows it. */
	static View row(ListView list, int id) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((BusinessInfo) list.getAdapter().getItem(i)).getBusiness_id() == id) {
				return list.getAdapter().getView(i, null, list);
			}
		}
		throw new AssertionError("no business " + id);
	}

	static ListView businesses() {
		myStore().findViewById(R.id.ll_business_management).performClick();
		ListView list = (ListView) next(BusinessManagerActivity.class).findViewById(R.id.lv_business_manager);
		// The rows come from the server, so the test waits until the list has some.
		until(() -> list.getAdapter().getCount() > 0);
		return list;
	}

	@Test
	public void aBusinessIsAppliedForAndAnotherClosed() {
		ListView list = businesses();
		// The server's data holds six businesses.
		assertEquals(6, list.getAdapter().getCount());
		TextView state = (TextView) row(list, 1005).findViewById(R.id.view_business_manager_item_status_tv);
		assertEquals("未开通", state.getText().toString());

		row(list, 1005).performClick();
		BusinessApplyActivity apply = next(BusinessApplyActivity.class);
		Button button = (Button) apply.findViewById(R.id.view_apply_business_handle_btn);
		assertEquals("我要开通", button.getText().toString());
		// Applying asks for confirmation; after it the button is disabled and the server has
		// apply_code 0 for business 1005.
		button.performClick();
		confirm();
		assertFalse(button.isEnabled());
		assertEquals(0, business(1005).get("apply_code").getAsInt());

		// Business 1002 goes through the same apply button; the server then records an apply_code
		// and its open status is false.
		row(list, 1002).performClick();
		apply = next(BusinessApplyActivity.class);
		apply.findViewById(R.id.view_apply_business_handle_btn).performClick();
		confirm();
		until(() -> business(1002).has("apply_code"));
		assertFalse(business(1002).get("business_open_status").getAsBoolean());
	}

	/** E-delivery can only be applied for while takeout is open. */
	@Test
	public void eDeliveryWaitsForTakeout() {
		// With takeout (1001) closed and e-delivery not applied for, the e-delivery business shows
		// its tip and hides the apply button.
		business(1001).addProperty("business_open_status", false);
		supplier().addProperty("eds_status", -1);
		row(businesses(), 1006).performClick();
		BusinessApplyActivity apply = next(BusinessApplyActivity.class);
		assertEquals(View.VISIBLE, apply.findViewById(R.id.view_eds_business_tip_model_ll).getVisibility());
		assertEquals(View.INVISIBLE, apply.findViewById(R.id.view_apply_business_handle_btn).getVisibility());
	}

	/** Takeout itself, not open yet, can be applied for: the e-delivery tip is not shown there. */
	@Test
	public void takeoutIsAppliedForWhileNotOpen() {
		business(1001).addProperty("business_open_status", false);
		row(businesses(), 1001).performClick();
		BusinessApplyActivity apply = next(BusinessApplyActivity.class);
		// GONE here, where the e-delivery row's button is INVISIBLE.
		assertEquals(View.GONE, apply.findViewById(R.id.view_eds_business_tip_model_ll).getVisibility());
		Button button = (Button) apply.findViewById(R.id.view_apply_business_handle_btn);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		confirm();
		assertEquals(0, business(1001).get("apply_code").getAsInt());
	}

	@Test
	public void eDeliveryIsAppliedForThenSwitchedOffAndOn() {
		supplier().addProperty("eds_status", -1);
		ListView list = businesses();
		row(list, 1006).performClick();
		BusinessApplyActivity apply = next(BusinessApplyActivity.class);
		apply.findViewById(R.id.view_apply_business_handle_btn).performClick();
		// The apply button starts the e-delivery form; its intent is captured so the form is
		// started from it and its result handed back at 713.
		Intent form = AppRun.nextIntent();
		ApplyRegEDaiSongActivity eds = AppRun.start(ApplyRegEDaiSongActivity.class, form);
		eds.findViewById(R.id.tv_ediasong_procol).performClick();
		next(EDaiSongUserProcotolActivity.class).findViewById(R.id.btn_agree).performClick();
		// The terms screen's result reaches the form as RESULT_OK.
		shadowOf(eds).receiveResult(new Intent(app(), EDaiSongUserProcotolActivity.class), Activity.RESULT_OK, null);
		((EditText) eds.findViewById(R.id.restaurant_phone_edt)).setText("13911112222");
		eds.findViewById(R.id.get_verification_code_btn).performClick();
		// The server stores each sent code under the phone number in sms_codes; the test reads it
		// there and types it in.
		JsonObject codes = OpenApiServer.state().getAsJsonObject("sms_codes");
		until(() -> codes.has("13911112222"));
		((EditText) eds.findViewById(R.id.verification_code_edt)).setText(codes.getAsJsonObject("13911112222").get("code").getAsString());
		eds.findViewById(R.id.btn_next).performClick();
		// Submitting asks for confirmation; the form then closes and the server's eds_status is 3.
		confirm();
		assertTrue(eds.isFinishing());
		assertEquals(3, supplier().get("eds_status").getAsInt());
		// The form's result code goes back to the business screen, which then shows the applying
		// status.
		shadowOf(apply).receiveResult(form, shadowOf(eds).getResultCode(), null);
		TextView state = (TextView) apply.findViewById(R.id.view_business_open_status_tv);
		until(() -> state.getText().toString().startsWith("申请中"));

		// With eds_status 1 on the server, the business screen shows the e-delivery switch, stored
		// as on in DataPref.
		supplier().addProperty("eds_status", 1);
		row(list, 1006).performClick();
		apply = next(BusinessApplyActivity.class);
		DataPref pref = DataPref.getInstance(app());
		assertTrue(pref.getEDaiSongSwitchStatus());
		// Switching off asks for confirmation and sends 0; switching on needs no confirmation and
		// sends 1.
		apply.findViewById(R.id.iv_edaisong_status_switch).performClick();
		confirm();
		until(() -> !pref.getEDaiSongSwitchStatus());
		assertEquals(0, supplier().get("eds_switch_status").getAsInt());
		apply.findViewById(R.id.iv_edaisong_status_switch).performClick();
		until(() -> pref.getEDaiSongSwitchStatus());
		assertEquals(1, supplier().get("eds_switch_status").getAsInt());
	}

	/** Opens the takeout service settings from the takeout business and waits until they are loaded. */
	static TakeoutBusinessActivity takeoutSettings(BusinessApplyActivity apply, Intent[] started) {
		// started[0] carries the settings' intent back to the caller, who uses it to hand the
		// screen's result to the business screen.
		apply.findViewById(R.id.view_takeout_servece_manager_btn).performClick();
		started[0] = AppRun.nextIntent();
		TakeoutBusinessActivity settings = AppRun.start(TakeoutBusinessActivity.class, started[0]);
		TextView payment = (TextView) settings.findViewById(R.id.tv_payment);
		// The payment text is filled from the server's answer, so it marks the settings as loaded.
		until(() -> payment.getText().length() > 0);
		return settings;
	}

	/** The device reports the given position; waits until the map screen's location client has reported it (its marker). */
	static void locate(TakeoutRangeActivity map, double lat, double lng) {
		Location at = new Location(LocationManager.GPS_PROVIDER);
		at.setLatitude(lat);
		at.setLongitude(lng);
		at.setTime(System.currentTimeMillis());
		// The shadow LocationManager reports the position to its listeners.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(at);
		// The overlay count before the position; the wait below ends once a marker for it has been
		// added.
		int before = overlays(map).size();
		// Advances the main looper's clock by five seconds so that delayed location work runs.
		shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
		until(() -> overlays(map).size() > before);
		// the map's address lookup answers on its own thread; a late answer would move the point to mark back
		TextView address = (TextView) map.findViewById(R.id.tv_map_address);
		until(() -> !app().getString(R.string.loading).contentEquals(address.getText()));
	}

	/** The options of the overlays the screen's code added to the map stand-in. */
	@SuppressWarnings("unchecked")
	static List<Object> overlays(TakeoutRangeActivity map) {
		try {
			BaiduMap baidu = ((MapView) map.findViewById(R.id.map_View)).getMap();
			// mOverlays is a private list in BaiduMap; each overlay's private options field holds
			// what the screen passed in, such as the PolygonOptions for the drawn area.
			Field f = BaiduMap.class.getDeclaredField("mOverlays");
			f.setAccessible(true);
			List<Object> options = new ArrayList<Object>();
			for (Object o : (List<Object>) f.get(baidu)) {
				Field of = o.getClass().getDeclaredField("options");
				of.setAccessible(true);
				options.add(of.get(o));
			}
			return options;
		} catch (ReflectiveOperationException e) {
			// A reflection failure becomes an AssertionError, so the test fails without a checked
			// exception.
			throw new AssertionError(e);
		}
	}

	@Test
	public void takeoutSettingsWithAnAreaDrawnOnTheMapAreSavedAndReadBack() throws Exception {
		// The location permission and the GPS provider are set up so the map screen receives
		// positions.
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ListView list = businesses();
		row(list, 1001).performClick();
		BusinessApplyActivity apply = next(BusinessApplyActivity.class);
		Intent[] started = new Intent[1];
		TakeoutBusinessActivity settings = takeoutSettings(apply, started);
		EditText start = (EditText) settings.findViewById(R.id.et_start_send_price);
		// Loaded from the server: the start price with two decimals, and the area text.
		assertEquals("20.00", start.getText().toString());
		assertEquals("望京周边 3 公里", ((TextView) settings.findViewById(R.id.tv_dispatch_area)).getText().toString());

		// The distribution row responds to a touch-up event and not to a click; the screen it
		// opens lists two platforms.
		MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0);
		settings.findViewById(R.id.rl_takeout_distribution).dispatchTouchEvent(up);
		assertEquals(2, ((ListView) next(PlatformActivity.class).findViewById(R.id.lv_platform_data)).getAdapter().getCount());

		start.setText("25");
		((EditText) settings.findViewById(R.id.et_delivery_price)).setText("6");
		// Map coordinate mode is picked, then the map button, whose intent is captured so the
		// map's result can be handed back.
		settings.findViewById(R.id.rl_map_coordinate).performClick();
		settings.findViewById(R.id.btn_map_coordinate).performClick();
		Intent mapIntent = AppRun.nextIntent();
		TakeoutRangeActivity map = AppRun.start(TakeoutRangeActivity.class, mapIntent);
		// Each point is located and then marked; the three points make the area.
		for (double[] at : new double[][] { { 39.99, 116.47 }, { 40.01, 116.48 }, { 39.98, 116.50 } }) {
			locate(map, at[0], at[1]);
			map.findViewById(R.id.btn_map_marker).performClick();
		}
		// The title bar's right button is clicked twice before the result is read.
		map.findViewById(R.id.titlebar_right).performClick();
		map.findViewById(R.id.titlebar_right).performClick();
		String area = shadowOf(map).getResultIntent().getStringExtra("result");
		// The result lists "longitude latitude" pairs, separated by commas, in the order they were
		// marked; {39.98, 116.50} becomes "116.5 39.98" because a double prints without trailing
		// zeros.
		assertEquals("116.47 39.99,116.48 40.01,116.5 39.98", area);
		// The map's result goes back to the settings, which then send the drawn area on save.
		shadowOf(settings).receiveResult(mapIntent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		// The invoice and anytime switches are toggled; the server then receives is_invoice false
		// and dispatch_meal_mode true.
		settings.findViewById(R.id.iv_invoice_setting).performClick();
		settings.findViewById(R.id.iv_anytime_setting).performClick();
		settings.findViewById(R.id.btn_save).performClick();
		until(() -> settings.isFinishing());
		JsonObject takeout = supplier().getAsJsonObject("takeout");
		assertEquals(25, takeout.get("origin_price").getAsInt());
		assertEquals(6, takeout.get("delivery_price").getAsInt());
		// The drawn area is sent with dispatch_area_mode 1.
		assertEquals(1, takeout.get("dispatch_area_mode").getAsInt());
		assertEquals(area, takeout.get("dispatch_area").getAsString());
		assertFalse(takeout.get("is_invoice").getAsBoolean());
		assertTrue(takeout.get("dispatch_meal_mode").getAsBoolean());
		// Handing the settings' result back marks the takeout service as set.
		shadowOf(apply).receiveResult(started[0], shadowOf(settings).getResultCode(), null);
		assertEquals("已设置", ((TextView) apply.findViewById(R.id.view_takeout_servece_status_tv)).getText().toString());

		TakeoutBusinessActivity again = takeoutSettings(apply, started);
		// Read back from the server: 25 shows as "25.00".
		assertEquals("25.00", ((EditText) again.findViewById(R.id.et_start_send_price)).getText().toString());
		assertEquals(View.GONE, again.findViewById(R.id.ll_dispatch_time_choose).getVisibility());
		// The next address lookup answers with this text.
		AppRun.address("望京街 9 号");
		again.findViewById(R.id.btn_query_map).performClick();
		TakeoutRangeActivity shown = next(TakeoutRangeActivity.class);
		// the location client, stopped by the screen once a fix has its address, adds no more markers
		until(() -> "望京街 9 号".equals(((TextView) shown.findViewById(R.id.tv_map_address)).getText().toString()));
		// The marker count once the address has arrived; idling and advancing the clock by ten
		// seconds must leave it unchanged.
		int marked = overlays(shown).size();
		AppRun.idle(300);
		shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
		AppRun.idle(300);
		assertEquals(marked, overlays(shown).size());
		// Keeps the last PolygonOptions among the overlays; its private points list must hold the
		// three marked points.
		PolygonOptions polygon = null;
		for (Object o : overlays(shown)) {
			polygon = o instanceof PolygonOptions ? (PolygonOptions) o : polygon;
		}
		Field points = PolygonOptions.class.getDeclaredField("points");
		points.setAccessible(true);
		assertEquals(3, ((List<?>) points.get(polygon)).size());
	}

	/** Settings saved with e-delivery (2) as logistics open showing it and save again as they are. */
	@Test
	public void eDeliveryLogisticsIsShownAndSavedAgain() {
		// logistics 2 is set on the server's takeout settings before they load.
		supplier().getAsJsonObject("takeout").addProperty("logistics", 2);
		row(businesses(), 1001).performClick();
		TakeoutBusinessActivity settings = takeoutSettings(next(BusinessApplyActivity.class), new Intent[1]);
		assertEquals("E代送", ((TextView) settings.findViewById(R.id.tv_logistics_way)).getText().toString());
		settings.findViewById(R.id.btn_save).performClick();
		until(() -> settings.isFinishing());
		// takeout_sent holds what the app sent last; the mode goes back unchanged as "2".
		assertEquals("2", supplier().getAsJsonObject("takeout_sent").get("logistics").getAsString());
	}

	/** Self delivery (0) sends its prices, period and area; third-party modes (1, 2) send none of them; the serving times go along. */
	@Test
	public void eachLogisticsModeSendsItsFields() {
		ListView list = businesses();
		row(list, 1001).performClick();
		BusinessApplyActivity apply = next(BusinessApplyActivity.class);
		String[] own = { "origin_price", "delivery_price", "dispatch_period", "dispatch_area_mode", "dispatch_area" };
		// The modes are chosen in the order 2, 1, 0, so the stored settings end on self delivery.
		for (int mode : new int[] { 2, 1, 0 }) {
			TakeoutBusinessActivity settings = takeoutSettings(apply, new Intent[1]);
			settings.findViewById(R.id.rl_logistics_way).performClick();
			((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wv_numeric)).setCurrentItem(mode);
			confirm();
			// Self delivery edits its own start price; the other modes show a preset from
			// logistics_presets with two decimals, so 15 would show as "15.00".
			TextView price = (TextView) settings.findViewById(mode == 0 ? R.id.et_start_send_price : R.id.tv_start_send_price);
			String expected = mode == 0 ? null : String.format("%.2f", OpenApiServer.state().getAsJsonObject("logistics_presets")
					.getAsJsonObject(String.valueOf(mode)).get("origin_price").getAsDouble());
			// For self delivery any text will do; for the other modes the preset must have
			// arrived.
			until(() -> expected == null ? price.getText().length() > 0 : expected.equals(price.getText().toString()));
			settings.findViewById(R.id.btn_save).performClick();
			until(() -> settings.isFinishing());
			JsonObject sent = supplier().getAsJsonObject("takeout_sent");
			assertEquals(String.valueOf(mode), sent.get("logistics").getAsString());
			for (String key : own) {
				// Each self-delivery field is sent for mode 0 and left out for modes 1 and 2.
				assertEquals(key, mode == 0, sent.has(key));
			}
		}
		// The stored record after the final save with mode 0, with the area and serving times it
		// holds then.
		JsonObject takeout = supplier().getAsJsonObject("takeout");
		assertEquals(0, takeout.get("logistics").getAsInt());
		assertEquals("第三方配送范围 5 公里", takeout.get("dispatch_area").getAsString());
		assertEquals("[{\"dispatch_start_time\":\"10:30\",\"dispatch_end_time\":\"14:00\"},"
				+ "{\"dispatch_start_time\":\"16:30\",\"dispatch_end_time\":\"21:00\"}]", takeout.get("dispatch_meal_info").toString());
	}

	/** The older store list → service management: the states from the server, a store change applied for, e-delivery. */
	@Test
	public void theOlderStoreListLeadsToServiceManagement() {
		// E-delivery has not been applied for, so the service screen offers to apply.
		supplier().addProperty("eds_status", -1);
		AppRun.start(MainActivity.class);
		// Waits for the main screen to load audit code 1 before the older store list opens.
		until(() -> DataPref.getInstance(app()).getAuditCode() == 1);
		MyRestaurantActivity old = AppRun.start(MyRestaurantActivity.class);
		ListView modules = (ListView) old.findViewById(R.id.my_restaurant_module_lv);
		// The third module's row is built fresh and clicked directly; it opens service management.
		modules.getAdapter().getView(2, null, modules).performClick();
		ServiceManagerActivity service = next(ServiceManagerActivity.class);
		TextView store = (TextView) service.findViewById(R.id.tv_store_info);
		// The store and takeout states come from the server.
		until(() -> store.getText().toString().equals(app().getString(R.string.store_opening)));
		assertEquals(app().getString(R.string.starting), ((TextView) service.findViewById(R.id.tv_takeout_info)).getText().toString());

		// Switching the store asks for confirmation; the screen then shows the auditing state and
		// the server records 2 under "1" in service_audit.
		service.findViewById(R.id.iv_store_status_switch).performClick();
		confirm();
		until(() -> store.getText().toString().equals(app().getString(R.string.service_auditing)));
		assertEquals(2, supplier().getAsJsonObject("service_audit").get("1").getAsInt());

		assertEquals(app().getString(R.string.rightnow_applyfor_string),
				((TextView) service.findViewById(R.id.tv_eds_apply)).getText().toString());
		// The e-delivery row opens the application form.
		service.findViewById(R.id.rl_eds_service).performClick();
		next(ApplyRegEDaiSongActivity.class);
	}

	/** The older takeout business: agree to the takeout terms, open takeout, close it again. */
	@Test
	public void theOlderTakeoutSwitchFollowsTheTerms() {
		// Takeout (1001) is closed on the server.
		business(1001).addProperty("business_open_status", false);
		BusinessManageActivity manage = AppRun.start(BusinessManageActivity.class);
		manage.findViewById(R.id.iv_takeout_redirect).performClick();
		// Before the terms are agreed, the switch only shows the hint toast.
		assertEquals(app().getString(R.string.protocol_hint), toast());
		manage.findViewById(R.id.ll_protocol_agreement).performClick();
		Intent terms = AppRun.nextIntent();
		TakeoutProtocolActivity protocol = AppRun.start(TakeoutProtocolActivity.class, terms);
		protocol.findViewById(R.id.btn_agree).performClick();
		// The terms screen's result and data go back to the business screen.
		shadowOf(manage).receiveResult(terms, shadowOf(protocol).getResultCode(), shadowOf(protocol).getResultIntent());

		DataPref pref = DataPref.getInstance(app());
		manage.findViewById(R.id.iv_takeout_redirect).performClick();
		// With the terms agreed, the switch opens takeout, and DataPref and the server both show
		// it open; switching again asks for confirmation and closes it.
		until(() -> pref.getBusinessData());
		assertTrue(business(1001).get("business_open_status").getAsBoolean());
		manage.findViewById(R.id.iv_takeout_redirect).performClick();
		confirm();
		until(() -> !pref.getBusinessData());
		assertFalse(business(1001).get("business_open_status").getAsBoolean());
	}

	/** The audit wizard: with the profile and the takeout settings done, the store is submitted for audit. */
	@Test
	public void theStoreIsSubmittedForAudit() {
		AppRun.start(MainActivity.class);
		DataPref pref = DataPref.getInstance(app());
		// Waits until the supplier detail has loaded.
		until(() -> pref.getSupplierDetail());
		SupplierSuccessActivity wizard = AppRun.start(SupplierSuccessActivity.class);
		wizard.findViewById(R.id.btn_submit).performClick();
		// With takeout not yet set, submitting only shows a toast; the flag is then set and a new
		// wizard opened.
		assertEquals(app().getString(R.string.open_business_toast), toast());
		pref.setBusinessData(true);
		wizard = AppRun.start(SupplierSuccessActivity.class);
		wizard.findViewById(R.id.btn_submit).performClick();
		// A confirmed submission opens the success screen and sets check_code 3 both on the server
		// and in DataPref.
		confirm();
		SubmitSuccessActivity done = next(SubmitSuccessActivity.class);
		assertEquals(3, supplier().get("check_code").getAsInt());
		assertEquals(3, pref.getAuditCode());
		// The upload button leads to menu management.
		done.findViewById(R.id.btn_upload).performClick();
		next(MenuManagerActivity.class);
	}

	/** The service introduction page with its call, and the route plan screen. */
	@Test
	public void theServiceIntroOffersACall() {
		ServiceIntroActivity intro = AppRun.start(ServiceIntroActivity.class);
		// The intro page is an HTML file from the app's assets.
		assertEquals("file:///android_asset/service_intro.html",
				shadowOf((WebView) intro.findViewById(R.id.web_content)).getLastLoadedUrl());
		// The SIM is set ready before the phone row is clicked; after confirming, the call intent
		// dials the number the row shows.
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
		intro.findViewById(R.id.service_phone).performClick();
		confirm();
		Intent call = AppRun.nextIntent();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + ((TextView) intro.findViewById(R.id.service_phone)).getText(), call.getDataString());
		// The route plan screen opens, stays open and has one view under its content root.
		TakeoutRoutePlanActivity route = AppRun.start(TakeoutRoutePlanActivity.class);
		assertFalse(route.isFinishing());
		assertEquals(1, ((ViewGroup) route.findViewById(android.R.id.content)).getChildCount());
	}
}
