/*
 * Print settings screen: printer connection entries, four on/off toggles, copy count, receipt
 * notes, and which receipt copies to print for takeout and inside orders. createContentView binds
 * all views. onCreate then runs initData, which sets section visibility and checks the boxes from
 * stored codes. onResume refreshes connection status, toggle images and copy count whenever the
 * screen returns from a sub-screen. onPause encodes the checkbox states back into mDataPref, while
 * toggles save immediately on click.
 */
package com.tortavan.etaoke.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.manager.PrinterManager;

/**
 * 打印机设置页面
 * 
 */
public class PrinterSettingActivity extends TitleBarActivity implements
		View.OnClickListener {

	private RelativeLayout mRelativeBluetoothPrint;
	private RelativeLayout mRelativeWifiPrint;
	private Button btnBluetoothSwitch;
	private Button btnWifiSwitch;
	private Button btnOutPrintSwitch;
	private Button btn_inside_print_switch;
	private RelativeLayout mRelativePrintNum;
	private RelativeLayout mRelativePrintContent;
	private TextView mTVBluetoothPrintStatue;
	private TextView mTVWifiPrintStatue;
    private TextView mTVPrintNum;
	/**
	 * Holds this activity and serves as the Context for the intents that open sub-screens.
	 */
	public Context mContext;
	private CheckBox mTakeoutMerchant, mTakeoutCustomer, mTakeoutDelivery,
			mInsideCustomer, mInsideMerchant;
	private LinearLayout mLLprintSetting, mLLprintType;
	private TextView mTVPrintSetting;
	/**
	 * initData reads these views after super.onCreate returns, so every view it touches must be
	 * bound here.
	 */
	@Override
	public View createContentView() {
		mContext = this;
		initTitleInfo();
		View contentView = inflate(R.layout.printer_setting);
		mRelativeBluetoothPrint = (RelativeLayout) contentView
				.findViewById(R.id.relative_bluetooth_print);
		mTVBluetoothPrintStatue = (TextView) contentView
				.findViewById(R.id.tv_bluetoothprint_state);
		mRelativeBluetoothPrint.setOnClickListener(this);
		mRelativeWifiPrint = (RelativeLayout) contentView
				.findViewById(R.id.relative_wifi_print);
		mTVWifiPrintStatue = (TextView) contentView
				.findViewById(R.id.tv_wifiprint_state);
		mRelativeWifiPrint.setOnClickListener(this);
		btnBluetoothSwitch = (Button) contentView
				.findViewById(R.id.btn_bluetooth_switch);
		btnBluetoothSwitch.setOnClickListener(this);
		btnWifiSwitch = (Button) contentView
				.findViewById(R.id.btn_wifi_switch);
		btnWifiSwitch.setOnClickListener(this);

		btnOutPrintSwitch = (Button) contentView
				.findViewById(R.id.btn_out_print_switch);
		btnOutPrintSwitch.setOnClickListener(this);
		btn_inside_print_switch = (Button) contentView
				.findViewById(R.id.btn_inside_print_switch);
		btn_inside_print_switch.setOnClickListener(this);
		mRelativePrintNum = (RelativeLayout) contentView
				.findViewById(R.id.relative_setting_print_num);
		mRelativePrintNum.setOnClickListener(this);
		mTVPrintNum = (TextView)contentView.findViewById(R.id.tv_print_num);
		mRelativePrintContent = (RelativeLayout) contentView
				.findViewById(R.id.relative_setting_print_content);
		mRelativePrintContent.setOnClickListener(this);
		mTakeoutMerchant = (CheckBox) contentView
				.findViewById(R.id.chk_print_takeout_merchant);
		mTakeoutCustomer = (CheckBox) contentView
				.findViewById(R.id.chk_print_takeout_customer);
		mTakeoutDelivery = (CheckBox) contentView
				.findViewById(R.id.chk_print_takeout_delivery);
		mLLprintSetting = (LinearLayout) contentView
				.findViewById(R.id.ll_print_setting);
		mLLprintType = (LinearLayout) contentView
				.findViewById(R.id.ll_print_type);
		mTVPrintSetting = (TextView) contentView
				.findViewById(R.id.tv_print_setting);
		mInsideCustomer = (CheckBox) contentView
				.findViewById(R.id.chk_print_inside_customer);
		mInsideMerchant = (CheckBox) contentView
				.findViewById(R.id.chk_print_inside_merchant);
		return contentView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	/**
	 * Runs on every return to the screen, so changes made in the Bluetooth, Wi-Fi or copy-count
	 * screens appear here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The status text shows the live connection state from PrinterManager, separate from the
		// stored on/off flags used for the toggle images below.
		boolean bWifiPrintStatue = PrinterManager.getInstance(this)
				.getCurrentWifiPrintState();
		boolean bBluetoothPrintStatue = PrinterManager.getInstance(this)
				.getCurrentBluetoothPrintState();
		if(bWifiPrintStatue){
			mTVWifiPrintStatue.setText(R.string.print_statue_connected);
		}else{
			mTVWifiPrintStatue.setText(R.string.print_statue_unconnected);
		}
		if(bBluetoothPrintStatue){
			mTVBluetoothPrintStatue.setText(R.string.print_statue_connected);
		}else{
			mTVBluetoothPrintStatue.setText(R.string.print_statue_unconnected);
		}
		if (mDataPref.getBluetoothPrint()) {
			btnBluetoothSwitch.setBackgroundResource(R.drawable.tog_on_normal);
		} else {
			btnBluetoothSwitch.setBackgroundResource(R.drawable.tog_off_normal);
		}
		if (mDataPref.getWifiPrint()) {
			btnWifiSwitch.setBackgroundResource(R.drawable.tog_on_normal);
		} else {
			btnWifiSwitch.setBackgroundResource(R.drawable.tog_off_normal);
		}
		if (mDataPref.getPrintTakeoutAuto()) {
			btnOutPrintSwitch
					.setBackgroundResource(R.drawable.tog_on_normal);
		} else {
			btnOutPrintSwitch.setBackgroundResource(R.drawable.tog_off_normal);
		}
		if (mDataPref.getPrintInsideAuto()) {
			btn_inside_print_switch
					.setBackgroundResource(R.drawable.tog_on_normal);
		} else {
			btn_inside_print_switch
					.setBackgroundResource(R.drawable.tog_off_normal);
		}
		// The count gets a unit suffix; a stored 2 shows as "2份".
		mTVPrintNum.setText(String.valueOf(mDataPref.getPrintOrderNum())+"份");
	}

	@Override
	protected void onHandleMessage(Message msg) {

	}

	/**
	 * The checkboxes are saved only here, so any exit, including opening a sub-screen, stores
	 * their current state.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Takeout code: 10 means merchant and customer, 11 customer only, 12 merchant only, 13
		// neither. Merchant checked with customer unchecked stores 12.
		if (mTakeoutMerchant.isChecked() && mTakeoutCustomer.isChecked()) {
			mDataPref.setPrinterTakeout(10);
		} else if (!mTakeoutMerchant.isChecked()
				&& mTakeoutCustomer.isChecked()) {
			mDataPref.setPrinterTakeout(11);
		} else if (mTakeoutMerchant.isChecked()
				&& !mTakeoutCustomer.isChecked()) {
			mDataPref.setPrinterTakeout(12);
		} else {
			mDataPref.setPrinterTakeout(13);
		}
		// Inside orders use the same pattern with 30 for both, 31 customer only, 32 merchant only
		// and 33 neither.
		if (mInsideMerchant.isChecked() && mInsideCustomer.isChecked()) {
			mDataPref.setPrinterInside(30);
		} else if (!mInsideMerchant.isChecked() && mInsideCustomer.isChecked()) {
			mDataPref.setPrinterInside(31);
		} else if (mInsideMerchant.isChecked() && !mInsideCustomer.isChecked()) {
			mDataPref.setPrinterInside(32);
		} else {
			mDataPref.setPrinterInside(33);
		}
		if (mTakeoutDelivery.isChecked()) {
			mDataPref.setDeliveryAlliance(true);
		} else {
			mDataPref.setDeliveryAlliance(false);
		}
	}

	/**
	 * Row clicks open sub-screens. Switch clicks flip the stored flag and its image at once,
	 * without waiting for onPause.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relative_bluetooth_print:
			Intent mIntent = new Intent(mContext,
					BluetoothPrinterSettingActivity.class);
			startActivity(mIntent);
			break;
		case R.id.relative_wifi_print:
			Intent mIntent1 = new Intent(mContext,
					WifiPrinterSettingActivity.class);
			startActivity(mIntent1);
			break;
		case R.id.btn_bluetooth_switch:
			// The flip reads the stored flag, not the button image, so image and preference stay
			// in step with what onResume shows.
			if (mDataPref.getBluetoothPrint()) {
				btnBluetoothSwitch
						.setBackgroundResource(R.drawable.tog_off_normal);
				mDataPref.setBluetoothPrint(false);
			} else {
				btnBluetoothSwitch
						.setBackgroundResource(R.drawable.tog_on_normal);
				mDataPref.setBluetoothPrint(true);
			}
			break;
		case R.id.btn_wifi_switch:
			if (mDataPref.getWifiPrint()) {
				btnWifiSwitch
						.setBackgroundResource(R.drawable.tog_off_normal);
				mDataPref.setWifiPrint(false);
			} else {
				btnWifiSwitch
						.setBackgroundResource(R.drawable.tog_on_normal);
				mDataPref.setWifiPrint(true);
			}
			break;
		case R.id.btn_out_print_switch:
			if (mDataPref.getPrintTakeoutAuto()) {
				btnOutPrintSwitch
						.setBackgroundResource(R.drawable.tog_off_normal);
				mDataPref.setPrintTakeoutAuto(false);
			} else {
				btnOutPrintSwitch
						.setBackgroundResource(R.drawable.tog_on_normal);
				mDataPref.setPrintTakeoutAuto(true);
			}
			break;
		case R.id.btn_inside_print_switch:
			if (mDataPref.getPrintInsideAuto()) {
				btn_inside_print_switch
						.setBackgroundResource(R.drawable.tog_off_normal);
				mDataPref.setPrintInsideAuto(false);
			} else {
				btn_inside_print_switch
						.setBackgroundResource(R.drawable.tog_on_normal);
				mDataPref.setPrintInsideAuto(true);
			}
			break;
		case R.id.relative_setting_print_num:
			Intent mIntent2 = new Intent(mContext, PrinterNumActivity.class);
			startActivity(mIntent2);
			break;
		case R.id.relative_setting_print_content:
			Intent mIntent3 = new Intent(mContext,
					PrintNoteSettingActivity.class);
			startActivity(mIntent3);
			break;
		default:
			break;
		}
	}

	private void initTitleInfo() {
		setDefaultTitleBarTitle(R.string.title_print_setting);
	}

	/**
	 * Runs once per onCreate. Unlike the toggles, the checkboxes are not reloaded in onResume, so
	 * they keep the on-screen state across sub-screens.
	 */
	private void initData() {
		// When getIsWeipos() is true, the setting and type sections and their heading are hidden.
		// The hidden checkboxes are still read and saved in onPause.
		if (mDataPref.getIsWeipos()) {
			mLLprintSetting.setVisibility(View.GONE);
			mLLprintType.setVisibility(View.GONE);
			mTVPrintSetting.setVisibility(View.GONE);
		} else{
			mLLprintSetting.setVisibility(View.VISIBLE);
			mLLprintType.setVisibility(View.VISIBLE);
			mTVPrintSetting.setVisibility(View.VISIBLE);
		} 
		int printerTakeout = mDataPref.getPrinterTakeout();
		boolean isDeliveryAlliance = mDataPref.isDeliveryAlliance();
		// Codes are checked in the order 10, 12, 11. Any other value, 13 or otherwise, clears both
		// boxes, so an unexpected code becomes 13 at the next onPause.
		if (10 == printerTakeout) {
			mTakeoutMerchant.setChecked(true);
			mTakeoutCustomer.setChecked(true);
		} else if (12 == printerTakeout) {
			mTakeoutMerchant.setChecked(true);
			mTakeoutCustomer.setChecked(false);
		} else if (11 == printerTakeout) {
			mTakeoutCustomer.setChecked(true);
			mTakeoutMerchant.setChecked(false);
		} else {
			mTakeoutCustomer.setChecked(false);
			mTakeoutMerchant.setChecked(false);
		}
		int printerInside = mDataPref.getPrinterInside();
		// Same decoding for inside orders: 30 both, 32 merchant only, 31 customer only, anything
		// else neither.
		if (30 == printerInside) {
			mInsideMerchant.setChecked(true);
			mInsideCustomer.setChecked(true);
		} else if (32 == printerInside) {
			mInsideMerchant.setChecked(true);
			mInsideCustomer.setChecked(false);
		} else if (31 == printerInside) {
			mInsideCustomer.setChecked(true);
			mInsideMerchant.setChecked(false);
		} else {
			mInsideCustomer.setChecked(false);
			mInsideMerchant.setChecked(false);
		}
		// The delivery box mirrors the stored boolean and is written back as a boolean in onPause.
		if (isDeliveryAlliance) {
			mTakeoutDelivery.setChecked(true);
		} else {
			mTakeoutDelivery.setChecked(false);
		}
	}

}
