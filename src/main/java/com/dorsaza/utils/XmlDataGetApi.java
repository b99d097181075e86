/*
 * Fetches XML from two endpoints under Commons.airstationServer and turns each repeating record
 * element into a GetAirStationDate, collected in an ArrayList in document order. Both methods run
 * the same pull-parser loop. A START_TAG for the record element opens a new object, and later
 * child START_TAGs fill its fields from their text. The record's END_TAG appends the object to the
 * list and clears the slot. Parser and I/O errors stop the loop early and return the records
 * already completed.
 */
package com.dorsaza.utils;

import android.util.Xml;

import com.dorsaza.webservice.Commons;
import com.dorsaza.webservice.GetAirStationDate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlDataGetApi extends WebDataGetApi {
	private static final String TAG=null;

	/**
	 * 获取沈阳大连两个城市最新数据
	 * 
	 * @return 将获取到的所有对象存入一个ArrayList中
	 * @throws Exception
	 */
	public static ArrayList<GetAirStationDate> getShenYangDaLianCity()
			throws Exception {

		// 数据list集合
		ArrayList<GetAirStationDate> historyList = new ArrayList<GetAirStationDate>();

		// The "/CityAqiHistory" response is expected to hold AirAutomaticStation elements, one per
		// returned record.
		String url = Commons.airstationServer + "/CityAqiHistory";
		// 网络链接获取数据
		String xml = getHttpUrlConnData(url);
		ByteArrayInputStream stream = new ByteArrayInputStream(xml.getBytes());// 将xml文件转化为流

		// 数据实体类
		GetAirStationDate airStation = null;

		// 数据填充解析器
		XmlPullParser xmlParser = Xml.newPullParser();

		try {
			// 读取XMl数据，解析
			xmlParser.setInput(stream, "UTF-8");
			// The parser starts on START_DOCUMENT, which the switch ignores. Each pass handles the
			// current event, and the next() call at the bottom of the loop advances to the next
			// one.
			int type = xmlParser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				switch (type) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:

					String tag = xmlParser.getName();
					// Starting a record replaces any unfinished object without adding it, so a
					// record opened inside another open record drops the outer one's fields.
					if (tag.equalsIgnoreCase("AirAutomaticStation")) {
						airStation = new GetAirStationDate();

					} else if (airStation != null) {

						// Child tags are matched case-insensitively and only while a record is
						// open. Tags outside a record, and unknown tags inside one, are skipped.
						// nextText() reads an element's text and leaves the parser on that
						// element's END_TAG, which the next() call then steps past. If the element
						// contains nested elements, nextText() throws XmlPullParserException,
						// which ends the parse.
						if (tag.equalsIgnoreCase("ZhanID")) {
							airStation.ZhanID = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("ZhanName")) {
							airStation.ZhanName = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("SO2")) {
							airStation.SO2 = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("NO2")) {
							airStation.NO2 = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("PM10")) {
							airStation.PM10 = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("O3")) {
							airStation.O3 = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("PH2_5")) {
							airStation.PH2_5 = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("CO")) {
							airStation.CO = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("QuailtyZhiShu")) {
							airStation.QuailtyZhiShu = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("QuailtyZhuangKuang")) {
							airStation.QuailtyZhuangKuang = xmlParser
									.nextText();
						} else if (tag.equalsIgnoreCase("ShouYaoWRW")) {
							airStation.ShouYaoWRW = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("JingDu")) {
							// An empty or non-numeric coordinate throws NumberFormatException,
							// which is not caught here. It propagates out of the method, so no
							// list is returned at all.
							airStation.JingDu = Double.parseDouble(xmlParser
									.nextText());
						} else if (tag.equalsIgnoreCase("WeiDu")) {
							airStation.WeiDu = Double.parseDouble(xmlParser
									.nextText());
						} else if (tag.equalsIgnoreCase("CityName")) {
							airStation.CityName = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("KongQiQualityLevel")) {
							airStation.KongQiQualityLevel = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("StationOrder")) {
							airStation.StationOrder = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("Aqi")) {
							airStation.Aqi = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("vel")) {
							airStation.vel = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("date_Time")) {
							airStation.date_Time = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("IsIAQI")) {
							airStation.IsIAQI = xmlParser.nextText();
						}  

					}

					break;
				case XmlPullParser.END_TAG:

					// Only the record's own END_TAG, with an object open, commits it. END_TAGs of
					// skipped unknown tags reach this check and are ignored.
					if (xmlParser.getName().equalsIgnoreCase(
							"AirAutomaticStation")
							&& airStation != null) {

						historyList.add(airStation);
						// Clearing the slot means stray field tags between records are ignored
						// until the next record start.
						airStation = null;

					}
					break;
				default:
					break;
				}
				type = xmlParser.next();
			}

		} catch (XmlPullParserException e) {
			// A malformed document returns only the records finished before the error. The object
			// still being filled is dropped.
			return historyList;
		} catch (IOException e) {
			// An I/O error is printed and then falls through to the same partial-list return
			// below.
			e.printStackTrace();
		}

		return historyList;
	}

	/**
	 * Runs the same loop against "/CityInfoIndex" and treats CityInfoIndex elements as records. It
	 * fills the same fields as getShenYangDaLianCity plus the background and weather URLs, O3_8,
	 * ZHZS and the Day-prefixed set of fields.
	 */
	public static ArrayList<GetAirStationDate> getCityAqiHistory() throws Exception {

		// 数据list集合
		ArrayList<GetAirStationDate> historyList = new ArrayList<GetAirStationDate>();

		// 网络链接获取数据
		String url = Commons.airstationServer + "/CityInfoIndex";
		String xml = getHttpUrlConnData(url);
		ByteArrayInputStream stream = new ByteArrayInputStream(xml.getBytes());// 将xml文件转化为流

		// 数据实体类
		GetAirStationDate airStation = null;

		// 数据填充解析器
		XmlPullParser xmlParser = Xml.newPullParser();

		try {
			// 读取XMl数据，解析
			xmlParser.setInput(stream, "UTF-8");
			int type = xmlParser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				switch (type) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:

					String tag = xmlParser.getName();
					if (tag.equalsIgnoreCase("CityInfoIndex")) {
						airStation = new GetAirStationDate();
					} else if (airStation != null) {
						// The two URL tags fill backImageUrl and weatherUrl, which are named
						// differently from the tags.
						if (tag.equalsIgnoreCase("BackGroundURL")) {
							airStation.backImageUrl = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("WeatherURL")) {
							airStation.weatherUrl = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("ZhanID")) {
							airStation.ZhanID = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("ZhanName")) {
							airStation.ZhanName = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("SO2")) {
							airStation.SO2 = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("NO2")) {
							airStation.NO2 = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("PM10")) {
							airStation.PM10 = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("O3")) {
							airStation.O3 = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("O3_8")) {
							airStation.O3_8 = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("PH2_5")) {
							airStation.PH2_5 = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("CO")) {
							airStation.CO = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("QuailtyZhiShu")) {
							airStation.QuailtyZhiShu = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("QuailtyZhuangKuang")) {
							airStation.QuailtyZhuangKuang = xmlParser
									.nextText();
						} else if (tag.equalsIgnoreCase("ShouYaoWRW")) {
							airStation.ShouYaoWRW = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("JingDu")) {
							// As in the first method, a bad coordinate throws out of this method
							// instead of being caught below.
							airStation.JingDu = Double.parseDouble(xmlParser
									.nextText());
						} else if (tag.equalsIgnoreCase("WeiDu")) {
							airStation.WeiDu = Double.parseDouble(xmlParser
									.nextText());
						} else if (tag.equalsIgnoreCase("CityName")) {
							airStation.CityName = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("KongQiQualityLevel")) {
							airStation.KongQiQualityLevel = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("StationOrder")) {
							airStation.StationOrder = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("Aqi")) {
							airStation.Aqi = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("vel")) {
							airStation.vel = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("date_Time")) {
							airStation.date_Time = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("IsIAQI")) {
							airStation.IsIAQI = xmlParser.nextText();
						} else if(tag.equalsIgnoreCase("ZHZS")) {
							airStation.zhzs = xmlParser.nextText();
						} else if(tag.equalsIgnoreCase("DaySO2")) {
							airStation.DaySO2 = xmlParser.nextText();
						} else if(tag.equalsIgnoreCase("DayNO2")) {
							airStation.DayNO2 = xmlParser.nextText();
						} else if(tag.equalsIgnoreCase("DayPM10")) {
							airStation.DayPM10 = xmlParser.nextText();
						} else if(tag.equalsIgnoreCase("DayO3")) {
							airStation.DayO3 = xmlParser.nextText();
						} else if(tag.equalsIgnoreCase("DayO3_8")) {
							airStation.DayO3_8 = xmlParser.nextText();
						} else if(tag.equalsIgnoreCase("DayPM2_5")) {
							airStation.DayPM2_5 = xmlParser.nextText();
						} else if(tag.equalsIgnoreCase("DayCO")) {
							airStation.DayCO = xmlParser.nextText();
						} else if(tag.equalsIgnoreCase("DayQuailtyZhiShu")) {
							airStation.DayQuailtyZhiShu = xmlParser.nextText();
						} else if(tag.equalsIgnoreCase("DayQuailtyZhuangKuang")) {
							airStation.DayQuailtyZhuangKuang = xmlParser.nextText();
						} else if(tag.equalsIgnoreCase("DayShouYaoWRW")) {
							airStation.DayShouYaoWRW = xmlParser.nextText();
						} else if(tag.equalsIgnoreCase("DayKongQiQualityLevel")) {
							airStation.DayKongQiQualityLevel = xmlParser.nextText();
						} else if(tag.equalsIgnoreCase("DayStationOrder")) {
							airStation.DayStationOrder = xmlParser.nextText();
						} else if(tag.equalsIgnoreCase("DayAqi")) {
							airStation.DayAqi = xmlParser.nextText();
						} else if(tag.equalsIgnoreCase("DayVel")) {
							airStation.DayVel = xmlParser.nextText();
						} else if(tag.equalsIgnoreCase("DayDate_Time")) {
							airStation.DayDate_Time = xmlParser.nextText();
						} 
					}

					break;
				case XmlPullParser.END_TAG:

					// The record tag has the same name as the endpoint segment. A record is
					// committed only when its own closing tag arrives while an object is open.
					if (xmlParser.getName().equalsIgnoreCase("CityInfoIndex")
							&& airStation != null) {
						historyList.add(airStation);
						airStation = null;
					}
					break;
				default:
					break;
				}
				type = xmlParser.next();
			}

		} catch (XmlPullParserException e) {
			// Unlike getShenYangDaLianCity, neither exception is printed here. Both return the
			// records completed so far without any sign of the failure.
			return historyList;
		} catch (IOException e) {
			return historyList;
		}

		return historyList;
	}

}
