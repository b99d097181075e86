/*
 * Serializable holder of eight String fields, with serialVersionUID pinned at 1.
 */
package com.dorsaza.entity;

import java.io.Serializable;

public class ZongHezhiDate implements Serializable{
	private static final long serialVersionUID = 1L;
	public String CityName,MAXZS,AQIPer,AQIDAY ,PrimaryPollutant,ZHZS,MHAQI,MDAQI;
}
