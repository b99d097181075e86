/*
 * Checks FormatWebService.FormatAirStationDate on one station row and FormatWebService.getData on
 * one station history row, both built by hand. It covers the markers written for empty, -1 and
 * absent values, and that a null result gives an empty list.
 */
package com.dorsaza.web;

import static org.junit.Assert.assertEquals;

import com.dorsaza.webservice.GetAirStationDate;

import org.junit.Test;
import org.ksoap2.serialization.SoapObject;

import java.util.Arrays;

public class FormatWebServiceTest {

    /**
     * ksoap2's form of an empty element, shared by the rows.
     */
    private static final SoapObject EMPTY = new SoapObject("", "anyType");

    /** 站点行：括号去掉，空节点为"尚未升级"/"－"，-1 为"－"，缺的节点取默认值 */
    @Test
    public void stationRowsMarkMissingValues() {
        // The row mixes every case: empty elements, -1 values, the text 无 for a coordinate, and no
        // SO2, NO2 or O3_8 elements at all.
        SoapObject row = new SoapObject("", "AirAutomaticStation").addProperty("ZhanID", "1001A")
                .addProperty("ZhanName", "市监测站(新)").addProperty("PM10", EMPTY).addProperty("O3", "30μg/m3,(优),10,1")
                .addProperty("PH2_5", "—,(—),-1,0").addProperty("CO", "-1").addProperty("QuailtyZhuangKuang", EMPTY)
                .addProperty("QuailtyZhiShu", "-1").addProperty("ShouYaoWRW", EMPTY).addProperty("JingDu", "无")
                .addProperty("WeiDu", "38.1").addProperty("CityName", "石家庄").addProperty("KongQiQualityLevel", "0")
                .addProperty("Aqi", "-1").addProperty("vel", "-1").addProperty("date_Time", "2024-05-20T05:00:00")
                .addProperty("IsIAQI", "0");
        GetAirStationDate s = FormatWebService.FormatAirStationDate(new SoapObject("", "r").addProperty("r", row)).get(0);
        // The parentheses are removed from the name. An absent SO2 or NO2 gives "", but an absent
        // O3_8 gives 无节点. An empty PM10 gives 尚未升级, and a -1, whether standing alone or as the
        // sub-index inside the PM2.5 text, becomes "－".
        assertEquals(Arrays.asList("市监测站新", "", "", "尚未升级", "30μg/m3,(优),10,1", "—,(—),－,0", "－", "无节点"),
                Arrays.asList(s.ZhanName, s.SO2, s.NO2, s.PM10, s.O3, s.PH2_5, s.CO, s.O3_8));
        // An empty status gives "－" and an empty main pollutant 尚未升级; an Aqi of -1 gives "－".
        assertEquals(Arrays.asList("－", "尚未升级", "－", "0/2"),
                Arrays.asList(s.QuailtyZhuangKuang, s.ShouYaoWRW, s.Aqi, s.StationOrder));
        // A longitude that is not a number reads as 0.
        assertEquals(0, s.JingDu, 0);
        assertEquals(0, FormatWebService.FormatAirStationDate(null).size());
    }

    /** 站点历史行：Aqi、vel 的 -1（无数据）画作 0 */
    @Test
    public void historyRowsDrawNoDataAsZero() {
        SoapObject row = new SoapObject("", "StationHistory").addProperty("QuailtyZhiShu", "-1")
                .addProperty("QuailtyZhuangKuang", "Today").addProperty("KongQiQualityLevel", "0").addProperty("Aqi", "-1")
                .addProperty("vel", "-1").addProperty("date_Time", "2024-05-20T05:00:00").addProperty("IsIAQI", "0");
        GetAirStationDate h = FormatWebService.getData(new SoapObject("", "r").addProperty("r", row)).get(0);
        // In history rows, an Aqi or vel of -1 becomes "0", while the status text is kept.
        assertEquals(Arrays.asList("0", "0", "Today"), Arrays.asList(h.Aqi, h.vel, h.QuailtyZhuangKuang));
        assertEquals(0, FormatWebService.getData(null).size());
    }
}
