/*
 * Static helpers for receipt printing, time text, device identity, the soft keyboard and common
 * dialogs. Receipt lines are laid out by column width: isChinese decides which characters take a
 * double column, printLength and printWeiPosLength add up the widths, and the fill methods pad a
 * string with spaces to a target width. Printed bytes are gathered in an ArrayList<Byte> and then
 * flattened with convertByteListToByteArray. The dialog helpers either open a settings activity by
 * class name or read the update record from DataPref and start a DownloadTask on
 * CommonTaskExecutor. The class keeps no state of its own.
 */
package com.tortavan.etaoke.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.tortavan.etaoke.async.CommonTaskExecutor;
import com.tortavan.etaoke.async.DownloadTask;
import com.tortavan.etaoke.model.UpdateVersionInfo;
import com.tortavan.etaoke.serialize.DataPref;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 界面、打印、设备相关的小工具
 */
public final class Tools {

	/** WeiPOS 打印机上一个汉字所占的列宽 */
	private static final float WEIPOS_BIT_PER = 1.6845f;

	private Tools() {
	}

	// ---------------------------------------------------------------- 打印

	/** 把 bytes 逐个追加到打印缓冲 */
	public static void addByteToList(ArrayList<Byte> list, byte[] bytes) {
		// Appends in array order; a null array throws NullPointerException in the loop.
		for (byte b : bytes) {
			list.add(b);
		}
	}

