/*
 * Stand-in for the map SDK's ItemizedOverlay (com.baidu.mapapi.ItemizedOverlay): a layer of
 * markers. Subclasses supply the items through size() and createItem(int) and call populate();
 * each item is drawn with the marker drawable at its point, and a tap on a marker calls onTap(int).
 */
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final Drawable mDefaultMarker;

    private final List<Item> mItems = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker) {
        mDefaultMarker = defaultMarker;
    }

    /** Sets the marker's bounds so that its bottom centre sits on the item's point. */
    protected static Drawable boundCenterBottom(Drawable marker) {
        int w = marker.getIntrinsicWidth();
        int h = marker.getIntrinsicHeight();
        marker.setBounds(-w / 2, -h, w - w / 2, 0);
        return marker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    /** Reads the items from size() and createItem(int); items are drawn and tapped from here on. */
    protected final void populate() {
        mItems.clear();
        int n = size();
        for (int i = 0; i < n; i++) {
            mItems.add(createItem(i));
        }
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow || mDefaultMarker == null) {
            return;
        }
        Projection projection = mapView.getProjection();
        Point p = new Point();
        for (Item item : mItems) {
            if (item == null || item.getPoint() == null) {
                continue;
            }
            projection.toPixels(item.getPoint(), p);
            canvas.save();
            canvas.translate(p.x, p.y);
            mDefaultMarker.draw(canvas);
            canvas.restore();
        }
    }

    /** Calls onTap(int) for the top-most marker under the tapped point, if any. */
    @Override
    public boolean onTap(GeoPoint p, MapView mapView) {
        if (mDefaultMarker == null) {
            return false;
        }
        Projection projection = mapView.getProjection();
        Point tap = projection.toPixels(p, null);
        Rect bounds = mDefaultMarker.getBounds();
        Point itemPixel = new Point();
        for (int i = mItems.size() - 1; i >= 0; i--) {
            Item item = mItems.get(i);
            if (item == null || item.getPoint() == null) {
                continue;
            }
            projection.toPixels(item.getPoint(), itemPixel);
            if (bounds.contains(tap.x - itemPixel.x, tap.y - itemPixel.y)) {
                return onTap(i);
            }
        }
        return false;
    }

    /** A tap on the marker of item i; returns true if it was used. The base uses none. */
    protected boolean onTap(int index) {
        return false;
    }
}
