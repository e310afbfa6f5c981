/*
 * Stand-in for the Tencent Weibo SDK's WeiboToken (com.tencent.weibo.sdk.android.component.sso),
 * which cannot be had here. The token a sign-in gives.
 */
package com.tencent.weibo.sdk.android.component.sso;

public class WeiboToken {

    public String accessToken;

    public long expiresIn;

    public String openID;
}
