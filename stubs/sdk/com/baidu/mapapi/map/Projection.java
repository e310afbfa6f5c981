/*
 * Stand-in for the Baidu Map SDK's Projection (com.baidu.mapapi.map), which cannot be had here.
 * The view centre is the map status target; other points are offset at the Web-Mercator scale of
 * zoom level 12 (256-pixel tiles), latitude not corrected.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {

    private static final double DEGREES_PER_PIXEL = 360.0 / (256 * Math.pow(2, 12));

    private final MapStatus mStatus;

    private final int mWidth;

    private final int mHeight;

    Projection(MapStatus status, int width, int height) {
        mStatus = status;
        mWidth = width;
        mHeight = height;
    }

    /** The position shown at a screen point, or null while the map has no target. */
    public LatLng fromScreenLocation(Point point) {
        if (mStatus == null || mStatus.target == null) {
            return null;
        }
        double lng = mStatus.target.longitude + (point.x - mWidth / 2) * DEGREES_PER_PIXEL;
        double lat = mStatus.target.latitude - (point.y - mHeight / 2) * DEGREES_PER_PIXEL;
        return new LatLng(lat, lng);
    }
}
