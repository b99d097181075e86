/*
 * Checks the ranking screens, SortCityAcyivity's tabs and PaimingActivity, against an AqiServer
 * started for each test at 14:00 on the 15th of the current month. Tests write hourly city figures
 * through put and putDay. They open a screen either through the city page's rank box or through
 * ranking(), which refills ShiJiaZhuangActivity's static allAirList and adds the tab indicator
 * views, then move between tabs and options with tab, choose and pick. rows() reads each list row
 * as its texts joined by spaces, and composite() asks the server directly for the ranking the
 * composite list should show. Every step that sends a request ends with settle(), which idles
 * until no progress dialog shows and fails the test after 1500 rounds.
 */
package com.dorsaza.aqi.hebei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.dorsaza.aqi.shijiazhuang.R;
import com.dorsaza.entity.ZongHezhiDate;
import com.dorsaza.fragment.PaimingFragment;
import com.dorsaza.fragment.PaimingFragmentZuoRi;
import com.dorsaza.fragment.SortAQIFragment;
import com.dorsaza.fragment.SortAQIFragmentDay;
import com.dorsaza.fragment.ZongHeZhiShuFragment;
import com.dorsaza.parsesaop.ParseSoapDataTableResultInfo;
import com.dorsaza.stub.AqiServer;
import com.dorsaza.utils.XmlDataGetApi;
import com.dorsaza.web.AndroidWebService;
import com.dorsaza.webapp.Host;
import com.dorsaza.webservice.Commons;
import com.dorsaza.webservice.Webservicecanshu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/** The ranking screens (SortCityAcyivity's tabs, PaimingActivity) on the stand-in server's figures. */
@RunWith(RobolectricTestRunner.class)
public class RankingTest {
    /**
     * One Host per test instance; screens started through it are reached with host.follow.
     */
    private final Host host = new Host();
    private AqiServer aqi;
    private LocalDateTime now;

    @Before
    public void setUp() {
        aqi = AqiServer.start();
        // mid-month, so this month has days to rank; month and year are the device's
        now = LocalDate.now().withDayOfMonth(15).atTime(14, 0);
        aqi.setNow(now);
        Commons.setServer(aqi.server());
    }

    @After
    public void tearDown() {
        aqi.stop();
    }

    @Test
    public void rankBoxOpensRealTimeRanking() throws Exception {
        // Two cities tied at PM2.5 480, which the rows show as AQI 487, share rank 1, so the next
        // city is ranked 3. 张家口, with every figure -1, shows "--" and "—" and sits last at rank
        // 15.
        put("唐山", now, 480);
        put("廊坊", now, 480);
        aqi.putCity("张家口", now, -1, -1, -1, -1, -1, -1);
        Activity city = host.start(intent(ShiJiaZhuangActivity.class));
        settle();
        host.follow(city); // its first-run notes
        city.findViewById(R.id.ll_paiming).performClick();
        Activity sort = host.follow(city);
        assertEquals("实时排行榜", text(sort, R.id.main_appname));
        assertEquals("更新时间：" + time(now), text(sort, R.id.main_current_time));
        ListView list = list(sort, SortAQIFragment.class, R.id.fragment_sort_city_list);
        List<String> rows = rows(list);
        assertEquals("1 廊坊 487 严重污染", rows.get(0));
        assertEquals("1 唐山 487 严重污染", rows.get(1));
        assertTrue(rows.get(2).startsWith("3 "));
        assertEquals("15 张家口 -- —", rows.get(14));
        // Clicks the third row, with position and id both 2. The city page that opens must show
        // that row's city, its pager's current item indexing the static airList.
        list.performItemClick(null, 2, 2);
        ShiJiaZhuangActivity page = (ShiJiaZhuangActivity) host.follow(sort);
        assertEquals(rows.get(2).split(" ")[1], ShiJiaZhuangActivity.airList.get(page.mPager.getCurrentItem()).CityName);
    }

