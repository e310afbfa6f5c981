/*
 * Renders each takeout Cuisine as a cuisine_item row: the name with an optional spec, a free
 * marker, the formatted price and count, then a block of attached jardiniere sub-items and a
 * remark. getItemView creates or reuses the CuisineHoldView, and setupHolder fills it.
 * buildJardiniereLayout adds one code-built RelativeLayout per jardiniere into the holder's
 * LinearLayout. Rows are recycled, so setupHolder empties that LinearLayout and sets visibility
 * and bottom margin on each bind. That way a reused row does not keep the previous item's
 * sub-items.
 */
package com.tortavan.etaoke.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.TortavanBaseActivity;
import com.tortavan.etaoke.model.Cuisine;
import com.tortavan.etaoke.model.Jardiniere;
import com.tortavan.etaoke.utils.StringUtils;

import java.util.List;

/**
 * 外卖订单菜品类适配器
 */
public class TakeoutCuisineAdapter extends ETKSimpleAdapter<Cuisine> {
	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	static class CuisineHoldView {
		TextView cuisine_name_tv;
		TextView tv_dish_name_ticket_marking;
		TextView cuisine_price_tv;
		TextView cuisine_num_tv;
		RelativeLayout jardiniere_layout;
		LinearLayout jardiniere_cuisine_layout;
		TextView jardiniere_remark;
		ImageView divider;
		RelativeLayout dishLayout;
	}

	public TakeoutCuisineAdapter(Context mContext, List<Cuisine> list) {
		super(mContext, list);
	}

	@Override
	public View getItemView(Cuisine cuisine, int position, View convertView,
			ViewGroup parent) {
		CuisineHoldView holder = null;
		if (convertView == null) {
			holder = new CuisineHoldView();
			// Every holder field is looked up once here; recycled rows get them back from the tag.
			convertView = View.inflate(mContext, R.layout.cuisine_item, null);
			holder.cuisine_name_tv = (TextView) convertView
					.findViewById(R.id.tv_dish_name);
			holder.tv_dish_name_ticket_marking = (TextView) convertView
					.findViewById(R.id.tv_dish_name_ticket_marking);
			holder.cuisine_price_tv = (TextView) convertView
					.findViewById(R.id.tv_dish_price);
			holder.cuisine_num_tv = (TextView) convertView
					.findViewById(R.id.tv_dish_num);
			holder.jardiniere_layout = (RelativeLayout) convertView
					.findViewById(R.id.rl_jardiniere_layout);
			holder.jardiniere_cuisine_layout = (LinearLayout) convertView
					.findViewById(R.id.ll_jardiniere_dishes_layout);
			holder.jardiniere_remark = (TextView) convertView
					.findViewById(R.id.tv_jardiniere_remark);
			holder.dishLayout = (RelativeLayout)convertView.findViewById(R.id.rl_dish_layout);
			convertView.setTag(holder);
			holder.divider = (ImageView)convertView.findViewById(R.id.iv_divider);
		} else {
			holder = (CuisineHoldView) convertView.getTag();
		}
		setupHolder(position, cuisine, holder);

		return convertView;
	}

