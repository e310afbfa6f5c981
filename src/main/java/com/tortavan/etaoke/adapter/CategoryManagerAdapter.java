/*
 * Lists dish categories for management, with each row driven by a ModifyDishCategoryHolder. The
 * holder receives the shared Handler when its row is first created. getView reuses the holder from
 * the row's tag, and setupHolder refreshes it with the current category. Each row shows a 1-based
 * numbered name and a dish count whose color shows whether the category is empty. setData only
 * swaps the list, so callers must call notifyDataSetChanged themselves.
 */
package com.tortavan.etaoke.adapter;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.TortavanBaseActivity;
import com.tortavan.etaoke.holder.ModifyDishCategoryHolder;
import com.tortavan.etaoke.model.DishCategory;

import java.util.List;

public class CategoryManagerAdapter extends BaseAdapter {
    public int newPosition;
    public String categoryName;
    private TortavanBaseActivity mActivity;
    private LayoutInflater layoutInflater;
    private List<DishCategory> mDishCategories;
    private Handler mHandler;

    public CategoryManagerAdapter(TortavanBaseActivity activity,
            List<DishCategory> dishCategories, Handler mHandler) {
        this.mActivity = activity;
        this.mHandler = mHandler;
        mDishCategories = dishCategories;
        layoutInflater = LayoutInflater.from(mActivity);
    }

    /**
     * This does not notify the list view; a caller that skips notifyDataSetChanged keeps seeing
     * the old rows.
     */
    public void setData(List<DishCategory> dishCategorys) {
        mDishCategories = dishCategorys;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list, so getView is never reached with a null list.
        return mDishCategories == null ? 0 : mDishCategories.size();
    }

    @Override
    public Object getItem(int position) {
        return mDishCategories == null ? null : mDishCategories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DishCategory dishCategory = mDishCategories.get(position);
        ModifyDishCategoryHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(
                    R.layout.manager_category_item, null);
            // The category passed here is only the holder's first one; on reuse, setupHolder's
            // setData replaces it with the row's current category.
            holder = new ModifyDishCategoryHolder(mActivity, convertView,
                    dishCategory);
            // The Handler is attached only when a row is first built; reused holders keep the same
            // adapter-wide handler.
            holder.setHandler(mHandler);
            convertView.setTag(holder);
        } else {
            holder = (ModifyDishCategoryHolder) convertView.getTag();
        }
        setupHolder(position, holder, dishCategory);
        return convertView;
    }

    private void setupHolder(int position, ModifyDishCategoryHolder holder,
            DishCategory dishCategory) {
        // A null category skips every update, so a recycled row would keep the previous row's
        // texts.
        if (dishCategory != null) {
            holder.setData(dishCategory);
            String categoryName = dishCategory.getCategoryName();
            // The label is 1-based, e.g. position 2 with the name "Soups" gives "3.Soups".
            String dishCategoryName = new StringBuilder(String
                    .valueOf(position + 1)).append(".").append(categoryName)
                    .toString();
            holder.dishCategoryName.setText(dishCategoryName);
            // An empty category (zero dishes) gets the dish_price color for its count; any other
            // total gets dish_name.
            if (dishCategory.getDishTotal() == 0) {
                holder.dishCategoryTotal.setTextColor(mActivity.getResources()
                        .getColor(R.color.dish_price));
            } else {
                holder.dishCategoryTotal.setTextColor(mActivity.getResources()
                        .getColor(R.color.dish_name));
            }
            // A total of 4 is shown as "(4道)".
            holder.dishCategoryTotal.setText("("
                    + dishCategory.getDishTotal() + "道)");
        }
    }
}
