// Stand-in for the AMap map SDK (com.amap.api.maps), written for this project.
package com.amap.api.maps.model;

/**
 * A marker icon. Only the default pin, described by its hue, is available.
 */
public class BitmapDescriptor {

    final float mHue;

    BitmapDescriptor(float hue) {
        mHue = hue;
    }
}
