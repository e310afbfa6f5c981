/*
 * Lets a merchant ask to switch the store and takeout services between states, and opens or
 * reports on the E代送 application. On create it queries the service status for the supplier id. The
 * reply comes back through the default handler into onHandleMessage, which sets the toggle images,
 * the labels and the status fields. Clicking a toggle opens an apply dialog that sends an update
 * with the service type and the status it was opened with. A successful update marks that service
 * as under audit. serviceType, set on click and read when the update reply arrives, ties the two
 * steps together. The status fields stay 0 until the first query succeeds.
 */
package com.tortavan.etaoke.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.edaisong.ApplyRegEDaiSongActivity;
import com.tortavan.etaoke.model.ServiceStatus;
import com.tortavan.etaoke.net.protocol.QueryServiceStatus;
import com.tortavan.etaoke.net.protocol.UpdateServiceStatusProtocol;
import com.tortavan.etaoke.utils.Tools;
import com.tortavan.etaoke.widget.EtaokeDialog;

import java.util.HashMap;

/**
 * 旧版本只做提交
 */
@Deprecated
public class ServiceManagerActivity extends TitleBarActivity implements View.OnClickListener {
	
	private View contentView;
	
	private ImageView storeStatusIV;//店铺状态开关
	private FrameLayout storeStatusFL;//店铺
	private TextView storeAuditStatusTV;//店铺信息是否审核中
	private ImageView takeoutStatusIV;//外卖状态开关
	private FrameLayout takeoutStatusFL;//外卖
	private TextView takeoutAuditStatusTV;//外卖信息是否审核中
	private RelativeLayout takeoutServiceSettingRL;
	private ImageView takeoutServiceSettingNormalIV;
	private ImageView takeoutServiceSettingPressIV;
	private TextView takeoutServiceTitleTV;
	private RelativeLayout mEdsServer;
	private TextView mEdsOpenStatusTv;
	
	/**
	 * Store status from the last query: 1 is open and 2 is closed. It is passed unchanged as
	 * current_status when a change is requested.
	 */
	private int storeStatus;
	/**
	 * Takeout status from the last query: 1 is on, 2 is resting and 3 is not opened.
	 */
	private int takeoutStatus;
	/**
	 * 1 means store and 2 means takeout. It is set when a toggle is clicked and read in the
	 * update-success branch to pick which row becomes "auditing".
	 */
	private int serviceType;
	//审核状态 1:审核成功 2:审核中 
	private int storeAuditStatus;
	private int takeoutAuditStatus;
	
	/**
	 * Kept so the update-success branch can cancel it. That branch relies on popApplyDialog having
	 * run first.
	 */
	private EtaokeDialog applyDialog;
	/**
	 * Comes from the server. Unless it is true or takeout is already on, the takeout toggle only
	 * shows a hint.
	 */
	private boolean isSettingTakeout;
	
	/*
	 * Intent */
	public static final int REQUEST_OPEN_TAKEOUT_CODE = 0x65;//{ 101 } 跳转外卖
	public static final int REQUEST_OPEN_EDAISONG_CODE = 0x66;//{ 102 } 跳转到E代送申请
	
