/*
 * Seven public String fields with no methods; each starts null.
 */
package com.dorsaza.entity;

public class CityTongBiAnalysis {
	public String Year;
	public String Liang;
	public String YanZhong;
	public String ZhongDu;
	public String You;
	public String ZhonggDu;
	public String QingDu;
}
