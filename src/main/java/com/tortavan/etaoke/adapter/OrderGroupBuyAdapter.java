/*
 * Binds group-buy orders to rows and also serves as the list's scroll listener, loading platform
 * logos only for rows in or near the visible window. setupHolder tags each row's logo and name
 * views with "<position>url" and "<position>name". startLoadImages builds the same tags, so
 * ImageUtils.loadImage can find those views inside lvOrder. onScroll records the visible window
 * and triggers a load in two cases: the first time rows appear, and whenever the last row is
 * visible. onScrollStateChanged loads again when scrolling stops on a new first row, and cancels
 * pending requests while scrolling. setIsFirstEnter(true) makes the next onScroll with visible
 * rows load again.
 */
package com.tortavan.etaoke.adapter;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.BaseActivity;
import com.tortavan.etaoke.activity.TortavanBaseActivity;
import com.tortavan.etaoke.holder.BaseHolder;
import com.tortavan.etaoke.holder.OrderGroupBuyHolder;
import com.tortavan.etaoke.model.GroupBuyOrder;
import com.tortavan.etaoke.utils.ImageUtils;
import com.tortavan.etaoke.utils.StringUtils;
import com.tortavan.etaoke.utils.Tools;
import com.tortavan.etaoke.widget.EtaokeXListView;

import java.util.ArrayList;

