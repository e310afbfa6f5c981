/*
 * Holds constant OAuth settings for Weibo sign-in and the WeChat app ID, read by other classes.
 */
package com.tortavan.etaoke.utils;

public class OauthConfig {
    public static final String APP_KEY_WEIBO 		= "YOUR_WEIBO_APP_KEY"; //新浪微博开放平台ID
    
    public static final String REDIRECT_URL_WEIBO 	= "https://api.weibo.com/oauth2/default.html"; //新浪微博回调地址
    /**
     * Eight Weibo permissions joined by commas with no spaces or trailing comma.
     */
    public static final String SCOPE_WEIBO = 
            "email,"
            + "direct_messages_read,"
            + "direct_messages_write,"
            + "friendships_groups_read,"
            + "friendships_groups_write,"
            + "statuses_to_me_read,"
            + "follow_app_official_microblog,"
            + "invitation_write";
    
    public static final String APP_ID_WEIXIN         ="YOUR_WEIXIN_APP_ID";   //微信APP_ID

}
