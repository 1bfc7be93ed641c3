/*
 * Stand-in for the map SDK's engine manager (com.baidu.mapapi.BMapManager), which is not
 * published in any registry. It renders no map and reaches no vendor service: it keeps the key
 * it is given and hands out a location manager that reports the device's own location.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
    private final Context mContext;

    private String mKey;

    private LocationManagerOfMapSdk mLocationManager;

    public BMapManager(Context context) {
        mContext = context;
    }

    /**
     * Keeps the key. No vendor service is reached, so the key is neither checked nor reported as
     * valid, and the listener is never called.
     */
    public void init(String key, MKGeneralListener listener) {
        mKey = key;
        if (mLocationManager == null) {
            mLocationManager = new LocationManagerOfMapSdk(mContext);
        }
    }

    /** Starts location updates for the listeners registered with the location manager. */
    public void start() {
        getLocationManager().start();
    }

    /** Stops location updates; the registered listeners are kept for the next start(). */
    public void stop() {
        if (mLocationManager != null) {
            mLocationManager.stop();
        }
    }

    /** Stops location updates and drops the location manager and its listeners. */
    public void destroy() {
        if (mLocationManager != null) {
            mLocationManager.stop();
            mLocationManager.clear();
            mLocationManager = null;
        }
        mKey = null;
    }

    public LocationManagerOfMapSdk getLocationManager() {
        if (mLocationManager == null) {
            mLocationManager = new LocationManagerOfMapSdk(mContext);
        }
        return mLocationManager;
    }
}
