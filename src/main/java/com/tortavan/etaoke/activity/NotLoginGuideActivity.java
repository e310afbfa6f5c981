/*
 * Serves as the start screen for users who are not logged in, showing a short order list, login
 * and register buttons, and a title bar with an about icon and a menu icon. On each onResume,
 * requestListData passes the shared mOrderList to NoLoginListProtocol as its output and shows a
 * progress bar. onHandleMessage then reads the same list to fill the adapter or to choose the
 * empty view: the no-data text or the offline text. List rows and all six popup menu entries open
 * LoginActivity, and the back key exits the app.
 */
package com.tortavan.etaoke.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.register.MobileValidateActivity;
import com.tortavan.etaoke.adapter.OrderNoLoginAdapter;
import com.tortavan.etaoke.model.NotLoginOrder;
import com.tortavan.etaoke.net.HttpEngine;
import com.tortavan.etaoke.net.protocol.NoLoginListProtocol;
import com.tortavan.etaoke.utils.SystemUtils;
import com.tortavan.etaoke.utils.Tools;
import com.tortavan.etaoke.widget.NotLoginXListView;

import java.util.ArrayList;
import java.util.HashMap;

public class NotLoginGuideActivity extends TitleBarActivity implements View.OnClickListener{

	private LinearLayout llFunctionOperate;
	private OrderNoLoginAdapter mOrderAdapter;
	private NotLoginXListView lvOrder;
	private TextView tvNoData, tvNoNet;
	/**
	 * The same instance is handed to the protocol as output, held by the adapter and read in
	 * onHandleMessage, so it is cleared in place rather than replaced.
	 */
	private ArrayList<NotLoginOrder> mOrderList;
	private ProgressBar mProgressBar;

	private HashMap<String, String> mParams;
	private Button btnLogin,btnRegister;
	private  View contentView;
	private PopupWindow mPopupWindow;
	private NoLoginListProtocol mProtocol;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On a new instance the field is still null, so a list is created; the clear branch covers
		// a list that already exists.
		if(mOrderList != null){
			mOrderList.clear();
		} else {
			mOrderList = new ArrayList<NotLoginOrder>();
		}
		isReminderUploadOrNetwork = false;
		//提示用户无网络
		if (HttpEngine.isNetworkAvailable(this) == 0) {
			showDialogSafe(0);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the update check and the list request repeat each time the
		// screen returns to the foreground.
		if(mDataPref.hasUpdate()){
			Tools.showUpdateDialog(mDataPref, this);
		}
		requestListData();
	}

