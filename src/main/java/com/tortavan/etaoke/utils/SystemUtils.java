/*
 * Answers questions about the device and the app: external storage state and free space, the
 * current time as text, screen size, the installed version code, and whether the app's process is
 * in the foreground. WEIPOS_DEVICE_SN is a shared mutable static that stays null until some code
 * assigns it.
 */
package com.tortavan.etaoke.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 系统信息
 */
public final class SystemUtils {

	/** WeiPOS 终端序列号（由 WeiPOS 服务回调赋值） */
	public static String WEIPOS_DEVICE_SN;

	private SystemUtils() {
	}

	/** 外部存储卡是否挂载且可写 */
	public static boolean isSDCardAvailable() {
		// MEDIA_MOUNTED means mounted for both reading and writing; a read-only mount reports a
		// different state and counts as unavailable.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 外部存储卡剩余字节数 */
	public static long getExternalSpace() {
		if (!isSDCardAvailable()) {
			return 0;
		}
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Available bytes are the ones apps can use, which can be fewer than the total free space.
		return stat.getAvailableBytes();
	}

	/** 当前时间按 pattern 格式化；空 pattern 用 "yyyy-MM-dd HH:mm:ss" */
	public static String getFormattedDateTime(String pattern) {
		if (TextUtils.isEmpty(pattern)) {
			pattern = "yyyy-MM-dd HH:mm:ss";
		}
		// An invalid pattern makes the SimpleDateFormat constructor throw
		// IllegalArgumentException.
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** 屏幕分辨率 {宽, 高}（像素） */
	public static int[] getResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Values follow the current orientation, so width and height swap when the screen rotates.
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// 0 marks a failed lookup; it is below any real versionCode, which must be positive.
			return 0;
		}
	}

	/** 本应用是否在前台 */
	public static boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// getRunningAppProcesses can return null, and that case counts as not in the foreground.
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			if (info.processName.equals(context.getPackageName())) {
				// Only the process named after the package is checked. If it has any importance
				// other than foreground, the method returns false at once.
				return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}
}
