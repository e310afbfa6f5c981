/*
 * Drives the store's home screen: it asks the server for the store's status, copies the answer
 * into the shared preference store mDataPref, and turns it into a title bar, an audit banner, a
 * closed-store overlay and a grid of business tiles. Protocol replies reach onHandleMessage as
 * handler messages, which calls adjustData and getBusinessLayout. getBusinessLayout filters or
 * replaces businessList, and addBusinessLayout then builds TableRows from it, so
 * refreshSubscriptNumbers can only place order badges after that step. Push observers and a
 * broadcast receiver keep those badges and the unread message count current without another server
 * call. On POS hardware the activity also opens the printer, LED and device manager at creation
 * and releases them at destruction.
 */
package com.tortavan.etaoke.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.zenvavan.pos.sdk.IDeviceManager;
import cn.zenvavan.pos.sdk.LedLightManager;
import cn.zenvavan.pos.sdk.Weipos;
import cn.zenvavan.pos.sdk.impl.WeiposImpl;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.message.MessageActivity;
import com.tortavan.etaoke.activity.pay.ReceiptEnterActivity;
import com.tortavan.etaoke.app.TortavanApplication;
import com.tortavan.etaoke.manager.PrinterManager;
import com.tortavan.etaoke.model.BusinessData;
import com.tortavan.etaoke.model.StoreStatus;
import com.tortavan.etaoke.model.TokenInfo;
import com.tortavan.etaoke.net.HttpEngine;
import com.tortavan.etaoke.net.protocol.InsideReceiptWayProtocol;
import com.tortavan.etaoke.net.protocol.QueryStoreStatusProtocol;
import com.tortavan.etaoke.net.protocol.QueryTakeoutBusinessProtocol;
import com.tortavan.etaoke.net.protocol.QuestEdsStatusProtocol;
import com.tortavan.etaoke.net.protocol.RequestUpdateVersionProtocol;
import com.tortavan.etaoke.net.protocol.UpdateOpenStatusProtocol;
import com.tortavan.etaoke.net.protocol.UserLoginProtocol;
import com.tortavan.etaoke.service.ETSGeTuiReceiver;
import com.tortavan.etaoke.utils.LogUtils;
import com.tortavan.etaoke.utils.StringUtils;
import com.tortavan.etaoke.utils.SystemUtils;
import com.tortavan.etaoke.utils.Tools;
import com.tortavan.etaoke.utils.TzxUtil;
import com.tortavan.etaoke.utils.ViewUtils;
import com.igexin.sdk.PushManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The four observer interfaces are registered in onCreate and unregistered in onDestroy, so push
 * callbacks reach this activity only while it exists.
 */
