/*
 * Stores the app's login, token, update, printing, notification and feature flags in one private
 * SharedPreferences file, and reads them back with fixed defaults. A single lazily created
 * instance holds the Context, the preferences handle and one reused Editor. Getters read through
 * getSharedPreferences; setters put one or more values through getEditor, commit at once and
 * return whether the write succeeded. Token and update records are spread over several keys by
 * paired getters and setters, one setter packs three strings into JSON text, and clearAccountInfo
 * resets the account values by calling setters in turn. The connected Bluetooth MAC is the one
 * value kept only in a static field.
 */
package com.tortavan.etaoke.serialize;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.model.TokenInfo;
import com.tortavan.etaoke.model.UpdateVersionInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances come only from getInstance, because the constructor is private.
 */
public class DataPref {
	/**
	 * Every key below lives in this one file, so changing this name leaves all previously saved
	 * values behind under the old file.
	 */
	private static final String CACHE_NAME = "Etaoke";

	/**
	 * Set by the first getInstance call and never replaced afterwards.
	 */
	private static DataPref sInstance; // 单例类

	/**
	 * Context from the first getInstance call; it opens the preference file and resolves the
	 * unknown-name fallback string.
	 */
	private Context mContext;
	/**
	 * Opened on first use by getSharedPreferences and reused after that.
	 */
	private SharedPreferences mPref;
	/**
	 * Created once by getEditor and shared by every setter; each setter commits right after its
	 * puts, so no edits stay pending between calls.
	 */
	private Editor mEditor;

	// 存储登陆用户认证信息的KEY
	private static String OAUTH_CODE = "OAUTH_CODE";
	/**
	 * The file stores the string values, not the constant names, and several differ, such as
	 * KEY_TOKEN_EXPIRESTIME holding KEY_AUTH_EXPIRESTIME. Changing a value here leaves existing
	 * saved data under the old key, where nothing reads it.
	 */
	private static String KEY_ACCESS_TOKEN = "KEY_ACCESS_TOKEN";
	private static String KEY_TOKEN_TYPE = "KEY_TOKEN_TYPE";
	private static String KEY_TOKEN_EXPIRESTIME = "KEY_AUTH_EXPIRESTIME";
	private static String KEY_REFRESH_TOKEN = "KEY_TOKEN_REFRESH";
	private static String KEY_TOKEN_TIMESTAMP = "KEY_AUTH_TIMESTAMP";

	// 存储登陆用户信息的KEY
	private static String LOGIN_FIRST = "FIRST_PREF";
	/**
	 * clearAccountInfo resets all of these profile keys except STORE_NAME, and it also leaves
	 * LOGIN_FIRST alone.
	 */
	private static String SUPPLIER_ID = "SUPPLIER_ID";
	private static String SUPPLIER_NAME = "SUPPLIER_NAME";
	private static String SUPPLIER_PWD = "SUPPLIER_PWD";
	private static String STORE_NAME = "STORE_NAME";
	private static String NICK_NAME = "NICK_NAME";
	private static String SUPPLIER_TEL = "SUPPLIER_TEL";
	private static String AUDIT_CODE = "AUDIT_CODE";
	private static String PERFECT_SUPPLIER = "PERFECT_SUPPLIER";
	private static String OPEN_BUSINESS = "OPEN_BUSINESS";

	// 存储版本更新信息的KEY
	private static String HAS_UPDATE = "HAS_UPDATE";
	/**
	 * setUpdateInfo writes these keys together and getUpdateInfo reads them back together;
	 * HAS_UPDATE is a separate flag written by setUpdate.
	 */
	private static String UPDATE_TYPE = "UPDATE_TYPE";
	private static String UPDATE_VERSION_CODE = "UPDATE_VERSION_CODE";
	private static String UPDATE_VERSION_NAME = "UPDATE_VERSION_NAME";
	private static String UPDATE_LOG = "UPDATE_LOG";
	private static String UPDATE_DOWNLOAD_URL = "UPDATE_DOWNLOAD_URL";

	// 存于SHaredPrefences中的KEY
	private static String LOGIN_USER = "LOGIN_USER";
	private static String LOGIN_RESULT = "LOGIN_RESULT";

	// 新订单语音通知相关的KEY
	private static final String NEWORDER_NOTIFY = "NEWORDER_NOTIFY";
	private static final String NEWORDER_VIBRATE = "NEWORDER_VIBRATE";
	private static final String NEWORDER_RING = "NEWORDER_RING";

