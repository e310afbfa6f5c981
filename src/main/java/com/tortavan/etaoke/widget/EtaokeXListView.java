/*
 * A ListView with a pull-down refresh header and a load-more footer that works by pulling up or by
 * tapping. onTouchEvent turns vertical finger movement into growth of the header's height or the
 * footer's bottom margin, at 1/OFFSET_RATIO of the finger distance, and on release decides whether
 * to call the IXListViewListener. The release animations run on one shared Scroller that
 * computeScroll applies on each frame, and mScrollBackHeader says whether the header or the footer
 * is being moved. mPullRefreshing and mPullLoading stay set until the owner calls stopRefresh or
 * stopLoadMore, which blocks repeated callbacks in the meantime.
 */
package com.tortavan.etaoke.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.tortavan.etaoke.R;

/**
 * 下拉刷新、上拉（或点击尾部）加载更多的列表。
 * 下拉超过头部高度松手 → onRefresh()，直到 stopRefresh()；尾部在 setPullLoadEnable(true) 时显示，
 * 上拉超过 PULL_LOAD_MORE_DELTA 松手或点击尾部 → onLoadMore()，直到 stopLoadMore()。
 */
public class EtaokeXListView extends ListView implements AbsListView.OnScrollListener {

	/** 下拉刷新 / 加载更多的回调 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/**
	 * Shared by header and footer: READY means releasing now would trigger, and LOADING means the
	 * callback has already fired.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	private static final int SCROLL_DURATION = 400;
	/**
	 * Measured in pixels of footer bottom margin; at OFFSET_RATIO 1.8 this needs more than 90 px
	 * of finger travel.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	/**
	 * Finger distance is divided by this, e.g. a 90 px drag grows the header by 50 px.
	 */
	private static final float OFFSET_RATIO = 1.8f;

	/**
	 * -1 means there is no previous touch Y, so a MOVE that arrives without a DOWN takes its own Y
	 * as the start instead of a stale value.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	private boolean mScrollBackHeader;
	private OnScrollListener mScrollListener;
	private IXListViewListener mListViewListener;

	private LinearLayout mHeaderView;
	private View mHeaderContainer;
	private TextView mHeaderHintText;
	private TextView mHeaderTime;
	private View mHeaderArrow;
	private View mHeaderProgress;
	/**
	 * Pulling past this height is the refresh threshold, and it is also the height where the
	 * header rests while a refresh runs.
	 */
	private int mHeaderContentHeight;
	private int mHeaderState = STATE_NORMAL;
	private boolean mPullRefreshing = false;

	private View mFooterView;
	private View mFooterContent;
	private TextView mFooterHintText;
	private View mFooterProgress;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;

