// Stand-in for the Tencent location SDK (com.tencent.map.geolocation): see TencentLocationRequest.
// Hands on to android.location.LocationManager; fixes are delivered on the main thread, as the SDK does.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class TencentLocationManager {
    public static final int COORDINATE_TYPE_WGS84 = 0;
    public static final int COORDINATE_TYPE_GCJ02 = 1;
    /** requestLocationUpdates: 成功 / 设备缺少定位条件（无可用定位源或没有定位权限） */
    public static final int ERROR_OK = 0;
    public static final int ERROR_DEVICE = 1;

    private static TencentLocationManager instance;

    private final Context app;
    private final LocationManager locationManager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<TencentLocationListener, LocationListener> listeners = new HashMap<>();
    private int coordinateType = COORDINATE_TYPE_GCJ02;

    private TencentLocationManager(Context context) {
        app = context.getApplicationContext();
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        // 一个应用一个；Robolectric 每个测试换一个 Application，随之换新
        if (instance == null || instance.app != context.getApplicationContext()) {
            instance = new TencentLocationManager(context);
        }
        return instance;
    }

    public void setCoordinateType(int coordinateType) {
        this.coordinateType = coordinateType;
    }

    public synchronized int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        removeUpdates(listener);
        final int type = coordinateType;
        LocationListener forward = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(new TencentLocation(location, type), ERROR_OK, "OK");
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                listener.onStatusUpdate(provider, status, "");
            }

            @Override
            public void onProviderEnabled(String provider) {
                listener.onStatusUpdate(provider, 1, "enabled");
            }

            @Override
            public void onProviderDisabled(String provider) {
                listener.onStatusUpdate(provider, 0, "disabled");
            }
        };
        try {
            int used = 0;
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if ((request.isAllowGPS() || !LocationManager.GPS_PROVIDER.equals(provider)) && locationManager.isProviderEnabled(provider)) {
                    // This stub asks the platform for a fix every 1000 ms at any distance,
                    // whatever interval the request was given, whereas the Tencent SDK updates at
                    // the request's interval.
                    locationManager.requestLocationUpdates(provider, 1000, 0, forward, Looper.getMainLooper());
                    used++;
                    final Location last = locationManager.getLastKnownLocation(provider);
                    if (request.isAllowCache() && last != null) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onLocationChanged(new TencentLocation(last, type), ERROR_OK, "OK");
                            }
                        });
                    }
                }
            }
            // This stub returns only ERROR_OK or ERROR_DEVICE, and ERROR_DEVICE whenever no
            // provider could be used. The Tencent SDK can also return other codes, such as those
            // for manifest or key errors.
            if (used == 0) {
                return ERROR_DEVICE;
            }
        } catch (SecurityException e) {
            locationManager.removeUpdates(forward);
            return ERROR_DEVICE;
        }
        listeners.put(listener, forward);
        return ERROR_OK;
    }

    public synchronized void removeUpdates(TencentLocationListener listener) {
        LocationListener forward = listeners.remove(listener);
        if (forward != null) {
            locationManager.removeUpdates(forward);
        }
    }

    /** WGS-84 转国测局 GCJ-02 坐标（中国境外不转换） */
    static double[] wgs84ToGcj02(double lat, double lon) {
        if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new double[]{lat, lon};
        }
        double a = 6378245.0;
        double ee = 0.00669342162296594323;
        double x = lon - 105.0;
        double y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
        dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lat + dLat, lon + dLon};
    }
}
