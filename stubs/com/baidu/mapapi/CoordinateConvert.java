/*
 * Stand-in for the map SDK's CoordinateConvert (com.baidu.mapapi.CoordinateConvert). The SDK turns
 * WGS84 coordinates into the vendor's own map coordinates; this stand-in has no such map and uses
 * one coordinate system throughout (the stand-in server's too), so the conversion is the identity.
 * The Bundle carries the point as two ints: "x" = longitude and "y" = latitude, in micro-degrees.
 */
package com.baidu.mapapi;

import android.os.Bundle;

public class CoordinateConvert {
    private static final String KEY_X = "x";

    private static final String KEY_Y = "y";

    public static Bundle fromWgs84ToBaidu(GeoPoint point) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_X, point.getLongitudeE6());
        bundle.putInt(KEY_Y, point.getLatitudeE6());
        return bundle;
    }

    public static GeoPoint bundleDecode(Bundle bundle) {
        return new GeoPoint(bundle.getInt(KEY_Y), bundle.getInt(KEY_X));
    }
}
