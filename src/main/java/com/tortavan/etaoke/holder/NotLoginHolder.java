/*
 * Holds the row views of a NotLoginOrder list item. The constructor hands the item view and data
 * to BaseHolder, then initView finds each child by ID once and stores it in a public field. No
 * text, image or listener is set here, so code that shows the order writes into these fields
 * directly.
 */
package com.tortavan.etaoke.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.TortavanBaseActivity;
import com.tortavan.etaoke.model.NotLoginOrder;

public class NotLoginHolder extends BaseHolder<NotLoginOrder> {
	
	public View mRootView;
	public TextView tvSupplierName;
	public TextView tvOrderType;
	public TextView tvAddress;
	public TextView tvPrice;
	public TextView tvOrderTime;
	public TextView tvDistance;
	public TextView tvPlatform;
	public LinearLayout platform_container;
	public ImageView ivPlatform;
	public TextView tvPlatSource; //平台来源

	public NotLoginHolder(TortavanBaseActivity activity, View itemView, NotLoginOrder data) {
		super(activity, itemView, data);
		initView(); 
	}

	/**
	 * Called from the constructor after super, so the base class is set up before getRootView() is
	 * used. The platform container, icon, name and source views use the same IDs as the other
	 * order holders.
	 */
	private void initView() {
		mRootView = getRootView();
		tvSupplierName = (TextView) mRootView.findViewById(R.id.tv_supplier_name);
		tvOrderType = (TextView) mRootView.findViewById(R.id.tv_order_type);
		tvPrice = (TextView) mRootView.findViewById(R.id.tv_total_price);
		tvOrderTime = (TextView) mRootView.findViewById(R.id.tv_order_time);
		tvAddress = (TextView) mRootView.findViewById(R.id.tv_address);
		tvDistance = (TextView) mRootView.findViewById(R.id.tv_distance);
		
		platform_container = (LinearLayout) mRootView.findViewById(R.id.ll_platform_container);
		ivPlatform = (ImageView) mRootView.findViewById(R.id.iv_platform_url);
		tvPlatform = (TextView) mRootView.findViewById(R.id.tv_platform_name);

		tvPlatSource = (TextView) mRootView.findViewById(R.id.tv_platform_source);

	}

}
