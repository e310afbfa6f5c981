/*
 * Stand-in for the Baidu Map SDK's ReverseGeoCodeResult (com.baidu.mapapi.search.geocode), which
 * cannot be had here. The address is null when none was found.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeResult {

    private final LatLng mLocation;

    private final String mAddress;

    ReverseGeoCodeResult(LatLng location, String address) {
        mLocation = location;
        mAddress = address;
    }

    public String getAddress() {
        return mAddress;
    }

    public LatLng getLocation() {
        return mLocation;
    }
}
