/*
 * Checks the wheel adapters' counts, labels and empty answers outside their range, then steps a
 * WheelView with animation and idles Robolectric's main looper, so the scroll can finish and the
 * scrolling listener reads the settled item.
 */
package com.tortavan.etaoke.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

	@Test
	public void adaptersListTheirItemsAndAnswerEmptyOutOfRange() {
		// Both ends are inclusive: 0..23 gives 24 items and 10..100 gives 91, and item 0 is the
		// minimum formatted with the given pattern.
		NumericWheelAdapter hours = new NumericWheelAdapter(0, 23, "%02d");
		assertEquals(24, hours.getItemsCount());
		assertEquals("07", hours.getItem(7));
		assertEquals("23", hours.getItem(23));
		assertEquals("", hours.getItem(24));
		NumericWheelAdapter period = new NumericWheelAdapter(10, 100);
		assertEquals(91, period.getItemsCount());
		assertEquals("10", period.getItem(0));
		ArrayWheelAdapter<String> minutes = new ArrayWheelAdapter<String>(new String[] { "00", "30" });
		assertEquals("30", minutes.getItem(1));
		// Index -1 must give "" too, so both edges of the range answer empty.
		assertEquals("", minutes.getItem(-1));
	}

	/** 时间对话框的上下箭头：动画切换后滚动结束回调读到新项；越过末项的请求被忽略 */
	@Test
	public void animatedStepEndsOnTheNewItemAndPastTheEndIsIgnored() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final WheelView wheel = new WheelView(activity);
		activity.setContentView(wheel);
		wheel.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		final String[] picked = new String[1];
		wheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView w) {
			}

			@Override
			public void onScrollingFinished(WheelView w) {
				picked[0] = w.getAdapter().getItem(w.getCurrentItem());
			}
		});

		wheel.setCurrentItem(wheel.getCurrentItem() + 1, true);
		// Idling two seconds of looper time lets the animation and its finish callback run before
		// the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1, wheel.getCurrentItem());
		assertEquals("01", picked[0]);

		wheel.setCurrentItem(23);
		// Starting from the last item, 23, an animated step to 24 must leave the wheel on 23.
		wheel.setCurrentItem(24, true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(23, wheel.getCurrentItem());
	}
}
