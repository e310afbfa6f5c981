/*
 * Lists the platform entries handed over by the starting intent under the "platformList" extra.
 * createContentView inflates the layout and looks up the ListView. onCreate uses platformLayout
 * right after super.onCreate returns, so the list must already be bound by then. It then sets the
 * white background and title and attaches a PlatformDataAdapter holding the received list.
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
import com.tortavan.etaoke.adapter.PlatformDataAdapter;
import com.tortavan.etaoke.model.PlatformData;

import java.util.ArrayList;

/**
 * @ClassName: PlatformActivity
 * @Description: 平台的Activity
 * 
 */
public class PlatformActivity extends TitleBarActivity implements
		View.OnClickListener {

	/**
	 * Set only from the intent extra; it stays null when the intent, its extras or the list are
	 * missing.
	 */
	private ArrayList<PlatformData> platformRes;
	private ListView platformLayout;
	private View contentView;

	@Override
	public View createContentView() {
		contentView = inflate(R.layout.activity_platform_business);
		platformLayout = (ListView) contentView
				.findViewById(R.id.lv_platform_data);
		return contentView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRootViewBackgroundColor(getResources().getColor(R.color.white));
		setDefaultTitleBarTitle(R.string.platform_setting);
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				ArrayList<PlatformData> platformList = bundle
						.getParcelableArrayList("platformList");
				if (platformList != null) {
					platformRes = platformList;
				}
			}
		}
		// With no list passed in, no adapter is attached and the ListView shows nothing.
		if (platformRes != null) {
			PlatformDataAdapter platformDataAdapter = new PlatformDataAdapter(
					this);
			platformDataAdapter.setData(platformRes);
			platformLayout.setAdapter(platformDataAdapter);
		}

		// Every row gives the same short centred toast; position and id are not used.
		platformLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				showCenterToast(
						PlatformActivity.this
								.getString(R.string.order_platform_toast),
						Toast.LENGTH_SHORT);
			}
		});
	}

	@Override
	public void onClick(View v) {
	}

	public void popToast() {
	}

	@Override
	protected void onHandleMessage(Message msg) {
	}

}
