/*
 * Checks where SplashActivity sends each launch: the guide on a first launch, the guest screen
 * otherwise, and the dashboard when signed in. It also checks that a missing network or a newer
 * server version does not stop that routing. Every launch goes through launch(), which first
 * confirms that the launcher intent targets SplashActivity; next then takes the screen started
 * from there.
 */
package com.tortavan.etaoke.activity;

import static com.tortavan.etaoke.AppRun.app;
import static com.tortavan.etaoke.AppRun.next;
import static com.tortavan.etaoke.AppRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tortavan.etaoke.AppRun;
import com.tortavan.etaoke.R;
import com.tortavan.etaoke.serialize.DataPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import openapi.OpenApiServer;

/** The start: the launcher activity's routing to the guide, the guest screen or the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private DataPref pref;

	@Before
	public void setUp() throws Exception {
		AppRun.server();
		// Set to steer the first-launch routing, and read to see the stored update info.
		pref = DataPref.getInstance(app());
	}

	/** Launches the app the way the launcher does. */
	private void launch() {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		AppRun.start(SplashActivity.class, launch);
	}

	@Test
	public void firstLaunchShowsTheGuideOnceThenTheGuestScreen() {
		pref.setFirstLogin(true);
		launch();
		GuideActivity guide = next(GuideActivity.class);
		((ViewPager) guide.findViewById(R.id.vp_guide)).setCurrentItem(2);
		guide.findViewById(R.id.rl_guide_button).dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		next(NotLoginGuideActivity.class);
		// The guide clears the first-login flag, so the second launch goes straight to the guest
		// screen.
		assertFalse(pref.getFirstLogin());

		launch();
		next(NotLoginGuideActivity.class);
	}

	@Test
	public void laterLaunchShowsTheServersSampleOrdersAndAboutOpens() {
		launch();
		NotLoginGuideActivity guest = next(NotLoginGuideActivity.class);
		final ListView list = (ListView) guest.findViewById(R.id.lv_not_login_order);
		// Waits for the guest list to fill with the orders the server returns.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

		guest.findViewById(R.id.iv_left_view).performClick();
		next(AboutETKActivity.class);
	}

	@Test
	public void aLoggedInLaunchOpensTheDashboard() {
		AppRun.loggedIn();
		launch();
		next(MainActivity.class);
	}

	@Test
	public void withoutNetworkTheToastShowsAndRoutingGoesOn() {
		ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks both Wi-Fi and mobile as disconnected, so that the splash finds no network.
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		launch();
		// The toast uses a LinearLayout view whose first child holds the no_connection text;
		// routing still reaches the guest screen.
		LinearLayout toast = (LinearLayout) ShadowToast.getLatestToast().getView();
		assertEquals(app().getString(R.string.no_connection), ((TextView) toast.getChildAt(0)).getText().toString());
		next(NotLoginGuideActivity.class);
	}

	@Test
	public void onlyANewerVersionOnTheServerIsStored() {
		launch();
		next(NotLoginGuideActivity.class);
		// With the seed's version, no update is stored.
		assertFalse(pref.hasUpdate());

		// Once the server reports version_code 21, the next launch stores it along with a
		// non-empty version name; this is awaited with until.
		OpenApiServer.state().getAsJsonObject("version").addProperty("version_code", 21);
		launch();
		next(NotLoginGuideActivity.class);
		until(() -> pref.hasUpdate());
		assertEquals(21, pref.getUpdateInfo().getVersionCode());
		assertTrue(pref.getUpdateInfo().getVersionName().length() > 0);
	}
}
