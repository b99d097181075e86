/*
 * Holds one shared, statically reachable list of air station data.
 */
package com.dorsaza.utils;

import com.dorsaza.webservice.GetAirStationDate;

import java.util.List;

public class AirStationDateListUtils {
	public static List<GetAirStationDate> airStationDatelist;
}
