/*
 * Shares through Tencent Weibo, using the SDK's token persistence to decide whether login is
 * needed. onShare opens ShareActivity with type 2 when a token is stored; otherwise it reads the
 * app key and secret from the SDK config and runs SSO authorization, falling back to the SDK's web
 * Authorize screen when the client app is missing or too old. A successful login saves the token
 * and opens ShareActivity the same way. sendWeibo posts text with the launcher icon, and this
 * object, as HttpCallback, toasts the outcome in onResult.
 */
package com.tortavan.etaoke.manager.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

public class TencentWeiboShare extends BaseShare implements HttpCallback {

    /**
     * Request code for the web Authorize screen; its result arrives in the Activity's
     * onActivityResult under this code.
     */
    public static final int REQUEST_CODE_WEB_AUTH = 888;
    private WeiboAPI weiboAPI;
    private String accessToken;

    public TencentWeiboShare(Activity mActivity) {
        this.mActivity = mActivity;
    }

    @Override
    public boolean hasBinded() {
        // Also caches the token in accessToken, which sendWeibo relies on; each call refreshes
        // that field.
        accessToken = Util.getSharePersistent(this.mActivity, "ACCESS_TOKEN");
        return !TextUtils.isEmpty(accessToken);
    }

    @Override
    public void onShare(String msg) {
        if (hasBinded()) {
            openShareActivity(2);
        } else {
            // Long.valueOf throws NumberFormatException if APP_KEY is missing or not numeric.
            long appid = Long.valueOf(Util.getConfig().getProperty("APP_KEY"));
            String app_secket = Util.getConfig().getProperty("APP_KEY_SEC");
            auth(appid, app_secket);
        }
    }

    private void auth(long appid, String app_secket) {
        // Application context for the token writes in onAuthPassed, captured as final for the
        // anonymous listener.
        final Context context = mActivity.getApplicationContext();
        AuthHelper.register(this.mActivity, appid, app_secket, new OnAuthListener() {
            @Override
            public void onWeiBoNotInstalled() {
                Toast.makeText(mActivity, R.string.tentcent_weibo_client_not_install, Toast.LENGTH_LONG).show();
                // Every callback unregisters the listener before continuing.
                AuthHelper.unregister(mActivity);
                Intent i = new Intent(mActivity, Authorize.class);
                mActivity.startActivityForResult(i, REQUEST_CODE_WEB_AUTH);
            }

            @Override
            public void onWeiboVersionMisMatch() {
                Toast.makeText(mActivity, R.string.tentcent_weibo_client_version_too_low, Toast.LENGTH_LONG).show();
                AuthHelper.unregister(mActivity);
                Intent i = new Intent(mActivity, Authorize.class);
                mActivity.startActivityForResult(i, REQUEST_CODE_WEB_AUTH);
            }

            @Override
            public void onAuthFail(int result, String err) {
                Toast.makeText(mActivity, R.string.third_party_auth_failed, Toast.LENGTH_LONG).show();
                AuthHelper.unregister(mActivity);

            }

            @Override
            public void onAuthPassed(String name, WeiboToken token) {
                Toast.makeText(mActivity, R.string.third_party_auth_success, Toast.LENGTH_LONG).show();
                Util.saveSharePersistent(context, "ACCESS_TOKEN", token.accessToken);
                Util.saveSharePersistent(context, "EXPIRES_IN", String.valueOf(token.expiresIn));
                Util.saveSharePersistent(context, "OPEN_ID", token.openID);
                Util.saveSharePersistent(context, "REFRESH_TOKEN", "");
                Util.saveSharePersistent(context, "CLIENT_ID", Util.getConfig().getProperty("APP_KEY"));
                // Stored in seconds: for example 1234567 ms divided by 1000 gives 1234.
                Util.saveSharePersistent(context, "AUTHORIZETIME",
                        String.valueOf(System.currentTimeMillis() / 1000l));
                AuthHelper.unregister(mActivity);
                openShareActivity(2);
            }
        });

        // Runs after register, so the listener above receives the outcome.
        AuthHelper.auth(this.mActivity, "");
    }

    public void sendWeibo(String content) {
        // Does nothing when no token is stored.
        if (hasBinded()) {
            AccountModel account = new AccountModel(accessToken);
            weiboAPI = new WeiboAPI(account);
            // The launcher drawable must be a BitmapDrawable for this cast; this object receives
            // the reply in onResult.
            weiboAPI.addPic(mActivity, content, "json", 0, 0,
                    ((BitmapDrawable) mActivity.getResources().getDrawable(R.drawable.ic_launcher)).getBitmap(), 0, 0,
                    this, null, 4);
        }
    }

    @Override
    public void onResult(Object object) {
        // A null reply is dropped silently; expiry is checked before success, so an expired token
        // shows the server's error message.
        if (null != object) {
            ModelResult result = (ModelResult) object;
            if (result.isExpires()) {
                Toast.makeText(mActivity, result.getError_message(), Toast.LENGTH_SHORT).show();
            } else {
                if (result.isSuccess()) {
                    Toast.makeText(mActivity, "发送成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mActivity, ((ModelResult) object).getError_message(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}
