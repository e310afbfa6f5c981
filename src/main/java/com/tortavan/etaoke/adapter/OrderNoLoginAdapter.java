/*
 * Binds orders for the not-logged-in screen to not_login_item rows. setupHolder picks what the
 * price line and the address line show from the order type string: "订台", "外卖", "堂食" or "支付". It
 * also sizes the platform area to a third of the content width. The platform logo is loaded
 * directly through the universal image loader when the order has a URL; otherwise the platform
 * name is shown as text. The mData field here holds the caller's list itself, while getView and
 * getCount in the base class read the base class's own copy.
 */
package com.tortavan.etaoke.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.BaseActivity;
import com.tortavan.etaoke.activity.TortavanBaseActivity;
import com.tortavan.etaoke.holder.BaseHolder;
import com.tortavan.etaoke.holder.NotLoginHolder;
import com.tortavan.etaoke.model.NotLoginOrder;
import com.tortavan.etaoke.utils.StringUtils;
import com.tortavan.etaoke.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OrderNoLoginAdapter extends OrderBaseAdapter<NotLoginOrder> {

	private Map<String, Bitmap> mBitmapGroup = new HashMap<String, Bitmap>();
	private NotLoginHolder mHolder;
	private ArrayList<NotLoginOrder> mData;
	private BaseActivity mActivity;


	public OrderNoLoginAdapter(TortavanBaseActivity activity,
			ArrayList<NotLoginOrder> data) {
		super(activity, data);
		mData = data;
		mActivity = activity;
	}

	@Override
	public void setupHolder(int position,
			BaseHolder<NotLoginOrder> baseHolder, NotLoginOrder order) {
		final NotLoginHolder holder = (NotLoginHolder) baseHolder;

		String supplierName = order.getSupplierName();
		holder.tvSupplierName.setText(supplierName);

		String orderType = order.getOrderType();
		holder.tvOrderType.setText(orderType);

		// For "订台" the price line shows the composed name and party size, for example the name,
		// then "/4人" for four people, next to the people icon. Every other type shows the total in
		// yuan next to the money icon.
		if (orderType.equals("订台")) {// 特殊的,优先考虑
			String peopleName = order.getPeopleName();
			peopleName = StringUtils.composeName(peopleName, order.getSex());
			String orderNameNum = peopleName
					+ "/" + order.getPeopleCount() + "人";
			// The icon is set on every bind because a recycled row may still show the other icon.
			holder.tvPrice.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.item_icon_peoplenum, 0, 0, 0);
			holder.tvPrice.setText(orderNameNum);

		} else {// 其余的
			holder.tvPrice
					.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.item_icon_money, 0, 0, 0);
			String price = String.valueOf(Tools.formatPrice(
					order.getCustomerTotal()))
					+ mActivity
							.getString(R.string.yuan);
			holder.tvPrice.setText(price);
		}

		// An empty order date leaves the time text unchanged.
		if (!TextUtils.isEmpty(order
				.getOrderDate())) {
			String orderTime = StringUtils.getDaysBetweenTime(mActivity,
					order.getOrderDate(), false);
			holder.tvOrderTime.setText(orderTime);
		}

		// For "外卖", an address containing the customer-self-pickup string is shown as is. Any
		// other address goes through StringUtils.replaceLastNum and is then masked.
		if (orderType.equals("外卖")) {
			String customerSelfGet = mActivity
					.getString(R.string.customer_self_get);
			if (order
					.getAddress().contains(customerSelfGet)) {
				String address = mActivity
						.getString(R.string.address)
						+ order
								.getAddress();
				holder.tvAddress.setText(address);
			} else {
				String address = StringUtils.replaceLastNum(mActivity
						.getString(R.string.address)
						+ order
								.getAddress());
				address.substring(address.length() - 4);
				// mask the last four characters of the address
				address = address.replace(address.substring(address.length() - 4), "****");
				holder.tvAddress.setText(address);
			}
			String distance = order.getDistance();
			holder.tvDistance.setText(distance);
			holder.tvDistance.setVisibility(View.VISIBLE);
		} else if (orderType.equals("订台")) {
			// Types other than the four listed leave the address and distance views unchanged.
			String remark = mActivity.getString(R.string.detail_remark, order.getRemark()) ;
			holder.tvAddress.setText(remark);
			holder.tvDistance.setVisibility(View.GONE);
		} else if (orderType.equals("堂食")) {
			String tableNo = order.getTableNo();
			if (!TextUtils.isEmpty(tableNo)) {
				holder.tvAddress.setText(mActivity.getString(R.string.not_login_deskno,tableNo)
						);
			} else {
				holder.tvAddress.setText(mActivity.getString(R.string.null_table_no));
			}
			holder.tvDistance.setVisibility(View.GONE);
		} else if (orderType.equals("支付")) {
			String payment = mActivity
					.getString(R.string.pay_type)
					+ order.getPayment();
			holder.tvAddress.setText(payment);
			holder.tvDistance.setVisibility(View.GONE);
		}
		
		ViewGroup.LayoutParams platformLp = holder.platform_container
				.getLayoutParams();
		// This uses the same width rule as the group-buy rows: (device width - 2 × margin) / 3.
		int itemWidth = (int) (Tools.getDeviceWidth(mActivity) - mActivity
				.getResources().getDimensionPixelSize(R.dimen.item_marginLeft) * 2) / 3;
		platformLp.width = itemWidth;
		holder.platform_container.setLayoutParams(platformLp);

		final String platformSource = order.getOrderPlatformName();
		// The platform label is shown at 14sp and untrimmed when it is not null, blank or "null";
		// otherwise it is cleared.
		if (!(platformSource == null || "".equals(platformSource.trim())
				|| "null".equals(platformSource.toLowerCase().trim()))) {
			holder.tvPlatSource.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			holder.tvPlatSource.post(new Runnable() {
				@Override
				public void run() {
					holder.tvPlatSource.setText(platformSource);
				}
			});
		} else {
			holder.tvPlatSource.post(new Runnable() {
				@Override
				public void run() {
					holder.tvPlatSource.setText("");
				}
			});
		}

		// The placeholder shows until displayImage replaces it, so a recycled row does not show
		// the previous order's logo.
		holder.ivPlatform.setImageResource(R.drawable.order_platform_loading_normal);
		String platformURL = order.getOrderPlatformURL();
		if (platformURL != null && !"".equals(platformURL.trim())
				&& !"null".equals(platformURL.toLowerCase().trim())) {
			holder.ivPlatform.setVisibility(View.VISIBLE);
			holder.tvPlatform.setVisibility(View.GONE);
			// Uses the default options and animate-first listener taken from the application in
			// the base constructor.
			mImageLoader.displayImage(order.getOrderPlatformURL(),
					holder.ivPlatform, mOptions, mImageLoaderListener);
		} else {
			setPlatformName(holder, order);
		}

	}

	@Override
	public BaseHolder<NotLoginOrder> getHolder(TortavanBaseActivity activity,
			View view, NotLoginOrder data) {
		mHolder = new NotLoginHolder(activity, view, data);
		return mHolder;
	}

	private void setPlatformName(final NotLoginHolder holder,
			NotLoginOrder order) {
		holder.ivPlatform.setVisibility(View.GONE);
		holder.tvPlatform.setVisibility(View.VISIBLE);

		// This text comes from getOrderPlatformSource, while the label set in setupHolder comes
		// from getOrderPlatformName.
		final String platformName = order.getOrderPlatformSource();
		holder.tvPlatform.post(new Runnable() {
			@Override
			public void run() {
				if (platformName == null || "".equals(platformName.trim())
						|| "null".equals(platformName.toLowerCase().trim())) {
					holder.tvPlatform.setText(mActivity
							.getString(R.string.unkown_platform_name));
				} else {
					holder.tvPlatform.setText(platformName);
				}
			}
		});
	}

	@Override
	public View getItemView() {
		return mActivity.inflate(R.layout.not_login_item);
	}

}
