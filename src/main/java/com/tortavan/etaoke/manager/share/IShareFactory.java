/*
 * Hands out a share implementation for a SHARE_CHANNEL, reusing one static instance per
 * implementation class. Both WeChat channels return the same WeixinShare and differ only in the
 * scene flag set on it at each call, so the flag reflects the most recent request. A null channel
 * makes the switch throw NullPointerException.
 */
package com.tortavan.etaoke.manager.share;

import android.app.Activity;

public class IShareFactory {

    public static enum SHARE_CHANNEL {
        Weibo, TencentWeibo, WeiXinToFriend, WeiXinTimeline
    };

    /**
     * Instances are cached for the process. An instance is rebuilt when a call passes a different
     * Activity than the one it was created with.
     */
    private static WeiboShare weiboShare;
    private static TencentWeiboShare tencentWeiboShare;
    private static WeixinShare weixinShare;
    /**
     * The Activity each cached instance was built with, compared by reference to decide whether to
     * rebuild.
     */
    private static Activity weiboActivity;
    private static Activity tencentWeiboActivity;
    private static Activity weixinActivity;

    public static IShare createIShare(Activity mActivity, SHARE_CHANNEL channel) {
        BaseShare module = null;
        switch (channel) {
            case Weibo: {
                if (weiboShare == null || weiboActivity != mActivity) {
                    weiboShare = new WeiboShare(mActivity);
                    weiboActivity = mActivity;
                }
                module = weiboShare;
                break;
            }
            case TencentWeibo: {
                if (tencentWeiboShare == null || tencentWeiboActivity != mActivity) {
                    tencentWeiboShare = new TencentWeiboShare(mActivity);
                    tencentWeiboActivity = mActivity;
                }
                module = tencentWeiboShare;
                break;
            }
            case WeiXinToFriend: {
                if (weixinShare == null || weixinActivity != mActivity) {
                    weixinShare = new WeixinShare(mActivity);
                    weixinActivity = mActivity;
                }
                // Set on every call, since the shared instance may last have been configured for
                // the timeline.
                weixinShare.isShareToTimeline(false);
                module = weixinShare;
                break;
            }
            case WeiXinTimeline: {
                if (weixinShare == null || weixinActivity != mActivity) {
                    weixinShare = new WeixinShare(mActivity);
                    weixinActivity = mActivity;
                }
                weixinShare.isShareToTimeline(true);
                module = weixinShare;
                break;
            }
            // Unreachable for the four declared channels; it would return null.
            default:
                module = null;
                break;
        }
        return module;
    }
}
