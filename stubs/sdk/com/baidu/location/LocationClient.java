/*
 * Stand-in for the Baidu Location SDK's LocationClient (com.baidu.location), which cannot be had
 * here. While started it takes the newest last-known fix of the platform's LocationManager
 * providers (with its address from the one android.location.Geocoder of SDKInitializer.getGeocoder
 * when the option asks for one) and hands it to the listeners on the main thread, then again every
 * scan span. Nothing is reported while the platform has no fix.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context mContext;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();

    private LocationClientOption mOption = new LocationClientOption();

    private boolean mStarted;

    private final Runnable mScan = new Runnable() {
        @Override
        public void run() {
            if (!mStarted) {
                return;
            }
            final Location fix = lastKnownFix();
            final boolean needAddress = mOption.isNeedAddress;
            if (fix != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String address = needAddress ? addressOf(fix) : null;
                        // The coorType set in the option is ignored, so latitude and longitude
                        // stay in the platform's coordinates, unlike the Baidu SDK, which reports
                        // them in the type asked for, such as bd09ll or gcj02.
                        final BDLocation location = new BDLocation(fix.getLatitude(), fix.getLongitude(), address);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mStarted) {
                                    for (BDLocationListener l : new ArrayList<BDLocationListener>(mListeners)) {
                                        l.onReceiveLocation(location);
                                    }
                                }
                            }
                        });
                    }
                }).start();
            }
            if (mOption.scanSpan >= 1000) {
                mHandler.postDelayed(this, mOption.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void start() {
        mHandler.removeCallbacks(mScan);
        mStarted = true;
        mHandler.post(mScan);
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mScan);
    }

    private Location lastKnownFix() {
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        try {
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (newest == null || l.getTime() > newest.getTime())) {
                    newest = l;
                }
            }
        } catch (SecurityException e) {
            // no location permission granted
        }
        // With no permission or no fix this returns null and the scan reports nothing, unlike the
        // Baidu SDK, which still calls the listener with a BDLocation whose location type names
        // the error.
        return newest;
    }

    private String addressOf(Location fix) {
        try {
            List<Address> list = SDKInitializer.getGeocoder(mContext).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (list != null && !list.isEmpty() && list.get(0).getMaxAddressLineIndex() >= 0) {
                return list.get(0).getAddressLine(0);
            }
        } catch (Exception e) {
            // no address service reachable
        }
        return null;
    }
}
