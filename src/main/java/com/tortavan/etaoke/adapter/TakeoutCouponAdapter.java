/*
 * Binds CRMCoupon items into takeout_order_coupon_item rows for the ETKSimpleAdapter base, which
 * supplies the inflater and passes each item with its position. The coupon title goes into the
 * type view, and the title view gets text chosen by coupon type.
 */
package com.tortavan.etaoke.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.model.CRMCoupon;

import java.util.List;

public class TakeoutCouponAdapter extends ETKSimpleAdapter<CRMCoupon> {
	
	public TakeoutCouponAdapter(Context context, List<CRMCoupon> list) {
		super(context, list);
	}

	@Override
	public View getItemView(CRMCoupon item, int position, View rootView, ViewGroup root) {
		CouponHolder mHolder = null;
		if (rootView == null) {
			rootView = mInflater.inflate(R.layout.takeout_order_coupon_item, root, false);
			mHolder = new CouponHolder();
			rootView.setTag(mHolder);
			mHolder.tv_coupon_title = (TextView) rootView.findViewById(R.id.tv_coupon_title);
			mHolder.tv_coupon_type = (TextView) rootView.findViewById(R.id.tv_coupon_type);
			
		} else {
			mHolder = (CouponHolder) rootView.getTag();
		}
		mHolder.tv_coupon_type.setText(item.getCoupon_title());
		int coupon_type = item.getCoupon_type();
		// Types 1, 3 and 5 show the description. Type 2 shows the dish name, "x" and the count,
		// e.g. "Rice" and 2 give "Ricex2". Type 4 shows the amount followed by 元. Any other type
		// leaves the view's text as it was.
		switch (coupon_type) {
		case 1:
		case 3:
		case 5:
			mHolder.tv_coupon_title.setText(item.getCoupon_describe());
			break;
		case 2: // 菜品
			String coupon_describe = item.getSupplier_dish_name() + "x" + item.getSupplier_dish_num();
			mHolder.tv_coupon_title.setText(coupon_describe);
			break;
		case 4: // 金额
			mHolder.tv_coupon_title.setText(item.getAmount() + "元");
			break;
		default:
			break;
		}
		return rootView;
	}

	static class CouponHolder {
		TextView tv_coupon_title;
		TextView tv_coupon_type;
	}
}
