/*
 * Shows whether the cashier box can be reached and how many orders are waiting to be pushed to it.
 * From here the user can push those orders or open the address settings screen. onStart reads the
 * saved cashier_ip address again on every start, so an address saved in CashierSettingActivity
 * shows up on return, and it probes that address with a GET whose result recolours the status
 * text. Pushing goes through the TzxUtil singleton, whose send callback (registered in initValue)
 * refreshes the count and closes the progress dialog that onClick opened.
 */
package com.tortavan.etaoke.activity.cashier;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.BaseActivity;
import com.tortavan.etaoke.net.URLManager;
import com.tortavan.etaoke.utils.PreferencesUtils;
import com.tortavan.etaoke.utils.TzxUtil;
import com.tortavan.etaoke.utils.VolleyTool;

import java.util.HashMap;
import java.util.Map;

/**
 * 收银盒子
 */
@SuppressLint("ResourceAsColor")
public class CashierActivity extends BaseActivity implements View.OnClickListener,VolleyTool.HTTPListener{
	
	private TextView navigation_title_tv, connect_status_tv, order_count_tv, push_order_tv;
	private LinearLayout rl_connect_setting;
	private ProgressDialog dialog;
	private PreferencesUtils preferencesUtils;
	private String url;
	/**
	 * Request code passed to VolleyTool.get and handed back to onResponse and onErrorResponse, so
	 * they can tell which request answered.
	 */
	private final int REQUEST_CHECK_CONNECT = 10001;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cashier);
		initView();
		initListener();
		initValue();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Read here rather than in onCreate so that an address saved on the settings screen is
		// picked up when the user comes back. An empty value means nothing is configured, so no
		// probe is sent and the status shows as failed.
		url = preferencesUtils.getString("cashier_ip", "");
		// The pending count is the order list size plus getUnGetOrderInfoSize, so 3 orders in the
		// list and 2 from the second count show as 5.
		order_count_tv.setText(getString(R.string.cashier_order_count, TzxUtil.getInstance(this).getOrderList().size()+TzxUtil.getInstance(this).getUnGetOrderInfoSize()));
		if(!TextUtils.isEmpty(url)) {
			Map<String, String> params = new HashMap<String, String>();
			VolleyTool.get(url+URLManager.TZX_CHECK_CONNECT, params, this, REQUEST_CHECK_CONNECT, null);
		} else {
			connect_status_tv.setTextColor(getResources().getColor(R.color.red));
			connect_status_tv.setText(R.string.cashier_connect_status_fail);
		}
	}
	
	private void initView() {
		navigation_title_tv = (TextView) findViewById(R.id.navigation_title_tv);
		rl_connect_setting = (LinearLayout) findViewById(R.id.rl_connect_setting);
		connect_status_tv = (TextView) findViewById(R.id.connect_status_tv);
		order_count_tv = (TextView) findViewById(R.id.order_count_tv);
		push_order_tv = (TextView) findViewById(R.id.push_order_tv);
	}

	private void initListener() {
		rl_connect_setting.setOnClickListener(this);
		push_order_tv.setOnClickListener(this);
	}

	private void initValue() {
		navigation_title_tv.setText(R.string.cashier_title);
		preferencesUtils = new PreferencesUtils(this);
		// The callback is set on the shared TzxUtil instance, and the count is recomputed inside
		// it because sending changes both sizes.
		TzxUtil.getInstance(this).setOnSendCallback(new TzxUtil.OnSendCallback() {
			@Override
			public void sendCallback() {
				order_count_tv.setText(getString(R.string.cashier_order_count, TzxUtil.getInstance(CashierActivity.this).getOrderList().size()+TzxUtil.getInstance(CashierActivity.this).getUnGetOrderInfoSize()));
				// dialog is non-null only while a push started from onClick is running. The
				// completion toast appears only when the order list is empty, and the field is
				// cleared so that the next push can open a fresh dialog.
				if(dialog != null) {
					if(TzxUtil.getInstance(CashierActivity.this).getOrderList().size() <= 0) {
						Toast.makeText(CashierActivity.this, "订单已提交完成", Toast.LENGTH_SHORT).show();
					}
					dialog.cancel();
					dialog = null;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.navigation_back_iv:
			finish();
			break;
		case R.id.rl_connect_setting:
			Intent intent = new Intent(this, CashierSettingActivity.class);
			startActivity(intent);
			break;
		case R.id.push_order_tv:
			if(TextUtils.isEmpty(url)) {
				Toast.makeText(this, "请设置IP和端口", Toast.LENGTH_SHORT).show();
			} else {
				// sendOrder runs first, and the dialog opens only if orders are still pending
				// afterwards and no dialog is already showing, so an empty queue opens no dialog.
				TzxUtil.getInstance(this).sendOrder();
				if((TzxUtil.getInstance(this).getOrderList().size() + TzxUtil.getInstance(this).getUnGetOrderInfoSize() > 0) && dialog == null) {
					dialog = ProgressDialog.show(this, "提示", "提交中...", false, false);
				}
			}
			break;
		}
	}

	@Override
	public <T> void onResponse(T t, int requestCode) {
		switch(requestCode) {
		case REQUEST_CHECK_CONNECT:
			// Any successful response counts as connected; the response body is not read.
			connect_status_tv.setTextColor(getResources().getColor(R.color.green_content_color));
			connect_status_tv.setText(R.string.cashier_connect_status_success);
			break;
		}
	}

	@Override
	public void onErrorResponse(VolleyError error, int requestCode) {
		switch(requestCode) {
		case REQUEST_CHECK_CONNECT:
			connect_status_tv.setTextColor(getResources().getColor(R.color.red));
			connect_status_tv.setText(R.string.cashier_connect_status_fail);
			break;
		}
	}

	@Override
	protected void onHandleMessage(Message msg) {
		
	}
}
