/*
 * Checks that XmlDataGetApi.getCityAqiHistory reads the AqiServer's CityInfoIndex feed into a list
 * of GetAirStationDate, one per city. It tests the list's size and order, one city's hourly and
 * daily figures, its coordinates and URLs, and that a server that is down makes the call throw
 * IOException. After each test, Commons is pointed back at the server from the system property.
 */
package com.dorsaza.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dorsaza.stub.AqiData;
import com.dorsaza.stub.AqiServer;
import com.dorsaza.webservice.Commons;
import com.dorsaza.webservice.GetAirStationDate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

/** The CityInfoIndex feed read into the city list the pages show. */
@RunWith(RobolectricTestRunner.class)
public class XmlDataGetApiTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own server, which tearDown
     * stops.
     */
    private final AqiServer aqi = AqiServer.start();

    @After
    public void tearDown() {
        aqi.stop();
        Commons.setServer(System.getProperty("dorsaza.aqi.server"));
    }

    @Test
    public void cityInfoIndexGivesOneCityPerRecordWithItsHourAndDayFigures() throws Exception {
        Commons.setServer(aqi.server());
        // Using the server's latest hour makes the record put below the current reading in the
        // feed.
        LocalDateTime now = aqi.latestHour();
        // Values in the order SO2, NO2, PM10, CO, O3, PM2.5. PM2.5 at 100 lies between 75
        // (sub-index 100) and 115 (150), giving 100 + 25/40 × 50 = 131.25, rounded up to 132. That
        // is level 3, with PM25 as the main pollutant.
        aqi.putCity("邯郸", now, 10, 40, 80, 0.8, 60, 100);
        List<GetAirStationDate> cities = XmlDataGetApi.getCityAqiHistory();
        assertEquals(15, cities.size());
        assertEquals("石家庄", cities.get(0).CityName);
        GetAirStationDate hd = cities.get(3);
        // The day figures are compared with the daily reading the server itself computes for the
        // previous day.
        AqiData.Reading day = aqi.cityDay("邯郸", now.toLocalDate().minusDays(1));
        assertEquals("邯郸|132|轻度污染|3|PM25|100|0.8|80", String.join("|", hd.CityName, hd.Aqi, hd.QuailtyZhuangKuang,
                hd.KongQiQualityLevel, hd.ShouYaoWRW, hd.PH2_5, hd.CO, hd.PM10));
        assertEquals(now.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME), hd.date_Time);
        assertEquals(String.join("|", day.aqi + "", day.status(), day.level + "", now.toLocalDate().minusDays(1) + "T00:00:00"),
                String.join("|", hd.DayAqi, hd.DayQuailtyZhuangKuang, hd.DayKongQiQualityLevel, hd.DayDate_Time));
        // The part after the slash is the number of cities in the feed.
        assertEquals("15", hd.StationOrder.split("/")[1]);
        assertEquals(114.49, hd.JingDu, 1e-9);
        assertEquals(36.61, hd.WeiDu, 1e-9);
        // The background image name and the weather feed URL are both derived from the city's
        // code, 130400.
        assertEquals("130400.png", hd.backImageUrl);
        assertEquals(aqi.url() + "/weather/130400.json", hd.weatherUrl);

        // With the server down the call must throw, not return an empty list.
        aqi.setDown(true);
        try {
            XmlDataGetApi.getCityAqiHistory();
            fail("a failed request must throw");
        } catch (IOException expected) {
        }
    }
}
