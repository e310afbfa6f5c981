/*
 * Lets the user enter a Wi-Fi printer's IP address and port, prefilled from mDataPref, and on save
 * reconnects the printer socket and waits for a result message. The EditTexts are created in
 * createContentView during super.onCreate, which is why initData can fill them right afterwards.
 * PrinterManager reports back through the default handler into onHandleMessage, which closes the
 * screen on one outcome and keeps it open on the other.
 */
package com.tortavan.etaoke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.manager.PrinterManager;

public class WifiPrinterSettingActivity extends TitleBarActivity implements View.OnClickListener{
	private EditText mIpAddress;
	private EditText mIpPort;
	private String ip;
	private String port;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initData();
	}
	
	private void initData(){
		this.ip = this.mDataPref.getPrinterIp();
		this.port = this.mDataPref.getPrinterPort();
		// An empty stored value leaves the field with its layout default.
		if(!"".equals(this.ip)){
			this.mIpAddress.setText(this.ip);
		}
		if(!"".equals(this.port)){
			this.mIpPort.setText(this.port);
		}
	}

	@Override
	protected void onHandleMessage(Message msg) {
		// Replaces the parent's handling entirely, so only these two codes are acted on here: 4377
		// closes the screen and 4384 keeps it open for another attempt.
		switch(msg.what){
			case 4377:
				if(this.progressDialog != null){
					this.dismissProgressDialog();
				}
				this.showCenterToast(getResources().getString(R.string.print_success_toast), Toast.LENGTH_LONG);
				this.finish();
				break;
			case 4384:
				if(this.progressDialog != null){
					this.dismissProgressDialog();
				}
				this.showCenterToast(getResources().getString(R.string.print_fail_toast), Toast.LENGTH_LONG);
				break;
		}
	}

	@Override
	public View createContentView() {
		this.setDefaultTitleBarTitle(R.string.title_bar_setting_printer);
		View contentView = this.inflate(R.layout.wifi_printer_setting);
		this.mIpAddress = (EditText) contentView.findViewById(R.id.edt_ip_address);
		this.mIpPort = (EditText) contentView.findViewById(R.id.edt_ip_port);
		Button mBtnSave = (Button) contentView.findViewById(R.id.btn_save);
		mBtnSave.setOnClickListener(this);
		return contentView;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_save:
				this.ip = this.mIpAddress.getText().toString().trim();
				this.port = this.mIpPort.getText().toString().trim();
				// Both values are trimmed and must be non-empty; the first empty one shows its
				// toast and stops the save.
				if("".equals(this.ip)){
					this.showCenterToast(this.getString(R.string.ip_address_is_null), Toast.LENGTH_SHORT);
					break;
				}
				if("".equals(this.port)){
					this.showCenterToast(this.getString(R.string.ip_port_is_null), Toast.LENGTH_SHORT);
					break;
				}
				// The old socket is released before a new connection is requested. The address is
				// saved to preferences straight away, before the connection outcome is known.
				PrinterManager.getInstance(this).releaseWifiPrintSocket();
				PrinterManager.getInstance(this).connectPrinterSocket(getDefaultHandler(), this.ip, this.port);
				
				this.mDataPref.setPrinterIp(this.ip);
				this.mDataPref.setPrinterPort(this.port);
				
				this.showProgressDialog(R.string.print_conneting);
				break;
		}
	}

}
