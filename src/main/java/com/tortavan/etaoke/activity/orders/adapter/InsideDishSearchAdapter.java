/*
 * Renders each dish search result as a row with its name, a price prefixed by ￥ and a tip view,
 * and colors the part of the name that matches the current keyword. The owner sets the keyword
 * with setKeyword and the listener with setDishExistedListener, and getView reads both each time a
 * row is bound. The listener reports whether the dish is already in the cart, which decides
 * whether the tip shows, and it receives the dish when its row is tapped.
 */
package com.tortavan.etaoke.activity.orders.adapter;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
 * 店内点单菜品搜索结果适配器
 */
public class InsideDishSearchAdapter extends ETKBaseAdapter{
	
	/**
	 * 菜品关联购物车监听器
	 *
	 */
	public static interface ISearchDishRelateShopcarListener{
		
		/**
		 * 根据{@param info}对象判断购物车是否已经存在该对象
		 * @param info
		 * @return true,存在;false,不存在
		 */
		public boolean isExisted(DishInfo info);
		
		/**
		 * 根据{@param info}对象判断向购物车添加该对象，true,购物车已存在该对象，数量加1;false,购物车未存在该对象，添加进购物车中
		 * @param info
		 */
		public void addSearchResultToShopcar(DishInfo info);
	}
	
	/** 菜品关联购物车监听器 */
	private ISearchDishRelateShopcarListener mListener;
	/** 搜索关键字 */
	private String keyword;	

	/**
	 * The context goes to ETKBaseAdapter, and getView later uses its mContext to inflate rows and
	 * to read the highlight color.
	 */
	public InsideDishSearchAdapter(BaseActivity context) {
		super(context);
	}
	
	/**
	 * 设置搜索关键字
	 * @param keyword	
	 */
	public void setKeyword(String keyword){
		this.keyword = keyword;
	}
	
	/**
	 * 设置菜品关联购物车监听器
	 * @param listener
	 */
	public void setDishExistedListener(ISearchDishRelateShopcarListener listener){
		mListener = listener;
	}

	/**
	 * Every row reports id 0, so item ids cannot tell rows apart.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, so every view below is reset on each bind and not
		// only when the row is first inflated.
		if(convertView == null){
			convertView = View.inflate(mContext, R.layout.item_inside_dish_search, null);
		}
		
		TextView item_dish_name_tv = (TextView)ViewHolderUtil.get(convertView, R.id.item_dish_name_tv);
		TextView item_dish_price_tv = (TextView)ViewHolderUtil.get(convertView, R.id.item_dish_price_tv);
		TextView item_inside_dish_have_tip_tv = (TextView)ViewHolderUtil.get(convertView, R.id.item_inside_dish_have_tip_tv);
		
		final DishInfo info = (DishInfo)getItem(position);
		
		if(info != null){
			
			
			// A value of -1 means no highlight. The name is searched case-sensitively first, then
			// the first-spell string with the keyword upper-cased, then lower-cased. For example,
			// keyword gb against first spell GBJD fails on the name, finds GB at 0 and colors name
			// characters 0 to 2.
			int startIndex = -1;
			if(!TextUtils.isEmpty(keyword)){
				if(info.getDishName().contains(keyword)){
					startIndex = info.getDishName().indexOf(keyword);		
				}else if(info.getFirstSpell().contains(keyword.toUpperCase())){
					startIndex = info.getFirstSpell().indexOf(keyword.toUpperCase());
				}else if(info.getFirstSpell().contains(keyword.toLowerCase())){
					startIndex = info.getFirstSpell().indexOf(keyword.toLowerCase());
				}
			}
			
			if(startIndex != -1){
				SpannableString span = new SpannableString(info.getDishName());
				// The span covers keyword.length() characters of the dish name from startIndex,
				// even when the match came from the first-spell string.
				span.setSpan(new ForegroundColorSpan(mContext.getResColor(R.color.inside_dish_high_light_color)), startIndex, startIndex + keyword.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				item_dish_name_tv.setText(span);
			}else{
				item_dish_name_tv.setText(info.getDishName());
			}		
	
			item_dish_price_tv.setText("￥" + Tools.formatPrice(info.getPrice()));	
			
			// Visibility is set on every branch because a recycled row may still show the tip left
			// by a dish bound earlier.
			if(mListener != null){
				if(mListener.isExisted(info)){
					item_inside_dish_have_tip_tv.setVisibility(View.VISIBLE);
				}else{
					item_inside_dish_have_tip_tv.setVisibility(View.GONE);
				}
			}else{
				item_inside_dish_have_tip_tv.setVisibility(View.GONE);
			}
			
			// The click handler captures this row's dish, so a reused view always adds the dish it
			// currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mListener != null){
						mListener.addSearchResultToShopcar(info);
					}
				}
			});
		}
		
		return convertView;
	}
}
