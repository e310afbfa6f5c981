/*
 * Renders order line items, each showing its name with an optional spec, price and quantity. A
 * set-meal item also gets a nested list of component rows built in code, and an item may add a
 * remark. getView caches child views in a CuisineHoldView. setupHolder then decides, per item,
 * which of the set-meal container, component list, remark and divider show, and sets the dish
 * block's bottom margin. setOrderInfo supplies the order that decides the coupon marker next to
 * the name; until it is called, the marker's visibility is left as the layout set it.
 */
package com.tortavan.etaoke.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.TortavanBaseActivity;
import com.tortavan.etaoke.model.Cuisine;
import com.tortavan.etaoke.model.InsideOrder;
import com.tortavan.etaoke.model.Jardiniere;
import com.tortavan.etaoke.utils.StringUtils;

import java.util.List;

public class CuisineAdapter extends BaseAdapter {
    Context context;
    List<Cuisine> cuisineList;
    
    /**
     * This stays null until setOrderInfo is called, and while it is null setupHolder leaves the
     * ticket marker untouched.
     */
    private InsideOrder mOrder;

    public CuisineAdapter(Context context, List<Cuisine> cuisineList) {
        this.context = context;
        this.cuisineList = cuisineList;
    }

    @Override
    public int getCount() {
        return cuisineList.size();
    }

