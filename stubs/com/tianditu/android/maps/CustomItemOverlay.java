// Stand-in for the Tianditu Android map SDK's CustomItemOverlay (com.tianditu.android.maps, a vendor jar no registry
// serves): a layer of OverlayItems, each drawn with its own marker or the default one, placed on its point by the
// bound type. A tap on the map hits the topmost item whose marker covers it and calls onTap(index).
package com.tianditu.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class CustomItemOverlay extends Overlay {

    /** 对齐: where a marker sits on its point. Any other bound type centers the marker on the point. */
    public static final class duiqi {
        /** The marker's bottom center on the point (a pin). */
        public static final int BOUND_TYPE_BOTTOM_CENTER = 1;

        private duiqi() {
        }
    }

    /** Extra pixels around a marker that still count as a tap on it. */
    private static final int TAP_MARGIN = 10;

    private final Drawable defaultMarker;
    private final int boundType;
    private List<OverlayItem> items = Collections.emptyList();

    public CustomItemOverlay(Drawable defaultMarker, int boundType) {
        this.defaultMarker = defaultMarker;
        this.boundType = boundType;
    }

    protected abstract OverlayItem createItem(int i);

    public abstract int size();

    /** Takes the items from createItem(0..size()-1). */
    protected void populate() {
        List<OverlayItem> created = new ArrayList<OverlayItem>();
        for (int i = 0; i < size(); i++) {
            created.add(createItem(i));
        }
        items = created;
    }

    public OverlayItem getItem(int index) {
        return items.get(index);
    }

    /** The item at index was tapped; true when handled. */
    public boolean onTap(int index) {
        return false;
    }

    @Override
    public boolean onTap(GeoPoint p, MapView mapView) {
        Projection projection = mapView.getProjection();
        Point tap = projection.toPixels(p, null);
        List<OverlayItem> shown = items;
        for (int i = shown.size() - 1; i >= 0; i--) {
            Rect bounds = bounds(shown.get(i), projection);
            bounds.inset(-TAP_MARGIN, -TAP_MARGIN);
            if (bounds.contains(tap.x, tap.y)) {
                return onTap(i);
            }
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        Projection projection = mapView.getProjection();
        for (OverlayItem item : items) {
            Drawable marker = marker(item);
            if (marker != null) {
                marker.setBounds(bounds(item, projection));
                marker.draw(canvas);
            }
        }
    }

    private Drawable marker(OverlayItem item) {
        return item.marker != null ? item.marker : defaultMarker;
    }

    private Rect bounds(OverlayItem item, Projection projection) {
        Point p = projection.toPixels(item.getPoint(), null);
        Drawable marker = marker(item);
        int w = marker == null ? 0 : Math.max(marker.getIntrinsicWidth(), 0);
        int h = marker == null ? 0 : Math.max(marker.getIntrinsicHeight(), 0);
        int top = boundType == duiqi.BOUND_TYPE_BOTTOM_CENTER ? p.y - h : p.y - h / 2;
        return new Rect(p.x - w / 2, top, p.x - w / 2 + w, top + h);
    }
}
