/*
 * Checks the store dashboard, MainActivity, against the fake OpenApiServer. Each test edits the
 * server's first supplier JSON, opens the dashboard, waits for the store query to fill in the
 * name, then asserts on views, toasts and started activities. The dashboard reads its state from
 * the server when it opens, so any change made through supplier() must come before dashboard() is
 * called. That is why the audit test reopens the dashboard after each edit.
 */
package com.tortavan.etaoke.activity;

import static com.tortavan.etaoke.AppRun.toast;
import static com.tortavan.etaoke.AppRun.app;
import static com.tortavan.etaoke.AppRun.next;
import static com.tortavan.etaoke.AppRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tortavan.etaoke.AppRun;
import com.tortavan.etaoke.R;
import com.tortavan.etaoke.net.URLManager;
import com.tortavan.etaoke.serialize.DataPref;
import com.tortavan.etaoke.app.TortavanApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import openapi.OpenApiServer;

/** The store dashboard: what it shows from the server, which tiles open, the navigation popup. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	@Before
	public void setUp() throws Exception {
		// Each test starts a server and a logged-in user. The static new-order collections are
		// cleared so entries left over from an earlier test do not carry into this one.
		AppRun.server();
		AppRun.loggedIn();
		TortavanApplication.newTakeoutOrders.clear();
		TortavanApplication.newDingTaiOrders.clear();
		TortavanApplication.newTangShiOrders.clear();
		TortavanApplication.newPayOrders.clear();
	}

	static JsonObject supplier() {
		// Returns the live object inside the server state, so edits made through it change what
		// the server answers next.
		return OpenApiServer.state().getAsJsonArray("suppliers").get(0).getAsJsonObject();
	}

	/** The dashboard as the splash opens it, once the store query has come back. */
	static MainActivity dashboard() {
		final MainActivity main = AppRun.start(MainActivity.class);
		final TextView name = (TextView) main.findViewById(R.id.tv_store_name);
		// An empty name means the store query has not answered yet; until polls so the assertions
		// see the loaded screen.
		until(() -> name.getText().length() > 0);
		return main;
	}

	/** The tile of a business: the clickable view holding its badge (tagged with the business id). */
	static View tile(MainActivity main, int businessId) {
		// Starts from the badge found by its tag and climbs through parents to the first view that
		// has a click listener. A tag that is not on the screen, or a badge with no clickable
		// ancestor, gives null; this is how the test shows that business 1005 has no tile.
		View v = main.findViewById(R.id.tl_business_layout).findViewWithTag(businessId);
		while (v != null && !v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		return v;
	}

	static String badge(MainActivity main, int businessId) {
		TextView badge = (TextView) main.findViewById(R.id.tl_business_layout).findViewWithTag(businessId);
		// A hidden badge reads as an empty string, whatever text it still holds.
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
	}

	@Test
	public void showsTheStoreItsTilesAndBadgesAndOpensThem() {
		JsonObject sup = supplier();
		// Marking the second receipt unread is what makes the message count read 1.
		sup.getAsJsonArray("receipts").get(1).getAsJsonObject().addProperty("is_read", false);
		sup.addProperty("restaurant_pic", URLManager.OPEN_API_URL_PRE.replace("/v1/api", "/img/store.png")); // uploaded
		MainActivity main = dashboard();
		assertEquals(sup.get("restaurant_name").getAsString(),
				((TextView) main.findViewById(R.id.tv_store_name)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.iv_store_close_tv).getVisibility());
		final ImageView picture = (ImageView) main.findViewById(R.id.iv_store_img);
		// Waits until the picture has been replaced by the uploaded image instead of the default
		// drawable.
		until(() -> shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.image_business_normal);
		assertEquals("1", ((TextView) main.findViewById(R.id.tv_message_num)).getText().toString());
		assertEquals("1", badge(main, 1001));
		assertEquals("1", badge(main, 1002));
		assertEquals("1", badge(main, 1003));
		assertEquals("1", badge(main, 1004));
		assertNull(tile(main, 1005));
		Drawable takeout = tile(main, 1001).getBackground();
		// An empty state array selects the background's default, unpressed layer. That layer's
		// ShapeDrawable paint must match the first business's business_color.
		takeout.setState(new int[0]);
		assertEquals(Color.parseColor(sup.getAsJsonArray("businesses").get(0).getAsJsonObject().get("business_color").getAsString()),
				((ShapeDrawable) takeout.getCurrent()).getPaint().getColor());

		tile(main, 1001).performClick();
		next(OrderTakeoutActivity.class);

		main.findViewById(R.id.iv_homepage_navigation).performClick();
		// The popup captured after the first tap is clicked again after the second tap, so both
		// menu choices go through this same PopupWindow object.
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.popup_mystore).performClick();
		next(MyRestaurantNewActivity.class);
		main.findViewById(R.id.iv_homepage_navigation).performClick();
		popup.getContentView().findViewById(R.id.popup_setting).performClick();
		next(SettingActivity.class);
	}

	/**
	 * Which tiles open: none while the store is not approved (a rejected store's banner opens its profile);
	 * a business closed on the server shows its toast.
	 */
	@Test
	public void tilesOpenOnlyWhenTheStoreIsApprovedAndTheBusinessOpen() {
		// With check_code 3, the screen shows the in-review message, and tapping tile 1001 gives a
		// toast and starts nothing.
		supplier().addProperty("check_code", 3);
		MainActivity main = dashboard();
		assertEquals(app().getString(R.string.check_business_doing_msg),
				((TextView) main.findViewById(R.id.tv_audit_message)).getText().toString());
		tile(main, 1001).performClick();
		assertEquals(app().getString(R.string.homepage_audit_toast), toast());
		assertNull(shadowOf(app()).getNextStartedActivity());

		// With check_code 2, the screen shows the failed message, and the banner opens
		// RestaurantInfoActivity.
		supplier().addProperty("check_code", 2);
		main = dashboard();
		assertEquals(app().getString(R.string.check_business_failed),
				((TextView) main.findViewById(R.id.tv_audit_message)).getText().toString());
		main.findViewById(R.id.rl_restaurant_audit).performClick();
		assertEquals(RestaurantInfoActivity.class.getName(), AppRun.nextIntent().getComponent().getClassName());

		supplier().addProperty("check_code", 1);
		// The store is closed and only business 2001 is open on the server. Tile 1001 then toasts
		// server_not_pass, while tile 2001 still opens MyRestaurantNewActivity.
		supplier().addProperty("open_status", false);
		for (JsonElement b : supplier().getAsJsonArray("businesses")) {
			JsonObject business = b.getAsJsonObject();
			business.addProperty("business_open_status", business.get("business_id").getAsInt() == 2001);
		}
		main = dashboard();
		// Waits until audit code 1 is saved to DataPref, so the taps below happen after the reload
		// that stored it.
		until(() -> DataPref.getInstance(app()).getAuditCode() == 1);
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_store_close_tv).getVisibility());
		tile(main, 1001).performClick();
		assertEquals(app().getString(R.string.server_not_pass), toast());
		assertNull(shadowOf(app()).getNextStartedActivity());
		tile(main, 2001).performClick();
		next(MyRestaurantNewActivity.class);
	}

}