	// 存于SHaredPrefences中的KEY
	private static final String PRINTER_IP_ADDRESS = "PRINTER_IP_ADDRESS";
	private static final String PRINTER_IP_PORT = "PRINTER_IP_PORT";
	private static final String SUPPLIER_ADDRESS = "SUPPLIER_ADDRESS";
	private static final String PRINTER_TAKEOUT = "PRINTER_TAKEOUT";
	private static final String PRINTER_DESK = "PRINTER_DESK";
	private static final String PRINTER_INSIDE = "PRINTER_INSIDE";
	private static final String PRINTER_PAY = "PRINTER_PAY";
	private static final String PRINTER_BLUETOOTH_PRINTTING = "PRINTER_BLUETOOTH_PRINTTING";
	private static final String PRINTER_WIFI_PRINTTING = "PRINTER_WIFI_PRINTTING";
	private static final String PRINTER_TAKEOUT_AUTO = "PRINTER_TAKEOUT_AUTO";
	/**
	 * getPrintInsideAuto and setPrintInsideAuto use this key, so the inside-order auto-print flag
	 * is stored under it.
	 */
	private static final String PRINTER_CANTEE_AUTO = "PRINTER_CANTEE_AUTO";
	private static final String PRINT_ORDER_NUM = "PRINT_ORDER_NUM";
	private static final String PRINT_NOTE_HEADER = "PRINT_NOTE_HEADER";
	private static final String PRINT_NOTE_FOOTER = "PRINT_NOTE_FOOTER";

	private static final String IS_WEIPOS = "IS_WEIPOS";
	private static final String IS_FIRST_TAKEOUT = "IS_FIRST_TAKEOUT";
	private static final String IS_FIRST_TAKEOUT_DETAIL = "IS_FIRST_TAKEOUT_DETAIL";
	private static final String IS_FIRST_SETS = "IS_FIRST_SETS";
	private static final String IS_FIRST_INSIDE = "IS_FIRST_INSIDE";
	private static final String IS_FIRST_INSIDE_DETAIL = "IS_FIRST_INSIDE_DETAIL";
	private static final String IS_FIRST_INSIDE_RECEIPT = "IS_FIRST_INSIDE_RECEIPT";
	private static final String IS_FIRST_RECEIPT_ENTER = "IS_FIRST_RECEIPT_ENTER";
	private static final String IS_FIRST_PAY = "IS_FIRST_PAY";
	private static final String IS_FIRST_PAY_DETAIL = "IS_FIRST_PAY_DETAIL";
	private static final String IS_REGIST_OK = "IS_REGIST_OK";
	private static final String IS_VERIFY_OK = "IS_VERIFY_OK";

	/**
	 * Holds a boolean, even though setTianZixingStatus receives an int status.
	 */
	private static final String TIANZX_STATUS = "TIANZX_STATUS";
	private static final String IS_INVOICE_OPEN_STATUS = "IS_INVOICE_OPEN_STATUS";

	private static final String PUSH_CLIENT_ID = "PUSH_CLIENT_ID";// e代送相关Key

	/**
	 * This is not a preference key: it holds the MAC itself and only in memory. It is lost when
	 * the process ends and, being static, is shared by every caller.
	 */
	private static String BLUETOOTH_PRINT_CONNED_MAC = "";
	private static final String IS_OPEN_TAKEOUT_BUSINESS = "IS_OPEN_TAKEOUT_BUSINESS";
	private static final String IS_OPEN_INSIDE_BUSINESS = "IS_OPEN_INSIDE_BUSINESS";
	private static final String DELIVERY_ALLIANCE = "DELIVERY_ALLIANCE"; // 对接的第三方配送联盟

	private static final String IS_OPEN_EDAISONG = "IS_OPEN_EDAISONG"; // 是否开通e代送
	private static final String EDAISONG_OPEN_STATUS = "EDAISONG_OPEN_STATUS"; // e代送开通状态
	private static final String EDAISONG_SWITCH_STATUS = "EDAISONG_SWITCH_STATUS"; // e代送开关状态
	private static final String READ_EDAISONG_PROCOTOL = "READ_EDAISONG_PROCOTOL";

	private static final String STORE_BUSINESS_STATUS = "STORE_BUSINESS_STATUS";
	private static final String STORE_OPEN_COUNT = "STORE_OPEN_COUNT"; // 门店打开次数

	private static final String INSIDE_RECEIPTWAY_LIST = "INSIDE_RECEIPTWAY_LIST";
	/**
	 * Holds the JSON text built by setInsidePlaceOrderInfo.
	 */
	private static final String INSIDE_PLACE_ORDER_INFO = "INSIDE_PLACE_ORDER_INFO";

	private static final String IS_FIRST_EMPLOYEE_ACHIEVEMENT = "IS_FIRST_EMPLOYEE_ACHIEVEMENT";

	/**
	 * Only stores the context; the preference file is opened lazily on the first read or write.
	 */
	private DataPref(Context context) {
		mContext = context;
	}
	