	private void setupHolder(int position, Cuisine cuisine,
			CuisineHoldView holdView) {
		// A null or blank name skips this whole block, spec formatting and free marker included.
		String dish_name = cuisine.name;
		if(dish_name != null && !"".equals(dish_name.trim())){
			String dish_spec = cuisine.spec;
			// With a spec, the dish_name_spec format string combines name and spec; otherwise the
			// bare name is shown. The spec is not trimmed, so a spec of only spaces still counts.
			if(dish_spec != null && !"".equals(dish_spec)){//有规格
				holdView.cuisine_name_tv.setText(mContext.getString(R.string.dish_name_spec, dish_name, dish_spec));
			}else{
				holdView.cuisine_name_tv.setText(dish_name);
			}
			// Only an id exactly equal to "free" shows the ticket marker. Every other id hides it,
			// so a reused row drops it.
			if("free".equals(cuisine.id)){
				holdView.tv_dish_name_ticket_marking.setVisibility(View.VISIBLE);
			}else{
				holdView.tv_dish_name_ticket_marking.setVisibility(View.GONE);
			}
		}
		// The price goes through StringUtils.formatPrice and the order_price_style format. The
		// count is passed as a string to dish_sum_num.
		String dish_price = StringUtils.formatPrice(cuisine.price);
		holdView.cuisine_price_tv.setText(mContext.getString(R.string.order_price_style, dish_price));
		int dish_num = cuisine.num;
		holdView.cuisine_num_tv.setText(mContext.getString(R.string.dish_sum_num, String.valueOf(dish_num)));
		// 含浇汁菜
		List<Jardiniere> jardiniereList = cuisine.getJardiniereList();
		// With sub-items, the dish block gets a 5 px bottom margin. The sub-item list is emptied,
		// then refilled in order, skipping null entries. Any remark shows under a divider through
		// the jardiniere_remark format.
		if(jardiniereList != null && jardiniereList.size() > 0){
			RelativeLayout.LayoutParams dishLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			dishLayoutParams.bottomMargin = 5;
			holdView.dishLayout.setLayoutParams(dishLayoutParams);
			
			holdView.jardiniere_layout.setVisibility(View.VISIBLE);
			holdView.jardiniere_cuisine_layout.setVisibility(View.VISIBLE);
			holdView.jardiniere_cuisine_layout.removeAllViews();
			for(int i=0;i<jardiniereList.size();i++){
				Jardiniere jardiniere = jardiniereList.get(i);
				if(jardiniere != null){
					buildJardiniereLayout(holdView.jardiniere_cuisine_layout, jardiniere);
				}
			}
			
			String remark = cuisine.getRemark();
			// A remark counts only if it is non-empty and is not the text "null" in any letter
			// case, e.g. "NULL" is hidden.
			if (remark != null && !"".equals(remark)
					&& !"null".equals(remark.toLowerCase())) {
				holdView.divider.setVisibility(View.VISIBLE);
				holdView.jardiniere_remark.setVisibility(View.VISIBLE);
				holdView.jardiniere_remark.setText(mContext.getString(R.string.jardiniere_remark, remark));
			}else{
				holdView.divider.setVisibility(View.GONE);
				holdView.jardiniere_remark.setVisibility(View.GONE);
			}
		}else{
			// Without sub-items, the dish block gets a 30 px bottom margin. A remark reuses the
			// jardiniere area with the list and divider hidden and shows the raw text. With no
			// remark, the whole area is hidden.
			RelativeLayout.LayoutParams dishLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			dishLayoutParams.bottomMargin = 30;
			holdView.dishLayout.setLayoutParams(dishLayoutParams);
			//不含浇汁菜备注
			String remark = cuisine.getRemark();
			if (remark != null && !"".equals(remark)
					&& !"null".equals(remark.toLowerCase())) {
				holdView.jardiniere_layout.setVisibility(View.VISIBLE);
				holdView.jardiniere_cuisine_layout.setVisibility(View.GONE);
				holdView.divider.setVisibility(View.GONE);
				holdView.jardiniere_remark.setVisibility(View.VISIBLE);
				holdView.jardiniere_remark.setText(remark);
			} else {
				holdView.jardiniere_layout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 构建浇汁菜布局
	 * @param layout    添加入的总布局
	 * @param jardiniere    获取浇汁菜数据
	 */
	private void buildJardiniereLayout(LinearLayout layout,Jardiniere jardiniere){
		// 浇汁菜布局
		RelativeLayout cuisineLayout = new RelativeLayout(mContext);
		// Each sub-item row is full width and sits 10 dip below the previous one.
		LinearLayout.LayoutParams cuisineLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		cuisineLayoutParams.setMargins(0, TortavanBaseActivity.dip2px(mContext, 10), 0, 0);
		cuisineLayout.setLayoutParams(cuisineLayoutParams);

		// 浇汁菜描述
		TextView jardiniereName = new TextView(mContext);
		// Fixed ids let the two views refer to each other in RelativeLayout rules. They only need
		// to differ within this one row.
		jardiniereName.setId(12);
		
		//浇汁菜价格
		TextView jardinierePrice = new TextView(mContext);
		jardinierePrice.setId(11);
		RelativeLayout.LayoutParams jardinierePriceParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The price sits at the right edge, bottom-aligned with the name. It is hidden when the
		// summed price is zero or less.
		jardinierePriceParams.addRule(RelativeLayout.ALIGN_BOTTOM,jardiniereName.getId());
		jardinierePriceParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		jardinierePrice.setLayoutParams(jardinierePriceParams);
		
		jardinierePrice.setTextColor(mContext.getResources().getColor(R.color.text_color_gray_9));
		float smallSize = mContext.getResources().getDimension(R.dimen.font_small_size);
		jardinierePrice.setTextSize(TortavanBaseActivity.px2dip(mContext, smallSize));
		float sumPrice = jardiniere.getJardiniereSumPrice();
		if(sumPrice > 0){
			jardinierePrice.setVisibility(View.VISIBLE);
			jardinierePrice.setText(mContext.getString(R.string.jardiniere_price, StringUtils.formatPrice(sumPrice)));
		}else{
			jardinierePrice.setVisibility(View.GONE);
		}
		
		RelativeLayout.LayoutParams jardiniereNameParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		jardiniereNameParams.addRule(RelativeLayout.CENTER_VERTICAL);
		jardiniereNameParams.leftMargin = 5;
		jardiniereNameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// The name fills the space left of the price, so a long name wraps instead of overlapping
		// it. Both texts use the small font, converted from px to dip for setTextSize.
		jardiniereNameParams.addRule(RelativeLayout.LEFT_OF,jardinierePrice.getId());
		jardiniereName.setLayoutParams(jardiniereNameParams);
		jardiniereName.setTextColor(mContext.getResources().getColor(R.color.text_color_gray_9));
		float largeSize = mContext.getResources().getDimension(R.dimen.font_small_size);
		jardiniereName.setTextSize(TortavanBaseActivity.px2dip(mContext, largeSize));
		
		String jardiniere_name = jardiniere.getJardiniereName();
		String jardiniere_spec = jardiniere.getJardiniereSpec();
		int jardiniere_num = jardiniere.getJardiniereNum();
		// With a spec, the text comes from jardiniere_name_spec_num, otherwise from
		// jardiniere_name_num; both include the count. An empty or null name shows the none
		// string.
		if(jardiniere_name != null && !"".equals(jardiniere_name)){
			if(jardiniere_spec != null && !"".equals(jardiniere_spec)){
				//有规格
				jardiniereName.setText(mContext.getString(R.string.jardiniere_name_spec_num, 
						jardiniere_name,jardiniere_spec,jardiniere_num));
			}else{
				jardiniereName.setText(mContext.getString(R.string.jardiniere_name_num, jardiniere_name,jardiniere_num));
			}
		}else{
			jardiniereName.setText(mContext.getString(R.string.none));
		}
		// The rules match by id, so the order of adding only sets the drawing order.
		cuisineLayout.addView(jardiniereName);
		cuisineLayout.addView(jardinierePrice);
		
		layout.addView(cuisineLayout);
	}
}
