/*
 * Stand-in for the WeChat SDK's SendMessageToWX (com.tencent.mm.sdk.modelmsg), which cannot be had
 * here. A request to send a message to a chat or to the timeline.
 */
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {

    public static class Req {

        public static final int WXSceneSession = 0;

        public static final int WXSceneTimeline = 1;

        public String transaction;

        public WXMediaMessage message;

        public int scene;
    }
}
