/*
 * Robolectric tests for the city history screen and its chart dialogs, run against an AqiServer
 * stub that each test starts fresh and installs through Commons.setServer. Each test seeds
 * readings in the stub or reads them back from it. It opens HistoryActivity, either through the
 * city page or directly by intent, and waits with Host.until for background loads before reading
 * chart state. Chart contents are read from fields through HistoryTestSupport.field and from
 * Canvas subclasses that record what a view draws, so the assertions depend on field names such as
 * map, data, list and strAm in the chart classes. Tabs are driven through the platform TabHost,
 * which the class's two shadows keep in place.
 */
package com.dorsaza.aqi.hebei;

import static com.dorsaza.aqi.hebei.HistoryTestSupport.field;
import static com.dorsaza.aqi.hebei.HistoryTestSupport.text;
import static com.dorsaza.webapp.Host.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import android.widget.FrameLayout;

import com.dorsaza.aqi.shijiazhuang.R;
import com.dorsaza.chart.NewLineChart;
import com.dorsaza.chart.PieView;
import com.dorsaza.chart.SampleChart;
import com.dorsaza.chart.StickChart;
import com.dorsaza.chart.TongBiChart;
import com.dorsaza.entity.CityAQIStatic;
import com.dorsaza.entity.CityTongBiAnalysis;
import com.dorsaza.fragment.MonthHistoryFragment;
import com.dorsaza.fragment.TongBiFragment;
import com.dorsaza.fragment.TwoDayHistroyFragment;
import com.dorsaza.fragment.WeekHistoryFragment;
import com.dorsaza.stub.AqiData;
import com.dorsaza.utils.DensityUtil;
import com.dorsaza.stub.AqiServer;
import com.dorsaza.webapp.Host;
import com.dorsaza.webservice.Commons;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HistoryActivityTest.PlatformTabHost.class, HistoryActivityTest.PlatformTabSpec.class})
public class HistoryActivityTest {
    // Prefixes of the dial pictures, indexed by a reading's level: index 0 is the no-data hour
    // (the first test's hour 0 gives gr1), and 1 to 6 run from 优 to 严重污染.
    private static final String[] LEVEL = {"gr", "cg", "cy", "co", "cr", "cp", "cs"};
    private AqiServer aqi;

    // Each test gets its own stub server, and the app's web calls are pointed at it before any
    // activity starts.
    @Before
    public void serve() {
        aqi = AqiServer.start();
        Commons.setServer(aqi.server());
    }

    @After
    public void stop() {
        // Shuts the stub down so the next test's server starts from nothing.
        aqi.stop();
    }

