/*
 * Keeps a Weibo access token and its absolute expiry time in a private SharedPreferences file, and
 * treats the account as bound only while both are valid. onShare either goes straight to the share
 * screen or runs sign-on first, storing the token on success. The hosting Activity must forward
 * onActivityResult to onAuthorizeCallBack so the sign-on result reaches the same SsoHandler.
 */
package com.tortavan.etaoke.manager.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.tortavan.etaoke.R;
import com.tortavan.etaoke.utils.LogUtils;
import com.tortavan.etaoke.utils.OauthConfig;

/**
 * Shares through Sina Weibo. Not bound yet: single sign-on first, then the share screen (type 1).
 */
public class WeiboShare extends BaseShare {

    private static final String PREF_NAME = "sina_weibo";
    private static final String KEY_TOKEN = "ACCESS_TOKEN";
    private static final String KEY_EXPIRES_AT = "EXPIRES_AT";

    private SsoHandler mSsoHandler;

    public WeiboShare(Activity mActivity) {
        this.mActivity = mActivity;
    }

    private SharedPreferences getPref() {
        return mActivity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public boolean hasBinded() {
        SharedPreferences pref = getPref();
        // Needs a non-empty token and an expiry still in the future; a missing expiry reads as 0
        // and so counts as expired.
        return !TextUtils.isEmpty(pref.getString(KEY_TOKEN, null))
                && pref.getLong(KEY_EXPIRES_AT, 0) > System.currentTimeMillis();
    }

    @Override
    public void onShare(String content) {
        if (hasBinded()) {
            openShareActivity(1);
        } else {
            // Kept in a field because onAuthorizeCallBack must hand the later result to this same
            // instance. Before any sign-on the field is null and the callback is ignored.
            mSsoHandler = new SsoHandler(mActivity, OauthConfig.APP_KEY_WEIBO, OauthConfig.REDIRECT_URL_WEIBO,
                    OauthConfig.SCOPE_WEIBO);
            mSsoHandler.authorize(new SsoHandler.AuthListener() {
                @Override
                public void onComplete(String accessToken, long expiresInSeconds) {
                    // Stores an absolute time: with expiresInSeconds 7200 at time t, the value is
                    // t + 7,200,000 ms. commit writes synchronously, so hasBinded already sees the
                    // token when the share screen opens.
                    getPref().edit().putString(KEY_TOKEN, accessToken)
                            .putLong(KEY_EXPIRES_AT, System.currentTimeMillis() + expiresInSeconds * 1000L).commit();
                    Toast.makeText(mActivity, R.string.third_party_auth_success, Toast.LENGTH_LONG).show();
                    openShareActivity(1);
                }

                @Override
                public void onFailed(String reason) {
                    LogUtils.e(reason);
                    Toast.makeText(mActivity, R.string.third_party_auth_failed, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Hands the sign-in result (onActivityResult) to the SSO handler.
     */
    public void onAuthorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Posts the text as a new status. Does nothing without a stored token.
     */
    public void sendWeibo(final String content) {
        if (!hasBinded()) {
            return;
        }
        new StatusesAPI(getPref().getString(KEY_TOKEN, "")).update(content, new StatusesAPI.UpdateListener() {
            @Override
            public void onResult(boolean success) {
                Toast.makeText(mActivity, success ? "发送成功" : "发送失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
