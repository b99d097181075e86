// Stand-in for the Tianditu Android map SDK's Overlay (com.tianditu.android.maps, a vendor jar no registry serves):
// a layer the MapView draws over the map, in getOverlays() order, and offers each tap to.
package com.tianditu.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /** A tap on the map at p; true when this layer handled it. */
    public boolean onTap(GeoPoint p, MapView mapView) {
        return false;
    }
}
