/*
 * Stand-in for the map SDK's Overlay (com.baidu.mapapi.Overlay): a layer that MapView draws over
 * its (empty) map area and offers taps to.
 */
package com.baidu.mapapi;

import android.graphics.Canvas;

public abstract class Overlay {
    /** Draws this layer; MapView calls it with shadow false. The base draws nothing. */
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /** A tap on the map at point p; returns true if this layer used it. The base uses none. */
    public boolean onTap(GeoPoint p, MapView mapView) {
        return false;
    }
}
