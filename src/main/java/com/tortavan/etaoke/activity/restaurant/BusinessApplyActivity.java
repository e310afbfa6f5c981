/*
 * Shows one business (ids 1001 to 1006, 1006 being E代送) passed in the launching Intent, and lets
 * the merchant apply for it, apply again or close it, and turn the E代送 switch on or off. onCreate
 * reads the "data" and "list" extras. refreshUI then turns the open status code of mBusinessInfo
 * into the status bar text and the apply button's label, style and enabled state. Clicks open
 * other screens, start network protocols or show confirmation dialogs. Each protocol is given the
 * default handler, and onHandleMessage handles its replies by updating mBusinessInfo or the stored
 * switch and redrawing.
 */
package com.tortavan.etaoke.activity.restaurant;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.MenuManagerActivity;
import com.tortavan.etaoke.activity.TakeoutBusinessActivity;
import com.tortavan.etaoke.activity.TitleBarActivity;
import com.tortavan.etaoke.activity.edaisong.ApplyRegEDaiSongActivity;
import com.tortavan.etaoke.model.BusinessInfo;
import com.tortavan.etaoke.net.protocol.BusinessApplyProtocol;
import com.tortavan.etaoke.net.protocol.ModifyEdsSwitchStatusProtocol;
import com.tortavan.etaoke.net.protocol.QuestEdsStatusProtocol;
import com.tortavan.etaoke.utils.DialogUtil;
import com.tortavan.etaoke.widget.EtaokeDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 经营范围申请管理页，包括经营范围的申请操作
 */