    @Test
    public void todayDialsChartsAndConcentrations() throws Exception {
        // The stub's clock is fixed at 13:00 today, so the loop over hours 0 to 13 below covers
        // both dials: twelve AM hours and two PM hours.
        LocalDateTime now = LocalDate.now().atTime(13, 0);
        aqi.setNow(now);
        double[] pm25 = {-1, 20, 50, 100, 130, 200, 300}; // 0时无数据，1-6时依次为优到严重污染
        for (int h = 0; h < pm25.length; h++) {
            // For the no-data hour, c is -1 so that every pollutant is stored as -1; otherwise the
            // other pollutants stay at 5, 10, 20, 0.3 and 20 and only PM2.5 varies.
            double c = pm25[h] < 0 ? -1 : 1;
            aqi.putCity("石家庄", now.withHour(h), 5 * c, 10 * c, 20 * c, 0.3 * c, 20 * c, pm25[h]);
        }
        Host host = new Host();
        HistoryActivity history = (HistoryActivity) HistoryTestSupport.fromCityPage(host, R.id.shenyang_view_text_qushi);
        View root = history.getWindow().getDecorView();
        AqiData.Reading latest = aqi.cityHour("石家庄", now);
        // Joins three views into one string so a single assertion checks the city name, the latest
        // AQI and its status together.
        assertEquals("石家庄市 " + latest.aqi + " " + latest.status(), text(root, R.id.activity_history_city_name) + " "
                + text(root, R.id.activity_history_wuran_value) + " " + text(root, R.id.activity_history_wuran_desc));

        // each hour in its dial (0-11 left, 12-23 right) in the colour of its level; the current hour marked
        List<String> am = new ArrayList<>(), pm = new ArrayList<>();
        List<Integer> aqis = new ArrayList<>();
        for (int h = 0; h <= 13; h++) {
            AqiData.Reading r = aqi.cityHour("石家庄", now.withHour(h));
            (h < 12 ? am : pm).add(LEVEL[r.level] + (h % 12 + 1));
            aqis.add(r.aqi);
        }
        assertEquals(Arrays.asList("gr1", "cg2", "cy3", "co4", "cr5", "cp6", "cs7"), am.subList(0, 7));
        FrameLayout amDial = history.findViewById(R.id.activity_history_framelayout_1);
        FrameLayout pmDial = history.findViewById(R.id.activity_history_framelayout_2);
        // The PM dial's two hour pictures are the last to arrive, so waiting for them means the
        // load has finished before either dial is compared.
        until(() -> dial(pmDial, false).size() == 2);
        assertEquals(am, dial(amDial, false));
        assertEquals(pm, dial(pmDial, false));
        // The marker follows the device clock from Calendar, not the stub's 13:00, so it is looked
        // for in whichever dial that real hour falls in, and the other dial must have none.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        assertEquals(Arrays.asList("cz" + (hour % 12 + 1)), dial(hour < 12 ? amDial : pmDial, true));
        assertEquals(Arrays.asList(), dial(hour < 12 ? pmDial : amDial, true));

        // a dial opens its half-day's line: runs of no data and of data
        amDial.performClick();
        ChartDialogActivity chart = (ChartDialogActivity) host.follow(history);
        // The greedy pattern drops everything up to the last "(", leaving only the half-day tag,
        // for example "(AM)".
        assertEquals("(AM)", text(chart.getWindow().getDecorView(), R.id.activity_dialog_chart_title).replaceAll(".*\\(", "("));
        View line = line(chart);
        Map<Integer, List<Integer>> runs = field(line, "map");
        // The line's runs keep their order: first the no-data hour 0 on its own, then hours 1 to
        // 11 with data.
        assertEquals(Arrays.asList(aqis.subList(0, 1), aqis.subList(1, 12)), new ArrayList<>(runs.values()));
        List<Map.Entry<String, Float>> drawn = drawn(line); // the values of hours 1-11, then the hours 0-11
        for (int h = 1; h < 12; h++) {
            // The no-data hour draws no value, so the 11 value texts come first (hour h at index h
            // - 1), followed by the 12 hour labels (hour h at index 11 + h).
            assertEquals(aqis.get(h) + " " + h, drawn.get(h - 1).getKey() + " " + drawn.get(11 + h).getKey());
            // Each value is drawn 5 dp to the right of its hour label, with a tolerance of one
            // pixel.
            assertEquals(DensityUtil.dip2px(chart, 5), drawn.get(h - 1).getValue() - drawn.get(11 + h).getValue(), 1);
        }
        List<String> circles = new ArrayList<>(); // the hours' dots, none left in the corner
        line.draw(new Canvas(Bitmap.createBitmap(line.getWidth(), line.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                circles.add(cx + "," + cy);
            }
        });
        // A dot at the origin would come from an hour without a position, so none may be drawn
        // there.
        assertFalse(circles.contains("0.0,0.0"));
        pmDial.performClick();
        chart = (ChartDialogActivity) host.follow(history);
        runs = field(line(chart), "map");
        // The PM line has one run holding hours 12 and 13, and the chart's strAm field tells it
        // the half is PM.
        assertEquals(Arrays.asList(aqis.subList(12, 14)), new ArrayList<>(runs.values()));
        assertEquals("PM", field(line(chart), "strAm"));

        // the concentration link shows the hour's pollutants
        history.findViewById(R.id.activity_history_shishinongdu).performClick();
        View detail = host.follow(history).getWindow().getDecorView();
        // The μg/m3 pollutants show as whole numbers (the stored value cut to long), while CO
        // keeps one decimal in US format.
        assertEquals((long) latest.c[AqiData.SO2] + " μg/m3", text(detail, R.id.tv_SO));
        assertEquals((long) latest.c[AqiData.PM25] + " μg/m3", text(detail, R.id.tv_PM25));
        assertEquals(String.format(Locale.US, "%.1f mg/m3", latest.c[AqiData.CO]), text(detail, R.id.tv_CO));
        // Reuses the intent of the last screen the host reached, with CO set to "0", to check that
        // such an hour shows a dash.
        Intent noCo = new Intent(host.reached.get(host.reached.size() - 1).getIntent()).putExtra("CO", "0"); // an hour without CO
        assertEquals("— mg/m3", text(host.start(noCo).getWindow().getDecorView(), R.id.tv_CO));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void tabsDrawTheirPeriodsAndKeepWhatTheyFetched() throws Exception {
        // Uses the stub's latest stored hour as now, so all 72 hours end at data that exists.
        LocalDateTime now = aqi.latestHour();
        aqi.setNow(now);
        LocalDate yesterday = now.toLocalDate().minusDays(1);
        HistoryActivity history = (HistoryActivity) new Host().start(history());

        // 近72小时: the hourly AQIs up to now as a line
        int[] hours = new int[72];
        for (int k = 0; k < 72; k++) {
            // Slot 0 holds the hour 71 hours before now, and slot 71 holds now itself.
            hours[k] = aqi.cityHour("石家庄", now.minusHours(71 - k)).aqi;
        }
        NewLineChart line = chart(history, TwoDayHistroyFragment.class, R.id.fragment_week_history);
        assertArrayEquals(hours, field(line, "map"));

        // 近7天: the daily AQIs as bars over their dates
        int[] days = new int[7];
        String[] dates = new String[7];
        for (int k = 0; k < 7; k++) {
            // The seven days end with yesterday, and each bar's label is its MM-dd date.
            days[k] = aqi.cityDay("石家庄", yesterday.minusDays(6 - k)).aqi;
            dates[k] = yesterday.minusDays(6 - k).format(DateTimeFormatter.ofPattern("MM-dd"));
        }
        tab(history, 1);
        List<Integer> colours = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            colours.add(((TextView) ((TabHost) history.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(i)
                    .findViewById(R.id.tab_text)).getCurrentTextColor());
        }
        // Only the selected tab (index 1) takes the highlight colour; the other three stay black.
        assertEquals(Arrays.asList(Color.BLACK, Color.rgb(0x3b, 0x89, 0xc0), Color.BLACK, Color.BLACK), colours);
        StickChart bars = chart(history, WeekHistoryFragment.class, R.id.fragment_week_history);
        assertArrayEquals(days, field(bars, "data"));
        assertArrayEquals(dates, field(bars, "xValues"));

        // 近30天: the legend and a pie of the days per level; a tapped slice tells its days and share
        int[] count = new int[7];
        for (int k = 0; k < 30; k++) {
            int level = aqi.cityDay("石家庄", yesterday.minusDays(k)).level;
            // The pie lists the six levels first and no-data last, so level 0 goes to slot 6 and
            // level n to slot n - 1.
            count[level == 0 ? 6 : level - 1]++;
        }
        tab(history, 2);
        PieView pie = chart(history, MonthHistoryFragment.class, R.id.fragment_month_pie);
        // the legend's seven rows, drawn from the bottom up, each above the last and all inside the frame
        SampleChart legend = (SampleChart) ((FrameLayout) page(history, MonthHistoryFragment.class)
                .findViewById(R.id.fragment_month_sample)).getChildAt(0);
        List<Rect> legendRows = new ArrayList<>();
        legend.draw(new Canvas(Bitmap.createBitmap(legend.getWidth(), legend.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(Rect r, Paint paint) {
                legendRows.add(new Rect(r));
            }
        });
        assertEquals(7, legendRows.size());
        for (int i = 1; i < 7; i++) {
            // Rows are drawn from the bottom up, so each row's bottom must lie at or above the
            // previous row's top; checking only the last row's top against 0 then proves that all
            // seven fit.
            assertTrue(legendRows.get(i).bottom <= legendRows.get(i - 1).top);
        }
        assertTrue(legendRows.get(6).top >= 0);
        List<CityAQIStatic> rows = field(pie, "list");
        int most = 0;
        int start = 0;
        for (int i = 0; i < 7; i++) {
            assertEquals((i < 6 ? AqiData.STATUS[i + 1] : "-") + count[i], rows.get(i).QUALITYSTATUS + rows.get(i).COUNT);
            most = count[i] > count[most] ? i : most;
        }
        for (int i = 0; i < most; i++) {
            // Slices before the largest one fill start degrees. For example, counts of 10 and then
            // 12 with the largest at index 1 give start 120.
            start += count[i] * 12; // degrees: 30 days make 360
        }
        // Aims at the middle of the largest slice: each day is 12 degrees, so half its span is
        // count * 6; 120 plus 12 * 6 gives 192 degrees.
        double angle = Math.toRadians(start + count[most] * 6);
        // The touch point lies a third of min(cx, cy) from a centre taken as half the width and
        // half of the height less 18, along that angle.
        float cx = pie.getWidth() / 2f, cy = (pie.getHeight() - 18) / 2f, r = Math.min(cx, cy) / 3;
        pie.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                cx + r * (float) Math.cos(angle), cy + r * (float) Math.sin(angle), 0));
        // The share uses integer division: 13 days give 1300 / 30, which is 43%.
        assertEquals(rows.get(most).QUALITYSTATUS + "：" + count[most] + "天，" + count[most] * 100 / 30 + "%",
                drawn(pie).get(0).getKey());

        // 同比分析: this year's and last year's shares of the days per level, from 1 January to yesterday
        tab(history, 3);
        TongBiChart compare = chart(history, TongBiFragment.class, R.id.chart);
        List<String> shares = new ArrayList<>(), expected = new ArrayList<>();
        for (CityTongBiAnalysis row : HistoryTestSupport.<List<CityTongBiAnalysis>>field(compare, "data")) {
            shares.add(row.Year + ":" + row.You + "," + row.Liang + "," + row.QingDu + "," + row.ZhongDu + "," + row.ZhonggDu + "," + row.YanZhong);
        }
        // y = 1 counts last year, from its 1 January to the same date as yesterday, and y = 0
        // counts this year; the chart's rows are expected in that order.
        for (int y = 1; y >= 0; y--) {
            int[] n = new int[7];
            for (LocalDate d = yesterday.withDayOfYear(1).minusYears(y); !d.isAfter(yesterday.minusYears(y)); d = d.plusDays(1)) {
                n[aqi.cityDay("石家庄", d).level]++;
            }
            // No-data days (level 0) are left out of the total, so the six shares are of days that
            // have data, each rounded to a whole percent.
            float all = n[1] + n[2] + n[3] + n[4] + n[5] + n[6];
            expected.add((yesterday.getYear() - y) + ":" + Math.round(100 * n[1] / all) + "," + Math.round(100 * n[2] / all) + ","
                    + Math.round(100 * n[3] / all) + "," + Math.round(100 * n[4] / all) + "," + Math.round(100 * n[5] / all)
                    + "," + Math.round(100 * n[6] / all));
        }
        assertEquals(expected, shares);

        // back on the first tabs, with the server gone, the charts come from what was fetched
        aqi.setDown(true);
        tab(history, 0);
        NewLineChart again = chart(history, TwoDayHistroyFragment.class, R.id.fragment_week_history);
        // Returning to the tab builds a new chart object, but it must carry the same 72 hourly
        // values.
        assertNotSame(line, again);
        assertArrayEquals(hours, field(again, "map"));
    }

