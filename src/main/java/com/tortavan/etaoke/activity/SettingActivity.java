/*
 * Builds the store settings screen and sends each row's tap to another screen, a confirmation
 * dialog or a network request. Views are bound in createContentView; onCreate then fills in the
 * version label, the cache size and the open/closed switch from mDataPref. Replies to the update
 * check and the open-status change arrive as messages in onHandleMessage, which first dismisses
 * the progress dialog and then flips the switch or shows the update prompt. The switch's view tag,
 * 1 or 0, is the state shared by onCreate, onHandleMessage and onClick. iShare links the share
 * sheet to onActivityResult.
 */
package com.tortavan.etaoke.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.cashier.CashierActivity;
import com.tortavan.etaoke.async.CommonTaskExecutor;
import com.tortavan.etaoke.async.DownloadTask;
import com.tortavan.etaoke.manager.PushPayloadManager;
import com.tortavan.etaoke.manager.share.IShare;
import com.tortavan.etaoke.manager.share.IShareFactory;
import com.tortavan.etaoke.manager.share.TencentWeiboShare;
import com.tortavan.etaoke.manager.share.WeiboShare;
import com.tortavan.etaoke.model.UpdateVersionInfo;
import com.tortavan.etaoke.net.protocol.PushUserMapProtocol;
import com.tortavan.etaoke.net.protocol.RequestUpdateVersionProtocol;
import com.tortavan.etaoke.net.protocol.UpdateOpenStatusProtocol;
import com.tortavan.etaoke.serialize.DataPref;
import com.tortavan.etaoke.utils.FileOperateTool;
import com.tortavan.etaoke.utils.LogUtils;
import com.tortavan.etaoke.utils.StorageUtils;
import com.tortavan.etaoke.utils.Tools;
import com.tortavan.etaoke.widget.ActionSheetDialog;
import com.tortavan.etaoke.widget.EtaokeDialog;
import com.igexin.sdk.PushManager;
import com.tencent.weibo.sdk.android.api.util.Util;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * Implements both listener interfaces itself, so every row, the switch and the share sheet route
 * back to onClick and onActionSheetItemClick.
 */
public class SettingActivity extends TitleBarActivity  implements View.OnClickListener,ActionSheetDialog.OnActionSheetShareClickListener {

	/** 分享对象 **/
	private IShare iShare;
	
	private static final int DELAY_TIME = 3000;
	
	private boolean businessStatus;
	
	/** 帐号管理*/
	private RelativeLayout rlAccount;
	
	/** 打印机设置*/
	private RelativeLayout rlPrint;
	
	/** 消息设置*/
	private RelativeLayout rlMessage;
	 
	/** 清除缓存*/
	private RelativeLayout rlClearCache;
	
	/** 一体机使用说明*/
	private RelativeLayout rlCashier;
	
	/** 检查新版本*/
	private RelativeLayout rlCheckUpdate;
	
	/** 推荐一淘客*/
	private RelativeLayout rlShareEtaoke;
	
	/** 关于一淘客 */
	private RelativeLayout rlAboutEtaoke;
	
	/** 意见反馈*/
	private RelativeLayout rlFeedback;

	/** 退出当前帐号*/
	private Button btnLogout;
	
	/** 清除缓存大小*/
	private TextView cacheSizeTxt;
	
	/** 缓存文件夹路径 */
	private String filePathString;
	
	/** 弹出框进度条*/
	private ProgressDialog mProgress;
	
	/**
	 * Set from getDefaultHandler in onCreate; the update check and the delayed cache re-measure
	 * both use it, so it must be set before any click handler runs.
	 */
	Handler mHandler;
	
	/** 当前版本号*/
	private TextView checkVersionTv;
	
	/** 营业状态*/
	private ImageView storeStatusIV;
	/**
	 * Only its foreground is changed, and both switch states set it to the transparent color.
	 */
	private FrameLayout storeStatusFL;
	
	/**
	 * Held so onActionSheetItemClick can dismiss the sheet after a channel is chosen.
	 */
	private ActionSheetDialog actionSheet;
	/** 申请弹出框*/
	private EtaokeDialog applyDialog;
	private TextView mTintTv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The views used below are assigned in createContentView, so they must already be bound
    	// when super.onCreate returns; otherwise checkVersionTv and storeStatusIV would still be
    	// null here.
    	super.onCreate(savedInstanceState);
        mHandler = getDefaultHandler();
		checkVersionTv.setText(getResources().getString(R.string.now_version)+getVersionName());
		// The same directory is measured by getCacheSize and deleted by the clear-cache action.
		filePathString = StorageUtils.getExternalAppDir();
		getCacheSize();
		
