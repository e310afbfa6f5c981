/*
 * Base screen that wraps a subclass's content in a shared layout with a title bar, all built once
 * inside onCreate. initView inflates activity_titlebar. It then either wires the default bar's
 * left, center and right views to one click listener that forwards to overridable hooks, or swaps
 * in the view returned by createCustomTitleBar. Next it adds the result of the subclass's
 * createContentView to the content area and makes the whole tree the activity's content. Because
 * this runs inside super.onCreate, subclasses can use the views they created in createContentView
 * as soon as super.onCreate returns. Printer messages from the handler become setup dialogs or
 * progress and failure feedback.
 */
package com.tortavan.etaoke.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.tortavan.etaoke.R;
import com.tortavan.etaoke.app.TortavanApplication;
import com.tortavan.etaoke.manager.PrinterManager;
import com.tortavan.etaoke.utils.Tools;

public abstract class TitleBarActivity extends TortavanBaseActivity{

	/**
	 * Assigned at the start of initView, so it is already set when createCustomTitleBar and
	 * createContentView run.
	 */
	protected TortavanApplication mApp;
	
	private RelativeLayout mContentView;
	private LinearLayout rootView;
	private LinearLayout defaultTitleBar;
	private ImageView titlebarLeft;
	private TextView titlebarTitle;
	private TextView titlebarRight;
	private ImageView titlebarTitleIndicator;
	/**
	 * True when createCustomTitleBar returned a view; in that case titlebarLeft, titlebarTitle,
	 * titlebarTitleIndicator and titlebarRight stay null.
	 */
	private boolean isCustomTitleBar = false;

	public LinearLayout getDefaultTitleBar() {
		return defaultTitleBar;
	}

	public void setDefaultTitleBar(LinearLayout defaultTitleBar) {
		this.defaultTitleBar = defaultTitleBar;
	}

	protected TextView getDefaultTitlBarTitleView() {
		return this.titlebarTitle;
	}

	protected ImageView getDefaultTitlBarTitleIndicatorView() {
		return this.titlebarTitleIndicator;
	}

	protected TextView getDefaultTitleBarRightView() {
		return this.titlebarRight;
	}

	public boolean isCustomTitleBar() {
		return isCustomTitleBar;
	}

	/**
	 * The null checks here and in the title setters turn these calls into no-ops when a custom
	 * title bar is used, because the default views were never looked up.
	 */
	public void setDefaultTitlebarRightVisibility(boolean visibility) {
		if (this.titlebarRight != null) {
			this.titlebarRight.setVisibility(visibility ? View.VISIBLE : View.GONE);
		}
	}

	public void setDefaultTitlebarLeftVisibility(boolean visibility) {
		if (this.titlebarLeft != null) {
			this.titlebarLeft.setVisibility(visibility ? View.VISIBLE : View.GONE);
		}
	}

	protected void setDefaultTitleBarTitle(String title) {
		if (this.titlebarTitle != null) {
			this.titlebarTitle.setText(title);
		}
	}

	protected void setDefaultTitleBarTitle(int resId) {
		if (this.titlebarTitle != null) {
			this.titlebarTitle.setText(resId);
		}
	}

	/**
	 * Requires initView to have run; rootView is null before super.onCreate.
	 */
	protected void setRootViewBackgroundColor(int color) {
		this.rootView.setBackgroundColor(color);
	}

	/**
	 * Only hides the bar: passing true never shows it again. With a custom bar the default bar is
	 * already detached, so hiding it has no visible effect.
	 */
	protected void setRootViewVisible(boolean isVisible) {
		if (!isVisible) {
			this.defaultTitleBar.setVisibility(View.GONE);
		}
	}

	@SuppressWarnings("deprecation")
	protected void setDefaultTitlebarRightStyle(int bgResId, int titleResId) {
		if (this.titlebarRight != null) {
			// Padding is read before the background change because a background drawable with its
			// own padding can replace the view's padding; the saved values are put back
			// afterwards.
			int paddingLeft = this.titlebarRight.getPaddingLeft();
			int paddingRight = this.titlebarRight.getPaddingRight();
			int paddingTop = this.titlebarRight.getPaddingTop();
			int paddingBottom = this.titlebarRight.getPaddingBottom();
			this.titlebarRight.setBackgroundResource(bgResId);
			// A titleResId of 0 keeps the current text.
			if (titleResId != 0) {
				this.titlebarRight.setText(titleResId);
			}
			this.titlebarRight.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			this.setDefaultTitlebarRightVisibility(true);
		}
	}
	
	protected void setDefaultTitlebarTxtRightStyle(int txtResId, int titleResId){
		if (this.titlebarRight != null) {
			int paddingLeft = this.titlebarRight.getPaddingLeft();
			int paddingRight = this.titlebarRight.getPaddingRight();
			int paddingTop = this.titlebarRight.getPaddingTop();
			int paddingBottom = this.titlebarRight.getPaddingBottom();
			// txtResId must name a color state list resource; the padding is captured and restored
			// the same way as in setDefaultTitlebarRightStyle.
			this.titlebarRight.setTextColor(getResources().getColorStateList(txtResId));
			if (titleResId != 0) {
				this.titlebarRight.setText(titleResId);
			}
			this.titlebarRight.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			this.setDefaultTitlebarRightVisibility(true);
		}
	}

