/*
 * Stand-in for the Tencent Weibo SDK's AuthHelper (com.tencent.weibo.sdk.android.component.sso),
 * which cannot be had here. Single sign-on goes through the Tencent Weibo client, and there is no
 * such client here: auth reports it as not installed. The app id and secret given to register are
 * kept in fields a test can read.
 */
package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;

public class AuthHelper {

    public static long registeredAppId;

    public static String registeredAppSecret;

    private static OnAuthListener sListener;

    public static void register(Context context, long appId, String appSecret, OnAuthListener listener) {
        registeredAppId = appId;
        registeredAppSecret = appSecret;
        sListener = listener;
    }

    public static void unregister(Context context) {
        sListener = null;
    }

    public static void auth(Context context, String extra) {
        OnAuthListener listener = sListener;
        if (listener != null) {
            listener.onWeiBoNotInstalled();
        }
    }
}
