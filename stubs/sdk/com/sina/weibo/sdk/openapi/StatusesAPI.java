/*
 * Stand-in for the Sina Weibo SDK's status posting, which cannot be had here: there is no Sina
 * server. A post is kept in fields a test can read, and the listener hears, on the main thread,
 * success when there is a token and the text is not empty.
 */
package com.sina.weibo.sdk.openapi;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class StatusesAPI {

    public interface UpdateListener {
        void onResult(boolean success);
    }

    /** The last post sent and the token it was sent with. */
    public static String lastStatus;

    public static String lastAccessToken;

    private final String mAccessToken;

    public StatusesAPI(String accessToken) {
        mAccessToken = accessToken;
    }

    public void update(String status, final UpdateListener listener) {
        final boolean ok = !TextUtils.isEmpty(mAccessToken) && !TextUtils.isEmpty(status);
        if (ok) {
            lastStatus = status;
            lastAccessToken = mAccessToken;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(ok);
            }
        });
    }
}
