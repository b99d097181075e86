// Stand-in for the Tencent location SDK (com.tencent.map.geolocation): see TencentLocationRequest.
// A fix from the device's own providers; the address fields stay empty, as there is no reverse-geocoding server here.
package com.tencent.map.geolocation;

import android.location.Location;

public class TencentLocation {
    private final Location location;
    private final double latitude;
    private final double longitude;
    private final int coordinateType;

    TencentLocation(Location location, int coordinateType) {
        this.location = location;
        this.coordinateType = coordinateType;
        if (coordinateType == TencentLocationManager.COORDINATE_TYPE_GCJ02) {
            double[] gcj = TencentLocationManager.wgs84ToGcj02(location.getLatitude(), location.getLongitude());
            latitude = gcj[0];
            longitude = gcj[1];
        } else {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return location.getAltitude();
    }

    public float getAccuracy() {
        return location.getAccuracy();
    }

    public float getBearing() {
        return location.getBearing();
    }

    /**
     * The Tencent SDK reports the device's heading from its orientation sensor here, while this
     * stub returns the fix's direction of travel, which Android gives as 0 when the fix has no
     * bearing.
     */
    public double getDirection() {
        return location.getBearing();
    }

    public float getSpeed() {
        return location.getSpeed();
    }

    public long getTime() {
        return location.getTime();
    }

    public long getElapsedRealtime() {
        return location.getElapsedRealtimeNanos() / 1000000;
    }

    public String getProvider() {
        return location.getProvider();
    }

    public int getCoordinateType() {
        return coordinateType;
    }

    public Integer getAreaStat() {
        return 0;
    }

    /**
     * This stub always returns 0, while the Tencent SDK reports the GPS signal strength here.
     */
    public int getGPSRssi() {
        return 0;
    }

    public int getIndoorLocationType() {
        return 0;
    }

    public String getNation() {
        return "";
    }

    public String getProvince() {
        return "";
    }

    public String getCity() {
        return "";
    }

    public String getCityCode() {
        return "";
    }

    public String getDistrict() {
        return "";
    }

    public String getTown() {
        return "";
    }

    public String getVillage() {
        return "";
    }

    public String getStreet() {
        return "";
    }

    public String getStreetNo() {
        return "";
    }

    public String getName() {
        return "";
    }

    public String getAddress() {
        return "";
    }

    public String getIndoorBuildingId() {
        return "";
    }

    public String getIndoorBuildingFloor() {
        return "";
    }
}
