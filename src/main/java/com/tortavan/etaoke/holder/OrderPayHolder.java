/*
 * Holds the row views of a PayOrder list item. The constructor passes the item view and data to
 * BaseHolder and then initView finds the order number, phone, time, price and new-flag views, plus
 * the shared platform views. Each view is kept in a public field. The holder sets no text and
 * attaches no listeners.
 */
package com.tortavan.etaoke.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.TortavanBaseActivity;
import com.tortavan.etaoke.model.PayOrder;

public class OrderPayHolder extends BaseHolder<PayOrder> {
	
	public View mRootView;
	public TextView order_no; // 1
	public TextView phone; // 2
	public TextView order_time; // 3
	public TextView order_price; // 4
	public TextView new_flag; // 5
	
	public LinearLayout platform_container;
	public ImageView ivPayPlatform;
	public TextView tvPayPlatform;
	public TextView tvPlatformSource;

	public OrderPayHolder(TortavanBaseActivity activity, View itemView, PayOrder data) {
		super(activity, itemView, data);
		initView(); 
	}

	/**
	 * Runs once from the constructor. The platform container is looked up after its child views,
	 * which is harmless because each lookup searches from the root view.
	 */
	private void initView() {
		mRootView = getRootView();
		order_no = (TextView) mRootView.findViewById(R.id.tv_order_no);
		phone = (TextView) mRootView.findViewById(R.id.tv_tel);
		order_time = (TextView) mRootView.findViewById(R.id.tv_order_time);
		order_price = (TextView) mRootView.findViewById(R.id.tv_order_price);
		new_flag = (TextView) mRootView.findViewById(R.id.tv_new_flag);
		
		ivPayPlatform = (ImageView) mRootView.findViewById(R.id.iv_platform_url);
		tvPayPlatform = (TextView) mRootView.findViewById(R.id.tv_platform_name);
		tvPlatformSource = (TextView) mRootView.findViewById(R.id.tv_platform_source);
		platform_container = (LinearLayout) mRootView.findViewById(R.id.ll_platform_container);
	}

}
