/*
 * Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi), which cannot be had
 * here. The API it makes has no WeChat client to talk to: it supports no API level (0), and a
 * request sent is only kept in lastSentReq for a test to read.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

    /** The app id last registered and the request last sent through any API made here. */
    public static String registeredAppId;

    public static SendMessageToWX.Req lastSentReq;

    public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                registeredAppId = id;
                return true;
            }

            @Override
            public int getWXAppSupportAPI() {
                return 0;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                if (req == null || req.message == null) {
                    return false;
                }
                lastSentReq = req;
                return true;
            }
        };
    }
}
