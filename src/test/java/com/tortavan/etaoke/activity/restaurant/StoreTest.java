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
import android.view.View;
import android.widget.EditText;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tortavan.etaoke.AppRun;
import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.MainActivity;
import com.tortavan.etaoke.activity.MyRestaurantNewActivity;
import com.tortavan.etaoke.activity.RestaurantStatisticActivity;
import com.tortavan.etaoke.activity.edaisong.ApplyRegEDaiSongActivity;
import com.tortavan.etaoke.activity.edaisong.EDaiSongUserProcotolActivity;
import com.tortavan.etaoke.model.BusinessInfo;
import com.tortavan.etaoke.serialize.DataPref;
import com.tortavan.etaoke.widget.EtaokeDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import openapi.OpenApiServer;

/** My store (issue 16): the overview, the businesses, e-delivery, the takeout service settings and the older store screens. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	@Before
	public void setUp() throws Exception {
		AppRun.server();
		AppRun.loggedIn();
	}

	static JsonObject supplier() {
		return OpenApiServer.state().getAsJsonArray("suppliers").get(0).getAsJsonObject();
	}

	static JsonObject business(int id) {
		for (JsonElement b : supplier().getAsJsonArray("businesses")) {
			if (b.getAsJsonObject().get("business_id").getAsInt() == id) {
				return b.getAsJsonObject();
			}
		}
		return null;
	}

	/** Waits for the app's next question and confirms it. */
	static void confirm() {
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog() instanceof EtaokeDialog);
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
	}

	/** The dashboard's navigation popup → My store, loaded from the server. */
	static MyRestaurantNewActivity myStore() {
		MainActivity main = AppRun.start(MainActivity.class);
		main.findViewById(R.id.iv_homepage_navigation).performClick();
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_mystore).performClick();
		MyRestaurantNewActivity store = next(MyRestaurantNewActivity.class);
		AppRun.idle(300);
		return store;
	}

	@Test
	public void theOverviewShowsTheProfileStateAndLeadsOn() {
		MyRestaurantNewActivity store = myStore();
		TextView hint = (TextView) store.findViewById(R.id.tv_restaurant_detail);
		until(() -> hint.getText().length() > 0);
		assertEquals("审核通过", hint.getText().toString());
		assertEquals("未设置", ((TextView) store.findViewById(R.id.tv_microshop_status)).getText().toString());
		store.findViewById(R.id.ll_business_management).performClick();
		next(BusinessManagerActivity.class);
		store.findViewById(R.id.ll_staff_management).performClick();
		next(StaffManagerActivity.class);
		store.findViewById(R.id.ll_microshop_setting).performClick();
		next(WeChatShopIntroduceActivity.class);
		store.findViewById(R.id.ll_statistic).performClick();
		next(RestaurantStatisticActivity.class);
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
		until(() -> list.getAdapter().getCount() > 0);
		return list;
	}

	@Test
	public void aBusinessIsAppliedForAndAnotherClosed() {
		ListView list = businesses();
		assertEquals(6, list.getAdapter().getCount());
		TextView state = (TextView) row(list, 1005).findViewById(R.id.view_business_manager_item_status_tv);
		assertEquals("未开通", state.getText().toString());

		row(list, 1005).performClick();
		BusinessApplyActivity apply = next(BusinessApplyActivity.class);
		Button button = (Button) apply.findViewById(R.id.view_apply_business_handle_btn);
		assertEquals("我要开通", button.getText().toString());
		button.performClick();
		confirm();
		assertFalse(button.isEnabled());
		assertEquals(0, business(1005).get("apply_code").getAsInt());

		row(list, 1002).performClick();
		apply = next(BusinessApplyActivity.class);
		apply.findViewById(R.id.view_apply_business_handle_btn).performClick();
		confirm();
		until(() -> business(1002).has("apply_code"));
		assertFalse(business(1002).get("business_open_status").getAsBoolean());
	}

	@Test
	public void eDeliveryIsAppliedForThenSwitchedOffAndOn() {
		supplier().addProperty("eds_status", -1);
		ListView list = businesses();
		row(list, 1006).performClick();
		BusinessApplyActivity apply = next(BusinessApplyActivity.class);
		apply.findViewById(R.id.view_apply_business_handle_btn).performClick();
		Intent form = AppRun.nextIntent();
		ApplyRegEDaiSongActivity eds = AppRun.start(ApplyRegEDaiSongActivity.class, form);
		eds.findViewById(R.id.tv_ediasong_procol).performClick();
		next(EDaiSongUserProcotolActivity.class).findViewById(R.id.btn_agree).performClick();
		shadowOf(eds).receiveResult(new Intent(app(), EDaiSongUserProcotolActivity.class), Activity.RESULT_OK, null);
		((EditText) eds.findViewById(R.id.restaurant_phone_edt)).setText("13911112222");
		eds.findViewById(R.id.get_verification_code_btn).performClick();
		JsonObject codes = OpenApiServer.state().getAsJsonObject("sms_codes");
		until(() -> codes.has("13911112222"));
		((EditText) eds.findViewById(R.id.verification_code_edt)).setText(codes.getAsJsonObject("13911112222").get("code").getAsString());
		eds.findViewById(R.id.btn_next).performClick();
		confirm();
		assertTrue(eds.isFinishing());
		assertEquals(3, supplier().get("eds_status").getAsInt());
		shadowOf(apply).receiveResult(form, shadowOf(eds).getResultCode(), null);
		TextView state = (TextView) apply.findViewById(R.id.view_business_open_status_tv);
		until(() -> state.getText().toString().startsWith("申请中"));

		supplier().addProperty("eds_status", 1);
		row(list, 1006).performClick();
		apply = next(BusinessApplyActivity.class);
		DataPref pref = DataPref.getInstance(app());
		assertTrue(pref.getEDaiSongSwitchStatus());
		apply.findViewById(R.id.iv_edaisong_status_switch).performClick();
		confirm();
		until(() -> !pref.getEDaiSongSwitchStatus());
		assertEquals(0, supplier().get("eds_switch_status").getAsInt());
		apply.findViewById(R.id.iv_edaisong_status_switch).performClick();
		until(() -> pref.getEDaiSongSwitchStatus());
		assertEquals(1, supplier().get("eds_switch_status").getAsInt());
	}
}
