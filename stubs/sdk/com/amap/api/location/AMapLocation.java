// Stand-in for the AMap location SDK (com.amap.api.location), written for this project.
package com.amap.api.location;

import android.location.Location;

/**
 * A fix delivered by Android's LocationManager, wrapped so that it carries an error code.
 */
public class AMapLocation extends Location {

    private final AMapLocException mException;

    public AMapLocation(Location location) {
        super(location);
        // The code is always 0 here, whereas AMap reports failed fixes with other codes.
        mException = new AMapLocException(AMapLocException.ERROR_CODE_NONE);
    }

    public AMapLocException getAMapException() {
        return mException;
    }
}
