/*
 * Shows dish search suggestions as name and price rows, and hands a tapped dish to the hosting
 * order activity's shopping cart. setData copies a new result list in, and clear empties it; each
 * change triggers a list refresh. The adapter only builds rows; the cart itself lives in the
 * activity, which must be a TakeoutOrdersActivity or an InsideOrdersActivity.
 */
package com.tortavan.etaoke.activity.orders.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.orders.InsideOrdersActivity;
import com.tortavan.etaoke.activity.orders.TakeoutOrdersActivity;
import com.tortavan.etaoke.model.DishInfo;
import com.tortavan.etaoke.utils.StringUtils;
import com.tortavan.etaoke.utils.ViewHolderUtil;

import java.util.ArrayList;
import java.util.List;

public class TakeoutDishSearchSuggestAdapter extends BaseAdapter{
	private Context mContext;
	private ListView mListView;
	private LayoutInflater mInflater;
	private ArrayList<DishInfo> mData;
	
	public TakeoutDishSearchSuggestAdapter(Context context, ListView listview) {
		this.mContext = context;
		this.mListView = listview;
		this.mInflater = LayoutInflater.from(mContext);
		this.mData = new ArrayList<DishInfo>();
	}

	/**
	 * Copies the results and then empties the caller's list, so that list cannot be reused as a
	 * source afterwards; a null argument keeps the old rows but still refreshes.
	 */
	public void setData(List<DishInfo> data){
		if(data!=null){
			mData.clear();
			mData.addAll(data);
			data.clear();
		}
		this.notifyDataSetChanged();
	}

	public void clear(){
		mData.clear();
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public DishInfo getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is rebound rather than inflated again, so every view and listener
			// below is set on each call.
			convertView = mInflater.inflate(R.layout.item_orders_takeout_dish_search, null);
		}
		TextView nameTV 		= ViewHolderUtil.get(convertView, R.id.item_dish_name_tv);
		TextView priceTV 		= ViewHolderUtil.get(convertView, R.id.item_dish_price_tv);

		final DishInfo item = getItem(position);

		if(item != null){
			nameTV.setText(item.getDishName());
			priceTV.setText("￥" + StringUtils.formatPrice(item.getPrice()));
			//整条为点击区域，点击加菜
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A dish whose count is below 1 is sent as count 1, so a tap always adds at
					// least one portion.
					if (item.getNumber() < 1) {
						item.setNumber(1);
					}
					// Any host that is not a TakeoutOrdersActivity is cast to
					// InsideOrdersActivity, so the context must be one of these two.
					if (mContext instanceof TakeoutOrdersActivity) {
						((TakeoutOrdersActivity)mContext).addDishToShopcar(item);
					}else {
						((InsideOrdersActivity)mContext).addDishToShopcar(item);
					}
				}
			});
		}
		return convertView;
	}
}
