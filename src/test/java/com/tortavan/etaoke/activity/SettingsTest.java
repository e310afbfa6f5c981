/*
 * Drives the settings screen and the screens it opens, checking each change both in the UI and in
 * the server's JSON state or in DataPref. setUp prepares the server and a signed-in session
 * through AppRun. dashboard() opens MainActivity and waits for its store name, and settings() goes
 * on from there through the navigation popup. Each test then clicks through its own screens.
 * Confirmations are answered through the latest dialog's positive button, and results that come
 * after a server reply are awaited with until rather than read at once.
 */
package com.tortavan.etaoke.activity;

import static com.tortavan.etaoke.AppRun.toast;
import static com.tortavan.etaoke.AppRun.USER;
import static com.tortavan.etaoke.AppRun.app;
import static com.tortavan.etaoke.AppRun.next;
import static com.tortavan.etaoke.AppRun.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tortavan.etaoke.AppRun;
import com.tortavan.etaoke.R;
import com.tortavan.etaoke.manager.PushPayloadManager;
import com.tortavan.etaoke.manager.SoundManager;
import com.tortavan.etaoke.serialize.DataPref;
import com.tortavan.etaoke.utils.StorageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;

import openapi.OpenApiServer;

/** Settings: store open/closed, account, alerts, updates, cache, about and feedback. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The app's DataPref, read by the tests to see the stored store-open flag and the stored
	 * update info.
	 */
	private DataPref pref;

	@Before
	public void setUp() throws Exception {
		// Server first, then the signed-in user, then the DataPref instance the tests read.
		AppRun.server();
		AppRun.loggedIn();
		pref = DataPref.getInstance(app());
	}

	/**
	 * Read fresh on every call, so assertions see the server's state after the app's requests have
	 * changed it.
	 */
	private static JsonObject supplier() {
		return OpenApiServer.state().getAsJsonArray("suppliers").get(0).getAsJsonObject();
	}

	/** The dashboard as the splash opens it, once its store query has come back. */
	private static MainActivity dashboard() {
		// The filled store-name label shows that the store query has come back.
		MainActivity main = AppRun.start(MainActivity.class);
		final TextView name = (TextView) main.findViewById(R.id.tv_store_name);
		until(() -> name.getText().length() > 0);
		return main;
	}

	/** Dashboard → navigation → settings. */
	private static SettingActivity settings() {
		// The navigation icon opens a popup window; its settings entry starts SettingActivity,
		// which next then takes.
		dashboard().findViewById(R.id.iv_homepage_navigation).performClick();
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_setting).performClick();
		return next(SettingActivity.class);
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * Waits instead of asserting at once, for toasts raised only after a server reply.
	 */
	private static void toastSays(String text) {
		until(() -> text.equals(toast()));
	}

	/**
	 * android.R.id.button1 is an AlertDialog's positive button, so this confirms whichever dialog
	 * was shown last.
	 */
	private static void dialogOk() {
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
	}

	@Test
	public void closingAndReopeningTheStoreShowsOnTheDashboard() {
		// Closing asks for confirmation; after it, the stored flag and the server's open_status
		// both turn false, and a freshly opened dashboard shows its closed label.
		SettingActivity setting = settings();
		setting.findViewById(R.id.iv_store_status_switch).performClick();
		dialogOk();
		until(() -> !pref.isBusiness());
		assertFalse(supplier().get("open_status").getAsBoolean());
		MainActivity main = dashboard();
		until(() -> main.findViewById(R.id.iv_store_close_tv).getVisibility() == View.VISIBLE);

		// The same switch on the same settings screen reopens the store, flipping both back to
		// true.
		setting.findViewById(R.id.iv_store_status_switch).performClick();
		dialogOk();
		until(() -> pref.isBusiness());
		assertTrue(supplier().get("open_status").getAsBoolean());
	}

	@Test
	public void theNicknameIsChangedOnTheServerAndShown() {
		settings().findViewById(R.id.rl_account).performClick();
		AccountManageActivity manage = next(AccountManageActivity.class);
		TextView nick = (TextView) manage.findViewById(R.id.tv_master_account_nick);
		assertEquals(supplier().get("nick_name").getAsString(), nick.getText().toString());
		manage.findViewById(R.id.rl_account_manage).performClick();
		Intent asked = AppRun.nextIntent();
		AccountModifyActivity modify = AppRun.start(AccountModifyActivity.class, asked);
		// A name of spaces alone is refused at once with a toast, so no wait is needed.
		type(modify, R.id.et_master_account_name, "  ");
		modify.findViewById(R.id.btn_save).performClick();
		assertEquals(app().getString(R.string.settting_name_toast), toast());

		// A real name is saved to the server, and the modify screen finishes.
		type(modify, R.id.et_master_account_name, "小王");
		modify.findViewById(R.id.btn_save).performClick();
		until(modify::isFinishing);
		assertEquals("小王", supplier().get("nick_name").getAsString());
		// Hands the modify screen's result code back to the account screen, after which its nick
		// label shows the new name.
		shadowOf(manage).receiveResult(asked, shadowOf(modify).getResultCode(), null);
		assertEquals("小王", nick.getText().toString());
	}

	@Test
	public void thePasswordIsChangedWhenTheOldOneIsRightAndThenLogsIn() {
		settings().findViewById(R.id.rl_account).performClick();
		next(AccountManageActivity.class).findViewById(R.id.rl_account_manage).performClick();
		next(AccountModifyActivity.class).findViewById(R.id.rl_pwd_modify).performClick();
		ModifyPasswordActivity modify = next(ModifyPasswordActivity.class);
		// The checks are tried in turn. An empty form asks for the old password, and differing new
		// passwords are refused on the screen. The old password "654321" is turned down only by
		// the server, so that toast is awaited.
		modify.findViewById(R.id.btn_save).performClick();
		assertEquals(app().getString(R.string.hint_input_old_pwd), toast());
		type(modify, R.id.et_old_pwd, "654321");
		type(modify, R.id.et_new_pwd, "abc123");
		type(modify, R.id.et_new_pwd_again, "abc124");
		modify.findViewById(R.id.btn_save).performClick();
		assertEquals(app().getString(R.string.pwd_not_same), toast());
		type(modify, R.id.et_new_pwd_again, "abc123");
		modify.findViewById(R.id.btn_save).performClick();
		toastSays("原密码错误");

		// With AppRun.PASSWORD as the old password the change goes through; a fresh login with
		// "abc123" that reaches MainActivity shows the server now holds the new one.
		type(modify, R.id.et_old_pwd, AppRun.PASSWORD);
		modify.findViewById(R.id.btn_save).performClick();
		until(modify::isFinishing);
		LoginActivity login = AppRun.start(LoginActivity.class);
		type(login, R.id.user_name_edt, USER);
		type(login, R.id.user_password_edt, "abc123");
		login.findViewById(R.id.btn_login).performClick();
		next(MainActivity.class);
	}

	@Test
	public void switchedOffAlertsNeitherVibrateNorRing() throws Exception {
		// getInstance creates the SoundManager, and the short idle lets it set up its static
		// soundPool. The pool is then read by reflection so that Robolectric's shadow can report
		// what was played.
		SoundManager.getInstance(app());
		AppRun.idle(200);
		Field f = SoundManager.class.getDeclaredField("soundPool");
		f.setAccessible(true);
		SoundPool pool = (SoundPool) f.get(null);
		Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);

		// One click on each switch turns its alert off.
		settings().findViewById(R.id.rl_message).performClick();
		MessageSettingActivity alerts = next(MessageSettingActivity.class);
		alerts.findViewById(R.id.vibrator_switch).performClick();
		alerts.findViewById(R.id.btn_ring_switch).performClick();
		AppRun.idle(1100); // the dashboard's alert for its unhandled orders is over
		// Forgets earlier plays, so the check below sees only the alert raised next.
		shadowOf(pool).clearPlayed();
		PushPayloadManager.playSoundAndVibrate(app(), PushPayloadManager.ORDER_TYPE_TAKEOUT);
		assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.takeoutsound));
		assertFalse(shadowOf(vibrator).isVibrating());

		// A second click on each switch turns it back on, and the same takeout alert now plays
		// takeoutsound and vibrates.
		alerts.findViewById(R.id.vibrator_switch).performClick();
		alerts.findViewById(R.id.btn_ring_switch).performClick();
		PushPayloadManager.playSoundAndVibrate(app(), PushPayloadManager.ORDER_TYPE_TAKEOUT);
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.takeoutsound));
		assertTrue(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void aNewerVersionIsDownloadedAndOfferedForInstall() throws Exception {
		SettingActivity setting = settings();
		// With the seed's version the check finds nothing newer and only toasts.
		setting.findViewById(R.id.rl_check_update).performClick();
		toastSays(app().getString(R.string.update_new_version));

		// Raising the server's version_code makes the next check offer an update. The wait is for
		// a showing dialog that holds the update_verison view, so that no earlier dialog is
		// confirmed instead.
		OpenApiServer.state().getAsJsonObject("version").addProperty("version_code", 21);
		setting.findViewById(R.id.rl_check_update).performClick();
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.update_verison) != null);
		dialogOk();
		// Confirming downloads the APK and starts an ACTION_VIEW intent for the file. Its name is
		// the last path segment of the stored download URL, and its bytes must match a fresh
		// download of that URL.
		Intent install = AppRun.nextIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		File apk = new File(install.getData().getPath());
		String url = pref.getUpdateInfo().getDownloadUrl();
		assertEquals(url.substring(url.lastIndexOf('/') + 1), apk.getName());
		try (java.io.InputStream in = new URL(url).openStream()) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(apk.toPath()));
		}
	}

	@Test
	public void clearingTheCacheEmptiesIt() throws Exception {
		// A 2048-byte file is written before the settings screen opens, so its size label reads
		// 2.00K (2048 / 1024 = 2.00).
		try (FileOutputStream out = new FileOutputStream(StorageUtils.getExternalCacheDir() + "cached")) {
			out.write(new byte[2048]);
		}
		SettingActivity setting = settings();
		TextView size = (TextView) setting.findViewById(R.id.cache_size_txt);
		assertEquals("2.00K", size.getText().toString());
		setting.findViewById(R.id.rl_clear_cache).performClick();
		dialogOk();
		// Gives the clearing time to finish before the label is read as 0k.
		AppRun.idle(2100);
		assertEquals("0k", size.getText().toString());
	}

	@Test
	public void aboutShowsTheVersionAndCallsTheServiceLine() throws Exception {
		// Marks the SIM as ready so that the device can place the call the test expects at its
		// end.
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE))
				.setSimState(TelephonyManager.SIM_STATE_READY);
		settings().findViewById(R.id.rl_about_etaoke).performClick();
		AboutInfoActivity about = next(AboutInfoActivity.class);
		// The version label is app_name followed directly by the installed package's versionName.
		assertEquals(app().getString(R.string.app_name) + app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName,
				((TextView) about.findViewById(R.id.version_txt)).getText().toString());
		// Opening the asset named by the last segment of the web view's URL throws if that page is
		// not among the app's assets; the stream is opened only to prove it is there.
		String intro = shadowOf((android.webkit.WebView) about.findViewById(R.id.web_content)).getLastLoadedUrl();
		about.getAssets().open(intro.substring(intro.lastIndexOf('/') + 1)).close();
		// The right tab shows the service panel. After the dialog is confirmed, its trimmed number
		// becomes the tel: URI of an ACTION_CALL intent.
		about.findViewById(R.id.tab_right).performClick();
		assertEquals(View.VISIBLE, about.findViewById(R.id.sv_right).getVisibility());
		String tel = ((TextView) about.findViewById(R.id.service_tel_txt)).getText().toString().trim();
		about.findViewById(R.id.service_tel_txt).performClick();
		dialogOk();
		Intent call = AppRun.nextIntent();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + tel, call.getDataString());
	}

	@Test
	public void feedbackIsSentOnlyWithText() {
		settings().findViewById(R.id.rl_feedback).performClick();
		FeedbackActivity feedback = next(FeedbackActivity.class);
		// the screen turns white behind its title bar, which keeps its blue
		assertEquals(app().getColor(R.color.blue), ((ColorDrawable) feedback.findViewById(R.id.titlebar).getBackground()).getColor());
		// A contact alone is refused with a toast. Only after content is typed does the submit
		// reach the server, whose first feedback entry then carries that content and the
		// supplier_id as UserId.
		type(feedback, R.id.et_contact, "13800138000");
		feedback.findViewById(R.id.btn_submit).performClick();
		assertEquals(app().getString(R.string.feedback_content_is_empty), toast());
		type(feedback, R.id.et_content, "打印机偶尔断开");
		feedback.findViewById(R.id.btn_submit).performClick();
		until(feedback::isFinishing);
		JsonObject sent = OpenApiServer.state().getAsJsonArray("feedback").get(0).getAsJsonObject();
		assertEquals("打印机偶尔断开", sent.get("Content").getAsString());
		assertEquals(supplier().get("supplier_id").getAsString(), sent.get("UserId").getAsString());
	}
}
