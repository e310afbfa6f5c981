/*
 * Reads and writes string values in one private SharedPreferences file named etaoke_preferences.
 */
package com.tortavan.etaoke.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 简单的 SharedPreferences 读写
 */
public class PreferencesUtils {

	private static final String PREF_NAME = "etaoke_preferences";

	private SharedPreferences mPref;

	public PreferencesUtils(Context context) {
		mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return mPref.getString(key, defValue);
	}

	public void putString(String key, String value) {
		// commit writes to disk synchronously and blocks until the write finishes. Its success
		// flag is ignored.
		mPref.edit().putString(key, value).commit();
	}
}
