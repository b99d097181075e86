/*
 * Chart helpers: pick a pair of colors for an AQI value, and build seven date strings from
 * DateHelp.getDateByDay.
 */
package com.dorsaza.utils;

import android.graphics.Color;

import com.dorsaza.help.DateHelp;

public class StickUtils {
	public static int[] getColor(int aqi){
		int colors[] = new int[2];
		// Bands are upper-inclusive: 50 falls in the first pair, 51 in the second, and 75 in the
		// second as well.
		if (aqi>0 && aqi <=50){
			colors[0] = Color.parseColor("#ff90ff00");
			colors[1] = Color.parseColor("#ff4ce700");
		}else if (aqi>50 && aqi <=100) {
			colors[0] = Color.parseColor("#ffedff00");
			colors[1] = Color.parseColor("#ffffba00");
		}else if (aqi>100 && aqi <=150) {
			colors[0] = Color.parseColor("#ffff8c00");
			colors[1] = Color.parseColor("#ffea4d00");
		}else if (aqi>150 && aqi <=200) {
			colors[0] = Color.parseColor("#ffff0014");
			colors[1] = Color.parseColor("#ffff0072");
		}else if (aqi>200 && aqi <=300) {
			colors[0] = Color.parseColor("#ffc800a0");
			colors[1] = Color.parseColor("#ff7900a1");
		}else if (aqi>300 && aqi <=500) {
			colors[0] = Color.parseColor("#ff62006e");
			colors[1] = Color.parseColor("#ff330039");
		}else {
			colors[0] = Color.parseColor("#ff62006e");
			colors[1] = Color.parseColor("#ff330039");
		}
		return colors;
		
	}
	
	public static String[] getNearly7Day(String date) {
		String [] ndays = new String [7];
		int days = ndays.length-1;
		// Offset 6 fills index 0 and offset 0 fills index 6, so the result runs from the largest
		// offset to the given date's offset.
		for (int i = days; i >= 0; i--) {
			ndays[6 - i] = DateHelp.getDateByDay(i,date);
		}
		return ndays;
	}
	
}
