/*
 * Tests of platform messages against the open API server, whose first supplier has two seed
 * messages, one of them unread. They cover the message list's paging and read icons, opening a
 * message and the dashboard's unread count that follows it, and push messages that either raise
 * that count or, with the app in the background, post a notification that opens the list.
 * pushMessage first sets the process importance the app sees, then pushes the message, so the
 * foreground or background path is chosen by that setting.
 */
package com.tortavan.etaoke.activity.message;

import static com.tortavan.etaoke.AppRun.app;
import static com.tortavan.etaoke.AppRun.next;
import static com.tortavan.etaoke.AppRun.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tortavan.etaoke.AppRun;
import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import openapi.OpenApiServer;

/** Platform messages: the paged list from the dashboard's envelope, a message read, its notification. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

	@Before
	public void setUp() throws Exception {
		AppRun.server();
		AppRun.loggedIn();
	}

	private static JsonArray messages() {
		// The live array in server state; messages added here appear in the app's next load.
		return OpenApiServer.state().getAsJsonArray("suppliers").get(0).getAsJsonObject().getAsJsonArray("messages");
	}

	private static ListView list(MessageActivity screen) {
		return (ListView) screen.findViewById(R.id.message_lv);
	}

	/** Rows shown, without the list's header and footer. */
	private static int rows(MessageActivity screen) {
		ListView lv = list(screen);
		// Header and footer views are subtracted, leaving only message rows; no adapter counts as
		// none.
		return lv.getAdapter() == null ? 0
				: lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static View row(MessageActivity screen, int position) {
		ListView lv = list(screen);
		// Positions are shifted past the header views so row 0 is the first message.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + position, null, lv);
	}

	private static int readIcon(View row) {
		// Returns the resource the read icon was created from, which tells read rows from unread
		// ones.
		return shadowOf(((ImageView) row.findViewById(R.id.iv_is_read)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theListPagesAndMarksUnreadMessages() {
		// Twenty extra read messages numbered 3 to 22 join the two seeds, 22 in all, with days 10
		// to 19 from i % 10.
		for (int i = 3; i <= 22; i++) {
			JsonObject m = new JsonObject();
			m.addProperty("message_no", i);
			m.addProperty("title", "通知 " + i);
			m.addProperty("time", "2026-11-" + (10 + i % 10) + " 08:00:00");
			m.addProperty("content", "内容 " + i);
			m.addProperty("is_read", 1);
			messages().add(m);
		}
		final MessageActivity screen = AppRun.start(MessageActivity.class);
		// A page holds 20, so two are left for the next load.
		until(() -> rows(screen) == 20);
		assertEquals("系统升级通知", ((TextView) row(screen, 0).findViewById(R.id.tv_title)).getText().toString());
		// The first seed is the unread one; the second shows as read.
		assertEquals(R.drawable.mail_icon_noread, readIcon(row(screen, 0)));
		assertEquals(R.drawable.mail_icon_read, readIcon(row(screen, 1)));

		ListAdapter adapter = list(screen).getAdapter();
		// The last adapter view is the footer; clicking it loads the last 2 messages.
		adapter.getView(adapter.getCount() - 1, null, list(screen)).performClick();
		until(() -> rows(screen) == 22);
	}

	@Test
	public void aMessageOpenedCountsAsReadAndTheDashboardFollows() {
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		final TextView unread = (TextView) home.get().findViewById(R.id.tv_message_num);
		// One unread seed gives a count of 1 once the dashboard has loaded.
		until(() -> "1".equals(unread.getText().toString()));

		home.get().findViewById(R.id.fl_message_enter).performClick();
		final MessageActivity screen = next(MessageActivity.class);
		until(() -> rows(screen) == 2);
		// The dashboard is paused and stopped as the list covers it, and later restarted and
		// resumed as when the user returns.
		home.pause().stop();
		row(screen, 0).performClick();
		MessageDetailActivity detail = next(MessageDetailActivity.class);
		final TextView content = (TextView) detail.findViewById(R.id.tv_context);
		until(() -> content.getText().length() > 0);
		assertEquals("本周六凌晨 2 点系统升级，届时暂停服务 30 分钟。", content.getText().toString());
		// Opening the message turns its row's icon to read.
		assertEquals(R.drawable.mail_icon_read, readIcon(row(screen, 0)));

		home.restart().resume();
		// After the resume the dashboard reloads, and with no unread left the count is hidden.
		until(() -> unread.getVisibility() == View.GONE);
	}

	private static void pushMessage(boolean foreground) {
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app().getPackageName(),
				1, null);
		// The importance the app sees decides the path: foreground updates the count, background
		// posts a notification.
		info.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(info));
		// Push type 2 carries message number 23, which is also the notification id read back in
		// the test.
		AppRun.push("{\"type\":2,\"content\":{\"no\":\"23\",\"publish_time\":\"2026-12-15 10:00:00.000\","
				+ "\"title\":\"新功能上线\"}}");
	}

	/** A pushed message raises the dashboard's count in the foreground; in the background its notification opens the list. */
	@Test
	public void aPushedMessageCountsOnTheDashboardOrItsNotificationOpensTheList() {
		final TextView unread = (TextView) AppRun.start(MainActivity.class).findViewById(R.id.tv_message_num);
		until(() -> "1".equals(unread.getText().toString()));
		pushMessage(true);
		// The push raises the count from 1 to 2 without a reload.
		assertEquals("2", unread.getText().toString());

		pushMessage(false);
		Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(23);
		assertEquals("新功能上线", n.tickerText.toString());
		// The notification's saved intent targets the message list, which the test then starts
		// itself.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
		MessageActivity screen = AppRun.start(MessageActivity.class, open);
		until(() -> rows(screen) == 2);
	}

	/** With every message read the dashboard shows no count; a pushed message brings it up at 1. */
	@Test
	public void aPushedMessageShowsTheCountWhenNoneWasUnread() {
		// Marking the unread seed as read leaves none unread.
		messages().get(1).getAsJsonObject().addProperty("is_read", 1);
		MainActivity home = AppRun.start(MainActivity.class);
		final TextView name = (TextView) home.findViewById(R.id.tv_store_name);
		// The store name appearing shows the dashboard finished loading before the count is
		// checked.
		until(() -> name.getText().length() > 0);
		TextView unread = (TextView) home.findViewById(R.id.tv_message_num);
		assertEquals(View.GONE, unread.getVisibility());

		pushMessage(true);
		// A push with none unread shows the count at 1.
		assertEquals(View.VISIBLE, unread.getVisibility());
		assertEquals("1", unread.getText().toString());
	}
}