	@Override
	public View createContentView() {
		contentView = inflate(R.layout.activity_service_manager);
		storeStatusIV = (ImageView) contentView.findViewById(R.id.iv_store_status_switch);
		storeStatusFL = (FrameLayout) contentView.findViewById(R.id.fl_store_status_switch);
		storeAuditStatusTV = (TextView) contentView.findViewById(R.id.tv_store_info);
		takeoutStatusIV = (ImageView) contentView.findViewById(R.id.iv_takeout_status_switch);
		takeoutStatusFL = (FrameLayout) contentView.findViewById(R.id.fl_takeout_status_switch);
		takeoutAuditStatusTV = (TextView) contentView.findViewById(R.id.tv_takeout_info);
		takeoutServiceSettingRL = (RelativeLayout) contentView.findViewById(R.id.rl_takeout_service_setting);
		takeoutServiceTitleTV = (TextView) contentView.findViewById(R.id.tv_takeout_service_title);
		takeoutServiceSettingNormalIV = (ImageView) contentView.findViewById(R.id.iv_takeout_service_redirect_normal);
		takeoutServiceSettingPressIV = (ImageView) contentView.findViewById(R.id.iv_takeout_service_redirect_pressed);
		
		mEdsServer = (RelativeLayout)contentView.findViewById(R.id.rl_eds_service);
		mEdsServer.setOnClickListener(this);
		// The pressed look is drawn by hand. DOWN swaps in the pressed background, icon and text
		// colour, and UP or CANCEL restore them. Only UP opens the takeout settings, on any
		// release after a down, with no check of where the finger lifts.
		takeoutServiceSettingRL.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					takeoutServiceSettingRL.setBackgroundResource(R.drawable.bg_common_btn_normal);
					takeoutServiceSettingNormalIV.setVisibility(View.GONE);
					takeoutServiceSettingPressIV.setVisibility(View.VISIBLE);
					takeoutServiceTitleTV.setTextColor(getResColor(R.color.white));
					break;
				case MotionEvent.ACTION_UP:
					takeoutServiceSettingRL.setBackgroundResource(R.drawable.bg_white_content_normal);
					takeoutServiceSettingNormalIV.setVisibility(View.VISIBLE);
					takeoutServiceSettingPressIV.setVisibility(View.GONE);
					takeoutServiceTitleTV.setTextColor(getResColor(R.color.dish_name));
					Intent intent = new Intent(ServiceManagerActivity.this, TakeoutBusinessActivity.class);
					startActivityForResult(intent, REQUEST_OPEN_TAKEOUT_CODE);
					break;
				case MotionEvent.ACTION_CANCEL:
					takeoutServiceSettingRL.setBackgroundResource(R.drawable.bg_white_content_normal);
					takeoutServiceSettingNormalIV.setVisibility(View.VISIBLE);
					takeoutServiceSettingPressIV.setVisibility(View.GONE);
					takeoutServiceTitleTV.setTextColor(getResColor(R.color.dish_name));
					break;

				default:
					break;
				}
				// Consuming every event is what makes the later UP and CANCEL events reach this
				// listener after DOWN.
				return true;
			}
		});
		storeStatusIV.setOnClickListener(this);
		takeoutStatusIV.setOnClickListener(this);
		
		//e代送申请
		mEdsOpenStatusTv = (TextView)contentView.findViewById(R.id.tv_eds_apply);
		// Values read from preferences: 0 means not applied, 1 pending, 2 open and -3 under
		// maintenance. Any other value keeps the text from the layout.
		int status = mDataPref.getEDaiSongOpenStatus();
		if(status == 0){
			mEdsOpenStatusTv.setText(getString(R.string.rightnow_applyfor_string));
		}else if(1 == status){
			mEdsOpenStatusTv.setText(getString(R.string.check_business_doing_title));
		}else if(2 == status){
			mEdsOpenStatusTv.setText(getString(R.string.already_open));
		}else if(-3 == status){
			mEdsOpenStatusTv.setText(getString(R.string.open_edaisong_error));
		}
		return contentView;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDefaultTitleBarTitle(R.string.business_manage);
		// The query runs on every create, and a progress dialog stays up until its reply is
		// handled.
		requestQueryServiceStatus();
	}
	
	/**
	 * Sends only supplier_id. The result arrives as message 12353 (status object) or 12354
	 * (failure) in onHandleMessage.
	 */
	private void requestQueryServiceStatus() {
		showProgressDialog(R.string.loading);
		HashMap<String, String> params = new HashMap<String, String>();
		String restaurantId = mDataPref.getSupplierId();
		params.put("supplier_id", restaurantId);
		
		QueryServiceStatus queryProtocol = new QueryServiceStatus(this, getDefaultHandler());
		queryProtocol.setInput(params);
		queryProtocol.request();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_store_status_switch:
			// Recorded before the dialog opens so the update reply knows which row to mark.
			serviceType = 1;
			// Only 2 (under audit) blocks the request. A value of 0, seen before any query
			// succeeds, lets the dialog open.
			if(2 != storeAuditStatus){
				//如果不是审核中，则继续流程
				popApplyDialog(serviceType, storeStatus);
			}else{
				showCenterToast(getResources().getString(R.string.service_auditing_hint), Toast.LENGTH_SHORT);
			}
			break;
		case R.id.iv_takeout_status_switch:
			// For example, with isSettingTakeout false and takeoutStatus 2, the hint toast appears
			// and no dialog opens.
			if(!isSettingTakeout && takeoutStatus != 1){
				showCenterToast(getResources().getString(R.string.add_takeout_service_hint), Toast.LENGTH_SHORT);
			}else{				
				serviceType = 2;
				if(2 != takeoutAuditStatus){
					//如果不是审核中，则继续流程
					popApplyDialog(serviceType, takeoutStatus);
				}else{
					showCenterToast(getResources().getString(R.string.service_auditing_hint), Toast.LENGTH_SHORT);
				}
			}
			break;
		case R.id.rl_eds_service:
			// Read again on each click because the application screen may have changed the stored
			// value.
			int status = mDataPref.getEDaiSongOpenStatus();
			if(status == 0){
				Intent intent = new Intent(this, ApplyRegEDaiSongActivity.class);
				startActivityForResult(intent, REQUEST_OPEN_EDAISONG_CODE);
			}else if(1 == status){
				// A pending application shows this toast and does not open the application screen
				// again.
				showCenterToast("您的申请已提交，E代送会尽快与您取得联系", Toast.LENGTH_LONG);
			}else if(2 == status){
				showCenterToast("您已开通E代送服务，可让E代送为您配送了", Toast.LENGTH_LONG);
			}else if(-3 == status){
				showCenterToast("E代送正在维护中...,请稍后重试", Toast.LENGTH_LONG);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 弹出申请提示窗
	 */
	private void popApplyDialog(final int type, final int status){
		// type and status are captured as finals, so the request sends the values from when the
		// dialog opened, even if a new query later changes the fields.
		EtaokeDialog.Builder storeBuilder = new EtaokeDialog.Builder(this);
		View dialogView = inflate(R.layout.pop_service_apply);
		TextView statusTV = (TextView) dialogView.findViewById(R.id.tv_apply_status);
		final Button telephone = (Button) dialogView.findViewById(R.id.btn_telephone);
		if(1 == type){
			//店铺状态 接口中 1:开启状态 2:闭店状态 客户端改变 1:闭店 2:开店
			if(1 == status){
				// The text names the state the store would move to: current status 1 (open)
				// produces "closing".
				statusTV.setText(getString(R.string.service_store_change, getString(R.string.store_closing)));
			}else if(2 == status){
				statusTV.setText(getString(R.string.service_store_change, getString(R.string.store_opening)));
			}
			
		}else if(2 == type){
			//外卖状态 接口中 1:开启状态 2:休息状态 3:未开
			if(1 == status){
				statusTV.setText(getString(R.string.service_takeout_change, getString(R.string.closing)));
			}else if(2 == status){
				// Resting (2) and not opened (3) both offer "starting".
				statusTV.setText(getString(R.string.service_takeout_change, getString(R.string.starting)));
			}else if(3 == status){
				statusTV.setText(getString(R.string.service_takeout_change, getString(R.string.starting)));
			}
		}
		telephone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dials whatever text the button shows.
				callPhone(telephone.getText().toString());
			}
		});
		
		storeBuilder.setContentView(dialogView);
		storeBuilder.setTitleVisible(false);
		storeBuilder.setBackgroundColor(getResColor(R.color.white));
		storeBuilder.setBottomBackgroundColor(getResColor(R.color.content_bg_color));
		storeBuilder.setPositiveButtonText(R.string.service_apply_change);
		storeBuilder.setNegativeButtonText(R.string.cancel);
		storeBuilder.setNegativeButtonTextColor(getResColor(R.color.text_color_gray_6));
		storeBuilder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
			 
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showProgressDialog(R.string.loading);
				HashMap<String, String> params = new HashMap<String, String>();
				String restaurantId = mDataPref.getSupplierId();
				params.put("supplier_id", restaurantId);
				// current_status is the status before the change, not the state being requested.
				// The reply arrives as 12355 or 12356.
				params.put("service_type", String.valueOf(type));
				params.put("current_status", String.valueOf(status));
				
				UpdateServiceStatusProtocol updateStatusProtocol = new UpdateServiceStatusProtocol(ServiceManagerActivity.this, getDefaultHandler());
				updateStatusProtocol.setInput(params);
				updateStatusProtocol.request();
			}
		});
		storeBuilder.setNegativeButtonListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		applyDialog = storeBuilder.create();
		applyDialog.show();
	}
	
	/**
	 * 弹出拨打电话提示
	 */
	private void callPhone(final String phoneNum) {
		EtaokeDialog.Builder builder = new EtaokeDialog.Builder(this);
		builder.setTitleVisible(false);
		builder.setTextContent(R.string.dlg_msg_call_phone);
		builder.setPositiveButtonText(R.string.ok);
		builder.setNegativeButtonText(R.string.cancel);
		builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A blank or null number does nothing, with no message.
				if(phoneNum != null && !"".equals(phoneNum.trim())){
					if(!Tools.readSIMCard(ServiceManagerActivity.this)){
						// The call is only placed when Tools.readSIMCard reports true.
						showCenterToast(getString(R.string.not_insert_SIM), Toast.LENGTH_SHORT);
					}else{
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from takeout settings with OK re-queries the full status, which refreshes
		// isSettingTakeout and the takeout toggle.
		if (requestCode == REQUEST_OPEN_TAKEOUT_CODE && resultCode == RESULT_OK) {
			requestQueryServiceStatus();
		}else if(requestCode == REQUEST_OPEN_EDAISONG_CODE && resultCode == RESULT_OK){
			// Only 1 and 2 change the label here. A status of 0 or -3 leaves the earlier text.
			int status = mDataPref.getEDaiSongOpenStatus();
			if(1 == status){
				mEdsOpenStatusTv.setText(getString(R.string.check_business_doing_title));
			}else if(2 == status){
				mEdsOpenStatusTv.setText(getString(R.string.already_open));
			}
		}		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		// Query success. Both toggles are made clickable again in case an earlier failure disabled
		// them.
		case 12353:
			dismissProgressDialog();
			ServiceStatus status = (ServiceStatus)msg.obj;
			storeStatusIV.setClickable(true);
			takeoutStatusIV.setClickable(true);
			storeStatus = status.getStoreStatus();
			// Any store status other than 1 or 2 keeps the previous background.
			if(1 == storeStatus){
				//营业中
				storeStatusIV.setBackgroundResource(R.drawable.tog_on_normal);
				storeStatusFL.setForeground(getResources().getDrawable(R.color.transparent));
			}else if(2 == storeStatus){
				//闭店
				storeStatusIV.setBackgroundResource(R.drawable.tog_off_normal);
				storeStatusFL.setForeground(getResources().getDrawable(R.color.transparent));
			}
			storeAuditStatus = status.getStoreAuditStatus();
			// Audit status 1 (approved) shows the current state, and 2 shows "auditing". Other
			// values leave the label unchanged.
			if(1 == storeAuditStatus){
				if(1 == storeStatus){
					storeAuditStatusTV.setText(getString(R.string.store_opening));
				}else if(2 == storeStatus){
					storeAuditStatusTV.setText(getString(R.string.store_closing));
				}
			}else if(2 == storeAuditStatus){
				storeAuditStatusTV.setText(getString(R.string.service_auditing));
			}
			
			takeoutStatus = status.getTakeoutStatus();
			if(1 == takeoutStatus){
				//营业中
				takeoutStatusIV.setBackgroundResource(R.drawable.tog_on_normal);
				takeoutStatusFL.setForeground(getResources().getDrawable(R.color.transparent));
			}else if(2 == takeoutStatus || 3 == takeoutStatus){
				//休息中
				takeoutStatusIV.setBackgroundResource(R.drawable.tog_off_normal);
				takeoutStatusFL.setForeground(getResources().getDrawable(R.color.transparent));
			}
			takeoutAuditStatus = status.getTakeoutAuditStatus();
			if(1 == takeoutAuditStatus){
				if(1 == takeoutStatus){
					takeoutAuditStatusTV.setText(getString(R.string.starting));
				}else if(2 == takeoutStatus){
					takeoutAuditStatusTV.setText(getString(R.string.closing));
				}else if(3 == takeoutStatus){
					takeoutAuditStatusTV.setText(getString(R.string.not_start));
				}
			}else if(2 == takeoutAuditStatus){
				takeoutAuditStatusTV.setText(getString(R.string.service_auditing));
			}
			isSettingTakeout = status.isTakeoutSettingStatus();
			break;
		// Query failure. Both toggles are disabled and covered with a translucent white overlay
		// until a later query succeeds.
		case 12354:
			dismissProgressDialog();
			storeStatusIV.setClickable(false);
			storeStatusFL.setForeground(getResources().getDrawable(R.color.transparent_white_6));
			takeoutStatusIV.setClickable(false);
			takeoutStatusFL.setForeground(getResources().getDrawable(R.color.transparent_white_6));
			showCenterToast(getResources().getString(R.string.errorMsg), Toast.LENGTH_SHORT);
			break;
		// Update success. The row is marked as under audit locally, with no new query, so further
		// clicks on that toggle show the auditing hint.
		case 12355:
			dismissProgressDialog();
			applyDialog.cancel();
			if(1 == serviceType){
				storeAuditStatus = 2;
				storeAuditStatusTV.setText(getString(R.string.service_auditing));
			}else if(2 == serviceType){
				takeoutAuditStatus = 2;
				takeoutAuditStatusTV.setText(getString(R.string.service_auditing));
			}
			new EtaokeDialog.Builder(this)
							.setTitleVisible(false)
							.setNegativeButtonVisible(false)
							.setTextContent(R.string.apply_commit_hint)
							.setPositiveButtonText(R.string.kown).create().show();
			break;
		// Update failure changes no state, so serviceType and the audit fields keep their values.
		case 12356:
			dismissProgressDialog();
			showCenterToast(getResources().getString(R.string.errorMsg), Toast.LENGTH_SHORT);
			break;
		default:
			break;
		}
	}
	
}
