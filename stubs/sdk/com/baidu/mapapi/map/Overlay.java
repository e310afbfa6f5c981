/*
 * Stand-in for the Baidu Map SDK's Overlay (com.baidu.mapapi.map), which cannot be had here.
 * An overlay added to a BaiduMap, built from its options.
 */
package com.baidu.mapapi.map;

public class Overlay {

    private final BaiduMap mMap;

    final OverlayOptions options;

    Overlay(BaiduMap map, OverlayOptions options) {
        mMap = map;
        this.options = options;
    }

    public void remove() {
        mMap.mOverlays.remove(this);
    }
}
