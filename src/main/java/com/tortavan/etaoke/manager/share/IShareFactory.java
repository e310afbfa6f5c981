package com.tortavan.etaoke.manager.share;

import android.app.Activity;

public class IShareFactory {

    public static enum SHARE_CHANNEL {
        Weibo, TencentWeibo, WeiXinToFriend, WeiXinTimeline
    };

    /**
     * Instances are cached for the process. Each keeps the Activity from its first creation, and
     * later mActivity arguments are ignored.
     */
    private static WeiboShare weiboShare;
    private static TencentWeiboShare tencentWeiboShare;
    private static WeixinShare weixinShare;

    public static IShare createIShare(Activity mActivity, SHARE_CHANNEL channel) {
        BaseShare module = null;
        switch (channel) {
            case Weibo: {
                if (weiboShare == null) {
                    weiboShare = new WeiboShare(mActivity);
                }
                module = weiboShare;
                break;
            }
            case TencentWeibo: {
                if (tencentWeiboShare == null) {
                    tencentWeiboShare = new TencentWeiboShare(mActivity);
                }
                module = tencentWeiboShare;
                break;
            }
            case WeiXinToFriend: {
                if (weixinShare == null) {
                    weixinShare = new WeixinShare(mActivity);
                }
                // Both WeChat channels share one instance. The scene is reset on every call, so
                // the latest createIShare decides where onShare sends.
                weixinShare.isShareToTimeline(false);
                module = weixinShare;
                break;
            }
            case WeiXinTimeline: {
                if (weixinShare == null) {
                    weixinShare = new WeixinShare(mActivity);
                }
                weixinShare.isShareToTimeline(true);
                module = weixinShare;
                break;
            }
            default:
                module = null;
                break;
        }
        return module;
    }
}
