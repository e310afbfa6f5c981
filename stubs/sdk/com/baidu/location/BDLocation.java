/*
 * Stand-in for the Baidu Location SDK's BDLocation (com.baidu.location), which cannot be had here.
 * One position fix; the address is null when none is known.
 */
package com.baidu.location;

public class BDLocation {

    private final double mLatitude;

    private final double mLongitude;

    private final String mAddrStr;

    BDLocation(double latitude, double longitude, String addrStr) {
        mLatitude = latitude;
        mLongitude = longitude;
        mAddrStr = addrStr;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getAddrStr() {
        return mAddrStr;
    }
}