	private void requestListData() {
		// A new map and protocol are built on each call; the limit parameter asks for 3 orders.
		mParams = new HashMap<String, String>();
		mParams.put("limit", "3");
		mProtocol = new NoLoginListProtocol(this , getDefaultHandler()); 
		mProtocol.setInput(mParams);
		mProtocol.setOutput(mOrderList);
		mProtocol.request();
		// While a request is pending, the progress bar replaces the list and both empty texts;
		// onHandleMessage swaps them back for every message.
		mProgressBar.setVisibility(View.VISIBLE);
		lvOrder.setVisibility(View.GONE);
		tvNoData.setVisibility(View.GONE);
		tvNoNet.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_login:
			intent = new Intent(this , LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_register:
			intent = new Intent(this, MobileValidateActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_left_view:
			intent = new Intent(this, AboutETKActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_right_view:
			// After the first call, getPopupWindow returns the cached window, so these settings
			// are reapplied to the same instance each time. The window drops directly below the
			// menu icon with no offset.
			mPopupWindow = getPopupWindow();
			mPopupWindow.setOutsideTouchable(false);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setFocusable(true);
			mPopupWindow.showAsDropDown(mMenuIV, 0, 0);
			break;
		// Each of the six menu entries opens the login screen and then closes the popup.
		case R.id.popup_takeout:
		case R.id.popup_inside:
		case R.id.popup_sets:
		case R.id.popup_pay:
		case R.id.popup_groupbuy:
		case R.id.popup_mystore:
			intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			if(mPopupWindow!=null){
				mPopupWindow.dismiss();
			}
			break;
		default:
			break;
		}
	}
	
	private ImageView mAboutIV, mMenuIV;
    private View titlebarView;
	@Override
	protected View createCustomTitleBar() {
		titlebarView = inflate(R.layout.activity_unlogin_titlebar);
		mAboutIV = (ImageView) titlebarView.findViewById(R.id.iv_left_view);
		mAboutIV.setBackgroundResource(R.drawable.btn_about);
		mAboutIV.setOnClickListener(this);
		mMenuIV = (ImageView) titlebarView.findViewById(R.id.iv_right_view);
		mMenuIV.setBackgroundResource(R.drawable.btn_navigation_style);
		mMenuIV.setOnClickListener(this);
		return titlebarView;
	}

	@Override
	public View createContentView() {
		contentView = inflate(R.layout.not_login_guide);
		btnLogin = (Button)contentView.findViewById(R.id.btn_login);
		btnRegister = (Button)contentView.findViewById(R.id.btn_register);
		lvOrder = (NotLoginXListView) contentView.findViewById(R.id.lv_not_login_order);
		mProgressBar = (ProgressBar) contentView.findViewById(R.id.progress_bar);
		llFunctionOperate = (LinearLayout) contentView.findViewById(R.id.ll_function_operate);
		// Alpha 229 out of 255 makes the button panel background about 90% opaque.
		llFunctionOperate.getBackground().setAlpha(229);
		tvNoData = createListEmptyText(getString(R.string.order_no_data_hint) , 
				R.drawable.icon_order_hint_normal);
		tvNoNet = createListEmptyText(getString(R.string.order_offline_hint) ,
				R.drawable.icon_order_online_hint);
		// The root is cast to ViewGroup so the two empty texts can be appended. Both start hidden
		// and appear only when chosen with setEmptyView.
		ViewGroup vg = (ViewGroup) contentView;
		vg.addView(tvNoData);
		vg.addView(tvNoNet);
		initListener();
		return contentView;
	}
	
	public void initListener() {
		btnLogin.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		// Tapping the offline text retries the same request.
		tvNoNet.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestListData();
			}
		});
		// Any order row opens the login screen.
		lvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(NotLoginGuideActivity.this , LoginActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 创建内容为空时显示的文本
	 */
	private TextView createListEmptyText(String title , int iconId) {
		// Builds a full-size text with the icon drawn above it and 50 px of top padding. The font
		// dimension is read in pixels and converted by px2dip because setTextSize(float) takes a
		// size in sp.
		TextView mTextView = new TextView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mTextView.setLayoutParams(params);
		Resources res = getResources();
		mTextView.setCompoundDrawablesWithIntrinsicBounds(
				null, res.getDrawable(iconId), null, null);
		mTextView.setPadding(0, 50, 0, 0);
		mTextView.setText(title);
		float textSize = res.getDimension(R.dimen.font_large_size);
		mTextView.setTextSize(px2dip(textSize));
		ColorStateList csl = res.getColorStateList(R.color.text_color_gray_b);
		mTextView.setTextColor(csl);
		mTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		mTextView.setVisibility(View.GONE);
		return mTextView;
	}
	
	@Override
	protected void onHandleMessage(Message msg) {
		// These two lines run for every message, including values that no case below handles.
		mProgressBar.setVisibility(View.GONE);
		lvOrder.setVisibility(View.VISIBLE);
		switch (msg.what) {
		case 0:
			dismissProgressDialog();
			// With at least one order, the adapter is created on the first reply and refreshed
			// with the same list on later replies.
			if(mOrderList != null && mOrderList.size() >= 1){
				tvNoData.setVisibility(View.GONE);
				tvNoNet.setVisibility(View.GONE);
				if(mOrderAdapter == null) {
					mOrderAdapter = new OrderNoLoginAdapter(this , mOrderList);
					lvOrder.setAdapter(mOrderAdapter);
				} else {
					mOrderAdapter.setData(mOrderList);
					mOrderAdapter.notifyDataSetChanged();
				}
			} else {
				// An empty result refreshes an existing adapter so old rows disappear, and the
				// no-data text becomes the list's empty view.
				if(mOrderList != null && mOrderAdapter != null){
					mOrderAdapter.setData(mOrderList);
					mOrderAdapter.notifyDataSetChanged();
				}
				lvOrder.setEmptyView(tvNoData);
			}
			break;
		// Cases 1 and 2 clear the shared list only when an adapter exists. The list then shows
		// nothing, and the empty view appears: the offline text for 1 and the no-data text for 2.
		case 1:
			dismissProgressDialog();
			showCenterToast(getString(R.string.requestneworder_faild), Toast.LENGTH_SHORT);
			if(mOrderList != null && mOrderAdapter != null){
				mOrderList.clear();
				mOrderAdapter.setData(mOrderList);
				mOrderAdapter.notifyDataSetChanged();
			}
			lvOrder.setEmptyView(tvNoNet);
			break;
		case 2:
			dismissProgressDialog();
			showCenterToast(getString(R.string.request_no_order), Toast.LENGTH_SHORT);
			if(mOrderList != null && mOrderAdapter != null){
				mOrderList.clear();
				mOrderAdapter.setData(mOrderList);
				mOrderAdapter.notifyDataSetChanged();
			}
			lvOrder.setEmptyView(tvNoData);
			break;
		// Shows a toast only; the list contents and the current empty view stay as they were.
		case 4099:
			dismissProgressDialog();
			showCenterToast(getString(R.string.requestneworder_faild), Toast.LENGTH_SHORT);
			break;
		default:
			break;
		}
	}
	
	/*取得弹出菜单*/
	private PopupWindow getPopupWindow(){
		if(mPopupWindow != null) {
			return mPopupWindow;
		} else {
			final View popupView = 
					inflate(R.layout.not_login_option_pop);
			LinearLayout mTakeoutTV = (LinearLayout) popupView.findViewById(R.id.popup_takeout);
			LinearLayout mSetsTV = (LinearLayout) popupView.findViewById(R.id.popup_sets);
			LinearLayout mInsideTV = (LinearLayout) popupView.findViewById(R.id.popup_inside);
			LinearLayout mPayTV = (LinearLayout) popupView.findViewById(R.id.popup_pay);
			LinearLayout mGroupBuyTV = (LinearLayout) popupView.findViewById(R.id.popup_groupbuy);
			LinearLayout mMyStoreTV = (LinearLayout) popupView.findViewById(R.id.popup_mystore);
			
			mTakeoutTV.setOnClickListener(this);
			mSetsTV.setOnClickListener(this);
			mInsideTV.setOnClickListener(this);
			mPayTV.setOnClickListener(this);
			mGroupBuyTV.setOnClickListener(this);
			mMyStoreTV.setOnClickListener(this);
			
			/** 弹出菜单宽度为屏幕宽度的52%*/
			int width = (int) ((SystemUtils.getResolution(this)[0])*(0.52));
			mPopupWindow = new PopupWindow(popupView , 
					width , ViewGroup.LayoutParams.WRAP_CONTENT);
			mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					
				}
			});
			return mPopupWindow;
		}
	}
	   @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // The back key is consumed and exitApp is called, rather than the default handling
	        // that closes only this screen.
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	            exitApp();
	            return true;
	        }
	        return super.onKeyDown(keyCode, event);
	    }
}
