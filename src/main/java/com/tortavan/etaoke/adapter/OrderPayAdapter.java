/*
 * Binds PayOrder rows into list items: in search mode it highlights an order number or phone that
 * exactly equals the keyword, shows the platform logo or falls back to the platform name, and
 * opens the order detail screen on tap. setupHolder tags each row's logo views with
 * "<position>url" and "<position>name". startLoadImages rebuilds the same tags and passes them to
 * ImageUtils.loadImage together with lvOrder. As a scroll listener it records the visible range in
 * shared fields, loads images for that range and cancels pending requests while the list moves.
 */
package com.tortavan.etaoke.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.BaseActivity;
import com.tortavan.etaoke.activity.TortavanBaseActivity;
import com.tortavan.etaoke.activity.OrderPayDetailActivity;
import com.tortavan.etaoke.holder.BaseHolder;
import com.tortavan.etaoke.holder.OrderPayHolder;
import com.tortavan.etaoke.model.PayOrder;
import com.tortavan.etaoke.utils.ImageUtils;
import com.tortavan.etaoke.utils.StringUtils;
import com.tortavan.etaoke.utils.Tools;
import com.tortavan.etaoke.widget.EtaokeXListView;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

public class OrderPayAdapter extends OrderBaseAdapter<PayOrder> implements AbsListView.OnScrollListener{

	private BaseActivity mActivity;
	
	private OrderPayHolder mHolder;
	
	private boolean isSearch = false;
	
	private String keyword = "";
	private EtaokeXListView lvOrder;	
	/**
	 * Stays true until the first onScroll that reports visible rows has loaded images for them;
	 * setIsFirstEnter can re-arm that initial load.
	 */
	private boolean isFirstEnter;
	/**
	 * firstSeeItem and totalSeeItem hold the range from the latest onScroll; orifirstItem is the
	 * first position at which images were last loaded, so an unmoved list does not reload.
	 */
	private int firstSeeItem;
	private int totalSeeItem;
	private int orifirstItem;

	
	public OrderPayAdapter(TortavanBaseActivity activity,ArrayList<PayOrder> data, EtaokeXListView lvOrder){
		super(activity,data);
		this.lvOrder = lvOrder;
		this.mActivity = activity;
		isFirstEnter = true;

		
		// With Universal Image Loader this listener keeps loading during a normal scroll and
		// pauses it only during a fling.
		this.lvOrder.setOnScrollListener(new PauseOnScrollListener(mImageLoader, false,
				true));
	}
	
