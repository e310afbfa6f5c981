/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi.SDKInitializer), which cannot be had here.
 * Only the members the app calls, plus the context the other map stand-ins read.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context sContext;

    /** Keeps the application context; there is no map engine or key check to start here. */
    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    /** The context given to initialize, or null before it. */
    public static Context getContext() {
        return sContext;
    }
}
