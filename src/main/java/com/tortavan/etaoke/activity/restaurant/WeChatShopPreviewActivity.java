/*
 * Loads the page address passed in the intent into a WebView with JavaScript enabled.
 */
package com.tortavan.etaoke.activity.restaurant;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.TitleBarActivity;

/**
 * 微店预览：在WebView中打开调用方传入的微店地址（extra "url"）
 */
public class WeChatShopPreviewActivity extends TitleBarActivity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDefaultTitleBarTitle(R.string.title_wechat_shop_preview);
		// Relies on createContentView having assigned mWebView by this point. The url extra is
		// loaded exactly as the caller passed it.
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public View createContentView() {
		View contentView = inflate(R.layout.activity_wechat_shop_preview);
		mWebView = (WebView) contentView.findViewById(R.id.wv_wechat_shop_preview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 微店内的链接仍在本页打开
		mWebView.setWebViewClient(new WebViewClient());
		return contentView;
	}
}
