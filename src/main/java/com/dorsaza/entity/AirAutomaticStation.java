/*
 * Flat record of twenty-four public String fields with no methods, so every value, numeric-looking
 * ones such as Aqi or PM10 included, stays text that callers must parse themselves.
 */
package com.dorsaza.entity;

public class AirAutomaticStation
{
	public String ZhanID;
	public String CityName;
	public String ZhanName;
	public String JingDu;
	public String WeiDu;
	public String date_Time;
	public String KongQiQualityLevel;
	public String PM10;
	public String Aqi;
	public String selectAQI;
	public String IsIAQI;
	public String QuailtyZhiShu;
	public String vel;
	public String selectKongQiQualityLevel;
	public String selectQuailtyZhuangKuang;
	public String SO2;
	public String QuailtyZhuangKuang;
	public String ShouYaoWRW;
	public String PH2_5;
	public String O3;
	public String O3_8;
	public String CO;
	public String NO2;
	public String StationOrder;
}
