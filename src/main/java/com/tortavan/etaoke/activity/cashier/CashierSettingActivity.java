package com.tortavan.etaoke.activity.cashier;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.BaseActivity;
import com.tortavan.etaoke.net.URLManager;
import com.tortavan.etaoke.utils.PreferencesUtils;
import com.tortavan.etaoke.utils.VolleyTool;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置收银盒子IP和端口号。
 */
public class CashierSettingActivity extends BaseActivity implements View.OnClickListener,VolleyTool.HTTPListener{
	
	private TextView navigation_title_tv,server_save_tv;
	private EditText server_ip_et,server_port_et;
	private PreferencesUtils preferencesUtils;
	private String url, port;
	private ProgressDialog dialog;
	
	private final int REQUEST_CHECK_CONNECT = 10001;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cashier_setting);
		initView();
		initListener();
		initValue();
	}
	
	private void initView() {
		navigation_title_tv = (TextView) findViewById(R.id.navigation_title_tv);
		server_ip_et = (EditText) findViewById(R.id.server_ip_et);
		server_port_et = (EditText) findViewById(R.id.server_port_et);
		server_save_tv = (TextView) findViewById(R.id.server_save_tv);
	}

	private void initListener() {
		server_save_tv.setOnClickListener(this);
	}

	private void initValue() {
		navigation_title_tv.setText(R.string.cashier_title);
		preferencesUtils = new PreferencesUtils(this);
		// This local shadows the url field, which stays null until a save is attempted.
		String url = preferencesUtils.getString("cashier_ip", "");
		if(!TextUtils.isEmpty(url)) { // 去掉 "http://" 和末尾的 "/"，再按 ":" 拆分出 IP 和端口号
			url = url.substring(0, url.length()-1).replace("http://", "");
			//判断有没有 :
			if(url.split(":").length > 1) {
				server_ip_et.setText(url.split(":")[0]);
				server_port_et.setText(url.split(":")[1]);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.navigation_back_iv:
			finish();
			break;
		case R.id.server_save_tv:
			String ip = server_ip_et.getText().toString();
			port = server_port_et.getText().toString();
			if(TextUtils.isEmpty(ip)) {
				Toast.makeText(this, "IP不能为空", Toast.LENGTH_SHORT).show();
			} else if(TextUtils.isEmpty(port)) {
				Toast.makeText(this, "端口不能为空", Toast.LENGTH_SHORT).show();
			} else {
				// Repeated taps while a test is running reuse the open dialog but still send
				// another probe.
				if(dialog == null) {
					dialog = ProgressDialog.show(this, "提示", "正在尝试连接");
				}
				// Kept in the field so that onResponse saves exactly the address that was tested.
				url = "http://" + ip + ":" + port + "/";
				Map<String, String> params = new HashMap<String, String>();
				VolleyTool.get(url+URLManager.TZX_CHECK_CONNECT, params, this, REQUEST_CHECK_CONNECT, null);
			}
			break;
		}
	}

	@Override
	public <T> void onResponse(T t, int requestCode) {
		if(dialog != null) {
			dialog.cancel();
			dialog = null;
		}
		switch(requestCode) {
		case REQUEST_CHECK_CONNECT:
			// This is the only place the address is saved, and only after the probe succeeded, so
			// an unreachable address is never stored.
			preferencesUtils.putString("cashier_ip", url);
			Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
			finish();
			break;
		}
	}

	@Override
	public void onErrorResponse(VolleyError error, int requestCode) {
		// On failure the dialog closes with no message, and the user stays on the screen to edit
		// the values.
		if(dialog != null) {
			dialog.cancel();
			dialog = null;
		}
	}

	@Override
	protected void onHandleMessage(Message msg) {
		
	}
}
