/*
 * Stand-in for the Tencent Weibo SDK's OnAuthListener (com.tencent.weibo.sdk.android.component
 * .sso), which cannot be had here.
 */
package com.tencent.weibo.sdk.android.component.sso;

public interface OnAuthListener {

    void onWeiBoNotInstalled();

    void onWeiboVersionMisMatch();

    void onAuthFail(int result, String err);

    void onAuthPassed(String name, WeiboToken token);
}
