/*
 * Converts ksoap2 SoapObject responses from an air-quality web service into app objects: station
 * readings become GetAirStationDate lists, and history counts become CityAQIStatic lists or an int
 * array. Each static method walks the child elements of the given response, reads named properties
 * through toString, and replaces empty values and -1 readings with display text. The history-count
 * methods first require OkFlag to equal "1", then descend through Data, diffgram and
 * DocumentElement before reading rows. The class keeps no state; getPropertyString is the tolerant
 * lookup that getHistory relies on.
 */
package com.dorsaza.web;

import com.dorsaza.entity.CityAQIStatic;
import com.dorsaza.webservice.GetAirStationDate;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class FormatWebService {
	/**
	 * 生态环境状情
	 * 
	 * @param result
	 * @return
	 */
	public static List<GetAirStationDate> getData(SoapObject result) {
		// A null response yields an empty list rather than null. Each child element becomes one
		// entry, in response order.
		List<GetAirStationDate> list = new ArrayList<GetAirStationDate>();
		
		if (result != null) {
			for (int i = 0; i < result.getPropertyCount(); i++) {
				SoapObject soapChilds = (SoapObject) result.getProperty(i);
				GetAirStationDate Date = new GetAirStationDate();
				Date.QuailtyZhiShu = soapChilds.getProperty("QuailtyZhiShu")
						.toString();
				Date.QuailtyZhuangKuang = soapChilds.getProperty(
						"QuailtyZhuangKuang").toString();
				Date.KongQiQualityLevel = soapChilds.getProperty(
						"KongQiQualityLevel").toString();
				// replaceAll swaps every occurrence of the substring -1, so a reading of -1
				// becomes 0. Only Aqi and vel get this treatment here.
				Date.Aqi=soapChilds.getProperty("Aqi").toString().replaceAll("-1", "0");
				Date.vel=soapChilds.getProperty("vel").toString().replaceAll("-1", "0");
				Date.date_Time=soapChilds.getProperty("date_Time").toString();
				Date.IsIAQI=soapChilds.getProperty("IsIAQI").toString();
				list.add(Date);
			}

		}
		return list;

	}

	/**
	 * 空气站点基本信息
	 * 
	 * @param result
	 * @return
	 */
	public static List<GetAirStationDate> FormatAirStationDate(
			SoapObject result) {
		List<GetAirStationDate> list = new ArrayList<GetAirStationDate>();
		if (result != null) {
			for (int i = 0; i < result.getPropertyCount(); i++) {
				SoapObject soapChilds = (SoapObject) result.getProperty(i);
				GetAirStationDate Date = new GetAirStationDate();

				Date.ZhanID = soapChilds.getProperty("ZhanID").toString();
				// Parentheses are stripped from the station name, so "A(B)" becomes "AB".
				Date.ZhanName = soapChilds.getProperty("ZhanName").toString().replace("(", "").replace(")", "");
				// When SO2 is absent, the check below tests whatever default the new object holds.
				// When it is present, the literal "anyType{}" marks an element with no content and
				// is swapped for placeholder text. NO2 follows the same pattern.
				if (soapChilds.hasProperty("SO2")) {
					Date.SO2 = soapChilds.getProperty("SO2").toString();
				}
				if (Date.SO2.equals("anyType{}")) {
					Date.SO2 = "尚未升级";
				}
				if (soapChilds.hasProperty("NO2")) {
					Date.NO2 = soapChilds.getProperty("NO2").toString();
				}
				if (Date.NO2.equals("anyType{}")) {
					Date.NO2 = "尚未升级";
				}
				Date.PM10 = soapChilds.getProperty("PM10").toString();
				if (Date.PM10.equals("anyType{}")) {
					Date.PM10 = "尚未升级";
				}
				Date.O3 = soapChilds.getProperty("O3").toString();
				if (Date.O3.equals("anyType{}")) {
					Date.O3 = "尚未升级";
				}
				Date.PH2_5 = soapChilds.getProperty("PH2_5").toString();
				if (Date.PH2_5.equals("anyType{}")) {
					Date.PH2_5 = "尚未升级";
				}
				Date.CO = soapChilds.getProperty("CO").toString();
				if (Date.CO.equals("anyType{}")) {
					Date.CO = "尚未升级";
				}
				Date.QuailtyZhuangKuang = soapChilds.getProperty("QuailtyZhuangKuang").toString();
				if (Date.QuailtyZhuangKuang.equals("anyType{}")) {
					Date.QuailtyZhuangKuang = "－";
				}
				Date.QuailtyZhiShu = soapChilds.getProperty("QuailtyZhiShu").toString();
				Date.ShouYaoWRW = soapChilds.getProperty("ShouYaoWRW").toString();
				if (Date.ShouYaoWRW.equals("anyType{}")) {
					Date.ShouYaoWRW = "尚未升级";
				}
				// A parse failure is swallowed. If JingDu parses but WeiDu does not, only JingDu
				// is set. Either way, the coordinates otherwise keep their defaults.
				try {
					Date.JingDu = Double.parseDouble(soapChilds.getProperty(
					"JingDu").toString());
					Date.WeiDu = Double.parseDouble(soapChilds.getProperty(
					"WeiDu").toString());
				} catch (Exception e) {
					
				}
				Date.CityName = soapChilds.getProperty("CityName").toString();
				Date.KongQiQualityLevel = soapChilds.getProperty(
						"KongQiQualityLevel").toString();
				// A station without StationOrder gets the fixed value "0/2".
				if (soapChilds.hasProperty("StationOrder")) {
					Date.StationOrder = soapChilds.getProperty("StationOrder").toString();
				}
				else {
					Date.StationOrder="0/2";
				}
				
				Date.Aqi = soapChilds.getProperty("Aqi").toString();
				Date.vel = soapChilds.getProperty("vel").toString();
				Date.date_Time = soapChilds.getProperty("date_Time").toString();
				Date.IsIAQI = soapChilds.getProperty("IsIAQI").toString();
				if (soapChilds.hasProperty("O3_8")) {
					Date.O3_8 = soapChilds.getProperty("O3_8").toString();
				}
				else {
					Date.O3_8="无节点";
				}
				// These replacements run after the empty-value checks, so a missing reading and a
				// -1 reading end up as different text.
				Date.PH2_5 = Date.PH2_5.replaceAll("-1", "－");
				Date.Aqi = Date.Aqi.replaceAll("-1", "－");
				Date.SO2 = Date.SO2.replaceAll("-1", "－");
				Date.NO2 = Date.NO2.replaceAll("-1", "－");
				Date.PM10 = Date.PM10.replaceAll("-1", "－");
				Date.O3 = Date.O3.replaceAll("-1", "－");
				Date.CO = Date.CO.replaceAll("-1", "－");
				Date.O3_8 = Date.O3_8.replaceAll("-1", "－");
				list.add(Date);
			}
		}

		return list;
	}

	/**
	 * 历史
	 * 
	 * @param result
	 * @return
	 */
	public static List<CityAQIStatic> getDatasHistory(SoapObject result) {
		// Returns an empty list for a null response and null when OkFlag is not "1", so callers
		// must handle both cases.
		List<CityAQIStatic> list = new ArrayList<CityAQIStatic>();
		if (result != null) {
			if (result.getProperty("OkFlag").toString().equals("1")) {
				SoapObject soapdata = (SoapObject) result.getProperty("Data");
				soapdata = (SoapObject) soapdata.getProperty("diffgram");
				soapdata = (SoapObject) soapdata.getProperty("DocumentElement");
				for (int i = 0; i < soapdata.getPropertyCount(); i++) {
					CityAQIStatic Date = new CityAQIStatic();
					SoapObject soapChilds = (SoapObject) soapdata
							.getProperty(i);
					// Each row under DocumentElement must have COUNT and QUALITYSTATUS children.
					Date.COUNT = soapChilds.getProperty("COUNT").toString();
					Date.QUALITYSTATUS = soapChilds.getProperty("QUALITYSTATUS")
							.toString();
					list.add(Date);
				}
			} else {
				list = null;
			}
		}
		return list;
	}
	/**
	 * 污染历史
	 * 
	 * @param result
	 * @return
	 */
	public static int[] getWeekHistory(SoapObject result) {
		// A null response gives a zero-length array, while an OkFlag other than "1" gives null.
		// This is the reverse of getDatasHistory, which returns an empty list for a null response.
		int[] list = null;
		if (result != null) {
			if (result.getProperty("OkFlag").toString().equals("1")) {
				SoapObject soapdata = (SoapObject) result.getProperty("Data");
				soapdata = (SoapObject) soapdata.getProperty("diffgram");
				soapdata = (SoapObject) soapdata.getProperty("DocumentElement");
				// The array is sized to the row count, so index i lines up with row i.
				list=new int[soapdata.getPropertyCount()];
				for (int i = 0; i < soapdata.getPropertyCount(); i++) {
					
					SoapObject soapChilds = (SoapObject) soapdata
							.getProperty(i);
					// A COUNT that is not an integer throws NumberFormatException out of this
					// method.
					list[i] = Integer.parseInt(soapChilds.getProperty("COUNT").toString());
				}
			} else {
				list = null;
			}
		}else{
			list=new int[0];
		}
		return list;
	}
	/**
	 * 历史//返回实时对象
	 * 
	 * @param result
	 * @return
	 */
	public static List<GetAirStationDate> getHistory(SoapObject result) {
		
		// Unlike FormatAirStationDate, every field goes through getPropertyString, so a missing
		// element or an empty one becomes the same placeholder instead of throwing. Values such as
		// -1 are left unchanged.
		List<GetAirStationDate> list = new ArrayList<GetAirStationDate>();
		GetAirStationDate Date;
		if (result != null) {
			for (int i = 0; i < result.getPropertyCount(); i++) {
				SoapObject soapChilds = (SoapObject) result.getProperty(i);
				Date = new GetAirStationDate();

				
				Date.SO2 =getPropertyString("SO2", soapChilds);
				
				Date.NO2 =getPropertyString("NO2", soapChilds);
				
				Date.PM10 = getPropertyString("PM10", soapChilds);
				
				Date.O3 =getPropertyString("O3", soapChilds);
				
				Date.PH2_5 =getPropertyString("PH2_5", soapChilds);
				
				Date.CO =getPropertyString("CO", soapChilds);
				
				Date.QuailtyZhiShu = getPropertyString("QuailtyZhiShu", soapChilds);
				Date.CityName = getPropertyString("CityName", soapChilds);
				Date.KongQiQualityLevel = getPropertyString(
						"KongQiQualityLevel", soapChilds);
				Date.Aqi = getPropertyString("Aqi", soapChilds);
				Date.vel = getPropertyString("vel", soapChilds);
				Date.date_Time = getPropertyString("date_Time", soapChilds);
				Date.IsIAQI = getPropertyString("IsIAQI", soapChilds);
				// O3_8 is checked separately so that an absent element gets its own marker rather
				// than the shared no-data text.
				if (soapChilds.hasProperty("O3_8")) {
					Date.O3_8 = getPropertyString("O3_8", soapChilds);
				}
				else {
					Date.O3_8="无节点";
				}
				list.add(Date);
			}

		}
		return list;
	}
	
	/**
	 * Returns "" only when soapObject is null. It returns the no-data text when the property is
	 * missing or reads as "anyType{}", and otherwise returns the property's toString.
	 */
	private  static String getPropertyString(String name,SoapObject soapObject){
		String value="";
		if(soapObject!=null){
			if (soapObject.hasProperty(name)) {
				value = soapObject.getProperty(name).toString();
				if (value.equals("anyType{}")) {
					value = "无数据";
				}
			}
			else {
				value = "无数据";
			}
		}
		return value;
	}
}
