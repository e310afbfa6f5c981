/*
 * Holds the order's shopping cart as a list of dishes with counts and draws each one with plus and
 * minus controls. The row buttons do not change the list themselves; they call the hosting
 * activity's addDishToShopcar or multDishToShopcar. addDish and multDish then change the counts,
 * matching dishes by id. Each change refreshes the list and passes mListView to ViewUtils after
 * the refresh. getAmount, getSumPrice and getShopcarDishListString read totals and a JSON copy
 * from the same list.
 */
package com.tortavan.etaoke.activity.orders.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.orders.InsideOrdersActivity;
import com.tortavan.etaoke.activity.orders.TakeoutOrdersActivity;
import com.tortavan.etaoke.model.DishInfo;
import com.tortavan.etaoke.utils.StringUtils;
import com.tortavan.etaoke.utils.ViewHolderUtil;
import com.tortavan.etaoke.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TakeoutShopcarAdapter extends BaseAdapter{
	private Context mContext;
	private ListView mListView;
	private LayoutInflater mInflater;
	private ArrayList<DishInfo> mData;
	
	public TakeoutShopcarAdapter(Context context, ListView listview) {
		this.mContext = context;
		this.mListView = listview;
		this.mInflater = LayoutInflater.from(mContext);
		this.mData = new ArrayList<DishInfo>();
	}
	
    /**
     * Replaces the cart with the given dishes and empties the caller's list afterwards; null
     * leaves the cart unchanged.
     */
    public void setData(List<DishInfo> data) {
    	if (data != null) {
			mData.clear();
			mData.addAll(data);
			data.clear();
		}
    	this.notifyDataSetChanged();
    	ViewUtils.setListViewHeightBasedOnChildren(mListView);
	}
    
    /**
     * 加菜，新菜或者已有菜
     * @param additem
     */
    public void addDish(DishInfo additem){
    	if (additem != null) {
    		// When the cart is empty the dish is stored with the count it already carries,
    		// unchanged.
    		if (mData.size()==0) {
    			mData.add(additem);
			}else{
				boolean finded = false;
				for (DishInfo item : mData) {
					if(item.getDishId()==additem.getDishId()){
						finded = true;
						int num = item.getNumber();
						num++;
						item.setNumber(num);
						break;
					}
				}
				// A known id gains one portion, for example A(2) becomes A(3); an unknown dish
				// goes first with its own count, so adding B(1) gives [B(1), A(3)].
				if (!finded) {//没有找到，是新菜，放在0号位置
					mData.add(0, additem);
				}
			}
    		this.notifyDataSetChanged();
        	ViewUtils.setListViewHeightBasedOnChildren(mListView);
		}
    }

    /**
     * Removes one portion of the dish with the same id and drops the dish once its count reaches
     * 0, so A(1) leaves the cart; on an empty cart nothing is refreshed.
     */
    public void multDish(DishInfo multitem){
		if (mData.size()!=0) {
			DishInfo finded = null;
			for (DishInfo item : mData) {
				if(item.getDishId()==multitem.getDishId()){
					item.setNumber(item.getNumber()-1);
					// The count is held at 0 so it never turns negative before the removal check.
					if (item.getNumber()<0) {
						item.setNumber(0);
					}
					finded = item;
					break;
				}
			}
			
			if (finded!=null && finded.getNumber()<=0) {
				mData.remove(finded);
			}
			
			this.notifyDataSetChanged();
			ViewUtils.setListViewHeightBasedOnChildren(mListView);
		}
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

	/**
	 * Builds a JSON array in cart order with id, name, price and number for each dish. If one
	 * entry throws, it is skipped, and the next put at its own index leaves a null in the gap.
	 */
	public String getShopcarDishListString(){
		JSONArray ja = new JSONArray();
		for (int i = 0; i < this.getCount(); i++) {
			DishInfo item = this.getItem(i);
			try {
				JSONObject jo = new JSONObject();
				jo.put("id", item.getDishId());
				jo.put("name", item.getDishName());
				jo.put("price", item.getPrice());
				jo.put("number", item.getNumber());
				ja.put(i, jo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ja.toString();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_shop_car_dish, null);
		}
		TextView nameTV 		= ViewHolderUtil.get(convertView, R.id.item_dish_name_tv);
		TextView priceTV 		= ViewHolderUtil.get(convertView, R.id.item_dish_price_tv);
		
		final View numSelectContainer	= ViewHolderUtil.get(convertView, R.id.item_dish_num_select_container_rl);
		final TextView dishNum 	= ViewHolderUtil.get(convertView, R.id.item_dish_number_tv);
		final ImageView numAddBtn		= ViewHolderUtil.get(convertView, R.id.item_dish_add_iv);
		final ImageView numMultBtn		= ViewHolderUtil.get(convertView, R.id.item_dish_mult_iv);
		final ImageView nullAddBtn		= ViewHolderUtil.get(convertView, R.id.item_dish_null_num_add_iv);

		final DishInfo item = getItem(position);

		if(item != null){
			nameTV.setText(item.getDishName());
			priceTV.setText("￥" + StringUtils.formatPrice(item.getPrice()));
			dishNum.setText(String.valueOf(item.getNumber()));
			
			// A count of 0 or less shows only the single add button; a positive count shows the
			// minus, number and plus group.
			if (item.getNumber()<=0) {
				nullAddBtn.setVisibility(View.VISIBLE);
				numSelectContainer.setVisibility(View.INVISIBLE);
			}else{
				nullAddBtn.setVisibility(View.INVISIBLE);
				numSelectContainer.setVisibility(View.VISIBLE);
			}

			//点击加号，显示出来
			nullAddBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The controls switch at once, before the activity adds the dish.
					numSelectContainer.setVisibility(View.VISIBLE);
					nullAddBtn.setVisibility(View.INVISIBLE);
					
					if (mContext instanceof TakeoutOrdersActivity) {
						((TakeoutOrdersActivity)mContext).addDishToShopcar(item);
					}else {
						((InsideOrdersActivity)mContext).addDishToShopcar(item);
					}
				}
			});

			numMultBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Minus is ignored below a count of 1, and plus is ignored from 99 upward, so
					// the buttons keep the count between 0 and 99.
					if (item.getNumber()>=1) {
						if (mContext instanceof TakeoutOrdersActivity) {
							((TakeoutOrdersActivity)mContext).multDishToShopcar(item);
						}else {
							((InsideOrdersActivity)mContext).multDishToShopcar(item);
						}
					}
				}
			});
			
			numAddBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (item.getNumber()<99) {
						if (mContext instanceof TakeoutOrdersActivity) {
							((TakeoutOrdersActivity)mContext).addDishToShopcar(item);
						}else {
							((InsideOrdersActivity)mContext).addDishToShopcar(item);
						}
					}
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Total portions, not distinct dishes: [A(2), B(1)] gives 3.
	 */
	public int getAmount(){
		int amount = 0;
		for (DishInfo item : mData) {
			amount += item.getNumber();
		}
		return amount;
	}
	
	/**
	 * Sums price times count as a double, for example A at 12.5 ×2 plus B at 8 ×1 gives 33.0.
	 */
	public double getSumPrice(){
		double sum = 0.0;
		for (DishInfo item : mData) {
			sum+=item.getPrice()*item.getNumber();
		}
		return sum;
	}
}
