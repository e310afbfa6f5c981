/*
 * Sends every log line under the single tag etaoke. Debug, info and verbose output only happens
 * when BuildConfig.DEBUG is true, while warnings and errors are always written.
 */
package com.tortavan.etaoke.utils;

import android.util.Log;

import com.tortavan.etaoke.BuildConfig;

/**
 * 日志工具：调试信息只在 DEBUG 包输出，错误总是输出
 */
public final class LogUtils {

	private static final String TAG = "etaoke";

	private LogUtils() {
	}

	public static void d(String msg) {
		if (BuildConfig.DEBUG) {
			// String.valueOf turns a null message into "null", because Log would throw on a null
			// message.
			Log.d(TAG, String.valueOf(msg));
		}
	}

	public static void i(String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(TAG, String.valueOf(msg));
		}
	}

	public static void v(String msg) {
		if (BuildConfig.DEBUG) {
			Log.v(TAG, String.valueOf(msg));
		}
	}

	public static void w(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(Throwable tr) {
		// The throwable's toString becomes the message, and Log appends its stack trace.
		Log.e(TAG, String.valueOf(tr), tr);
	}

	public static void e(String msg, Throwable tr) {
		Log.e(TAG, String.valueOf(msg), tr);
	}
}