public class BusinessApplyActivity extends TitleBarActivity implements
		View.OnClickListener {
	/**
	 * Request codes let onActivityResult tell the takeout settings screen (1001) apart from the
	 * E代送 registration form (1002), so the two must stay distinct.
	 */
	private static final int REQUEST_OPEN_TAKEOUT_CODE = 1001;
	private static final int REQUEST_APPLY_EDS_CODE = 1002;
	/**
	 * The business being shown. An apply or close reply replaces it with the server's copy, and
	 * refreshEdsStatus rewrites its code for E代送. If it is null after init, onCreate finishes the
	 * page.
	 */
	private BusinessInfo mBusinessInfo;
	private View contentView, mBusinessStatusBarContainer,
			mTakeoutBusinessModelContainer, // 外卖经营范围区域
			mBusinessUploadTakeoutDishBtn, // 上传外卖菜肴按钮
			mTakeoutServeceManagerBtn, // 外卖服务管理按钮
			mBusinessUploadInsideDishBtn, // 上传内用菜肴按钮
			view_eds_business_tip_model_ll, // E代送申请提示区域
			view_goto_open_business_btn,
			view_edaisong_success_show_container; // E代送开启提示
	private Button mApplyBusinessHandleBtn, iv_edaisong_status_switch; // 申请经营范围操作按钮,E代送开关
	private TextView mTakeoutServeceStatusTv, // 外卖服务配置状态
			mBusinessOpenSuccessStatusTv, // 经营范围状态
			mBusinessOpenStatusTv, // 经营范围申请状态
			mBusinessDeclareTv;// 经营范围描述
	private View mTakeoutServeceSettingTipTv;// 外卖未设置提示语
	/**
	 * All businesses from the "list" extra, or null if that extra is absent. It is only read to
	 * find the takeout (1001) entry when deciding whether the E代送 tip is shown.
	 */
	private ArrayList<BusinessInfo> mBusinessInfos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setDefaultTitleBarTitle(getIntent().getStringExtra("title"));
		// init must run before the null check, because init is what fills mBusinessInfo from the
		// Intent.
		init();
		if (mBusinessInfo == null) {
			finish();
		} else {
			refreshUI();
		}
	}

	@Override
	public View createContentView() {
		// findView runs before setListener because setListener calls methods on the fields that
		// findView fills.
		contentView = inflate(R.layout.activity_business_apply);
		findView();
		setListener();
		return contentView;
	}

	@Override
	protected void onHandleMessage(Message msg) {
		// Every reply, success or failure, closes the progress dialog before it is handled.
		dismissProgressDialog();
		switch (msg.what) {
		case BusinessApplyProtocol.REQUEST_BUSINESS_APPLY_SUCCESS:// 申请发送成功
			// The server's BusinessInfo replaces the local one, so everything shown afterward
			// comes from the reply. Code 0 (申请中) first shows the tip dialog, and refreshUI runs
			// only when the dialog's button is tapped.
			mBusinessInfo = (BusinessInfo) msg.obj;
			if (mBusinessInfo.getBusiness_open_status_code() == 0) {
				popApplyTipDialog();
			} else {
				refreshUI();
			}
			break;

		case BusinessApplyProtocol.REQUEST_BUSINESS_APPLY_FAIL:// 申请发送失败
			showCenterToast("申请发送失败，请重试", 0);
			break;
		case QuestEdsStatusProtocol.REQUEST_STATUS_SUCCESS:// eds状态 成功
			// arg1 carries the raw E代送 status. The id is forced to 1006 so that refreshEdsStatus
			// maps the code into this page's codes: for example, raw 3 becomes 0 (申请中) and raw 4
			// becomes 2 (申请失败).
			int edsStatus = msg.arg1;
			mBusinessInfo.setBusiness_id(1006);
			mBusinessInfo.setBusiness_open_status_code(edsStatus);
			refreshUI();

			break;
		case QuestEdsStatusProtocol.REQUEST_STATUS_FAIL:// eds状态 失败
			// 暂时先显示未开启状态
			mBusinessInfo.setBusiness_id(1006);
			// 100 matches none of the values mapped in refreshEdsStatus, so it falls to the
			// default branch and becomes -1, which shows 我要开通.
			mBusinessInfo.setBusiness_open_status_code(100);
			refreshUI();

			break;
		case ModifyEdsSwitchStatusProtocol.MODIFY_SWITCH_STATUS_SUCCESS:// 修改eds开关成功
			// The stored switch is flipped rather than set, and this matches the request: onClick
			// asks for true only while the switch is off, and the close dialog asks for false only
			// while it is on. The image is then redrawn from the new value.
			mDataPref.setEDaiSongSwitchStatus(!mDataPref
					.getEDaiSongSwitchStatus());
			if (mDataPref.getEDaiSongSwitchStatus()) {
				iv_edaisong_status_switch
						.setBackgroundResource(R.drawable.tog_on_normal);
			} else {
				iv_edaisong_status_switch
						.setBackgroundResource(R.drawable.tog_off_normal);
			}
			break;
		}
	}

	/**
	 * 弹出 申请提交弹出框
	 */
	private void popApplyTipDialog() {
		DialogUtil.showTipContentDialog(this,
				"我们已接收您的开通申请，请留意开通状态", "知道了",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						refreshUI();
					}
				});
	}

	/**
	 * 刷新E代送显示状态
	 */
	private void refreshEdsStatus() {
		// The switch image follows the stored preference only, not the server status in
		// mBusinessInfo.
		if (mDataPref.getEDaiSongSwitchStatus()) {
			iv_edaisong_status_switch
					.setBackgroundResource(R.drawable.tog_on_normal);
		} else {
			iv_edaisong_status_switch
					.setBackgroundResource(R.drawable.tog_off_normal);
		}

		// 对应于eds状态的转换
		if (mBusinessInfo.getBusiness_id() == 1006) {
			// Raw E代送 codes are mapped in place onto this page's codes. -1, 0, 2 and any unknown
			// code become -1, 1 stays 1, 3 becomes 0 and 4 becomes 2. Because mBusinessInfo itself
			// is changed, the rest of refreshUI and onClick read the mapped code.
			if (mBusinessInfo.getBusiness_open_status_code() == -1) {
				mBusinessInfo.setBusiness_open_status_code(-1);
			} else if (mBusinessInfo.getBusiness_open_status_code() == 0) {
				mBusinessInfo.setBusiness_open_status_code(-1);
			} else if (mBusinessInfo.getBusiness_open_status_code() == 1) {
				mBusinessInfo.setBusiness_open_status_code(1);
			} else if (mBusinessInfo.getBusiness_open_status_code() == 2) {
				mBusinessInfo.setBusiness_open_status_code(-1);
			} else if (mBusinessInfo.getBusiness_open_status_code() == 3) {
				mBusinessInfo.setBusiness_open_status_code(0);
			} else if (mBusinessInfo.getBusiness_open_status_code() == 4) {
				mBusinessInfo.setBusiness_open_status_code(2);
			} else {// 默认为我要开通
				mBusinessInfo.setBusiness_open_status_code(-1);
			}
		}

		// Only the 1001 (外卖) entry decides this, and only on the E代送 page. Otherwise, or if the
		// list is null or has no 1001 entry, the tip and button keep their current visibility.
		// INVISIBLE keeps the button's layout space.
		if (mBusinessInfos != null && mBusinessInfo.getBusiness_id() == BusinessInfo.EDS_ID) {
			for (BusinessInfo info : mBusinessInfos) {
				if (info.getBusiness_id() == 1001) {// 外卖的开通状态
					// Either takeout or E代送 itself having code 1 is enough to hide the tip and
					// show the button.
					if (info.getBusiness_open_status_code() == 1
							|| mBusinessInfo.getBusiness_open_status_code() == 1) {
						view_eds_business_tip_model_ll.setVisibility(View.GONE);
						mApplyBusinessHandleBtn.setVisibility(View.VISIBLE);
					} else {
						view_eds_business_tip_model_ll
								.setVisibility(View.VISIBLE);
						mApplyBusinessHandleBtn.setVisibility(View.INVISIBLE);// 按钮不能点击
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.view_business_upload_takeout_dish_btn:// 外卖菜肴
			// type 1 opens the menu manager for takeout dishes; type 2, in the case below, opens
			// it for dine-in dishes.
			intent = new Intent(this, MenuManagerActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;

		case R.id.view_takeout_servece_manager_btn:
			intent = new Intent(this, TakeoutBusinessActivity.class);
			// Started for a result so that onActivityResult can re-read the takeout setting, which
			// decides whether 我要开通 is enabled for 1001.
			startActivityForResult(intent, REQUEST_OPEN_TAKEOUT_CODE);
			break;
		case R.id.view_business_upload_inside_dish_btn:
			intent = new Intent(this, MenuManagerActivity.class);
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
		case R.id.view_goto_open_business_btn:
			// This tip button only closes the page, which returns to the previous screen.
			finish();
			break;
		case R.id.iv_edaisong_status_switch:
			// Turning the switch off needs confirmation in popCloseEdsDialog, while turning it on
			// is requested straight away.
			if (mDataPref.getEDaiSongSwitchStatus()) {
				popCloseEdsDialog();// 弹出关闭E代送提示对话框
			} else {
				// The "on" image is shown only after the server confirms (MODIFY_SWITCH_STATUS_SUCCESS). Until
				// then the switch stays drawn as off.
				iv_edaisong_status_switch
						.setBackgroundResource(R.drawable.tog_off_normal);
				setEdsSwitchStatus(true);
			}
			break;
		case R.id.view_apply_business_handle_btn:
			// For E代送, codes -1 and 2 open the registration form instead of sending a request; the
			// status is fetched again in onActivityResult.
			if (mBusinessInfo.getBusiness_id() == 1006) {
				if (mBusinessInfo.getBusiness_open_status_code() == -1
						|| mBusinessInfo.getBusiness_open_status_code() == 2) {// 申请业务或者重新申请
					intent = new Intent(this, ApplyRegEDaiSongActivity.class);
					startActivityForResult(intent, REQUEST_APPLY_EDS_CODE);
				} else {// 状态已经申请，点击取消
					popApplyDialog(mBusinessInfo.getBusiness_id(), "关闭");// 提示关闭E代送
				}
			} else {
				// Other businesses send apply_status 1 directly. Any other code leads to the close
				// dialog; refreshUI disables this button for code 0, so in practice that branch
				// fires for code 1.
				if (mBusinessInfo.getBusiness_open_status_code() == -1
						|| mBusinessInfo.getBusiness_open_status_code() == 2) {// 申请业务或者重新申请
					requestModityStatus(mBusinessInfo.getBusiness_id(), 1);
				} else {// 状态已经申请，点击取消
					popApplyDialog(mBusinessInfo.getBusiness_id(), "关闭");// 提示关闭 业务
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Looks up every view that refreshUI and setListener use. It must run before either of them,
	 * or their fields are still null.
	 */
	private void findView() {
		mBusinessStatusBarContainer = contentView
				.findViewById(R.id.view_business_status_bar_rl);
		mBusinessOpenSuccessStatusTv = (TextView) contentView
				.findViewById(R.id.view_business_open_success_status_tv);
		mBusinessOpenStatusTv = (TextView) contentView
				.findViewById(R.id.view_business_open_status_tv);
		mBusinessDeclareTv = (TextView) contentView
				.findViewById(R.id.view_business_declare);
		mTakeoutServeceSettingTipTv = contentView
				.findViewById(R.id.view_takeout_business_tip_tv);
		mTakeoutBusinessModelContainer = (View) contentView
				.findViewById(R.id.view_takeout_business_model_ll);
		mBusinessUploadTakeoutDishBtn = (View) contentView
				.findViewById(R.id.view_business_upload_takeout_dish_btn);
		mTakeoutServeceManagerBtn = (View) contentView
				.findViewById(R.id.view_takeout_servece_manager_btn);
		mTakeoutServeceStatusTv = (TextView) contentView
				.findViewById(R.id.view_takeout_servece_status_tv);
		mBusinessUploadInsideDishBtn = (View) contentView
				.findViewById(R.id.view_business_upload_inside_dish_btn);
		view_eds_business_tip_model_ll = (View) contentView
				.findViewById(R.id.view_eds_business_tip_model_ll);
		view_goto_open_business_btn = (View) contentView
				.findViewById(R.id.view_goto_open_business_btn);
		view_edaisong_success_show_container = (View) contentView
				.findViewById(R.id.view_edaisong_success_show_container);
		iv_edaisong_status_switch = (Button) contentView
				.findViewById(R.id.iv_edaisong_status_switch);
		mApplyBusinessHandleBtn = (Button) contentView
				.findViewById(R.id.view_apply_business_handle_btn);
	}

	private void setListener() {
		mTakeoutServeceManagerBtn.setOnClickListener(this);
		mBusinessUploadInsideDishBtn.setOnClickListener(this);
		mBusinessUploadTakeoutDishBtn.setOnClickListener(this);
		mApplyBusinessHandleBtn.setOnClickListener(this);
		view_goto_open_business_btn.setOnClickListener(this);
		iv_edaisong_status_switch.setOnClickListener(this);
	}

	/**
	 * Both extras are read as Serializable and cast; "list" is optional, and when it is missing
	 * mBusinessInfos stays null.
	 */
	private void init() {
		// 从intent中获取数据，决定显示界面
		mBusinessInfo = (BusinessInfo) getIntent().getSerializableExtra("data");
		mBusinessInfos = (ArrayList<BusinessInfo>) getIntent()
				.getSerializableExtra("list");

	}

	private void refreshUI() {
		String applyFailTip = "";
		// Only the 1001 and 1003 cases show these two views, so they are hidden first and every
		// redraw starts from the same state.
		mTakeoutBusinessModelContainer.setVisibility(View.GONE);
		mBusinessUploadInsideDishBtn.setVisibility(View.GONE);

		// This text follows the 申请中 prefix when the code is 0.
		String applytext = getString(R.string.business_applay_status_tip_1);

		String tempText, businessName = "";
		switch (mBusinessInfo.getBusiness_id()) {// 业务字段的id：1001 外卖
		case 1001:
			businessName = getString(R.string.business_name_1);
			mBusinessDeclareTv.setText(R.string.business_introduce_1);
			mBusinessOpenSuccessStatusTv
					.setText(getString(R.string.business_applay_status_tip_3,
							getString(R.string.business_name_1)));
			// A failure cause from the server wins over the generic template, which is filled with
			// the business's own name. The E代送 case below always uses the template.
			if (!TextUtils.isEmpty(mBusinessInfo.getBusiness_open_fail_cause())) {
				applyFailTip = mBusinessInfo.getBusiness_open_fail_cause();
			} else {
				applyFailTip = getString(R.string.business_applay_status_tip_2,
						"外卖");
			}
			mTakeoutBusinessModelContainer.setVisibility(View.VISIBLE);
			// Shows whether the takeout delivery settings exist; the same flag disables 我要开通
			// further down.
			if (mBusinessInfo.isTakeout_serveice_setting_status()) {
				mTakeoutServeceStatusTv.setText("已设置");
				mTakeoutServeceSettingTipTv.setVisibility(View.GONE);
			} else {
				mTakeoutServeceStatusTv.setText("未设置");
				mTakeoutServeceSettingTipTv.setVisibility(View.VISIBLE);
			}
			if (mBusinessInfo.getBusiness_open_status_code() == 1) {
				mBusinessUploadTakeoutDishBtn.setVisibility(View.VISIBLE);
			} else {
				mBusinessUploadTakeoutDishBtn.setVisibility(View.GONE);
			}
			break;
		case 1002:// 业务字段的id:1002 订台
			businessName = getString(R.string.business_name_3);
			mBusinessDeclareTv.setText(R.string.business_introduce_3);
			mBusinessOpenSuccessStatusTv
					.setText(getString(R.string.business_applay_status_tip_3,
							getString(R.string.business_name_3)));
			if (!TextUtils.isEmpty(mBusinessInfo.getBusiness_open_fail_cause())) {
				applyFailTip = mBusinessInfo.getBusiness_open_fail_cause();
			} else {
				applyFailTip = getString(R.string.business_applay_status_tip_2,
						"订台");
			}
			break;
		case 1003:// 业务字段的id:1003 内用 堂食
			businessName = getString(R.string.business_name_2);
			mBusinessDeclareTv.setText(R.string.business_introduce_2);
			mBusinessOpenSuccessStatusTv
					.setText(getString(R.string.business_applay_status_tip_3,
							getString(R.string.business_name_2)));
			if (!TextUtils.isEmpty(mBusinessInfo.getBusiness_open_fail_cause())) {
				applyFailTip = mBusinessInfo.getBusiness_open_fail_cause();
			} else {
				applyFailTip = getString(R.string.business_applay_status_tip_2,
						"堂食");
			}
			if (mBusinessInfo.getBusiness_open_status_code() == 1) {
				mBusinessUploadInsideDishBtn.setVisibility(View.VISIBLE);
			}
			break;
		case 1004:// 业务字段的id: 1004 收款
			businessName = getString(R.string.business_name_4);
			mBusinessDeclareTv.setText(R.string.business_introduce_4);
			mBusinessOpenSuccessStatusTv
					.setText(getString(R.string.business_applay_status_tip_3,
							getString(R.string.business_name_4)));
			if (!TextUtils.isEmpty(mBusinessInfo.getBusiness_open_fail_cause())) {
				applyFailTip = mBusinessInfo.getBusiness_open_fail_cause();
			} else {
				applyFailTip = getString(R.string.business_applay_status_tip_2,
						"收款");
			}
			break;
		case 1005:// 业务字段的id:1005 特卖
			businessName = getString(R.string.business_name_5);
			mBusinessDeclareTv.setText(R.string.business_introduce_5);
			mBusinessOpenSuccessStatusTv
					.setText(getString(R.string.business_applay_status_tip_3,
							getString(R.string.business_name_5)));
			if (!TextUtils.isEmpty(mBusinessInfo.getBusiness_open_fail_cause())) {
				applyFailTip = mBusinessInfo.getBusiness_open_fail_cause();
			} else {
				applyFailTip = getString(R.string.business_applay_status_tip_2,
						"特卖");
			}
			break;
		case 1006:// 业务字段的id:1006 E代送
			businessName = getString(R.string.business_name_6);
			mBusinessDeclareTv.setText(R.string.business_introduce_6);
			mBusinessOpenSuccessStatusTv
					.setText(getString(R.string.business_applay_status_tip_3,
							getString(R.string.business_name_6)));
			applyFailTip = getString(R.string.business_applay_status_tip_2,
					"E代送");
			break;
		}

		// Runs after the per-business texts and before the status bar and the button, so for E代送
		// the code they read is already mapped.
		refreshEdsStatus();

		// -1 (not applied) hides the whole status bar. Otherwise, 0 shows 申请中 plus applytext, 1
		// shows the success line, and any other code, such as 2, shows 申请失败 plus applyFailTip.
		if (mBusinessInfo.getBusiness_open_status_code() != -1) {
			mBusinessStatusBarContainer.setVisibility(View.VISIBLE);
			mBusinessOpenSuccessStatusTv.setVisibility(View.GONE);
			mBusinessOpenStatusTv.setVisibility(View.GONE);

			if (mBusinessInfo.getBusiness_open_status_code() == 0) {
				tempText = "申请中: ";

				setTipText(tempText, applytext, mBusinessOpenStatusTv);
				mBusinessOpenStatusTv.setVisibility(View.VISIBLE);
			} else if (mBusinessInfo.getBusiness_open_status_code() == 1) {// 申请成功
				mBusinessOpenSuccessStatusTv.setVisibility(View.VISIBLE);
			} else {
				// 申请失败
				tempText = "申请失败: ";
				setTipText(tempText, applyFailTip, mBusinessOpenStatusTv);
				mBusinessOpenStatusTv.setVisibility(View.VISIBLE);
			}
		} else {
			mBusinessStatusBarContainer.setVisibility(View.GONE);
		}

		// 启用申请按钮 默认启用
		mApplyBusinessHandleBtn.setEnabled(true);
		// The button is first re-enabled. Codes outside -1 to 2 match no case here, so the button
		// keeps the text and style from the previous redraw.
		switch (mBusinessInfo.getBusiness_open_status_code()) {
		case -1:// 尚未申请 我要开通：失效或可点击
			mApplyBusinessHandleBtn.setText("我要开通");
			mApplyBusinessHandleBtn.setTextColor(getResColor(R.color.text_color_white));
			mApplyBusinessHandleBtn.setBackgroundResource(R.drawable.btn_orders_submit_selector);
			// Example: takeout with code -1 and no delivery time set gets a grey, disabled button.
			// Returning OK from TakeoutBusinessActivity with the setting saved re-enables it
			// through onActivityResult.
			if (1001 == mBusinessInfo.getBusiness_id()
					&& !mBusinessInfo.isTakeout_serveice_setting_status()) {// 外卖未设置配送起止时间，对应的申请按钮失效
				mApplyBusinessHandleBtn.setEnabled(false);
				mApplyBusinessHandleBtn.setBackgroundResource(R.drawable.ic_orders_submit_dis);
				mApplyBusinessHandleBtn.setTextColor(getResColor(R.color.orders_takeout_hint_text_color));
			}
			break;
		case 0:// 申请中 等待中：失效
			mApplyBusinessHandleBtn.setText("我要开通");
			mApplyBusinessHandleBtn.setEnabled(false);// 无效
			mApplyBusinessHandleBtn.setBackgroundResource(R.drawable.ic_orders_submit_dis);
			mApplyBusinessHandleBtn.setTextColor(getResColor(R.color.orders_takeout_hint_text_color));
			break;
		case 1:// 申请成功
			// Code 1 turns the button into a close button labelled with businessName, using the
			// blue outline style and padding from two dimension resources.
			int padding = getResources().getDimensionPixelSize(
					R.dimen.orders_takeout_middle_margin);
			int sidePadding = getResources().getDimensionPixelSize(
					R.dimen.groupbuy_ll_et_marginTop);
			mApplyBusinessHandleBtn.setText(getString(
					R.string.business_applay_close_tip, businessName));
			mApplyBusinessHandleBtn
					.setBackgroundResource(R.drawable.bg_white_to_blue);
			mApplyBusinessHandleBtn.setTextColor(getResources()
					.getColorStateList(R.drawable.text_blue_to_white_style));
			mApplyBusinessHandleBtn.setPadding(sidePadding, padding, sidePadding, padding);
			// For E代送 the success container replaces the button, so turning E代送 off goes through
			// the switch. INVISIBLE keeps the button's layout space.
			if (mBusinessInfo.getBusiness_id() == 1006) {
				view_edaisong_success_show_container.setVisibility(View.VISIBLE);
				mApplyBusinessHandleBtn.setVisibility(View.INVISIBLE);
			} else {
				view_edaisong_success_show_container
						.setVisibility(View.INVISIBLE);
				mApplyBusinessHandleBtn.setVisibility(View.VISIBLE);
			}
			break;
		case 2:// 申请失败 重新申请：可点击
			mApplyBusinessHandleBtn.setText("再次申请开通");
			mApplyBusinessHandleBtn.setBackgroundResource(R.drawable.btn_orders_submit_selector);
			mApplyBusinessHandleBtn.setTextColor(getResColor(R.color.text_color_white));
			break;
		}
	}

	// 显示不同的颜色
	private void setTipText(String pre, String ext, TextView targetView) {
		// The prefix gets the colour and the 1.2x size, and the rest of the text stays plain. For
		// example, "申请中: " has 5 characters including the space, so the spans cover positions 0 to
		// 4.
		String resultText = pre + ext;
		SpannableString spannableString = new SpannableString(resultText);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(
				Color.parseColor("#8C9166"));
		RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.2f);
		spannableString.setSpan(colorSpan, 0, pre.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(sizeSpan, 0, pre.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		targetView.setText(spannableString);
	}

	// 修改指定的状态
	private void requestModityStatus(int businessID, int businessStatusCode) {
		// apply_status 1 asks to open the business (sent from onClick) and 2 asks to close it
		// (sent from popApplyDialog). The reply arrives as REQUEST_BUSINESS_APPLY_SUCCESS or
		// REQUEST_BUSINESS_APPLY_FAIL, and onHandleMessage closes the progress dialog shown here.
		BusinessApplyProtocol protocol = new BusinessApplyProtocol(this,
				getDefaultHandler());
		HashMap<String, String> input = new HashMap<String, String>();
		input.put("supplier_id", mDataPref.getSupplierId());
		input.put("business_id", String.valueOf(businessID));
		input.put("apply_status", String.valueOf(businessStatusCode));
		protocol.setInput(input);
		protocol.request();
		showProgressDialog(R.string.dialog_apply_business_tip);
	}

	private void requestEdsStatus() {// 请求eds的状态
		// Fetches the E代送 status without a progress dialog. The result arrives as
		// REQUEST_STATUS_SUCCESS with the raw code in arg1, or as REQUEST_STATUS_FAIL.
		QuestEdsStatusProtocol eprotocol = new QuestEdsStatusProtocol(this,
				getDefaultHandler());
		HashMap<String, String> einput = new HashMap<String, String>();
		einput.put("supplier_id", mDataPref.getSupplierId());
		eprotocol.setInput(einput);
		eprotocol.request();
	}

	// 修改eds开关状态
	public void setEdsSwitchStatus(boolean status) {
		// status is sent as "true" or "false". The local switch preference changes only when
		// MODIFY_SWITCH_STATUS_SUCCESS arrives in onHandleMessage.
		ModifyEdsSwitchStatusProtocol sprotocol = new ModifyEdsSwitchStatusProtocol(
				this, getDefaultHandler());
		HashMap<String, String> sinput = new HashMap<String, String>();
		sinput.put("supplier_id", mDataPref.getSupplierId());
		sinput.put("status", String.valueOf(status));
		sprotocol.setInput(sinput);
		sprotocol.request();
		showProgressDialog(R.string.loading);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled; a cancelled takeout or E代送 screen leaves the page
		// unchanged.
		if (requestCode == REQUEST_OPEN_TAKEOUT_CODE
				&& resultCode == Activity.RESULT_OK) {
			if (mBusinessInfo != null) {
				// The takeout setting flag is taken from mDataPref.getBusinessData(), and the
				// redraw then enables or disables 我要开通 for 1001.
				mBusinessInfo.setTakeout_serveice_setting_status(mDataPref
						.getBusinessData());
				refreshUI();
			}
		} else if (requestCode == REQUEST_APPLY_EDS_CODE
				&& resultCode == Activity.RESULT_OK) {
			// After the E代送 form returns OK, the status is fetched again. The result arrives as
			// REQUEST_STATUS_SUCCESS or REQUEST_STATUS_FAIL.
			requestEdsStatus();// 请求eds的状态
		}
	}

	/**
	 * 关闭E代送弹出的对话框
	 */
	private void popCloseEdsDialog() {
		// Confirming only sends the off request; the switch image changes when
		// MODIFY_SWITCH_STATUS_SUCCESS arrives.
		EtaokeDialog.Builder storeBuilder = new EtaokeDialog.Builder(this);
		View view = inflate(R.layout.pop_close_eds_business_apply);
		storeBuilder.setContentView(view);
		storeBuilder.setTitleVisible(false);
		storeBuilder.setBackgroundColor(getResColor(R.color.white));
		storeBuilder.setBottomBackgroundColor(getResColor(R.color.content_bg_color));
		storeBuilder.setPositiveButtonText("确认变更");
		storeBuilder.setNegativeButtonText(R.string.cancel);
		storeBuilder.setNegativeButtonTextColor(getResColor(R.color.text_color_gray_6));
		storeBuilder.setPositiveButtonListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				//修改开关状态
				setEdsSwitchStatus(false);
			}
		});
		storeBuilder.setNegativeButtonListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 什么也不做，用来关闭dialog
			}
		});
		EtaokeDialog dialog = storeBuilder.create();
		dialog.show();
	}

	/**
	 * 取消申请
	 * 
	 * @param id 业务字段的id
	 * @param status 变更的状态文字
	 */
	private void popApplyDialog(int id, String status) {
		// Maps the id to the name used in the dialog text. 1006 has no case here, so for it the
		// name stays an empty string.
		String name = "";
		switch (id) {// 业务字段的id：1001 外卖
		case 1001:
			name = "外卖";
			break;
		case 1002:// 业务字段的id:1002 订台
			name = "订台";
			break;
		case 1003:// 业务字段的id:1003 内用 堂食
			name = "堂食";
			break;
		case 1004:// 业务字段的id: 1004 收款
			name = "收款";
			break;
		case 1005:// 业务字段的id:1005 特卖
			name = "特卖";
			break;
		}
		EtaokeDialog.Builder storeBuilder = new EtaokeDialog.Builder(this);
		View view = inflate(R.layout.pop_close_business_apply);
		TextView statusTV = (TextView) view.findViewById(R.id.tv_apply_status);
		// The telephone button dials the number shown in its own label, trimmed.
		final Button telephone = (Button) view.findViewById(R.id.btn_telephone);
		statusTV.setText(getResources().getString(
				R.string.service_business_change, name, status));
		telephone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 拨打电话
				DialogUtil.callPhone(BusinessApplyActivity.this,
						telephone.getText().toString().trim());
			}
		});

		storeBuilder.setContentView(view);
		storeBuilder.setTitleVisible(false);
		storeBuilder.setBackgroundColor(getResColor(R.color.white));
		storeBuilder.setBottomBackgroundColor(getResColor(R.color.content_bg_color));
		storeBuilder.setPositiveButtonText("确认关闭");
		storeBuilder.setNegativeButtonText(R.string.cancel);
		storeBuilder.setNegativeButtonTextColor(getResColor(R.color.text_color_gray_6));
		// Confirming sends apply_status 2 for the current business, and the reply is handled like
		// any other apply reply in onHandleMessage.
		storeBuilder.setPositiveButtonListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 关闭业务
				requestModityStatus(mBusinessInfo.getBusiness_id(), 2);
			}
		});
		storeBuilder.setNegativeButtonListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 什么也不做，用来关闭dialog
			}
		});
		EtaokeDialog dialog = storeBuilder.create();
		dialog.show();
	}

}
