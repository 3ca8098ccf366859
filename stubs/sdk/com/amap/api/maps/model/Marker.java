// Stand-in for the AMap map SDK (com.amap.api.maps), written for this project.
package com.amap.api.maps.model;

public class Marker {

    private final LatLng mPosition;
    private final String mTitle;
    private boolean mInfoWindowShown = false;

    public Marker(MarkerOptions options) {
        mPosition = options.getPosition();
        mTitle = options.getTitle();
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Only sets the flag, unlike the SDK, which draws the window.
     */
    public void showInfoWindow() {
        mInfoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }
}