	/**
	 * The keyword is compared with equals, so it must not be null in search mode.
	 */
	public OrderPayAdapter(TortavanBaseActivity activity,ArrayList<PayOrder> data, boolean isSearch,String keyword, EtaokeXListView lvOrder){
		super(activity,data);
		this.lvOrder = lvOrder;
		this.mActivity = activity;
		this.isSearch = isSearch;
		this.keyword = keyword;
		isFirstEnter = true;

		this.lvOrder.setOnScrollListener(new PauseOnScrollListener(mImageLoader, false,
				true));
	}
	public void setIsFirstEnter(boolean b){
		this.isFirstEnter = b;
	}
	@Override
	public void setupHolder(final int position, BaseHolder<PayOrder> baseHolder,final PayOrder order) {
		
		final OrderPayHolder holder = (OrderPayHolder) baseHolder;
		
		//订单号
		if (isSearch) {
			// Only an exact match is marked: keyword "123" does not mark order "1234". Setting the
			// background transparent on a miss clears a highlight left by a recycled row.
			holder.order_no.setTextColor(mActivity.getResColor(R.color.text_color_black));
			if(order.getOrderNo() != null){
				holder.order_no.setText(order.getOrderNo());
				if(keyword.equals(order.getOrderNo())){
					holder.order_no.setBackgroundColor(mActivity.getResources().getColor(R.color.markered_text_color_yellow));
				}else{
					holder.order_no.setBackgroundColor(Color.TRANSPARENT);
				}
			}
			
			//电话
			if(order.getPhone() != null){
				holder.phone.setText(order.getPhone());
				if(keyword.equals(order.getPhone())){
					holder.phone.setBackgroundColor(mActivity.getResources().getColor(R.color.markered_text_color_yellow));
				}else{
					holder.phone.setBackgroundColor(Color.TRANSPARENT);
				}
			}
		}else{
			holder.order_no.setTextColor(mActivity.getResColor(R.color.text_color_blue));
			holder.order_no.setText(order.getOrderNo());
			holder.phone.setText(order.getPhone());
		}
		
		//平台信息
		final String platformSource = order.getOrderPlatform();
		// post defers setText until the view's message queue runs, after the current binding pass.
		holder.tvPlatformSource.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		// Blank text and a literal "null" in any case count as no platform and clear the text.
		if (platformSource != null && !(("".equals(platformSource.trim())) || ("null".equals(platformSource.toLowerCase().trim())))) {
			holder.tvPlatformSource.post(new Runnable() {
				
				@Override
				public void run() {
					holder.tvPlatformSource.setText(platformSource);
				}
			});
		}else{
			holder.tvPlatformSource.post(new Runnable() {
				
				@Override
				public void run() {
					holder.tvPlatformSource.setText("");
				}
			});
		}
		//设置logo容器的宽度
		ViewGroup.LayoutParams platformLp = holder.platform_container.getLayoutParams();
		// Each logo container gets a third of the width left after both side margins, e.g. (1080 -
		// 2 * 30) / 3 = 340 px.
		int width = (Tools.getDeviceWidth(mActivity) - 2 * mActivity.getResources().getDimensionPixelSize(R.dimen.item_marginLeft)) / 3;
		platformLp.width = width;
		holder.platform_container.setLayoutParams(platformLp);
		//预付订单的logo
		String platformURL = order.getOrderPlatformUrl();
		// For position 5 the tags are "5url" and "5name", the same strings startLoadImages builds
		// for index 5.
		holder.ivPayPlatform.setTag(position + "url");
		holder.tvPayPlatform.setTag(position + "name");
		mImageLoader.displayImage(platformURL, holder.ivPayPlatform, mOptions);
		//如果非自定义Logo，则显示平台名称
		if((platformURL == null || ("".equals(platformURL.trim())) || ("null".equals(platformURL.toLowerCase().trim())))){
			setPlatformName(holder, order);
		}else{
			holder.ivPayPlatform.setVisibility(View.VISIBLE);
			holder.tvPayPlatform.setVisibility(View.GONE);
		}
		
		//时间
		holder.new_flag.setVisibility(View.GONE);
		// Status 1 shows the pay date and statuses 2 and 3 the order date. Any other code leaves
		// order_time as the recycled row had it.
		if (order.getOrderStatuCode() == 1) {
			if (order.getPayDate() != null) {
				String payTime = StringUtils.formatShortData(order.getPayDate());
				holder.order_time.setText(payTime);
			}
			//是否已读
			if (order.isRead()) {
				holder.new_flag.setVisibility(View.GONE);
			}else{
				holder.new_flag.setVisibility(View.VISIBLE);
			}
		} else if (order.getOrderStatuCode() == 2) {
			if (order.getOrderDate() != null) {
				String orderTime = StringUtils.formatShortData(order.getOrderDate());
				holder.order_time.setText(orderTime);
			}
		}else if(order.getOrderStatuCode() == 3){
			if (order.getOrderDate() != null) {
				String orderTime = StringUtils.formatShortData(order.getOrderDate());
				holder.order_time.setText(orderTime);
			}
		}
		
		
		//价钱
		holder.order_price.setText(Tools.formatPrice(order.getPrice()) + mActivity.getString(R.string.yuan));
		
		//item点击
		holder.mRootView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(order != null && order.getOrderNo() != null){
					Intent intent = new Intent(mActivity, OrderPayDetailActivity.class);
					intent.putExtra("order_number",order.getOrderNo());
					// Request code 100 returns through the activity's onActivityResult.
					mActivity.startActivityForResult(intent, 100);
				}
			}
		});
	}
	/**
	 * 用平台的name字段来替代logo字段
	 * @param holder
	 * @param order
	 */
	private void setPlatformName(final OrderPayHolder holder, final PayOrder order) {
		holder.ivPayPlatform.setVisibility(View.GONE);
		holder.tvPayPlatform.setVisibility(View.VISIBLE);
		final String platformName = order.getOrderPlatformSource();
		holder.tvPayPlatform.post(new Runnable() {
			
			@Override
			public void run() {
				// Uses the same blank-or-"null" rule as the logo URL; otherwise the
				// unknown-platform string is shown.
				if (platformName != null && !(("".equals(platformName.trim())) || ("null".equals(platformName.toLowerCase().trim())))) {
					holder.tvPayPlatform.setText(platformName);
				}else{
					holder.tvPayPlatform.setText(mActivity.getString(R.string.unkown_platform_name));
				}
			}
		});
	}

	@Override
	public BaseHolder<PayOrder> getHolder(TortavanBaseActivity activity, View view,
			final PayOrder data) {
		// mHolder only keeps the holder created last.
		mHolder = new OrderPayHolder(activity,view,data);

		return mHolder;
	}

	@Override
	public View getItemView() {
		return mActivity.inflate(R.layout.etk_pay_item);
	}
	
	
	/**
	 * 删除订单
	 * @param orderNo
	 */
	public void removeOrderByOrderNo(String orderNo){
		// Only the first matching order is removed. The loop breaks right after the removal, so
		// the iterator is not advanced over the changed list.
		for (PayOrder order : mData) {
			if (order.getOrderNo().equals(orderNo)) {
				mData.remove(order);
				notifyDataSetChanged();
				break;
			}
		}
	}
	
	/**
	 * 已读未读
	 * @param orderNo
	 */
	public void updateOrderByOrderNo(String orderNo){
		// Marks only the first match as read; the refresh rebinds that row with new_flag hidden.
		for (PayOrder order : mData) {
			if (order.getOrderNo().equals(orderNo)) {
				order.setRead(true);
				notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		firstSeeItem = firstVisibleItem;
		totalSeeItem = visibleItemCount;
		
		// The first callback that reports visible rows loads their images once and records that
		// position in orifirstItem.
		if(isFirstEnter && visibleItemCount > 0){
			orifirstItem = firstVisibleItem;
			startLoadImages(firstSeeItem,totalSeeItem);
			isFirstEnter = false;
		}
		// While the last row is visible, every scroll callback loads the current range again.
		if(visibleItemCount > 0 && view.getLastVisiblePosition() == (view.getCount() - 1)){
			startLoadImages(firstSeeItem, totalSeeItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Acts only after the first visible row has moved: when idle it loads the new range and
		// records it, and in any other state it cancels all pending image requests.
		if(orifirstItem!=firstSeeItem){
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				startLoadImages(firstSeeItem,totalSeeItem);				
				orifirstItem = firstSeeItem;
			}else{
				ImageUtils.cancelAllImageRequests(mActivity);
			}
		}
	}
	
	private void startLoadImages(int first,int total){
		// The range starts one row above the first visible row: first 4 with total 6 becomes 3,
		// and the loop covers positions 3 to 8. Indexes past mData's end are skipped.
		if(first > 0){
			first--;
		}
		for (int i = first; i < (first+total); i++) {
			if(i < mData.size()){
				String url = mData.get(i).getOrderPlatformUrl();
				String tagUrl = i + "url";
				String txtUrl = i + "name";
				String platformName = mData.get(i).getOrderPlatformSource();
				ImageUtils.loadImage(mActivity, url, tagUrl, txtUrl, lvOrder, platformName);
			}
		}
	}
}
