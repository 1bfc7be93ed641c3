/*
 * Stand-in for the map SDK's location listener (com.baidu.mapapi.LocationListener): receives the
 * locations that LocationManagerOfMapSdk reads from Android's LocationManager.
 */
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
