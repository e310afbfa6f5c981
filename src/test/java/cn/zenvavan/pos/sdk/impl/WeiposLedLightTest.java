/*
 * Runs the blink loop on Robolectric's paused main looper and counts its on/off steps from the log
 * rather than from the LED itself.
 */
package cn.zenvavan.pos.sdk.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.zenvavan.pos.sdk.LedLightManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WeiposLedLightTest {

	/** Off the device the LED file is absent: each write fails and is logged, the blink cycle runs on. */
	@Test
	public void newOrderBlinkTogglesEveryPeriodUntilStopped() {
		LedLightManager led = WeiposImpl.as().openLedLightManager();

		led.startLedlightTwinkle(300);
		// Advancing the clock 900 ms with a 300 ms period gives three toggles, starting with on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertEquals(Arrays.asList("on", "off", "on"), toggles());

		led.stopLedlightTwinkle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertEquals(Arrays.asList(), toggles());
	}

	private static List<String> toggles() {
		List<String> seen = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ZenvavanLedLight")) {
			if (item.msg.startsWith("thread is running with led ")) {
				seen.add(item.msg.substring("thread is running with led ".length()));
			}
		}
		// Clearing the log makes each call return only toggles logged since the previous call,
		// which the empty check after stopping relies on.
		ShadowLog.clear();
		return seen;
	}
}