		// Every branch sets the tag as well as the image, because onClick unboxes the tag with a
		// cast to Integer and a missing tag would fail there; tag 1 pairs with the on image, 0
		// with the off image.
		if (mDataPref.isBusiness()) {
			storeStatusIV.setBackgroundResource(R.drawable.tog_on_normal);
			storeStatusIV.setTag(1);
			storeStatusFL.setForeground(getResources().getDrawable(R.color.transparent));
		} else {
			storeStatusIV.setTag(0);
			storeStatusIV.setBackgroundResource(R.drawable.tog_off_normal);
			storeStatusFL.setForeground(getResources().getDrawable(R.color.transparent));
		}
		businessStatus = mDataPref.getBusinessData();
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// Clears the flag that popDialog sets just before an update download starts, so the flag
    	// holds only until this screen resumes again.
    	if (mDataPref.getFirstLogin()) {
    		mDataPref.setFirstLogin(false);
		}
    }
	@Override
	public View createContentView() {
		// Binds each row and registers this activity as its click listener before the view is
		// returned.
		setDefaultTitleBarTitle(R.string.setting);
		View view = inflate(R.layout.setting_activity);
		rlAccount = (RelativeLayout)view.findViewById(R.id.rl_account);
		rlAccount.setOnClickListener(this);
		rlPrint = (RelativeLayout)view.findViewById(R.id.rl_setting_printer);
		rlPrint.setOnClickListener(this);
		rlMessage = (RelativeLayout) view.findViewById(R.id.rl_message);
		rlMessage.setOnClickListener(this);
		rlClearCache = (RelativeLayout) view.findViewById(R.id.rl_clear_cache);
		rlClearCache.setOnClickListener(this);
		rlCashier = (RelativeLayout) view.findViewById(R.id.rl_cashier);
		rlCashier.setOnClickListener(this);
		rlCheckUpdate = (RelativeLayout) view.findViewById(R.id.rl_check_update);
		rlCheckUpdate.setOnClickListener(this);
		rlShareEtaoke = (RelativeLayout) view.findViewById(R.id.rl_share_etaoke);
		rlShareEtaoke.setOnClickListener(this);
		rlAboutEtaoke = (RelativeLayout) view.findViewById(R.id.rl_about_etaoke);
		rlAboutEtaoke.setOnClickListener(this);
		rlFeedback = (RelativeLayout) view.findViewById(R.id.rl_feedback);
		rlFeedback.setOnClickListener(this);
		cacheSizeTxt = (TextView)view.findViewById(R.id.cache_size_txt);
		checkVersionTv = (TextView)view.findViewById(R.id.check_version_tv);
		btnLogout = (Button)view.findViewById(R.id.btn_logout);
		btnLogout.setOnClickListener(this);
		storeStatusIV = (ImageView) view.findViewById(R.id.iv_store_status_switch);
		storeStatusIV.setOnClickListener(this);
		storeStatusFL = (FrameLayout) view.findViewById(R.id.fl_store_status_switch);
		
		// The cashier guide row is shown only when the preference reports that device; otherwise
		// it is GONE and takes no space.
		if(mDataPref.hasTianZx()){//天掌柜烹饪一体机
			rlCashier.setVisibility(View.VISIBLE);
		}else{
			rlCashier.setVisibility(View.GONE);
		}
		return view;
	}
	
	/**
	 * 发送更改营业状态请求
	 */
	private void requestOpenStatus(String status) {
		// The dialog stays up until a reply reaches onHandleMessage, whose first step is
		// dismissProgressDialog.
		showProgressDialog(R.string.loading);
		HashMap<String, String> params = new HashMap<String, String>();
		// supplier_id 厂商id
		String restaurantId = mDataPref.getSupplierId();
		params.put("supplier_id", restaurantId);
		// open_status 营业状态  {true 营业   false 暂停营业}
		boolean curStatus;
		
		// Only the exact string "1" maps to true; any other value, including "0", sends "false" as
		// open_status.
		if (status.equals("1")) {
			curStatus = true;
		} else {
			curStatus = false;
		}
		params.put("open_status", String.valueOf(curStatus));
		
		// The reply goes to the handler passed here, and its what codes are matched in
		// onHandleMessage.
		UpdateOpenStatusProtocol registerProtocol = new UpdateOpenStatusProtocol(SettingActivity.this, getDefaultHandler());
		registerProtocol.setInput(params);
		registerProtocol.request();
	}
	
	/**
	 * 申请变更营业状态确认框
	 */
	private void popApplyDialog(final int status) {
		EtaokeDialog.Builder storeBuilder = new EtaokeDialog.Builder(this);
		View dialogView = inflate(R.layout.pop_service_apply);

		TextView statusTV = (TextView) dialogView.findViewById(R.id.tv_apply_status);
		TextView mTintTv = (TextView) dialogView.findViewById(R.id.tv_hint);
		final Button telephone = (Button) dialogView.findViewById(R.id.btn_telephone);	//电话
		
		// status is the switch tag: 1 shows the closing text with the closed-shop hint, any other
		// value shows the opening text and clears the hint.
		if (1 == status) {
			statusTV.setText(getString(R.string.service_store_change, getString(R.string.store_closing)));
			mTintTv.setText(R.string.closed_shop_hint);
		} else {
			statusTV.setText(getString(R.string.service_store_change, getString(R.string.store_opening)));
			mTintTv.setText("");
		}
		telephone.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The number dialled is whatever text the telephone button shows in the inflated
				// layout.
				callPhone(telephone.getText().toString());
			}});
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
				// Without a network the request is not sent, so the switch and the stored state
				// stay as they were.
				if (Tools.isConnectNet(SettingActivity.this)) {
					requestOpenStatus(String.valueOf(status));
				} else {
					showCenterToast(R.string.errorMsg, 0);
				}
			}
		});

		storeBuilder.setNegativeButtonListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		// Kept in applyDialog so the success branch of onHandleMessage can cancel it.
		applyDialog = storeBuilder.create();
		applyDialog.show();
	}
	
	/**
	 * 拨打电话
	 */
	private void callPhone(final String phoneNum) {
		
		EtaokeDialog.Builder builder = new EtaokeDialog.Builder(this);
		builder.setTitleVisible(false);
		builder.setTextContent(R.string.dlg_msg_call_phone);
		
		builder.setPositiveButtonText(R.string.ok);
		builder.setNegativeButtonText(R.string.cancel);
		
		builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				// A null, empty or blank number does nothing; with no SIM card present a toast is
				// shown instead of calling.
				if (null != phoneNum && !"".equals(phoneNum.trim())) {
					if (!Tools.readSIMCard(SettingActivity.this)) {
						showCenterToast(getString(R.string.not_insert_SIM), 0);
					} else {
						// ACTION_CALL places the call directly rather than opening the dialer, so
						// the call permission must be granted for startActivity to succeed.
						Intent intent = new Intent(android.content.Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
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
	protected void onHandleMessage(Message msg) {
		// Runs for every message, so the progress dialog from the update check or the status
		// request closes whatever the reply is.
		dismissProgressDialog();
		switch (msg.what) {
		case 4120:
			// Decides from the stored update flag rather than from the message contents.
			checkUpdateInfo();
			break;
		case RequestUpdateVersionProtocol.CHECK_UPDATE_HAS_NEW_VERSION:
			// popDialog reads the update details from mDataPref, not from the message.
			popDialog();
			break;
		case RequestUpdateVersionProtocol.CHECK_UPDATE_NO_HAS_NEW_VERSION:
			// Same toast as the no-update fallback in checkUpdateInfo.
			showCenterToast(getResources().getString(R.string.update_new_version), 1);
			break;
		
		// 营业状态切换  成功
		case 12333:
			// The new state is the opposite of the stored one, not a value read from the reply;
			// preference, tag and image flip together so the next tap on the switch sees the
			// current state.
			if (mDataPref.isBusiness()) {
				mDataPref.setBusiness(false);
				storeStatusIV.setTag(0);
				storeStatusIV.setBackgroundResource(R.drawable.tog_off_normal);
				storeStatusFL.setForeground(getResources().getDrawable(R.color.transparent));
			} else {
				mDataPref.setBusiness(true);
				storeStatusIV.setBackgroundResource(R.drawable.tog_on_normal);
				storeStatusIV.setTag(1);
				storeStatusFL.setForeground(getResources().getDrawable(R.color.transparent));
			}
			break;
		// 服务申请提交成功
		case 12355:
			dismissProgressDialog();
			
			// applyDialog is assigned only in popApplyDialog, so this branch expects that dialog
			// to have been shown from this screen.
			applyDialog.cancel();
			if (mDataPref.isBusiness()) {
				mDataPref.setBusiness(false);
				storeStatusIV.setTag(0);
				storeStatusIV.setBackgroundResource(R.drawable.tog_off_normal);
				storeStatusFL.setForeground(getResources().getDrawable(R.color.transparent));
			} else {
				mDataPref.setBusiness(true);
				storeStatusIV.setBackgroundResource(R.drawable.tog_on_normal);
				storeStatusIV.setTag(1);
				storeStatusFL.setForeground(getResources().getDrawable(R.color.transparent));
			}

			break;
		// 服务申请提交失败
		case 12356:
			dismissProgressDialog();
			showCenterToast(getResources().getString(R.string.errorMsg), 0);

			break;
		// 营业状态切换  失败
		case 12334:
			// On failure the tag, image and preference are left unchanged, so the switch keeps
			// showing the stored state.
			showCenterToast(getResources().getString(R.string.update_open_status_fail), 0);
			
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 营业状态切换
		case R.id.iv_store_status_switch:
		case R.id.fl_store_status_switch:
			// Passes the current tag, 1 or 0, which decides the text of the confirmation dialog
			// and the status string later sent.
			popApplyDialog((Integer) storeStatusIV.getTag());	
			break;
		case R.id.rl_account:
			Intent intent = new Intent(SettingActivity.this, AccountManageActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_setting_printer:
			Intent intentPrint = new Intent(SettingActivity.this, PrinterSettingActivity.class);
			startActivity(intentPrint);
			break;
		case R.id.rl_message:
			Intent intentMessage = new Intent(SettingActivity.this, MessageSettingActivity.class);
			startActivity(intentMessage);
			break;
		case R.id.rl_cashier:
			Intent intentCashier = new Intent(SettingActivity.this, CashierActivity.class);
			startActivity(intentCashier);
			break;
		case R.id.rl_clear_cache:
			EtaokeDialog.Builder builder = new EtaokeDialog.Builder(this);
			
			builder.setTitleVisible(false);
			builder.setTextContent(getString(R.string.dlg_msg_delete_cache_file));
			
			builder.setPositiveButtonText(getResources().getString(R.string.setting_clear_cache));
			/** 清除缓存按钮监听*/
			builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showCenterToast(getResources().getString(R.string.setting_clearing_cache), 0);
				// The recursive delete finishes on the calling thread before the re-measure is
				// scheduled.
				FileOperateTool.RecursionDeleteFile(new File(filePathString));
				// The size label is refreshed two seconds later through mHandler; any exception
				// while re-measuring is only logged.
				mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									getCacheSize();
								} catch (Exception e) {
									LogUtils.e(e);
								}
							}
						}, 2000L);
					}
				});
			builder.setNegativeButtonListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			builder.create().show();
			break;
		case R.id.rl_check_update:
			if (Tools.isConnectNet(SettingActivity.this)) {
				showProgressDialog(R.string.check_new_version);
				// The reply comes back to mHandler and is handled in onHandleMessage, which also
				// closes this progress dialog.
				checkUpdate();
			} else {
				showCenterToast(R.string.errorMsg, 0);
			}
			
			break;
		case R.id.rl_share_etaoke:
			// The icon order fixes the positions that onActionSheetItemClick switches on: 0 and 1
			// WeChat, 2 Weibo, 3 Tencent Weibo.
			actionSheet = new ActionSheetDialog(this, null, 
					getString(R.string.cancel), null, 
					new int[]{R.drawable.ic_weixin_friend, 
					    R.drawable.ic_weixin_timeline, 
					    R.drawable.ic_weibo,
					    R.drawable.ic_tentcent_weibo
					}, 
					ActionSheetDialog.LAYOUT_MODE.GRID, this);
			// Showing a dialog while the activity is finishing can fail, so the sheet is shown
			// only while the activity is still alive.
			if (!isFinishing()) {
				actionSheet.show();
			}
			break;
		case R.id.rl_about_etaoke:
			intent = new Intent();
			intent.setClass(this, AboutInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_feedback:
			intent = new Intent();
			intent.setClass(this, FeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_logout:
			EtaokeDialog.Builder dialog_builder = new EtaokeDialog.Builder(this);
			
			dialog_builder.setTextContent(R.string.dlg_exit_account_msg);
			dialog_builder.setTitleVisible(false);
			
			dialog_builder.setPositiveButtonText(R.string.ok);
			/** 退出当前账号，跳转到登录选择页面 */
			dialog_builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// A fresh Handler is passed, so the reply to this unbinding request never
					// reaches onHandleMessage.
					PushUserMapProtocol protocol = new PushUserMapProtocol(SettingActivity.this, new Handler());
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("app_id", "1");
					params.put("app_type", "1");
					params.put("is_delete", "0");
					params.put("action", "2");
					// The supplier id and push client id are read here, before the account info is
					// cleared and the push service is stopped further down.
					params.put("supplier_id", DataPref.getInstance(SettingActivity.this).getSupplierId());
					params.put("client_id", PushManager.getInstance().getClientid(SettingActivity.this));
					protocol.setInput(params);
					protocol.request();
					PushManager.getInstance().stopService(SettingActivity.this.getApplicationContext());
					PushPayloadManager.reset(SettingActivity.this, 1);
					PushPayloadManager.reset(SettingActivity.this, 2);
					PushPayloadManager.reset(SettingActivity.this, 3);
					PushPayloadManager.reset(SettingActivity.this, 4);
					mDataPref.clearAccountInfo();
					mDataPref.setEDaiSongUserProcotol(false);
					// The activity stack is cleared through mScreenManager before LoginActivity is
					// started, with settingFlag set to true.
					mScreenManager.popAllActivitys();
					Intent intent = new Intent();
					intent.setClass(SettingActivity.this, LoginActivity.class);
					intent.putExtra("settingFlag", true);
					startActivity(intent);
				}
			});
		    /** 取消退出当前帐号*/
			dialog_builder.setNegativeButtonListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			dialog_builder.create().show();
			break;
		default:
			break;
		}
	}
	
	/**缓存文件大小*/
	private void getCacheSize() {
		// The progress dialog is dismissed on both the success path and the exception path; a
		// failed measurement leaves the label unchanged.
		showProgressDialog(R.string.cache_size_string);
		try {
			cacheSizeTxt.setText(FormetFileSize(FileOperateTool.getFileSize(new File(filePathString))));
			dismissProgressDialog();
		} catch (Exception e) {
			e.printStackTrace();
			dismissProgressDialog();
		}
	}

	/**
	 * 转换文件大小
	 */
	public String FormetFileSize(long fileS) {
		// Each unit divides by 1024 and prints two decimals: 1536 gives 1.5, printed "1.50K";
		// 3145728 gives "3.00M"; 512 prints "512.00B". Zero is special-cased to "0k". The
		// thresholds are 1024, 1024 squared and 1024 cubed.
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (fileS == 0) {
			fileSizeString = "0k";
		} else if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "K";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}

	
	/***
	 * 发送网络请求检查更新
	 */
	private void checkUpdate() {
		RequestUpdateVersionProtocol protocol = new RequestUpdateVersionProtocol(this, mHandler);
		HashMap<String, String> params = new HashMap<String, String>();
		// getVersionCode returns an empty string if the package lookup fails, and that empty
		// string is then sent as version_code.
		params.put("version_code", getVersionCode());
		protocol.setInput(params);
		protocol.request();
	}
	
	private String getVersionCode() {
		String version = "";
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			version = String.valueOf(info.versionCode);
		} catch (Exception e) {
			LogUtils.e(e);
		}
		return version;
	}
	
	private String getVersionName() {
		String version = "";
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			// String.valueOf turns a null versionName into the text "null" rather than an empty
			// string, which would then show in the version label.
			version = String.valueOf(info.versionName);
		} catch (Exception e) {
			LogUtils.e(e);
		}
		return version;
	}
	
	/**
	 * 是否有新版本更新
	 */
	private void checkUpdateInfo() {
		DataPref pref = DataPref.getInstance(this);
		// hasUpdate comes from the stored preference, so the result reflects the last saved update
		// check.
		if (pref.hasUpdate()) {
			popDialog();
		} else {
			showCenterToast(getResources().getString(R.string.update_new_version), 1);
		}
	}	
	
	private void popDialog() {
		final EtaokeDialog.Builder builder = new EtaokeDialog.Builder(this);
		builder.setTitleVisible(false);
		final UpdateVersionInfo updateInfo = mDataPref.getUpdateInfo();
		View verisonView = inflate(R.layout.setting_update_version);
		TextView updateVerison = (TextView) verisonView.findViewById(R.id.update_verison);
		TextView updateVerisonContent = (TextView) verisonView.findViewById(R.id.update_verison_content);
		builder.setContentView(verisonView);
		// The file name is the text after the last slash of the download URL, so .../app.apk
		// yields app.apk; a URL with no slash yields the whole string.
		final String fileName = updateInfo.getDownloadUrl().substring(updateInfo.getDownloadUrl().lastIndexOf("/") + 1);
		LogUtils.e("filename = " + fileName);
		if (updateInfo != null) {
			// Literal backslash-n sequences in the stored log become real line breaks.
			String updateLog = updateInfo.getUpdateLog().replace("\\n", "\n");
			updateVerison.setText(getResources().getString(R.string.update_version_code) + updateInfo.getVersionName());
			updateVerisonContent.setText(updateLog);
			// One horizontal, non-cancelable progress dialog is created per prompt and handed to
			// DownloadTask together with the URL and the target path.
			mProgress = new ProgressDialog(SettingActivity.this);
			mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

			mProgress.setMessage(getString(R.string.downloading));
			mProgress.setCancelable(false);
			// Update type "1" and any other value start the same download; they differ only in
			// button labels and in the cancel action dismissing mProgress.
			if ("1".equals(updateInfo.getUpdateType())) {
				LogUtils.d(">>>>>FORCE");
				builder.setPositiveButtonText(getString(R.string.update_now));
				builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// firstLogin is set before the download starts; onResume clears it when
						// this screen comes back.
						mDataPref.setFirstLogin(true);
						mProgress.show();
						CommonTaskExecutor.execute(new DownloadTask(SettingActivity.this, updateInfo.getDownloadUrl(), StorageUtils.getDownloadDir(SettingActivity.this) + fileName, mProgress));
					}
				});
				builder.setNegativeButtonText(getString(R.string.cancel));
				builder.setNegativeButtonListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mProgress.dismiss();
					}
				});
			} else {
				LogUtils.d(">>>>>OPTION");
				builder.setNegativeButtonText(getString(R.string.cancel));
				builder.setNegativeButtonListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				builder.setPositiveButtonText(getString(R.string.update));
				builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mDataPref.setFirstLogin(true);
						mProgress.show();
						CommonTaskExecutor.execute(new DownloadTask(SettingActivity.this, updateInfo.getDownloadUrl(), StorageUtils.getDownloadDir(SettingActivity.this) + fileName, mProgress));
					}
				});
			}
			EtaokeDialog dialog = builder.create();
			// Made non-cancelable, so the prompt is left only through its buttons.
			dialog.setCancelable(false);
			dialog.show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		LogUtils.i("===> invoke onActivityResult");
		
		// Weibo results go to the share object that started the flow; the request-888 branch after
		// this casts iShare to TencentWeiboShare, so it relies on position 3 of the share sheet
		// having created it.
		if (iShare != null && iShare instanceof WeiboShare) {
			((WeiboShare) iShare).onAuthorizeCallBack(requestCode, resultCode, data);
		}
		
		// 腾讯微博授权后打开分享页
		if (888 == requestCode && !TextUtils.isEmpty(Util.getSharePersistent(this, "ACCESS_TOKEN"))) {
			((TencentWeiboShare)iShare).openShareActivity(2);
		}
	}

	@Override
	public void onActionSheetItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Each position creates a new share object for its channel and sends the default share
		// text; positions outside 0 to 3 only close the sheet.
		switch (position) {
		case 0: // 微信好友
			iShare = IShareFactory.createIShare(SettingActivity.this, IShareFactory.SHARE_CHANNEL.WeiXinToFriend);
			iShare.onShare(getString(R.string.default_share_content));
			break;
		case 1: // 微信朋友圈
			iShare = IShareFactory.createIShare(SettingActivity.this, IShareFactory.SHARE_CHANNEL.WeiXinTimeline);
			iShare.onShare(getString(R.string.default_share_content));
			break;
		case 2: // 新浪微博
			iShare = IShareFactory.createIShare(SettingActivity.this, IShareFactory.SHARE_CHANNEL.Weibo);
			iShare.onShare(getString(R.string.default_share_content));
			break;
		case 3: // 腾讯微博
			iShare = IShareFactory.createIShare(SettingActivity.this, IShareFactory.SHARE_CHANNEL.TencentWeibo);
			iShare.onShare(getString(R.string.default_share_content));
			break;
		default:
			break;
		}
		
		// The sheet is closed after the share starts, and only while this activity is not
		// finishing and the sheet is still showing.
		if (!isFinishing()) {
			if (null != actionSheet && actionSheet.isShowing()) {
				actionSheet.dismiss();
			}
		}
	}
}
