/*
 * Holds the row views of a TakeoutOrder list item. These are the order number, phone, arrival
 * time, amount, address and distance labels, a sub-bar layout, the shared platform views, a line
 * image and a status label. The constructor passes the item view and data to BaseHolder and then
 * initView finds each view once and stores it in a public field. The platform name, platform
 * source and status labels are CustomTextView2, so the layout must declare them with that type.
 */
package com.tortavan.etaoke.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.TortavanBaseActivity;
import com.tortavan.etaoke.model.TakeoutOrder;
import com.tortavan.etaoke.widget.CustomTextView2;

/**
 * 外卖
 */
public class OrderTakeoutHolder extends BaseHolder<TakeoutOrder> {

	public View mRootView;

	public TextView order_no; // 1
	public TextView phone; // 2
	public TextView arrive_time; // 3
	public TextView order_amount; // 4
	public TextView address; // 5
	public TextView distance; // 6
	/**
	 * A RelativeLayout found under rl_subbar_list.
	 */
	public RelativeLayout subbarLayout;
	public LinearLayout platform_container;
	public CustomTextView2 platform_name;
	public ImageView platform_url;
	public CustomTextView2 platform_source;
	/**
	 * Despite its name, this is found under R.id.iv_line.
	 */
	public ImageView iv_virtual;
	
	public CustomTextView2 mEdaisongStatusTv; //配送状态

	public OrderTakeoutHolder(TortavanBaseActivity activity, View itemView, TakeoutOrder data) {
		super(activity, itemView, data);
		initView();
	}

	private void initView() {
		mRootView = getRootView();
		order_no = (TextView) mRootView.findViewById(R.id.tv_order_no);
		phone = (TextView) mRootView.findViewById(R.id.tv_tel);
		arrive_time = (TextView) mRootView.findViewById(R.id.tv_arrive_time);
		order_amount = (TextView) mRootView.findViewById(R.id.tv_order_amount);
		address = (TextView) mRootView.findViewById(R.id.tv_address);
		distance = (TextView) mRootView.findViewById(R.id.tv_distance);
		subbarLayout = (RelativeLayout) mRootView.findViewById(R.id.rl_subbar_list);
		
		platform_container = (LinearLayout) mRootView.findViewById(R.id.ll_platform_container);
		// This cast, and the ones for platform_source and mEdaisongStatusTv, fail unless the
		// layout uses CustomTextView2 for those IDs.
		platform_name=(CustomTextView2) mRootView.findViewById(R.id.tv_platform_name);
		platform_url=(ImageView)mRootView.findViewById(R.id.iv_platform_url);
		platform_source=(CustomTextView2)mRootView.findViewById(R.id.tv_platform_source);
		iv_virtual = (ImageView)mRootView.findViewById(R.id.iv_line);
		
		// Looked up last, under view_item_edaisong_status_tv.
		mEdaisongStatusTv = (CustomTextView2) mRootView.findViewById(R.id.view_item_edaisong_status_tv);

	}
}