    @Test
    public void nationalRealTimeRanking() throws Exception {
        put("石家庄", now, 480);
        put("上海", now, 480);
        Activity sort = ranking(true);
        tab(sort, 1);
        ListView list = list(sort, PaimingFragment.class, R.id.paiming_sort_listview);
        List<String> rows = rows(list);
        // The default scope gives 74 rows; choosing entry 1, 全部城市, below gives 76.
        assertEquals(74, rows.size());
        assertEquals("1 上海 487", rows.get(0));
        assertEquals("1 石家庄 487", rows.get(1));
        assertTrue(rows.get(2).startsWith("3 "));
        assertEquals("更新时间：" + time(now), text(sort, R.id.main_current_time));
        choose(sort, R.id.tongjifanwei_quanguo, 1);
        assertEquals("全部城市", text(sort, R.id.tongjifanwei_quanguo));
        // Entry 1 of the order dialog reverses the list, so the two tied cities come last at
        // positions 74 and 75 and both take rank 75.
        choose(sort, R.id.paixuspinner_quanguo, 1);
        assertEquals("顺序", text(sort, R.id.paixuspinner_quanguo));
        rows = rows(list);
        assertEquals(76, rows.size());
        assertTrue(rows.get(0).startsWith("1 "));
        assertEquals("75 石家庄 487", rows.get(74));
        assertEquals("75 上海 487", rows.get(75));
    }

    @Test
    public void compositeIndexRanking() throws Exception {
        LocalDate day = now.toLocalDate().minusDays(3);
        putDay("石家庄", day, 60, 40, 70, 4, 160, 350);
        Activity sort = ranking(true);
        tab(sort, 2);
        ListView list = list(sort, ZongHeZhiShuFragment.class, R.id.zonghezhishu_sort_listview);
        // Month and year as the strings composite() passes as request parameters.
        String month = String.valueOf(now.getMonthValue()), year = String.valueOf(now.getYear());
        assertEquals(month + "月份", text(sort, R.id.monthspinner));
        // Expected rows come from the same service call, so the list is checked for order and
        // filtering rather than for particular figures. Entry 1 of the scope dialog switches to
        // all cities, and entry 1 of the order dialog sends order "0" instead of "1".
        assertEquals(composite("GetCityAirRankMonth", false, "month", month, "order", "1"), rows(list));
        choose(sort, R.id.tongjifanwei, 1);
        assertEquals(composite("GetCityAirRankMonth", true, "month", month, "order", "1"), rows(list));
        choose(sort, R.id.paixuspinner, 1);
        assertEquals(composite("GetCityAirRankMonth", true, "month", month, "order", "0"), rows(list));
        // In the month dialog, entry 2 sends month "1", entry 1 sends the current year and entry 0
        // the year before; with a current year Y, Year = Y - 1.
        choose(sort, R.id.monthspinner, 2);
        assertEquals("1月份", text(sort, R.id.monthspinner));
        assertEquals(composite("GetCityAirRankMonth", true, "month", "1", "order", "0"), rows(list));
        choose(sort, R.id.monthspinner, 1);
        assertEquals(composite("GetCityAirRankYear", true, "order", "0", "Year", year), rows(list));
        choose(sort, R.id.monthspinner, 0);
        assertEquals(composite("GetCityAirRankYear", true, "order", "0", "Year", String.valueOf(now.getYear() - 1)), rows(list));
        // Picking a day shows it as ISO text in place of the month, and the list then ranks that
        // day.
        pick(sort, day);
        assertEquals(day.toString(), text(sort, R.id.monthspinner));
        // 石家庄's day at the standards, PM2.5 ten times over it: 1+1+1+1+1+10
        assertEquals("76 石家庄 15.00 PM2.5", rows(list).get(75));
    }

    @Test
    public void compositeIndexAndNationalRankingMessages() throws Exception {
        LocalDate day = now.toLocalDate().minusDays(2);
        // Every city except 辛集 and 定州 gets no figures for the day two back; nothing is put for
        // today.
        for (String city : aqi.data().cities.keySet()) {
            if (!city.equals("辛集") && !city.equals("定州")) {
                putDay(city, day, -1, -1, -1, -1, -1, -1);
            }
        }
        Activity sort = ranking(true);
        tab(sort, 2);
        pick(sort, now.toLocalDate());
        // showedToast looks at every toast shown so far in the test, not only the latest.
        assertTrue(ShadowToast.showedToast("查无数据"));
        pick(sort, day);
        assertTrue(ShadowToast.showedToast("暂无数据"));
        assertEquals(0, rows(list(sort, ZongHeZhiShuFragment.class, R.id.zonghezhishu_sort_listview)).size());
        // With the server down, a refresh is expected to raise both messages.
        aqi.setDown(true);
        sort.findViewById(R.id.ibtn_refresh).performClick();
        settle();
        assertTrue(ShadowToast.showedToast("soap解析出错"));
        assertTrue(ShadowToast.showedToast("获取数据超时"));
    }

