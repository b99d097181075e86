/*
 * Maps each child of a SOAP result to a GetAirStationDate holding one air-monitoring station's
 * readings, copying named properties as strings and the two coordinates as doubles.
 */
package com.dorsaza.web;

import com.dorsaza.webservice.GetAirStationDate;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class Resolutionwebanalysis {
	/**
	 * 生态环境状情
	 * 
	 * @param result
	 * @return
	 */
	public static List<GetAirStationDate> GetAirStation1date(SoapObject result) {
		// A result with no children yields an empty list; a null result throws.
		List<GetAirStationDate> list = new ArrayList<GetAirStationDate>();
		for (int i = 0; i < result.getPropertyCount(); i++) {
			// Every child must be a SoapObject, or the cast throws ClassCastException.
			SoapObject soapChilds = (SoapObject) result.getProperty(i);
			GetAirStationDate Date = new GetAirStationDate();
			// The inner loop rereads the same named properties on each pass, so a child with five
			// properties fills the object five times with identical values, and a child with none
			// is added with its fields unset.
			for (int j = 0; j < soapChilds.getPropertyCount(); j++) {
				// ksoap2 throws when a named property is absent, and a null value throws on
				// toString, so one bad row aborts the whole list.
				Date.ZhanID = soapChilds.getProperty("ZhanID").toString();
				Date.ZhanName = soapChilds.getProperty("ZhanName").toString();
				Date.SO2 = soapChilds.getProperty("SO2").toString();
				Date.NO2 = soapChilds.getProperty("NO2").toString();
				Date.PM10 = soapChilds.getProperty("PM10").toString();
				Date.O3 = soapChilds.getProperty("O3").toString();
				Date.PH2_5 = soapChilds.getProperty("PH2_5").toString();
				Date.CO = soapChilds.getProperty("CO").toString();
				Date.QuailtyZhiShu = soapChilds.getProperty("QuailtyZhiShu")
						.toString();
				Date.QuailtyZhuangKuang = soapChilds.getProperty(
						"QuailtyZhuangKuang").toString();
				Date.ShouYaoWRW = soapChilds.getProperty("ShouYaoWRW")
						.toString();
				// JingDu and WeiDu must parse as numbers; text such as "anyType{}" throws
				// NumberFormatException.
				Date.JingDu = Double.parseDouble(soapChilds.getProperty("JingDu")
						.toString());
				Date.WeiDu = Double.parseDouble(soapChilds.getProperty("WeiDu")
						.toString());
				Date.CityName = soapChilds.getProperty("CityName").toString();
				Date.KongQiQualityLevel = soapChilds.getProperty(
						"KongQiQualityLevel").toString();
				Date.StationOrder = soapChilds.getProperty("StationOrder")
						.toString();
				Date.Aqi = soapChilds.getProperty("Aqi").toString();
				Date.vel = soapChilds.getProperty("vel").toString();
				Date.date_Time = soapChilds.getProperty("date_Time").toString();
				
			}
			list.add(Date);
		}
		return list;
	}
}
