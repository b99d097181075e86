/*
 * Callback for a tap on a station marker on the map, handing over the station's data and its map
 * position.
 */
package com.dorsaza.baidu;

import com.dorsaza.entity.AirAutomaticStation;
import com.tianditu.android.maps.GeoPoint;

/**
 * 点击地图上的站点
 */
public interface OnTap {
	void callOnTap(AirAutomaticStation airStationDate, GeoPoint geoPoint);
}
