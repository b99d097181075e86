/*
 * Serializable record of sixteen public String fields with no methods; with no explicit
 * serialVersionUID the JVM derives one from the class shape, so changing the fields breaks reading
 * older serialized copies.
 */
package com.dorsaza.entity;

import java.io.Serializable;

public class HBProvinceAQI_RealData implements Serializable {
	public String date_Time ;
	public String CityName ;
	public String KongQiQualityLevel ;
	public String QuailtyZhuangKuang;
	public String Aqi;
	public String QuailtyZhiShu ;
	public String ShouYaoWRW ;
	public String IsIAQI ;
	public String vel ;
	public String O3 ;
	public String O3_8 ;
	public String NO2 ;
	public String PM10 ;
	public String PH2_5 ;
	public String CO ;
	public String SO2 ;
}