	/** 打印缓冲 → byte[] */
	public static byte[] convertByteListToByteArray(ArrayList<Byte> list) {
		// Each element is unboxed, so the list must hold no null entries; an empty list gives an
		// empty array.
		byte[] bytes = new byte[list.size()];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = list.get(i);
		}
		return bytes;
	}

	/** 中日韩文字（占两列） */
	public static boolean isChinese(char c) {
		// Every character in these five Unicode blocks counts as two print columns, full-width
		// letters and CJK punctuation included; everything else, such as Latin letters, digits and
		// ASCII punctuation, counts as one.
		Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
		return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
	}

	/** 打印宽度：汉字 2 列，其它 1 列 */
	public static int printLength(String str) {
		// Example: "可乐x2" is 2 + 2 + 1 + 1 = 6 columns; a null string throws NullPointerException.
		int length = 0;
		for (int i = 0; i < str.length(); i++) {
			length += isChinese(str.charAt(i)) ? 2 : 1;
		}
		return length;
	}

	/** WeiPOS 打印宽度：汉字 1.6845 列，其它 1 列，四舍五入 */
	public static int printWeiPosLength(String str) {
		// Sums in float and rounds once at the end, so "可乐x2" gives 1.6845 + 1.6845 + 1 + 1 =
		// 5.369, which rounds to 5; rounding each character separately would have given 6.
		float length = 0;
		for (int i = 0; i < str.length(); i++) {
			length += isChinese(str.charAt(i)) ? WEIPOS_BIT_PER : 1;
		}
		return Math.round(length);
	}

	/** 右补空格到 n 列 */
	public static String fillPrintTrim(String str, int n) {
		// Pads on the right only while the counted width is below n; a string already n columns or
		// wider comes back unchanged and is never cut. Example: "可乐" (4 columns) padded to 6 gets
		// two spaces.
		StringBuilder sb = new StringBuilder(str);
		for (int i = printLength(str); i < n; i++) {
			sb.append(' ');
		}
		return sb.toString();
	}

	/** WeiPOS：右补空格到 n 列 */
	public static String fillWeiPosPrintTrim(String str, int n) {
		// Same padding, but measured with the WeiPOS width, so "可乐" (3.369, rounded to 3) padded
		// to 6 gets three spaces.
		StringBuilder sb = new StringBuilder(str);
		for (int i = printWeiPosLength(str); i < n; i++) {
			sb.append(' ');
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- 文本

	/** 金额文本，同 StringUtils.formatPrice */
	public static String formatPrice(double price) {
		return StringUtils.formatPrice(price);
	}

	public static String formatPrice(float price) {
		return StringUtils.formatPrice(price);
	}

	/** 界面时间（如 "8:30"）→ 提交用 "HH:mm" */
	public static String formatShortTime(String time) {
		return convertTime(time, "H:mm", "HH:mm");
	}

	/** 服务器时间（"HH:mm"，可带秒）→ 界面 "HH:mm" */
	public static String convertShortTime(String time) {
		return convertTime(time, "H:mm", "HH:mm");
	}

	/** 按 from 解析（只看开头部分，多出的秒可有可无），按 to 输出；解析不了原样返回 */
	private static String convertTime(String time, String from, String to) {
		// Null or empty input is returned exactly as it came.
		if (TextUtils.isEmpty(time)) {
			return time;
		}
		try {
			// SimpleDateFormat.parse(String) stops at the end of the pattern and ignores what
			// follows, so "8:30" and "08:30:45" both parse with "H:mm" and format as "08:30". Text
			// that does not start with hour:minute falls through to the catch and comes back
			// unchanged. Both formats use the device's default locale and time zone.
			Date date = new SimpleDateFormat(from).parse(time.trim());
			return new SimpleDateFormat(to).format(date);
		} catch (ParseException e) {
			return time;
		}
	}

	public static String getCurrentTimeByPattern(String pattern) {
		// Formats the current moment in the device's default time zone; an invalid pattern makes
		// the SimpleDateFormat constructor throw IllegalArgumentException.
		return new SimpleDateFormat(pattern).format(new Date());
	}

	public static Rect calcBounds(String text, TextPaint paint) {
		// getTextBounds measures relative to the text origin on the baseline, so bounds.top is
		// usually negative and bounds.height() is the ink height of this exact text.
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		return bounds;
	}

	/** 11 位手机号 */
	public static boolean verifyMobileNumber(String mobile) {
		return StringUtils.validatePhone(mobile);
	}

	// ---------------------------------------------------------------- 设备

	/** 设备类型：WeiPOS 终端或普通安卓手机 */
	public static String getDeviceType(Activity activity) {
		return DataPref.getInstance(activity).getIsWeipos() ? "weipos" : "android";
	}

	/** 设备号：WeiPOS 用终端序列号，其它用 ANDROID_ID */
	public static String getDeviceCode(Activity activity) {
		// A non-empty serial in SystemUtils.WEIPOS_DEVICE_SN wins whatever the DataPref flag used
		// by getDeviceType says; otherwise ANDROID_ID is used.
		if (!TextUtils.isEmpty(SystemUtils.WEIPOS_DEVICE_SN)) {
			return SystemUtils.WEIPOS_DEVICE_SN;
		}
		String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A missing ANDROID_ID becomes "", so this method never returns null.
		return id == null ? "" : id;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getVersionName(Activity activity) {
		try {
			// Looks up this app's own package; the NameNotFoundException branch yields "" instead
			// of propagating.
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int getDeviceWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static boolean isConnectNet(Context context) {
		// A missing ConnectivityManager and no active network both count as offline; a network
		// that exists but is still connecting also gives false.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** SIM 卡是否可用 */
	public static boolean readSIMCard(Activity activity) {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// Only SIM_STATE_READY counts; absent, locked or unknown SIM states all return false.
		return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	// ---------------------------------------------------------------- 软键盘

	public static boolean getIMMStatus(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// isActive() with no argument reports whether any view in the process is currently served
		// by the input method, not whether the keyboard is on screen.
		return imm.isActive();
	}

	public static void hideIMM(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view must be attached to a window, because its window token tells the input method
		// which window's keyboard to hide.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showIMM(Activity activity, EditText editText) {
		// Focus is requested first because showSoftInput acts on the view that holds focus.
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	// ---------------------------------------------------------------- 界面

	/** 不可取消的进度框 */
	public static Dialog createProgressDialog(Activity activity, String msg) {
		// Returned unshown; the caller calls show() and later dismiss(), and the back key cannot
		// close it.
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(msg);
		dialog.setCancelable(false);
		return dialog;
	}

	/** 未设置打印机：去打印设置 */
	public static void setPrintDialog(Activity activity) {
		showGoSettingDialog(activity, "尚未设置打印机，是否现在设置？", "PrinterSettingActivity");
	}

	/** WiFi 打印机未连接：去 WiFi 打印机设置 */
	public static void connectWifiPrintDialog(Activity activity) {
		showGoSettingDialog(activity, "WiFi打印机未连接，是否现在连接？", "WifiPrinterSettingActivity");
	}

	/** 蓝牙打印机未连接：去蓝牙打印机设置 */
	public static void connectBluetoothPrintDialog(Activity activity) {
		showGoSettingDialog(activity, "蓝牙打印机未连接，是否现在连接？", "BluetoothPrinterSettingActivity");
	}

	/**
	 * activityName is appended to the com.tortavan.etaoke.activity package, so it must be the
	 * simple name of an activity in that package declared in the manifest, otherwise startActivity
	 * throws ActivityNotFoundException; "取消" only closes the dialog.
	 */
	private static void showGoSettingDialog(final Activity activity, String msg, final String activityName) {
		new AlertDialog.Builder(activity)
				.setMessage(msg)
				.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setClassName(activity, "com.tortavan.etaoke.activity." + activityName);
						activity.startActivity(intent);
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	/** 有新版本时提示更新；强制更新（类型 "1"）不能取消 */
	public static void showUpdateDialog(DataPref dataPref, final Activity activity) {
		final UpdateVersionInfo info = dataPref.getUpdateInfo();
		// Nothing is shown unless DataPref holds an update record that has a download URL.
		if (info == null || info.getDownloadUrl() == null) {
			return;
		}
		// Only update type "1" is forced: the "以后再说" button is then left out, and because the
		// dialog is not cancelable the only way out is "立即更新".
		final boolean force = "1".equals(info.getUpdateType());
		// The log may carry literal backslash-n pairs, which are turned into real line breaks
		// here.
		String log = info.getUpdateLog() == null ? "" : info.getUpdateLog().replace("\\n", "\n");
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle("发现新版本" + (info.getVersionName() == null ? "" : info.getVersionName()))
				.setMessage(log)
				.setCancelable(false)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String url = info.getDownloadUrl();
						// The file name is the text after the last '/', e.g. "a/b/app.apk" gives
						// "app.apk"; with no '/' lastIndexOf returns -1 and the whole URL is used.
						String fileName = url.substring(url.lastIndexOf("/") + 1);
						// This progress dialog is passed to DownloadTask and cannot be closed with
						// the back key.
						ProgressDialog progress = new ProgressDialog(activity);
						progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						progress.setMessage("正在下载");
						progress.setCancelable(false);
						progress.show();
						CommonTaskExecutor.execute(new DownloadTask(activity, url,
								StorageUtils.getDownloadDir(activity) + fileName, progress));
					}
				});
		if (!force) {
			builder.setNegativeButton("以后再说", null);
		}
		builder.show();
	}
}
