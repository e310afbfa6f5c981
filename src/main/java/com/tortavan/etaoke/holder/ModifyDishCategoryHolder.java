/*
 * Binds one dish-category row of a menu-management list: it looks up the row's views and makes
 * this holder the click listener for the edit and delete icons. Edit opens a dialog prefilled with
 * the current name, checks the typed text, stores it in categoryName and sends an update request.
 * Delete is refused while the category still has dishes; otherwise a confirmation dialog, with the
 * name shown in red, leads to a delete request. Both requests carry the activity's current dish
 * type, so the activity must be a MenuManagerActivity, and both pass the Handler last given to
 * setHandler.
 */
package com.tortavan.etaoke.holder;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.TortavanBaseActivity;
import com.tortavan.etaoke.activity.MenuManagerActivity;
import com.tortavan.etaoke.model.DishCategory;
import com.tortavan.etaoke.net.protocol.DeleteDishCategoryProtocol;
import com.tortavan.etaoke.net.protocol.UpdateDishCategoryProtocol;
import com.tortavan.etaoke.widget.EtaokeDialog;

import java.util.HashMap;

public class ModifyDishCategoryHolder extends BaseHolder<DishCategory> implements View.OnClickListener {

	/**
	 * Used for dialogs, toasts, inflating and resources, and cast to MenuManagerActivity when a
	 * request is built.
	 */
	private TortavanBaseActivity mActivity;

	/**分类名称*/
	public TextView dishCategoryName;
	/**分类数量*/
	public TextView dishCategoryTotal;
	/**左上角的星形标志中的数值*/
	public TextView dishCategoryTotalPosition;
	/**编辑*/
	public ImageView editCategoryName;
	/**删除*/
	public ImageView deleteCategory;
	/**
	 * Set by the edit dialog's confirm button just before editDishCategorys runs, which reads it
	 * from here; it keeps the raw input and is trimmed only when checked or sent.
	 */
	private String categoryName;
	private Handler mHandler;
	
	/**
	 * Call this before a confirm button is pressed, because each protocol is built with whatever
	 * handler is stored at that moment.
	 */
	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	public ModifyDishCategoryHolder(TortavanBaseActivity activity, View itemView, DishCategory data) {
		super(activity, itemView, data);
		this.mActivity = activity;
		initView();
	}

	
	/**
	 * Only the two icons get click listeners; this class writes no text into the name or count
	 * views.
	 */
	private void initView() {
		View view = getRootView();
		dishCategoryName = (TextView) view.findViewById(R.id.manager_category_tv);
		dishCategoryTotal = (TextView) view.findViewById(R.id.manager_category_total_tv);
		editCategoryName = (ImageView) view.findViewById(R.id.category_edit_iv);
		editCategoryName.setOnClickListener(this);
		deleteCategory = (ImageView) view.findViewById(R.id.category_delete_iv);
		deleteCategory.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.category_edit_iv:
			editCategory();
			break;
		case R.id.category_delete_iv:
			// A dish count of 1 or more only shows a long toast; a count of 0 or less goes on to
			// the confirmation dialog.
			if (mData.getDishTotal() > 0) {
				mActivity.showCenterToast(mActivity.getResources().getString(R.string.delete_category), Toast.LENGTH_LONG);
			} else {
				categoryDelete();
			}
			break;
		}
	}
	
	/**
	 * 编辑分类
	 */
	private void editCategory() {
		EtaokeDialog.Builder builderEdit = new EtaokeDialog.Builder(mActivity);
		builderEdit.setTitleVisible(false);
		View viewEt =  mActivity.inflate(R.layout.category_edit);
		final EditText categoryNameEt = (EditText) viewEt.findViewById(R.id.category_name);
		categoryNameEt.setText(mData.getCategoryName());
		final int categoryId  = mData.getCategoryId();
		builderEdit.setContentView(viewEt);
		builderEdit.setPositiveButtonListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				categoryName = categoryNameEt.getText().toString();
				// Whitespace-only input such as "   " trims to empty and is rejected with a toast,
				// and no request is sent.
				if (TextUtils.isEmpty(categoryName.trim())) {
					mActivity.showCenterToast(mActivity.getString(R.string.category_new_name), Toast.LENGTH_LONG);
				} else {
					// The emptiness check above guarantees at least one character here. \p{Punct}
					// is Java's ASCII punctuation class, so " -Soup" trims to "-Soup", its first
					// character "-" matches, and the name is refused.
					if (categoryName.trim().substring(0, 1).matches("\\p{Punct}")) {   
						mActivity.showCenterToast(mActivity.getString(R.string.dish_new_name_first), Toast.LENGTH_LONG);
					} else {
						// The progress dialog is shown before the request is sent.
						mActivity.showProgressDialog(R.string.loading);
						editDishCategorys(categoryId);
					}
				}
			}
		});
		builderEdit.setNegativeButtonListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builderEdit.create().show();
	}
	
	private void categoryDelete() {
        EtaokeDialog.Builder builder = new EtaokeDialog.Builder(mActivity);
        builder.setTitle(mActivity.getResources().getString(R.string.notice_category));
        builder.setTitleColor(mActivity.getResources().getColor(R.color.white));
        builder.setTextContent(getDialogContent());
        builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mActivity.showProgressDialog(R.string.loading);
                deleteDishCategorys();
            }
        });
        builder.setNegativeButtonListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }
	
	private  CharSequence getDialogContent() {
		CharSequence content = null;
		if (mData != null) {
			String categoryName = mData.getCategoryName();
			// The category name fills the placeholder in the string resource.
			String contentMsg = mActivity.getString(R.string.delete_category_before, categoryName);
			if (categoryName != null) {
				SpannableStringBuilder style = new SpannableStringBuilder(contentMsg); 
				content = style;
			    ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);  
			    // The red span runs from the first to the last occurrence of the name. For the
			    // message "Delete Soup?" and the name "Soup", start is 7 and end is 7 + 4 = 11.
			    int redStartIndex = contentMsg.indexOf(categoryName);  
			    int redEndIndex = contentMsg.lastIndexOf(categoryName) + categoryName.length();  
			    style.setSpan(redSpan, redStartIndex, redEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
			}
		}
		// A null mData or a null name leaves content null, so an empty string is returned instead
		// of styled text.
		return content == null? "" : content;
	}
	
	/**
	 * The name comes from the categoryName field, so this relies on the edit dialog having set it
	 * first. Only the category id is passed in.
	 */
	public void editDishCategorys(int categoryId) {
		HashMap<String, String> input = new HashMap<String, String>();
		input.put("category_id", categoryId+"");
		input.put("dish_category_name", categoryName.trim());
		input.put("dish_category_type", ((MenuManagerActivity)mActivity).getCurrentDishType()+""); // 添加分类类型信息
		UpdateDishCategoryProtocol protocol = new UpdateDishCategoryProtocol(mActivity, mHandler);
		protocol.setInput(input);  
		protocol.request();
	}

	public void deleteDishCategorys() {
		HashMap<String, String> input = new HashMap<String, String>();
		// The id key here is dish_category_id, while the update request uses category_id.
		input.put("dish_category_id", mData.getCategoryId()+"");
		input.put("dish_category_type",  ((MenuManagerActivity)mActivity).getCurrentDishType() +""); // 添加分类类型信息
		DeleteDishCategoryProtocol protocol = new DeleteDishCategoryProtocol(mActivity, mHandler);
		protocol.setInput(input);  
		protocol.request();
	}
}
