/*
 * Checks each channel of the settings screen's share sheet by reading what the SDK classes the app
 * calls last recorded. setUp clears IShareFactory's cached channels by reflection and opens
 * SettingActivity. share() picks a sheet item, and write() fills in and sends the ShareActivity
 * that the Weibo channels open once signed in.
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
import android.content.Context;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tortavan.etaoke.AppRun;
import com.tortavan.etaoke.R;
import com.tortavan.etaoke.manager.share.IShareFactory;
import com.tortavan.etaoke.manager.share.TencentWeiboShare;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Settings → share: WeChat, Tencent Weibo and Sina Weibo. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/**
	 * The screen every share starts from; it also receives the Tencent sign-in result.
	 */
	private SettingActivity settings;

	@Before
	public void setUp() throws Exception {
		AppRun.server();
		AppRun.loggedIn();
		// the factory caches each channel for the process: each run's app starts without them
		for (String name : new String[] { "weiboShare", "tencentWeiboShare", "weixinShare" }) {
			Field f = IShareFactory.class.getDeclaredField(name);
			f.setAccessible(true);
			// Null makes the factory build the channel anew when it is next used.
			f.set(null, null);
		}
		settings = AppRun.start(SettingActivity.class);
	}

	/** Settings → share → the sheet's item (0 WeChat friend, 1 moments, 2 Sina, 3 Tencent). */
	private void share(int item) {
		settings.findViewById(R.id.rl_share_etaoke).performClick();
		// The sheet is the latest dialog; performItemClick with position and id both set to item
		// selects that channel.
		AdapterView<?> grid = (AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.gv_actionsheet_buttons);
		grid.performItemClick(null, item, item);
	}

	/** The share screen: writes the text and sends it. */
	private static void write(String text) {
		ShareActivity screen = next(ShareActivity.class);
		((TextView) screen.findViewById(R.id.et_content)).setText(text);
		// The counter shows 140 less the text length; for the seven-character text the tests use,
		// that is 133.
		assertEquals(String.format(app().getString(R.string.word_count), 140 - text.length()),
				((TextView) screen.findViewById(R.id.tv_num)).getText().toString());
		screen.findViewById(R.id.tv_right).performClick();
		// Sending finishes the share screen at once; the send result arrives later as a toast.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void weChatFriendGetsTheTextMomentsNeedANewerClient() {
		share(0);
		// The request WXAPIFactory recorded for the friend item is a session-scene text message
		// holding the default share content.
		SendMessageToWX.Req sent = WXAPIFactory.lastSentReq;
		assertEquals(SendMessageToWX.Req.WXSceneSession, sent.scene);
		assertEquals(app().getString(R.string.default_share_content), ((WXTextObject) sent.message.mediaObject).text);

		share(1);
		// The same object means the moments item sent nothing and only toasted that the client is
		// too old.
		assertTrue(sent == WXAPIFactory.lastSentReq);
		assertEquals(app().getString(R.string.weixin_version_not_support_timeline), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tencentWeiboSignsInOnTheWebFirstThenSendsTheText() {
		share(3);
		// Without the Tencent Weibo client, the channel toasts and falls back to web authorization
		// through Authorize.
		assertEquals(app().getString(R.string.tentcent_weibo_client_not_install), ShadowToast.getTextOfLatestToast());
		Intent web = AppRun.nextIntent();
		assertEquals(Authorize.class.getName(), web.getComponent().getClassName());
		Activity authorize = AppRun.start(Authorize.class, web);
		// Passing Authorize's result code back to settings lets the channel go on to the share
		// screen.
		shadowOf(settings).receiveResult(web, shadowOf(authorize).getResultCode(), null);
		write("好用的商家助手");
		until(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("好用的商家助手", WeiboAPI.lastContent);
		// The token sent is the one persisted under ACCESS_TOKEN, and it is not empty.
		assertEquals(Util.getSharePersistent(app(), "ACCESS_TOKEN"), WeiboAPI.lastAccessToken);
		assertFalse(WeiboAPI.lastAccessToken.isEmpty());
	}

	@Test
	public void sinaWeiboSignsInFirstThenSendsTheText() {
		share(2);
		// Sina sign-in completes at once with a success toast, before the share screen opens.
		assertEquals(app().getString(R.string.third_party_auth_success), ShadowToast.getTextOfLatestToast());
		write("好用的商家助手");
		until(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("好用的商家助手", StatusesAPI.lastStatus);
		// The token sent is the one stored in the sina_weibo preferences.
		assertEquals(app().getSharedPreferences("sina_weibo", Context.MODE_PRIVATE).getString("ACCESS_TOKEN", null),
				StatusesAPI.lastAccessToken);
		assertFalse(StatusesAPI.lastAccessToken.isEmpty());
	}
}
