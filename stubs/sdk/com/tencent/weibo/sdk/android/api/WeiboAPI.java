/*
 * Stand-in for the Tencent Weibo SDK's WeiboAPI (com.tencent.weibo.sdk.android.api), which cannot
 * be had here: there is no Tencent server. A post is kept in fields a test can read, and the
 * callback gets, on the main thread, success when the account has a token and the text is not
 * empty, otherwise a failure with its reason.
 */
package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

public class WeiboAPI {

    /** The last post sent: its text, picture and access token. */
    public static String lastContent;

    public static Bitmap lastPic;

    public static String lastAccessToken;

    private final AccountModel mAccount;

    public WeiboAPI(AccountModel account) {
        mAccount = account;
    }

    public void addPic(Context context, String content, String format, double longitude, double latitude,
            Bitmap pic, int syncflag, int compatibleflag, final HttpCallback callback, Class<?> targetClass,
            int resultType) {
        // The SDK's addPic sends format, longitude, latitude, syncflag and compatibleflag to the
        // server with the post; here they are ignored and only the token, text and picture are
        // used.
        final ModelResult result;
        if (TextUtils.isEmpty(mAccount.getAccessToken())) {
            result = new ModelResult(false, false, "no access token");
        } else if (TextUtils.isEmpty(content)) {
            result = new ModelResult(false, false, "empty content");
        } else {
            lastContent = content;
            lastPic = pic;
            lastAccessToken = mAccount.getAccessToken();
            result = new ModelResult(true, false, null);
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(result);
                }
            });
        }
    }
}
