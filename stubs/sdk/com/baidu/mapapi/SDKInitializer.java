/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi.SDKInitializer), which cannot be had here.
 * Only the members the app calls, plus the context the other map stand-ins read and the one
 * android.location.Geocoder that the map and location stand-ins look addresses up in (a run sets
 * the addresses it answers on it).
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Geocoder;

public class SDKInitializer {

    private static Context sContext;

    private static Context sGeocoderContext;

    private static Geocoder sGeocoder;

    /** Keeps the application context; there is no map engine or key check to start here. */
    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    /** The context given to initialize, or null before it. */
    public static Context getContext() {
        return sContext;
    }

    /** The one Geocoder for the application of the given context, made on first use. */
    public static synchronized Geocoder getGeocoder(Context context) {
        Context app = context.getApplicationContext();
        if (sGeocoder == null || sGeocoderContext != app) {
            sGeocoderContext = app;
            sGeocoder = new Geocoder(app);
        }
        return sGeocoder;
    }
}
