/*
 * Shares plain text to WeChat, either to a chat or to the timeline depending on the scene set
 * through isShareToTimeline. The constructor registers the app ID with the WeChat SDK and checks
 * once whether the installed client supports the timeline, showing a toast if not; onShare
 * rechecks that cached result before sending a timeline request.
 */
package com.tortavan.etaoke.manager.share;

import android.app.Activity;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.utils.LogUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeixinShare extends BaseShare {

    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    private static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    private IWXAPI api;
    /**
     * Chat scene until isShareToTimeline(true) is called.
     */
    private int scene = SendMessageToWX.Req.WXSceneSession;
    private boolean isSupportedTimeline = false;
    
    public WeixinShare(Activity mActivity) {
        this.mActivity = mActivity;
        boolean checkSignature = false;
        api = WXAPIFactory.createWXAPI(this.mActivity, WEIXIN_APP_ID, checkSignature);
        boolean result = api.registerApp(WEIXIN_APP_ID);
        LogUtils.i("===>register app to wx:" + result);

        checkTimelineSupport();
    }

    public void isShareToTimeline(boolean shareToTimeline) {
        this.scene = shareToTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
    }

    private void checkTimelineSupport() {
        int wxSdkVersion = api.getWXAppSupportAPI();
        // Compared against the client's reported API level once per instance; the result is not
        // refreshed if the client is updated while the instance lives.
        if (wxSdkVersion >= TIMELINE_SUPPORTED_VERSION) {
            isSupportedTimeline = true;
        } else {
            isSupportedTimeline = false;
            Toast.makeText(mActivity, R.string.weixin_version_not_support_timeline, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean hasBinded() {
        // Reports false on every call; onShare does not consult it.
        return false;
    }

    @Override
    public void onShare(String msg) {
        if (scene == SendMessageToWX.Req.WXSceneTimeline) {
            if (isSupportedTimeline == false) {
                Toast.makeText(mActivity, R.string.weixin_version_not_support_timeline, Toast.LENGTH_LONG).show();
                return;
            }
        }

        // 初始化一个WXTextObject对象
        WXTextObject textObj = new WXTextObject();
        textObj.text = msg;

        // 用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage wxMsg = new WXMediaMessage();
        wxMsg.mediaObject = textObj;
        wxMsg.description = msg;

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
        req.message = wxMsg;
        // Copied from the field, so the scene is whatever was last set before this call.
        req.scene = scene;

        // 调用api接口发送数据到微信
        api.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // Appends the current milliseconds, for example "text" at 1234567 ms gives "text1234567";
        // a null type yields the digits alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
