// Stand-in for the AMap map SDK (com.amap.api.maps), written for this project.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain view standing where the map would be drawn; it holds one AMap.
 */
public class MapView extends View {

    private static final int MAP_BACKGROUND = 0xFFE8E4DA;

    private final AMap mMap = new AMap();

    public MapView(Context context) {
        super(context);
        setBackgroundColor(MAP_BACKGROUND);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(MAP_BACKGROUND);
    }

    public AMap getMap() {
        return mMap;
    }

    // 生命周期方法：没有地图渲染，不需要处理
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
