/*
 * Renders coupon rows with a title and a description whose content depends on the coupon type.
 * Items and mContext come from ETKBaseAdapter; row views are inflated only when no view is
 * recycled.
 */
package com.tortavan.etaoke.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.BaseActivity;
import com.tortavan.etaoke.model.CRMCoupon;
import com.tortavan.etaoke.utils.ViewHolderUtil;

public class InsideCouponAdapter extends ETKBaseAdapter {

	public InsideCouponAdapter(BaseActivity context) {
		super(context);
	}

	/**
	 * Every row reports id 0, so ids cannot tell rows apart.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
        	convertView = View.inflate(mContext, R.layout.item_inside_coupon, null);
        }
        TextView title_tv = (TextView) ViewHolderUtil.get(convertView, R.id.view_inside_coupon_title_tv);
        TextView describe_tv = (TextView) ViewHolderUtil.get(convertView, R.id.view_inside_coupon_describe_tv);
        CRMCoupon item = (CRMCoupon) getItem(position);
        if (item != null) {
        	title_tv.setText(item.getCoupon_title());
    		int coupon_type = item.getCoupon_type();
    		// Types 1 and 3 show the stored description as it is.
    		switch (coupon_type) {
    		// 优惠券类型：1：代金券，2：菜品券，3：折扣券，4：现金卷
    		case 1:
    		case 3:
    	        describe_tv.setText(item.getCoupon_describe());
    			break;
    		case 2:
    			// For a dish coupon the text is the dish name, a literal "x", then the count; for
    			// example, a name "Dumplings" with count 3 gives "Dumplingsx3", and a null name is
    			// shown as the text "null".
    			String dishDescribe = new StringBuilder(String.valueOf(item.getSupplier_dish_name()))
    			.append("x").append(item.getSupplier_dish_num()).toString();
    	        describe_tv.setText(dishDescribe);
    			break;
    		case 4:
    	        // Shows the amount followed by a fixed one-character suffix.
    	        describe_tv.setText(new StringBuilder(String.valueOf(item.getAmount())).append("\u5143").toString());
    			break;

    		// Any other type leaves the description untouched, so a recycled row keeps its earlier
    		// text.
    		default:
    			break;
    		}
		}
		return convertView;
    }

}
