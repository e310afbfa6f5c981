/*
 * Stand-in for the Tencent Weibo SDK's HttpCallback (com.tencent.weibo.sdk.android.network),
 * which cannot be had here.
 */
package com.tencent.weibo.sdk.android.network;

public interface HttpCallback {

    void onResult(Object object);
}