    @Test
    public void compositeIndexKeepsThePickedDayWhenItsTabReturns() throws Exception {
        LocalDate day = now.toLocalDate().minusDays(3);
        Activity sort = ranking(true);
        tab(sort, 2);
        pick(sort, day);
        tab(sort, 0); // the pager drops tab 2's view, and builds it again on the way back
        tab(sort, 2);
        // The spinner text is what shows that the picked day was kept after the tab's view was
        // rebuilt.
        assertEquals(day.toString(), text(sort, R.id.monthspinner));
    }

    @Test
    public void realTimeCitiesWithoutDataShareTheirRank() throws Exception {
        // Two cities without figures share rank 14 at positions 13 and 14, 承德 first, with "--" and
        // "—" for value and level.
        aqi.putCity("张家口", now, -1, -1, -1, -1, -1, -1);
        aqi.putCity("承德", now, -1, -1, -1, -1, -1, -1);
        List<String> rows = rows(list(ranking(true), SortAQIFragment.class, R.id.fragment_sort_city_list));
        assertEquals(List.of("14 承德 -- —", "14 张家口 -- —"), rows.subList(13, 15));
    }

    @Test
    public void yesterdayNationalLoadingEndsAfterPauseAndResume() throws Exception {
        // Passes as long as settle() returns, which it does only once the loading dialog is gone
        // within its 1500 rounds.
        Activity sort = ranking(false);
        ((ViewPager) sort.findViewById(R.id.activity_sortcity_pager)).setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle(); // the request is sent: its reply is handled later
        // Pause and resume come while the reply is still pending.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(sort);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(sort);
        settle();
    }