    @Override
    public Object getItem(int position) {
        return cuisineList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh holder is allocated on every call but is dropped when a recycled view's tag is
        // used instead.
        CuisineHoldView holder = new CuisineHoldView();
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.cuisine_item, null);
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
            holder.dishLayout = (RelativeLayout) convertView
                    .findViewById(R.id.rl_dish_layout);
            // The tag holds the same holder object, so the divider assigned on the next line is
            // still available when the row is reused.
            convertView.setTag(holder);
            holder.divider = (ImageView) convertView.findViewById(R.id.iv_divider);
        } else {
            holder = (CuisineHoldView) convertView.getTag();
        }
        setupHolder(position, holder);
        return convertView;
    }

    private void setupHolder(int position, CuisineHoldView holdView) {
        // A null item skips every update, so a recycled row keeps the previous item's content.
        if (cuisineList.get(position) != null) {
        	String cuisineName = cuisineList.get(position).name;
            // A null or blank name skips both the name and the ticket marker, leaving whatever a
            // recycled row showed before.
            if (cuisineName!= null && !"".equals(cuisineName.trim())) {
            	String cuisineSpec = cuisineList.get(position).getSpec();
                // With no spec, only the name is shown; otherwise the name and spec are formatted
                // together through dish_name_spec.
                if (cuisineSpec == null || "".equals(cuisineSpec)) {
                    holdView.cuisine_name_tv.setText(cuisineName);
                } else {
                    holdView.cuisine_name_tv.setText(context.getString(
                            R.string.dish_name_spec, cuisineName, cuisineSpec));
                }
                if(mOrder != null) {
                	// The coupon check is made by the dish name, not by the item object.
                	if(mOrder.isHasFoodStampsCoupon(cuisineName)) {
                		holdView.tv_dish_name_ticket_marking.setVisibility(View.VISIBLE);
                	} else {
                		holdView.tv_dish_name_ticket_marking.setVisibility(View.GONE);
                	}
                }
            }
            // The price is first formatted by StringUtils.formatPrice and then wrapped in the
            // order_price_style string.
            String cuisinePrice = StringUtils
                    .formatPrice(cuisineList.get(position).price);
            holdView.cuisine_price_tv.setText(context.getString(
                    R.string.order_price_style, cuisinePrice));
            int cuisineNum = cuisineList.get(position).num;
            holdView.cuisine_num_tv.setText(context.getString(
                    R.string.dish_sum_num, String.valueOf(cuisineNum)));
            List<Jardiniere> jardiniereList = cuisineList.get(position)
                    .getJardiniereList();
            // Set-meal branch: the dish block gets a 5 px bottom margin, and the set-meal
            // container and component list are shown. The component list is rebuilt from scratch.
            if (jardiniereList != null && jardiniereList.size() > 0) {
                RelativeLayout.LayoutParams dishLayoutParams = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                dishLayoutParams.bottomMargin = 5;
                holdView.dishLayout.setLayoutParams(dishLayoutParams);
                holdView.jardiniere_layout.setVisibility(View.VISIBLE);
                holdView.jardiniere_cuisine_layout.setVisibility(View.VISIBLE);
                // Rows are recycled and buildJardiniereLayout only adds views, so without
                // clearing, a reused row would stack the previous item's components under the new
                // ones.
                holdView.jardiniere_cuisine_layout.removeAllViews();
                for (int i = 0; i < jardiniereList.size(); i++) {
                    Jardiniere jardiniere = jardiniereList.get(i);
                    // A null component is skipped rather than drawn as an empty row.
                    if (jardiniere != null) {
                        buildJardiniereLayout(holdView.jardiniere_cuisine_layout,
                                jardiniere);
                    }
                }
                String cuisineRemark = cuisineList.get(position).getRemark();
                // A remark counts as absent when it is null, empty or the literal text "null" in
                // any letter case, e.g. "NULL".
                if (cuisineRemark == null || "".equals(cuisineRemark)
                        || "null".equals(cuisineRemark.toLowerCase())) {
                    holdView.divider.setVisibility(View.GONE);
                    holdView.jardiniere_remark.setVisibility(View.GONE);
                } else {
                    // When a set meal has a remark, the divider separates the component rows from
                    // the remark text.
                    holdView.divider.setVisibility(View.VISIBLE);
                    holdView.jardiniere_remark.setVisibility(View.VISIBLE);
                    holdView.jardiniere_remark.setText(context.getString(
                            R.string.jardiniere_remark, cuisineRemark));
                }
            } else {
                RelativeLayout.LayoutParams dishLayoutParams = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                // Plain-dish branch: the wider 30 px bottom margin replaces the 5 px one used for
                // set meals. These margins are raw pixels, since they are assigned to the
                // LayoutParams directly.
                dishLayoutParams.bottomMargin = 30;
                holdView.dishLayout.setLayoutParams(dishLayoutParams);
                String cuisineRemark = cuisineList.get(position).getRemark();
                if (cuisineRemark == null || "".equals(cuisineRemark)
                        || "null".equals(cuisineRemark.toLowerCase())) {
                    // Hiding the whole container also hides the component list, divider and remark
                    // inside it.
                    holdView.jardiniere_layout.setVisibility(View.GONE);
                } else {
                    // With a remark but no components, only the bare remark text shows, without
                    // the jardiniere_remark wrapper or the divider.
                    holdView.jardiniere_layout.setVisibility(View.VISIBLE);
                    holdView.jardiniere_cuisine_layout.setVisibility(View.GONE);
                    holdView.divider.setVisibility(View.GONE);
                    holdView.jardiniere_remark.setVisibility(View.VISIBLE);
                    holdView.jardiniere_remark.setText(cuisineRemark);
                }
            }
        }
    }

    /**
     * Builds one component row: a RelativeLayout with the name on the left and an optional price
     * aligned right. The row is appended to the given container.
     */
    private void buildJardiniereLayout(LinearLayout layout,
            Jardiniere jardiniere) {
        /**1)构建套餐包容布局*/
        RelativeLayout cuisineLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams cuisineLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // The 10 dp top margin is turned into pixels by dip2px because LayoutParams margins are in
        // pixels.
        cuisineLayoutParams.setMargins(0,
                TortavanBaseActivity.dip2px(context, 10f), 0, 0);
        cuisineLayout.setLayoutParams(cuisineLayoutParams);
        /**2)构建套餐名字*/
        TextView jardiniereName = new TextView(context);
        // The fixed ids 12 and 11 let the RelativeLayout rules below refer to these siblings. They
        // repeat in every component row, but each row is its own RelativeLayout, so each rule
        // resolves within its row.
        jardiniereName.setId(12);
        /**3)构建套餐价格*/
        TextView jardinierePrice = new TextView(context);
        jardinierePrice.setId(11);
        RelativeLayout.LayoutParams jardinierePriceParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The price sits at the name's bottom edge, and the name is placed left of the price so a
        // long name stops before the price.
        jardinierePriceParams.addRule(RelativeLayout.ALIGN_BOTTOM,
                jardiniereName.getId());
        jardinierePriceParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        jardinierePrice.setLayoutParams(jardinierePriceParams);
        jardinierePrice.setTextColor(context.getResources().getColor(
                R.color.text_color_gray_9));
        float priceSize = context.getResources().getDimension(
                R.dimen.font_small_size);
        // getDimension returns pixels while setTextSize(float) reads its argument as sp, so the
        // size is converted back through px2dip.
        jardinierePrice.setTextSize(TortavanBaseActivity.px2dip(context,
                priceSize));
        /**设置套餐价格*/
        float jSumPrice = jardiniere.getJardiniereSumPrice();
        // The price shows only when the component's sum price is above 0; a zero or negative sum
        // hides it.
        if (jSumPrice > 0) {
            jardinierePrice.setVisibility(View.VISIBLE);
            jardinierePrice.setText(context.getString(R.string.jardiniere_price,
                    StringUtils.formatPrice(jSumPrice)));
        } else {
            jardinierePrice.setVisibility(View.GONE);
        }
        /**套餐名字*/
        RelativeLayout.LayoutParams jardiniereNameParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        jardiniereNameParams.addRule(RelativeLayout.CENTER_VERTICAL);
        jardiniereNameParams.leftMargin = 5;
        jardiniereNameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        jardiniereNameParams.addRule(RelativeLayout.LEFT_OF,
                jardinierePrice.getId());
        jardiniereName.setLayoutParams(jardiniereNameParams);
        jardiniereName.setTextColor(context.getResources().getColor(
                R.color.text_color_gray_9));
        float nameSize = context.getResources().getDimension(
                R.dimen.font_small_size);
        jardiniereName.setTextSize(TortavanBaseActivity.px2dip(context, nameSize));
        /**设置套餐名字*/
        String jName = jardiniere.getJardiniereName();
        String jSpec = jardiniere.getJardiniereSpec();
        int jNum = jardiniere.getJardiniereNum();
        // With a name, the text uses jardiniere_name_num, or jardiniere_name_spec_num when a spec
        // is present. Without a name, R.string.none is shown.
        if (jName != null && !"".equals(jName)) {
            if (jSpec == null || "".equals(jSpec)) {
                jardiniereName.setText(context.getString(
                        R.string.jardiniere_name_num, jName, jNum));
            } else {
                jardiniereName.setText(context.getString(
                        R.string.jardiniere_name_spec_num, jName, jSpec, jNum));
            }
        } else {
            jardiniereName.setText(context.getString(R.string.none));
        }
        cuisineLayout.addView(jardiniereName);
        cuisineLayout.addView(jardinierePrice);
        layout.addView(cuisineLayout);
    }
    
    /**
     * This should be called before the rows are drawn; otherwise the ticket markers are not
     * updated until the next redraw.
     */
    public void setOrderInfo(InsideOrder order) {
    	mOrder = order;
    }

    static class CuisineHoldView {
        TextView cuisine_name_tv;
        TextView tv_dish_name_ticket_marking;
        TextView cuisine_price_tv;
        TextView cuisine_num_tv;
        LinearLayout jardiniere_cuisine_layout;
        TextView jardiniere_remark;
        RelativeLayout jardiniere_layout;
        RelativeLayout dishLayout;
        ImageView divider;
    }
}
