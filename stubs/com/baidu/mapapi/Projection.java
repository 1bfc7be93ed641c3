/*
 * Stand-in for the map SDK's Projection (com.baidu.mapapi.Projection): converts between GeoPoints
 * and MapView pixels. MapView's implementation is a plain linear mapping around the map centre.
 */
package com.baidu.mapapi;

import android.graphics.Point;

public interface Projection {
    /** Pixel position of the point in the MapView; fills and returns out, or a new Point if null. */
    Point toPixels(GeoPoint point, Point out);

    /** The point shown at pixel (x, y) of the MapView. */
    GeoPoint fromPixels(int x, int y);

    /** Length in pixels of the given distance in metres at the equator, at the current zoom. */
    float metersToEquatorPixels(float meters);
}
