/*
 * Checks Josnjiexi.getWeater against the AqiServer's five-day weather feed. The expected values
 * are built from the same feed read raw through WebAccessTools: each day's temperature range, its
 * text and two icon codes, and the day of the month for the fourth and fifth days. A city with no
 * feed gives null.
 */
package com.dorsaza.weather;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import com.dorsaza.stub.AqiServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class JosnjiexiTest {

    /** Each day of the 5-day feed: day and night temperatures, day text or "day转night", the two codes; dates 4 and 5. */
    @Test
    public void readsTheFiveDayFeedAndNullWithoutOne() throws Exception {
        AqiServer aqi = AqiServer.start();
        try {
            String url = aqi.url() + "/weather/130100.json";
            Weatherinfo w = Josnjiexi.getWeater(url);
            // The feed is a "weather" array; each entry has a "date" and an "info" with "day" and
            // "night" arrays.
            JSONArray feed = new JSONObject(WebAccessTools.getWebContent(url)).getJSONArray("weather");
            // Weatherinfo's numbered fields are regrouped by day: day k uses temp(k+1),
            // weather(k+1), img(2k+1) and img(2k+2).
            String[][] got = {{w.temp1, w.weather1, w.img1, w.img2}, {w.temp2, w.weather2, w.img3, w.img4},
                    {w.temp3, w.weather3, w.img5, w.img6}, {w.temp4, w.weather4, w.img7, w.img8},
                    {w.temp5, w.weather5, w.img9, w.img10}};
            for (int k = 0; k < 5; k++) {
                JSONObject info = feed.getJSONObject(k).getJSONObject("info");
                JSONArray day = info.getJSONArray("day"), night = info.getJSONArray("night");
                // Index 1 is the weather text. When day and night have the same text it appears
                // once; otherwise it is "day转night".
                String text = day.getString(1).equals(night.getString(1)) ? day.getString(1) : day.getString(1) + "转" + night.getString(1);
                // Index 2 is the temperature, giving "day℃~night℃", and index 0 is the icon code.
                assertArrayEquals(new String[]{day.getString(2) + "℃~" + night.getString(2) + "℃", text,
                        day.getString(0), night.getString(0)}, got[k]);
            }
            // Indexes 3 and 4 are the fourth and fifth days. The number has no leading zero, so
            // the 5th gives "5日".
            assertArrayEquals(new String[]{dayOfMonth(feed, 3), dayOfMonth(feed, 4)}, new String[]{w.day4, w.day5});
            assertNull(Josnjiexi.getWeater(aqi.url() + "/weather/999999.json")); // no feed: the page hides the strip
        } finally {
            // Stopped in finally, so a failed check does not leave the server running.
            aqi.stop();
        }
    }

    private static String dayOfMonth(JSONArray feed, int k) throws Exception {
        // The date is ISO text; only its day of the month is used.
        return LocalDate.parse(feed.getJSONObject(k).getString("date")).getDayOfMonth() + "日";
    }
}
