/*
 * Stand-in for the Tencent Weibo SDK's web sign-in screen (com.tencent.weibo.sdk.android.component
 * .Authorize), which cannot be had here: there is no Tencent server to sign in with, so it closes
 * at once with RESULT_CANCELED and stores no token.
 */
package com.tencent.weibo.sdk.android.component;

import android.app.Activity;
import android.os.Bundle;

public class Authorize extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
