// Stand-in for the AMap map SDK (com.amap.api.maps), written for this project.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map model behind a MapView: camera, markers and settings. Nothing is rendered.
 */
public class AMap {

    private static final float MAX_ZOOM_LEVEL = 19f;
    private static final float DEFAULT_ZOOM_LEVEL = 10f;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0),
            DEFAULT_ZOOM_LEVEL);
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final UiSettings mUiSettings = new UiSettings();
    private boolean mMyLocationEnabled = false;
    private OnMarkerClickListener mOnMarkerClickListener;

    AMap() {
    }

    public void moveCamera(CameraUpdate update) {
        mCameraPosition = new CameraPosition(update.mTarget, update.mZoom);
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM_LEVEL;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    /**
     * Returns all added markers, not only those on screen as in the SDK.
     */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<Marker>(mMarkers);
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    /**
     * Stored but never called; the SDK calls it on a marker tap.
     */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }
}
