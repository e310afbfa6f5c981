/*
 * Holder for one row of the dish category list, whose data is the whole category list rather than
 * a single category. The three public views are not looked up here, so the creator must assign
 * dishCategoryName before setIndicator is called.
 */
package com.tortavan.etaoke.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.TortavanBaseActivity;
import com.tortavan.etaoke.model.DishCategory;

import java.util.List;

/**
 * 菜品分类
 */
public class DishCategoryHolder extends BaseHolder<List<DishCategory>> {

    public ImageView editCategoryName;
    public ImageView deleteCategory;
    public TextView dishCategoryName;


    public DishCategoryHolder(TortavanBaseActivity activity, View rootView, List<DishCategory> data) {
        super(activity, rootView, data);
    }


    /**
     * A checked row gets the pressed background with white text, and any other row gets the normal
     * background with the pop_cancel color.
     */
    public void setIndicator(boolean isChecked ){
        if(isChecked){
            dishCategoryName.setBackgroundResource(R.drawable.bg_item_menu_category_pressed);
            dishCategoryName.setTextColor(mActivity.getResColor(R.color.white));
        }else{
            dishCategoryName.setBackgroundResource(R.drawable.bg_item_menu_category_normal);
            dishCategoryName.setTextColor(mActivity.getResColor(R.color.pop_cancel));
        }

    }
}
