/*
 * Drives EtaokeXListView's two paging triggers, a footer click for load-more and a pull-down drag
 * for refresh, counting listener calls to check that each fires once until the matching stop call.
 */
package com.tortavan.etaoke.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import com.tortavan.etaoke.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EtaokeXListViewTest {

	/**
	 * Bumped by the listener set in newList; JUnit makes a new instance for each test method, so
	 * both start at 0 in every test.
	 */
	private int refreshes;
	private int loads;

	private EtaokeXListView newList() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		EtaokeXListView list = new EtaokeXListView(activity, null);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a", "b" }));
		list.setXListViewListener(new EtaokeXListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}

			@Override
			public void onLoadMore() {
				loads++;
			}
		});
		activity.setContentView(list);
		// Measures and lays out at 480x800 by hand, giving the list a real size before clicks and
		// touches arrive.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list;
	}

	private static void touch(View v, int action, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, 10, y, 0);
		v.onTouchEvent(e);
		e.recycle();
	}

	/** 列表翻页：点尾部加载一次，直到 stopLoadMore；关闭加载更多后点击无效 */
	@Test
	public void footerLoadsOncePerPageAndNotWhenDisabled() {
		EtaokeXListView list = newList();
		View footer = (View) list.findViewById(R.id.footer_content).getParent();

		list.setPullLoadEnable(true);
		// The second click comes while a load is running and must do nothing (loads stays 1);
		// after stopLoadMore the next click loads again, giving 2.
		footer.performClick();
		footer.performClick();
		assertEquals(1, loads);
		list.stopLoadMore();
		footer.performClick();
		assertEquals(2, loads);

		list.stopLoadMore();
		list.setPullLoadEnable(false);
		footer.performClick();
		assertEquals(2, loads);
	}

	@Test
	public void pullingDownPastTheHeaderRefreshesOnceUntilStopped() {
		EtaokeXListView list = newList();
		// A 20-pixel drag must be too short to refresh, while the later drags reach 500 in
		// 50-pixel steps.
		touch(list, MotionEvent.ACTION_DOWN, 0);
		touch(list, MotionEvent.ACTION_MOVE, 20);
		touch(list, MotionEvent.ACTION_UP, 20);
		assertEquals(0, refreshes);

		// Two full drags with no stopRefresh between still count one refresh; only after
		// stopRefresh does a third drag bring it to 2.
		for (int i = 0; i < 2; i++) {
			touch(list, MotionEvent.ACTION_DOWN, 0);
			for (int y = 50; y <= 500; y += 50) {
				touch(list, MotionEvent.ACTION_MOVE, y);
			}
			touch(list, MotionEvent.ACTION_UP, 500);
		}
		assertEquals(1, refreshes);
		list.stopRefresh();
		touch(list, MotionEvent.ACTION_DOWN, 0);
		for (int y = 50; y <= 500; y += 50) {
			touch(list, MotionEvent.ACTION_MOVE, y);
		}
		touch(list, MotionEvent.ACTION_UP, 500);
		assertEquals(2, refreshes);
	}
}