	public EtaokeXListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public EtaokeXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public EtaokeXListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		super.setOnScrollListener(this);

		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = new LinearLayout(context);
		// The container starts at height 0 inside a wrapper LinearLayout, so the header stays
		// invisible until dragged; its layout height is the visible height.
		mHeaderContainer = inflater.inflate(R.layout.xlistview_header, mHeaderView, false);
		mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mHeaderHintText = (TextView) mHeaderContainer.findViewById(R.id.header_hint_text);
		mHeaderTime = (TextView) mHeaderContainer.findViewById(R.id.header_hint_time);
		mHeaderArrow = mHeaderContainer.findViewById(R.id.header_arrow);
		mHeaderProgress = mHeaderContainer.findViewById(R.id.header_progressbar);
		// Read from layout params, so header_content must declare a fixed pixel height;
		// WRAP_CONTENT or MATCH_PARENT would give a negative value.
		mHeaderContentHeight = mHeaderContainer.findViewById(R.id.header_content).getLayoutParams().height;
		addHeaderView(mHeaderView);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.footer_content);
		mFooterHintText = (TextView) mFooterView.findViewById(R.id.footer_hint_text);
		mFooterProgress = mFooterView.findViewById(R.id.footer_progressbar);
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The footer stays hidden until setPullLoadEnable(true).
		setFooterVisible(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 尾部最后加入，保证在所有行之后
		if (!mIsFooterReady) {
			// The flag keeps a later setAdapter from adding the footer a second time.
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/** 显示/隐藏"加载更多"尾部；关闭时上拉和点击都不再加载 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			// Clearing the loading flag makes a later stopLoadMore do nothing, and a later enable
			// starts from a clean state.
			mPullLoading = false;
		}
		setFooterVisible(enable);
		setFooterState(STATE_NORMAL);
	}

	public void stopRefresh() {
		// The flag is cleared first so resetHeaderHeight collapses the header to 0 instead of
		// stopping at the content height.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			resetHeaderHeight();
		}
		setHeaderState(STATE_NORMAL);
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// initWithContext registers the list itself as the real scroll listener; a caller's
		// listener is kept here and called from onScroll and onScrollStateChanged.
		mScrollListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Pulling down at the top, or pushing back while the header is open, resizes the
			// header. Otherwise, at the last position, pulling up or pushing back resizes the
			// footer margin; since getCount() includes header and footer, that last position is
			// the footer.
			if (getFirstVisiblePosition() == 0 && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RATIO);
			} else if (getLastVisiblePosition() == getCount() - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				updateFooterHeight(-deltaY / OFFSET_RATIO);
			}
			break;
		default:
			// UP, CANCEL and every other action end the gesture.
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// A release past the content height starts a refresh once; resetHeaderHeight then
				// settles the header at the content height, or at 0 when no refresh is running.
				if (getHeaderVisibleHeight() > mHeaderContentHeight && !mPullRefreshing) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == getCount() - 1) {
				// startLoadMore ignores this when load-more is disabled or already running.
				if (getFooterBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// The event always goes on to ListView, so normal scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// Applies one animation step per frame; postInvalidate schedules the next call until the
		// Scroller finishes.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBackHeader) {
				setHeaderVisibleHeight(mScroller.getCurrY());
			} else {
				setFooterBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	private void startLoadMore() {
		// This guard covers both pull and tap, so onLoadMore fires only once until stopLoadMore or
		// setPullLoadEnable(false) clears the flag.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void updateHeaderHeight(float delta) {
		// delta is truncated to int, and setHeaderVisibleHeight clamps the result at 0.
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (!mPullRefreshing) {
			setHeaderState(getHeaderVisibleHeight() > mHeaderContentHeight ? STATE_READY : STATE_NORMAL);
		}
		// Keeps the list on its first row while the header grows.
		setSelection(0);
	}

	/** 收回头部：刷新中停在头部高度，否则收起 */
	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		// No animation when the header is already closed, or when a refresh is running and the
		// header is not above its resting height. Example: refreshing, content height 60, pulled
		// to 100: the header scrolls from 100 back to 60.
		if (height == 0 || (mPullRefreshing && height <= mHeaderContentHeight)) {
			return;
		}
		int finalHeight = mPullRefreshing ? mHeaderContentHeight : 0;
		mScrollBackHeader = true;
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		// The sum may go negative; setFooterBottomMargin clamps it to 0.
		int height = getFooterBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			setFooterState(height > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
		}
		setFooterBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = getFooterBottomMargin();
		if (bottomMargin > 0) {
			mScrollBackHeader = false;
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	private int getHeaderVisibleHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
		lp.height = Math.max(height, 0);
		mHeaderContainer.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		// The early return stops the same hint text from being set again on every MOVE.
		if (state == mHeaderState) {
			return;
		}
		mHeaderArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		// The arrow flips once a release would start a refresh.
		mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
		if (state == STATE_READY) {
			mHeaderHintText.setText(R.string.xlistview_header_hint_ready);
		} else if (state == STATE_LOADING) {
			mHeaderHintText.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderHintText.setText(R.string.xlistview_header_hint_normal);
		}
		mHeaderState = state;
	}

	private int getFooterBottomMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = Math.max(height, 0);
		mFooterContent.setLayoutParams(lp);
	}

	private void setFooterVisible(boolean visible) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		// Height 0 together with GONE collapses the footer row fully while it stays attached to
		// the list.
		lp.height = visible ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
		mFooterContent.setLayoutParams(lp);
		mFooterContent.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void setFooterState(int state) {
		mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		mFooterHintText.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mFooterHintText.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}
}
