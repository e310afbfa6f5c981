/*
 * Stand-in for the Baidu Map SDK's MapView (com.baidu.mapapi.map), which cannot be had here.
 * A plain view usable in layouts that holds one BaiduMap; it draws no map tiles.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final BaiduMap mMap = new BaiduMap(this);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return mMap;
    }

    /**
     * Does nothing, and neither does onPause below; the Baidu MapView instead uses these calls to
     * manage its map's lifecycle.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        mMap.clear();
    }
}
