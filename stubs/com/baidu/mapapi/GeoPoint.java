/*
 * Stand-in for the map SDK's GeoPoint (com.baidu.mapapi.GeoPoint): a latitude/longitude pair in
 * micro-degrees (degrees times 1e6), latitude first.
 */
package com.baidu.mapapi;

public class GeoPoint {
    private final int mLatitudeE6;

    private final int mLongitudeE6;

    public GeoPoint(int latitudeE6, int longitudeE6) {
        mLatitudeE6 = latitudeE6;
        mLongitudeE6 = longitudeE6;
    }

    public int getLatitudeE6() {
        return mLatitudeE6;
    }

    public int getLongitudeE6() {
        return mLongitudeE6;
    }
}
