/*
 * Deprecated screen that lists restaurant modules through MyRestaurantModuleAdapter. It records
 * whether a child started with request code 8199 came back with result 8200. When that flag is
 * set, it passes 8200 to its own caller when leaving by the back button or the back key.
 */
package com.tortavan.etaoke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.adapter.MyRestaurantModuleAdapter;

/**
 *  我的餐厅
 */
@Deprecated
public class MyRestaurantActivity extends TitleBarActivity implements
		View.OnClickListener,AdapterView.OnItemClickListener{

	private View contentView;

	private ListView mModuleItemLv;
	
	private MyRestaurantModuleAdapter mAdapter;
	
	/**
	 * Stays true once set, since nothing in this class resets it.
	 */
	private boolean mIsDataUpdate = false;

	@Override
	public View createContentView() {
		contentView = inflate(R.layout.activity_my_restaurant);
		mModuleItemLv = (ListView) contentView
				.findViewById(R.id.my_restaurant_module_lv);
		mAdapter = new MyRestaurantModuleAdapter(this,this);
		mModuleItemLv.setAdapter(mAdapter);
		return contentView;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDefaultTitleBarTitle(R.string.title_my_restaurant);
		setRootViewBackgroundColor(getResColor(R.color.content_bg_color));
	}


	@Override
	protected void onHandleMessage(Message msg) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Only the pair request 8199 with result 8200 sets the flag. Other results are ignored,
		// and super.onActivityResult still runs for every request.
		case 8199:
			if(resultCode==8200){
				mIsDataUpdate = true;
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			// Same rule as onBackPressed: report 8200 upward before finishing only if a child
			// reported an update.
			if(mIsDataUpdate){
				setResult(8200);
			}
			finish();
			break;

		default:
			break;
		}

	}
	
	@Override
	public void onBackPressed() {
		if(mIsDataUpdate){
			setResult(8200);
		}
		finish();
	}
	
}
