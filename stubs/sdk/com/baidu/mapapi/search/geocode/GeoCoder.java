/*
 * Stand-in for the Baidu Map SDK's GeoCoder (com.baidu.mapapi.search.geocode), which cannot be
 * had here. A reverse geocode asks the one android.location.Geocoder of SDKInitializer.getGeocoder
 * on a worker thread and hands the result to the listener on the main thread; the address is null
 * when that Geocoder knows none.
 */
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class GeoCoder {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private OnGetGeoCoderResultListener mListener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        mListener = listener;
    }

    /** No result reaches the listener after this. */
    public void destroy() {
        mListener = null;
    }

    /** Returns false when there is no position to look up. */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final LatLng location = option.location;
        if (location == null) {
            return false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String address = addressOf(location.latitude, location.longitude);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(location, address));
                        }
                    }
                });
            }
        }).start();
        return true;
    }

    private static String addressOf(double latitude, double longitude) {
        Context context = SDKInitializer.getContext();
        if (context == null) {
            return null;
        }
        try {
            List<Address> list = SDKInitializer.getGeocoder(context).getFromLocation(latitude, longitude, 1);
            if (list != null && !list.isEmpty() && list.get(0).getMaxAddressLineIndex() >= 0) {
                return list.get(0).getAddressLine(0);
            }
        } catch (Exception e) {
            // no address service reachable
        }
        return null;
    }
}
