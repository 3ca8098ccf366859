// Stand-in for the AMap map SDK (com.amap.api.maps), written for this project.
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {

    public static final float HUE_GREEN = 120f;
    public static final float HUE_BLUE = 240f;

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
