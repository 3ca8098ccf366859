// Stand-in for the AMap map SDK (com.amap.api.maps), written for this project.
package com.amap.api.maps.model;

/**
 * 地图中心点和缩放级别
 */
public class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
