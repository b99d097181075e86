// Stand-in for the Tianditu Android map SDK's OverlayItem (com.tianditu.android.maps, a vendor jar no registry
// serves): a point on the map with a title, a snippet and, if set, its own marker.
package com.tianditu.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {

    private final GeoPoint point;
    final String title;
    final String snippet;
    Drawable marker; // null: the overlay's default marker

    public OverlayItem(GeoPoint point, String title, String snippet) {
        this.point = point;
        this.title = title;
        this.snippet = snippet;
    }

    public GeoPoint getPoint() {
        return point;
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
    }
}