    @Test
    public void dialsWithExactlyTwelveHoursOrNoServer() throws Exception {
        // At 11:00, hours 0 to 11 exactly fill the AM dial and leave the PM dial empty, so tapping
        // the PM dial only shows a toast.
        aqi.setNow(LocalDate.now().atTime(11, 0));
        Host host = new Host();
        HistoryActivity history = (HistoryActivity) host.start(history());
        FrameLayout amDial = history.findViewById(R.id.activity_history_framelayout_1);
        until(() -> dial(amDial, false).size() == 12);
        history.findViewById(R.id.activity_history_framelayout_2).performClick();
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
        amDial.performClick();
        ChartDialogActivity chart = (ChartDialogActivity) host.follow(history);
        Map<Integer, List<Integer>> runs = field(line(chart), "map");
        // However the twelve hours split into runs, their total must be twelve.
        assertEquals(12, runs.values().stream().mapToInt(List::size).sum());

        // no server: the loading dialog goes, the dials stay empty and tell so, 同比分析 tells 暂无数据
        aqi.setDown(true);
        HistoryActivity down = (HistoryActivity) host.start(history());
        // The loading dialog closing marks the failed load as finished before the empty dial is
        // checked.
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        FrameLayout emptyDial = down.findViewById(R.id.activity_history_framelayout_1);
        assertEquals(Arrays.asList(), dial(emptyDial, false));
        emptyDial.performClick();
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
        tab(down, 3);
        // When there is no data, the comparison frame holds a TextView saying so instead of a
        // chart.
        assertEquals("暂无数据", ((TextView) chart(down, TongBiFragment.class, R.id.chart)).getText().toString());
    }

