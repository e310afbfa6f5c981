/*
 * Shows category names as a plain pick list. Each row reuses a ViewHold from the view's tag, and
 * only the row's text is filled from the current DishCategory. setData swaps the list without
 * notifying the list view.
 */
package com.tortavan.etaoke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.model.DishCategory;

import java.util.List;

/**
 *选择分类的
 */
public class CategorySelectAdapter extends BaseAdapter {
    List<DishCategory> mDishCategories;
    LayoutInflater layoutInflater = null;

    public CategorySelectAdapter(Context context,
            List<DishCategory> mDishCategories) {
        layoutInflater = LayoutInflater.from(context);
        this.mDishCategories = mDishCategories;
    }

    public void setData(List<DishCategory> dishCategorys) {
        // There is no notifyDataSetChanged here, so the caller has to refresh the list.
        mDishCategories = dishCategorys;
    }

    @Override
    public int getCount() {
        // Unlike the other category adapters, there is no null check, so a null list throws.
        return mDishCategories.size();
    }

    @Override
    public Object getItem(int position) {
        // This returns the position itself (boxed), not the DishCategory; callers must index
        // mDishCategories to get the category.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHold holder = null;
        if (view == null) {
            holder = new ViewHold();
            view = layoutInflater.inflate(R.layout.select_category_item, null);
            holder.tvItem = (TextView) view.findViewById(R.id.select_category_tv);
            holder.iv = (ImageView) view.findViewById(R.id.select_category_iv);
            view.setTag(holder);
        } else {
            holder = (ViewHold) view.getTag();
        }
        holder.tvItem.setText(mDishCategories.get(position).getCategoryName());
        return view;
    }

    /**
     * The holder caches the findViewById results so recycled rows skip the lookups.
     */
    class ViewHold {
        public TextView tvItem;
        public ImageView iv;
    }

}
