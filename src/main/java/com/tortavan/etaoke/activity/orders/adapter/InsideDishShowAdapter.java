/*
 * Shows a read-only list of dishes from the base adapter's items, each row giving the name, a
 * ￥-prefixed price and the quantity.
 */
package com.tortavan.etaoke.activity.orders.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.BaseActivity;
import com.tortavan.etaoke.adapter.ETKBaseAdapter;
import com.tortavan.etaoke.model.DishInfo;
import com.tortavan.etaoke.utils.Tools;
import com.tortavan.etaoke.utils.ViewHolderUtil;

/**
 * 店内点单商品信息查看适配器
 */
public class InsideDishShowAdapter extends ETKBaseAdapter{

	public InsideDishShowAdapter(BaseActivity context) {
		super(context);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, and all three texts are overwritten below whenever
		// the item is non-null.
		if(convertView == null){
			convertView = View.inflate(mContext, R.layout.item_order_inside_dish, null);
		}
		
		TextView item_order_inside_dish_name_tv = (TextView)ViewHolderUtil.get(convertView, R.id.item_order_inside_dish_name_tv);
		TextView item_order_inside_dish_price_tv = (TextView)ViewHolderUtil.get(convertView, R.id.item_order_inside_dish_price_tv);
		TextView item_order_inside_dish_number_tv = (TextView)ViewHolderUtil.get(convertView, R.id.item_order_inside_dish_number_tv);
		
		DishInfo item = (DishInfo)getItem(position);
		if(item != null){
			item_order_inside_dish_name_tv.setText(item.getDishName());
			item_order_inside_dish_price_tv.setText("￥" + Tools.formatPrice(item.getPrice()));
			// The quantity shows as x followed by the number, for example x3 for three portions.
			item_order_inside_dish_number_tv.setText("x" + item.getNumber());
		}
		
		return convertView;
	}
}
