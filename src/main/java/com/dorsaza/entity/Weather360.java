/*
 * Root holder for nested Area, Pm25 and Weather values; the inner classes are non-static, so each
 * instance can only be created through an enclosing Weather360 instance.
 */
package com.dorsaza.entity;

import java.util.ArrayList;

public class Weather360 {

	public Area area;
	public String time;
	public Pm25 pm25;
	public Weather weather;

	public class Area {
		public ArrayList<String[]> area;
	}

	public class Info {
		public String[] dawn;
		public String[] day;
		public String[] night;
	}

	public class Pm25 {
		public String[] area;
		public String[] pm25;
	}

	public class Weather {
		public String date;
		public Info info;
	}
}
