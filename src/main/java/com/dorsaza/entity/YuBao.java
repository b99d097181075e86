/*
 * Serializable holder for one day's air quality forecast: its date, level, primary pollutant and
 * an AQI range, all read through getters.
 */
package com.dorsaza.entity;

import java.io.Serializable;

/**
 * 空气质量预报（一天）
 */
public class YuBao implements Serializable {

	/**
	 * A fixed serial version keeps stored instances readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/** 预报日期，yyyyMMdd */
	private String dataDate;
	/** AQI等级，如"良"或"良-轻度" */
	private String aqiLevel;
	/** 首要污染物 */
	private String primaryPol;
	/**
	 * Lower and upper ends of the forecast AQI range, kept as text.
	 */
	private String aqiMin;
	private String aqiMax;

	public String getDataDate() {
		return dataDate;
	}

	public String getAqiLevel() {
		return aqiLevel;
	}

	public String getPrimaryPol() {
		return primaryPol;
	}

	public String getAqiMin() {
		return aqiMin;
	}

	public String getAqiMax() {
		return aqiMax;
	}
}
