/*
 * Orders GetAirStationDate records ascending by their zhzs text parsed as a float.
 */
package com.dorsaza.utils;

import com.dorsaza.webservice.GetAirStationDate;

import java.util.Comparator;

public class ZHZSComparator implements Comparator<Object> {
	@Override
	public int compare(Object o1, Object o2) {
		GetAirStationDate  temp1 = (GetAirStationDate) o1;
		GetAirStationDate  temp2 = (GetAirStationDate) o2;
		// A null or non-numeric zhzs throws. For example, "1.5" against "2" returns -1.
		float value1 = Float.parseFloat(temp1.zhzs);
		float value2 = Float.parseFloat(temp2.zhzs);
		if (value1 - value2  > 0) {  
			return 1;
		} else if (value1 - value2 < 0) {
			return -1;
		} else {
			return 0;
		}
	}
}
