/*
 * Stand-in for the Baidu Map SDK's MapStatus (com.baidu.mapapi.map), which cannot be had here.
 * Only the centre (target) is kept.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {

    final LatLng target;

    MapStatus(LatLng target) {
        this.target = target;
    }

    public static class Builder {

        private LatLng mTarget;

        public Builder target(LatLng target) {
            mTarget = target;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(mTarget);
        }
    }
}
