/*
 * Holds the row views of a group-buy order list item. The constructor passes the item view and
 * data to BaseHolder and then calls initView. initView finds the coupon, price, order number,
 * phone, use-date and coupon-info views, plus the shared platform views, and stores each one in a
 * public field. The holder sets no content or listeners itself.
 */
package com.tortavan.etaoke.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.TortavanBaseActivity;
import com.tortavan.etaoke.model.GroupBuyOrder;

/**
 * 团购
 */
public class OrderGroupBuyHolder extends BaseHolder<GroupBuyOrder> {

	public View mRootView;
	public TextView mCouponsCodeTV;
	public TextView mPriceTV;
	public TextView mOrderNoTV;
	public TextView mPhoneTV;
	/** 使用日期 */
	public TextView mConsumeDateTV;
	/** 券信息 */
	public TextView mCouponsInfoTV;

	public LinearLayout platform_container;
	public ImageView ivInsidePlatform;
	public TextView tvInsidePlatform;
	public TextView tvPlatformSource;

	public OrderGroupBuyHolder(TortavanBaseActivity activity, View itemView,
			GroupBuyOrder data) {
		super(activity, itemView, data);

		initView();
	}

	/**
	 * Each lookup casts to the type declared in the layout, so a view with one of these IDs but a
	 * different widget type would make the cast fail.
	 */
	private void initView() {
		mRootView = getRootView();
		mCouponsCodeTV = (TextView) mRootView
				.findViewById(R.id.tv_coupons_code);
		mPriceTV = (TextView) mRootView.findViewById(R.id.tv_price);
		mOrderNoTV = (TextView) mRootView.findViewById(R.id.tv_order_no);
		mPhoneTV = (TextView) mRootView.findViewById(R.id.tv_phone);
		mConsumeDateTV = (TextView) mRootView.findViewById(R.id.tv_consume_date);
		mCouponsInfoTV = (TextView) mRootView.findViewById(R.id.tv_coupons_info);
		
		// These four platform IDs are the same ones the other order holders look up.
		platform_container = (LinearLayout) mRootView.findViewById(R.id.ll_platform_container);
		ivInsidePlatform = (ImageView) mRootView.findViewById(R.id.iv_platform_url);
		tvInsidePlatform = (TextView) mRootView.findViewById(R.id.tv_platform_name);
		tvPlatformSource = (TextView) mRootView.findViewById(R.id.tv_platform_source);
	}

}