	@Override
	protected void onHandleMessage(Message msg) {
		// Codes without a case are ignored; a subclass that overrides this replaces all of this
		// handling unless it calls super.
		switch (msg.what) {
			case PrinterManager.PRINT_OPTION_NULL:
				Tools.setPrintDialog(this);
				break;
	
			case PrinterManager.WIFI_PRINT_UNCON:
				Tools.connectWifiPrintDialog(this);
				break;
	
			case PrinterManager.BLUETOOTH_PRINT_UNCON:
				Tools.connectBluetoothPrintDialog(this);
				break;
	
			// 4377 only clears the progress dialog, while 4384 also shows the print_fail toast.
			case 4377:
				this.dismissProgressDialog();
				break;
	
			case 4384:
				this.dismissProgressDialog();
				this.showCenterToast(getString(R.string.print_fail), Toast.LENGTH_SHORT);
				break;
		}
	
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		
		// 在使用SDK各组件之前初始化context信息，传入ApplicationContext
		// 注意该方法要再setContentView方法之前实现
		try {
			// Any exception from the map SDK setup is swallowed, so the title bar and content are
			// still built.
			SDKInitializer.initialize(getApplicationContext());
		} catch (Exception e) {
	
		}

		this.initView();
	}
	
	private void initView() {
		mApp = getEtaokeApplication();
		
		// The title bar is chosen before the content is created, so a custom bar is inserted at
		// index 0 of rootView, above the content area.
		this.rootView = (LinearLayout) this.inflate(R.layout.activity_titlebar);

		this.defaultTitleBar = (LinearLayout) this.rootView.findViewById(R.id.titlebar);
		// 获取自定义的titlebar
		View customerTitleBar = this.createCustomTitleBar();
		if (customerTitleBar == null) {
			this.isCustomTitleBar = false;
			// One listener instance serves all three default views; these lookups assume
			// activity_titlebar contains each id.
			this.defaultTitlebarClickListener = new DefaultTitlebarClickListener();
			this.titlebarLeft = (ImageView) this.rootView.findViewById(R.id.titlebar_left);
			this.titlebarLeft.setOnClickListener(this.defaultTitlebarClickListener);
			RelativeLayout mTitleBarCenterView = (RelativeLayout) this.rootView
					.findViewById(R.id.titlebar_center);
			mTitleBarCenterView.setOnClickListener(this.defaultTitlebarClickListener);
			this.titlebarTitle = (TextView) this.rootView.findViewById(R.id.titlebar_title);
			this.titlebarTitleIndicator = (ImageView) this.rootView.findViewById(R.id.titlebar_title_indicator);
			this.titlebarRight = (TextView) this.rootView.findViewById(R.id.titlebar_right);
			this.titlebarRight.setOnClickListener(this.defaultTitlebarClickListener);
		} else {
			this.isCustomTitleBar = true;
			// The default bar is detached from the tree, but the field still references it.
			this.rootView.removeView(this.defaultTitleBar);
			this.rootView.addView(customerTitleBar, 0);
		}

		// 通过抽象方法创建ContentView
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		this.mContentView = (RelativeLayout) this.rootView.findViewById(R.id.content);
		// The content fills the RelativeLayout with id content and is laid out below the view with
		// id title_bar; a null result leaves the area empty.
		View contentView = this.createContentView();
		if (contentView != null) {
			params.addRule(RelativeLayout.BELOW, R.id.title_bar);
			this.mContentView.addView(contentView, params);
		}
		// Called last so that the view tree is complete before it becomes the activity's content.
		this.setContentView(this.rootView);
	}

	/**
	 * 创建自定义的TitleBar,默认返回null,即使用默认的TitleBar
	 */
	protected View createCustomTitleBar() {
		return null;
	}

	/**
	 * Empty hooks; subclasses override them to react to taps on the center and right of the
	 * default bar.
	 */
	protected void onDefaultTitleBarCenterClick(View v) {

	}

	protected void onDefaultTitlebarLeftClick(View v) {
		// The default back action removes this activity through mScreenManager.
		this.mScreenManager.popActivity(this);
	}

	protected void onDefaultTitleBarRightClick(View v) {

	}

	public abstract View createContentView();

	/**
	 * Attached only in default mode; it dispatches by view id and ignores any other id.
	 */
	class DefaultTitlebarClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.titlebar_left:
					onDefaultTitlebarLeftClick(v);
					break;
		
				case R.id.titlebar_center:
					onDefaultTitleBarCenterClick(v);
					break;
	
				case R.id.titlebar_right:
					onDefaultTitleBarRightClick(v);
					break;
			}
		}
	};
	
	private DefaultTitlebarClickListener defaultTitlebarClickListener;
}
