/*
 * Stand-in for the Tencent Weibo SDK's Util (com.tencent.weibo.sdk.android.api.util), which cannot
 * be had here. Keeps the sign-in values in the app's shared preferences and gives the SDK config.
 */
package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;

import java.util.Properties;

public class Util {

    private static final String PREFS = "tencent_weibo_sdk";

    private static final Properties CONFIG = new Properties();

    static {
        // The app's Tencent Weibo keys: none is registered for this build, so placeholders.
        CONFIG.setProperty("APP_KEY", "0");
        CONFIG.setProperty("APP_KEY_SEC", "");
    }

    public static Properties getConfig() {
        return CONFIG;
    }

    /** The stored value, or "" when there is none. */
    public static String getSharePersistent(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void saveSharePersistent(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
