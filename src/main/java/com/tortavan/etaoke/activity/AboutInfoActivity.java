/*
 * Shows two tabbed about panels under a custom title bar, and lets the user dial either listed
 * phone number after confirming. createContentView builds the body: the version text, a rounded
 * app icon and a web view that loads a bundled HTML page. The right panel starts hidden.
 * createCustomTitleBar sends the back button and both tabs to the same onClick, where the disabled
 * tab marks the panel being shown. Tapping a number opens a confirm dialog whose OK button checks
 * for a SIM card before starting the call.
 */
package com.tortavan.etaoke.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.utils.ImageTools;
import com.tortavan.etaoke.utils.Tools;
import com.tortavan.etaoke.widget.EtaokeDialog;

/**
 * 关于易淘客信息
 */

public class AboutInfoActivity extends TitleBarActivity implements
		View.OnClickListener {

	private ImageView ivAppIcon;
	/** 顶部tab的左边按钮 **/
	private TextView tabLeft, tabRight;
	private View viewLeft, viewRight;
	private TextView serviceTelTxt, versionTxt, tvBDPhone;

	@Override
	public View createContentView() {
		View view = inflate(R.layout.about_info_activity);
		viewLeft = view.findViewById(R.id.sv_left);
		serviceTelTxt = (TextView) view.findViewById(R.id.service_tel_txt);
		versionTxt = (TextView) view.findViewById(R.id.version_txt);
		// The app name and the version name are joined with no separator between them.
		versionTxt.setText(new StringBuilder().append(getString(R.string.app_name))
				.append(Tools.getVersionName(this)).toString());
		serviceTelTxt.setOnClickListener(this);

		viewRight = view.findViewById(R.id.sv_right);
		// The left panel is shown first, which matches tabLeft starting disabled in
		// createCustomTitleBar.
		viewRight.setVisibility(View.GONE);
		WebView mWebView = (WebView) view.findViewById(R.id.web_content);
		mWebView.setVerticalScrollBarEnabled(false);
		ivAppIcon = (ImageView) view.findViewById(R.id.iv_appicon);
		Resources res = getResources();
		// 初始化appicon 角度
		int value = (int) res.getDimension(R.dimen.about_app_corner);
		BitmapDrawable drawable = (BitmapDrawable) res
				.getDrawable(R.drawable.ic_launcher);
		BitmapDrawable drawableAppIcon = new BitmapDrawable(
				ImageTools.toRoundCorner(drawable.getBitmap(), value));
		ivAppIcon.setBackgroundDrawable(drawableAppIcon);

		// 设置服务介绍字体大小
		WebSettings settings = mWebView.getSettings();
		// On a Weipos device the intro text is drawn larger than the normal size.
		if (mDataPref.getIsWeipos()) {
			settings.setTextSize(WebSettings.TextSize.LARGER);
		} else {
			settings.setTextSize(WebSettings.TextSize.NORMAL);
		}
		settings.setSupportZoom(false);
		mWebView.loadUrl("file:///android_asset/service_intro.html");

		tvBDPhone = (TextView) view.findViewById(R.id.service_phone);
		tvBDPhone.setOnClickListener(this);

		return view;
	}

	@Override
	protected View createCustomTitleBar() {
		View view = inflate(R.layout.include_tab_titlebar);
		ImageView ivLeft = (ImageView) view.findViewById(R.id.titlebar_left);
		ivLeft.setOnClickListener(this);
		TextView titleBar = (TextView) view.findViewById(R.id.titlebar_title);
		titleBar.setText(R.string.about_etaoke);
		tabLeft = (TextView) view.findViewById(R.id.tab_left);
		tabLeft.setText(R.string.service_intro);
		// A disabled tab stands for the selected one, so switching tabs flips the enabled state of
		// both tabs and the visibility of both panels together.
		tabLeft.setEnabled(false);
		tabLeft.setOnClickListener(this);
		tabRight = (TextView) view.findViewById(R.id.tab_right);
		tabRight.setEnabled(true);
		tabRight.setText(R.string.intro_about_tortavan);
		tabRight.setOnClickListener(this);

		return view;
	}

	@Override
	protected void onHandleMessage(Message msg) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDefaultTitleBarTitle(R.string.about_etaoke);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.service_tel_txt:
			// 打电话
			this.callPhone(serviceTelTxt.getText().toString().trim());
			break;
		case R.id.titlebar_left:
			// 结束Activity
			finish();
			break;
		// Tab switching only toggles the visibility of two existing views. Nothing is reloaded.
		case R.id.tab_left:
			tabLeft.setEnabled(false);
			tabRight.setEnabled(true);
			viewLeft.setVisibility(View.VISIBLE);
			viewRight.setVisibility(View.GONE);
			break;
		case R.id.tab_right:
			tabLeft.setEnabled(true);
			tabRight.setEnabled(false);
			viewLeft.setVisibility(View.GONE);
			viewRight.setVisibility(View.VISIBLE);
			break;
		case R.id.service_phone:
			this.callPhone(tvBDPhone.getText().toString().trim());
			break;
		default:
			break;
		}
	}

	/***
	 * 打电话
	 * 
	 * @param phoneNum
	 *            电话号码
	 */
	private void callPhone(final String phoneNum) {
		// The confirm dialog has no title and uses only string resources. Cancel closes it without
		// doing anything.
		EtaokeDialog.Builder builder = new EtaokeDialog.Builder(this);
		builder.setTitleVisible(false);
		builder.setTextContent(R.string.dlg_msg_call_phone);
		builder.setPositiveButtonText(R.string.ok);
		builder.setNegativeButtonText(R.string.cancel);

		builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// A null or blank number makes OK do nothing.
				if (phoneNum == null || "".equals(phoneNum.trim())) {
					return;
				}
				// With no readable SIM a toast is shown instead of the call. Otherwise a tel: URI
				// starts a direct call through ACTION_CALL.
				if (!Tools.readSIMCard(AboutInfoActivity.this)) {
					showCenterToast(
							getString(R.string.not_insert_SIM), Toast.LENGTH_SHORT);
				} else {
					Intent intent = new Intent(
							Intent.ACTION_CALL, Uri.parse("tel:"
									+ phoneNum));
					startActivity(intent);
				}
			}
		});

		builder.setNegativeButtonListener(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}
}
