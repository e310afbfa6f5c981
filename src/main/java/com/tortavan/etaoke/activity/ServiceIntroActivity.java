/*
 * Shows a service introduction page made of a bundled HTML asset in a WebView and a tappable phone
 * number. Tapping the number opens a confirmation dialog. Confirming starts a direct call to the
 * number shown, but only when the number is not blank and a SIM card is detected. Otherwise a
 * toast is shown.
 */
package com.tortavan.etaoke.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.utils.Tools;
import com.tortavan.etaoke.widget.EtaokeDialog;

public class ServiceIntroActivity extends TitleBarActivity implements View.OnClickListener{
	
	/**
	 * The number is read from this view's text when the call is confirmed, so whatever the layout
	 * shows is what gets dialed.
	 */
	private TextView phone;

	@Override
	public View createContentView() {
		setDefaultTitleBarTitle(R.string.service_intro);
		View view = inflate(R.layout.service_introduce_activity);
		WebView web = (WebView)view.findViewById(R.id.web_content);
		view.setVerticalScrollBarEnabled(false);
		// The page is loaded from the app's assets folder, so it shows without network access.
		web.loadUrl("file:///android_asset/service_intro.html"); 
		phone = (TextView) view.findViewById(R.id.service_phone);
		phone.setOnClickListener(this);
		return view;
	}

	@Override
	protected void onHandleMessage(Message msg) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.service_phone:
			//拨打电话
			callPhone();
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The activity is finished directly, so pressing back never goes back through pages inside
		// the WebView.
		finish();
	}
	/**
	 * 弹出拨打电话提示
	 */
	private void callPhone() {
		EtaokeDialog.Builder builder = new EtaokeDialog.Builder(this);
		builder.setTitle(R.string.dlg_title_common);
		builder.setTextContent(R.string.dlg_msg_call_phone);
		builder.setPositiveButtonText(R.string.ok);
		builder.setNegativeButtonText(R.string.cancel);
		builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String phoneNum = phone.getText().toString();
				// A null, empty or whitespace-only number does nothing, with no message.
				if(phoneNum != null && !"".equals(phoneNum.trim())){
					if(!Tools.readSIMCard(ServiceIntroActivity.this)){
						showCenterToast("未插入SIM卡", Toast.LENGTH_SHORT);
					}else{
						// ACTION_CALL places the call immediately rather than opening the dialer,
						// which requires the CALL_PHONE permission.
						Intent intent=new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phoneNum));
						startActivity(intent);
					}
					
				}
			}
		});
		builder.setNegativeButtonListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		builder.create().show();
	}
}