	/**
	 * Synchronized, so two threads making the first call still get one instance. The context of
	 * that first call is kept, and contexts passed later are ignored.
	 */
	public static synchronized DataPref getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DataPref(context);
		}
		return sInstance;
	}

	// 获取SharedPreferences
	private SharedPreferences getSharedPreferences() {
		// MODE_PRIVATE limits the file to this app's own process user.
		if (mPref == null)
			mPref = mContext.getSharedPreferences(CACHE_NAME,
					Context.MODE_PRIVATE);
		return mPref;
	}

	// 获取Editor对象
	private Editor getEditor() {
		// The Editor is taken from the cached preferences, so it writes to the same file the
		// getters read.
		if (mEditor == null)
			mEditor = getSharedPreferences().edit();
		return mEditor;
	}

	public String getOAuthCode() {
		// Returns an empty string, not null, when no code has been saved.
		return getSharedPreferences().getString(OAUTH_CODE, "");
	}

	/**
	 * Builds a new TokenInfo from five keys on every call. With nothing saved, the access and
	 * refresh tokens are null, expiry and timestamp are 0, and the type falls back to Bearer.
	 */
	public TokenInfo getAccessToken() {
		SharedPreferences pref = getSharedPreferences();
		TokenInfo tokenInfo = new TokenInfo();

		tokenInfo.setAccessToken(pref.getString(KEY_ACCESS_TOKEN, null));
		tokenInfo.setTokenType(pref.getString(KEY_TOKEN_TYPE, "Bearer"));
		tokenInfo.setExpiresTime(pref.getLong(KEY_TOKEN_EXPIRESTIME, 0));
		tokenInfo.setRefreshToken(pref.getString(KEY_REFRESH_TOKEN, null));
		tokenInfo.setTimeStamp(pref.getLong(KEY_TOKEN_TIMESTAMP, 0));
		return tokenInfo;
	}

	public boolean getFirstLogin() {
		// Defaults to true, so a fresh install reads as a first login until setFirstLogin(false)
		// has been committed.
		return getSharedPreferences().getBoolean(LOGIN_FIRST, true);
	}

	public String getSupplierId() {
		// Null when unset, and again after clearAccountInfo, because putting a null string removes
		// the key.
		return getSharedPreferences().getString(SUPPLIER_ID, null);
	}

	public String getSupplierName() {
		return getSharedPreferences().getString(SUPPLIER_NAME, null);
	}

	public String getSupplierPWD() {
		return getSharedPreferences().getString(SUPPLIER_PWD, null);
	}

	public String getStoreName() {
		// Falls back to the app's unknown-name string when unset. clearAccountInfo does not touch
		// this key, so the last store name survives logout.
		return getSharedPreferences().getString(STORE_NAME,
				mContext.getString(R.string.unkown_name));
	}

	public String getNickName() {
		// clearAccountInfo removes this key, so afterwards this returns the unknown-name string
		// rather than null.
		return getSharedPreferences().getString(NICK_NAME,
				mContext.getString(R.string.unkown_name));
	}

	public String getSupplierTel() {
		return getSharedPreferences().getString(SUPPLIER_TEL, null);
	}

	public int getAuditCode() {
		// -1 marks that no code is stored, the same value clearAccountInfo writes back.
		return getSharedPreferences().getInt(AUDIT_CODE, -1);
	}

	public int getLoginResult() {
		// 0 when unset, the same value clearAccountInfo restores.
		return getSharedPreferences().getInt(LOGIN_RESULT, 0);
	}

	public boolean hasUpdate() {
		return getSharedPreferences().getBoolean(HAS_UPDATE, false);
	}

	public boolean hasTianZx() {
		return getSharedPreferences().getBoolean(TIANZX_STATUS, false);
	}

	/**
	 * Each call returns a new object in which unset strings are empty and the version code is 0. A
	 * caller therefore cannot tell a record saved with empty values from one never saved.
	 */
	public UpdateVersionInfo getUpdateInfo() {
		SharedPreferences pref = getSharedPreferences();
		UpdateVersionInfo updateInfo = new UpdateVersionInfo();

		updateInfo.setDownloadUrl(pref.getString(UPDATE_DOWNLOAD_URL, ""));
		updateInfo.setUpdateLog(pref.getString(UPDATE_LOG, ""));
		updateInfo.setUpdateType(pref.getString(UPDATE_TYPE, ""));
		updateInfo.setVersionCode(pref.getInt(UPDATE_VERSION_CODE, 0));
		updateInfo.setVersionName(pref.getString(UPDATE_VERSION_NAME, ""));
		return updateInfo;
	}

	public String getLoginUser() {
		// Empty string when unset; clearAccountInfo removes the key with a null put, so this also
		// yields an empty string after logout.
		return getSharedPreferences().getString(LOGIN_USER, "");
	}

	public boolean getNewOrderNotify() {
		// The three new-order alerts (notify, vibrate, ring) each default to on until a setter
		// stores false.
		return getSharedPreferences().getBoolean(NEWORDER_NOTIFY, true);
	}

	public boolean getNewOrderVibrate() {
		return getSharedPreferences().getBoolean(NEWORDER_VIBRATE, true);
	}

	public boolean getNewOrderRing() {
		return getSharedPreferences().getBoolean(NEWORDER_RING, true);
	}

	public boolean getSupplierDetail() {
		// Reads the PERFECT_SUPPLIER flag, false until set.
		return getSharedPreferences().getBoolean(PERFECT_SUPPLIER, false);
	}

	public boolean getBusinessData() {
		// Reads the OPEN_BUSINESS flag, false until set; this key is separate from
		// STORE_BUSINESS_STATUS, which isBusiness reads.
		return getSharedPreferences().getBoolean(OPEN_BUSINESS, false);
	}

	public String getPrinterIp() {
		// Host and port are kept as strings and default to empty, so callers must check for empty
		// before connecting.
		return getSharedPreferences().getString(PRINTER_IP_ADDRESS, "");

	}

	public String getPrinterPort() {
		return getSharedPreferences().getString(PRINTER_IP_PORT, "");
	}

	public int getPrinterTakeout() {
		// The four printer getters return 10, 20, 30 and 34 while nothing is stored; their setters
		// accept any int without checking.
		return getSharedPreferences().getInt(PRINTER_TAKEOUT, 10);
	}

	public int getPrinterDesk() {
		return getSharedPreferences().getInt(PRINTER_DESK, 20);
	}

	public int getPrinterInside() {
		return getSharedPreferences().getInt(PRINTER_INSIDE, 30);
	}

	public int getPrinterPay() {
		return getSharedPreferences().getInt(PRINTER_PAY, 34);
	}

	public String getSupplierAddress() {
		return getSharedPreferences().getString(SUPPLIER_ADDRESS, "");
	}

	public boolean getBluetoothPrint() {
		return getSharedPreferences().getBoolean(PRINTER_BLUETOOTH_PRINTTING,
				false);
	}

	public boolean getWifiPrint() {
		return getSharedPreferences().getBoolean(PRINTER_WIFI_PRINTTING, false);
	}

	/**
	 * 获取外卖小票自动打印的配置
	 */
	public boolean getPrintTakeoutAuto() {
		// Defaults to true, so takeout tickets auto-print until this is switched off.
		return getSharedPreferences().getBoolean(PRINTER_TAKEOUT_AUTO, true);
	}

	/**
	 * 获取堂吃小票自动打印的配置
	 */
	public boolean getPrintInsideAuto() {
		// Stored under PRINTER_CANTEE_AUTO and, like takeout auto-print, defaults to true.
		return getSharedPreferences().getBoolean(PRINTER_CANTEE_AUTO, true);
	}

	/**
	 * 获得当前连接的蓝牙打印机的Mac地址
	 */
	public String getBluetoothPrintConnMac() {
		// Reads the static field rather than the preference file, so the value does not survive a
		// restart.
		return BLUETOOTH_PRINT_CONNED_MAC;
	}

	/**
	 * 获得打印小票的数量
	 */
	public int getPrintOrderNum() {
		// Defaults to one copy when unset.
		return getSharedPreferences().getInt(PRINT_ORDER_NUM, 1);
	}

	/**
	 * 获得小票备注的头部
	 */
	public String getPrintNoteHeader() {
		// Empty when unset; setPrintNote writes header and footer in a single commit.
		return getSharedPreferences().getString(PRINT_NOTE_HEADER, "");
	}

	/**
	 * 获得小票备注的尾部
	 */
	public String getPrintNoteFooter() {
		return getSharedPreferences().getString(PRINT_NOTE_FOOTER, "");
	}

	public boolean getIsWeipos() {
		// False unless setIsWeipos(true) has been committed.
		return getSharedPreferences().getBoolean(IS_WEIPOS, false);
	}

	public boolean getIsFirstTakeout() {
		// Each IS_FIRST flag defaults to true, so its first-time state holds until the matching
		// setter stores false.
		return getSharedPreferences().getBoolean(IS_FIRST_TAKEOUT, true);
	}

	public boolean getIsFirstTakeoutDetail() {
		return getSharedPreferences().getBoolean(IS_FIRST_TAKEOUT_DETAIL, true);
	}

	public boolean getIsFirstSets() {
		return getSharedPreferences().getBoolean(IS_FIRST_SETS, true);
	}

	public boolean getIsFirstInside() {
		return getSharedPreferences().getBoolean(IS_FIRST_INSIDE, true);
	}

	public boolean getIsFirstInsideDetail() {
		return getSharedPreferences().getBoolean(IS_FIRST_INSIDE_DETAIL, true);
	}

	public boolean getIsFirstInsideReceipt() {
		return getSharedPreferences().getBoolean(IS_FIRST_INSIDE_RECEIPT, true);
	}

	public boolean getIsFirstReceiptEnter() {
		return getSharedPreferences().getBoolean(IS_FIRST_RECEIPT_ENTER, true);
	}

	public boolean getIsFirstPay() {
		return getSharedPreferences().getBoolean(IS_FIRST_PAY, true);
	}

	public boolean getIsFirstPayDetail() {
		return getSharedPreferences().getBoolean(IS_FIRST_PAY_DETAIL, true);
	}

	public boolean getIsFirstRegistOk() {
		// Unlike the other IS_FIRST flags, this one defaults to false.
		return getSharedPreferences().getBoolean(IS_REGIST_OK, false);
	}

	public boolean getIsFirstVerifyOk() {
		return getSharedPreferences().getBoolean(IS_VERIFY_OK, true);
	}

	public boolean isDeliveryAlliance() {
		// Defaults to true when nothing is stored, so the alliance counts as on from a fresh
		// install.
		return getSharedPreferences().getBoolean(DELIVERY_ALLIANCE, true);
	}

	public boolean isInvoiceOpenStatus() {
		return getSharedPreferences().getBoolean(IS_INVOICE_OPEN_STATUS, false);
	}

	public boolean isOpenEDaiSong() {
		// Also defaults to true until setOpenEDaiSong(false) is stored; this flag is separate from
		// the int open status and the switch status.
		return getSharedPreferences().getBoolean(IS_OPEN_EDAISONG, true);
	}

	public boolean isBusiness() {
		// Reads STORE_BUSINESS_STATUS, false until setBusiness stores true.
		return getSharedPreferences().getBoolean(STORE_BUSINESS_STATUS, false);
	}

	/**
	 * e代送开通状态
	 */
	public int getEDaiSongOpenStatus() {
		// 0 when unset; clearAccountInfo writes 0 back.
		return getSharedPreferences().getInt(EDAISONG_OPEN_STATUS, 0);
	}
	

	/**
	 * e代送开关状态
	 */
	public boolean getEDaiSongSwitchStatus() {
		return getSharedPreferences().getBoolean(EDAISONG_SWITCH_STATUS, false);
	}

	public boolean setIsWeipos(boolean isWeipos) {
		// As in every setter here, commit writes synchronously and returns false if the write to
		// disk failed, and that result is passed to the caller.
		Editor editor = getEditor();
		editor.putBoolean(IS_WEIPOS, isWeipos);
		return editor.commit();
	}

	public boolean setOAuthCode(String code) {
		Editor editor = getEditor();
		editor.putString(OAUTH_CODE, code);
		return editor.commit();
	}

	public boolean setAccessToken(TokenInfo tokenInfo) {
		// A null TokenInfo writes nothing and reports false.
		if (tokenInfo == null) {
			return false;
		}

		// One commit applies all five values atomically. A null string removes its key, so a null
		// token type is read back as Bearer and a null access token as null.
		Editor editor = getEditor();
		editor.putString(KEY_ACCESS_TOKEN, tokenInfo.getAccessToken());
		editor.putString(KEY_TOKEN_TYPE, tokenInfo.getTokenType());
		editor.putLong(KEY_TOKEN_EXPIRESTIME, tokenInfo.getExpiresTime());
		editor.putString(KEY_REFRESH_TOKEN, tokenInfo.getRefreshToken());
		editor.putLong(KEY_TOKEN_TIMESTAMP, tokenInfo.getTimeStamp());
		return editor.commit();
	}

	public boolean setFirstLogin(boolean firstLogin) {
		Editor editor = getEditor();
		editor.putBoolean(LOGIN_FIRST, firstLogin);
		return editor.commit();
	}

	public boolean setSupplierId(String supplierId) {
		Editor editor = getEditor();
		editor.putString(SUPPLIER_ID, supplierId);
		return editor.commit();
	}

	public boolean setSupplierName(String supplierName) {
		Editor editor = getEditor();
		editor.putString(SUPPLIER_NAME, supplierName);
		return editor.commit();
	}

	public boolean setSupplierPWD(String supplierPwd) {
		Editor editor = getEditor();
		editor.putString(SUPPLIER_PWD, supplierPwd);
		return editor.commit();
	}

	public boolean setStoreName(String storeName) {
		Editor editor = getEditor();
		editor.putString(STORE_NAME, storeName);
		return editor.commit();
	}

	public boolean setNickName(String nickName) {
		Editor editor = getEditor();
		editor.putString(NICK_NAME, nickName);
		return editor.commit();
	}

	public boolean setSupplierTel(String supplierTel) {
		Editor editor = getEditor();
		editor.putString(SUPPLIER_TEL, supplierTel);
		return editor.commit();
	}

	/**
	 * Writing -1 returns the value to the state getAuditCode reports when nothing was ever stored.
	 */
	public boolean setAuditCode(int auditCode) {
		Editor editor = getEditor();
		editor.putInt(AUDIT_CODE, auditCode);
		return editor.commit();
	}

	public boolean setLoginResult(int ret) {
		Editor editor = getEditor();
		editor.putInt(LOGIN_RESULT, ret);
		return editor.commit();

	}

	public boolean setUpdate(boolean update) {
		Editor editor = getEditor();
		editor.putBoolean(HAS_UPDATE, update);
		return editor.commit();
	}

	public boolean setLoginUser(String loginUser) {
		Editor editor = getEditor();
		editor.putString(LOGIN_USER, loginUser);
		return editor.commit();
	}

	public boolean setUpdateInfo(UpdateVersionInfo updateInfo) {
		// A null record writes nothing and reports false.
		if (updateInfo == null) {
			return false;
		}

		Editor editor = getEditor();

		// One commit applies all five values. A null string from the record removes its key, and
		// getUpdateInfo then reads that field as an empty string.
		editor.putString(UPDATE_DOWNLOAD_URL, updateInfo.getDownloadUrl());
		editor.putString(UPDATE_LOG, updateInfo.getUpdateLog());
		editor.putString(UPDATE_TYPE, updateInfo.getUpdateType());
		editor.putInt(UPDATE_VERSION_CODE, updateInfo.getVersionCode());
		editor.putString(UPDATE_VERSION_NAME, updateInfo.getVersionName());
		return editor.commit();
	}

	public boolean setNewOrderNotify(boolean notify) {
		Editor editor = getEditor();
		editor.putBoolean(NEWORDER_NOTIFY, notify);
		return editor.commit();
	}

	public boolean setNewOrderVibrate(boolean vibrate) {
		Editor editor = getEditor();
		editor.putBoolean(NEWORDER_VIBRATE, vibrate);
		return editor.commit();
	}

	public boolean setNewOrderRing(boolean ring) {
		Editor editor = getEditor();
		editor.putBoolean(NEWORDER_RING, ring);
		return editor.commit();
	}

	public boolean setSupplierDetail(boolean isUpdate) {
		Editor editor = getEditor();
		editor.putBoolean(PERFECT_SUPPLIER, isUpdate);
		return editor.commit();
	}

	public boolean setBusinessData(boolean isUpdate) {
		Editor editor = getEditor();
		editor.putBoolean(OPEN_BUSINESS, isUpdate);
		return editor.commit();
	}

	public boolean setPrinterIp(String ip) {
		Editor editor = getEditor();
		editor.putString(PRINTER_IP_ADDRESS, ip);
		return editor.commit();
	}

	public boolean setPrinterPort(String port) {
		Editor editor = getEditor();
		editor.putString(PRINTER_IP_PORT, port);
		return editor.commit();
	}

	public boolean setIsFirstTakeout(boolean isFirstTakeout) {
		Editor editor = getEditor();
		editor.putBoolean(IS_FIRST_TAKEOUT, isFirstTakeout);
		return editor.commit();
	}

	public boolean setIsFirstTakeoutDetail(boolean isFirstTakeoutDetail) {
		Editor editor = getEditor();
		editor.putBoolean(IS_FIRST_TAKEOUT_DETAIL, isFirstTakeoutDetail);
		return editor.commit();
	}

	public boolean setIsFirstSets(boolean isFirstSets) {
		Editor editor = getEditor();
		editor.putBoolean(IS_FIRST_SETS, isFirstSets);
		return editor.commit();
	}

	public boolean setIsFirstInside(boolean isFirstInside) {
		Editor editor = getEditor();
		editor.putBoolean(IS_FIRST_INSIDE, isFirstInside);
		return editor.commit();
	}

	public boolean setIsFirstInsideDetail(boolean isFirstInsideDetail) {
		Editor editor = getEditor();
		editor.putBoolean(IS_FIRST_INSIDE_DETAIL, isFirstInsideDetail);
		return editor.commit();
	}

	public boolean setIsFirstInsideReceipt(boolean isFirstInsideReceipt) {
		Editor editor = getEditor();
		editor.putBoolean(IS_FIRST_INSIDE_RECEIPT, isFirstInsideReceipt);
		return editor.commit();
	}

	public boolean setIsFirstReceiptEnter(boolean isFirstReceiptEnter) {
		Editor editor = getEditor();
		editor.putBoolean(IS_FIRST_RECEIPT_ENTER, isFirstReceiptEnter);
		return editor.commit();
	}

	public boolean setIsFirstPay(boolean isFirstPay) {
		Editor editor = getEditor();
		editor.putBoolean(IS_FIRST_PAY, isFirstPay);
		return editor.commit();
	}

	public boolean setIsFirstPayDetail(boolean isFirstPayDetail) {
		Editor editor = getEditor();
		editor.putBoolean(IS_FIRST_PAY_DETAIL, isFirstPayDetail);
		return editor.commit();
	}

	public boolean setIsFirstRegistOk(boolean isRegistOk) {
		Editor editor = getEditor();
		editor.putBoolean(IS_REGIST_OK, isRegistOk);
		return editor.commit();
	}

	public boolean setIsFirstVerifyOk(boolean isVerifyOk) {
		Editor editor = getEditor();
		editor.putBoolean(IS_VERIFY_OK, isVerifyOk);
		return editor.commit();
	}

	public boolean setTianZixingStatus(int status) {
		Editor editor = getEditor();
		// Only status 1 stores true; for example, 0 or 2 both store false, and hasTianZx then
		// returns false.
		editor.putBoolean(TIANZX_STATUS, status == 1 ? true : false);
		return editor.commit();
	}

	public boolean setInvoiceOpenStatus(boolean invoiceOpenStatus) {
		Editor editor = getEditor();
		editor.putBoolean(IS_INVOICE_OPEN_STATUS, invoiceOpenStatus);
		return editor.commit();
	}

	public boolean setPrinterTakeout(int arg) {
		Editor editor = getEditor();
		editor.putInt(PRINTER_TAKEOUT, arg);
		return editor.commit();
	}

	public boolean setPrinterDesk(int arg) {
		Editor editor = getEditor();
		editor.putInt(PRINTER_DESK, arg);
		return editor.commit();
	}

	public boolean setPrinterInside(int arg) {
		Editor editor = getEditor();
		editor.putInt(PRINTER_INSIDE, arg);
		return editor.commit();
	}

	public boolean setSupplierAddress(String address) {
		Editor editor = getEditor();
		editor.putString(SUPPLIER_ADDRESS, address);
		return editor.commit();
	}

	public boolean setBluetoothPrint(boolean statue) {
		Editor editor = getEditor();
		editor.putBoolean(PRINTER_BLUETOOTH_PRINTTING, statue);
		return editor.commit();
	}

	public boolean setWifiPrint(boolean statue) {
		Editor editor = getEditor();
		editor.putBoolean(PRINTER_WIFI_PRINTTING, statue);
		return editor.commit();
	}

	public boolean setPrintTakeoutAuto(boolean statue) {
		Editor editor = getEditor();
		editor.putBoolean(PRINTER_TAKEOUT_AUTO, statue);
		return editor.commit();
	}

	public boolean setPrintInsideAuto(boolean statue) {
		Editor editor = getEditor();
		editor.putBoolean(PRINTER_CANTEE_AUTO, statue);
		return editor.commit();
	}

	/**
	 * 设置当前连接的蓝牙打印机的Mac地址
	 */
	public void setBluetoothPrintConnMac(String strMac) {
		// A plain static assignment: nothing is committed and no status is returned.
		BLUETOOTH_PRINT_CONNED_MAC = strMac;
	}

	/**
	 * 设置打印小票的数量
	 */
	public boolean setPrintOrderNum(int iNum) {
		Editor editor = getEditor();
		editor.putInt(PRINT_ORDER_NUM, iNum);
		return editor.commit();
	}

	/**
	 * 设置小票备注的头部和尾部
	 */
	public boolean setPrintNote(String header, String footer) {
		// One commit stores both strings. Passing null for either removes that key, and its getter
		// then returns an empty string.
		Editor editor = getEditor();
		editor.putString(PRINT_NOTE_HEADER, header);
		editor.putString(PRINT_NOTE_FOOTER, footer);
		return editor.commit();
	}

	/**
	 * 获取e代送的推送ClientID
	 */
	public String getPushClientId() {
		// Null when unset, and again after clearAccountInfo removes the key.
		return getSharedPreferences().getString(PUSH_CLIENT_ID, null);
	}

	/**
	 * 获取是否阅读过e代送的用户协议
	 */
	public boolean getEDaiSongUserProcotol() {
		return getSharedPreferences().getBoolean(READ_EDAISONG_PROCOTOL, false);
	}
	public boolean setEDaiSongUserProcotol(boolean isRead) {
		Editor editor = getEditor();
		editor.putBoolean(READ_EDAISONG_PROCOTOL, isRead);
		return editor.commit();
	}

	/**
	 * 设置e代送的推送ClientID
	 */
	public boolean setPushClientId(String clientId) {
		Editor editor = getEditor();
		editor.putString(PUSH_CLIENT_ID, clientId);
		return editor.commit();
	}

	/**
	 * 获取是否打开外卖业务
	 */
	public boolean isOpenTakeoutBusiness() {
		return getSharedPreferences().getBoolean(IS_OPEN_TAKEOUT_BUSINESS,
				false);
	}

	public boolean setIsOpenTakeoutBusiness(boolean openStatus) {
		Editor editor = getEditor();
		editor.putBoolean(IS_OPEN_TAKEOUT_BUSINESS, openStatus);
		return editor.commit();
	}

	/**
	 * 获取是否打开堂吃业务
	 */
	public boolean isOpenInsideBusiness() {
		return getSharedPreferences().getBoolean(IS_OPEN_INSIDE_BUSINESS, false);
	}

	public boolean setIsOpenInsideBusiness(boolean openStatus) {
		Editor editor = getEditor();
		editor.putBoolean(IS_OPEN_INSIDE_BUSINESS, openStatus);
		return editor.commit();
	}

	/**
	 * 在登出时，清除自己Id下单相关信息
	 */
	public void clearAccountInfo() {
		// Each setter commits on its own, so this performs one disk write per call and ignores
		// every result. A failed write leaves that value in place while the rest are still reset.
		setLoginResult(0);
		// Null strings remove their keys, so the getters fall back to their defaults:
		// getSupplierId returns null, getNickName the unknown-name string and getLoginUser an
		// empty string.
		setSupplierId(null);
		setSupplierName(null);
		setNickName(null);
		setSupplierTel(null);
		setSupplierPWD(null);
		setAuditCode(-1);
		setLoginUser(null);

		setSupplierDetail(false);
		setBusinessData(false);
		setSupplierDetail(false);
		setBusinessData(false);
		setPushClientId(null);

		// Returns the open status to 0, the same value getEDaiSongOpenStatus reports when unset.
		setEDaiSongOpenStatus(0);

		// Token, store name, printer settings, first-time flags, update info, the e代送 switch and
		// protocol flags, and the MAC field are not touched here.
		setIsOpenTakeoutBusiness(false);
		setIsOpenInsideBusiness(false);
	}

	public boolean setDeliveryAlliance(boolean isOpen) {
		Editor editor = getEditor();
		editor.putBoolean(DELIVERY_ALLIANCE, isOpen);
		return editor.commit();
	}

	public boolean setOpenEDaiSong(boolean isOpen) {
		Editor editor = getEditor();
		editor.putBoolean(IS_OPEN_EDAISONG, isOpen);
		return editor.commit();
	}

	public boolean setBusiness(boolean isOpen) {
		Editor editor = getEditor();
		editor.putBoolean(STORE_BUSINESS_STATUS, isOpen);
		return editor.commit();
	}

	public boolean setEDaiSongOpenStatus(int status) {
		Editor editor = getEditor();
		editor.putInt(EDAISONG_OPEN_STATUS, status);
		return editor.commit();
	}

	public boolean setEDaiSongSwitchStatus(boolean status) {
		Editor editor = getEditor();
		editor.putBoolean(EDAISONG_SWITCH_STATUS, status);
		return editor.commit();
	}
	
	public int getStoreOpenCount() {
		// 0 until a count has been stored.
		return getSharedPreferences().getInt(STORE_OPEN_COUNT, 0);
	}
	
	/**
	 * No increment happens here; the value passed replaces the stored count.
	 */
	public boolean setStoreOpenCount(int count) {
		Editor editor = getEditor();
		editor.putInt(STORE_OPEN_COUNT, count);
		return editor.commit();
	}
	
	
	public String getInsideReceiptWay() {
		// Returns the stored string unchanged, or an empty string when unset.
		return getSharedPreferences().getString(INSIDE_RECEIPTWAY_LIST, "");
	}
	
	public boolean setInsideReceiptWay(String receiptWay) {
		Editor editor = getEditor();
		editor.putString(INSIDE_RECEIPTWAY_LIST, receiptWay);
		return editor.commit();
	}
	
	public String getInsidePlaceOrderInfo() {
		// Returns the JSON text written by setInsidePlaceOrderInfo, or an empty string if it was
		// never saved, so callers must handle both cases before parsing.
		return getSharedPreferences().getString(INSIDE_PLACE_ORDER_INFO, "");
	}
	
	public boolean setInsidePlaceOrderInfo(String desk, String phone, String remark) {
		// Keys are desk, phone and remark. org.json drops a key whose value is null, so desk "A3",
		// phone null and remark "" are stored as {"desk":"A3","remark":""}.
		JSONObject object = new JSONObject();
		try {
			object.put("desk", desk);
			object.put("phone", phone);
			object.put("remark", remark);
		} catch (JSONException e) {
			// If a put throws, the stack trace is printed and the partly filled object is still
			// saved below.
			e.printStackTrace();
		}
		
		Editor editor = getEditor();
		editor.putString(INSIDE_PLACE_ORDER_INFO, object.toString());
		return editor.commit();
	}

	public boolean getIsFirstEmployeeAchievement() {
		// Defaults to true, like the other first-time flags.
		return getSharedPreferences().getBoolean(IS_FIRST_EMPLOYEE_ACHIEVEMENT, true);
	}
	
	public boolean setIsFirstEmployeeAchievement(boolean isFirst) {
		Editor editor = getEditor();
		editor.putBoolean(IS_FIRST_EMPLOYEE_ACHIEVEMENT, isFirst);
		return editor.commit();
	}
}
