/*
 * Fetches dish categories of one type from the server and lets the user pick one, returning the
 * pick to the caller. onCreate starts the request with the type taken from the intent. The reply
 * arrives in onHandleMessage and refills the list, and a tap finishes the screen with the chosen
 * name and id. mDishCategories is read by both the adapter and onItemClick, so the two must always
 * hold the same list.
 */
package com.tortavan.etaoke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.adapter.CategorySelectAdapter;
import com.tortavan.etaoke.model.DishCategory;
import com.tortavan.etaoke.net.GeneralID;
import com.tortavan.etaoke.net.protocol.RequestDishCategoryProtocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择菜品分类：按"category_type"（1 外卖，2 堂食）列出分类，选中后以结果码20返回 name 和 categroy_id
 */
public class SelectCatetoryActivity extends TitleBarActivity implements AdapterView.OnItemClickListener {

	/**
	 * A custom result code rather than RESULT_OK, so callers must compare against this value to
	 * get the selection.
	 */
	public static final int RESULT_SELECT_CATEGORY = 20;

	private List<DishCategory> mDishCategories = new ArrayList<DishCategory>();
	private CategorySelectAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDefaultTitleBarTitle(R.string.select_category);
		// Falls back to type 1 when the caller passes no category_type.
		requestCategories(getIntent().getIntExtra("category_type", 1));
	}

	@Override
	public View createContentView() {
		View contentView = inflate(R.layout.activity_select_category);
		ListView listView = (ListView) contentView.findViewById(R.id.select_category_lv);
		mAdapter = new CategorySelectAdapter(this, mDishCategories);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		return contentView;
	}

	private void requestCategories(int categoryType) {
		showProgressDialog(R.string.loading);
		HashMap<String, String> bodyParams = new HashMap<String, String>();
		bodyParams.put("type", categoryType + "");
		// dish_statu is always sent as 1; only type varies between calls.
		bodyParams.put("dish_statu", "1");
		RequestDishCategoryProtocol protocol = new RequestDishCategoryProtocol(this, getDefaultHandler());
		protocol.setInput(bodyParams);
		protocol.request();
	}

	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		case GeneralID.REQUEST_DISH_CATEGORY_SUCCESS:
			dismissProgressDialog();
			// The list reference is replaced, not merged, and the adapter gets that same list, so
			// positions in the view match indexes here.
			mDishCategories = (List<DishCategory>) msg.obj;
			mAdapter.setData(mDishCategories);
			mAdapter.notifyDataSetChanged();
			break;
		case GeneralID.REQUEST_DISH_CATEGORY_FAIL:
			dismissProgressDialog();
			showCenterToast(R.string.request_category_fail, Toast.LENGTH_SHORT);
			break;
		case GeneralID.REQUEST_DISH_CATEGORY_NULL:
			dismissProgressDialog();
			showCenterToast(R.string.request_category_null, Toast.LENGTH_SHORT);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes straight into mDishCategories because the adapter was given this same
		// list when the reply arrived.
		DishCategory category = mDishCategories.get(position);
		Intent data = new Intent();
		data.putExtra("name", category.getCategoryName());
		data.putExtra("categroy_id", category.getCategoryId());
		setResult(RESULT_SELECT_CATEGORY, data);
		finish();
	}
}
