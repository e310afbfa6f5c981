/*
 * Shows the supplier's payment page in an embedded WebView and asks for confirmation before
 * leaving it. initView loads the payment URL with the supplier id from DataPref as a query
 * parameter. It also keeps followed links inside the WebView and cancels any load whose SSL
 * certificate fails verification. The title-bar back view and the system back key both go through
 * back(), which shows a two-button dialog. Only its positive button starts intentToMain and pops
 * this activity from mScreenManager.
 */
package com.tortavan.etaoke.activity;

import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.net.URLManager;
import com.tortavan.etaoke.serialize.DataPref;
import com.tortavan.etaoke.widget.EtaokeDialog;

public class PaymentActivity extends TortavanBaseActivity implements View.OnClickListener{
	private WebView      mPaymentLayout;
	private View		 mBack;
	private TextView	 mTitleBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment);
        initView();
    }

    @Override
    protected void onHandleMessage(Message msg) {
    }

	public void initView(){
    	mBack = findViewById(R.id.operate_back);
    	mBack.setOnClickListener(this);
    	
    	mPaymentLayout = (WebView)findViewById(R.id.payment_layout);
		// JavaScript is enabled before the first loadUrl so the payment page's scripts can run.
		mPaymentLayout.getSettings().setJavaScriptEnabled(true);
		mPaymentLayout.loadUrl(URLManager.paymentUrl+"?supplierid="+DataPref.getInstance(this).getSupplierId());
		mPaymentLayout.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps every followed link in this
				// WebView instead of handing it to an outside browser.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				// Refuse pages whose certificate cannot be verified
				handler.cancel();
			}
		});
		mPaymentLayout.getSettings().setSupportZoom(true);
		mPaymentLayout.getSettings().setBuiltInZoomControls(true);
	}

    @Override
    public void onClick(View v) {
    	switch(v.getId()){
    	case R.id.operate_back:
    		back();
    		break;
    	default:
    		break;
    	}
    }
    
    @Override
    public void onBackPressed() {
    	// The system back key does not finish the activity directly; it shows the same
    	// confirmation dialog as the title-bar back view.
    	back();
    }
    
    public void back(){
    	EtaokeDialog.Builder bd = new EtaokeDialog.Builder(PaymentActivity.this);
		bd.setTitle("确认退出：");
		bd.setTextContent("您确认要退出支付页面吗？");
		bd.setPositiveButtonText("退出");
		bd.setPositiveButtonListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming opens the main screen first, then pops this activity through
						// mScreenManager.
						startActivity(intentToMain);
			    		mScreenManager.popActivity();
					}
				});
		bd.setNegativeButtonText("取消");
		// This listener does nothing itself, so choosing cancel leaves the payment page loaded.
		bd.setNegativeButtonListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
    }
}
