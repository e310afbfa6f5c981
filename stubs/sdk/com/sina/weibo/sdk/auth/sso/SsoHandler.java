/*
 * Stand-in for the Sina Weibo SDK's single sign-on, which cannot be had here. Sign-in goes through
 * the Sina Weibo client, and there is no such client here: authorize reports it as not installed,
 * and no result ever comes back to authorizeCallBack. The app key, redirect URL and scope given to
 * the constructor are kept in fields a test can read.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

public class SsoHandler {

    public interface AuthListener {
        void onComplete(String accessToken, long expiresInSeconds);

        void onFailed(String reason);
    }

    public final String appKey;

    public final String redirectUrl;

    public final String scope;

    public SsoHandler(Activity activity, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }

    public void authorize(AuthListener listener) {
        listener.onFailed("Sina Weibo client is not installed");
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
