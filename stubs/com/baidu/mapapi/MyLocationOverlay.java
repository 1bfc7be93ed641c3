/*
 * Stand-in for the map SDK's MyLocationOverlay (com.baidu.mapapi.MyLocationOverlay). The SDK only
 * shows the device's position once the overlay is enabled, which this app never asks for, so the
 * stand-in is a layer that draws nothing.
 */
package com.baidu.mapapi;

import android.content.Context;

public class MyLocationOverlay extends Overlay {
    public MyLocationOverlay(Context context, MapView mapView) {
    }
}
