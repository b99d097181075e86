/*
 * Checks the province overview screen, QuanShengGaiKuang, against an AqiServer started for each
 * test. serve() starts the server, points Commons at it, pins its current hour and gathers into
 * hebei the stations of every city whose code starts with "13"; stop() shuts it down. The first
 * test writes hourly readings, opens the overview from the city page and waits for the seven-day
 * list. It then compares the header with the reading AqiData computes for those stations and
 * follows the map button. The second test covers stations with no figures and a server that does
 * not answer.
 */
package com.dorsaza.aqi.hebei;

import static com.dorsaza.aqi.hebei.HistoryTestSupport.text;
import static com.dorsaza.webapp.Host.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import com.dorsaza.aqi.shijiazhuang.R;
import com.dorsaza.stub.AqiData;
import com.dorsaza.stub.AqiServer;
import com.dorsaza.webapp.Host;
import com.dorsaza.webservice.Commons;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuanShengGaiKuangTest {
    private AqiServer aqi;
    private LocalDateTime now;
    /**
     * Filled in serve() and only read afterwards; JUnit makes a new instance for each test, so the
     * list starts empty each time.
     */
    private final List<AqiData.Station> hebei = new ArrayList<>();

    @Before
    public void serve() {
        aqi = AqiServer.start();
        Commons.setServer(aqi.server());
        now = aqi.latestHour();
        // The hour read from the server is set back on it, and every reading below is put relative
        // to it.
        aqi.setNow(now);
        for (AqiData.City c : aqi.data().cities.values()) {
            // Cities with other codes add an empty list, so only stations under "13" codes are
            // gathered.
            hebei.addAll(c.code.startsWith("13") ? c.stations : new ArrayList<>());
        }
    }

    @After
    public void stop() {
        aqi.stop();
    }

    @Test
    public void provinceNowAndDaysAmongTheNationsWorst() throws Exception {
        // now 中度污染 all over Hebei; yesterday three Hebei cities far the worst in the country, the day before none
        LocalDate yesterday = now.toLocalDate().minusDays(1);
        for (AqiData.City c : aqi.data().cities.values()) {
            if (c.code.startsWith("13")) {
                // Every Hebei city gets the same figures at now, with the last one at 130, the
                // position RankingTest's put fills with PM2.5. The assertions expect level 4, 中度污染
                // and PM25 as the primary pollutant.
                aqi.putCity(c.name, now, 5, 10, 20, 0.3, 20, 130);
                for (int h = 0; h < 24; h++) {
                    // Only the three named cities get 400 for all 24 hours of yesterday, and every
                    // city gets 10 for the day before; these are the figures behind the first two
                    // rows checked below.
                    boolean worst = Arrays.asList("石家庄", "唐山", "秦皇岛").contains(c.name);
                    aqi.putCity(c.name, yesterday.atTime(h, 0), 5, 10, 20, 0.3, 20, worst ? 400 : 10);
                    aqi.putCity(c.name, yesterday.minusDays(1).atTime(h, 0), 5, 10, 20, 0.3, 20, 10);
                }
            }
        }
        Host host = new Host();
        Activity overview = HistoryTestSupport.fromCityPage(host, R.id.shenyang_view_text_quanshengaikuang);
        View root = overview.getWindow().getDecorView();
        ListView days = overview.findViewById(R.id.gaikuang_list_m);
        // The header is read only after the day list has an adapter.
        until(() -> days.getAdapter() != null);

        // The expected reading comes from the same station list the screen covers. The shown index
        // is its aqi as text, and its level 4 goes with the red background.
        AqiData.Reading province = aqi.data().hour(hebei, now);
        assertEquals(4, province.level);
        assertEquals(String.valueOf(province.aqi), text(root, R.id.gaikuang_zhishu));
        assertEquals(Color.RED, ((ColorDrawable) root.findViewById(R.id.gaikuang_zhishu).getBackground()).getColor());
        // The three texts are joined with single spaces, and the update-time text itself holds two
        // spaces after 更新于. The time is now's ISO text with T replaced and ":00" seconds added, so
        // 14:00 appears as 14:00:00.
        assertEquals("中度污染 PM25 更新于  " + now.toString().replace("T", " ") + ":00", text(root, R.id.gaikuang_qingkuang)
                + " " + text(root, R.id.gaikuang_wuranwu) + " " + text(root, R.id.gaikuang_gengxinshijian));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < days.getAdapter().getCount(); i++) {
            // getView with a null convertView builds every row, including any that are off screen.
            View row = days.getAdapter().getView(i, null, days);
            rows.add(text(row, R.id.gaikuang_riqi) + " " + text(row, R.id.gaikuang_shuliang) + " " + text(row, R.id.gaikuang_neirong));
        }
        // Month without padding, day always two digits.
        DateTimeFormatter md = DateTimeFormatter.ofPattern("M月dd日");
        // Seven rows, yesterday first and six days earlier last; only the last row's date is
        // checked.
        assertEquals(7, rows.size());
        assertEquals(yesterday.format(md) + " 3 石家庄、唐山、秦皇岛", rows.get(0));
        assertEquals(yesterday.minusDays(1).format(md) + " 0 无", rows.get(1));
        assertEquals(yesterday.minusDays(6).format(md), rows.get(6).split(" ")[0]);

        // the map button opens the map of the whole province
        overview.findViewById(R.id.activity_query_data_map).performClick();
        // Robolectric records the started intent without launching the map screen.
        Intent map = shadowOf(overview).getNextStartedActivity();
        assertEquals(MapViewActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("全省概况 114.48 38.03", map.getStringExtra("city") + " " + map.getDoubleExtra("jiudu", 0)
                + " " + map.getDoubleExtra("weidu", 0));
    }

    @Test
    public void noDataIsGreyAndNoServerLeavesItBlank() throws Exception {
        for (AqiData.Station s : hebei) {
            // Every figure of every Hebei station is -1 at now, the no-data case.
            aqi.putStation(s.id, now, -1, -1, -1, -1, -1, -1);
        }
        Host host = new Host();
        Activity grey = host.start(overview());
        until(() -> ((ListView) grey.findViewById(R.id.gaikuang_list_m)).getAdapter() != null);
        assertEquals("0", text(grey.getWindow().getDecorView(), R.id.gaikuang_zhishu));
        assertEquals(Color.LTGRAY, ((ColorDrawable) grey.findViewById(R.id.gaikuang_zhishu).getBackground()).getColor());

        // With the server down, a second overview starts on the same host. It never gets an
        // adapter, so the wait is on the loading dialog closing instead.
        aqi.setDown(true);
        Activity blank = host.start(overview());
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        View root = blank.getWindow().getDecorView();
        assertEquals("", text(root, R.id.gaikuang_zhishu) + text(root, R.id.gaikuang_qingkuang)
                + text(root, R.id.gaikuang_wuranwu) + text(root, R.id.gaikuang_gengxinshijian));
        assertEquals(null, ((ListView) blank.findViewById(R.id.gaikuang_list_m)).getAdapter());
    }

    /** As the city page opens it. */
    private static Intent overview() {
        // These extras match the city and coordinates the first test expects on the map intent.
        return new Intent().setClassName("com.dorsaza.aqi.shijiazhuang", QuanShengGaiKuang.class.getName())
                .putExtra("jiudu", 114.48).putExtra("weidu", 38.03).putExtra("city", "全省概况");
    }
}
