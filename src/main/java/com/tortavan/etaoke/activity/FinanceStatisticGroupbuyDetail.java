/*
 * Shows one verified group-buy coupon from the finance statistics. onCreate reads the order number
 * and coupon code from the intent, shows them at once, then searches the group-buy list with the
 * code as the key. The reply comes back through the default handler to onHandleMessage, which
 * picks the entry whose coupon code matches exactly and fills the remaining fields in showOrder.
 * The views written in onCreate are assigned in createContentView, so that must have run during
 * super.onCreate.
 */
package com.tortavan.etaoke.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.model.GroupBuyOrder;
import com.tortavan.etaoke.net.protocol.RequestGroupBuyListProtocol;
import com.tortavan.etaoke.utils.StringUtils;
import com.tortavan.etaoke.utils.Tools;

import java.util.HashMap;
import java.util.List;

/**
 * 财务统计中团购订单的详情：按券码查询已验证的团购券（extras "order_number"、"coupon_code"）
 */
public class FinanceStatisticGroupbuyDetail extends TitleBarActivity {

	private String mOrderNumber;
	private String mCouponCode;

	private TextView mCouponsCodeTV;
	private TextView mPriceTV;
	private TextView mOrderNoTV;
	private TextView mPhoneTV;
	private TextView mConsumeDateTV;
	private TextView mCouponsInfoTV;
	private TextView mPlatformTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDefaultTitleBarTitle(R.string.text_groupbuy_detail_title);
		mOrderNumber = getIntent().getStringExtra("order_number");
		mCouponCode = getIntent().getStringExtra("coupon_code");
		// Shown before the request returns so the screen is not blank while loading; showOrder may
		// later replace the order number with the order id from the server.
		mOrderNoTV.setText(mOrderNumber);
		mCouponsCodeTV.setText(mCouponCode);
		requestCoupon();
	}

	@Override
	public View createContentView() {
		View contentView = inflate(R.layout.order_groupbuy_item);
		mCouponsCodeTV = (TextView) contentView.findViewById(R.id.tv_coupons_code);
		mPriceTV = (TextView) contentView.findViewById(R.id.tv_price);
		mOrderNoTV = (TextView) contentView.findViewById(R.id.tv_order_no);
		mPhoneTV = (TextView) contentView.findViewById(R.id.tv_phone);
		mConsumeDateTV = (TextView) contentView.findViewById(R.id.tv_consume_date);
		mCouponsInfoTV = (TextView) contentView.findViewById(R.id.tv_coupons_info);
		mPlatformTV = (TextView) contentView.findViewById(R.id.tv_platform_source);
		return contentView;
	}

	/**
	 * 没有单独的团购详情接口，用团购券列表按券码搜索
	 */
	private void requestCoupon() {
		showProgressDialog(R.string.loading);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("supplier_id", mDataPref.getSupplierId());
		// Only the first page of 20 results is fetched, so a matching coupon beyond them is
		// reported as no data.
		params.put("limit", "20");
		params.put("page", "1");
		params.put("key", mCouponCode);
		RequestGroupBuyListProtocol protocol = new RequestGroupBuyListProtocol(this,
				getDefaultHandler(), false);
		protocol.setInput(params);
		protocol.request();
	}

	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		case RequestGroupBuyListProtocol.REQUEST_LIST_SUCCESS:
			dismissProgressDialog();
			GroupBuyOrder order = null;
			// Entries whose code differs are skipped; TextUtils.equals treats two nulls as equal,
			// and an empty list leaves order null and shows the no-data tip.
			for (GroupBuyOrder item : (List<GroupBuyOrder>) msg.obj) {
				if (TextUtils.equals(item.getCouponsCode(), mCouponCode)) {
					order = item;
					break;
				}
			}
			if (order == null) {
				showCenterToast(R.string.tip_order_search_no_data, Toast.LENGTH_SHORT);
			} else {
				showOrder(order);
			}
			break;
		case RequestGroupBuyListProtocol.REQUEST_LIST_FAIL:
		// Failure and an empty reply show the same generic error, unlike a non-empty list without
		// a match, which shows the no-data tip.
		case RequestGroupBuyListProtocol.REQUEST_LIST_NULL:
			dismissProgressDialog();
			showCenterToast(R.string.errorMsg, Toast.LENGTH_SHORT);
			break;
		}
	}

	private void showOrder(GroupBuyOrder order) {
		mCouponsInfoTV.setText(order.getCouponsInfo());
		mPriceTV.setText(Tools.formatPrice(order.getPrice()));
		// An empty order id keeps the number passed in the intent.
		if (!TextUtils.isEmpty(order.getOrderId())) {
			mOrderNoTV.setText(order.getOrderId());
		}
		mPhoneTV.setText(order.getPhone());
		// A missing consume time leaves the layout's default text instead of being formatted.
		if (!TextUtils.isEmpty(order.getConsumeTime())) {
			mConsumeDateTV.setText(StringUtils.getDaysBetweenTime(this, order.getConsumeTime(), true));
		}
		mPlatformTV.setText(order.getOrderPlatform());
	}
}
