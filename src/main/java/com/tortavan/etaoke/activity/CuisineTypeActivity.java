/*
 * Shows a checkable list of cuisines and returns the ones checked. onCreate reads any earlier
 * selection from the "cuisines" extra, shows a progress dialog and sends QueryCuisinesProtocol
 * with the default handler. onHandleMessage receives the loaded list, pre-checks entries whose IDs
 * match the earlier selection and gives the list to the adapter. Taps toggle the checked flag
 * stored in each CuisineType, and the title bar's save button collects the checked ones into the
 * result.
 */
package com.tortavan.etaoke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.adapter.CuisineTypeAdapter;
import com.tortavan.etaoke.model.CuisineType;
import com.tortavan.etaoke.net.protocol.QueryCuisinesProtocol;

import java.util.ArrayList;
import java.util.List;

public class CuisineTypeActivity extends TitleBarActivity implements
		OnClickListener {

	private ListView cuisineLayout;
	private View contentView;

	/**
	 * Loaded list, null until message 12341 delivers it; its CuisineType objects carry the checked
	 * state that saving reads.
	 */
	private List<CuisineType> cuisineList;
	private CuisineTypeAdapter cuisineTypeAdapter;
	/**
	 * Cuisines chosen earlier and passed in by the caller; used only to pre-check matching IDs.
	 */
	private List<CuisineType> cuisinesSelectedList;

	@Override
	public View createContentView() {
		contentView = inflate(R.layout.activity_cuisine_type);
		cuisineLayout = (ListView) contentView.findViewById(R.id.lv_cuisine_type);
		return contentView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRootViewBackgroundColor(getResources().getColor(R.color.white));
		setDefaultTitleBarTitle(R.string.restaurant_cuisines_title);
		setDefaultTitlebarTxtRightStyle(R.drawable.text_white_to_dark_blue_style, R.string.save);

		Intent intent = getIntent();
		if(intent != null){
			Bundle bundle = intent.getExtras();
			if(bundle != null){
				cuisinesSelectedList = bundle.getParcelableArrayList("cuisines");
			}
		}

		
		// The dialog is dismissed in both branches of onHandleMessage.
		showProgressDialog(R.string.loading);
		QueryCuisinesProtocol registerProtocol = new QueryCuisinesProtocol(CuisineTypeActivity.this, getDefaultHandler());
		registerProtocol.request();
		
		cuisineTypeAdapter = new CuisineTypeAdapter(CuisineTypeActivity.this);
		cuisineLayout.setAdapter(cuisineTypeAdapter);
		
		cuisineLayout.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				TextView cuisineName = (TextView) view.findViewById(R.id.tv_cuisine_name);
				ImageView cuisineCheckedImg = (ImageView) view.findViewById(R.id.iv_cuisine_selected);
				// Flips the flag on the model object, then restyles the tapped row directly: blue
				// with the check icon when checked, gray with the icon hidden otherwise.
				boolean isChecked = cuisineList.get(position).isChecked();
				
				if(isChecked){
					isChecked = false;
				}else{
					isChecked = true;
				}
				
				cuisineList.get(position).setChecked(isChecked);
								
				if(isChecked){
					cuisineCheckedImg.setVisibility(View.VISIBLE);
					cuisineName.setTextColor(getResources().getColor(R.color.text_color_blue));
				}else{
					cuisineCheckedImg.setVisibility(View.INVISIBLE);
					cuisineName.setTextColor(getResources().getColor(R.color.text_color_gray_6));
				}
								
			}
		});		
						
	}


	@Override
	protected void onDefaultTitleBarRightClick(View v) {
		// The result keeps the order of the loaded list, not the tap order, and is empty when
		// nothing is checked or nothing has loaded.
		ArrayList<CuisineType> cuisineResult = new ArrayList<CuisineType>();
		
		// the list stays null until the cuisines have loaded
		for(int i = 0; cuisineList != null && i< cuisineList.size(); i++){
			if(cuisineList.get(i).isChecked()){
				cuisineResult.add(cuisineList.get(i));
			}
		}
		
		Intent intent = new Intent();
		Bundle bundle = new Bundle();				
		bundle.putParcelableArrayList("cuisineResult", cuisineResult);
		intent.putExtras(bundle);
		setResult(8204, intent);
		finish();
	}
	
	@Override
	public void onClick(View v) {
	}
	
	@Override
	protected void onHandleMessage(Message msg) {
		switch(msg.what){
			case 12341:
				dismissProgressDialog();
				// msg.obj is cast unchecked to the cuisine list.
				cuisineList = (List<CuisineType>) msg.obj;
				if(cuisineList != null){
					
					if(cuisinesSelectedList != null){
						// Compares every selected ID with every loaded ID, so a selected ID
						// missing from the loaded list is ignored and a duplicate only re-checks
						// the same item.
						for(int i=0; i<cuisinesSelectedList.size(); i++){
							int selectedId = cuisinesSelectedList.get(i).getCuisineID();
							for(int j =0; j<cuisineList.size(); j++){
								int id = cuisineList.get(j).getCuisineID();
								if(selectedId == id){
									cuisineList.get(j).setChecked(true);								
								}
							}
						}
					}
					
					cuisineTypeAdapter.setData(cuisineList);
					cuisineTypeAdapter.notifyDataSetChanged();
				}else{
					// A null list on the success message shows the same error toast as a failure.
					showCenterToast(getResources().getString(R.string.errorMsg), Toast.LENGTH_SHORT);
				}
				break;
				
			// Failure message: only dismisses the dialog and shows the error toast.
			case 12342:
				dismissProgressDialog();
				showCenterToast(getResources().getString(R.string.errorMsg), Toast.LENGTH_SHORT);
				break;
		}
		
	}
}
