/*
 * Stand-in for the Tencent Weibo SDK's web sign-in screen (com.tencent.weibo.sdk.android.component
 * .Authorize), which cannot be had here: there is no Tencent server to sign in with, so it signs in
 * at once as if the user had, stores a new random access token where the SDK keeps it
 * (Util's ACCESS_TOKEN) and closes with RESULT_OK.
 */
package com.tencent.weibo.sdk.android.component;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.weibo.sdk.android.api.util.Util;

import java.util.UUID;

public class Authorize extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.saveSharePersistent(this, "ACCESS_TOKEN", UUID.randomUUID().toString().replace("-", ""));
        setResult(RESULT_OK);
        finish();
    }
}