public class OrderGroupBuyAdapter extends OrderBaseAdapter<GroupBuyOrder>
		implements OnScrollListener {
	/**
	 * Holds the first visible position and visible count from the latest onScroll call.
	 */
	private int firstSeeItem;
	private int totalSeeItem;
	/**
	 * Holds the first visible position at the time of the last load. It is compared with
	 * firstSeeItem so that loads are skipped when the window has not moved.
	 */
	private int orifirstItem;

	private boolean isFirstEnter;

	private OrderGroupBuyHolder mHolder;

	private EtaokeXListView lvOrder;
	private BaseActivity mActivity;
	private boolean isSearch = false;
	private String keyword = "";

	public OrderGroupBuyAdapter(TortavanBaseActivity activity,ArrayList<GroupBuyOrder> data,EtaokeXListView lvOrder){
		super(activity, data);
		this.lvOrder = lvOrder;
		// Installs this adapter as the list's scroll listener, replacing whatever listener the
		// list had.
		this.lvOrder.setOnScrollListener(this);
		mActivity = activity;
		isFirstEnter = true;
	}

	public OrderGroupBuyAdapter(TortavanBaseActivity activity,ArrayList<GroupBuyOrder> data, boolean isSearch,
			String keyword,EtaokeXListView lvOrder) {
		super(activity, data);

		this.lvOrder = lvOrder;
		this.lvOrder.setOnScrollListener(this);
		mActivity = activity;
		this.isSearch = isSearch;
		this.keyword = keyword;
		isFirstEnter = true;
	}

	public void setIsFirstEnter(boolean isFirstEnter) {
		this.isFirstEnter = isFirstEnter;
	}

	@Override
	public BaseHolder<GroupBuyOrder> getHolder(TortavanBaseActivity activity,
			View view, GroupBuyOrder data) {
		mHolder = new OrderGroupBuyHolder(activity, view, data);
		return mHolder;
	}

	private void setPlatformName(final OrderGroupBuyHolder holder,
			GroupBuyOrder order) {
		holder.ivInsidePlatform.setVisibility(View.GONE);
		holder.tvInsidePlatform.setVisibility(View.VISIBLE);

		final String platformName = order.getOrderPlatformSource();
		// The text is set inside a posted Runnable, so it runs later on the UI thread rather than
		// during binding.
		holder.tvInsidePlatform.post(new Runnable() {
			@Override
			public void run() {
				// A null, blank or literal "null" name in any letter case falls back to the
				// unknown-platform string. Any other name is shown trimmed.
				if (platformName == null || "".equals(platformName.trim())
						|| "null".equals(platformName.toLowerCase().trim())) {
					holder.tvInsidePlatform.setText(mActivity
							.getString(R.string.unkown_platform_name));
				} else {
					holder.tvInsidePlatform.setText(platformName.trim());
				}
			}
		});
	}

	@Override
	public View getItemView() {
		return mActivity.inflate(R.layout.order_groupbuy_item);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		firstSeeItem = firstVisibleItem;
		totalSeeItem = visibleItemCount;
		// This runs only on the first onScroll after entering (or after a reset) that reports
		// visible rows.
		if (isFirstEnter && visibleItemCount > 0) {
			orifirstItem = firstVisibleItem;
			startLoadImages(firstSeeItem, totalSeeItem);
			isFirstEnter = false;
		}
		// While the last row stays visible, every onScroll call reloads the window, so rows
		// appended at the end get their logos.
		if (visibleItemCount > 0
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			startLoadImages(firstSeeItem, totalSeeItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Nothing happens unless the first visible row has changed since the last load.
		if (orifirstItem != firstSeeItem) {
			if (scrollState == SCROLL_STATE_IDLE) {
				startLoadImages(firstSeeItem, totalSeeItem);
				orifirstItem = firstSeeItem;
			} else {
				// Any state other than idle (touch scroll or fling) cancels the requests already
				// queued.
				ImageUtils.cancelAllImageRequests(mActivity);
			}
		}
	}

	private void startLoadImages(int first, int total) {
		// Starts the window one row earlier. For example, with first 5 and total 4, first becomes
		// 4 and the loop asks for rows 4 through 7.
		if (first > 0) {
			first--;
		}
		for (int i = first; i < first + total; i++) {
			// The visible count can reach past the data, for example because of header or footer
			// rows. Those positions are skipped.
			if (i < mData.size()) {
				String url = mData.get(i).getOrderPlatformUrl();
				// tags match the ones set on the item views in setupHolder
				String tagUrl = i + "url";
				String txtUrl = i + "name";
				String platformName = mData.get(i).getOrderPlatformSource();
				ImageUtils.loadImage(mActivity, url, tagUrl, txtUrl, lvOrder,
						platformName);
			}
		}
	}

	@Override
	public void setupHolder(final int position,
			final BaseHolder<GroupBuyOrder> baseHolder, GroupBuyOrder order) {
		final OrderGroupBuyHolder holder = (OrderGroupBuyHolder) baseHolder;

		String couponsInfo = order.getCouponsInfo();
		// Empty coupon, order number, phone and date values clear the view's current text.
		if (!TextUtils.isEmpty((couponsInfo))) {
			holder.mCouponsInfoTV.setText(couponsInfo);
		} else {
			holder.mCouponsInfoTV.setText("");
		}
		
		String couponsCode = order.getCouponsCode();
		if (!TextUtils.isEmpty((couponsCode))) {
			holder.mCouponsCodeTV.setText(couponsCode);
		} else {
			holder.mCouponsCodeTV.setText("");
		}

		holder.mPriceTV.setText(Tools.formatPrice(order.getPrice()));
		String orderNo = order.getOrderId();
		if (!TextUtils.isEmpty(orderNo)) {
			holder.mOrderNoTV.setText(orderNo);
		} else {
			holder.mOrderNoTV.setText("");
		}
		String phone = order.getPhone();
		if (!TextUtils.isEmpty(phone)) {
			holder.mPhoneTV.setText(phone);
		} else {
			holder.mPhoneTV.setText("");
		}
		String consumeDate = order.getConsumeTime();
		if (!TextUtils.isEmpty(consumeDate)) {
			// A missing consume date clears the text; otherwise StringUtils formats it relative to
			// now.
			holder.mConsumeDateTV.setText(StringUtils.getDaysBetweenTime(
					mActivity, consumeDate, true));
		} else {
			holder.mConsumeDateTV.setText("");
		}

		ViewGroup.LayoutParams platformLp = holder.platform_container
				.getLayoutParams();
		// The container gets a third of the width left after both side margins. For example, 1080
		// px with 30 px margins gives (1080 - 60) / 3 = 340 px.
		int itemWidth = (int) (Tools.getDeviceWidth(mActivity) - mActivity
				.getResources().getDimensionPixelSize(R.dimen.item_marginLeft) * 2) / 3;
		platformLp.width = itemWidth;
		holder.platform_container.setLayoutParams(platformLp);

		final String platformSource = order.getOrderPlatform();
		// Platform text is set only when it is not null, blank or "null", else cleared. It is
		// trimmed and shown at 14sp.
		if (!(platformSource == null || "".equals(platformSource.trim())
				|| "null".equals(platformSource.toLowerCase().trim()))) {
			holder.tvPlatformSource.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			holder.tvPlatformSource.post(new Runnable() {
				@Override
				public void run() {
					holder.tvPlatformSource.setText(platformSource.trim());
				}
			});
		} else {
			holder.tvPlatformSource.post(new Runnable() {
				@Override
				public void run() {
					holder.tvPlatformSource.setText("");
				}
			});
		}

		final String platformURL = order.getOrderPlatformUrl();
		// The tags are rewritten on every bind, so a recycled view always matches its current
		// position when startLoadImages looks it up.
		holder.ivInsidePlatform.setTag(position + "url");
		holder.tvInsidePlatform.setTag(position + "name");
		// The placeholder hides a logo left over from the row's previous item until the loader
		// replaces it.
		holder.ivInsidePlatform
				.setImageResource(R.drawable.order_platform_loading_normal);
		// Without a usable URL the platform name is shown as text. Otherwise the image view is
		// shown, but the image itself is requested only by startLoadImages.
		if (platformURL == null || "".equals(platformURL.trim())
				|| "null".equals(platformURL.toLowerCase().trim())) {
			setPlatformName(holder, order);
		} else {
			holder.ivInsidePlatform.setVisibility(View.VISIBLE);
			holder.tvInsidePlatform.setVisibility(View.GONE);
		}
	}

}
