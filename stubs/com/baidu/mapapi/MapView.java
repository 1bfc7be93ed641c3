/*
 * Stand-in for the map SDK's MapView (com.baidu.mapapi.MapView). No map is rendered: the view
 * keeps its centre, zoom level and overlay list, draws the overlays over an empty area, places
 * child views at the GeoPoints of their MapView.LayoutParams, and offers taps to the overlays
 * (top-most first). GeoPoints map linearly to pixels around the centre, at the equator scale of a
 * 256-pixel world tile doubled at each zoom level.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
    private static final double EQUATOR_METERS = 40075016.686;

    private static final double WORLD_TILE_PIXELS = 256;

    private static final int DEFAULT_ZOOM = 12;

    private final List<Overlay> mOverlays = new ArrayList<Overlay>();

    private final MapController mController = new MapController(this);

    private final Projection mProjection = new LinearProjection();

    private GeoPoint mCenter = new GeoPoint(0, 0);

    private int mZoomLevel = DEFAULT_ZOOM;

    private boolean mBuiltInZoomControls = false;

    private boolean mDrawOverlayWhenZooming = false;

    private float mDownX;

    private float mDownY;

    private boolean mIsTap;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapController getController() {
        return mController;
    }

    public List<Overlay> getOverlays() {
        return mOverlays;
    }

    public Projection getProjection() {
        return mProjection;
    }

    /** Kept only: the stand-in shows no zoom buttons. */
    public void setBuiltInZoomControls(boolean on) {
        mBuiltInZoomControls = on;
    }

    /** Kept only: the stand-in has no zoom animation, overlays are always drawn. */
    public void setDrawOverlayWhenZooming(boolean on) {
        mDrawOverlayWhenZooming = on;
    }

    void setCenter(GeoPoint center) {
        mCenter = center;
        requestLayout();
        invalidate();
    }

    void setZoomLevel(int zoomLevel) {
        mZoomLevel = zoomLevel;
        requestLayout();
        invalidate();
    }

    /** Pixels per micro-degree at the current zoom level. */
    private double pixelsPerE6() {
        return WORLD_TILE_PIXELS * Math.pow(2, mZoomLevel) / 360.0 / 1e6;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Point p = new Point();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int left = 0;
            int top = 0;
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params instanceof LayoutParams && ((LayoutParams) params).point != null) {
                LayoutParams lp = (LayoutParams) params;
                mProjection.toPixels(lp.point, p);
                left = p.x;
                top = p.y;
                if (lp.alignment == LayoutParams.BOTTOM_CENTER) {
                    left -= w / 2;
                    top -= h;
                }
            }
            child.layout(left, top, left + w, top + h);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) {
            overlay.draw(canvas, this, false);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = event.getX();
            mDownY = event.getY();
            mIsTap = true;
            return true;
        // A drag here only cancels the tap, and the centre and zoom never change. The SDK's
        // MapView pans the map when it is dragged, so screens that rely on the user moving the map
        // see nothing move in this stub.
        case MotionEvent.ACTION_MOVE:
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.abs(event.getX() - mDownX) > slop || Math.abs(event.getY() - mDownY) > slop) {
                mIsTap = false;
            }
            return true;
        case MotionEvent.ACTION_UP:
            if (mIsTap) {
                GeoPoint point = mProjection.fromPixels((int) event.getX(), (int) event.getY());
                List<Overlay> overlays = new ArrayList<Overlay>(mOverlays);
                for (int i = overlays.size() - 1; i >= 0; i--) {
                    if (overlays.get(i).onTap(point, this)) {
                        break;
                    }
                }
                invalidate();
            }
            mIsTap = false;
            return true;
        default:
            return super.onTouchEvent(event);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null,
                LayoutParams.BOTTOM_CENTER);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p.width, p.height, null, LayoutParams.BOTTOM_CENTER);
    }

    /** Places a child view at a GeoPoint; without a point the child sits at the top left. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        /** The point is the bottom centre of the child. */
        public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        public GeoPoint point;

        public int alignment;

        public LayoutParams(int width, int height, GeoPoint point, int alignment) {
            super(width, height);
            this.point = point;
            this.alignment = alignment;
        }
    }

    /** Linear mapping around the centre; north is up. */
    private class LinearProjection implements Projection {
        @Override
        public Point toPixels(GeoPoint point, Point out) {
            if (out == null) {
                out = new Point();
            }
            double scale = pixelsPerE6();
            out.x = (int) Math.round(getWidth() / 2.0
                    + (point.getLongitudeE6() - mCenter.getLongitudeE6()) * scale);
            out.y = (int) Math.round(getHeight() / 2.0
                    - (point.getLatitudeE6() - mCenter.getLatitudeE6()) * scale);
            return out;
        }

        @Override
        public GeoPoint fromPixels(int x, int y) {
            double scale = pixelsPerE6();
            int lat = (int) Math.round(mCenter.getLatitudeE6() - (y - getHeight() / 2.0) / scale);
            int lon = (int) Math.round(mCenter.getLongitudeE6() + (x - getWidth() / 2.0) / scale);
            return new GeoPoint(lat, lon);
        }

        @Override
        public float metersToEquatorPixels(float meters) {
            double metersPerPixel = EQUATOR_METERS / (WORLD_TILE_PIXELS * Math.pow(2, mZoomLevel));
            return (float) (meters / metersPerPixel);
        }
    }
}
