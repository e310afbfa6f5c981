/*
 * Loads a supplier's profile from the server, fills an editable form with it, and posts changes
 * back. While the record's check code is 3, it switches the form to a read-only view instead. On
 * creation it reads the region list cached in ProvinceFile, or requests it with
 * QueryRegionProtocol, caches the reply and then fetches the supplier with RestaurantInfoProtocol;
 * each network reply comes back as a Message that onHandleMessage turns into the next step. The
 * logo, business license and health license pictures share picCode, one temp file and a pair of
 * uploading/uploaded flags per picture, which other picks and the save button check. Saving runs
 * checkSupplierInfo into the shared bean, then registerSupplier, then checkAndOpenService, and
 * finishes with result 8200 once the service check succeeds.
 */
package com.tortavan.etaoke.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenvavan.pos.sdk.Photograph;
import cn.zenvavan.pos.sdk.Weipos;
import cn.zenvavan.pos.sdk.impl.WeiposImpl;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.tortavan.etaoke.R;
import com.tortavan.etaoke.app.TortavanApplication;
import com.tortavan.etaoke.model.CityInfo;
import com.tortavan.etaoke.model.CuisineType;
import com.tortavan.etaoke.model.ProvinceFile;
import com.tortavan.etaoke.model.ProvinceInfo;
import com.tortavan.etaoke.model.RestaurantInfoBean;
import com.tortavan.etaoke.model.TakeoutDispatchInfo;
import com.tortavan.etaoke.net.GeneralID;
import com.tortavan.etaoke.net.protocol.CheckAndOpenServiceSupplierInfoProtocol;
import com.tortavan.etaoke.net.protocol.QueryRegionProtocol;
import com.tortavan.etaoke.net.protocol.RestaurantInfoProtocol;
import com.tortavan.etaoke.net.protocol.UpdateSupplierInfoProtocol;
import com.tortavan.etaoke.net.protocol.UploadHealthLicensePhotoProtocol;
import com.tortavan.etaoke.net.protocol.UploadLicensePhotoProtocol;
import com.tortavan.etaoke.net.protocol.UploadSupplierImageProtocol;
import com.tortavan.etaoke.utils.DialogUtil;
import com.tortavan.etaoke.utils.FileUtils;
import com.tortavan.etaoke.utils.ImageTools;
import com.tortavan.etaoke.utils.LogUtils;
import com.tortavan.etaoke.utils.StorageUtils;
import com.tortavan.etaoke.utils.SystemUtils;
import com.tortavan.etaoke.utils.Tools;
import com.tortavan.etaoke.utils.ViewUtils;
import com.tortavan.etaoke.widget.ArrayWheelAdapter;
import com.tortavan.etaoke.widget.EtaokeDialog;
import com.tortavan.etaoke.widget.NumericWheelAdapter;
import com.tortavan.etaoke.widget.OnWheelScrollListener;
import com.tortavan.etaoke.widget.SelectPicDialog;
import com.tortavan.etaoke.widget.WheelView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * 供应商详情
 */

public class RestaurantInfoActivity extends TitleBarActivity implements View.OnClickListener, View.OnFocusChangeListener {

	/**
	 * Values stored in picCode when a picture area is tapped. They tell getCropPic and the
	 * pick/take buttons which of the three pictures the next image belongs to, since all three
	 * share one picker dialog and one temp file.
	 */
	public static final int IMG_SUPPLIER = 201;
	public static final int IMG_LICENSE = 202;
	public static final int IMG_HEALTH_LICENSE = 203;
	
	/**
	 * Minimum gap in milliseconds between two accepted taps on the save button. For example, with
	 * lastClickTime at 5000 a tap at 5600 gives 600, which is not over 1000, so the tap is
	 * dropped. A tap at 6100 gives 1100 and is accepted.
	 */
	public static final int MIN_CLICK_DELAY_TIME = 1000;
	/**
	 * Time of the last accepted save tap. It is updated only when a tap passes the gap check, so a
	 * burst of rapid taps cannot keep pushing the window forward.
	 */
	private long lastClickTime = 0;
	
	private TextView mRestaurantDetailTv;
	
	private EditText restaurantName, restaurantAddress, restaurantPhone;
	private ImageView restaurantImg;
	private LinearLayout restaurantNameLayout, restaurantPhoneLayout, licenseLayout, healthLicenseLayout;
	
	private LinearLayout cityLayout, provinceLayout;
	/**
	 * Display names of the chosen region, filled from the region list when the supplier loads or
	 * when the wheel dialog confirms. The read-only view uses them to prefix the address.
	 */
	private String currentProvinceName, currentCityName;
	/**
	 * Region codes sent on save. "0" is the fallback whenever the server gives no code, including
	 * null, the text "null" in any case, or blank.
	 */
	private String currentProvinceCode = "0", currentCityCode = "0";
	private TextView provinceText, cityText;
	private TableLayout areaLayout;
	
	private TextView licenseText, healthLicenseText;
	private ImageView license, healthLicense;
	/**
	 * Full-size license bitmaps kept so the enlarge dialog can show them. Each is recycled before
	 * it is replaced and again in onDestroy.
	 */
	private Bitmap licenseImageBitmap, healthLicenImageBitmap;
	/**
	 * Rounded logo built from a picked picture; it is recycled before a new one is made and on
	 * destroy.
	 */
	private Bitmap roundBitmap;
	private TextView saveTimeTV;
	private LinearLayout startTimeLayout, endTimeLayout;
	private TextView startTimeTV, endTimeTV;
	private ImageView addPhoneImg;
	private ImageView addTimeImg;
	
	private TableLayout newRestaurantPhoneLayout, newTimeLayout, timeTableLayout;
	private ImageView cuisinesIV;
	private TextView cuisinesTV;
	private TextView uploadTV;
	private RelativeLayout cuisinesLayout;
	
	private RelativeLayout restaurantOutAddressLayout;
	private RelativeLayout restaurantMapLayout;
	private TextView restaurantMapText;
	private ProgressBar loadingLicense, loadingHealthLicense;
	
	/**
	 * Phone text shared by loading, validation and resetSupplier. After validation it holds the
	 * main number followed by each extra row, joined by commas.
	 */
	String phoneName;
	
	/**
	 * Number of extra phone rows counted by the add button. ViewUtils returns the new count on
	 * each add, and DelListener lowers it on each delete.
	 */
	private int phoneTimes = 0;

	/**
	 * Number of extra business-time rows, kept the same way as phoneTimes but by addNewTimeLayout
	 * and TimeDelListener.
	 */
	private int dispatchTimes = 0;
	
	/**
	 * Map coordinate text for the address. It comes from the loaded bean or from the map screen's
	 * result, and it must be non-empty before a filled-in address passes validation.
	 */
	private String coordination;
	
	private Button saveBtn;
	
	/**
	 * Hour and minute currently chosen in the open time dialog. Each dialog opening resets them,
	 * and the wheel scroll listeners and the preselection step write them.
	 */
	private String hour;
	private String minute;
	
	private SelectPicDialog menuDialog;
	// 选中的值
	private int picCode;
	/**
	 * Screen size values from SystemUtils. Index 0 and index 1 serve as the maximum width and
	 * height for license image requests, and half of index 1 is passed to the picture menu dialog.
	 */
	private int[] resolutionArr;
	
	private View contentView;
	
	
	/**
	 * Picture service from the WeiPOS SDK. It is opened in onCreate and used by pickWeiPOSFile and
	 * takeWeiPOSPhoto; when it is null, those methods only show a toast.
	 */
	private Photograph mPhotograph;
	/**
	 * 标记供应商是否正在提交图片
	 */
	private boolean isRestaurantUploading;
	/**
	 * 是否提交成功
	 */
	private boolean isRestaurantUploaded;
	/**
	 * 营业执照图片是否正在上传
	 */
	private boolean isLicenseUploading;
	/**
	 * 营业执照图片是否上传成功
	 */
	private boolean isLicenseUploaded;
	
	/**
	 * 健康执照图片是否正在上传
	 */
	private boolean ishealthLicenseUploading;
	/**
	 * 健康执照图片是否上传成功
	 */
	private boolean ishealthLicenseUploaded;
	
	/**
	 * 省信息列表 
	 */
	private List<ProvinceInfo> provinceList;

	/**
	 * 城市信息列表
	 */
	private List<CityInfo> cityList;
	/**
	 * 菜系列表
	 */
	private List<CuisineType> cuisinesList;
	/**
	 * 记录上传图片后返回路径
	 */
	private String imagePath; 
	
	/**
	 * 营业执照返回的路径
	 */
	private String licensePath; 
	
	/**
	 * 健康执照返回的路径
	 */
	private String healthLicensePath; 
	
	/**
	 * 供应商详情类
	 */
	private RestaurantInfoBean bean;
	
	/**
	 * Business-time ranges. Index 0 comes from the fixed start/end fields and later entries from
	 * the added rows. Loading replaces this list with the bean's list, and validation clears and
	 * rebuilds it.
	 */
	private List<TakeoutDispatchInfo> startList = new ArrayList<TakeoutDispatchInfo>();
	
	/**
	 * 判断是否执行供应商状态，主要1:审核通过，2：审核失败
	 */
	private int restaurantStatus;
	
	/**
	 * Drawables captured just before the picker opens. getCropPic restores them when the picked
	 * file turns out empty, and onDestroy clears their callbacks.
	 */
	private Drawable restaurantImage, licenseImage, healthLicenseImage;
	
	/**
	 * 审核状态
	 */
	private int auditCode;
	/**
	 * Cached region data. It is loaded from storage in onCreate and rewritten whenever a fresh
	 * region query returns a non-empty list.
	 */
	private ProvinceFile province;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDefaultTitleBarTitle(getString(R.string.restaurant_info));
		// Screen size is read before any request, because later image requests and the picker
		// dialog index into this array.
		resolutionArr = SystemUtils.getResolution(this);
		
