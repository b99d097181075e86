// Stand-in for the Tianditu Android map SDK's Projection (com.tianditu.android.maps, a vendor jar no registry
// serves): maps GeoPoints to the MapView's pixels and back, equirectangular around the map's center, at
// 256 * 2^zoom pixels per 360 degrees.
package com.tianditu.android.maps;

import android.graphics.Point;

public class Projection {

    private final MapView mapView;

    Projection(MapView mapView) {
        this.mapView = mapView;
    }

    double pixelsPerDegree() {
        return 256.0 * Math.pow(2, mapView.getZoomLevel()) / 360.0;
    }

    public Point toPixels(GeoPoint in, Point out) {
        if (out == null) {
            out = new Point();
        }
        double scale = pixelsPerDegree();
        out.x = (int) Math.round(mapView.getWidth() / 2.0
                + (in.getLongitudeE6() - mapView.centerLonE6) / 1E6 * scale);
        out.y = (int) Math.round(mapView.getHeight() / 2.0
                - (in.getLatitudeE6() - mapView.centerLatE6) / 1E6 * scale);
        return out;
    }

    public GeoPoint fromPixels(int x, int y) {
        double scale = pixelsPerDegree();
        double lon = mapView.centerLonE6 / 1E6 + (x - mapView.getWidth() / 2.0) / scale;
        double lat = mapView.centerLatE6 / 1E6 - (y - mapView.getHeight() / 2.0) / scale;
        return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
    }
}
