/*
 * Stand-in for the map SDK's MapController (com.baidu.mapapi.MapController): moves the centre and
 * sets the zoom level of its MapView.
 */
package com.baidu.mapapi;

public class MapController {
    private final MapView mMapView;

    MapController(MapView mapView) {
        mMapView = mapView;
    }

    public void setCenter(GeoPoint point) {
        mMapView.setCenter(point);
    }

    public void setZoom(int zoomLevel) {
        mMapView.setZoomLevel(zoomLevel);
    }
}
