/*
 * Drives the city pages against the server. Each test starts the activity from its intent through
 * Host, waits for loading to finish, finds the visible page by city name, and checks figures
 * against the server's own readings or feeds. setUp starts a fresh server, points Commons at it,
 * takes the server's latest hour as now, and resets the activity's static state. tearDown stops
 * the server and restores the server setting from the system property. Pages are reached by pager
 * position: 0 石家庄, 1 唐山, 2 秦皇岛, 5 保定, 11 辛集 and 13 北京, with 15 pages in all.
 */
package com.dorsaza.aqi.hebei;

import static com.dorsaza.webapp.Host.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorsaza.aqi.shijiazhuang.R;
import com.dorsaza.entity.YuBao;
import com.dorsaza.fragment.ArrayListFragment;
import com.dorsaza.stub.AqiData;
import com.dorsaza.stub.AqiServer;
import com.dorsaza.webapp.Host;
import com.dorsaza.webservice.Commons;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The city pages (ShiJiaZhuangActivity started by its intent, one ArrayListFragment per city) on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CityPagesTest {

    private AqiServer aqi;
    /**
     * The server's latest hour; readings are put and read at this hour.
     */
    private LocalDateTime now;

    @Before
    public void setUp() throws Exception {
        aqi = AqiServer.start();
        Commons.setServer(aqi.server());
        now = aqi.latestHour();
        // Resetting static state makes every test start as a cold start of the app would.
        newProcess();
    }

    /** The activity's static state as at the app's start (its exit ends the process). */
    private static void newProcess() throws Exception {
        // isinit is private and static, so it is reset through reflection; false makes the next
        // activity initialise again.
        java.lang.reflect.Field isinit = ShiJiaZhuangActivity.class.getDeclaredField("isinit");
        isinit.setAccessible(true);
        isinit.set(null, false);
        ShiJiaZhuangActivity.canExit = true;
    }

    @After
    public void tearDown() {
        aqi.stop();
        Commons.setServer(System.getProperty("dorsaza.aqi.server"));
    }

    @Test
    public void cityPagesShowTheServersValuesSwitchAndOpenOnTheStarCity() throws Exception {
        // Two cities get hourly readings at now, and the expected AQI and status are then read
        // back from the server.
        aqi.putCity("石家庄", now, 10, 40, 80, 0.8, 60, 100);
        aqi.putCity("辛集", now, 5, 20, 30, 0.3, 40, 20);
        ShiJiaZhuangActivity activity = start();
        View page = page(activity, "石家庄");
        AqiData.Reading hour = aqi.cityHour("石家庄", now), day = aqi.cityDay("石家庄", now.toLocalDate().minusDays(1));
        assertEquals("轻度污染", hour.status());
        // A four-character status is shown over two lines, for example 轻度 and 污染.
        assertPage(page, String.valueOf(hour.aqi), "轻度\n污染", "首要污染物：PM2.5", "实时排名：");
        // now.toString() gives the date, a T and hh:mm; replacing T with a space and adding :00
        // gives the published-time text.
        assertEquals("发布时间：" + now.toString().replace('T', ' ') + ":00", text(page, R.id.view_current_time));
        assertEquals(activity.getResources().getColor(R.color.textview_color_qingdu),
                ((ColorDrawable) page.findViewById(R.id.ll_paiming).getBackground()).getColor());
        assertEquals(R.drawable.wuranl_3, shadowOf(page.findViewById(R.id.view_main_image).getBackground()).getCreatedFromResId());
        // The main background becomes a bitmap once loaded, and the weather and forecast arrive
        // later, so all three are awaited before the checks continue.
        until(() -> page.findViewById(R.id.rlMain).getBackground() instanceof BitmapDrawable
                && text(page, R.id.today_tianqi_tem).endsWith("℃") && text(page, R.id.yubao_riqi_1).equals("今天"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.view_main_tianqi_layout).getVisibility());

        // The day1 tab switches the page to yesterday's daily reading.
        page.findViewById(R.id.shenyang_top_text_day1).performClick();
        String status = day.status();
        // A status longer than two characters is split after its second character; an AQI of 50 or
        // less shows a dash for the pollutant, and PM25 is written PM2.5.
        assertPage(page, String.valueOf(day.aqi), status.length() < 3 ? status : status.substring(0, 2) + "\n" + status.substring(2),
                day.aqi <= 50 ? "首要污染物：——" : "首要污染物：" + day.primary.replace("PM25", "PM2.5"), "昨日排名：");
        // The day tab switches back to the current hourly figure.
        page.findViewById(R.id.shenyang_top_text_day).performClick();
        assertEquals(String.valueOf(hour.aqi), text(page, R.id.view_main_fenshu));

        // swipe to 辛集 (page 11) and make it the star city
        activity.mPager.setCurrentItem(11);
        // The page for position 11 shows 辛集 with a good AQI and no primary pollutant.
        View xinji = page(activity, "辛集");
        assertPage(xinji, String.valueOf(aqi.cityHour("辛集", now).aqi), "优", "首要污染物：——", "实时排名：");
        // Starring 辛集 selects the button and shows a toast.
        xinji.findViewById(R.id.btn_star).performClick();
        assertTrue(xinji.findViewById(R.id.btn_star).isSelected());
        assertEquals("辛集市已设为首选城市，下次默认显示", ShadowToast.getTextOfLatestToast());

        // back asks first; 取消 stays
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The back key raises an exit confirmation instead of closing the activity.
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定退出河北空气质量吗？", shadowOf(exit).getMessage().toString());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the pending main-looper work so the dismissal has happened before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(exit.isShowing() || activity.isFinishing());

        // After a simulated restart, the saved star city makes the pager open at position 11 with
        // the star still selected.
        newProcess();
        ShiJiaZhuangActivity next = start();
        assertEquals(11, next.mPager.getCurrentItem());
        assertTrue(page(next, "辛集").findViewById(R.id.btn_star).isSelected());
    }

    @Test
    public void forecastRowsFollowTheFeed() throws Exception {
        // Readings of -1 for every hour of today leave 唐山 with no figures for today.
        for (int h = 0; h < 24; h++) {
            aqi.putCity("唐山", now.toLocalDate().atTime(h, 0), -1, -1, -1, -1, -1, -1);
        }
        ShiJiaZhuangActivity activity = start();
        View sjz = page(activity, "石家庄");
        until(() -> text(sjz, R.id.yubao_riqi_1).equals("今天"));
        // The forecast feed for 130100 gives the expected level and pollutant for each of the
        // three rows.
        List<YuBao> feed = forecast("130100");
        int[] day = {R.id.yubao_riqi_1, R.id.yubao_riqi_2, R.id.yubao_riqi_3};
        int[] level = {R.id.yubao_dengji_1, R.id.yubao_dengji_2, R.id.yubao_dengji_3};
        int[] primary = {R.id.yubao_wry_1, R.id.yubao_wry_2, R.id.yubao_wry_3};
        for (int i = 0; i < 3; i++) {
            assertEquals(i == 0 ? "今天" : i == 1 ? "明天" : weekday(2), text(sjz, day[i]));
            assertEquals(feed.get(i).getAqiLevel(), text(sjz, level[i]));
            assertEquals(feed.get(i).getPrimaryPol(), text(sjz, primary[i]));
        }

        // no figures today: no AQI, and the forecast rows start tomorrow
        activity.mPager.setCurrentItem(1);
        View ts = page(activity, "唐山");
        assertEquals("", text(ts, R.id.view_main_fenshu));
        assertEquals("发布时间：—", text(ts, R.id.view_current_time));
        // For 唐山 the forecast rows start at 明天.
        until(() -> text(ts, R.id.yubao_riqi_1).equals("明天"));
        feed = forecast("130200");
        // The feed holds two entries; the second row shows entry 1, and the third row, with
        // nothing left to show, stays empty.
        assertEquals(2, feed.size());
        assertEquals(feed.get(1).getAqiLevel(), text(ts, level[1]));
        assertEquals(weekday(2), text(ts, day[1]));
        assertEquals(weekday(3), text(ts, day[2]));
        assertEquals("", text(ts, level[2]));

        // a city without a forecast code keeps the rows folded
        activity.mPager.setCurrentItem(13);
        View bj = page(activity, "北京");
        // Waiting and then idling the main looper gives the page's background loading time to
        // finish before the folded height is checked.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, bj.findViewById(R.id.yubao_layout).getLayoutParams().height);
    }

    @Test
    public void aForecastErrorPageLeavesTheCityPage() throws Exception {
        ShiJiaZhuangActivity activity = start();
        page(activity, "石家庄");
        // The server goes down before 保定 is shown, yet the page still shows the hourly AQI that
        // was loaded at start.
        aqi.setDown(true);
        activity.mPager.setCurrentItem(5);
        View bd = page(activity, "保定");
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(String.valueOf(aqi.cityHour("保定", now).aqi), text(bd, R.id.view_main_fenshu));
    }

    @Test
    public void yesterdayWithoutFiguresShowsNoPrimaryPollutant() throws Exception {
        aqi.putCity("石家庄", now, 10, 40, 80, 0.8, 60, 100);
        // Every hour of yesterday has readings of -1, while today has a real reading with PM2.5 as
        // primary.
        for (int h = 0; h < 24; h++) {
            aqi.putCity("石家庄", now.toLocalDate().minusDays(1).atTime(h, 0), -1, -1, -1, -1, -1, -1);
        }
        View page = page(start(), "石家庄");
        assertEquals("首要污染物：PM2.5", text(page, R.id.view_main_fenshu_wrw));
        page.findViewById(R.id.shenyang_top_text_day1).performClick();
        // On the yesterday view, the AQI is empty and the pollutant falls back to a dash.
        assertEquals("", text(page, R.id.view_main_fenshu));
        assertEquals("首要污染物：——", text(page, R.id.view_main_fenshu_wrw));
    }

    @Test
    public void loadFailureShowsItsDialogAndRefreshLoads() throws Exception {
        // With the server down at start, the failure dialog appears and the pager never gets an
        // adapter.
        aqi.setDown(true);
        ShiJiaZhuangActivity activity = start();
        assertTrue(failureShown());
        assertNull(activity.mPager.getAdapter());

        aqi.setDown(false);
        // The refresh button loads the pages once the server is back.
        activity.findViewById(R.id.btn_refresh).performClick();
        until(() -> activity.mPager.getAdapter() != null);
        activity.mPager.setCurrentItem(2);
        assertEquals(String.valueOf(aqi.cityHour("秦皇岛", now).aqi), text(page(activity, "秦皇岛"), R.id.view_main_fenshu));

        // a failed refresh keeps the pages it had
        ShadowAlertDialog.reset();
        // A refresh that fails while the server is down shows the dialog again, but keeps all 15
        // pages and their values.
        aqi.setDown(true);
        page(activity, "秦皇岛").findViewById(R.id.btn_refresh).performClick();
        until(CityPagesTest::failureShown);
        assertEquals(15, activity.mPager.getAdapter().getCount());
        assertEquals(String.valueOf(aqi.cityHour("秦皇岛", now).aqi), text(page(activity, "秦皇岛"), R.id.view_main_fenshu));
    }

    /** Starts the city pages as their intent does, follows what they start, and waits for the load. */
    private static ShiJiaZhuangActivity start() throws Exception {
        // The activity started from the intent is followed through what it starts, and the first
        // activity reached is taken as the city pages; the method returns once the progress dialog
        // is hidden.
        Host host = new Host();
        host.follow(host.start(new Intent().setClassName("com.dorsaza.aqi.shijiazhuang", ShiJiaZhuangActivity.class.getName())));
        ShiJiaZhuangActivity activity = (ShiJiaZhuangActivity) host.reached.get(0);
        until(() -> !activity.progressDialogView.isShowing());
        return activity;
    }

    /** The page shown (the pager's current one), once it shows the city. */
    private static View page(ShiJiaZhuangActivity activity, String city) throws Exception {
        // A one-element array lets the lambda store its result, and the last matching fragment
        // found wins.
        View[] shown = new View[1];
        until(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // isMenuVisible marks the fragment the pager is showing; matching the city name
                // too waits until that page has its data.
                if (f instanceof ArrayListFragment && f.isMenuVisible() && f.getView() != null
                        && text(f.getView(), R.id.view_main_city_name).equals(city)) {
                    shown[0] = f.getView();
                }
            }
            return shown[0] != null;
        });
        return shown[0];
    }

    /**
     * True only when the latest dialog is showing with the load-failure message.
     */
    private static boolean failureShown() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing()
                && "数据获取失败，请确认连接到网络并按右上角刷新键重新获取。".equals(String.valueOf(shadowOf(dialog).getMessage()));
    }

    private static void assertPage(View page, String aqi, String status, String primary, String rankTitle) {
        assertEquals(aqi, text(page, R.id.view_main_fenshu));
        assertEquals(status, text(page, R.id.shenyang_view_main_miaoshu));
        assertEquals(primary, text(page, R.id.view_main_fenshu_wrw));
        assertEquals(rankTitle, text(page, R.id.tv_p));
        // The rank total is always checked against 15 cities.
        assertEquals(" / 15", text(page, R.id.view_main_paiming_1));
    }

    private List<YuBao> forecast(String code) throws Exception {
        // Reads the forecast feed for one city code directly from the server and parses it with
        // Gson into a list of YuBao.
        try (InputStream in = new URL(aqi.server() + "HBSJ.ashx?cityCodes=" + code).openStream()) {
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), new TypeToken<List<YuBao>>() {}.getType());
        }
    }

    private String weekday(int days) {
        // getShortWeekdays is 1-based with Sunday at 1, so getValue % 7 + 1 maps Monday 1 to 2 and
        // Sunday 7 to 1.
        return new java.text.DateFormatSymbols(java.util.Locale.CHINA).getShortWeekdays()[now.plusDays(days).getDayOfWeek().getValue() % 7 + 1];
    }

    /**
     * Assumes the id names a TextView under the given parent.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
