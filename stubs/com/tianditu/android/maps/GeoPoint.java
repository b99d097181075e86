// Stand-in for the Tianditu Android map SDK's GeoPoint (com.tianditu.android.maps, a vendor jar no registry serves):
// a latitude/longitude in microdegrees (degrees * 1E6).
package com.tianditu.android.maps;

public class GeoPoint {

    private final int latitudeE6;
    private final int longitudeE6;

    public GeoPoint(int latitudeE6, int longitudeE6) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }

    public int getLatitudeE6() {
        return latitudeE6;
    }

    public int getLongitudeE6() {
        return longitudeE6;
    }
}
