/*
 * Stand-in for the GeTui push SDK's PushManager (com.igexin.sdk), which cannot be had here: there
 * is no push server. initialize gives this installation a client id and, as the SDK does, hands it
 * to the app's receiver as a "com.igexin.sdk.action.<PUSH_APPID>" broadcast (extras action=10002,
 * clientid). Feedback sent for a message is kept in fields a test can read.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.UUID;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private String mClientId;

    private boolean mRunning;

    /** The last feedback sent: task id, message id and action id. */
    public String lastFeedbackTaskId;

    public String lastFeedbackMessageId;

    public int lastFeedbackActionId;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context) {
        if (mClientId == null) {
            mClientId = UUID.randomUUID().toString().replace("-", "");
        }
        mRunning = true;
        String appId = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                appId = info.metaData.getString("PUSH_APPID");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no meta-data, no receiver to tell
        }
        if (appId != null) {
            Intent intent = new Intent("com.igexin.sdk.action." + appId);
            intent.setPackage(context.getPackageName());
            intent.putExtra("action", 10002);
            intent.putExtra("clientid", mClientId);
            context.sendBroadcast(intent);
        }
    }

    /** The client id given at initialize, or null before it. */
    public synchronized String getClientid(Context context) {
        return mClientId;
    }

    public synchronized void stopService(Context context) {
        mRunning = false;
    }

    /** Records the feedback; false when the service is not running or an id is missing. */
    public synchronized boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        if (!mRunning || taskid == null || messageid == null) {
            return false;
        }
        lastFeedbackTaskId = taskid;
        lastFeedbackMessageId = messageid;
        lastFeedbackActionId = actionid;
        return true;
    }
}