		// Chooses the first request. A usable cache goes straight to the supplier fetch; a missing
		// cache, an empty cache or any load exception fetches regions first, and the region reply
		// then starts the supplier fetch.
		try {
			province = ProvinceFile.load(this);
			if (province == null) {
				showProgressDialog(R.string.loading);
				QueryRegionProtocol protocol = new QueryRegionProtocol(this, getDefaultHandler());
				protocol.request();
			}else {
				// Only a non-empty cached list is trusted. An empty one is treated like no cache,
				// so the region query runs again.
				if (province.getProvinceList() != null && province.getProvinceList().size()>0) {
					provinceList = province.getProvinceList();
					showProgressDialog(R.string.loading);
					RestaurantInfoProtocol protocol = new RestaurantInfoProtocol(RestaurantInfoActivity.this, getDefaultHandler());
					HashMap<String, String> params = new HashMap<String, String>();
					String restaurantId = mDataPref.getSupplierId();
					params.put("supplier_id", restaurantId);
					protocol.setInput(params);
					protocol.request();
				}else {
					showProgressDialog(R.string.loading);
					QueryRegionProtocol protocol = new QueryRegionProtocol(this, getDefaultHandler());
					protocol.request();
				}
			}
		} catch (Exception e) {
			LogUtils.e(e.toString());
			showProgressDialog(R.string.loading);
			QueryRegionProtocol protocol = new QueryRegionProtocol(this, getDefaultHandler());
			protocol.request();
		}
		// When the stored login result is 1, the WeiPOS flag saved earlier decides whether to open
		// the Photograph service directly. Otherwise the SDK is first initialised, and its
		// callback records whether this is a WeiPOS device before opening the service.
		if (1 == mDataPref.getLoginResult()) {
			if (mDataPref.getIsWeipos()) {
				try {
					mPhotograph = WeiposImpl.as().openPhotograph();
				} catch (Exception e) {
					showCenterToast(getString(R.string.open_photograph_fail), Toast.LENGTH_SHORT);
					if (e.getMessage() != null) {
						LogUtils.e(e.getMessage());
					}
				}
			}
		}else {
			// On devices the SDK does not recognise, the flag is cleared at once, so the pick and
			// take-photo buttons skip the Photograph path.
			if (WeiposImpl.IsWeiposDevice(this)) {
				WeiposImpl.as().init(this, new Weipos.OnInitListener() {
					
					@Override
					public void onInitOk() {
						// 微POS机器，打开拍照服务
						mDataPref.setIsWeipos(true);
						try {
							mPhotograph = WeiposImpl.as().openPhotograph();
						} catch (Exception e) {
							showCenterToast(getString(R.string.open_photograph_fail), Toast.LENGTH_SHORT);
							if (e.getMessage() != null) {
								LogUtils.e(e.getMessage());
							}
						}
					}
					
					@Override
					public void onError(String message) {
						// 非微POS机器
						mDataPref.setIsWeipos(false);
						if (message != null) {
							LogUtils.e(message);
						}
					}
				});
			}else {
				mDataPref.setIsWeipos(false);
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Inflates the form and wires every view. This must run before any handler message arrives,
	 * because onHandleMessage and resetSupplier write straight into these fields.
	 */
	@Override
	public View createContentView() {
		contentView = inflate(R.layout.activity_restaurant_detail);
		restaurantImg = (ImageView) contentView.findViewById(R.id.img_supplier);
		restaurantName = (EditText) contentView.findViewById(R.id.et_restaurant_name);
		restaurantNameLayout = (LinearLayout) contentView.findViewById(R.id.ll_restaurant_name);
		restaurantPhone = (EditText) contentView.findViewById(R.id.et_restaurant_phone);
		restaurantPhoneLayout = (LinearLayout) contentView.findViewById(R.id.ll_restaurant_phone);
		addPhoneImg  = (ImageView) contentView.findViewById(R.id.iv_add_phone);
		newRestaurantPhoneLayout = (TableLayout) contentView.findViewById(R.id.ll_new_phone_layout);
		areaLayout = (TableLayout) contentView.findViewById(R.id.tl_province_and_city);
		provinceLayout = (LinearLayout) contentView.findViewById(R.id.ll_province_name);
		provinceText = (TextView) contentView.findViewById(R.id.tv_province_name);
		cityLayout = (LinearLayout) contentView.findViewById(R.id.ll_city_name);
		cityText = (TextView) contentView.findViewById(R.id.tv_city_name);
		restaurantAddress = (EditText) contentView.findViewById(R.id.et_restaurant_address);
		restaurantOutAddressLayout = (RelativeLayout) contentView.findViewById(R.id.rl_restaurant_out_address);
		restaurantMapLayout = (RelativeLayout) contentView.findViewById(R.id.rl_map_address);
		restaurantMapText = (TextView) contentView.findViewById(R.id.tv_mark_position);
		license = (ImageView) contentView.findViewById(R.id.iv_business_license);
		loadingLicense = (ProgressBar) contentView.findViewById(R.id.pb_business_license);
		licenseText = (TextView) contentView.findViewById(R.id.tv_large_license_pic);
		licenseLayout = (LinearLayout) contentView.findViewById(R.id.ll_business_license);
		
		healthLicense = (ImageView) contentView.findViewById(R.id.iv_health_license);
		loadingHealthLicense = (ProgressBar) contentView.findViewById(R.id.pb_health_license);
		healthLicenseText = (TextView) contentView.findViewById(R.id.tv_large_health_license_pic);
		healthLicenseLayout = (LinearLayout) contentView.findViewById(R.id.ll_health_license);
		uploadTV = (TextView) contentView.findViewById(R.id.tv_upload_str);
		
		timeTableLayout = (TableLayout) contentView.findViewById(R.id.tl_business_layout);
		saveTimeTV = (TextView) contentView.findViewById(R.id.tv_save_business);
		startTimeLayout = (LinearLayout) contentView.findViewById(R.id.ll_start_time);
		startTimeTV = (TextView) contentView.findViewById(R.id.tv_start_time);
		endTimeLayout = (LinearLayout) contentView.findViewById(R.id.ll_end_time);
		endTimeTV = (TextView) contentView.findViewById(R.id.tv_end_time);
		addTimeImg = (ImageView) contentView.findViewById(R.id.iv_add_time);
		newTimeLayout = (TableLayout) contentView.findViewById(R.id.tl_new_time_layout);
		cuisinesLayout = (RelativeLayout) contentView.findViewById(R.id.rl_cuisines_choose);
		cuisinesTV = (TextView) contentView.findViewById(R.id.tv_cuisines_content);
		cuisinesIV = (ImageView) contentView.findViewById(R.id.iv_cuisines_content);
		mRestaurantDetailTv = (TextView) contentView.findViewById(R.id.tv_restaurant_detail);
		saveBtn = (Button) contentView.findViewById(R.id.btn_save);
		
		// The picture menu receives this activity as its click listener, so its pick and
		// take-photo buttons come back through onClick as btn_pick_photo and btn_take_photo.
		menuDialog = new SelectPicDialog(this, this, mDataPref);
		restaurantName.setOnFocusChangeListener(this);
		restaurantPhone.setOnFocusChangeListener(this);
		restaurantAddress.setOnFocusChangeListener(this);
		// The two license areas react to focus as well as to clicks. onFocusChange turns a focus
		// gain in touch mode into a click, which matters once onClick has made them focusable in
		// touch mode.
		licenseLayout.setOnFocusChangeListener(this);
		healthLicenseLayout.setOnFocusChangeListener(this);
		
		provinceLayout.setOnClickListener(this);
		cityLayout.setOnClickListener(this);
		addPhoneImg.setOnClickListener(this);
		addTimeImg.setOnClickListener(this);
		restaurantImg.setOnClickListener(this);
		licenseText.setOnClickListener(this);
		healthLicenseText.setOnClickListener(this);
		restaurantMapLayout.setOnClickListener(this);
		startTimeLayout.setOnClickListener(this);
		endTimeLayout.setOnClickListener(this);
		licenseLayout.setOnClickListener(this);
		healthLicenseLayout.setOnClickListener(this);
		cuisinesLayout.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		return contentView;
	}
	
	/**
	 * Copies the loaded check code into auditCode and picks the form mode. Code 3 adds a suffix to
	 * the title and locks the form read-only through resetSupplier(false); any other code,
	 * including the 0 left when loading failed, opens edit mode.
	 */
	private void auditingOperation() {
		auditCode = restaurantStatus;
		if (3 == auditCode) {
			String titleName = "";
			titleName = getString(R.string.restaurant_info) + "（" + getString(R.string.check_business_doing_title) + "）";
			setDefaultTitleBarTitle(titleName);
			resetSupplier(false);
		}else {
			resetSupplier(true);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.et_restaurant_name:
			if (hasFocus) {
				restaurantNameLayout.setBackgroundResource(R.drawable.bg_edittext_focus);
				restaurantName.setSelection(restaurantName.length());
			}else {
				restaurantNameLayout.setBackgroundResource(R.drawable.bg_edit_content_normal);
			}
			break;
		case R.id.et_restaurant_address:
			if (hasFocus) {
				restaurantOutAddressLayout.setBackgroundResource(R.drawable.bg_edittext_focus);
				restaurantAddress.setSelection(restaurantAddress.length());
			}else {
				restaurantOutAddressLayout.setBackgroundResource(R.drawable.bg_edit_content_normal);
			}
			break;
		case R.id.et_restaurant_phone:
			if (hasFocus) {
				restaurantPhoneLayout.setBackgroundResource(R.drawable.bg_edittext_focus);
				restaurantPhone.setSelection(restaurantPhone.length());
			}else {
				restaurantPhoneLayout.setBackgroundResource(R.drawable.bg_edit_content_normal);
			}
			break;
		// After onClick makes this layout focusable in touch mode, the first tap only moves focus
		// to it. Calling performClick here makes that tap still open the picker.
		case R.id.ll_business_license:
			if (hasFocus && v.isInTouchMode()) {
				v.performClick();
			}
			break;
		case R.id.ll_health_license:
			if (hasFocus && v.isInTouchMode()) {
				v.performClick();
			}
			break;
		}
	}

	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		// Stores the server path for the logo so registerSupplier can send it. Setting the
		// uploaded flag lets the next pick or save clear the pending-upload gate.
		case 8238: // 上传供应商图片完成
			imagePath = (String) msg.obj;
			isRestaurantUploaded = true;
			dismissProgressDialog();
			break;
		// A failed upload also sets the uploaded flag, so the gate still opens. The bean's logo
		// path is cleared; the bean is created first when none exists yet.
		case 8239: // 上传失败
			dismissProgressDialog();
			isRestaurantUploaded = true;
			showCenterToast(getResources().getString(R.string.upload_pic_fail), Toast.LENGTH_SHORT);
			if (bean == null) {
				bean = new RestaurantInfoBean();
			}
			bean.setSupplierPath(null);
			break;
			
		case 8242: // 上传营业执照图片完成
			licensePath = (String) msg.obj;
			isLicenseUploaded = true;
			dismissProgressDialog();
			break;
		case 8243: // 上传营业执照图片失败
			dismissProgressDialog();
			isLicenseUploaded = true;
			showCenterToast(getResources().getString(R.string.upload_pic_fail), Toast.LENGTH_SHORT);
			if (bean == null) {
				bean = new RestaurantInfoBean();
			}
			bean.setLicensePath(null);
			break;
			
		case 8244: // 上传健康执照图片完成
			dismissProgressDialog();
			healthLicensePath = (String) msg.obj;
			ishealthLicenseUploaded = true;
			break;
		case 8245: // 上传健康执照图片失败
			dismissProgressDialog();
			ishealthLicenseUploaded = true;
			showCenterToast(getResources().getString(R.string.upload_pic_fail), Toast.LENGTH_SHORT);
			if (bean == null) {
				bean = new RestaurantInfoBean();
			}
			bean.setHealthLicensePath(null);
			break;
			
		// Saving succeeded. The saved name, address and phone are copied into preferences and the
		// detail flag is set. Only then is the service check sent, and its reply decides whether
		// the screen closes.
		case 12327: // 注册供应商信息成功
			dismissProgressDialog();
			if (bean != null) {
				String sAddress = bean.getAddress();
				mDataPref.setSupplierAddress(sAddress);
				String sName = bean.getSupplierName();
				mDataPref.setStoreName(sName);
				String sPhone = bean.getPhone();
				mDataPref.setSupplierTel(sPhone);
			}
			mDataPref.setSupplierDetail(true);
			//修改供应商信息成功，调用服务接口开启服务
			checkAndOpenService();
			break;
			
		//开通供应商服务正常
		case GeneralID.CHECK_SUPPLIER_SUCCESS:
			// When the reply carries a message, it is shown in a dialog and the screen closes with
			// result 8200 only when that dialog is confirmed. Without a message, a toast is shown
			// and the screen closes at once.
			dismissProgressDialog();
			if(msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
				DialogUtil.showTipContentDialog(RestaurantInfoActivity.this,
						msg.obj.toString(),
						"确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {

								//通知MainActivity更新供应商信息
								Intent intent = new Intent();
								setResult(8200, intent);
								finish();
							}
						});
			} else {
				showCenterToast(R.string.update_success, Toast.LENGTH_SHORT);
				//通知MainActivity更新供应商信息
				Intent intent = new Intent();
				setResult(8200, intent);
				finish();
			}
			break;
		// 请求失败
		case GeneralID.CHECK_SUPPLIER_FAILED:
			// A failure keeps the screen open so the user can edit and save again. The server text
			// is shown in a dialog when present, and a generic error toast otherwise.
			dismissProgressDialog();
			if(msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
				DialogUtil.showTipContentDialog(RestaurantInfoActivity.this,
						msg.obj.toString(),
						"确定",
						null);
			} else {
				showCenterToast(R.string.errorMsg, Toast.LENGTH_SHORT);
			}
			break;
		// 请求超时
		case 12330:
			// Submission timed out: the progress dialog is closed and a toast reports the submit
			// error, leaving the form as it is.
			dismissProgressDialog();
			showCenterToast(getResources().getString(R.string.message_sumbit_error), Toast.LENGTH_SHORT);
			break;
			
