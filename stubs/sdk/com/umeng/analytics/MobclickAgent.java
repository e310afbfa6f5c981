/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent (com.umeng.analytics), which cannot be had
 * here: there is no analytics server, so nothing is collected or sent.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    /**
     * Fetches nothing, unlike Umeng's, which downloads the online parameters.
     */
    public static void updateOnlineConfig(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