    @Test
    public void yesterdayNationalRefreshWithTheServerDownKeepsTheList() throws Exception {
        Activity sort = ranking(false);
        tab(sort, 1);
        // The list loaded before the server went down keeps its 76 rows, and the latest toast is
        // the timeout message.
        aqi.setDown(true);
        sort.findViewById(R.id.ibtn_refresh).performClick();
        settle();
        assertEquals(76, rows(list(sort, PaimingFragmentZuoRi.class, R.id.paiming_sort_listview)).size());
        assertEquals("获取数据超时", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void yesterdayRanking() throws Exception {
        LocalDate yesterday = now.toLocalDate().minusDays(1);
        // Both cities get the same figures for all 24 hours of yesterday, PM2.5 480 in the last
        // place, giving the same AQI of 487 as the hourly case.
        putDay("唐山", yesterday, 10, 20, 60, 0.5, 50, 480);
        putDay("廊坊", yesterday, 10, 20, 60, 0.5, 50, 480);
        Activity sort = ranking(false);
        assertEquals("昨日排行榜", text(sort, R.id.main_appname));
        // The yesterday screen stamps the day at midnight: its ISO date followed by 00:00:00.
        assertEquals("更新时间：" + yesterday + " 00:00:00", text(sort, R.id.main_current_time));
        List<String> rows = rows(list(sort, SortAQIFragmentDay.class, R.id.fragment_sort_city_list));
        assertEquals("1 廊坊 487 严重污染", rows.get(0));
        assertEquals("1 唐山 487 严重污染", rows.get(1));
        assertTrue(rows.get(2).startsWith("3 "));
        tab(sort, 1);
        rows = rows(list(sort, PaimingFragmentZuoRi.class, R.id.paiming_sort_listview));
        assertEquals(76, rows.size());
        assertEquals("1 廊坊 487", rows.get(0));
        assertEquals("1 唐山 487", rows.get(1));
        assertTrue(rows.get(2).startsWith("3 "));
        assertEquals("更新时间：" + yesterday + " 00:00:00", text(sort, R.id.main_current_time));
    }

    @Test
    public void refreshReloadsTheRankings() throws Exception {
        Activity sort = ranking(true);
        tab(sort, 1);
        // Figures changed after the first load are expected at the top only after a refresh.
        put("石家庄", now, 480);
        sort.findViewById(R.id.ibtn_refresh).performClick();
        settle();
        assertEquals("1 石家庄 487", rows(list(sort, PaimingFragment.class, R.id.paiming_sort_listview)).get(0));
        Activity day = ranking(false);
        tab(day, 1);
        day.findViewById(R.id.ibtn_refresh).performClick();
        settle();
        // The yesterday screen's refresh on the national tab keeps the full 76 rows.
        assertEquals(76, rows(list(day, PaimingFragmentZuoRi.class, R.id.paiming_sort_listview)).size());
    }

    @Test
    public void nationalListActivity() throws Exception {
        put("石家庄", now, 480);
        // PaimingActivity is started directly with the city extra, without ranking().
        Activity a = host.start(intent(PaimingActivity.class).putExtra("city", "石家庄"));
        settle();
        ListView list = a.findViewById(R.id.paiming_zhandian_listview);
        List<String> rows = rows(list);
        assertEquals("更新时间：" + time(now), text(a, R.id.main_current_time));
        // Rows read rank over the total of 76, then city and AQI; 石家庄 at PM2.5 480 comes last.
        assertTrue(rows.get(0).startsWith("1/76 "));
        assertEquals("76/76 石家庄 487", rows.get(75));
        assertEquals(65, list.getFirstVisiblePosition());
        for (int i = 0; i < rows.size(); i++) {
            // A row's background is item_current exactly when AqiData marks its city with bth;
            // comparing the two booleans checks both directions.
            int color = ((ColorDrawable) list.getAdapter().getView(i, null, list).getBackground()).getColor();
            assertEquals(rows.get(i), aqi.data().city(rows.get(i).split(" ")[1]).bth, color == a.getColor(R.color.item_current));
        }
        // After PM2.5 drops to 5 and a refresh, some row must end with 石家庄 and the AQI the server
        // now computes for it; its position is left open.
        put("石家庄", now, 5);
        a.findViewById(R.id.ibtn_refresh).performClick();
        settle();
        assertTrue(rows(list).toString(), rows(list).stream().anyMatch(r -> r.endsWith(" 石家庄 " + aqi.cityHour("石家庄", now).aqi)));
    }

    /** The ranking screen as the rank box opens it, on the cities ShiJiaZhuangActivity loads. */
    private Activity ranking(boolean realTime) throws Exception {
        // The static list is refilled through XmlDataGetApi before the screen starts, so the
        // ranking sees the cities this test's server serves.
        ShiJiaZhuangActivity.allAirList.clear();
        ShiJiaZhuangActivity.allAirList.addAll(XmlDataGetApi.getCityAqiHistory());
        Activity a = host.start(intent(SortCityAcyivity.class).putExtra("bool", realTime).putExtra("city", "石家庄"));
        // Robolectric's TabHost makes no tab views: put in the platform's (pre-Holo) tab indicators
        TabWidget tabs = a.findViewById(android.R.id.tabs);
        // tab_indicator is looked up by name in the android package, and one indicator is added
        // per tab: three for real time, where tests go up to tab 2, and two for yesterday.
        int layout = a.getResources().getIdentifier("tab_indicator", "layout", "android");
        for (int i = 0; i < (realTime ? 3 : 2); i++) {
            tabs.addView(LayoutInflater.from(a).inflate(layout, tabs, false));
        }
        return a;
    }

    /** Goes to a tab as a swipe does (Robolectric's TabHost calls its listener again for the current tab). */
    private static void tab(Activity a, int i) throws InterruptedException {
        ((ViewPager) a.findViewById(R.id.activity_sortcity_pager)).setCurrentItem(i, false);
        // Each tab switch is followed by settle, so any load it starts is answered before the test
        // reads the tab.
        settle();
    }

    /** Opens the option dialog behind the view and picks an entry. */
    private static void choose(Activity a, int id, int item) throws InterruptedException {
        a.findViewById(id).performClick();
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview);
        // The entry's view is built from the adapter and passed with position and id both equal to
        // item, as a tap on that row would.
        options.performItemClick(options.getAdapter().getView(item, null, options), item, item);
        settle();
    }

    /** Picks a day in the composite-index time dialog's DatePicker. */
    private static void pick(Activity a, LocalDate day) throws InterruptedException {
        a.findViewById(R.id.monthspinner).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The time entry of the dialog is clicked first. DatePicker months are 0-based, hence
        // getMonthValue() - 1, and enter confirms.
        dialog.findViewById(R.id.dialog_time).performClick();
        ((DatePicker) dialog.findViewById(R.id.calendar_view)).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        dialog.findViewById(R.id.enter).performClick();
        settle();
    }

    /** The stand-in's composite-index ranking for the call as the list shows it (key cities only unless all). */
    private static List<String> composite(String method, boolean all, String... params) {
        List<Webservicecanshu> call = new ArrayList<>();
        // params are name, value pairs: "month", month, "order", "1" become two Webservicecanshu
        // entries in that order.
        for (int i = 0; i < params.length; i += 2) {
            Webservicecanshu p = new Webservicecanshu();
            p.canshuming = params[i];
            p.value = params[i + 1];
            call.add(p);
        }
        // Calls the service directly at Commons.URL_RELEASE1 and parses the returned table into
        // ZongHezhiDate rows.
        SoapObject result = AndroidWebService.GetWebServiceData("http://tempuri.org/", method, Commons.URL_RELEASE1, call);
        List<String> rows = new ArrayList<>();
        for (ZongHezhiDate d : ParseSoapDataTableResultInfo.parse(result, ZongHezhiDate.class).Data) {
            // && binds tighter than ||, so all keeps every city and otherwise 辛集 and 定州 are
            // dropped. Ranks are numbered 1, 2, 3 by position after filtering, with no shared
            // ranks.
            if (all || !d.CityName.equals("辛集") && !d.CityName.equals("定州")) {
                rows.add((rows.size() + 1) + " " + d.CityName + " " + d.ZHZS + " " + d.PrimaryPollutant);
            }
        }
        return rows;
    }

    private void put(String city, LocalDateTime hour, double pm25) {
        // The five other figures are fixed, so only the last, PM2.5, varies between calls; 480 is
        // what the rows show as 487.
        aqi.putCity(city, hour, 10, 20, 60, 0.5, 50, pm25);
    }

    private void putDay(String city, LocalDate day, double... c) {
        // The same six figures for each of the 24 hours; c needs at least six values.
        for (int h = 0; h < 24; h++) {
            aqi.putCity(city, day.atTime(h, 0), c[0], c[1], c[2], c[3], c[4], c[5]);
        }
    }

    private static Intent intent(Class<?> cls) {
        return new Intent().setClassName("com.dorsaza.aqi.shijiazhuang", cls.getName());
    }

    private static String time(LocalDateTime t) {
        // 14:00 on a day becomes that day's ISO date, a space, then 14:00:00.
        return t.toString().replace('T', ' ') + ":00";
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static ListView list(Activity a, Class<? extends Fragment> cls, int id) {
        // The view comes from the first fragment of the class among the activity's support
        // fragments.
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView().findViewById(id);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** What each row of the list shows, its texts joined by spaces. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // A null adapter gives an empty list. Every child of a row is cast to TextView, so a row
        // of rank, city, value and level reads "1 廊坊 487 严重污染".
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
            StringBuilder sb = new StringBuilder();
            for (int k = 0; k < row.getChildCount(); k++) {
                sb.append(k == 0 ? "" : " ").append(((TextView) row.getChildAt(k)).getText());
            }
            rows.add(sb.toString());
        }
        return rows;
    }

    /** Idles the main looper until no loading dialog shows: the screen's requests are answered. */
    private static void settle() throws InterruptedException {
        // Up to 1500 rounds of idle and a 20 ms sleep. Unlike NativeScreensTest's version, any
        // showing progress dialog counts whoever owns it, no minimum number of rounds runs, and
        // running out fails the test.
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean loading = false;
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                loading |= d instanceof ProgressDialog && d.isShowing();
            }
            if (!loading) {
                return;
            }
            Thread.sleep(20);
        }
        fail("still loading");
    }
}