public class MainActivity extends TitleBarActivity implements View.OnClickListener,
		ETSGeTuiReceiver.NewTakeoutOrderObserver, ETSGeTuiReceiver.NewDingTaiOrderObserver,
		ETSGeTuiReceiver.NewTangShiOrderObserver, ETSGeTuiReceiver.NewPayOrderObserver {
	
	private static final int LOCAL_LAYOUT = 1;

	private View mFirstPage;
	private FrameLayout businessForeground;
	private RelativeLayout auditContentLayout;
	private TextView auditContentText;
	private ImageView auditOperationImg;
	private ImageView auditContentImg;

	/**
	 * Mirrors StoreStatus.isOpenStatus and is written to preferences through setBusiness in
	 * adjustData.
	 */
	private boolean isOpenStatus;
	private ImageView storeCloseImg;
	private TextView storeCloseTV;

	/**
	 * Stays -1 until adjustData runs. Values 0 to 3 select the audit banner variant in
	 * adjustData's switch.
	 */
	private int auditCode = -1;
	private Intent intent;
	private TextView titleTV;
	private ImageView storeImg;
	private TableLayout businessLayout;
	private TextView msgNumTv;
	private MessageReceiver mReceiver;
	
	/**
	 * Static so that code outside this activity can reach the LED manager. It stays null until the
	 * POS SDK reports onInitOk.
	 */
	public static LedLightManager led = null;
	private FrameLayout msgEnterFl;
	private StoreStatus mStoreInfo;
	private ImageView navigationIV;
	private PopupWindow mPopupWindow;

	private View titlebarView;
	/**
	 * Store open flag taken from StoreStatus. adjustOpenLayout uses it, and it is passed to
	 * SettingActivity as the OPEN_STATUS extra.
	 */
	private boolean businessSwitch;
	/**
	 * Tile list that addBusinessLayout renders. Every branch of getBusinessLayout leaves at least
	 * three entries, because addBusinessLayout reads indexes 0, 1 and 2 unconditionally.
	 */
	private List<BusinessData> businessList;

	/**
	 * Static handle to the POS device manager, set in onInitOk and used there to read the serial
	 * number.
	 */
	public static IDeviceManager sDeviceManager;
	
	/**
	 * Counts the tiles kept while getBusinessLayout filters the server list. The result decides
	 * between appending a settings tile and falling back to the local list.
	 */
	private int openNum=0;
	/**
	 * Cleared when a network check fails, when the store reply is null, or on reply 12332. While
	 * it is false, tile clicks and the my-store popup retry refreshStoreInfo instead of
	 * navigating, and onResume rechecks connectivity before requesting again.
	 */
	private boolean isHasNet=true;
	@Override
	public View createContentView() {
		mFirstPage = inflate(R.layout.main_first_page);
		businessForeground = (FrameLayout) mFirstPage
				.findViewById(R.id.fl_business_forecolor);
		auditContentLayout = (RelativeLayout) mFirstPage.findViewById(R.id.rl_restaurant_audit);
		auditContentText = (TextView) mFirstPage.findViewById(R.id.tv_audit_message);
		auditOperationImg = (ImageView) mFirstPage.findViewById(R.id.iv_audit_bar);
		auditContentImg = (ImageView) mFirstPage.findViewById(R.id.iv_audit_message);
		businessLayout = (TableLayout) mFirstPage.findViewById(R.id.tl_business_layout);
		
		auditOperationImg.setOnClickListener(this);
		auditContentLayout.setOnClickListener(this);
		return mFirstPage;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A version check runs each time the activity returns from the stopped state, but not on
		// first creation.
		checkUpdate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if(!isHasNet){
			if (HttpEngine.isNetworkAvailable(MainActivity.this)!=0) {
				isHasNet=true;
				requestStoreInfo();
			} else {
				showCenterToast(getResources().getString(R.string.errorMsg),
						0);
			}
		}else{
			//每次都去更新数据，以免出现数据不一致的状况
			requestStoreInfo();
		}
		// The first-login flag is cleared on the first resume after login, so it is true for
		// exactly one pass.
		if (mDataPref.getFirstLogin()) {
			mDataPref.setFirstLogin(false);
		} 
		// isReminderUploadOrNetwork is inherited. The update dialog appears only when it is set
		// and the preferences record a pending update.
		if (isReminderUploadOrNetwork) {
			if (mDataPref.hasUpdate()) {
				Tools.showUpdateDialog(mDataPref, this);
			}
		}
		requestStoreStatus();
		refreshSubscriptNumbers();
		queryTakeoutSetting();
		updateInsideReceiptWay();
	}

	/**
	 * Sends the installed version code. The reply goes to the default handler like every other
	 * protocol in this class.
	 */
	private void checkUpdate() {
		RequestUpdateVersionProtocol protocol = new RequestUpdateVersionProtocol(
				this, getDefaultHandler());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("version_code",
				String.valueOf(SystemUtils.getVersionCode(this)));
		protocol.setInput(params);
		protocol.request();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtils.i("MainActivity onNewIntent");
		// A new intent for the running activity re-initializes the push client with the
		// application context and recounts the order badges.
		PushManager.getInstance().initialize(this.getApplicationContext());
		refreshSubscriptNumbers();
	}

	/**
	 * Queries the store again only while the stored audit code is 3, the "审核中" case in adjustData.
	 * It uses the same protocol as requestStoreInfo but omits the device model and version name.
	 */
	private void requestStoreStatus() {
		int auditCode = mDataPref.getAuditCode();
		if (3 == auditCode) {
			showProgressDialog(R.string.loading);
			QueryStoreStatusProtocol protocol = new QueryStoreStatusProtocol(
					this, getDefaultHandler());
			HashMap<String, String> params = new HashMap<String, String>();
			String restaurantId = mDataPref.getSupplierId();
			params.put("supplier_id", restaurantId);
			params.put("device_type", Tools.getDeviceType(this));
			params.put("device_code", Tools.getDeviceCode(this));
			protocol.setInput(params);
			protocol.request();
		}
	}

	/**
	 * Issued at the end of every requestStoreInfo, so the two queries run side by side.
	 */
	private void requestEdsStatus() {
		QuestEdsStatusProtocol protocol = new QuestEdsStatusProtocol(this,
				getDefaultHandler());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("supplier_id", mDataPref.getSupplierId());
		protocol.setInput(params);
		protocol.request();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtils.i("MainActivity onDestroy");
		if(mDataPref.getIsWeipos()){
			PrinterManager.getInstance(this).closePrinter();
			WeiposImpl.as().destroy();
		}
		ETSGeTuiReceiver.unregisterNewTakeoutOrderObserver(this);
		ETSGeTuiReceiver.unregisterNewDingTaiOrderObserver(this);
		ETSGeTuiReceiver.unregisterNewTangShiOrderObserver(this);
		ETSGeTuiReceiver.unregisterNewPayOrderObserver(this);
		
		if(mReceiver!=null){
			try{
				unregisterReceiver(mReceiver);
				mReceiver=null;
			}catch(Exception e){}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//每次登录，都改为ETK类型
		mDataPref.setLoginResult(1);
		ETSGeTuiReceiver.registerNewTakeoutOrderObserver(this);
		ETSGeTuiReceiver.registerDingTaiOrderObserver(this);
		ETSGeTuiReceiver.registerTangShiOrderObserver(this);
		ETSGeTuiReceiver.registerPayOrderObserver(this);
		
		// The isWeipos preference becomes true only in onInitOk. It is false on error or on other
		// devices, and onDestroy relies on it to decide whether to release the hardware.
		if (WeiposImpl.IsWeiposDevice(this)) {
			WeiposImpl.as().init(this, new Weipos.OnInitListener() {
				@Override
				public void onInitOk() {
					mDataPref.setIsWeipos(true);
					led = WeiposImpl.as().openLedLightManager();
					try {
						sDeviceManager = WeiposImpl.as().openDeviceManager();
						if (sDeviceManager != null) {
							sDeviceManager
									.setOnSnReadListener(new IDeviceManager.OnSnReadListener() {
										@Override
										public void onSnBack(int code, String SN) {
											// Only callback code 2 stores the serial number. Every
											// other code leaves SystemUtils.WEIPOS_DEVICE_SN
											// unchanged.
											if (2 == code) {
												SystemUtils.WEIPOS_DEVICE_SN = SN;
											}
										}
									});
							// Triggers the onSnBack callback set just above.
							sDeviceManager.GetVersionAndSN();
						}
					} catch (Exception e) {
						LogUtils.e(e.toString());
					}

					// A printer open failure shows a toast but leaves isWeipos true, so onDestroy
					// still calls closePrinter.
					try {

						PrinterManager.getInstance(MainActivity.this)
								.openPrinter(WeiposImpl.as().openPrinter());
					} catch (Exception e) {
						LogUtils.e(e.toString());
						showCenterToast(
								getResources().getString(
										R.string.print_fail_toast),
								1);
					}
				}

				@Override
				public void onError(String message) {
					mDataPref.setIsWeipos(false);
					if (message != null) {
						LogUtils.e(message);
					}
				}
			});
		} else {
			mDataPref.setIsWeipos(false);
		}

		refreshStoreInfo();
		
		// Each broadcast on this action bumps the unread badge through MessageReceiver without a
		// server round trip.
		mReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter("BROADCAST_MESSAGE_NOTIFY");
		registerReceiver(mReceiver, filter);
	}
	
	/**
	 * Sends only the supplier id. The reply is delivered to the default handler.
	 */
	private void queryTakeoutSetting(){
		HashMap<String,String> params =new HashMap<String, String>();
		String restaurantId = mDataPref.getSupplierId();
    	params.put("supplier_id", restaurantId);
    	QueryTakeoutBusinessProtocol queryProtocol = new QueryTakeoutBusinessProtocol(this, getDefaultHandler());
    	queryProtocol.setInput(params);
    	queryProtocol.request();
    }
	
	/**
	 * Same request shape as queryTakeoutSetting, with the receipt-way protocol.
	 */
	private void updateInsideReceiptWay(){
		HashMap<String,String> params =new HashMap<String, String>();
		String restaurantId = mDataPref.getSupplierId();
    	params.put("supplier_id", restaurantId);
    	InsideReceiptWayProtocol queryProtocol = new InsideReceiptWayProtocol(this, getDefaultHandler());
    	queryProtocol.setInput(params);
    	queryProtocol.request();
    }

	/**
	 * When isReminderUploadOrNetwork is set and no network is available, it marks the activity
	 * offline, shows dialog 0 and sends message 1. That matches case 1 of onHandleMessage, which
	 * builds the layout from local data. In every other case it goes straight to requestStoreInfo.
	 */
	private void refreshStoreInfo() {
		
		if (isReminderUploadOrNetwork) {
			if (HttpEngine.isNetworkAvailable(MainActivity.this) == 0) {
				isHasNet=false;
				showDialogSafe(0);
				sendMessage(1);
			} else {
				isHasNet=true;
				requestStoreInfo();
			}
		} else{
			isHasNet=true;
			requestStoreInfo();
		}
	}
	
	/**
	 * Counts server tiles with ids 1001, 1003, 1004 or 1005, and only when the audit status is 1.
	 * A null store, a null list or an unpassed audit stores 0. Example: ids [1001, 1002, 1003]
	 * with audit 1 give 2.
	 */
	private void checkStatisticIsAvailable(){
		int availableCount=0;
		if(null!=mStoreInfo){
			businessList = mStoreInfo.getDataList();
			if(mStoreInfo.getAuditStatus() == 1){
				if (null != businessList) {
					for (BusinessData business : businessList) {
						if (null != business) {
							switch (business.getBusinessID()) {
							case 1001:
							case 1003:
							case 1004:
							case 1005:
								availableCount++;
								break;
							}
						}
					}
				}
			}
		}
		mDataPref.setStoreOpenCount(availableCount);
	}

	/**
	 * A null store or an audit status other than 1 yields the six fixed tiles from addLocalData. A
	 * null list, or one with fewer than two entries, yields the three-tile fallback. Otherwise
	 * entries are filtered through the iterator on getDataList's list before the grid is built and
	 * the badges are recounted.
	 */
	private void getBusinessLayout() {

		if(null!=mStoreInfo){
			businessList = mStoreInfo.getDataList();
			if(mStoreInfo.getAuditStatus() != 1){
				addLocalData();
			}else if (null != businessList) {
				// The size-2 branch and the size-over-2 branch apply the same rules. 2001 is
				// always kept and counted, with its open flag saved. 2002 is dropped. 2003 has its
				// flag saved and is then dropped. Other ids are kept only if open. Example: [1001
				// open, 2001, 2002, 1003 closed] keeps two, so openNum is 2.
				if (businessList.size() == 2) {
					openNum = 0;
					Iterator<BusinessData> iterator = businessList.iterator();
					while (iterator.hasNext()) {
						BusinessData businessData = iterator.next();
						if (null != businessData) {
							if (2001 == businessData
									.getBusinessID()) {
								mDataPref.setSupplierDetail(businessData
										.isBusinessOpen());
								openNum++;
							} else if (2002 == businessData
									.getBusinessID()) {
								iterator.remove();
							} else if(2003==businessData.getBusinessID()){
								mDataPref.setBusinessData(businessData.isBusinessOpen());
						    	iterator.remove();
						    } else {
									if(businessData.isBusinessOpen()){
										openNum++;
									}else{
										iterator.remove();
								}
							}
						}
					}
					// Exactly two kept tiles get a settings tile (9999) appended to reach the
					// three the first row needs. Fewer than two replaces the list with
					// addBusinessLocalData. Three or more keeps it as is.
					if(openNum < 3){
						if(openNum == 2){
							BusinessData setting = new BusinessData();
							setting.setBusinessID(9999);
							setting.setBusinessColor("#9CCC66");
							setting.setBusinessSelectedColor("#8FC653");
							setting.setBusinessName(getString(R.string.setting));
							setting.setBusinessOpen(true);
							setting.setBusinessLargeIconURL(null);
							setting.setBusinessOrderList(null);
							businessList.add(setting);
						}else{
							addBusinessLocalData();
						}
					}
				} else if (businessList.size() > 2) {
							openNum = 0;// 重新统计开通的业务数量
							Iterator<BusinessData> iterator = businessList.iterator();
							while (iterator.hasNext()) {
								BusinessData businessData = iterator.next();
								if (null != businessData) {
									if (2001 == businessData.getBusinessID()) {
										mDataPref.setSupplierDetail(businessData.isBusinessOpen());
										openNum++;
									} else if (2002 == businessData.getBusinessID()) {
										iterator.remove();
									} else if(2003==businessData.getBusinessID()){
									    	 mDataPref.setBusinessData(businessData.isBusinessOpen());
									    	 iterator.remove();
									    } else {
											if (businessData.isBusinessOpen()) {
												
												openNum++;
											} else {
												iterator.remove();
											}
									}
								}
							}
						    if(openNum < 3){
						    	if(openNum == 2){
					    			BusinessData setting = new BusinessData();
					    			setting.setBusinessID(9999);
					    			setting.setBusinessColor("#9CCC66");
					    			setting.setBusinessSelectedColor("#8FC653");
					    			setting.setBusinessName(getString(R.string.setting));
					    			setting.setBusinessOpen(true);
					    			setting.setBusinessLargeIconURL(null);
					    			setting.setBusinessOrderList(null);
					    			businessList.add(setting);
					    		}else{
					    			addBusinessLocalData();
					    		}
							}
				} else {
					addBusinessLocalData();
				}
			}else{
				addBusinessLocalData();
			}
		}else{
			addLocalData();
		}
		// The badges are recounted after the rows exist, because refreshSubscriptNumbers finds
		// them by walking those rows.
		addBusinessLayout();
		refreshSubscriptNumbers();
	}
	
	/**
	 * Tile height comes from the screen height (the second value of getResolution) minus the title
	 * bar height and 35dp. For three tiles or fewer it is half of that minus 80dp. Otherwise it is
	 * split over the extra rows plus two. Example: six tiles give len 3 and divider 2, so the
	 * height is moduleLayoutH/4 minus 20dp.
	 */
	private void addBusinessLayout(){
		businessLayout.removeAllViews();
		int iTitleLayoutH = titlebarView.getHeight()
				+ dip2px(35);
		int moduleLayoutH = SystemUtils.getResolution(this)[1]
				- iTitleLayoutH;
		int minH = getResources().getDimensionPixelSize(
				R.dimen.business_module_height);
		px2dip(minH);
		// 常规模块
		int businessLayoutHeight = 0;
		if (businessList.size() <= 3) {
			businessLayoutHeight = moduleLayoutH / 2 - dip2px(40) * 2;// 40
																		// dp为上下margin
		} else {
			int len = businessList.size() - 3;
			// divider is the number of paired rows after the first three tiles, rounded up: len 3
			// gives 1 + 1 = 2.
			int divider = len / 2 + len % 2;
			businessLayoutHeight = moduleLayoutH / (divider + 2) - dip2px(5)
					* (divider + 2);// 5dp为上下margin
		}

		// The first row holds tile 0 as a tall vertical tile, using the cover variant when that
		// business is closed, next to a vertical stack of tiles 1 and 2.
		TableRow tableRow = new TableRow(this);
		if (businessList.get(0).isBusinessOpen()) {// open
			tableRow.addView(ViewUtils.adjustVerticalLayout(this,
					businessList.get(0), mImageLoader,
					new BusinessListener(), mDataPref));// 外卖模块
		}else{
			tableRow.addView(ViewUtils.adjustVerticalLayoutCover(this,
					businessList.get(0), mImageLoader,
					new BusinessListener(), mDataPref));// 外卖模块
		}
		LinearLayout overlyLayout = new LinearLayout(this);
		TableRow.LayoutParams overlyLayoutParams = new TableRow.LayoutParams(
				1,
				TableRow.LayoutParams.WRAP_CONTENT);
		overlyLayout.setOrientation(LinearLayout.VERTICAL);
		overlyLayout.setLayoutParams(overlyLayoutParams);
		overlyLayout.addView(ViewUtils.adjustHorizontalLayout(this, false,
				false, businessList.get(1), mImageLoader,
				new BusinessListener(), businessLayoutHeight,
				mDataPref));
		overlyLayout.addView(ViewUtils.adjustHorizontalLayout(this, false,
				false, businessList.get(2), mImageLoader,
				new BusinessListener(), businessLayoutHeight,
				mDataPref));
		tableRow.addView(overlyLayout);
		
		businessLayout.addView(tableRow);

		// Tiles from index 3 onward are paired two per row. When the total is over three and even,
		// the leftover count is odd, so the last tile gets its own row flagged as last. Example:
		// six tiles give a pair row for 3 and 4 and a last row for 5; seven tiles give pairs 3–4
		// and 5–6.
		int businessLen = businessList.size();
		int lastBusinessSize = 0;
		if (businessLen > 3 && businessLen % 2 == 0) {
			lastBusinessSize = businessLen;
			businessLen--;
		}
		for (int i = 3; i < businessLen; i += 2) {
			TableRow tableRowOthers = new TableRow(this);
			tableRowOthers.addView(ViewUtils.adjustHorizontalLayout(this, true,
					false, businessList.get(i), mImageLoader,
					new BusinessListener(), businessLayoutHeight,
					mDataPref));
			tableRowOthers.addView(ViewUtils.adjustHorizontalLayout(this, true,
					false, businessList.get(i + 1), mImageLoader,
					new BusinessListener(), businessLayoutHeight,
					mDataPref));
			businessLayout.addView(tableRowOthers);
		}

		if (lastBusinessSize > 0) {
			TableRow tableRowLast = new TableRow(this);
			tableRowLast.addView(ViewUtils.adjustHorizontalLayout(this, true,
					true, businessList.get(lastBusinessSize - 1), mImageLoader,
					new BusinessListener(), businessLayoutHeight,
					mDataPref));
			businessLayout.addView(tableRowLast);
		}
	}

	@Override
	protected View createCustomTitleBar() {
		titlebarView = inflate(R.layout.activity_homepage_titlebar);
		storeImg = (ImageView) titlebarView.findViewById(R.id.iv_store_img);
		storeCloseTV = (TextView) titlebarView.findViewById(R.id.iv_store_close_tv);
		storeCloseImg = (ImageView) titlebarView
				.findViewById(R.id.iv_store_close_img);
		titleTV = (TextView) titlebarView.findViewById(R.id.tv_store_name);

		navigationIV = (ImageView) titlebarView
				.findViewById(R.id.iv_homepage_navigation);
		navigationIV.setOnClickListener(this);

		msgEnterFl = (FrameLayout) titlebarView
				.findViewById(R.id.fl_message_enter);
		msgEnterFl.setOnClickListener(this);
		msgNumTv = (TextView) titlebarView.findViewById(R.id.tv_message_num);
		
		return titlebarView;
	}

	/**
	 * Shows one guide overlay. The image consumes every touch so nothing underneath reacts. The
	 * button caption and horizontal padding depend on strId. Clicks step from guide 1 to guide 2
	 * and from guide 2 to guide 3. Guide 4 just hides the overlay, and any other image, such as
	 * guide 3, hides it and reloads store info.
	 */
	private void showCover(final int imgId, final int marginTopId,
	 final int strId, final int btnBackgroudId) {
	View view = inflate(R.layout.inside_guide);
	Resources res=getResources();
	ImageView imageView = (ImageView) view.findViewById(R.id.iv_inside_guide);
	imageView.setImageResource(imgId);
	imageView.setOnTouchListener(new View.OnTouchListener() {
	@Override
	public boolean onTouch(View v, MotionEvent event) {
	return true;
	}
	});
	Button btnKnow = (Button) view.findViewById(R.id.btn_inside_guide);
	btnKnow.setText(strId);
	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
	RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	params.addRule(RelativeLayout.CENTER_HORIZONTAL);
	params.topMargin = getDimensionPixel(marginTopId);
	btnKnow.setLayoutParams(params);
	float btnPadddingHor;
	if(strId==R.string.hao){
		btnPadddingHor=res.getDimension(R.dimen.guide_btn_hao_paddingHor);
	}else{
		btnPadddingHor=res.getDimension(R.dimen.guide_btn_paddingHor);
	}
	btnKnow.setPadding((int)btnPadddingHor, btnKnow.getPaddingTop(),(int)btnPadddingHor, btnKnow.getPaddingBottom());
	btnKnow.setOnClickListener(new View.OnClickListener() {
	@Override
	public void onClick(View v) {
	if (imgId == R.drawable.main_guide_1) {
	showCover(R.drawable.main_guide_2, R.dimen.guide_registok_marginTop_2,R.string.hao, R.drawable.guide_round_yellow);
	} else if (imgId == R.drawable.main_guide_2) {
	showCover(R.drawable.main_guide_3,R.dimen.guide_registok_marginTop_3, R.string.ok_go, R.drawable.guide_round_white);
	} else if (imgId == R.drawable.main_guide_4) {
	hideCover();
	} else {
	hideCover();
	refreshStoreInfo();
	}
	}
	});
	super.showCover(view);
	}

	@Override
	public void hideCover() {
		super.hideCover();
	}

	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		case 1:// 展示静态页面
			// The offline path resets the stored audit code to -1 before building tiles. With no
			// store info yet, getBusinessLayout then shows the six local tiles.
			mDataPref.setAuditCode(-1);
			getBusinessLayout();
			break;
		case 101:
			PrinterManager.getInstance(this).setCurrentBluetoothPrintState(true);
			break;
		case 1003:
			// Status mapping to the open-status preference: 1 gives 2, while 0 and 2 to 4 give 1.
			// -1 gives 0, and -3 gives -3. Any other value leaves both preferences unchanged.
			int status = msg.arg1;
			if (status == 1) {// 已开通
				mDataPref.setOpenEDaiSong(true);
				mDataPref.setEDaiSongOpenStatus(2);
			} else if (status == 0) {// 无
				mDataPref.setOpenEDaiSong(false);
				mDataPref.setEDaiSongOpenStatus(1);
			} else if (status == -1) {// 未开通
				mDataPref.setOpenEDaiSong(false);
				mDataPref.setEDaiSongOpenStatus(0);
			} else if (status == 3 || status == 4 || status == 2) {// 开通中
				mDataPref.setOpenEDaiSong(false);
				mDataPref.setEDaiSongOpenStatus(1);
			} else if (status == -3) {// 后台未检测到电子面单
				mDataPref.setOpenEDaiSong(false);
				mDataPref.setEDaiSongOpenStatus(-3);
			}

			break;
		case 12331:
			dismissProgressDialog();
			mStoreInfo = (StoreStatus) msg.obj;
			if (null != mStoreInfo) {
				mDataPref.setTianZixingStatus(mStoreInfo.getTzxSystem());
				// The supplier id is parsed only when it is numeric, so parseInt cannot throw
				// here.
				if(StringUtils.isNumber(mDataPref.getSupplierId())){
					TzxUtil.getInstance(this).setSid(Integer.parseInt(mDataPref.getSupplierId()));
				}
				adjustData();

			} else {
				showCenterToast(getResources().getString(R.string.errorMsg),
						0);
				// A null store reply counts as offline, so the next tile click retries instead of
				// navigating.
				isHasNet=false;
			}
			break;
		case 12332:
			dismissProgressDialog();
			isHasNet=false;
			showCenterToast(getResources().getString(R.string.errorMsg),
					0);
			// On failure the grid is still built, from the previous mStoreInfo if there is one or
			// from local tiles if not.
			getBusinessLayout();
			break;
		case 12334:
			dismissProgressDialog();
			showCenterToast(
					getResources().getString(
							R.string.update_open_status_fail),
					0);
			break;
		case 100001:
			Bundle bundle = msg.getData();
			TokenInfo tokenInfo = new TokenInfo();
			tokenInfo.setAccessToken(bundle.getString("access_token"));
			tokenInfo.setTokenType(bundle.getString("token_type"));
			tokenInfo.setExpiresTime(bundle.getLong("expires_in"));
			tokenInfo.setRefreshToken(bundle.getString("refresh_token"));
			// The local receipt time becomes the token's timestamp, and isTokenExpire measures age
			// from it.
			tokenInfo.setTimeStamp(System.currentTimeMillis());
			mDataPref.setAccessToken(tokenInfo);
			break;
		}
	}

	/**
	 * Copies store fields into preferences, skipping a null address or phone. It then updates the
	 * title, logo, closed overlay, tile grid, unread badge and audit banner, in that order.
	 */
	private void adjustData() {
		mStoreInfo.setStoreSupplierID(mDataPref.getSupplierId());
		
		String storeAddress=mStoreInfo.getStoreAddress();
		if(storeAddress!=null){
			mDataPref.setSupplierAddress(storeAddress);
		}
		
		String mobile=mStoreInfo.getStorePhone();
		if(mobile!=null){
			mDataPref.setSupplierTel(mobile);
		}
		
		String nickName=mStoreInfo.getNickName();
		// A null, blank or literal "null" nickname falls back to the unknown-name string. Example:
		// "  " trims to empty and gets the fallback.
		if(nickName!=null&&!"".equals(nickName.trim())&&!"null".equals(nickName)){
			mDataPref.setNickName(nickName);
		}else{
			mDataPref.setNickName(getString(R.string.unkown_name));
		}
		
		
		auditCode = mStoreInfo.getAuditStatus();
		mDataPref.setAuditCode(auditCode);
		isOpenStatus = mStoreInfo.isOpenStatus();
		mDataPref.setBusiness(isOpenStatus);
		if (mStoreInfo.getStoreName() != null) {
			titleTV.setText(mStoreInfo.getStoreName());
			mDataPref.setStoreName(mStoreInfo.getStoreName());
		} else {
			mDataPref.setStoreName(getString(R.string.unkown_name));
		}
		if (mStoreInfo.getStoreURL() != null) {
			mImageLoader.displayImage(mStoreInfo.getStoreURL(),
					storeImg, mOptions);
		}
		businessSwitch=mStoreInfo.isOpenStatus();
		adjustOpenLayout();
		getBusinessLayout();
		// 信息中心未读信息数量
		int messageCount = mStoreInfo.getMsgNoReadCount();
		// The badge is capped at "9+". Example: 12 unread shows "9+", which MessageReceiver later
		// reads back as 9.
		if (messageCount > 0) {
			msgNumTv.setVisibility(View.VISIBLE);
			if (messageCount > 9) {
				msgNumTv.setText("9+");
			} else {
				msgNumTv.setText(String.valueOf(messageCount));
			}
		} else {
			msgNumTv.setVisibility(View.GONE);
		}
		boolean isOldSupplier=mStoreInfo.isOldSupplier();
		// Codes 0 and 2 show an arrow that mirrors the banner's pressed state and dim the tiles.
		// Code 3 shows a close icon and also dims. Code 1 hides the banner for old suppliers and
		// otherwise shows it undimmed. Other codes leave the banner as it was.
		switch (auditCode) {
		case 0:// 未审核
			auditContentText.setText(getString(R.string.check_business_yet_msg));
			auditOperationImg.setImageResource(R.drawable.ic_audit_arrow_style);
			auditOperationImg.setDuplicateParentStateEnabled(true);
			auditContentImg.setImageResource(R.drawable.ic_message_tip_normal);
			
			auditContentLayout.setVisibility(View.VISIBLE);
			auditContentLayout.setBackgroundResource(R.drawable.text_homepage_red_style);
			businessForeground.setForeground(getResources().getDrawable(
					R.color.transparent_white));
			break;
		case 1:// 审核通过
		    if(isOldSupplier){
		    	auditContentLayout.setVisibility(View.GONE);
		    }else{
		    	auditContentText
				.setText(getString(R.string.check_business_success_msg));
		    	auditOperationImg.setImageResource(R.drawable.ic_status_bar_close_style);
		    	auditOperationImg.setDuplicateParentStateEnabled(false);
				auditContentImg.setImageResource(R.drawable.ic_audit_correct_normal);
				
				auditContentLayout.setVisibility(View.VISIBLE);
				auditContentLayout.setBackgroundColor(getResColor(R.color.yellow_content_color));
		    }
			break;
		case 2:// 不通过
			auditContentText
					.setText(getString(R.string.check_business_failed));
			auditOperationImg.setImageResource(R.drawable.ic_audit_arrow_style);
			auditOperationImg.setDuplicateParentStateEnabled(true);
			auditContentImg.setImageResource(R.drawable.ic_message_tip_normal);
			
			auditContentLayout.setVisibility(View.VISIBLE);
			auditContentLayout.setBackgroundResource(R.drawable.text_homepage_red_style);
			businessForeground.setForeground(getResources().getDrawable(
					R.color.transparent_white));
			break;
		case 3:// 审核中
			auditContentText
					.setText(getString(R.string.check_business_doing_msg));
			auditOperationImg.setImageResource(R.drawable.ic_status_bar_close_style);
			auditOperationImg.setDuplicateParentStateEnabled(false);
			auditContentImg.setImageResource(R.drawable.ic_message_tip_normal);
			
			auditContentLayout.setVisibility(View.VISIBLE);
			auditContentLayout.setBackgroundColor(getResColor(R.color.yellow_content_color));
			businessForeground.setForeground(getResources().getDrawable(
					R.color.transparent_white));
			break;
		}
	}

	/**
	 * A closed store shows the closed marker and a white background at alpha 153 of 255 (60%) over
	 * the tiles, with the marker backgrounds at 127 and 75. An open store clears the foreground
	 * and hides both markers.
	 */
	private void adjustOpenLayout() {
		if (!businessSwitch) {
			storeCloseImg.setVisibility(View.VISIBLE);
			storeCloseTV.setVisibility(View.VISIBLE);
			businessForeground.setBackgroundColor(getResources().getColor(
					R.color.text_color_white));
			businessForeground.getBackground().setAlpha(153);
			storeCloseImg.getBackground().setAlpha(127);
			storeCloseTV.getBackground().setAlpha(75);
		} else {
			businessForeground.setForeground(getResources().getDrawable(
					R.color.transparent));
			storeCloseImg.setVisibility(View.GONE);
			storeCloseTV.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fl_message_enter:
			// The message center opens only with a network connection, since isNetworkAvailable
			// returns 0 when offline.
			if (HttpEngine.isNetworkAvailable(this)!=0) {
				intent = new Intent(this, MessageActivity.class);
				startActivity(intent);
			} else {
				showCenterToast(getResources().getString(R.string.errorMsg),
						0);
			}
			break;
		case R.id.iv_homepage_navigation:
			// The popup is created once and reused. It is anchored 10 px below the navigation
			// icon.
			mPopupWindow = getPopupWindow();
			mPopupWindow.setOutsideTouchable(false);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setFocusable(true);
			mPopupWindow.showAsDropDown(navigationIV, 0, 10);
			break;
		case R.id.rl_restaurant_audit:
			int aCode = mDataPref.getAuditCode();
			// The banner opens restaurant info only for audit codes other than 1 and 3, so tapping
			// it while passed or under review does nothing.
			if ((1 != aCode) && (3 != aCode)) {
				intent = new Intent(this, RestaurantInfoActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.iv_audit_bar:
			int code = mDataPref.getAuditCode();
			if ((1 != code) && (3 != code)) {
				intent = new Intent(this, RestaurantInfoActivity.class);
				startActivity(intent);
			}
			else{//code==1||code==3
				auditContentLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.popup_mystore:
			if (null != mPopupWindow) {
				mPopupWindow.dismiss();
			}
			// While offline this entry retries loading store info instead of opening the store
			// page.
			if (!isHasNet) {
				refreshStoreInfo();
			} else {
				intent = new Intent(this, MyRestaurantNewActivity.class);
				startActivity(intent);
			}

			break;
		case R.id.popup_setting:
			intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
			if (null != mPopupWindow) {
				mPopupWindow.dismiss();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the popup on first use and caches it in mPopupWindow. Its width is 52% of the first
	 * value of getResolution; for 1080 that is 561 after the int cast.
	 */
	private PopupWindow getPopupWindow() {
		if (null != mPopupWindow) {
			return mPopupWindow;
		} else {
			View popupWindow = inflate(R.layout.setting_option_pop);

			LinearLayout myStoreTV = (LinearLayout) popupWindow
					.findViewById(R.id.popup_mystore);
			LinearLayout settingTV = (LinearLayout) popupWindow
					.findViewById(R.id.popup_setting);
			myStoreTV.setOnClickListener(this);
			settingTV.setOnClickListener(this);

			int width = (int) (SystemUtils.getResolution(this)[0] * 0.52);

			mPopupWindow = new PopupWindow(popupWindow, width,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {

				}
			});
		}

		return mPopupWindow;

	}

	/**
	 * open_status is sent as the text "true" or "false" from businessSwitch.
	 */
	private void requestOpenStatus() {
		showProgressDialog(R.string.loading);
		HashMap<String, String> params = new HashMap<String, String>();
		String restaurantId = mDataPref.getSupplierId();
		params.put("supplier_id", restaurantId);
		params.put("open_status", String.valueOf(businessSwitch));

		UpdateOpenStatusProtocol registerProtocol = new UpdateOpenStatusProtocol(
				this, getDefaultHandler());
		registerProtocol.setInput(params);
		registerProtocol.request();
	}

	@Override
	public void onBackPressed() {
		// The superclass handler is not called, so back shows dialog 1 instead of finishing at
		// once.
		showDialogSafe(1);
	}

	/**
	 * In row 0, the tall tile's badge is read only if child 0 is a LinearLayout. Tiles 1 and 2 are
	 * reached through the stacked layout at child 1. Later rows have one or two tiles. Each
	 * badge's tag holds the tile's business id, and any missing view, bad cast or null tag is
	 * logged and stops the remaining updates.
	 */
	private void refreshSubscriptNumbers() {
		try {
			for (int i = 0; i < businessLayout.getChildCount(); i++) {
				TableRow tr = (TableRow) businessLayout.getChildAt(i);
				if (i == 0) {
					if (tr.getChildAt(0) instanceof LinearLayout) {
						TextView numFirstET = getNumSubLayout(tr, false, 0, -1,
								0, 1);
						setOrderNum(numFirstET, (Integer) numFirstET.getTag());
					}

					TextView numSecondET = getNumSubLayout(tr, true, 1, 0, 1,
							1);
					setOrderNum(numSecondET, (Integer) numSecondET.getTag());
					TextView numThirdET = getNumSubLayout(tr, true, 1, 1, 1, 1);
					setOrderNum(numThirdET, (Integer) numThirdET.getTag());

				} else {
					TextView numET = getNumSubLayout(tr, false, 0, -1, 1, 1);
					setOrderNum(numET, (Integer) numET.getTag());
					if (tr.getChildCount() > 1) {
						TextView numET2 = getNumSubLayout(tr, false, 1, -1, 1,
								1);
						setOrderNum(numET2, (Integer) numET2.getTag());
					}

				}
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage());
		}
	}

	/**
	 * Path: row child firstNum, then child specialNum of it when isExist is true, then FrameLayout
	 * child secondNum, then TextView child thirdNum. specialNum is ignored when isExist is false.
	 */
	private TextView getNumSubLayout(TableRow tr, boolean isExist,
			int firstNum, int specialNum, int secondNum, int thirdNum) {
		LinearLayout linearLayout = (LinearLayout) tr.getChildAt(firstNum);
		FrameLayout frameLayout;
		if (isExist) {
			LinearLayout specialLayout = (LinearLayout) linearLayout
					.getChildAt(specialNum);
			frameLayout = (FrameLayout) specialLayout.getChildAt(secondNum);
		} else {
			frameLayout = (FrameLayout) linearLayout.getChildAt(secondNum);
		}
		TextView numET = (TextView) frameLayout.getChildAt(thirdNum);
		return numET;
	}

	/**
	 * Walks exactly the same view path as getNumSubLayout.
	 */
	private TextView getFirstNumSubLayout(TableRow tr, boolean isExist,
			int firstNum, int specialNum, int secondNum, int thirdNum) {
		LinearLayout linearLayout = (LinearLayout) tr.getChildAt(firstNum);
		FrameLayout frameLayout;
		if (isExist) {
			LinearLayout specialLayout = (LinearLayout) linearLayout
					.getChildAt(specialNum);
			frameLayout = (FrameLayout) specialLayout.getChildAt(secondNum);
		} else {
			frameLayout = (FrameLayout) linearLayout.getChildAt(secondNum);
		}
		TextView numET = (TextView) frameLayout.getChildAt(thirdNum);
		return numET;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 8199 is the request code the my-store tile uses. Only result 8200 triggers a reload.
		case 8199:
			// 从我的餐厅返回
			if (resultCode == 8200) {
				requestStoreInfo();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Tags 1001 to 1004 map to the application class's static new-order lists. A non-empty list
	 * shows its size, while an empty list or any other tag hides the badge.
	 */
	private void setOrderNum(TextView tv, int tag) {
		switch (tag) {
		case 1001:
			if (TortavanApplication.newTakeoutOrders.size() > 0) {
				tv.setVisibility(View.VISIBLE);
				tv.setText(String.valueOf(TortavanApplication.newTakeoutOrders
						.size()));
			} else {
				tv.setVisibility(View.GONE);
			}
			break;
		case 1002:
			if (TortavanApplication.newDingTaiOrders.size() > 0) {
				tv.setVisibility(View.VISIBLE);
				tv.setText(String.valueOf(TortavanApplication.newDingTaiOrders
						.size()));
			} else {
				tv.setVisibility(View.GONE);
			}
			break;
		case 1003:
			if (TortavanApplication.newTangShiOrders.size() > 0) {
				tv.setVisibility(View.VISIBLE);
				tv.setText(String.valueOf(TortavanApplication.newTangShiOrders
						.size()));
			} else {
				tv.setVisibility(View.GONE);
			}
			break;
		case 1004:
			if (TortavanApplication.newPayOrders.size() > 0) {
				tv.setVisibility(View.VISIBLE);
				tv.setText(String.valueOf(TortavanApplication.newPayOrders
						.size()));
			} else {
				tv.setVisibility(View.GONE);
			}
			break;
		default:
			tv.setVisibility(View.GONE);
			break;
		}

	}

	/**
	 * Six fixed tiles, all marked open. They are used when there is no store info or the audit has
	 * not passed.
	 */
	private void addLocalData() {
		businessList = new ArrayList<BusinessData>();

		BusinessData takeoutData = new BusinessData();
		takeoutData.setBusinessID(1001);
		takeoutData.setBusinessColor("#FF895B");
		takeoutData.setBusinessSelectedColor("#FF7D4D");
		takeoutData.setBusinessName("外卖");
		takeoutData.setBusinessOpen(true);
		takeoutData.setBusinessLargeIconURL(null);
		takeoutData.setBusinessOrderList(null);

		BusinessData setsData = new BusinessData();
		setsData.setBusinessID(1002);
		setsData.setBusinessColor("#9DA9DB");
		setsData.setBusinessSelectedColor("#919ED7");
		setsData.setBusinessName(getString(R.string.order_sets));
		setsData.setBusinessOpen(true);
		setsData.setBusinessLargeIconURL(null);
		setsData.setBusinessOrderList(null);

		BusinessData insideData = new BusinessData();
		insideData.setBusinessID(1003);
		insideData.setBusinessColor("#9CCC66");
		insideData.setBusinessSelectedColor("#8FC653");
		insideData.setBusinessName("堂食");
		insideData.setBusinessOpen(true);
		insideData.setBusinessLargeIconURL(null);
		insideData.setBusinessOrderList(null);

		BusinessData payData = new BusinessData();
		payData.setBusinessID(1004);
		payData.setBusinessColor("#E46358");
		payData.setBusinessSelectedColor("#E25549");
		payData.setBusinessName(getString(R.string.main_receipt));
		payData.setBusinessOpen(true);
		payData.setBusinessLargeIconURL(null);
		payData.setBusinessOrderList(null);
		
		BusinessData groupBuyData = new BusinessData();
		groupBuyData.setBusinessID(1005);
		groupBuyData.setBusinessColor("#FCB638");
		groupBuyData.setBusinessSelectedColor("#FCAA12");
		groupBuyData.setBusinessName(getString(R.string.groupbuy_verification));
		groupBuyData.setBusinessOpen(true);
		groupBuyData.setBusinessLargeIconURL(null);
		groupBuyData.setBusinessOrderList(null);

		BusinessData storeData = new BusinessData();
		storeData.setBusinessID(2001);
		storeData.setBusinessColor("#4BC3D4");
		storeData.setBusinessSelectedColor("#31B7CA");
		storeData.setBusinessName(getString(R.string.main_mystore));
		storeData.setBusinessOpen(true);
		storeData.setBusinessLargeIconURL(null);
		storeData.setBusinessOrderList(null);

		businessList.add(takeoutData);
		businessList.add(setsData);
		businessList.add(insideData);
		businessList.add(payData);
		businessList.add(groupBuyData);
		businessList.add(storeData);

	}
	
	/**
	 * Three-tile fallback: a closed takeout tile (drawn with the cover variant as tile 0), my
	 * store, and settings. This is the minimum addBusinessLayout can render.
	 */
	private void addBusinessLocalData(){
		businessList = new ArrayList<BusinessData>();

		BusinessData takeoutData = new BusinessData();
		takeoutData.setBusinessID(1001);
		takeoutData.setBusinessColor("#FF895B");
		takeoutData.setBusinessSelectedColor("#FF7D4D");
		takeoutData.setBusinessOpen(false);
		takeoutData.setBusinessName(getString(R.string.main_takeout));
		takeoutData.setBusinessLargeIconURL(null);
		takeoutData.setBusinessOrderList(null);

		BusinessData storeData = new BusinessData();
		storeData.setBusinessID(2001);
		storeData.setBusinessColor("#4BC3D4");
		storeData.setBusinessSelectedColor("#31B7CA");
		storeData.setBusinessName(getString(R.string.main_mystore));
		storeData.setBusinessOpen(true);
		storeData.setBusinessLargeIconURL(null);
		storeData.setBusinessOrderList(null);
		
		BusinessData settingData = new BusinessData();
		settingData.setBusinessID(9999);
		settingData.setBusinessColor("#9CCC66");
		settingData.setBusinessSelectedColor("#8FC653");
		settingData.setBusinessName(getString(R.string.setting));
		settingData.setBusinessOpen(true);
		settingData.setBusinessLargeIconURL(null);
		settingData.setBusinessOrderList(null);

		businessList.add(takeoutData);
		businessList.add(storeData);
		businessList.add(settingData);
	}

	/**
	 * Shows the loading dialog first. dismissProgressDialog runs in the reply cases 12331 and
	 * 12332.
	 */
	private void requestStoreInfo() {
		showProgressDialog(R.string.loading);
		QueryStoreStatusProtocol protocol = new QueryStoreStatusProtocol(this,
				getDefaultHandler());
		HashMap<String, String> params = new HashMap<String, String>();
		String restaurantId = mDataPref.getSupplierId();
		params.put("supplier_id", restaurantId);
		params.put("device_type", Tools.getDeviceType(this));
		params.put("device_code", Tools.getDeviceCode(this));
		params.put("device_model", Tools.getDeviceModel());
		params.put("version_name", Tools.getVersionName(this));
		protocol.setInput(params);
		protocol.request();
		requestEdsStatus();
	}

	/**
	 * One listener is created per tile. Its code and data are filled through setData and
	 * setBusinessData, and a listener whose code was never set keeps 0 and reaches the default
	 * case.
	 */
	public class BusinessListener implements View.OnClickListener {

		int businessCode;
		BusinessData mData;

		public BusinessListener() {
			super();
		}

		public void setData(int businessCode) {
			this.businessCode = businessCode;
		}
		
		public void setBusinessData(BusinessData data){
			this.mData=data;
		}
		
		@Override
		public void onClick(View v) {
			// For each order tile: when offline, it retries loading store info. Otherwise a stale
			// token triggers a refresh request without waiting for the reply, and navigation needs
			// audit code 1. Takeout additionally needs its own tile to be open.
			switch (businessCode) {
			case 1001:// 外卖
				if (!isHasNet) {
					refreshStoreInfo();
				} else {
					if (isTokenExpire()) {
						requestRefreshTokenInfo();
					}
					int auditCode = mDataPref.getAuditCode();
					if (1 == auditCode) {
						if(mData.isBusinessOpen()){
							intent = new Intent(MainActivity.this,
									OrderTakeoutActivity.class);
							startActivity(intent);
						}else{
							showCenterToast(
									getResources().getString(
											R.string.server_not_pass),
											0);
						}
						
					} else {
						showCenterToast(
								getResources().getString(
										R.string.homepage_audit_toast),
								0);
					}
				}
				break;
			case 1002:// 套餐
				if (!isHasNet) {
					refreshStoreInfo();
				} else {
					if (isTokenExpire()) {
						requestRefreshTokenInfo();
					}
					int auditCodeSets = mDataPref.getAuditCode();
					if (1 == auditCodeSets) {
						intent = new Intent(MainActivity.this,
								OrderSetsListActivity.class);
						startActivity(intent);
					} else {
						showCenterToast(
								getResources().getString(
										R.string.homepage_audit_toast),
								0);
					}
				}
				break;
			case 1003:// 堂食
				if (!isHasNet) {
					refreshStoreInfo();
				} else {
					if (isTokenExpire()) {
						requestRefreshTokenInfo();
					}
					int auditCodeInside = mDataPref.getAuditCode();
					if (1 == auditCodeInside) {
						intent = new Intent(MainActivity.this,
								OrderInsideActivity.class);
						startActivity(intent);
					} else {
						showCenterToast(
								getResources().getString(
										R.string.homepage_audit_toast),
								0);
					}
				}
				break;
			case 1004:// 收银
				if (!isHasNet) {
					refreshStoreInfo();
				} else {
					if (isTokenExpire()) {
						requestRefreshTokenInfo();
					}
					int auditCodePay = mDataPref.getAuditCode();
					if (1 == auditCodePay) {
						intent = new Intent(MainActivity.this,
								ReceiptEnterActivity.class);
						startActivity(intent);
					} else {
						showCenterToast(
								getResources().getString(
										R.string.homepage_audit_toast),
								0);
					}
				}
				break;
			case 1005:// 团购验券
				if (!isHasNet) {
					refreshStoreInfo();
				} else {
					if (isTokenExpire()) {
						requestRefreshTokenInfo();
					}
					int auditCodePay = mDataPref.getAuditCode();
					if (1 == auditCodePay) {

						intent = new Intent(MainActivity.this,
								GroupBuyVerifyActivity.class);
						startActivity(intent);
					} else {
						showCenterToast(
								getResources().getString(
										R.string.homepage_audit_toast),
								0);
					}
				}
				break;
			// My store needs no passed audit. It is started for result 8199 so onActivityResult
			// can reload on 8200.
			case 2001:// 我的餐厅
				if (!isHasNet) {
					refreshStoreInfo();
				} else {
					if (isTokenExpire()) {
						requestRefreshTokenInfo();
					}
					intent = new Intent(MainActivity.this,
							MyRestaurantNewActivity.class);
					startActivityForResult(intent, 8199);
				}
				break;
			// Settings opens even while offline and receives the current open flag.
			case 9999:// 设置
					intent = new Intent(MainActivity.this,
							SettingActivity.class);
					intent.putExtra("OPEN_STATUS", businessSwitch);
					startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * A token expires 864000000 ms (ten days) after the timestamp saved in case 100001. Example:
	 * saved at T, it counts as expired from T + 864000000 onward.
	 */
	private synchronized boolean isTokenExpire() {
		boolean isExpire = false;
		TokenInfo accessInfo = mDataPref.getAccessToken();
		long timeStamp = accessInfo.getTimeStamp();
		long curStamp = System.currentTimeMillis();
		if (864000000L + timeStamp <= curStamp) {
			isExpire = true;
		}
		return isExpire;
	}

	/**
	 * Sends a refresh_token grant built from the stored refresh token and supplier name through
	 * the login protocol.
	 */
	private void requestRefreshTokenInfo() {
		UserLoginProtocol userLoginProtocol = new UserLoginProtocol(this,
				getDefaultHandler());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("grant_type", "refresh_token");
		params.put("username", mDataPref.getSupplierName());
		params.put("password", "123");
		params.put("refresh_token", mDataPref.getAccessToken().getRefreshToken());
		params.put("scope", "");
		params.put("channel", "MobileEtk");
		userLoginProtocol.setInput(params);
		userLoginProtocol.request();
	}

	// 外卖通知
	@Override
	public void onIncomeNewTakeoutOrder() {
		// Each push callback only recounts badges from the application's static order lists. No
		// server call is made here.
		refreshSubscriptNumbers();
	}

	// 堂食通知
	@Override
	public void onIncomeNewTangShiOrder() {
		refreshSubscriptNumbers();
	}

	// 订台通知
	@Override
	public void onIncomeNewDingTaiOrder() {
		refreshSubscriptNumbers();
	}
	
	// 收银通知
	@Override
	public void onIncomeNewPayOrder() {
		refreshSubscriptNumbers();
	}

	/**
	 * Bumps the unread badge by one per broadcast, based on the text currently shown. "9+" is read
	 * as 9 and stays "9+", while empty or non-numeric text counts as 0 and becomes "1". Examples:
	 * "3" becomes "4", "8" becomes "9", and "9" becomes "9+". Nothing changes once the activity is
	 * finishing.
	 */
	class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!MainActivity.this.isFinishing()) {
				if ((null != msgNumTv) && (null != msgNumTv.getText())) {
					String msgNum = msgNumTv.getText().toString();
					int num = 0;
					try {
						if ("9+".equals(msgNum)) {
							num = 9;
						} else {
							num = Integer.valueOf(msgNum);
						}
					} catch (Exception e) {
					}
					msgNumTv.setVisibility(View.VISIBLE);
					if (num < 9) {
						msgNumTv.setText(String.valueOf(num + 1));
					} else if (num >= 9) {
						msgNumTv.setText("9+");
					}
				}

			}
		}
	}

}
