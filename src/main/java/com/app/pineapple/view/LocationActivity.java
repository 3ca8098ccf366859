/*
 * Shows an AMap map in one of two modes picked by an intent extra. In picker mode (TYPE_SLIVER,
 * the default) the map centres on the stored user location, and the button sends the camera centre
 * to SliverActivity. In map mode the button and centre icon are hidden, and two markers are drawn:
 * one at the stored user location and one at coordinates passed in the intent. Views are bound
 * before initMap reads mMapView, and each lifecycle override passes the matching call on to the
 * MapView.
 */
package com.app.pineapple.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.app.common.IntentKeys;
import com.app.common.SPKeys;
import com.app.common.util.SPUtils;
import com.app.pineapple.R;

public class LocationActivity extends BaseActivity {

    private static final String TAG = "LocationActivity";

    private MapView mMapView;

    private AMap aMap;

    private Context mContext;

    public static final int TYPE_SLIVER = 0;

    public static final int TYPE_MAP = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        mContext = this;
        // A missing extra falls back to TYPE_SLIVER. Any value other than 0, not only TYPE_MAP,
        // selects map mode.
        int mType = getIntent().getIntExtra(IntentKeys.SHOW_LOCATION, TYPE_SLIVER);
        boolean isSliver = mType == TYPE_SLIVER;
        initTopBar(isSliver);
        initView(isSliver);
        initMap(isSliver);
        // The saved state is handed to the map view only after initMap has already fetched the map
        // and set it up.
        mMapView.onCreate(savedInstanceState);
        if (!isSliver) {
            // Markers are added after initMap has installed the marker click listener for this
            // mode.
            showMap();
        }
    }

    private void initTopBar(boolean isSliver) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        TextView titleView = (TextView) findViewById(R.id.title);
        if (isSliver) {
            titleView.setText(R.string.sliver_view_title);
        } else {
            titleView.setText(R.string.map_view_title);
        }
        toolbar.setBackgroundResource(R.color.default_actionbar);
        toolbar.setNavigationIcon(R.drawable.ic_actionbar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showMap() {
        // Both coordinates arrive as strings. If either is null or empty, no marker is drawn.
        // Non-numeric text makes Double.valueOf throw NumberFormatException.
        String lat = getIntent().getStringExtra(IntentKeys.SHOW_LAT);
        String lng = getIntent().getStringExtra(IntentKeys.SHOW_LNG);
        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
            LatLng latLng = new LatLng(Double.valueOf(lat), Double.valueOf(lng));

            // The passed coordinates are also the fallback for the user position. So with no
            // stored location, both markers land on the same point.
            String userLat = SPUtils.getString(mContext, SPKeys.USER_LOCATION_LATITUDE, lat);
            String userLng = SPUtils.getString(mContext, SPKeys.USER_LOCATION_LONGITUDE, lng);
            LatLng userLatLng = new LatLng(Double.valueOf(userLat), Double.valueOf(userLng));
            // Each marker call also moves the camera, so this order leaves the view centred on the
            // passed location, not on the user.
            showLocationAtMapHaveIcon(userLatLng, true, getString(R.string.map_user_title));
            showLocationAtMapHaveIcon(latLng, false, getString(R.string.map_msg_title));
        }
    }

    private void initView(boolean isSliver) {
        mMapView = (MapView) findViewById(R.id.mvMap);
        Button mPushLocationBtn = (Button) findViewById(R.id.llLocationUpload);
        ImageView locationIcon = (ImageView) findViewById(R.id.location_icon);
        mPushLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickPushLocation();
            }
        });

        // In map mode nothing is picked, so the button and centre icon are removed from the
        // layout.
        if (!isSliver) {
            mPushLocationBtn.setVisibility(View.GONE);
            locationIcon.setVisibility(View.GONE);
        }
    }

    private void clickPushLocation() {
        // The chosen point is the camera target, the spot at the centre of the screen, not a
        // tapped point. It is sent on as two string extras.
        CameraPosition cameraPosition = aMap.getCameraPosition();
        LatLng mCurrentLocation = cameraPosition.target;
        Intent intent = new Intent(this, SliverActivity.class);
        intent.putExtra(IntentKeys.SLIVER_LAT, String.valueOf(mCurrentLocation.latitude));
        intent.putExtra(IntentKeys.SLIVER_LNG, String.valueOf(mCurrentLocation.longitude));
        startActivity(intent);
    }

    private void showLocationAtMap(LatLng latLng) {
        // Zooms to two levels below the map's maximum; for example, a maximum of 19 gives zoom 17.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, aMap.getMaxZoomLevel() - 2));
    }

    private void showLocationAtMapHaveIcon(LatLng latLng, boolean isOwn, String msg) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.draggable(true);
        markerOptions.position(latLng);
        markerOptions.title(msg);
        // Blue marks the user's own position and green marks the passed location.
        markerOptions.icon(isOwn ? BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE) : BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
        aMap.addMarker(markerOptions);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, aMap.getMaxZoomLevel() - 2));
    }

    private void initMap(boolean isSliver) {
        // The null check means the map is fetched and set up at most once per activity instance.
        if (aMap == null) {
            aMap = mMapView.getMap();
            UiSettings uiSettings = aMap.getUiSettings();
            uiSettings.setMyLocationButtonEnabled(true);
            aMap.setMyLocationEnabled(true);
            if (isSliver) {
                // With no stored location the defaults are "0", so the camera centres on latitude
                // 0, longitude 0.
                String lat = SPUtils.getString(mContext, SPKeys.USER_LOCATION_LATITUDE, "0");
                String lng = SPUtils.getString(mContext, SPKeys.USER_LOCATION_LONGITUDE, "0");
                showLocationAtMap(new LatLng(Double.valueOf(lat), Double.valueOf(lng)));
            } else {
                // Returning true consumes the click, so only the info window is shown and the
                // map's default marker-click handling does not run.
                aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        marker.showInfoWindow();
                        return true;
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

}
