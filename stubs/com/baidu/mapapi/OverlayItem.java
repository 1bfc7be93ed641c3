/*
 * Stand-in for the map SDK's OverlayItem (com.baidu.mapapi.OverlayItem): one marker of an
 * ItemizedOverlay, a point with a title and a snippet.
 */
package com.baidu.mapapi;

public class OverlayItem {
    private final GeoPoint mPoint;

    /**
     * This stub keeps the title but has no getTitle(), which the SDK's OverlayItem offers.
     */
    private final String mTitle;

    private final String mSnippet;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        mPoint = point;
        mTitle = title;
        mSnippet = snippet;
    }

    public GeoPoint getPoint() {
        return mPoint;
    }

    public String getSnippet() {
        return mSnippet;
    }
}
