package com.tortavan.etaoke.manager.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tortavan.etaoke.R;
import com.tortavan.etaoke.async.CommonTaskExecutor;
import com.tortavan.etaoke.utils.LogUtils;
import com.tortavan.etaoke.utils.OauthConfig;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Shares through Sina Weibo. Not bound yet: single sign-on first, then the share screen (type 1).
 */
public class WeiboShare extends BaseShare {

    private static final String PREF_NAME = "sina_weibo";
    private static final String KEY_TOKEN = "ACCESS_TOKEN";
    private static final String KEY_EXPIRES_AT = "EXPIRES_AT";
    private static final String UPDATE_URL = "https://api.weibo.com/2/statuses/update.json";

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
        return !TextUtils.isEmpty(pref.getString(KEY_TOKEN, null))
                && pref.getLong(KEY_EXPIRES_AT, 0) > System.currentTimeMillis();
    }

    @Override
    public void onShare(String content) {
        if (hasBinded()) {
            openShareActivity(1);
        } else {
            mSsoHandler = new SsoHandler(mActivity, OauthConfig.APP_KEY_WEIBO, OauthConfig.REDIRECT_URL_WEIBO,
                    OauthConfig.SCOPE_WEIBO);
            mSsoHandler.authorize(new SsoHandler.AuthListener() {
                @Override
                public void onComplete(String accessToken, long expiresInSeconds) {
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
        final String token = getPref().getString(KEY_TOKEN, "");
        CommonTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(UPDATE_URL).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    String body = "access_token=" + URLEncoder.encode(token, "UTF-8") + "&status="
                            + URLEncoder.encode(content, "UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                    ok = conn.getResponseCode() == 200;
                    conn.disconnect();
                } catch (Exception e) {
                    LogUtils.e(e);
                }
                final boolean success = ok;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mActivity, success ? "发送成功" : "发送失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