		case 12343: // 查询地区信息完成（获取省信息和城市信息及状态）
			// The region reply is cached only when it is non-empty. The supplier fetch is sent
			// either way, so the form still loads even when the region list is empty.
			provinceList = (List<ProvinceInfo>) msg.obj;
			if (provinceList != null && provinceList.size()>0) {
				try {
					province = new ProvinceFile();
					province.setProvinceList(provinceList);
					province.save(this);
				} catch (IOException e) {
					LogUtils.e(e.toString());
				}
			}
			// The progress dialog opened in onCreate stays up here, because the supplier reply
			// handler closes it.
			RestaurantInfoProtocol protocol = new RestaurantInfoProtocol(this, getDefaultHandler());
			HashMap<String, String> params = new HashMap<String, String>();
			String restaurantId = mDataPref.getSupplierId();
			params.put("supplier_id", restaurantId);
			protocol.setInput(params);
			protocol.request();
			break;
		case 12344: // 查询地区信息失败
			dismissProgressDialog();
			showCenterToast(getResources().getString(R.string.errorMsg), Toast.LENGTH_SHORT);
			break;
			
		case 100009: // 更新供应商当前信息
			dismissProgressDialog();
			// The license areas are made unclickable until each image has loaded or failed.
			// settingPic re-enables them from the image callbacks or straight away when no path
			// exists.
			licenseLayout.setClickable(false);
			healthLicenseLayout.setClickable(false);
			bean = (RestaurantInfoBean) msg.obj;
			if (bean != null) {
				String imageOnlinePath = bean.getSupplierPath();
				// The logo is fetched with a 300 by 300 maximum size and shown as a rounded copy.
				// The downloaded bitmap is recycled once the rounded version has been made.
				if (imageOnlinePath != null && !"".equals(imageOnlinePath)) {
					ImageRequest imageRequest = new ImageRequest(
							imageOnlinePath, 
							new Response.Listener<Bitmap>() {
								@Override
								public void onResponse(Bitmap response) {
									Bitmap roundImage = ImageTools.toRoundBitmap(response);
									if (!response.isRecycled()) {
										response.recycle();
										System.gc();
									}
									if (roundImage != null) {
										restaurantImg.setImageBitmap(roundImage);
									}
									
									RelativeLayout.LayoutParams imgParams;
									if (mDataPref.getIsWeipos()) {
										imgParams= new RelativeLayout.LayoutParams(dip2px(91),dip2px(91));
									}else {
										imgParams= new RelativeLayout.LayoutParams(dip2px(91),dip2px(91));
									}
									imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
									restaurantImg.setLayoutParams(imgParams);
								}
							},
							300, 300, Bitmap.Config.ARGB_8888,
							new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
								}
							});
					imageRequest.shouldCache();
					TortavanApplication.getInstance().getRequestQueue().add(imageRequest);
				}
				
				// The check code is kept for auditingOperation and also turned into the status
				// line: 0, 1, 2 and 3 map to the four labels, and any other value leaves only the
				// colon and the check info. For example, code 2 with info "x" shows "审核失败:x".
				restaurantStatus = bean.getCheckCode();
				StringBuilder sbuilder = new StringBuilder();
				switch (bean.getCheckCode()) {
				case 0:
					sbuilder.append("未完善");
					break;
				case 1:
					sbuilder.append("审核通过");
					break;
				case 2:
					sbuilder.append("审核失败");
					break;
				case 3:
					sbuilder.append("审核中");
					break;
				}
				sbuilder.append(":");
				sbuilder.append(bean.getCheckInfo());
				mRestaurantDetailTv.setText(sbuilder);
				
				// Non-empty names and addresses are also written to preferences; empty ones just
				// blank the field. The phone is copied to preferences whenever it is non-null.
				String supplierName = bean.getSupplierName();
				if (supplierName != null && !"".equals(supplierName)) {
					mDataPref.setStoreName(supplierName);
					restaurantName.setText(supplierName);
				}else {
					restaurantName.setText("");
				}
				phoneName = bean.getPhone();
				if(phoneName != null) {
					mDataPref.setSupplierTel(phoneName);
				}
				// The server's business-time list replaces the local one. resetSupplier later
				// reads it either to rebuild the rows or to build the read-only text.
				startList = bean.getDispatchList();
				// Codes are normalised before lookup, so a missing code becomes "0". A "0" that
				// matches no entry in provinceList leaves the region labels blank.
				currentProvinceCode = bean.getProvinceCode();
				if (currentProvinceCode == null || "null".equals(currentProvinceCode.toLowerCase().trim()) || "".equals(currentProvinceCode.trim())) {
					currentProvinceCode = "0";
				}
				currentCityCode = bean.getCityCode();
				if (currentCityCode == null || "null".equals(currentCityCode.toLowerCase().trim()) || "".equals(currentCityCode.trim())) {
					currentCityCode = "0";
				}
				// Finds the province by code, shows its name and loads its cities into cityList.
				// It then finds the city by code within that province only; both searches stop at
				// the first match.
				if (provinceList != null && provinceList.size()>0) {
					for (int i = 0; i < provinceList.size(); i++) {
						if (currentProvinceCode.equals(provinceList.get(i).getProvinceCode())) {
							currentProvinceName = provinceList.get(i).getProvinceName();
							if (currentProvinceName != null) {
								provinceText.setText(currentProvinceName);
							}
							cityList = provinceList.get(i).getCityInfoList();
							if (cityList != null && cityList.size()>0) {
								for (int j = 0; j < cityList.size(); j++) {
									if (currentCityCode.equals(cityList.get(j).getCityCode())) {
										currentCityName = cityList.get(j).getCityName();
										if (currentCityName != null) {
											cityText.setText(currentCityName);
										}
										break;
									}
								}
							}
							break;
						}
					}
				}
				// Any non-empty coordinate counts as already marked. An empty one shows the prompt
				// text, and checkSupplierInfo will block saving until the map screen returns a
				// coordinate.
				coordination = bean.getCoordination();
				if (coordination != null && !"".equals(coordination)) {
					restaurantMapText.setText(getString(R.string.markered));
				}else {
					restaurantMapText.setText(getString(R.string.need_fit));
				}
				
				// The chosen cuisines from the server become the working list that the cuisine
				// screen edits and registerSupplier sends.
				cuisinesList = bean.getChoosedCusinesList();
				updateCuisineText();
				
				String supplierAddress = bean.getAddress();
				if (supplierAddress != null && !"".equals(supplierAddress)) {
					mDataPref.setSupplierAddress(supplierAddress);
					restaurantAddress.setText(supplierAddress);
				}else {
					restaurantAddress.setText("");
				}
				
				// License images load at up to screen size, so the enlarge dialog can show them at
				// full size. Success and error both call settingPic so the spinner always ends and
				// the area becomes clickable.
				String licenseOnLinePath = bean.getLicensePath();
				if (licenseOnLinePath != null && !"".equals(licenseOnLinePath)) {
					
					ImageRequest imageRequest = new ImageRequest(
							licenseOnLinePath, 
							new Response.Listener<Bitmap>() {
								@Override
								public void onResponse(Bitmap response) {
									// The old bitmap is recycled before the new one takes its
									// place. The new one stays in licenseImageBitmap for the
									// enlarge dialog.
									settingPic(1);
									releaseLicenseBitmap();
									licenseImageBitmap = response;
									if (licenseImageBitmap != null) {
										license.setImageBitmap(licenseImageBitmap);
										LinearLayout.LayoutParams imgParams= new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
										license.setLayoutParams(imgParams);
									}
								}
							},
							resolutionArr[0], resolutionArr[1], Bitmap.Config.ARGB_8888,
							new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									settingPic(1);
								}
							});
					imageRequest.shouldCache();
					TortavanApplication.getInstance().getRequestQueue().add(imageRequest);
				}else {
					settingPic(1);
				}
				
				String healthLicenseOnLinePath = bean.getHealthLicensePath();
				if (healthLicenseOnLinePath != null && !"".equals(healthLicenseOnLinePath)) {
					
					ImageRequest imageRequest = new ImageRequest(
							healthLicenseOnLinePath, 
							new Response.Listener<Bitmap>() {
								@Override
								public void onResponse(Bitmap response) {
									settingPic(2);
									releasehealthLicenBitmap();
									healthLicenImageBitmap = response;
									if (healthLicenImageBitmap != null) {
										healthLicense.setImageBitmap(response);
										LinearLayout.LayoutParams imgParams= new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
										healthLicense.setLayoutParams(imgParams);
									}
								}
							},
							resolutionArr[0], resolutionArr[1], Bitmap.Config.ARGB_8888,
							new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									settingPic(2);
								}
							});
					imageRequest.shouldCache();
					TortavanApplication.getInstance().getRequestQueue().add(imageRequest);
				}else {
					settingPic(2);
				}
				
				// The check code is stored in preferences. requestSupplierInfo reads it back to
				// decide whether all three pictures are required.
				int code = bean.getCheckCode();
				mDataPref.setAuditCode(code);
			}else {
				// No bean came back: both spinners are hidden and both areas re-enabled.
				// auditingOperation below still runs, with restaurantStatus left at its previous
				// value.
				settingPic(3);
				showCenterToast(getResources().getString(R.string.errorMsg), Toast.LENGTH_SHORT);
			}
			// The mode switch runs after all fields are filled. resetSupplier reads phoneName,
			// startList and the region names that were just set.
			auditingOperation();
			dismissProgressDialog();
			break;
		case 100010: // 获取供应商信息失败
			dismissProgressDialog();
			// A failed fetch still ends both spinners and applies a mode, so the screen does not
			// stay stuck in loading.
			settingPic(3);
			auditingOperation();
			showCenterToast(getResources().getString(R.string.errorMsg), Toast.LENGTH_SHORT);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds a one-button notice. Confirming it closes the dialog, sets result 8200 and finishes,
	 * the same exit the save path takes.
	 */
	private void knowedDialog(){
		EtaokeDialog.Builder builder = new EtaokeDialog.Builder(RestaurantInfoActivity.this);
		builder.setTitleVisible(false);
		builder.setTextContent(getString(R.string.check_hint));
		builder.setPositiveButtonText(R.string.kown);
		builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				//通知MainActivity更新供应商信息
				Intent intent = new Intent();
				setResult(8200, intent);
				finish();
			}
		});
		builder.setNegativeButtonVisible(false);
		builder.create().show();
	}
	
	/**
	 * Flag 1 ends the business license spinner, 2 the health license spinner, and 3 both. Each
	 * shown area is made clickable again; any other flag changes nothing.
	 */
	private void settingPic(int settingFlag){
		if (settingFlag == 1) {
			licenseLayout.setClickable(true);
			loadingLicense.setVisibility(View.GONE);
			license.setVisibility(View.VISIBLE);
		}else if (settingFlag == 2) {
			healthLicenseLayout.setClickable(true);
			loadingHealthLicense.setVisibility(View.GONE);
			healthLicense.setVisibility(View.VISIBLE);
		}else if (settingFlag == 3) {
			licenseLayout.setClickable(true);
			healthLicenseLayout.setClickable(true);
			loadingLicense.setVisibility(View.GONE);
			license.setVisibility(View.VISIBLE);
			loadingHealthLicense.setVisibility(View.GONE);
			healthLicense.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save: // 保存供应商信息
			// Save taps go through the gap check above; only accepted taps call
			// requestSupplierInfo.
			long currentTime = Calendar.getInstance().getTimeInMillis();  
			if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {  
			    lastClickTime = currentTime;  
			    requestSupplierInfo();
			}  
			break;
			
		case R.id.img_supplier: // 选择供应商图片
			// The logo can be picked only when neither license is still uploading. A finished
			// upload has its flag pair reset here, so the gate opens for later picks too.
			if (isLicenseUploading) {
				if (!isLicenseUploaded) {
					showCenterToast(R.string.license_pic_loading, Toast.LENGTH_SHORT);
					break;
				}else {
					isLicenseUploading = false;
					isLicenseUploaded = false;
				}
			}
			if (ishealthLicenseUploading) {
				if (!ishealthLicenseUploaded) {
					showCenterToast(R.string.health_license_pic_loading, Toast.LENGTH_SHORT);
					break;
				}else {
					ishealthLicenseUploading = false;
					ishealthLicenseUploaded = false;
				}
			}
			dimissKeyboard();
			picCode = IMG_SUPPLIER;
			// The current logo drawable is kept before the menu opens, so getCropPic can put it
			// back if the pick produces an empty file.
			restaurantImage = restaurantImg.getDrawable();
			menuDialog.showDialog(0, resolutionArr[1] / 2, resolutionArr);
			break;
			
		case R.id.ll_province_name: // 选择省
			// The province wheel needs a loaded region list; without one, a toast explains the
			// failure instead of opening an empty dialog.
			if (provinceList != null && provinceList.size() >0) {
				popDialog(getString(R.string.province_position_setting), provinceText);
			}else {
				showCenterToast(getResources().getString(R.string.province_position_fail_toast), Toast.LENGTH_SHORT);
			}
			break;
		case R.id.ll_city_name: // 选择市
			// The city wheel needs a province already shown. It reloads cityList from the province
			// matching currentProvinceCode, and shows a toast when that province has no cities.
			String provinceStr = provinceText.getText().toString();
			if (provinceStr != null && !"".equals(provinceStr)) {
				if (provinceList != null && provinceList.size() >0) {
					for (int i = 0; i < provinceList.size(); i++) {
						if (currentProvinceCode.equals(provinceList.get(i).getProvinceCode())) {
							cityList = provinceList.get(i).getCityInfoList();
							break;
						}
					}
					if (cityList != null && cityList.size()>0) {
						popDialog(getString(R.string.city_position_setting), cityText);
					}else {
						showCenterToast(getResources().getString(R.string.city_position_fail_toast), Toast.LENGTH_SHORT);
					}
				}else {
					showCenterToast(getResources().getString(R.string.province_position_fail_toast), Toast.LENGTH_SHORT);
				}
			}else {
				showCenterToast(getResources().getString(R.string.province_position_toast), Toast.LENGTH_SHORT);
			}
			break;
		case R.id.rl_map_address: //进入地图
			// Opens the map screen with the current coordinate. Request code 8192 is matched in
			// onActivityResult, which accepts a new coordinate only with result code 8193.
			Intent mapIntent = new Intent(RestaurantInfoActivity.this, SupplierMapActivity.class);
			Bundle mapBundle = new Bundle();
			mapBundle.putString("currentCoordination", coordination);
			mapIntent.putExtras(mapBundle);
			startActivityForResult(mapIntent, 8192);
			break;
		case R.id.iv_add_phone: // 增加手机/电话
			// Adds another phone row only while fewer than two extra rows are counted; ViewUtils
			// returns the updated count.
			if (phoneTimes < 2) {
				phoneTimes = ViewUtils.addNewDispatchLayout(RestaurantInfoActivity.this, phoneTimes, newRestaurantPhoneLayout, "", new DelListener());
				
			}else {
				showCenterToast(getResources().getString(R.string.phone_stage_validate), Toast.LENGTH_SHORT);
			}
			break;
		case R.id.ll_start_time: // 选择营业时间
			popTimeDialog(getString(R.string.dlg_start_time), startTimeTV);
			break;
		case R.id.ll_end_time: // 选择营业结束时间
			popTimeDialog(getString(R.string.dlg_end_time), endTimeTV);
			break;
		case R.id.iv_add_time: // 增加营业时间
			// Adds another business-time row under the same two-row limit. Each row gets its own
			// start, end and delete listeners.
			if (dispatchTimes < 2) {
				dispatchTimes = ViewUtils.addNewTimeLayout(RestaurantInfoActivity.this, dispatchTimes, newTimeLayout, "", "", new SendStartTimeListener(), new SendEndTimeListener(), new TimeDelListener());
				
			}else {
				showCenterToast(getResources().getString(R.string.time_stage_validate), Toast.LENGTH_SHORT);
			}
			break;
		case R.id.rl_cuisines_choose: // 选择菜系
			// The current cuisine list goes to the cuisine screen as a parcelable list. A result
			// with code 8204 replaces it under the key "cuisineResult".
			Intent intent = new Intent(RestaurantInfoActivity.this, CuisineTypeActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("cuisines", (ArrayList<? extends Parcelable>) cuisinesList);
			intent.putExtras(bundle);
			startActivityForResult(intent, 8203);
			break;
		case R.id.tv_large_license_pic:
			// Enlarging is refused while the spinner still hides the image, and also while the
			// image is still the camera placeholder, meaning no license has been picked.
			if (license.getVisibility() != View.VISIBLE) {
				showCenterToast(R.string.map_waiting, Toast.LENGTH_SHORT);
				break;
			}else {
				if (license.getDrawable().getConstantState().equals(getResources().getDrawable(R.drawable.img_camera_normal).getConstantState())) {
					showCenterToast(R.string.business_license_hint, Toast.LENGTH_SHORT);
					break;
				}
			}
			// Moving focus to the text keeps the license layout from gaining focus on this tap, so
			// its focus handler does not also open the picker.
			licenseText.requestFocus();
			licenseText.requestFocusFromTouch();
			LayoutInflater inflater = LayoutInflater.from(this);  
	        View imgEntryView = inflater.inflate(R.layout.dialog_photo_entry, null); 
	        // Full-screen dialog showing the stored bitmap. A tap on the image, a tap outside or
	        // back closes it. If the bitmap is null, the layout's own image is shown.
	        final Dialog dialog = new Dialog(this,R.style.FullScreenDialog);  
	        ImageView img = (ImageView)imgEntryView.findViewById(R.id.large_image);
	        if (licenseImageBitmap != null) {
	        	img.setImageBitmap(licenseImageBitmap);
			}
	        dialog.setContentView(imgEntryView); 
	        dialog.show(); 
	        imgEntryView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					dialog.cancel();
				}
			});
	        dialog.setCancelable(true);  
	        dialog.setCanceledOnTouchOutside(true);
			break;
			
		case R.id.ll_business_license: // 选择营业执照图片
			// Picking the business license is blocked while the logo or the health license is
			// still uploading, using the same flag-pair rule as the logo area.
			if (isRestaurantUploading) {
				if (!isRestaurantUploaded) {
					showCenterToast(R.string.restaurant_pic_loading, Toast.LENGTH_SHORT);
					break;
				}else {
					isRestaurantUploading = false;
					isRestaurantUploaded = false;
				}
			}
			if (ishealthLicenseUploading) {
				if (!ishealthLicenseUploaded) {
					showCenterToast(R.string.health_license_pic_loading, Toast.LENGTH_SHORT);
					break;
				}else {
					ishealthLicenseUploading = false;
					ishealthLicenseUploaded = false;
				}
			}
			dimissKeyboard();
			licenseLayout.requestFocus();
			licenseLayout.requestFocusFromTouch();
			// Made focusable so that later first taps only gain focus; onFocusChange turns that
			// focus into a click.
			licenseLayout.setFocusable(true);
			licenseLayout.setFocusableInTouchMode(true);
			picCode = IMG_LICENSE;
			// The license drawable is saved for restoring after an empty pick; picCode sends the
			// result to the license branch of getCropPic.
			licenseImage = license.getDrawable();
			menuDialog.showDialog(0, resolutionArr[1] / 2, resolutionArr);
			break;
		case R.id.tv_large_health_license_pic:
			if (healthLicense.getVisibility() != View.VISIBLE) {
				showCenterToast(R.string.map_waiting, Toast.LENGTH_SHORT);
				break;
			}else {
				if (healthLicense.getDrawable().getConstantState().equals(getResources().getDrawable(R.drawable.img_camera_normal).getConstantState())) {
					showCenterToast(R.string.health_license_hint, Toast.LENGTH_SHORT);
					break;
				}
				
			}
			healthLicenseText.requestFocus();
			healthLicenseText.requestFocusFromTouch();
			LayoutInflater hInflater = LayoutInflater.from(this);  
	        View hView = hInflater.inflate(R.layout.dialog_photo_entry, null); 
	        final Dialog hdialog = new Dialog(this,R.style.FullScreenDialog);  
	        ImageView hImg = (ImageView)hView.findViewById(R.id.large_image);
	        if (healthLicenImageBitmap != null) {
	        	hImg.setImageBitmap(healthLicenImageBitmap);
			}
	        hdialog.setContentView(hView); 
	        hdialog.show(); 
	        hView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					hdialog.cancel();
				}
			});
	        hdialog.setCancelable(true);  
	        hdialog.setCanceledOnTouchOutside(true);
			break;
		case R.id.ll_health_license: // 选择健康执照图片
			if (isRestaurantUploading) {
				if (!isRestaurantUploaded) {
					showCenterToast(R.string.restaurant_pic_loading, Toast.LENGTH_SHORT);
					break;
				}else {
					isRestaurantUploading = false;
					isRestaurantUploaded = false;
				}
			}
			if (isLicenseUploading) {
				if (!isLicenseUploaded) {
					showCenterToast(R.string.license_pic_loading, Toast.LENGTH_SHORT);
					break;
				}else {
					isLicenseUploading = false;
					isLicenseUploaded = false;
				}
			}
			dimissKeyboard();
			healthLicenseLayout.requestFocus();
			healthLicenseLayout.requestFocusFromTouch();
			healthLicenseLayout.setFocusable(true);
			healthLicenseLayout.setFocusableInTouchMode(true);
			picCode = IMG_HEALTH_LICENSE;
			healthLicenseImage = healthLicense.getDrawable();
			menuDialog.showDialog(0, resolutionArr[1] / 2, resolutionArr);
			break;
		case R.id.btn_pick_photo: // 上传图片
			// Every branch here only acts on a WeiPOS device and writes the picked image to the
			// same temp file, whichever picture is being replaced.
			menuDialog.dismiss();
			if (IMG_SUPPLIER == picCode) {
				if (mDataPref.getIsWeipos()) {
					pickWeiPOSFile(ImageTools.TEMP_PATH+ SelectPicDialog.uploadFileName);
				}
			} else if (IMG_LICENSE == picCode) {
				if (mDataPref.getIsWeipos()) {
					pickWeiPOSFile(ImageTools.TEMP_PATH+ SelectPicDialog.uploadFileName);
				}
			}else if (IMG_HEALTH_LICENSE == picCode) {
				if (mDataPref.getIsWeipos()) {
					pickWeiPOSFile(ImageTools.TEMP_PATH+ SelectPicDialog.uploadFileName);
				}
			}
			break;
		case R.id.btn_take_photo: // 拍照
			menuDialog.dismiss();
			// Taking a photo first needs external storage; without it a long toast is shown and no
			// camera is opened.
			if (StorageUtils.isSDCardAvailable()) {
				if (IMG_SUPPLIER == picCode) {
					if (mDataPref.getIsWeipos()) {
						takeWeiPOSPhoto(ImageTools.TEMP_PATH
						+ SelectPicDialog.uploadFileName);
					}
				} else if (IMG_LICENSE == picCode) {
					if (mDataPref.getIsWeipos()) {
						takeWeiPOSPhoto(ImageTools.TEMP_PATH
						+ SelectPicDialog.uploadFileName);
					}
				}else if (IMG_HEALTH_LICENSE == picCode) {
					if (mDataPref.getIsWeipos()) {
						takeWeiPOSPhoto(ImageTools.TEMP_PATH
						+ SelectPicDialog.uploadFileName);
					}
				}
			}else {
				showCenterToast(R.string.have_not_SD_card, Toast.LENGTH_LONG);
			}
			break;
		}
	}
	
	@SuppressLint("NewApi")
	private void dimissKeyboard() {
			// Hides the soft keyboard before the picture menu opens, using the decor view's window
			// token; if no decor view exists yet, nothing is done.
			View view = getWindow().peekDecorView();
			if (view != null) {
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
	}
	
	/**
	 * 判断供应商修改内容是否合法以及是否有修改过图片，然后进行提交
	 */
	private void requestSupplierInfo() {
		// Saving waits until both license images have finished loading, since validation compares
		// their drawables against the placeholder.
		if (loadingHealthLicense.getVisibility() == View.VISIBLE || loadingLicense.getVisibility() ==View.VISIBLE) {
			showCenterToast(R.string.map_waiting, Toast.LENGTH_SHORT);
			return;
		}
		boolean isChecked = checkSupplierInfo();
		if (isChecked) { // 如果所填选项合法，则提交信息到服务器
			// Unless the stored check code is 1, all three pictures must differ from the camera
			// placeholder. A supplier with code 1 can save without them.
			if (mDataPref.getAuditCode() != 1) {
				if (restaurantImg.getDrawable().getConstantState().equals(getResources().getDrawable(R.drawable.img_camera_normal).getConstantState())) {
					showCenterToast(R.string.restaurant_logo_hint, Toast.LENGTH_SHORT);
					return;
				}
				if (license.getDrawable().getConstantState().equals(getResources().getDrawable(R.drawable.img_camera_normal).getConstantState())) {
					showCenterToast(R.string.business_license_hint, Toast.LENGTH_SHORT);
					return;
				}
				if (healthLicense.getDrawable().getConstantState().equals(getResources().getDrawable(R.drawable.img_camera_normal).getConstantState())) {
					showCenterToast(R.string.health_license_hint, Toast.LENGTH_SHORT);
					return;
				}
			}
			
			// A pending upload blocks saving. A finished one, success or failure, has its flags
			// reset so the next save is not blocked.
			if (isRestaurantUploading) { // 供应商图片是否正在处理图片还没上传完成
				if (!isRestaurantUploaded) {
					showCenterToast(R.string.restaurant_pic_loading, Toast.LENGTH_SHORT);
					return;
				}else {
					isRestaurantUploading = false;
					isRestaurantUploaded = false;
				}
			}
			if (isLicenseUploading) { // 营业执照是否正在处理图片
				if (!isLicenseUploaded) {
					showCenterToast(R.string.license_pic_loading, Toast.LENGTH_SHORT);
					return;
				}else {
					isLicenseUploading = false;
					isLicenseUploaded = false;
				}
			}
			if (ishealthLicenseUploading) { // 健康执照是否正在处理图片
				if (!ishealthLicenseUploaded) {
					showCenterToast(R.string.health_license_pic_loading, Toast.LENGTH_SHORT);
					return;
				}else {
					ishealthLicenseUploading = false;
					ishealthLicenseUploaded = false;
				}
			}
			registerSupplier();
		}
	}
	
	/**
	 * 检查用户填写的供应商信息合法性
	 */
	private boolean checkSupplierInfo() {
		// Validation also copies the values into the shared bean. A failure partway through leaves
		// the bean holding the fields accepted so far.
		if (bean == null) {
			bean = new RestaurantInfoBean();
		}
		String restaurantStr = restaurantName.getText().toString();
		// A name made only of spaces is rejected, but a name that passes is stored untrimmed.
		if (restaurantStr != null && !"".equals(restaurantStr.trim())) {
			bean.setSupplierName(restaurantStr);
		}else {
			showCenterToast(getString(R.string.supplier_enter_name), Toast.LENGTH_LONG);
			return false;
		}
		
		String provinceStr = provinceText.getText().toString();
		if (provinceStr != null && !"".equals(provinceStr)) {
		}else {
			showCenterToast(getResources().getString(R.string.province_position_toast), Toast.LENGTH_SHORT);
			return false;
		}
		
		String cityStr = cityText.getText().toString();
		if (cityStr != null && !"".equals(cityStr)) {
		}else {
			showCenterToast(getResources().getString(R.string.city_position_toast), Toast.LENGTH_SHORT);
			return false;
		}
		// An address without a map coordinate is rejected. The address is only stored once a
		// coordinate exists.
		String addressName = restaurantAddress.getText().toString();
		if (addressName != null && !"".equals(addressName)) {
			if (coordination == null || "".equals(coordination)) {
				showCenterToast(getString(R.string.restaurant_coordination_toast), Toast.LENGTH_LONG);
				return false;
			}
			bean.setAddress(addressName);
		}else {
			showCenterToast(getString(R.string.supplier_enter_address), Toast.LENGTH_LONG);
			return false;
		}
		phoneName = restaurantPhone.getText().toString();
		if (phoneName != null && !"".equals(phoneName)) {
		}else {
			showCenterToast(getString(R.string.supplier_enter_phone), Toast.LENGTH_LONG);
			return false;
		}
		//选择的多个电话号码
		for (int i = 0; i < newRestaurantPhoneLayout.getChildCount(); i++) {
			// Each extra row is read as TableRow, then LinearLayout, then EditText at child 0. One
			// blank row fails the whole check. For example, main "111" and rows "222" and "333"
			// give "111,222,333".
			TableRow tr = (TableRow) newRestaurantPhoneLayout.getChildAt(i);
			LinearLayout phoneLayout = (LinearLayout) tr.getChildAt(0);
			EditText phoneET= (EditText) phoneLayout.getChildAt(0);
			String phone = phoneET.getText().toString();
			if (phone != null && !"".equals(phone.trim())) {
				phoneName = phoneName+ "," + phone;
			}else {
				showCenterToast(R.string.supplier_enter_phone, Toast.LENGTH_SHORT);
				return false;
			}
		}
		
		bean.setPhone(phoneName);
		
		String startTimeText = startTimeTV.getText().toString();
		if (startTimeText != null && !"".equals(startTimeText)) {
		}else {
			showCenterToast(getString(R.string.supplier_enter_start_time), Toast.LENGTH_LONG);
			return false;
		}
		String endTimeText = endTimeTV.getText().toString();
		if (endTimeText != null && !"".equals(endTimeText)) {
		}else {
			showCenterToast(getString(R.string.supplier_enter_end_time), Toast.LENGTH_LONG);
			return false;
		}
		
		// The list is cleared in place, or created when the bean left it null, and rebuilt from
		// the screen on every validation.
		if (startList != null) {
			startList.clear();
		}else {
			startList = new ArrayList<TakeoutDispatchInfo>();
		}
		// The fixed fields always become index 0. Both times pass through Tools.formatShortTime,
		// the reverse of the convertShortTime used when the rows are shown.
		TakeoutDispatchInfo startInfo = new TakeoutDispatchInfo();
		String startTimeZone = Tools.formatShortTime(startTimeText);
		startInfo.setDispatchStartTime(startTimeZone);
		String endTimeZone= Tools.formatShortTime(endTimeText);
		startInfo.setDispatchEndTime(endTimeZone);
		startList.add(0, startInfo);
		
		// Rows are appended at j, counting up from 1, in screen order. A row with a blank start or
		// end time fails the whole check.
		for (int i = 0, j=1; i < newTimeLayout.getChildCount(); i++) {
			TableRow tr = (TableRow) newTimeLayout.getChildAt(i);
			LinearLayout startTimeLayout = (LinearLayout) tr.getChildAt(0);
			String startTimeStr = ((TextView) startTimeLayout.getChildAt(0)).getText().toString();
			if (startTimeStr != null && !"".equals(startTimeStr.trim())) {
			}else {
				showCenterToast(R.string.supplier_enter_start_time, Toast.LENGTH_SHORT);
				return false;
			}
			LinearLayout endTimeLayout = (LinearLayout) tr.getChildAt(1);
			String endTimeStr = ((TextView) endTimeLayout.getChildAt(0)).getText().toString();
			if (endTimeStr != null && !"".equals(endTimeStr.trim())) {
			}else {
				showCenterToast(R.string.supplier_enter_end_time, Toast.LENGTH_SHORT);
				return false;
			}
			TakeoutDispatchInfo dispatchInfo = new TakeoutDispatchInfo();
			startTimeStr= Tools.formatShortTime(startTimeStr);
			dispatchInfo.setDispatchStartTime(startTimeStr);
			endTimeStr = Tools.formatShortTime(endTimeStr);
			dispatchInfo.setDispatchEndTime(endTimeStr);
			startList.add(j, dispatchInfo);
			j++;
		}
		bean.setDispatchList(startList);
		
		// At least one cuisine is required; an empty or null list fails after all the other checks
		// have passed.
		if (cuisinesList != null && cuisinesList.size() != 0) {
			
		}else {
			showCenterToast(getString(R.string.restaurant_cuisine_toast), Toast.LENGTH_LONG);
			return false;
		}
		return true;
	}
	
	/**
	 * 供应商信息重新设置（true:修改模式   false:审核模式）
	 * @param isEditMode
	 */
	private void resetSupplier(boolean isEditMode){
		// Read-only mode: the inputs stop taking clicks and focus, lose hint and padding, and get
		// a white background. The region pickers, map entry, add buttons, upload text and save
		// button are hidden.
		if (!isEditMode) {
			restaurantImg.setClickable(false);
			restaurantImg.setFocusable(false);
			restaurantImg.setFocusableInTouchMode(false);
			
			restaurantName.setClickable(false);
			restaurantName.setFocusable(false);
			restaurantName.setFocusableInTouchMode(false);
			restaurantName.setHint("");
			restaurantName.setPadding(0, 0, 0, 0);
			restaurantNameLayout.setBackgroundResource(R.color.white);
			
			provinceLayout.setVisibility(View.GONE);
			
			cityLayout.setVisibility(View.GONE);
			
			restaurantMapLayout.setVisibility(View.GONE);
			
			restaurantAddress.setClickable(false);
			restaurantAddress.setFocusable(false);
			restaurantAddress.setFocusableInTouchMode(false);
			restaurantAddress.setHint("");
			restaurantAddress.setPadding(0, 0, 0, 0);
			// The read-only address shows the province and city names in front of the street text.
			// For example, names "A" and "B" with address "C" become "ABC".
			if (currentProvinceName != null && currentCityName != null && restaurantAddress.getText().toString() != null) {
				String detailAddress = currentProvinceName + currentCityName + restaurantAddress.getText().toString();
				restaurantAddress.setText(detailAddress);
			}
			restaurantOutAddressLayout.setBackgroundResource(R.color.white);
			
			restaurantPhone.setClickable(false);
			restaurantPhone.setFocusable(false);
			restaurantPhone.setFocusableInTouchMode(false);
			restaurantPhone.setHint("");
			restaurantPhone.setPadding(0, 0, 0, 0);
			restaurantPhoneLayout.setBackgroundResource(R.color.white);
			// Commas in the phone list become slashes for display. For example, "111,222" shows as
			// "111/222".
			if (bean != null) {
				phoneName = bean.getPhone();
			}
			if (phoneName != null) {
				if (phoneName.contains(",")) {
					String phoneStr = phoneName.replace(",", "/");
					restaurantPhone.setText(phoneStr);
				}else {
					restaurantPhone.setText(phoneName);
				}
			}
			newRestaurantPhoneLayout.setVisibility(View.GONE);
			addPhoneImg.setVisibility(View.GONE);
			
			// The editable time table is swapped for one text block built by convertBusinessLayout
			// from the bean's list.
			timeTableLayout.setVisibility(View.GONE);
			newTimeLayout.setVisibility(View.GONE);
			saveTimeTV.setVisibility(View.VISIBLE);
			if (bean != null) {
				startList =bean.getDispatchList();
			}
			String businessTimeList = convertBusinessLayout();
			saveTimeTV.setText(businessTimeList);
			saveTimeTV.setTextColor(getResources().getColor(R.color.black));
			LinearLayout.LayoutParams businessParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			businessParams.setMargins(dip2px(40), dip2px(10), 0, dip2px(20));
			saveTimeTV.setLayoutParams(businessParams);
			
			cuisinesIV.setVisibility(View.GONE);
			cuisinesLayout.setClickable(false);
			cuisinesLayout.setFocusable(false);
			cuisinesLayout.setFocusableInTouchMode(false);
			cuisinesLayout.setPadding(0, 0, 0, 0);
			cuisinesLayout.setBackgroundResource(R.color.white);
			
			uploadTV.setVisibility(View.GONE);
			licenseLayout.setClickable(false);
			licenseLayout.setFocusable(false);
			licenseLayout.setBackgroundResource(R.color.white);
			// Removing the listeners as well as clicks stops these layouts from opening the picker
			// through onFocusChange's performClick.
			licenseLayout.setOnClickListener(null);
			healthLicenseLayout.setClickable(false);
			healthLicenseLayout.setFocusable(false);
			healthLicenseLayout.setBackgroundResource(R.color.white);
			healthLicenseLayout.setOnClickListener(null);
			
			saveBtn.setVisibility(View.GONE);
		}else { 
			restaurantName.setClickable(true);
			restaurantName.setFocusable(true);
			restaurantName.setFocusableInTouchMode(true);
			restaurantName.setHint(getString(R.string.enter_supplier_name));
			restaurantNameLayout.setBackgroundResource(R.drawable.bg_edit_content_normal);
			
			restaurantOutAddressLayout.setBackgroundResource(R.drawable.bg_edit_content_normal);
			restaurantAddress.setClickable(true);
			restaurantAddress.setFocusable(true);
			restaurantAddress.setFocusableInTouchMode(true);
			restaurantAddress.setHint(getString(R.string.enter_supplier_detail_address));
			
			restaurantPhoneLayout.setBackgroundResource(R.drawable.bg_edit_content_normal);
			restaurantPhone.setClickable(true);
			restaurantPhone.setFocusable(true);
			restaurantPhone.setFocusableInTouchMode(true);
			restaurantPhone.setHint(getString(R.string.enter_supplier_phone));
			addPhoneImg.setVisibility(View.VISIBLE);
			newRestaurantPhoneLayout.setVisibility(View.VISIBLE);
			// Edit mode splits the comma list: the first number goes into the main field and each
			// later one becomes a row. The rows are cleared first so a second call does not
			// duplicate them.
			if (phoneName != null && !"".equals(phoneName)) {
				if (phoneName.contains(",")) {
					newRestaurantPhoneLayout.removeAllViews();
					String[] supplierPhoneArr = phoneName.split(",");
					if (supplierPhoneArr[0] != null) {
						restaurantPhone.setText(supplierPhoneArr[0]);
					}
					for (int i = 1; i < supplierPhoneArr.length; i++) {
						phoneTimes = ViewUtils.addNewDispatchLayout(RestaurantInfoActivity.this, phoneTimes, newRestaurantPhoneLayout, supplierPhoneArr[i], new DelListener());
					}
				}else {
					restaurantPhone.setText(phoneName);
				}
			}
			timeTableLayout.setVisibility(View.VISIBLE);
			newTimeLayout.setVisibility(View.VISIBLE);
			saveTimeTV.setVisibility(View.GONE);
			// Time rows are rebuilt from startList. Index 0 fills the fixed fields; each later
			// entry with both times set becomes a row, and a null entry is skipped.
			newTimeLayout.removeAllViews();
			if (startList != null) {
				for (int i = 0; i < startList.size(); i++) {
					TakeoutDispatchInfo timeInfo = startList.get(i);
					if (timeInfo != null) {
						String startTime = timeInfo.getDispatchStartTime();
						String sTime = Tools.convertShortTime(startTime);
						String endTime = timeInfo.getDispatchEndTime();
						String eTime = Tools.convertShortTime(endTime);
						if (i == 0) {
							if (sTime != null) {
								startTimeTV.setText(sTime);
							}
							if (eTime != null) {
								endTimeTV.setText(eTime);
							}
						}else {
							if (sTime != null && eTime != null) {
								dispatchTimes = ViewUtils.addNewTimeLayout(RestaurantInfoActivity.this, dispatchTimes, newTimeLayout, sTime, eTime, new SendStartTimeListener(), new SendEndTimeListener(), new TimeDelListener());
							}
						}
					}
				}
			}
		}
	}
	
    /**
     * Joins each entry with both times set as "start~end", separated by newlines, with none after
     * the last list index. For example, two entries give "A~B\nC~D".
     */
    private String convertBusinessLayout(){
    	String businessStr = "";
    	if (startList != null) {
    		for (int i = 0; i < startList.size(); i++) {
				TakeoutDispatchInfo timeInfo = startList.get(i);
				if (timeInfo != null) {
					String startTime = timeInfo.getDispatchStartTime();
					String sTime = Tools.convertShortTime(startTime);
					String endTime = timeInfo.getDispatchEndTime();
					String eTime = Tools.convertShortTime(endTime);
					if (sTime != null && eTime != null) {
						if (i < startList.size() -1) {
							businessStr = businessStr + (sTime + "~" + eTime + "\n");
						}else {
							businessStr = businessStr + (sTime + "~" + eTime);
						}
					}
				}
			}
		}
    	return businessStr;
    }
	
	/**
	 * Wheel dialog shared by province and city selection. The title string picks which list fills
	 * the wheel and which codes the confirm button updates, so both callers must pass exactly
	 * these resource titles.
	 */
	private void popDialog(final String title, final TextView text){
		EtaokeDialog.Builder builder = new EtaokeDialog.Builder(RestaurantInfoActivity.this);
		View dialogView = inflate(R.layout.wheel_layout_dialog);
		final WheelView wv =(WheelView)dialogView.findViewById(R.id.wv_numeric);
		ImageView upImg = (ImageView) dialogView.findViewById(R.id.iv_up_arrow);
		ImageView downImg = (ImageView) dialogView.findViewById(R.id.iv_down_arrow);
		upImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (wv.getCurrentItem() != 0) {
					wv.setCurrentItem(wv.getCurrentItem() -1, true);
				}
			}
		});
		downImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (wv.getCurrentItem() < wv.getAdapter().getItemsCount()) {
					wv.setCurrentItem(wv.getCurrentItem() + 1, true);
				}
			}
		});
		
		// Both wheels use the same width, read in pixels from a dimension resource and converted
		// to dp and back. Null names become empty strings, so list positions still line up with
		// list indexes.
		if (title.equals(getString(R.string.province_position_setting))) {
			float width = getResources().getDimension(R.dimen.takeout_wheelview_width);  
			LinearLayout.LayoutParams wvLayout = new LinearLayout.LayoutParams(dip2px(px2dip(width)),  
					LinearLayout.LayoutParams.WRAP_CONTENT);
			wv.setLayoutParams(wvLayout);
			String[] provinceArray = new String[provinceList.size()];
			String city = null;
			for (int i = 0; i < provinceList.size(); i++) {
				city = provinceList.get(i).getProvinceName();
				if (city != null) {
					provinceArray[i] = city;
				}else {
					provinceArray[i] = "";
				}
			}
			wv.setAdapter(new ArrayWheelAdapter<String>(provinceArray));
		}else if (title.equals(getString(R.string.city_position_setting))) {
			float width = getResources().getDimension(R.dimen.takeout_wheelview_width);  
			LinearLayout.LayoutParams wvLayout = new LinearLayout.LayoutParams(dip2px(px2dip(width)),  
					LinearLayout.LayoutParams.WRAP_CONTENT);
			wv.setLayoutParams(wvLayout);
			String[] cityArray = new String[cityList.size()];
			String city = null;
			for (int i = 0; i < cityList.size(); i++) {
				city = cityList.get(i).getCityName();
				if (city != null) {
					cityArray[i] = city;
				}else {
					cityArray[i] = "";
				}
			}
			wv.setAdapter(new ArrayWheelAdapter<String>(cityArray));
		}
		// Preselects the wheel item equal to the text already shown; with no match, the wheel
		// keeps its default position.
		String currentContent = text.getText().toString();
		if (currentContent != null) {
			int sumLen = wv.getAdapter().getItemsCount();
			for (int i = 0; i < sumLen; i++) {
				if (currentContent.equals(wv.getAdapter().getItem(i))) {
					wv.setCurrentItem(i);
					break;
				}
			}
		}
		builder.setContentView(dialogView);
		builder.setTitle(title);
		builder.setBackgroundColor(getResColor(R.color.white));
		builder.setBottomBackgroundColor(getResColor(R.color.content_bg_color));
		builder.setPositiveButtonText(R.string.good);
		builder.setNegativeButtonText(R.string.cancel);
		builder.setNegativeButtonTextColor(getResColor(R.color.text_color_gray_6));
		builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirm reads the list at the wheel position, so wheel positions must match list
				// indexes, as the array build above keeps them.
				String currentItem = wv.getAdapter().getItem(wv.getCurrentItem());
				if (currentItem != null) {
					if (title.equals(getString(R.string.province_position_setting))) {
						currentProvinceCode = provinceList.get(wv.getCurrentItem()).getProvinceCode();
						currentProvinceName = provinceList.get(wv.getCurrentItem()).getProvinceName();
						if (currentProvinceName != null) {
							text.setText(currentProvinceName);
						}
						// Changing the province resets the city to that province's first city, so
						// the codes saved later never pair a city with another province. A
						// province without cities keeps the old city.
						List<CityInfo> cityInfoList = provinceList.get(wv.getCurrentItem()).getCityInfoList();
						if (cityInfoList != null && cityInfoList.size()>0) {
							currentCityCode = cityInfoList.get(0).getCityCode();
							currentCityName = cityInfoList.get(0).getCityName();
							if (currentCityName != null) {
								cityText.setText(currentCityName);
							}
						}
					}else if (title.equals(getString(R.string.city_position_setting))) {
						currentCityCode = cityList.get(wv.getCurrentItem()).getCityCode();
						currentCityName = cityList.get(wv.getCurrentItem()).getCityName();
						if (currentCityName != null) {
							text.setText(currentCityName);
						}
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
	
	/**
	 * Time picker writing "HH:MM"-style text into the given TextView. The fixed fields and the
	 * added rows all use it, through SendStartTimeListener and SendEndTimeListener.
	 */
	private void popTimeDialog(final String title, final TextView text){
		EtaokeDialog.Builder builder = new EtaokeDialog.Builder(RestaurantInfoActivity.this);
		View dialogView = inflate(R.layout.wheel_time_layout_dialog);
		final WheelView HourWV =(WheelView)dialogView.findViewById(R.id.wv_hour_setting);
		ImageView hourUpImg = (ImageView) dialogView.findViewById(R.id.iv_hour_up_arrow);
		ImageView hourDownImg = (ImageView) dialogView.findViewById(R.id.iv_hour_down_arrow);
		// Hours run from 0 to 23, shown with two digits, so item text such as "07" can match the
		// hour part of existing text.
		HourWV.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		hourUpImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (HourWV.getCurrentItem() != 0) {
					HourWV.setCurrentItem(HourWV.getCurrentItem() -1, true);
				}
			}
		});
		hourDownImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (HourWV.getCurrentItem() < HourWV.getAdapter().getItemsCount()) {
					HourWV.setCurrentItem(HourWV.getCurrentItem() + 1, true);
				}
			}
		});
		// The chosen values are read only when scrolling finishes. The confirm button uses hour
		// and minute as they stand.
		OnWheelScrollListener hourScrollListener = new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				hour= HourWV.getAdapter().getItem(HourWV.getCurrentItem());
			}
		};
		HourWV.addScrollingListener(hourScrollListener);
		
		final WheelView MinuteWV =(WheelView)dialogView.findViewById(R.id.wv_minute_setting);
		// Minute choices come from a string array resource, so only minute text found in that
		// array can be preselected.
		String[] minuteArray = getResources().getStringArray(
				R.array.delivery_minute);
		MinuteWV.setAdapter(new ArrayWheelAdapter<String>(minuteArray));
		ImageView minuteUpImg = (ImageView) dialogView.findViewById(R.id.iv_minute_up_arrow);
		ImageView minuteDownImg = (ImageView) dialogView.findViewById(R.id.iv_minute_down_arrow);
		minuteUpImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MinuteWV.getCurrentItem() != 0) {
					MinuteWV.setCurrentItem(MinuteWV.getCurrentItem() -1, true);
				}
			}
		});
		minuteDownImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MinuteWV.getCurrentItem() < MinuteWV.getAdapter().getItemsCount()) {
					MinuteWV.setCurrentItem(MinuteWV.getCurrentItem() + 1, true);
				}
			}
		});
		OnWheelScrollListener minuteScrollListener = new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				minute= MinuteWV.getAdapter().getItem(MinuteWV.getCurrentItem());
			}
		};
		MinuteWV.addScrollingListener(minuteScrollListener);
		
		// Both wheels start at item 0, and hour and minute are set to match. Confirming without
		// scrolling therefore writes the first hour and first minute.
		HourWV.setCurrentItem(0);
		MinuteWV.setCurrentItem(0);
		hour = HourWV.getAdapter().getItem(0);
		minute = MinuteWV.getAdapter().getItem(0);
		String timeStr = text.getText().toString();
		// Existing text such as "09:30" is split on the colon, and each part is matched against
		// the wheel items to preselect them. Parts with no match leave that wheel at item 0.
		if (timeStr != null && timeStr.contains(":")) {
			String[] timeArr = timeStr.split(":");
			if (timeArr.length > 1) {
				if (timeArr[0] != null && timeArr[1] != null) {
					int hourLen = HourWV.getAdapter().getItemsCount();
					for (int i = 0; i < hourLen; i++) {
						if (timeArr[0].equals(HourWV.getAdapter().getItem(i))) {
							HourWV.setCurrentItem(i);
							hour = timeArr[0];
							break;
						}
					}
					int minuteLen = MinuteWV.getAdapter().getItemsCount();
					for (int j = 0; j < minuteLen; j++) {
						if (timeArr[1].equals(MinuteWV.getAdapter().getItem(j))) {
							MinuteWV.setCurrentItem(j);
							minute = timeArr[1];
							break;
						}
					}
				}
			}
		}
		
		builder.setContentView(dialogView);
		builder.setTitle(title);
		builder.setBackgroundColor(getResColor(R.color.white));
		builder.setBottomBackgroundColor(getResColor(R.color.content_bg_color));
		builder.setPositiveButtonText(R.string.good);
		builder.setNegativeButtonText(R.string.cancel);
		builder.setNegativeButtonTextColor(getResColor(R.color.text_color_gray_6));
		builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The text is only written when both parts are non-blank; cancel leaves the field
				// untouched.
				if (hour != null && !"".equals(hour.trim()) && minute != null && !"".equals(minute.trim())) {
					text.setText(hour+":"+minute);
						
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
	
	/**
	 * 注册供应商
	 */
	private void registerSupplier(){
		// Builds the update request from the bean that checkSupplierInfo just filled, plus the
		// region codes, the coordinate and the upload paths kept in fields.
		if (bean != null) {
			showProgressDialog(R.string.loading);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("supplier_ID", mDataPref.getSupplierId());
			params.put("channel", "MobileEtk");
			params.put("supplier_name", bean.getSupplierName());
			params.put("province_region_code", currentProvinceCode+"");
			params.put("city_region_code", currentCityCode+"");
			params.put("address", bean.getAddress());
			params.put("address_coordinate", coordination);
			List<TakeoutDispatchInfo> timeList = null;
			timeList = bean.getDispatchList();
			// Serialises the time list as a JSON array, for example
			// [{"open_start_time":"s","open_end_time":"e"}]. If the JSON build fails, the error is
			// logged and whatever was built so far is sent.
			JSONStringer jsonStringer = new JSONStringer();
			try {
				jsonStringer.array();
				if (timeList != null) {
					for (int i = 0; i < timeList.size(); i++) {
						jsonStringer.object()
						.key("open_start_time")
						.value(timeList.get(i).getDispatchStartTime())
						.key("open_end_time")
						.value(timeList.get(i).getDispatchEndTime())
						.endObject();
					}
				}
				jsonStringer.endArray();
			} catch (JSONException e) {
				Log.d("JSON ERROR", e.getMessage());
			}
			params.put("open_obj", jsonStringer.toString());
			params.put("phone", bean.getPhone());
			// Cuisine IDs are joined with commas and no trailing comma; for example IDs 3 and 7
			// give "3,7".
			String cuisinesID = "";
			for (int i = 0; i < cuisinesList.size(); i++) {
				if (i == cuisinesList.size() -1 ) {
					cuisinesID = cuisinesID + cuisinesList.get(i).getCuisineID();
				}else {
					cuisinesID = cuisinesID + cuisinesList.get(i).getCuisineID() + ",";
				}
			}
			params.put("cuisines", cuisinesID);
			// These paths are set only by upload replies in this screen, so pictures not
			// re-uploaded here are sent as null.
			params.put("picture_path", imagePath);
			params.put("license_path", licensePath);
			params.put("health_license_path", healthLicensePath);
			
			UpdateSupplierInfoProtocol registerProtocol = new UpdateSupplierInfoProtocol(this, getDefaultHandler());
			registerProtocol.setInput(params);
			registerProtocol.request();
		}
	}
	
	/**
	 * 资料提交后检查并开启供应商服务
	 */
	private void checkAndOpenService(){
		// Posts the supplier ID to the service check; its reply lands in the CHECK_SUPPLIER cases
		// of onHandleMessage.
		if (bean != null) {
			showProgressDialog(R.string.loading);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("supplierId", mDataPref.getSupplierId());
			CheckAndOpenServiceSupplierInfoProtocol p = new CheckAndOpenServiceSupplierInfoProtocol(this, getDefaultHandler());
			p.setInput(params);
			p.request();
			
		}
	}
	
	 /**
     * 微POS选择图片
     */
    private void pickWeiPOSFile(final String path) {

		// Replaces the Photograph result listener before picking, so the result goes to the
		// current picCode. Decoded images are saved to the temp path and handed to getCropPic;
		// null data is ignored.
		if (mPhotograph != null) {
			mPhotograph.setResultListener(new Photograph.OnResultListener() {
				@Override
				public void onResult(int result, byte[] data, String err) {
					if (data != null) {
						try {
							Bitmap image = BitmapFactory.decodeByteArray(data,
									0, data.length);
							if (image != null) {
								ImageTools.saveJPGE(image, path);
								getCropPic(image);
							}else {
								// Bytes that do not decode to a bitmap get the size hint toast,
								// and so does an exception while decoding or saving.
								showCenterToast(R.string.check_min_picture_size_hint, Toast.LENGTH_LONG);
							}
						}catch (Exception e) {
							LogUtils.e(e.getMessage());
							showCenterToast(R.string.check_min_picture_size_hint, Toast.LENGTH_LONG);
						}
						
					}
				}
			});
			mPhotograph.pickImage(true);
		} else { 
			showCenterToast(R.string.have_not_SD_card, Toast.LENGTH_LONG);
		}

	}
    
    /**
     * 微POS拍照
     */
    private void takeWeiPOSPhoto(final String path) {
    	
		// Same flow as pickWeiPOSFile, but it opens the camera instead of the image picker.
		if (mPhotograph != null) {
			mPhotograph.setResultListener(new Photograph.OnResultListener() {
				@Override
				public void onResult(int result, byte[] data, String err) {
					if (data != null) {
						try {
							Bitmap image = BitmapFactory.decodeByteArray(data,
									0, data.length);
							if (image != null) {
								ImageTools.saveJPGE(image, path);
								getCropPic(image);
							}else {
								showCenterToast(R.string.check_min_picture_size_hint, Toast.LENGTH_LONG);
							}
						}catch (Exception e) {
							LogUtils.e(e.getMessage());
							showCenterToast(R.string.check_min_picture_size_hint, Toast.LENGTH_LONG);
						}
					}
				}
			});
			mPhotograph.takePicture(true);
		} else {
			showCenterToast(R.string.have_not_SD_card, Toast.LENGTH_LONG);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap bitmap = null;
		Bundle bundle = null;
		switch (requestCode) {
		
		//选择本地照片、拍照
		case 3021:
		case 3022:
		case 3023:
			// Results for request codes 3021 to 3023 go to the picture menu, which returns a
			// bitmap or null. A bitmap is handled by getCropPic, just like the WeiPOS path.
			bitmap = menuDialog.onActivityResult(this, requestCode, resultCode, data, 500);
			if (bitmap != null) {
				getCropPic(bitmap);
			}
			break;
		case 8192:
			bundle = null;
			// The coordinate is taken only for result code 8193 with extras present; the marked
			// label then updates even if the returned value is null.
			if(resultCode == 8193) {
				if(data != null) {
					bundle = data.getExtras();
					if(bundle != null) {
						coordination = bundle.getString("coordination");
						restaurantMapText.setText(getString(R.string.markered));
					}
				}
			}
			break;
		case 8203:
			bundle = null;
			// The cuisine list is replaced only for result 8204 with extras. The label is rebuilt
			// from the new list straight away.
			if (resultCode == 8204) {
				if (data != null) {
					bundle = data.getExtras();
					if (bundle != null) {
						cuisinesList = bundle.getParcelableArrayList("cuisineResult");
						updateCuisineText();
					}
				}
			}
			break;
		}
	}
	
	/**
	 * Checks the temp file's size from ImageTools. Above zero and below 10*1024, the picture is
	 * shown and its upload starts with the uploading flag set. At the limit or above, only a toast
	 * is shown. At zero, the drawable saved before picking is put back.
	 */
	private void getCropPic(Bitmap bitmap){
		if (IMG_SUPPLIER == picCode) {
			float picSize = ImageTools.getBitmapFilesize(ImageTools.TEMP_PATH + SelectPicDialog.uploadFileName);
			if (picSize > 0) {
				if (picSize < (10*1024)) {
					releaseRoundBitmap();
					// The logo is shown rounded and the source bitmap is recycled. On WeiPOS it is
					// sized 160 dp square, otherwise 91 dp, centred in its parent.
					roundBitmap = ImageTools.toRoundBitmap(bitmap);
					if (!bitmap.isRecycled()) {
						bitmap.recycle();
						System.gc();
					}
					if (roundBitmap != null) {
						restaurantImg.setImageBitmap(roundBitmap);
					}
					RelativeLayout.LayoutParams imgParams;
					if (mDataPref.getIsWeipos()) {
						imgParams= new RelativeLayout.LayoutParams(dip2px(160),dip2px(160));
					}else {
						imgParams= new RelativeLayout.LayoutParams(dip2px(91),dip2px(91));
					}
					imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					restaurantImg.setLayoutParams(imgParams);
					
					// Raising the uploading flag now makes other picks and save wait until the
					// 8238 or 8239 reply sets the uploaded flag.
					isRestaurantUploading = true;
					UploadSupplierImageProtocol protocol = new UploadSupplierImageProtocol(this, getDefaultHandler());
					protocol.setFilePath(ImageTools.TEMP_PATH + SelectPicDialog.uploadFileName);
					protocol.request();
				}else {
					showCenterToast(getResources().getString(R.string.check_picture_size_hint), Toast.LENGTH_SHORT);
				}
			}else {
				if (restaurantImage != null) {
					restaurantImg.setImageDrawable(restaurantImage);
				}else {
					restaurantImg.setImageResource(R.drawable.camera_photo_style);
				}
			}
		}else if (IMG_LICENSE == picCode) {
			float picSize = ImageTools.getBitmapFilesize(ImageTools.TEMP_PATH + SelectPicDialog.uploadFileName);
			if (picSize > 0) {
				if (picSize < (10*1024)) {
					releaseLicenseBitmap();
					// The license keeps the picked bitmap itself, unrecycled, because the enlarge
					// dialog shows it later. The upload starts only when the bitmap is non-null.
					licenseImageBitmap = bitmap;
					if (licenseImageBitmap != null) {
						license.setImageBitmap(licenseImageBitmap);
						LinearLayout.LayoutParams imgParams= new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
						license.setLayoutParams(imgParams);
						isLicenseUploading = true;
						UploadLicensePhotoProtocol protocol = new UploadLicensePhotoProtocol(this, getDefaultHandler());
						protocol.setFilePath(ImageTools.TEMP_PATH + SelectPicDialog.uploadFileName);
						protocol.request();
					}
				}else {
					showCenterToast(getResources().getString(R.string.check_picture_size_hint), Toast.LENGTH_SHORT);
				}
			}else {
				// Restores the saved drawable; if it was the placeholder, the placeholder resource
				// is set again. With nothing saved, the placeholder is used.
				if (licenseImage != null) {
					license.setImageDrawable(licenseImage);
					if (license.getDrawable().getConstantState().equals(getResources().getDrawable(R.drawable.img_camera_normal).getConstantState())) {
						license.setImageResource(R.drawable.img_camera_normal);
					}
				}else {
					license.setImageResource(R.drawable.img_camera_normal);
				}
			}
		}else if (IMG_HEALTH_LICENSE == picCode) {
			float picSize = ImageTools.getBitmapFilesize(ImageTools.TEMP_PATH + SelectPicDialog.uploadFileName);
			if (picSize > 0) {
				if (picSize < (10*1024)) {
					releasehealthLicenBitmap();
					healthLicenImageBitmap = bitmap;
					if (healthLicenImageBitmap != null) {
						healthLicense.setImageBitmap(healthLicenImageBitmap);
						LinearLayout.LayoutParams imgParams= new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
						healthLicense.setLayoutParams(imgParams);
						ishealthLicenseUploading = true;
						UploadHealthLicensePhotoProtocol protocol = new UploadHealthLicensePhotoProtocol(this, getDefaultHandler());
						protocol.setFilePath(ImageTools.TEMP_PATH + SelectPicDialog.uploadFileName);
						protocol.request();
					}
				}else {
					showCenterToast(getResources().getString(R.string.check_picture_size_hint), Toast.LENGTH_SHORT);
				}
			}else {
				if (healthLicenseImage != null) {
					healthLicense.setImageDrawable(healthLicenseImage);
					if (healthLicense.getDrawable().getConstantState().equals(getResources().getDrawable(R.drawable.img_camera_normal).getConstantState())) {
						healthLicense.setImageResource(R.drawable.img_camera_normal);
					}
				}else {
					healthLicense.setImageResource(R.drawable.img_camera_normal);
				}
			}
		}
	}
	
	/**
	 * 显示菜系的中文名
	 */
	private void updateCuisineText() {
		// Joins the non-blank cuisine names with "/", for example "A/B". A blank name in the last
		// place can leave a trailing slash, and an empty or null list clears the label.
		if (cuisinesList != null && cuisinesList.size() > 0) {
			String cuisinesText = "";
			if (cuisinesList != null && cuisinesList.size() > 0) {
				for( int i = 0; i<cuisinesList.size(); i++) {
					String name =cuisinesList.get(i).getCuisineName();
					if (name != null && !"".equals(name.trim())) {
						cuisinesText += name;
						if (i != cuisinesList.size() - 1) {
							cuisinesText += "/";
						}
					}
				}
			}
			cuisinesTV.setText(cuisinesText);
		} else {
			cuisinesTV.setText("");
		}
	}
	
	/**
	 * Recycles the bitmap when it exists and is not already recycled. The field still points to it
	 * afterwards, so callers assign a new bitmap right after.
	 */
	public void releaseLicenseBitmap(){
		if (licenseImageBitmap != null) {
			if (!licenseImageBitmap.isRecycled()) {
				licenseImageBitmap.recycle();
			}
		}
	}
	
	public void releasehealthLicenBitmap(){
		if (healthLicenImageBitmap != null) {
			if (!healthLicenImageBitmap.isRecycled()) {
				healthLicenImageBitmap.recycle();
			}
		}
	}
	
	public void releaseRoundBitmap(){
		if (roundBitmap != null) {
			if (!roundBitmap.isRecycled()) {
				roundBitmap.recycle();
			}
		}
	}
	@Override
	protected void onDestroy() {
		// Bitmaps are recycled and drawable callbacks cleared before super.onDestroy, so the views
		// no longer hold on to this activity.
		releaseRoundBitmap();
		releaseLicenseBitmap();
		releasehealthLicenBitmap();
		if (restaurantImage != null) {
			restaurantImage.setCallback(null);
		}
		if (licenseImage != null) {
			licenseImage.setCallback(null);
		}
		if (healthLicenseImage != null) {
			healthLicenseImage.setCallback(null);
		}
		super.onDestroy();
		// The WeiPOS SDK is destroyed only on the branch where onCreate initialised it, that is
		// when the login result is not 1.
		if (1 != mDataPref.getLoginResult()) {
			WeiposImpl.as().destroy();
		}
		// The shared temp folder for picked pictures is emptied when the screen closes.
		FileUtils.delAllFile(ImageTools.TEMP_PATH);
	}
	
	/**
	 * Delete handler for an extra phone row. The row must be given through setData before a click;
	 * a delete lowers phoneTimes so the add button can add again.
	 */
	public class DelListener implements View.OnClickListener {
		TableRow tableRow;

		public void setData(TableRow tableRow) {
			this.tableRow = tableRow;
		}
		
		@Override
		public void onClick(View v) {
			phoneTimes--;
			newRestaurantPhoneLayout.removeView(tableRow);
		}
	}
	
	/**
	 * Opens the time dialog for an added row's start time. The TextView must be set through
	 * setData first.
	 */
	public class SendStartTimeListener implements View.OnClickListener {
		TextView startTimeText;

		public void setData(TextView startTimeText) {
			this.startTimeText = startTimeText;

		}

		@Override
		public void onClick(View v) {
			popTimeDialog(getString(R.string.takeout_dispatch_start_time_setting), startTimeText);
		}
	}

	/**
	 * Opens the time dialog for an added row's end time, writing into the TextView given through
	 * setData.
	 */
	public class SendEndTimeListener implements View.OnClickListener {
		TextView endTimeText;

		public void setData(TextView endTimeText) {
			this.endTimeText = endTimeText;

		}

		@Override
		public void onClick(View v) {
			popTimeDialog(getString(R.string.takeout_dispatch_end_time_setting), endTimeText);
		}
	}

	/**
	 * Delete handler for an added time row. It lowers dispatchTimes and removes the row given
	 * through setData from newTimeLayout.
	 */
	public class TimeDelListener implements View.OnClickListener {
		TableRow tableRow;

		public void setData(TableRow tableRow) {
			this.tableRow = tableRow;
		}

		@Override
		public void onClick(View v) {
			dispatchTimes--;
			newTimeLayout.removeView(tableRow);
		}
	}
}
