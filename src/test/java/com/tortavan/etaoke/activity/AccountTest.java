/*
 * Drives the account screens against a fresh OpenApiServer for each test, with no stored login,
 * and checks both the screens and DataPref. A test clicks views and types text, then waits for the
 * toast or the next screen. It reads the server's JSON state for what was sent, such as SMS codes,
 * suppliers and push bindings. Some tests start from the launcher intent, so SplashActivity routes
 * to NotLoginGuideActivity; others start a screen directly.
 */
package com.tortavan.etaoke.activity;

import static com.tortavan.etaoke.AppRun.toast;
import static com.tortavan.etaoke.AppRun.USER;
import static com.tortavan.etaoke.AppRun.app;
import static com.tortavan.etaoke.AppRun.next;
import static com.tortavan.etaoke.AppRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tortavan.etaoke.AppRun;
import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.register.MobileValidateActivity;
import com.tortavan.etaoke.activity.register.RegisterProtocolActivity;
import com.tortavan.etaoke.activity.register.RegisterSuccessActivity;
import com.tortavan.etaoke.activity.register.SettingsPasswordActivity;
import com.tortavan.etaoke.model.TokenInfo;
import com.tortavan.etaoke.serialize.DataPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import openapi.OpenApiServer;

/** Account: log in, register a merchant, recover a password, token refresh, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Taken after AppRun.server() has reset the singleton, so it is the instance the app uses in
	 * this test.
	 */
	private DataPref pref;

	@Before
	public void setUp() throws Exception {
		AppRun.server();
		pref = DataPref.getInstance(app());
	}

	/** Launches the app as the launcher does and opens the guest screen's login. */
	private LoginActivity loginScreen() {
		// With no login stored, the splash goes on to the guest guide, whose login button opens
		// LoginActivity.
		AppRun.start(SplashActivity.class, app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
		next(NotLoginGuideActivity.class).findViewById(R.id.btn_login).performClick();
		return next(LoginActivity.class);
	}

	/**
	 * Sets the text directly, as typed input would end up.
	 */
	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Waits until the latest toast reads the text. */
	private static void toastSays(String text) {
		// The toast appears only after the server's reply is posted back, so this polls instead of
		// reading once.
		until(() -> text.equals(toast()));
	}

	private static void login(Activity a, String user, String password) {
		type(a, R.id.user_name_edt, user);
		type(a, R.id.user_password_edt, password);
		a.findViewById(R.id.btn_login).performClick();
	}

	private static void dialogOk() {
		// button1 is the dialog's positive button.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
	}

	private static String smsCode(String phone) {
		// The code the server recorded for the phone in its state, read in place of an SMS.
		return OpenApiServer.state().getAsJsonObject("sms_codes").getAsJsonObject(phone).get("code").getAsString();
	}

	@Test
	public void logInStoresTheTokenAndOpensTheDashboard() {
		LoginActivity login = loginScreen();
		login(login, USER, "");
		// An empty password is refused before any request, so the toast is already there.
		assertEquals(app().getString(R.string.username_passwd_null), toast());
		login(login, USER, "wrong99");
		// A wrong password is refused by the server; the wait covers the round trip, and the login
		// result stays 0.
		toastSays("用户名或密码错误");
		assertEquals(0, pref.getLoginResult());

		login(login, USER, AppRun.PASSWORD);
		next(MainActivity.class);
		assertEquals(1, pref.getLoginResult());
		assertEquals(USER, pref.getSupplierName());
		// The first seeded supplier is the demo merchant, whose id the app must store.
		assertEquals(OpenApiServer.state().getAsJsonArray("suppliers").get(0).getAsJsonObject().get("supplier_id")
				.getAsString(), pref.getSupplierId());
		assertTrue(pref.getAccessToken().getAccessToken().length() > 0);
	}

	@Test
	public void aLoginAskedForByAScreenReturnsToIt() {
		// With a to_activity extra, the login finishes with RESULT_OK instead of opening the
		// dashboard.
		LoginActivity login = AppRun.start(LoginActivity.class,
				new Intent().putExtra("to_activity", "com.tortavan.etaoke.ordertakeout"));
		login(login, USER, AppRun.PASSWORD);
		until(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(1, pref.getLoginResult());
	}

	@Test
	public void aNewMerchantRegistersWithTheCodeTheServerSentAndIsLoggedIn() {
		String phone = "13912345678";
		AppRun.start(SplashActivity.class, app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
		next(NotLoginGuideActivity.class).findViewById(R.id.btn_register).performClick();
		MobileValidateActivity validate = next(MobileValidateActivity.class);
		validate.findViewById(R.id.ll_protocol_agreement).performClick();
		RegisterProtocolActivity protocol = next(RegisterProtocolActivity.class);
		protocol.findViewById(R.id.btn_agree).performClick();
		// Agreeing finishes the protocol screen with RESULT_OK, which the validation screen
		// receives.
		assertEquals(Activity.RESULT_OK, shadowOf(protocol).getResultCode());

		type(validate, R.id.restaurant_phone_edt, phone);
		validate.findViewById(R.id.get_verification_code_btn).performClick();
		// The code exists in the server state only once the request has arrived, so this waits for
		// it.
		until(() -> OpenApiServer.state().getAsJsonObject("sms_codes").has(phone));
		String sms = smsCode(phone);
		validate.findViewById(R.id.tv_not_receive_code).performClick();
		dialogOk();
		// Confirming the no-code dialog asks for the code again; the wait lasts until the recorded
		// code differs from the first one.
		until(() -> !smsCode(phone).equals(sms));
		String voice = smsCode(phone);

		// Picks a code that cannot be the real one: 000001 if the real code is 000000, otherwise
		// 000000.
		type(validate, R.id.verification_code_edt, voice.equals("000000") ? "000001" : "000000");
		validate.findViewById(R.id.btn_next).performClick();
		toastSays("验证码错误");
		type(validate, R.id.verification_code_edt, voice);
		validate.findViewById(R.id.btn_next).performClick();
		SettingsPasswordActivity password = next(SettingsPasswordActivity.class);
		type(password, R.id.edt_password, "abc123");
		type(password, R.id.edt_confirm_password, "abc123");
		password.findViewById(R.id.btn_next).performClick();
		next(RegisterSuccessActivity.class).findViewById(R.id.btn_go_main).performClick();
		next(MainActivity.class);

		// The new merchant is the second supplier, index 1, after the seeded demo merchant.
		String id = OpenApiServer.state().getAsJsonArray("suppliers").get(1).getAsJsonObject().get("supplier_id").getAsString();
		assertEquals(phone, OpenApiServer.state().getAsJsonArray("suppliers").get(1).getAsJsonObject().get("mobile").getAsString());
		assertEquals(id, pref.getSupplierId());
		assertEquals(phone, pref.getSupplierName());
		assertTrue(pref.getAccessToken().getAccessToken().length() > 0);
	}

	@Test
	public void aForgottenPasswordIsResetWithTheSmsCode() {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.tv_forget_passwd).performClick();
		ForgetPasswdActivity forget = next(ForgetPasswdActivity.class);
		type(forget, R.id.restaurant_phone_edt, USER);
		forget.findViewById(R.id.get_verification_code_btn).performClick();
		until(() -> OpenApiServer.state().getAsJsonObject("sms_codes").has(USER));
		type(forget, R.id.verification_code_edt, smsCode(USER));
		type(forget, R.id.new_password_edt, "new456");
		type(forget, R.id.edt_confirm_password, "new457");
		forget.findViewById(R.id.btn_next).performClick();
		// Mismatched passwords are caught before any request, so the toast is checked at once.
		assertEquals(app().getString(R.string.pwd_not_same), toast());
		type(forget, R.id.edt_confirm_password, "new456");
		forget.findViewById(R.id.btn_next).performClick();
		// The reset screen finishes once the server accepts the new password; the login screen
		// beneath it is reused.
		until(forget::isFinishing);

		login(login, USER, AppRun.PASSWORD);
		toastSays("用户名或密码错误");
		login(login, USER, "new456");
		next(MainActivity.class);
	}

	/** The dashboard once its store query has come back. */
	private static MainActivity dashboard(MainActivity main) {
		final TextView name = (TextView) main.findViewById(R.id.tv_store_name);
		until(() -> name.getText().length() > 0);
		return main;
	}

	/** The clickable tile of a business on the dashboard. */
	private static View tile(MainActivity main, int businessId) {
		// The badge is tagged with the business id; walking up the parents reaches the view that
		// takes the click.
		View v = main.findViewById(R.id.tl_business_layout).findViewWithTag(businessId);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		return v;
	}

	@Test
	public void aTokenOlderThanTenDaysIsRefreshedWhenATileIsTapped() throws Exception {
		login(loginScreen(), USER, AppRun.PASSWORD);
		MainActivity main = dashboard(next(MainActivity.class));
		TokenInfo old = pref.getAccessToken();
		tile(main, 1001).performClick();
		next(OrderTakeoutActivity.class);
		// A fresh token is not replaced when a tile is opened.
		assertEquals(old.getAccessToken(), pref.getAccessToken().getAccessToken());

		// 11 * 24 * 3600 * 1000 = 950,400,000 ms, eleven days back, which is past the ten days
		// after which a tap refreshes the token.
		old.setTimeStamp(System.currentTimeMillis() - 11L * 24 * 3600 * 1000);
		pref.setAccessToken(old);
		tile(main, 1001).performClick();
		Thread.sleep(1000); // the refresh is answered; the screen opens at once, before the app takes the new token
		OrderTakeoutActivity list = next(OrderTakeoutActivity.class);
		// Waits until the refreshed token is stored: its access token and refresh token are both
		// new, and it is stamped within the last minute.
		until(() -> !old.getAccessToken().equals(pref.getAccessToken().getAccessToken()));
		assertNotEquals(old.getRefreshToken(), pref.getAccessToken().getRefreshToken());
		assertTrue(System.currentTimeMillis() - pref.getAccessToken().getTimeStamp() < 60000);
		// Once the progress dialog is gone, the order list must be showing; this proves the list
		// loaded with the new token.
		until(() -> !list.progressDialog.isShowing());
		assertEquals(View.VISIBLE, list.findViewById(R.id.lv_order).getVisibility());
	}

	@Test
	public void logOutClearsTheAccountAndTheNextStartIsAGuest() {
		login(loginScreen(), USER, AppRun.PASSWORD);
		MainActivity main = dashboard(next(MainActivity.class));
		// Waits until the login's push binding reaches the server, so its removal after log out
		// can be seen.
		until(() -> OpenApiServer.state().getAsJsonArray("push_bindings").size() > 0);
		main.findViewById(R.id.iv_homepage_navigation).performClick();
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_setting).performClick();
		next(SettingActivity.class).findViewById(R.id.btn_logout).performClick();
		dialogOk();
		LoginActivity login = next(LoginActivity.class);
		// A login opened after log out has no listener on the back icon, so it cannot be left
		// without logging in.
		assertFalse(login.findViewById(R.id.iv_left_view).hasOnClickListeners());
		assertEquals(0, pref.getLoginResult());
		assertNull(pref.getSupplierId());
		// The unbinding request is asynchronous, so the test polls until the bindings are empty.
		until(() -> OpenApiServer.state().getAsJsonArray("push_bindings").size() == 0);

		AppRun.start(SplashActivity.class, app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
		// The next launch goes to the guest guide again.
		next(NotLoginGuideActivity.class);
	}
}
