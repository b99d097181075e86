/*
 * Serializable holder for one city's five-day forecast, kept as numbered public String fields
 * rather than arrays. Callers pick a day's values by field name, and every value, image codes
 * included, is text.
 */
package com.dorsaza.weather;

import java.io.Serializable;

/**
 * 五天天气预报：第k天为tempk、weatherk、dayk，白天和夜间的天气代码为img(2k-1)、img(2k)
 */
public class Weatherinfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String city;
	/** 温度，如"29℃~18℃" */
	public String temp1, temp2, temp3, temp4, temp5;
	/** 天气，如"多云转晴" */
	public String weather1, weather2, weather3, weather4, weather5;
	/** 天气代码（见WeaterHelp.weaterImg） */
	public String img1, img2, img3, img4, img5, img6, img7, img8, img9, img10;
	public String img_title1, img_title2, img_title3, img_title4, img_title5, img_title6, img_title7, img_title8,
			img_title9, img_title10;
	/** 日期，如"20日" */
	public String day1, day2, day3, day4, day5;
}
