// Stand-in for the AMap location SDK (com.amap.api.location), written for this project.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * Hands location requests on to Android's own LocationManager. Each fix Android delivers reaches
 * the listener as an AMapLocation on the main thread.
 */
public class LocationManagerProxy {

    /** 网络定位，对应 Android 的 network provider */
    public static final String NETWORK_PROVIDER = "lbs";

    private static LocationManagerProxy sInstance;

    private final LocationManager mLocationManager;

    private AMapLocationListener mListener;
    private long mMinTime;
    private float mMinDistance;
    private boolean mGpsEnable = false;

    private final LocationListener mNetworkListener = new FixListener();
    private final LocationListener mGpsListener = new FixListener();

    private LocationManagerProxy(Context context) {
        mLocationManager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationManagerProxy getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocationManagerProxy(context);
        }
        return sInstance;
    }

    /**
     * @param provider    "lbs" for the network provider, otherwise an Android provider name
     * @param minTime     minimum time between fixes in ms
     * @param minDistance minimum distance between fixes in metres; values below 0 count as 0
     */
    public void requestLocationData(String provider, long minTime, float minDistance,
                                    AMapLocationListener listener) {
        mListener = listener;
        mMinTime = minTime;
        // Android 要求 minDistance >= 0
        mMinDistance = Math.max(0f, minDistance);
        // "lbs" becomes Android's network provider, so fixes come from Android, not from AMap's
        // own network locating.
        String androidProvider = NETWORK_PROVIDER.equals(provider)
                ? LocationManager.NETWORK_PROVIDER : provider;
        mLocationManager.requestLocationUpdates(androidProvider, mMinTime, mMinDistance,
                mNetworkListener, Looper.getMainLooper());
        if (mGpsEnable) {
            requestGps();
        }
    }

    /**
     * When enabled, GPS fixes are requested as well, with the settings of the last
     * requestLocationData call.
     */
    public void setGpsEnable(boolean enable) {
        if (enable == mGpsEnable) {
            return;
        }
        mGpsEnable = enable;
        if (mListener == null) {
            return;
        }
        if (enable) {
            requestGps();
        } else {
            mLocationManager.removeUpdates(mGpsListener);
        }
    }

    /** Stops the fixes for this listener. */
    public void removeUpdates(AMapLocationListener listener) {
        if (listener != mListener) {
            return;
        }
        mListener = null;
        mLocationManager.removeUpdates(mNetworkListener);
        mLocationManager.removeUpdates(mGpsListener);
    }

    private void requestGps() {
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, mMinTime,
                mMinDistance, mGpsListener, Looper.getMainLooper());
    }

    private class FixListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            if (mListener != null) {
                mListener.onLocationChanged(new AMapLocation(location));
            }
        }
    }
}
