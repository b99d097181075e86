/*
 * Flat record of one location fix: coordinates, accuracy and motion readings, timestamps, indoor
 * details, and the resolved address split into parts.
 */
package dorsaza.com.webview.library.js.entity;

/**
 * 定位结果
 */
public class LoctionEntity {
    public double longitude;
    public double latitude;
    public double altitude;
    public double direction;
    public float accuracy;
    public float bearing;
    public float speed;
    /**
     * Boxed, so unlike the primitive numeric fields, which default to zero, this one can be null
     * when nothing was set.
     */
    public Integer areaStat;
    public int coordinateType;
    public int gpsRssi;
    public int indoorLocationType;
    public long elapsedRealtime;
    public long time;
    public String nation;
    public String province;
    public String city;
    public String district;
    public String name;
    public String provider;
    public String address;
    public String cityCode;
    public String indoorBuildingFloor;
    public String indoorBuildingId;
    public String street;
    public String streetNo;
    public String town;
    public String village;
}