    // The same extras the city page passes: the city name, its current AQI value and its
    // description.
    private static Intent history() {
        return new Intent().setClassName("com.dorsaza.aqi.shijiazhuang", HistoryActivity.class.getName())
                .putExtra("cityname", "石家庄").putExtra("value", "85").putExtra("desc", "良");
    }

    // Selecting a tab means clicking its indicator in the TabHost's widget by position.
    private static void tab(HistoryActivity history, int i) {
        ((TabHost) history.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(i).performClick();
    }

    // Returns the view of the first attached fragment of the given class that has one, or null
    // while none has been created.
    private static View page(HistoryActivity history, Class<?> fragment) {
        for (Fragment f : history.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f) && f.getView() != null) {
                return f.getView();
            }
        }
        return null;
    }

    /** Waits for the fragment's chart in its frame. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T chart(HistoryActivity history, Class<?> fragment, int frame) throws InterruptedException {
        // A one-element array lets the polling lambda hand back the found view, since a lambda
        // cannot assign a local variable.
        View[] chart = new View[1];
        until(() -> {
            View page = page(history, fragment);
            FrameLayout f = page == null ? null : page.findViewById(frame);
            // The chart is the frame's first child, so the wait ends as soon as the fragment has
            // added it.
            chart[0] = f == null ? null : f.getChildAt(0);
            return chart[0] != null;
        });
        return (T) chart[0];
    }

    private static View line(ChartDialogActivity chart) {
        // The dialog's chart is the first child of its frame.
        return ((FrameLayout) chart.findViewById(R.id.activity_dialog_chart)).getChildAt(0);
    }

    /** The texts a view draws, each with its x. */
    private static List<Map.Entry<String, Float>> drawn(View view) {
        // Only the drawText(String, float, float, Paint) overload is recorded, in draw order, with
        // its x; other draw calls are not captured.
        List<Map.Entry<String, Float>> texts = new ArrayList<>();
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(new AbstractMap.SimpleEntry<>(text, x));
            }
        });
        return texts;
    }

    /** The resource names of a dial's pictures: the hours' (false) or the current-hour marker's (true, once each). */
    private static List<String> dial(FrameLayout f, boolean marker) {
        List<String> names = new ArrayList<>();
        Set<String> markers = new LinkedHashSet<>();
        for (int i = 0; i < f.getChildCount(); i++) {
            // Each picture is identified by the resource its background was inflated from, which
            // the Robolectric drawable shadow records.
            int id = shadowOf(f.getChildAt(i).getBackground()).getCreatedFromResId();
            String name = f.getResources().getResourceEntryName(id);
            if (name.startsWith("cz")) {
                // Marker names go into a LinkedHashSet, so a marker drawn more than once appears
                // once and in first-seen order; hour pictures keep every entry in child order.
                markers.add(name);
            } else {
                names.add(name);
            }
        }
        return marker ? new ArrayList<>(markers) : names;
    }

    /** Robolectric's own TabHost shadow keeps the tabs in a list, without their indicators: the platform's TabHost here. */
    @Implements(TabHost.class)
    public static class PlatformTabHost extends ShadowViewGroup {
    }

    // Declares no methods of its own, like PlatformTabHost, so the platform's TabSpec code runs
    // and tabs keep their indicators.
    @Implements(TabHost.TabSpec.class)
    public static class PlatformTabSpec {
    }
}
