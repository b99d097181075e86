/*
 * Checks that the city page starts GetAirStationLiveHeBeiAroundService. The service fetches the
 * live station list from the AqiServer and stops itself, and its results are then read through the
 * static getTime and getData, with the service passed as the context.
 */
package com.dorsaza.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dorsaza.aqi.hebei.StationScreens;
import com.dorsaza.entity.AirAutomaticStation;
import com.dorsaza.webapp.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GetAirStationLiveHeBeiAroundServiceTest {

    @Test
    public void startedByTheCityPageItCachesTheStations() {
        try (StationScreens s = new StationScreens()) {
            // Eight hours of SO2 10, NO2 200, PM10 250, CO 10, no O3 and PM2.5 75 for this one
            // station.
            s.put("世纪公园", 10, 200, 250, 10, -1, 75);
            s.cityPage();
            GetAirStationLiveHeBeiAroundService service = Robolectric.buildService(GetAirStationLiveHeBeiAroundService.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1).get();
            // It has already stopped itself here, yet the time still has to be waited for, so the
            // fetch goes on in the background.
            assertTrue(shadowOf(service).isStoppedBySelf());
            Host.until(() -> GetAirStationLiveHeBeiAroundService.getTime(service) != null);
            assertEquals("2024-05-20T05:00:00", GetAirStationLiveHeBeiAroundService.getTime(service));
            AirAutomaticStation park = null;
            for (AirAutomaticStation station : GetAirStationLiveHeBeiAroundService.getData(service)) {
                // Keeps the last station with id 1005A; if there is none, park stays null and the
                // next line throws.
                park = "1005A".equals(station.ZhanID) ? station : park;
            }
            assertEquals("世纪公园", park.ZhanName);
            // The AQI is the highest sub-index. Under HJ 633-2012, PM10 at 250 gives 150, while
            // PM2.5 at 75 and NO2 at 200 give 100 each.
            assertEquals("150", park.Aqi);
            // The PM2.5 text is "value unit,(status),sub-index,level": 75 gives sub-index 100,
            // level 2.
            assertEquals("75μg/m3,(良),100,2", park.PH2_5);
            // The latitude comes from the server's station record, not from put.
            assertEquals("38.0235", park.WeiDu);
        }
    }
}
