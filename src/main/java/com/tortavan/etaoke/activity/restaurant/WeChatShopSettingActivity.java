/*
 * Lets the user fill in shop settings (two domains, a title, a description, a business selection
 * list and up to four banner pictures) and submit them to a server. On creation it builds default
 * business entries if the intent carries none, names them by id, and requests the saved settings.
 * Each server reply arrives in onHandleMessage, which stores the returned WechatInfo and calls
 * refreshUI to fill the form and lock or unlock it. Tapping a banner slot records its index in
 * mCurrentClickPic and opens a pick dialog. The image is then cropped into a shared temp file,
 * shown, and uploaded, and the returned server path goes into mPicList at that index.
 * isPicSelecteting ignores further taps while a picture flow is open.
 */
package com.tortavan.etaoke.activity.restaurant;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.TitleBarActivity;
import com.tortavan.etaoke.activity.restaurant.adapter.WechatBusinessAdapter;
import com.tortavan.etaoke.camera.CropImageIntentBuilder;
import com.tortavan.etaoke.model.BusinessInfo;
import com.tortavan.etaoke.model.WechatBannerInfo;
import com.tortavan.etaoke.model.WechatInfo;
import com.tortavan.etaoke.net.protocol.BaseJson;
import com.tortavan.etaoke.net.protocol.UploadWechatShopBannerProtocol;
import com.tortavan.etaoke.net.protocol.WechatShopApplyOpenProtocol;
import com.tortavan.etaoke.net.protocol.WechatShopInfoReadProtocol;
import com.tortavan.etaoke.utils.DialogUtil;
import com.tortavan.etaoke.utils.DialogUtil.OnAlertSelectId;
import com.tortavan.etaoke.utils.FileUtils;
import com.tortavan.etaoke.utils.ImageTools;
import com.tortavan.etaoke.widget.CustomFillListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WeChatShopSettingActivity extends TitleBarActivity implements
		OnClickListener, OnAlertSelectId {

	/**
	 * Root of the inflated layout; findView looks every child view up from it, so it must be set
	 * before findView runs.
	 */
	private View contentView;
	private View mBusinessStatusBarContainer;
	private TextView mBusinessOpenSuccessStatusTv;
	private TextView mBusinessOpenStatusTv;
	private EditText mWechatTortavanDomainEt;
	private EditText mWechatWaimaiDomainEt;
	private CustomFillListView mWechatShopSettingBusinessSelectedLv;
	private ImageView mWechatShopSettingPic1;
	private ImageView mWechatShopSettingPic2;
	private ImageView mWechatShopSettingPic3;
	private ImageView mWechatShopSettingPic4;
	private Button mWechatShopCommitBtn;

	private WechatBusinessAdapter mAdapter;
	private List<BusinessInfo> mBusinessInfoList;
	private EditText mWechatTitleEt;
	private EditText mWechatDescribeEt;

	/**
	 * Set by refreshUI from whether a title is already saved.
	 */
	private boolean is_frist_setting = true;

	/**
	 * Last settings returned by the server; null until the first read succeeds, and while null
	 * every form control in onClick stays usable.
	 */
	private WechatInfo mWechatInfo;

	/**
	 * Snapshots of the four text fields taken when the commit button passes validation, read
	 * afterwards by submitWechatInfo.
	 */
	private String mWechatTortavanDomain;
	private String mWechatWaimaiDomain;
	private String mWechatTitle;
	private String mWechatDescribe;
	private LinearLayout view_wechat_preview_ll;
	private LinearLayout view_wechat_preview_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// init and initAdapter use views that findView assigns inside createContentView, so the
		// content view must already be built when they run.
		super.onCreate(savedInstanceState);
		setDefaultTitleBarTitle("微店设置");
		init();
		initAdapter();
		initValue();
	}

	@Override
	protected void onDestroy() {
		// Detaches the drawable from each of the four banner views before the activity is torn
		// down; the null check covers a destroy before findView built the list.
		for (int i = 0; mWechatBannerIvs != null && i < mWechatBannerIvs.size(); i++) {
			Drawable bitmap = mWechatBannerIvs.get(i).getDrawable();
			if ("hasPic".equals(mWechatBannerIvs.get(i))
					&& bitmap instanceof BitmapDrawable) {
				Bitmap bitmap2 = ((BitmapDrawable) bitmap).getBitmap();
				bitmap2.recycle();
			}
			mWechatBannerIvs.get(i).setImageDrawable(null);
		}
		super.onDestroy();
	}

	private void initAdapter() {
		mAdapter = new WechatBusinessAdapter(this);
		mWechatShopSettingBusinessSelectedLv.setAdapter(mAdapter);
	}

	private void initValue() {
		// Names must be applied before the adapter receives the list. The server read then starts
		// asynchronously and later replaces this list through refreshUI.
		handlerBusinessName();
		mAdapter.setData(mBusinessInfoList);
		readWechatInfo();
		isPicSelecteting = false;
	}

	private void init() {
		// Kept for the PHOTO_PICKED_WITH_DATA fallback, which reads the picked image through a
		// content stream.
		resolver = getContentResolver();

		File path = new File(ImageTools.TEMP_PATH);
		if (!path.exists()) {
			path.mkdirs();
		}

		// uploadFileName is static, so the name read here is whatever an earlier instance left
		// behind; its temp file is deleted before a fresh name is generated.
		oldFileName = uploadFileName;
		if (oldFileName != null && !"".equals(oldFileName)) {
			FileUtils.deleteFile(ImageTools.TEMP_PATH + oldFileName);
		}

		uploadFileName = FileUtils.newUploadFileName();

		// Same path the camera writes to and the crop step saves into, so each picture flow
		// overwrites this one file.
		tempFile = new File(ImageTools.TEMP_PATH + uploadFileName);
		// One slot per banner view, holding the server path of the uploaded image; slot index
		// equals the banner's image_no minus one.
		mPicList = new String[4];

		// Without a "data" extra, five placeholder entries are built with ids 1001 to 1005 and
		// open status -1, and only the first has the takeout setting switched on.
		mBusinessInfoList = (ArrayList<BusinessInfo>) getIntent()
				.getSerializableExtra("data");
		if (mBusinessInfoList == null) {
			mBusinessInfoList = new ArrayList<BusinessInfo>();
			for (int i = 0; i < 5; i++) {
				BusinessInfo businessInfo = new BusinessInfo();
				businessInfo.setBusiness_id((i + 1001));
				businessInfo.setBusiness_open_status_code(-1);
				if (i == 0) {
					businessInfo.setTakeout_serveice_setting_status(true);
				}
				mBusinessInfoList.add(businessInfo);
			}
		}
		mWechatTortavanDomainEt.setEnabled(true);
		mWechatWaimaiDomainEt.setEnabled(true);
		mWechatTitleEt.setEnabled(true);
		mWechatDescribeEt.setEnabled(true);
	}

	private void handlerBusinessName() {
		// Sets each entry's display name from a string resource chosen by its id; ids outside 1001
		// to 1005 keep whatever name they already carry.
		for (BusinessInfo businessInfo : mBusinessInfoList) {
			switch (businessInfo.getBusiness_id()) {
			case 1001:
				businessInfo.setBusiness_name(getString(R.string.wechat_business_name_1));
				break;

			case 1002:
				businessInfo.setBusiness_name(getString(R.string.wechat_business_name_3));
				break;

			case 1003:
				businessInfo.setBusiness_name(getString(R.string.wechat_business_name_2));
				break;

			case 1004:
				businessInfo.setBusiness_name(getString(R.string.wechat_business_name_4));
				break;

			case 1005:
				businessInfo.setBusiness_name(getString(R.string.wechat_business_name_5));
				break;

			default:
				break;
			}
		}
	}

	@Override
	public View createContentView() {
		// Besides inflating, this binds the views and listeners, so every view field is usable
		// once it returns.
		contentView = inflate(R.layout.activity_wechat_shops_setting);
		findView();
		setListener();
		return contentView;
	}

	private void findView() {
		mBusinessStatusBarContainer = contentView
				.findViewById(R.id.view_business_status_bar_rl);
		mBusinessOpenSuccessStatusTv = (TextView) contentView
				.findViewById(R.id.view_business_open_success_status_tv);
		mBusinessOpenStatusTv = (TextView) contentView
				.findViewById(R.id.view_business_open_status_tv);
		view_wechat_preview_ll = (LinearLayout) contentView
				.findViewById(R.id.view_wechat_preview_ll);
		view_wechat_preview_btn = (LinearLayout) contentView
				.findViewById(R.id.view_wechat_preview_btn);
		mWechatTortavanDomainEt = (EditText) contentView
				.findViewById(R.id.view_wechat_tortavan_domain);
		mWechatWaimaiDomainEt = (EditText) contentView
				.findViewById(R.id.view_wechat_waimai_domain);
		mWechatTitleEt = (EditText) contentView
				.findViewById(R.id.view_wechat_title_et);
		mWechatDescribeEt = (EditText) contentView
				.findViewById(R.id.view_wechat_describe_et);
		mWechatShopSettingBusinessSelectedLv = (CustomFillListView) contentView
				.findViewById(R.id.view_wechat_shops_setting_business_selected_lv);
		mWechatShopSettingPic1 = (ImageView) contentView
				.findViewById(R.id.view_wechat_shop_setting_pic_1);
		mWechatShopSettingPic2 = (ImageView) contentView
				.findViewById(R.id.view_wechat_shop_setting_pic_2);
		mWechatShopSettingPic3 = (ImageView) contentView
				.findViewById(R.id.view_wechat_shop_setting_pic_3);
		mWechatShopSettingPic4 = (ImageView) contentView
				.findViewById(R.id.view_wechat_shop_setting_pic_4);
		mWechatShopCommitBtn = (Button) contentView
				.findViewById(R.id.view_wechat_shop_setting_commit_btn);

		// Banner views span the screen width minus a margin on each side, at a 300:104 ratio.
		// Example: width 1080 and margin 20 give picWidth 1040 and picHeight 1040 * 104 / 300 =
		// 360 after integer division.
		int margin = getResources().getDimensionPixelSize(
				R.dimen.takeout_map_layout_margin_top);
		picWidth = getResources().getDisplayMetrics().widthPixels - margin * 2;
		picHeight = picWidth * 104 / 300;
		LayoutParams lp = new LayoutParams(picWidth, picHeight);
		lp.bottomMargin = margin;
		lp.rightMargin = margin;
		lp.leftMargin = margin;
		mWechatShopSettingPic1.setLayoutParams(lp);
		mWechatShopSettingPic2.setLayoutParams(lp);
		mWechatShopSettingPic3.setLayoutParams(lp);
		mWechatShopSettingPic4.setLayoutParams(lp);

		// List order fixes the slot indices: pic 1 is index 0 and pic 4 is index 3, matching
		// mCurrentClickPic and mPicList.
		mWechatBannerIvs = new ArrayList<ImageView>();
		mWechatBannerIvs.add(mWechatShopSettingPic1);
		mWechatBannerIvs.add(mWechatShopSettingPic2);
		mWechatBannerIvs.add(mWechatShopSettingPic3);
		mWechatBannerIvs.add(mWechatShopSettingPic4);
	}

	private void setListener() {
		view_wechat_preview_btn.setOnClickListener(this);
		mWechatShopSettingPic1.setOnClickListener(this);
		mWechatShopSettingPic2.setOnClickListener(this);
		mWechatShopSettingPic3.setOnClickListener(this);
		mWechatShopSettingPic4.setOnClickListener(this);
		mWechatShopCommitBtn.setOnClickListener(this);
	}

	/**
	 * 根据状态设置微店UI
	 */
	private void refreshUI() {
		// Does nothing until a read or apply reply has set mWechatInfo.
		if (mWechatInfo != null) {
			// The preview row is hidden first and shown again only for status 1.
			view_wechat_preview_ll.setVisibility(View.GONE);
			// Status -1 hides the whole status bar. Status 0 shows the under-review text and
			// status 1 the completed text; any other code shows the bar but leaves its texts as
			// they were.
			if (mWechatInfo.getWechat_shops_open_status_code() == -1) {
				mBusinessStatusBarContainer.setVisibility(View.GONE);
			} else {
				mBusinessStatusBarContainer.setVisibility(View.VISIBLE);
				if (mWechatInfo.getWechat_shops_open_status_code() == 0) {
					mBusinessOpenSuccessStatusTv.setVisibility(View.VISIBLE);
					mBusinessOpenStatusTv.setVisibility(View.VISIBLE);
					String perfix = "审核中: ";
					setTipText(perfix, "您的微店设置正在审核中...",
							mBusinessOpenStatusTv);
				} else if (mWechatInfo.getWechat_shops_open_status_code() == 1) {
					mBusinessOpenSuccessStatusTv.setVisibility(View.GONE);
					mBusinessOpenStatusTv.setVisibility(View.VISIBLE);
					String perfix = "已设置: ";
					setTipText(perfix, "您的微店设置已完成，不可更改。", mBusinessOpenStatusTv);
					view_wechat_preview_ll.setVisibility(View.VISIBLE);
				}
			}

			// The server's business list replaces the local one, and names are reapplied by id
			// before the adapter shows it.
			mBusinessInfoList = mWechatInfo.getBusiness_show_status_list();
			handlerBusinessName();
			mAdapter.setData(mBusinessInfoList);
			mAdapter.setWechatShopShowList(mWechatInfo
					.getApply_business_show_list());

			mWechatTortavanDomainEt.setText(mWechatInfo.getWechat_shops_domain());
			mWechatWaimaiDomainEt.setText(mWechatInfo.getWai_mai_domain());
			mWechatTitleEt.setText(mWechatInfo.getWechat_shops_title());
			mWechatDescribeEt.setText(mWechatInfo.getWechat_shops_describe());

			// A saved domain locks both domain fields; the later setEditMode call applies the same
			// rule to all four fields.
			if (!TextUtils.isEmpty(mWechatInfo.getWechat_shops_domain())) {
				mWechatTortavanDomainEt.setClickable(false);
				mWechatTortavanDomainEt.setFocusable(false);
				mWechatWaimaiDomainEt.setClickable(false);
				mWechatWaimaiDomainEt.setFocusable(false);
			} else {
				mWechatTortavanDomainEt.setClickable(true);
				mWechatTortavanDomainEt.setFocusable(true);
				mWechatWaimaiDomainEt.setClickable(true);
				mWechatWaimaiDomainEt.setFocusable(true);
			}

			// The title decides this flag; the button and title-field states set here are then
			// replaced by setEditMode below.
			if (!TextUtils.isEmpty(mWechatInfo.getWechat_shops_title())) {
				is_frist_setting = false;
				mWechatShopCommitBtn.setVisibility(View.GONE);

				mWechatTitleEt.setClickable(false);
				mWechatDescribeEt.setClickable(false);
				mWechatTitleEt.setFocusable(false);
				mWechatDescribeEt.setFocusable(false);

			} else {
				is_frist_setting = true;
				mWechatShopCommitBtn.setVisibility(View.VISIBLE);
				mWechatTitleEt.setClickable(true);
				mWechatDescribeEt.setClickable(true);
				mWechatTitleEt.setFocusable(true);
				mWechatDescribeEt.setFocusable(true);
			}

			// Fills the banner slots and mPicList from the saved banners before the edit mode is
			// fixed.
			showPic();

			// true-编辑模式 false-查看模式
			if (TextUtils.isEmpty(mWechatInfo.getWechat_shops_domain())) {
				setEditMode(true);
				mAdapter.setIsEditMode(true);
			} else {
				setEditMode(false);
				mAdapter.setIsEditMode(false);
			}
		}
	}

	/**
	 * 设置编辑状态
	 * 
	 * @param isEdited
	 */
	private void setEditMode(boolean isEdited) {
		// Applies one flag to clickability and focusability of all four text fields, and to the
		// commit button's visibility.
		mWechatTortavanDomainEt.setClickable(isEdited);
		mWechatTortavanDomainEt.setFocusable(isEdited);
		mWechatWaimaiDomainEt.setClickable(isEdited);
		mWechatWaimaiDomainEt.setFocusable(isEdited);

		mWechatTitleEt.setClickable(isEdited);
		mWechatDescribeEt.setClickable(isEdited);
		mWechatTitleEt.setFocusable(isEdited);
		mWechatDescribeEt.setFocusable(isEdited);

		if (isEdited) {
			mWechatShopCommitBtn.setVisibility(View.VISIBLE);
		} else {
			mWechatShopCommitBtn.setVisibility(View.GONE);
		}
	}

	private void setTipText(String perfix, String content, TextView prompt_tv) {
		// Only the prefix is coloured and enlarged 1.2 times. For "审核中: " that covers characters 0
		// to 5, leaving the content text in its normal style.
		String mPrompt = perfix + content;
		SpannableString spanString = new SpannableString(mPrompt);
		ForegroundColorSpan span = new ForegroundColorSpan(
				Color.parseColor("#8C9166"));
		RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1.2f);
		spanString.setSpan(span, 0, perfix.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		spanString.setSpan(relativeSizeSpan, 0, perfix.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		prompt_tv.setText(spanString);
	}

	/**
	 * 回显
	 */
	private void showPic() {
		// A null banner list leaves every slot as it is.
		if (mWechatInfo.getWechat_shops_banners() != null) {
			for (WechatBannerInfo wechatBannerInfo : mWechatInfo
					.getWechat_shops_banners()) {
				// image_no is 1-based. The first value outside 1 to 4 ends the whole loop, so
				// banners after it in the list are not shown either.
				int num = wechatBannerInfo.getImage_no() - 1;
				if (num > 3 || num < 0) {
					return;
				}
				if (!TextUtils.isEmpty(wechatBannerInfo.getImage_path())) {
					// mPicList keeps the stored image_path, which is what getPicJson submits; the
					// view loads the separate full image path.
					mPicList[num] = wechatBannerInfo.getImage_path();

					mWechatBannerIvs.get(num).setScaleType(ScaleType.FIT_XY);
					mImageLoader.displayImage(wechatBannerInfo.getFull_image_path(),
							mWechatBannerIvs.get(num), mOptions);
				} else {
					// A banner with an empty path shows the camera placeholder, as resetPic does.
					mWechatBannerIvs.get(num).setBackgroundColor(
							getResColor(R.color.content_bg_color));
					mWechatBannerIvs.get(num).setImageResource(
							R.drawable.img_camera_normal);
					mWechatBannerIvs.get(num).setScaleType(
							ScaleType.CENTER_INSIDE);
				}
			}
		}
	}

	/**
	 * 上传图片
	 */
	private void uploadPic() {
		// Sends the current temp file. The reply lands in onHandleMessage, which files the
		// returned path under whatever mCurrentClickPic holds at that moment.
		UploadWechatShopBannerProtocol mProtocol = new UploadWechatShopBannerProtocol(
				this, getDefaultHandler());
		mProtocol.setFilePath(ImageTools.TEMP_PATH
				+ uploadFileName);
		mProtocol.request();
	}

	/**
	 * 读数据
	 */
	private void readWechatInfo() {
		WechatShopInfoReadProtocol mProtocol = new WechatShopInfoReadProtocol(
				this, getDefaultHandler());
		HashMap<String, String> params = new HashMap<String, String>();
		// The supplier id from preferences is the only parameter; a progress dialog stays up until
		// onHandleMessage dismisses it.
		params.put("supplier_id", mDataPref.getSupplierId());
		mProtocol.setInput(params);
		mProtocol.request();
		showProgressDialog(R.string.loading);
	}

	/**
	 * 提交表单
	 */
	private void submitWechatInfo() {
		// Uses the field snapshots taken in onClick, not the live text, so those must be taken
		// right before this call.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("supplier_id", mDataPref.getSupplierId());
		param.put("wechat_shops_domain", mWechatTortavanDomain);
		// A null or empty second domain is sent as an empty string.
		param.put("wai_mai_domain",
				TextUtils.isEmpty(mWechatWaimaiDomain) ? ""
						: mWechatWaimaiDomain);
		param.put("wechat_shops_title", mWechatTitle);
		param.put("wechat_shops_describe", mWechatDescribe);
		// The adapter supplies the ids of the selected businesses.
		param.put("apply_business_show_list", mAdapter.getShowFunctionIDs());

		param.put("wechat_shops_banners", getPicJson());

		WechatShopApplyOpenProtocol mProtocol = new WechatShopApplyOpenProtocol(
				this, getDefaultHandler());
		mProtocol.setInput(param);
		mProtocol.request();
		showProgressDialog(R.string.dialog_setting);
	}

	/**
	 * True as soon as any slot holds a non-empty path; all four empty means false.
	 */
	private boolean isHasPic() {
		boolean isHasPic = false;
		for (String pic : mPicList) {
			if (!TextUtils.isEmpty(pic)) {
				isHasPic = true;
				break;
			}
		}
		return isHasPic;
	}

	/**
	 * Only filled slots are sent, each with image_no equal to its index plus one. Example: slots
	 * {"p1", "", "p3", ""} give two entries with image_no 1 and 3.
	 */
	private String getPicJson() {
		List<WechatBannerInfo> uploadBannerInfo = new ArrayList<WechatBannerInfo>();
		for (int i = 0; i < mPicList.length; i++) {
			if (!TextUtils.isEmpty(mPicList[i])) {
				WechatBannerInfo wechatBannerInfo = new WechatBannerInfo();
				wechatBannerInfo.setImage_no(i + 1);
				wechatBannerInfo.setImage_path(mPicList[i]);
				uploadBannerInfo.add(wechatBannerInfo);
			}
		}
		return BaseJson.toJson(uploadBannerInfo);
	}

	@Override
	protected void onHandleMessage(Message msg) {
		// Every reply closes the progress dialog, whichever request it answers.
		dismissProgressDialog();
		switch (msg.what) {
		case WechatShopInfoReadProtocol.REQUEST_INFO_SUCCESS:
			mWechatInfo = (WechatInfo) msg.obj;
			refreshUI();
			break;
		case WechatShopInfoReadProtocol.REQUEST_INFO_FAIL:
			String readErrorMsg = String.valueOf(msg.obj);
			// String.valueOf turns a null obj into "null", so both that text and empty text
			// suppress the toast.
			if (!TextUtils.isEmpty(readErrorMsg) && !"null".equals(readErrorMsg)) {
				showCenterToast(readErrorMsg,
						Toast.LENGTH_LONG);
			}
			break;
		// A successful apply returns the updated settings, which relock the form through
		// refreshUI.
		case WechatShopApplyOpenProtocol.APPLY_INFO_SUCCESS:
			mWechatInfo = (WechatInfo) msg.obj;
			refreshUI();
			showCenterToast("设置成功", Toast.LENGTH_LONG);
			break;
		case WechatShopApplyOpenProtocol.APPLY_INFO_FAIL:
			String tipMsg = String.valueOf(msg.obj);
			if (!TextUtils.isEmpty(tipMsg) && !"null".equals(tipMsg)) {
				showCenterToast(tipMsg, Toast.LENGTH_LONG);
			} else {
				showCenterToast("设置失败,请重试", Toast.LENGTH_LONG);
			}
			break;

		case UploadWechatShopBannerProtocol.UPLOAD_BANNER_SUCCESS:
			// Relies on mCurrentClickPic still naming the slot that started the upload.
			mPicList[mCurrentClickPic] = (String) msg.obj;
			break;
		case UploadWechatShopBannerProtocol.UPLOAD_BANNER_FAIL:
			// A failed upload empties the slot and restores its placeholder, so isHasPic no longer
			// counts it.
			resetPic();
			showCenterToast("上传失败", Toast.LENGTH_LONG);
			break;

		default:
			break;
		}
		// Ends any open picture flow whatever the reply was, allowing taps again.
		isPicSelecteting = false;
	}

	private boolean isPicSelecteting;
	private int mCurrentClickPic;
	private String[] mPicList;
	private List<ImageView> mWechatBannerIvs;

	@Override
	public void onClick(View v) {
		// Taps are ignored during a picture flow. Once a domain is saved, only the preview button
		// still responds; before any settings arrive, all controls do.
		if (!isPicSelecteting
				&& (v.getId() == R.id.view_wechat_preview_btn
						|| mWechatInfo == null
						|| TextUtils.isEmpty(mWechatInfo
								.getWechat_shops_domain()))) {
			switch (v.getId()) {
			case R.id.view_wechat_preview_btn:
				if (mWechatInfo != null) {
					Intent it = new Intent(this, WeChatShopPreviewActivity.class);
					// The preview address is built from the saved domain and handed to the preview
					// screen as the "url" extra.
					it.putExtra("url", "http://m."
							+ mWechatInfo.getWechat_shops_domain()
							+ ".weshop.example");
					startActivity(it);
				}
				break;
			case R.id.view_wechat_shop_setting_commit_btn:

				// Text is copied into fields here because submitWechatInfo reads these fields, not
				// the views.
				mWechatTitle = mWechatTitleEt.getText().toString();
				mWechatDescribe = mWechatDescribeEt.getText().toString();
				mWechatWaimaiDomain = mWechatWaimaiDomainEt.getText().toString();
				mWechatTortavanDomain = mWechatTortavanDomainEt.getText()
						.toString();

				// Checks run in this order and the first failure shows its toast and stops: title,
				// description, main domain, business selection, then at least one banner.
				if (TextUtils.isEmpty(mWechatTitle)) {
					showCenterToast("请输入微店标题", Toast.LENGTH_LONG);
					break;
				}

				if (TextUtils.isEmpty(mWechatDescribe)) {
					showCenterToast("请输入微店描述", Toast.LENGTH_LONG);
					break;
				}

				if (TextUtils.isEmpty(mWechatTortavanDomain)) {
					showCenterToast("请输入微店域名", Toast.LENGTH_LONG);
					break;
				}

				if (!mAdapter.isBusinessSelected()) {
					showCenterToast("请选择业务", Toast.LENGTH_LONG);
					break;
				}

				if (!isHasPic()) {
					showCenterToast("请上传横幅广告", Toast.LENGTH_LONG);
					break;
				}

				submitWechatInfo();

				break;

			case R.id.view_wechat_shop_setting_pic_1:
				// Each banner view sets its slot index before the menu opens; later steps through
				// the upload reply all use this index.
				mCurrentClickPic = 0;
				showPicHandleMenu();
				break;
			case R.id.view_wechat_shop_setting_pic_2:
				mCurrentClickPic = 1;
				showPicHandleMenu();
				break;
			case R.id.view_wechat_shop_setting_pic_3:
				mCurrentClickPic = 2;
				showPicHandleMenu();
				break;
			case R.id.view_wechat_shop_setting_pic_4:
				mCurrentClickPic = 3;
				showPicHandleMenu();
				break;

			default:
				break;
			}
		}
	}

	private void showPicHandleMenu() {
		// Opens the flow that blocks other taps. The boolean tells the dialog whether the slot
		// already holds an uploaded path.
		isPicSelecteting = true;
		if (TextUtils.isEmpty(mPicList[mCurrentClickPic])) {
			DialogUtil.showWechatPicSelectDialog(this, false, this);
		} else {
			DialogUtil.showWechatPicSelectDialog(this, true, this);
		}
	}

	@Override
	public void onClick(int mId, Object data) {
		// Dialog choices: 0 picks from gallery, 1 takes a photo, 2 clears the slot, and any other
		// id just closes the flow.
		switch (mId) {
		case 0:
			Intent pickIntent = new Intent();
			pickIntent.setType("image/*");
			pickIntent.setAction("android.intent.action.GET_CONTENT");
			Intent chooser = Intent.createChooser(pickIntent, "选择图片");
			// Gallery results come back as SELECT_PICKED_LOCALTION and then go through the crop
			// step.
			startActivityForResult(chooser, SELECT_PICKED_LOCALTION);
			break;
		case 1:
			try {
				Intent cameraintent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				cameraintent.putExtra("camerasensortype", 2);
				cameraintent.putExtra("autofocus", true); // 自动对焦
				cameraintent.putExtra("fullScreen", false);
				cameraintent.putExtra("showActionIcons", false);
				// The camera writes straight into the temp file, which the crop step later reads
				// as its source and overwrites.
				cameraintent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(tempFile));
				startActivityForResult(cameraintent, CAMERA_WITH_DATA);
			} catch (Exception e) {
				e.printStackTrace();
				// If the camera cannot start, the flow flag stays set.
				Toast.makeText(this, "启动照相程序失败", Toast.LENGTH_SHORT).show();
			}
			break;
		case 2:
			isPicSelecteting = false;
			resetPic();
			break;

		default:
			isPicSelecteting = false;
			break;
		}
	}

	private void resetPic() {
		// Empties the slot and shows the camera placeholder centred inside the view.
		mPicList[mCurrentClickPic] = "";
		mWechatBannerIvs.get(mCurrentClickPic).setBackgroundColor(
				getResColor(R.color.content_bg_color));
		mWechatBannerIvs.get(mCurrentClickPic).setImageResource(
				R.drawable.img_camera_normal);
		mWechatBannerIvs.get(mCurrentClickPic).setScaleType(
				ScaleType.CENTER_INSIDE);
	}

	/**
	 * Request codes: a gallery pick or a camera shot each start a crop, and the crop's result
	 * returns as PHOTO_PICKED_WITH_DATA.
	 */
	public static final int PHOTO_PICKED_WITH_DATA = 3021;
	public static final int SELECT_PICKED_LOCALTION = 3022;
	public static final int CAMERA_WITH_DATA = 3023;
	private ContentResolver resolver = null;
	private byte[] mContent;
	/**
	 * Bitmap decoded from the crop result, kept so release can recycle it.
	 */
	private Bitmap photo = null;
	/**
	 * Static, so the name outlives this instance and is read by the next init.
	 */
	public static String uploadFileName;
	private String oldFileName;
	private Drawable imageDrawable;

	private File tempFile;
	private int picWidth;
	private int picHeight;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap bitmap;
		switch (requestCode) {
		case PHOTO_PICKED_WITH_DATA:
		case SELECT_PICKED_LOCALTION:
		case CAMERA_WITH_DATA:
			// Only PHOTO_PICKED_WITH_DATA yields a bitmap; the other two codes start the crop and
			// return null, so handlerPicFile runs only on cropped images.
			bitmap = this.onActivityResult(this, requestCode, resultCode,
					data, 500);

			if (bitmap != null) {
				handlerPicFile(bitmap);
			}
			break;
		default:
			break;
		}
	}

	public void handlerPicFile(Bitmap bitmap) {
		if (bitmap != null) {

			// The size is measured on the temp file the crop wrote, not on the bitmap.
			float fileSize = ImageTools
					.getBitmapFilesize(ImageTools.TEMP_PATH
							+ uploadFileName);
			// A size of zero or less only ends the picture flow and shows no message. Only files
			// under 10 * 1024, in the units getBitmapFilesize returns, are shown and uploaded.
			if (fileSize > 0.0f) {
				if (fileSize < 10 * 1024) {
					// On success the flow stays open until the upload reply clears
					// isPicSelecteting.
					setBannerPic(bitmap);
					uploadPic();
				} else {
					showCenterToast(
							this.getResources().getString(
									R.string.check_picture_size_hint),
							Toast.LENGTH_SHORT);
					bitmap.recycle();
					isPicSelecteting = false;
				}
			} else {
				isPicSelecteting = false;
			}
		}
	}

	public void setBannerPic(Bitmap bitmap) {
		if (bitmap != null) {
			// FIT_XY stretches the cropped image over the whole slot, replacing the centred
			// placeholder.
			mWechatBannerIvs.get(mCurrentClickPic).setScaleType(ScaleType.FIT_XY);
			if (!TextUtils.isEmpty(mPicList[mCurrentClickPic])) {
				Drawable drawableTemp = mWechatBannerIvs.get(mCurrentClickPic)
						.getDrawable();
				if ("hasPic".equals(mWechatBannerIvs.get(mCurrentClickPic))
						&& drawableTemp instanceof BitmapDrawable) {
					Bitmap bt = ((BitmapDrawable) drawableTemp).getBitmap();
					bt.recycle();// 回收图片所占的内存
					mWechatBannerIvs.get(mCurrentClickPic).setImageBitmap(null);// 删除原来的图片
				}
			}
			// Marks the view as showing a local bitmap; the slot's path in mPicList is filled only
			// when the upload succeeds.
			mWechatBannerIvs.get(mCurrentClickPic).setTag("hasPic");
			imageDrawable = new BitmapDrawable(bitmap);
			BitmapDrawable bd = (BitmapDrawable) imageDrawable;
			mWechatBannerIvs.get(mCurrentClickPic).setImageBitmap(bd.getBitmap());
		}
	}

	public Bitmap onActivityResult(Activity act, int requestCode,
			int resultCode, Intent data, int size) {
		// Crop is always requested through this overload.
		return onActivityResult(act, requestCode, resultCode, data, size, true);
	}

	public Bitmap onActivityResult(Activity act, int requestCode,
			int resultCode, Intent data, int size, boolean isCrop) {
		Bitmap bitmap = null;
		// A cancelled or failed result ends the picture flow and returns null.
		if (resultCode != RESULT_OK) {
			isPicSelecteting = false;
			return bitmap;
		}
		// 裁剪结果的保存位置
		Uri imageFilePath = Uri.fromFile(new File(ImageTools.TEMP_PATH
				+ uploadFileName));
		Uri contentProviderUri;
		switch (requestCode) {
		case CAMERA_WITH_DATA:
			// 启动图像裁减
			contentProviderUri = imageFilePath;
			this.showCropImage(act, data, imageFilePath, contentProviderUri);
			break;
		case PHOTO_PICKED_WITH_DATA:
			// The crop result is read from the temp file first. If that cannot be decoded, the
			// returned Uri's bytes are read through the content resolver instead.
			photo = BitmapFactory.decodeFile(ImageTools.TEMP_PATH
					+ uploadFileName);
			try {
				if (photo == null) {
					contentProviderUri = data.getData();
					mContent = readStream(resolver.openInputStream(Uri
							.parse(contentProviderUri.toString())));
					photo = getPicFromBytes(mContent, null);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (photo != null) {
				bitmap = photo;
			}
			break;
		case SELECT_PICKED_LOCALTION:// 相册中图片
			Uri originalUri;
			try {
				// The chosen image's Uri becomes the crop source; the cropped output still goes to
				// the temp file.
				originalUri = data.getData();// 获取用户所选图片的Uri
				this.showCropImage(act, data, imageFilePath, originalUri);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

		return bitmap;
	}

	public void showCropImage(Activity act, Intent data,
			Uri cropImagePathUri, Uri sourceImageUri) {

		// Crops at the same 300:104 ratio as the banner views and outputs picWidth by picHeight
		// pixels, which is why findView must have set those sizes first.
		CropImageIntentBuilder cropImage = new CropImageIntentBuilder(300,
				104, picWidth, picHeight, cropImagePathUri);
		cropImage.setSourceImage(sourceImageUri);
		// Started on act, so the crop result returns through that activity's onActivityResult.
		act.startActivityForResult(cropImage.getIntent(act),
				PHOTO_PICKED_WITH_DATA);

	}

	/**
	 * Returns the media DATA column of the first row the query yields for the Uri.
	 */
	public String getPath(Activity act, Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = act.managedQuery(uri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		return path;
	}

	public static byte[] readStream(InputStream inStream) throws Exception {
		// Copies the stream in 1024-byte chunks until read returns -1, then closes both streams
		// and returns every byte read.
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;
	}

	public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
		// A null array gives null; options are applied only when supplied.
		if (bytes != null) {
			return opts != null ? BitmapFactory.decodeByteArray(bytes, 0,
					bytes.length, opts) : BitmapFactory.decodeByteArray(bytes,
					0, bytes.length);
		} else {
			return null;
		}
	}

	public void release() {
		// Recycles the bitmap kept from the last crop result, if one was decoded.
		if (photo != null) {
			photo.recycle();
		}
	}

}
