/*
 * A picker wheel drawn directly on a canvas. A GestureDetector feeds drags straight to doScroll
 * and starts Scroller flings. scrollStep replays the Scroller's positions every 16 ms on the
 * main-thread Handler, and justify then animates the leftover offset to a row boundary. State is
 * currentItem plus scrollingOffset, the pixel shift of the rows, which doScroll keeps under one
 * row by moving currentItem. isScrollingPerformed brackets one cycle from first movement to rest,
 * so listeners get one start and one finish call.
 */
package com.tortavan.etaoke.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖直显示 VISIBLE_ITEMS 个条目，中间一项为当前项。
 * 手指拖动/甩动后对齐到最近一项；滚动开始、结束时通知 {@link OnWheelScrollListener}。
 * 不循环：越界的 setCurrentItem 被忽略。
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;
	private static final int SCROLLING_DURATION = 400;
	private static final int MIN_DELTA_FOR_SCROLLING = 1;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private int scrollingOffset;
	private boolean isScrollingPerformed;
	/**
	 * Each Scroller run starts at 0, so this is reset to 0 before every run and each step applies
	 * only the change since the previous step.
	 */
	private int lastScrollY;

	private final TextPaint itemPaint;
	private final Paint linePaint;
	private final int itemHeight;
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
				context.getResources().getDisplayMetrics()));
		itemPaint.setTextAlign(Paint.Align.CENTER);
		linePaint = new Paint();
		linePaint.setColor(Color.LTGRAY);
		Paint.FontMetricsInt fm = itemPaint.getFontMetricsInt();
		// Row height is the text's ascent-to-descent span plus 16dp of spacing, fixed for the life
		// of the view.
		itemHeight = fm.descent - fm.ascent + (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
		scroller = new Scroller(context, new DecelerateInterpolator());
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch while the wheel moves stops the animation and removes pending steps, so
				// the finger continues from the current offset.
				if (isScrollingPerformed) {
					scroller.forceFinished(true);
					clearMessages();
					return true;
				}
				return false;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				// distanceY is the previous position minus the current one, so negating it makes a
				// downward drag positive, as doScroll expects.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				// The bounds are effectively unlimited; a fling is stopped by doScroll reaching
				// the first or last item, not by the Scroller.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				handler.post(scrollStep);
				return true;
			}
		});
		gestureDetector.setIsLongpressEnabled(false);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	/** null 清空滚轮 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		currentItem = 0;
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/** animated 时滚动过去，并通知滚动开始/结束 */
	public void setCurrentItem(int index, boolean animated) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
			return;
		}
		if (animated) {
			// Lands exactly on the target row: going from item 5 to item 2 with zero offset
			// scrolls +3 rows, and doScroll lowers currentItem by 3. Subtracting scrollingOffset
			// cancels any partial shift first.
			scroll((currentItem - index) * itemHeight - scrollingOffset);
		} else {
			scrollingOffset = 0;
			currentItem = index;
			invalidate();
		}
	}

	private void scroll(int distance) {
		scroller.forceFinished(true);
		clearMessages();
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, distance, SCROLLING_DURATION);
		startScrolling();
		handler.post(scrollStep);
	}

	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			int delta = currY - lastScrollY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			// 到达首末项时不再继续甩动
			if (Math.abs(currY - scroller.getFinalY()) < MIN_DELTA_FOR_SCROLLING) {
				scroller.forceFinished(true);
				more = false;
			}
			// When the animation ends, justify either starts another short snap, which returns
			// here, or finishes the scroll.
			if (more && !scroller.isFinished()) {
				handler.postDelayed(this, 16);
			} else {
				justify();
			}
		}
	};

	private void clearMessages() {
		handler.removeCallbacks(scrollStep);
	}

	/** 对齐到最近一项；已对齐则结束滚动 */
	private void justify() {
		if (adapter == null) {
			return;
		}
		// Picks the nearer row. With itemHeight 60 and offset 40 the target becomes 40 - 60 = -20,
		// so the wheel scrolls by +20 and the offset reaches 60. doScroll turns that into the
		// previous item at offset 0, and the next justify sees 0 and ends the scroll. Where no
		// neighbour exists, the offset is scrolled back to 0.
		int offset = scrollingOffset;
		if (offset > itemHeight / 2 && currentItem > 0) {
			offset -= itemHeight;
		} else if (offset < -itemHeight / 2 && currentItem < adapter.getItemsCount() - 1) {
			offset += itemHeight;
		}
		if (Math.abs(offset) > MIN_DELTA_FOR_SCROLLING) {
			lastScrollY = 0;
			scroller.startScroll(0, 0, 0, -offset, SCROLLING_DURATION);
			handler.post(scrollStep);
		} else {
			scrollingOffset = 0;
			invalidate();
			finishScrolling();
		}
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			// Listeners are called over a copy, so a callback can add a listener without
			// disturbing the loop.
			for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				l.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				l.onScrollingFinished(this);
			}
		}
	}

	/** 正值向下拖（往前面的条目），越过整项时改变当前项；首末项处不越界 */
	private void doScroll(int delta) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		// With itemHeight 60, currentItem 3 and the offset reaching 130, count is 130/60 = 2, pos
		// 1, and the offset becomes 130 - 2*60 = 10. Division truncates toward zero, so the
		// remainder keeps the sign of the drag.
		scrollingOffset += delta;
		int count = scrollingOffset / itemHeight;
		int pos = currentItem - count;
		int last = adapter.getItemsCount() - 1;
		if (pos < 0) {
			pos = 0;
		} else if (pos > last) {
			pos = last;
		}
		scrollingOffset -= (currentItem - pos) * itemHeight;
		currentItem = pos;
		// Past the first or last item the offset is zeroed and the Scroller is stopped, so a fling
		// ends at that item.
		if ((pos == 0 && scrollingOffset > 0) || (pos == last && scrollingOffset < 0)) {
			scrollingOffset = 0;
			scroller.forceFinished(true);
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		// An ACTION_UP the detector does not consume, meaning a lift without a fling, snaps the
		// wheel now; a fling snaps later from scrollStep.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		if (adapter != null) {
			for (int i = 0; i < adapter.getItemsCount(); i++) {
				width = Math.max(width, (int) Math.ceil(itemPaint.measureText(adapter.getItem(i))));
			}
		}
		width += getPaddingLeft() + getPaddingRight() + itemHeight;
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int centerY = getHeight() / 2;
		int centerX = getWidth() / 2;
		float top = centerY - itemHeight / 2f;
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
		if (adapter == null) {
			return;
		}
		Paint.FontMetricsInt fm = itemPaint.getFontMetricsInt();
		int baseline = centerY - (fm.ascent + fm.descent) / 2;
		// One row beyond the five visible is drawn on each side, i from -3 to 3, so rows scrolling
		// in partway appear.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= adapter.getItemsCount()) {
				continue;
			}
			int y = baseline + i * itemHeight + scrollingOffset;
			int distance = Math.abs(i * itemHeight + scrollingOffset);
			// A row is black only within half a row of the centre, so the highlight switches as a
			// row passes midway.
			itemPaint.setColor(distance < itemHeight / 2 ? Color.BLACK : Color.GRAY);
			canvas.drawText(adapter.getItem(index), centerX, y, itemPaint);
		}
	}
}
