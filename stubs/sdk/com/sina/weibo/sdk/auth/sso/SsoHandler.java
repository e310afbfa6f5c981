/*
 * Stand-in for the Sina Weibo SDK's single sign-on, which cannot be had here. There is no Sina
 * Weibo client nor server here: authorize signs in at once as if the user had, handing the listener
 * a new random access token that lasts EXPIRES_IN_SECONDS; nothing comes back to authorizeCallBack.
 * The app key, redirect URL and scope given to the constructor are kept in fields a test can read.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import java.util.UUID;

public class SsoHandler {

    public interface AuthListener {
        void onComplete(String accessToken, long expiresInSeconds);

        void onFailed(String reason);
    }

    /** How long a token that sign-in gives lasts. */
    private static final long EXPIRES_IN_SECONDS = 30L * 24 * 3600;

    public final String appKey;

    public final String redirectUrl;

    public final String scope;

    public SsoHandler(Activity activity, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }

    public void authorize(AuthListener listener) {
        listener.onComplete(UUID.randomUUID().toString().replace("-", ""), EXPIRES_IN_SECONDS);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
