/*
 * Holds the row views of a DeskOrder list item. This includes the background layout, the number,
 * reserve-time, remark and phone labels, the shared platform views and a divider. It also holds
 * two button groups: refuse and accept inside unHandleLayout, and cancel and arrive inside
 * acceptLayout. The constructor passes the item view and data to BaseHolder and then initView
 * finds each view once and keeps it in a public field. Unlike the category holder, this class
 * attaches no click listeners, so the buttons do nothing until other code wires them.
 */
package com.tortavan.etaoke.holder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.TortavanBaseActivity;
import com.tortavan.etaoke.model.DeskOrder;

/**
 * 点餐
 */
public class OrderSetsHolder extends BaseHolder<DeskOrder> {

	public View mRootView;
	/**
	 * Found under ll_sets_layout and exposed so the whole row's background can be changed.
	 */
	public LinearLayout bgLayout;

	public TextView tvSetsNum;
	public TextView tvSetsReserveTime;
	public TextView tvSetsRemark;
	public TextView tvSetsPhone;
	public LinearLayout platform_container;
	public ImageView ivSetsPlatform;
	public TextView tvSetsPlatform;
	public TextView tvPlatformSource;
	public ImageView ivDivider;

	/**
	 * Container for refuseButton and acceptButton.
	 */
	public LinearLayout unHandleLayout;
	public Button refuseButton;
	public Button acceptButton;
	/**
	 * Container for cancelButton and arriveButton.
	 */
	public LinearLayout acceptLayout;
	public Button cancelButton;
	public Button arriveButton;

	public OrderSetsHolder(TortavanBaseActivity activity, View itemView, DeskOrder data) {
		super(activity, itemView, data);
		initView();
	}

	/**
	 * Every lookup starts from the root view, so the order of these calls does not matter.
	 */
	private void initView() {
		mRootView = getRootView();
		bgLayout = (LinearLayout) mRootView.findViewById(R.id.ll_sets_layout);
		tvSetsNum = (TextView) mRootView.findViewById(R.id.tv_sets_num);
		tvSetsReserveTime = (TextView) mRootView
				.findViewById(R.id.tv_sets_reserve_time);
		tvSetsRemark = (TextView) mRootView.findViewById(R.id.tv_sets_remark);
		tvSetsPhone = (TextView) mRootView.findViewById(R.id.tv_sets_phone);

		platform_container = (LinearLayout) mRootView.findViewById(R.id.ll_platform_container);
		ivSetsPlatform = (ImageView) mRootView.findViewById(R.id.iv_platform_url);
		tvSetsPlatform = (TextView) mRootView.findViewById(R.id.tv_platform_name);
		tvPlatformSource = (TextView) mRootView.findViewById(R.id.tv_platform_source);
		ivDivider = (ImageView) mRootView.findViewById(R.id.iv_divider);
		unHandleLayout = (LinearLayout) mRootView
				.findViewById(R.id.ll_unhandle_layout);
		refuseButton = (Button) mRootView.findViewById(R.id.btn_sets_refuse);
		acceptButton = (Button) mRootView.findViewById(R.id.btn_sets_accept);
		acceptLayout = (LinearLayout) mRootView.findViewById(R.id.ll_accept_layout);
		cancelButton = (Button) mRootView.findViewById(R.id.btn_sets_cancel);
		arriveButton = (Button) mRootView.findViewById(R.id.btn_sets_arrive);
	}

}
