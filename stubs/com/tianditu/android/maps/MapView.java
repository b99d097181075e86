// Stand-in for the Tianditu Android map SDK's MapView (com.tianditu.android.maps, a vendor jar no registry serves).
// No tiles: it paints a plain ground in the map type's colour, draws its overlays over it in getOverlays() order and
// places its child views on their GeoPoints by the Projection. A drag pans the map, the built-in zoom controls zoom
// it, and a tap is offered to the overlays from the top down.
package com.tianditu.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapView extends ViewGroup {

    private static final int MIN_ZOOM = 1;
    private static final int MAX_ZOOM = 18;

    volatile int centerLatE6;
    volatile int centerLonE6;
    private volatile int zoomLevel = MIN_ZOOM;
    private int mapType = 2;

    // added to from worker threads, drawn on the UI thread
    private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private final Projection projection = new Projection(this);
    private ZoomControls zoomControls;

    private final int touchSlop;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public MapController getController() {
        return controller;
    }

    public Projection getProjection() {
        return projection;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public GeoPoint getMapCenter() {
        return new GeoPoint(centerLatE6, centerLonE6);
    }

    /** The callers pass 2 for 矢量图, 3 for 地形图 and 1 for 影像图; the ground takes that map's colour. */
    public void setMapType(int mapType) {
        this.mapType = mapType;
        refresh();
    }

    public void setBuiltInZoomControls(boolean on) {
        if (on && zoomControls == null) {
            zoomControls = new ZoomControls(getContext());
            zoomControls.setOnZoomInClickListener(v -> controller.setZoom(zoomLevel + 1));
            zoomControls.setOnZoomOutClickListener(v -> controller.setZoom(zoomLevel - 1));
            addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null,
                    Gravity.BOTTOM | Gravity.RIGHT));
        } else if (!on && zoomControls != null) {
            removeView(zoomControls);
            zoomControls = null;
        }
    }

    public void onSaveInstanceState(Bundle state) {
        state.putInt("tianditu.latE6", centerLatE6);
        state.putInt("tianditu.lonE6", centerLonE6);
        state.putInt("tianditu.zoom", zoomLevel);
        state.putInt("tianditu.mapType", mapType);
    }

    public void onRestoreInstanceState(Bundle state) {
        mapType = state.getInt("tianditu.mapType", mapType);
        moveTo(state.getInt("tianditu.latE6", centerLatE6), state.getInt("tianditu.lonE6", centerLonE6),
                state.getInt("tianditu.zoom", zoomLevel));
    }

    void moveTo(int latE6, int lonE6, int zoom) {
        centerLatE6 = latE6;
        centerLonE6 = lonE6;
        zoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        refresh();
    }

    /** Re-places the child views and redraws; callable from any thread. */
    private void refresh() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            requestLayout();
            invalidate();
        } else {
            post(this::refresh);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    /**
     * A child with a point has the side its alignment names (Gravity bits) on the point's pixel, e.g.
     * BOTTOM|CENTER_HORIZONTAL stands above the point; a child without one is aligned in the map's box.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        Point anchor = new Point();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int horizontal = lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK;
            int vertical = lp.alignment & Gravity.VERTICAL_GRAVITY_MASK;
            int x;
            int y;
            if (lp.point == null) {
                x = horizontal == Gravity.RIGHT ? width - w
                        : horizontal == Gravity.CENTER_HORIZONTAL ? (width - w) / 2 : 0;
                y = vertical == Gravity.BOTTOM ? height - h
                        : vertical == Gravity.CENTER_VERTICAL ? (height - h) / 2 : 0;
            } else {
                projection.toPixels(lp.point, anchor);
                x = horizontal == Gravity.RIGHT ? anchor.x - w
                        : horizontal == Gravity.CENTER_HORIZONTAL ? anchor.x - w / 2 : anchor.x;
                y = vertical == Gravity.BOTTOM ? anchor.y - h
                        : vertical == Gravity.CENTER_VERTICAL ? anchor.y - h / 2 : anchor.y;
            }
            child.layout(x, y, x + w, y + h);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.drawColor(mapType == 1 ? 0xFF3C4B3A : mapType == 3 ? 0xFFE4EAD2 : 0xFFF2EFE9);
        for (Overlay overlay : overlays) {
            overlay.draw(canvas, this, false);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = lastX = x;
            downY = lastY = y;
            dragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (!dragging && Math.hypot(x - downX, y - downY) > touchSlop) {
                dragging = true;
            }
            if (dragging) {
                double scale = projection.pixelsPerDegree();
                moveTo((int) Math.round(centerLatE6 + (y - lastY) / scale * 1E6),
                        (int) Math.round(centerLonE6 - (x - lastX) / scale * 1E6), zoomLevel);
                lastX = x;
                lastY = y;
            }
            break;
        case MotionEvent.ACTION_UP:
            if (!dragging) {
                GeoPoint p = projection.fromPixels((int) x, (int) y);
                for (int i = overlays.size() - 1; i >= 0; i--) {
                    if (overlays.get(i).onTap(p, this)) {
                        break;
                    }
                }
            }
            break;
        default:
            break;
        }
        return true;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null,
                Gravity.TOP | Gravity.LEFT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p.width, p.height, null, Gravity.TOP | Gravity.LEFT);
    }

    /** A child's size, its GeoPoint (null: placed in the map's box) and its alignment (Gravity bits). */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        final GeoPoint point;
        final int alignment;

        public LayoutParams(int width, int height, GeoPoint point, int alignment) {
            super(width, height);
            this.point = point;
            this.alignment = alignment;
        }
    }
}
