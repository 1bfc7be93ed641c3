/*
 * Stand-in for the map SDK's MapActivity (com.baidu.mapapi.MapActivity): the Activity a screen
 * holding a MapView extends, bound to the shared BMapManager.
 */
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {
    private BMapManager mMapManager;

    /** Binds this screen to the map manager; call before using the MapView. */
    public void initMapActivity(BMapManager manager) {
        mMapManager = manager;
    }

    protected abstract boolean isRouteDisplayed();
}
