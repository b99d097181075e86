/*
 * Serializable holder for one city's or monitoring station's air-quality record, with the hourly
 * readings and the previous day's averages side by side. Every String field starts as an empty
 * string rather than null, so readers can display or compare any field without null checks; the
 * two coordinates default to 0.0.
 */
package com.dorsaza.webservice;

import java.io.Serializable;

/**
 * 空气质量数据（城市或监测站点）：实时（小时）值与昨日（日均）值。
 * 字符串字段默认为""，服务端缺少某个节点时页面照常显示。
 */
public class GetAirStationDate implements Serializable {

	/**
	 * Fixed stream id; changing it makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 1L;

	public String ZhanID = "";
	public String ZhanName = "";
	public String CityName = "";
	/** 经度 */
	public double JingDu;
	/** 纬度 */
	public double WeiDu;

	// 实时（小时）数据
	public String SO2 = "";
	public String NO2 = "";
	public String PM10 = "";
	public String O3 = "";
	public String O3_8 = "";
	public String PH2_5 = "";
	public String CO = "";
	public String QuailtyZhiShu = "";
	/** 空气质量状况：优、良、轻度污染、中度污染、重度污染、严重污染 */
	public String QuailtyZhuangKuang = "";
	/** 首要污染物 */
	public String ShouYaoWRW = "";
	/** 空气质量级别 1-6 */
	public String KongQiQualityLevel = "";
	/** 排名：名次/总数 */
	public String StationOrder = "";
	/** AQI，"0"表示无数据 */
	public String Aqi = "";
	public String vel = "";
	public String date_Time = "";
	public String IsIAQI = "";
	/** 综合指数 */
	public String zhzs = "";

	// 昨日（日均）数据
	public String DaySO2 = "";
	public String DayNO2 = "";
	public String DayPM10 = "";
	public String DayO3 = "";
	public String DayO3_8 = "";
	public String DayPM2_5 = "";
	public String DayCO = "";
	public String DayQuailtyZhiShu = "";
	public String DayQuailtyZhuangKuang = "";
	public String DayShouYaoWRW = "";
	public String DayKongQiQualityLevel = "";
	public String DayStationOrder = "";
	public String DayAqi = "";
	public String DayVel = "";
	public String DayDate_Time = "";

	/** 城市背景图（相对Commons.picUrl_base） */
	public String backImageUrl = "";
	/** 城市天气预报地址 */
	public String weatherUrl = "";
}
