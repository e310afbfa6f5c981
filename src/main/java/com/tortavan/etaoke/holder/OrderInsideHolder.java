/*
 * Holds the row views of an InsideOrder list item. The constructor passes the item view and data
 * to BaseHolder and then initView finds each child by ID once. This includes a CustomTextView2 for
 * the name and the shared platform views. Every view is kept in a public field and is left
 * unfilled here.
 */
package com.tortavan.etaoke.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.TortavanBaseActivity;
import com.tortavan.etaoke.model.InsideOrder;
import com.tortavan.etaoke.widget.CustomTextView2;

/**
 * 内部
 */
public class OrderInsideHolder extends BaseHolder<InsideOrder>{

	public View mRootView;
	
	public TextView tvTableNo; 
	public TextView tvTotalPrice; 
	public TextView tvNum;
	public CustomTextView2 tvName; 
	/**
	 * Despite its prefix, this is a TextView found under tv_new_flag.
	 */
	public TextView ivNewFlag; 
	
	public LinearLayout platform_container;
	public ImageView ivInsidePlatform;
	public TextView tvInsidePlatform;
	public TextView tvPlatformSource;
	
	public OrderInsideHolder(TortavanBaseActivity activity, View itemView, InsideOrder data) {
		super(activity, itemView, data);
		initView();
	}
	private void initView() {
		mRootView = getRootView();
		tvTableNo = (TextView) mRootView.findViewById(R.id.tv_table_no);
		tvTotalPrice = (TextView) mRootView.findViewById(R.id.tv_total_price);
		// The layout must declare tv_name as a CustomTextView2, or this cast fails.
		tvName = (CustomTextView2) mRootView.findViewById(R.id.tv_name);
		ivNewFlag = (TextView) mRootView.findViewById(R.id.tv_new_flag);
		platform_container = (LinearLayout) mRootView.findViewById(R.id.ll_platform_container);
		ivInsidePlatform = (ImageView) mRootView.findViewById(R.id.iv_platform_url);
		tvInsidePlatform = (TextView) mRootView.findViewById(R.id.tv_platform_name);
		tvPlatformSource = (TextView) mRootView.findViewById(R.id.tv_platform_source);
		// tvNum is looked up last but needs nothing from the earlier lookups, because each call
		// only searches the root view.
		tvNum = (TextView) mRootView.findViewById(R.id.tv_num);

	}

}
