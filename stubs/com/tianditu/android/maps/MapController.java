// Stand-in for the Tianditu Android map SDK's MapController (com.tianditu.android.maps, a vendor jar no registry
// serves): moves and zooms its MapView.
package com.tianditu.android.maps;

public class MapController {

    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void setCenter(GeoPoint point) {
        mapView.moveTo(point.getLatitudeE6(), point.getLongitudeE6(), mapView.getZoomLevel());
    }

    public void setZoom(int zoomLevel) {
        mapView.moveTo(mapView.centerLatE6, mapView.centerLonE6, zoomLevel);
    }

    /** Moves to the point at once: callers also call it off the UI thread, where no animation can run. */
    public void animateTo(GeoPoint point) {
        setCenter(point);
    }
}
