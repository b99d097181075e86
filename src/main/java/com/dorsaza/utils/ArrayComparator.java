/*
 * Orders GetAirStationDate objects by their Aqi string parsed as an integer, in ascending order. A
 * non-numeric Aqi throws NumberFormatException, and any other type fails the cast.
 */
package com.dorsaza.utils;

import com.dorsaza.webservice.GetAirStationDate;

import java.util.Comparator;

public class ArrayComparator implements Comparator<Object> {

	public int compare(Object obj1, Object obj2) {
		GetAirStationDate air1 = (GetAirStationDate)obj1;
		GetAirStationDate air2 = (GetAirStationDate)obj2;
		int number1 = Integer.parseInt(air1.Aqi);
		int number2 = Integer.parseInt(air2.Aqi);
		if (number1 == number2) {
			return 0;
		} else {
			return number1 - number2;
		}
	}

}
