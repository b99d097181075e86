/*
 * Tests the screens that open from the star city's page: the weather strip and five-day dialog,
 * the AQI forecast rows and one day's detail, the health advice for the page's level, and the
 * legend, help and what's-new screens. Each test puts the day's concentrations on the server
 * through CityPage and opens the page. It then compares what is shown with the values the feeds
 * hold, and taps views to start the intents the app asked for. Expected values are mostly read
 * back from the same feeds the page used, so the tests follow whatever the server computes.
 */
package com.dorsaza.aqi.hebei;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.dorsaza.aqi.shijiazhuang.R;
import com.dorsaza.help.WeaterHelp;
import com.dorsaza.weather.Josnjiexi;
import com.dorsaza.weather.Weatherinfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Locale;

/** The screens a city page opens, each on what the stand-in server computes for the city. */
@RunWith(RobolectricTestRunner.class)
public class CityDetailScreensTest {
    /**
     * JUnit makes a new instance for each test, so each test has its own server and host.
     */
    private final CityPage p = new CityPage();

    /**
     * Stops the server and restores the server setting and the default time zone that CityPage
     * changed.
     */
    @After
    public void stop() {
        p.stop();
    }

    @Test
    public void weatherStripAndFiveDays() throws Exception {
        p.putToday(10, 20, 200, 1.0, 50, 160); // a day of haze: the feed's day code 53
        p.open();
        // The weather feed is fetched again here to get the values the page should show.
        Weatherinfo w = Josnjiexi.getWeater(p.aqi.url() + "/weather/130100.json");
        assertTrue(w.weather1.startsWith("霾"));
        // Code 53 has no icon of its own in WeaterHelp.weaterImg; that table maps it to
        // weather_18.
        assertEquals(R.drawable.weather_18, icon(p.page.getView(), R.id.today_tianqi_img1));
        // The second day's icon is checked through the same table, so it holds for any code the
        // feed returns.
        assertEquals(WeaterHelp.weaterImg[Integer.parseInt(w.img2)], icon(p.page.getView(), R.id.today_tianqi_img2));
        // The four texts are joined on both sides, so one assertion checks today's and tomorrow's
        // temperature and weather together.
        assertEquals(w.temp1 + w.weather1 + w.temp2 + w.weather2,
                p.text(R.id.today_tianqi_tem) + p.text(R.id.today_tianqi_text) + p.text(R.id.mingtian_tianqi_tem) + p.text(R.id.mingtian_tianqi_text));
        // The row for days three to five stays folded until weather_show is tapped; weather_gone
        // folds it again.
        View three = p.page.getView().findViewById(R.id.view_main_tianqi_layout_three);
        assertEquals(View.GONE, three.getVisibility());
        p.page.getView().findViewById(R.id.weather_show).performClick();
        assertEquals(View.VISIBLE, three.getVisibility());
        assertEquals(w.temp3 + w.weather3 + w.day4 + w.temp4 + w.weather4 + w.day5 + w.temp5 + w.weather5,
                p.text(R.id.today_tianqi_tem5) + p.text(R.id.today_tianqi_text5) + p.text(R.id.view_main_mingtian7)
                        + p.text(R.id.mingtian_tianqi_tem7) + p.text(R.id.mingtian_tianqi_text7) + p.text(R.id.view_main_mingtian9)
                        + p.text(R.id.mingtian_tianqi_tem9) + p.text(R.id.mingtian_tianqi_text9));
        p.page.getView().findViewById(R.id.weather_gone).performClick();
        assertEquals(View.GONE, three.getVisibility());

        // Tapping the weather strip opens the five-day dialog for the city.
        Activity days = p.tap(R.id.view_main_tianqi_layout, TianQiDialogActivity.class);
        assertEquals("石家庄市天气预报", CityPage.text(days, R.id.view_main_title));
        int[][] rows = {{R.id.view_main_today, R.id.view_main_xingqi, R.id.view_main_wendu, R.id.view_main_zhuanyin},
                {R.id.view_main_today2, R.id.view_main_xingqi2, R.id.view_main_wendu2, R.id.view_main_zhuanyin2},
                {R.id.view_main_today3, R.id.view_main_xingqi3, R.id.view_main_wendu3, R.id.view_main_zhuanyin3},
                {R.id.view_main_today4, R.id.view_main_xingqi4, R.id.view_main_wendu4, R.id.view_main_zhuanyin4},
                {R.id.view_main_today5, R.id.view_main_xingqi5, R.id.view_main_wendu5, R.id.view_main_zhuanyin5}};
        String[][] want = {{"今天", w.temp1, w.weather1}, {"明天", w.temp2, w.weather2}, {"后天", w.temp3, w.weather3},
                {w.day4, w.temp4, w.weather4}, {w.day5, w.temp5, w.weather5}};
        // getValue gives Monday as 1 through Sunday as 7, and % 7 turns Sunday into 0, the index
        // of 日; a Wednesday gives 3, so 三.
        for (int k = 0; k < 5; k++) {
            String week = "星期" + "日一二三四五六".charAt(LocalDate.now().plusDays(k).getDayOfWeek().getValue() % 7);
            // The dialog drops the first ℃ and turns ~ into /, so a temperature such as 20℃~10℃
            // becomes 20/10℃.
            assertArrayEquals(new String[]{want[k][0], week, want[k][1].replaceFirst("℃", "").replace("~", "/"), want[k][2]},
                    new String[]{CityPage.text(days, rows[k][0]), CityPage.text(days, rows[k][1]),
                            CityPage.text(days, rows[k][2]), CityPage.text(days, rows[k][3])});
        }
        assertEquals(R.drawable.weather_18, icon(days.getWindow().getDecorView(), R.id.today_tianqi_img1));

        // a second code 99 (no change): the first day's icon alone, in the second place
        w.img1 = "53";
        w.img2 = "99";
        // Restarts the dialog with its own intent but the edited weatherInfo extra, so only the
        // icon choice differs.
        Activity one = p.host.start(new Intent(days.getIntent()).putExtra("weatherInfo", w));
        // With 99 as the second code, the first slot is hidden and the first day's icon moves to
        // the second slot.
        assertEquals(View.INVISIBLE, one.findViewById(R.id.today_tianqi_img1).getVisibility());
        assertEquals(R.drawable.weather_18, icon(one.getWindow().getDecorView(), R.id.today_tianqi_img2));
    }

    @Test
    public void forecastRowsAndADay() throws Exception {
        p.putToday(10, 20, 200, 1.0, 50, 160); // today's AQI 210 (PM2.5), forecast 175-245 (±15%)
        p.open();
        // The first row joins the day word, the level range and the primary pollutant.
        assertEquals("今天中度-重度PM2.5", p.text(R.id.yubao_riqi_1) + p.text(R.id.yubao_dengji_1) + p.text(R.id.yubao_wry_1));
        // The level text is Spanned with one colour span per level name, and the colours are
        // compared as signed ARGB ints.
        Spanned level = (Spanned) ((TextView) p.page.getView().findViewById(R.id.yubao_dengji_1)).getText();
        ArrayList<Integer> colours = new ArrayList<>();
        for (ForegroundColorSpan span : level.getSpans(0, level.length(), ForegroundColorSpan.class)) {
            colours.add(span.getForegroundColor());
        }
        assertEquals("[-196606, -6553520]", colours.toString()); // 中度 #FD0002, 重度 #9C0050
        assertEquals("明天", p.text(R.id.yubao_riqi_2));
        // From the third row on, the day shows as the short Chinese weekday of that date instead
        // of a relative word.
        assertEquals(LocalDate.now().plusDays(2).getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.CHINA), p.text(R.id.yubao_riqi_3));
        // This row's level is only checked to be present.
        assertFalse(p.text(R.id.yubao_dengji_3).isEmpty());

        // Tapping the first row opens its detail, which spells out the range, level, pollutant and
        // date.
        Activity day = p.tap(R.id.yubao_layout_day1, YuBaoDetailActivity.class);
        assertArrayEquals(new String[]{"AQI范围：175-245", "AQI等级：中度-重度", "首要污染物：PM2.5", "预报日期：" + LocalDate.now()},
                new String[]{CityPage.text(day, R.id.activity_yubao_fanwei), CityPage.text(day, R.id.activity_yubao_dengji),
                        CityPage.text(day, R.id.activity_yubao_wrw), CityPage.text(day, R.id.activity_yubao_time)});
    }

    @Test
    public void healthAdviceForThePagesLevel() throws Exception {
        p.putToday(10, 20, 200, 1.0, 50, 160); // AQI 210: level 5, 重度污染
        p.open();
        assertEquals("210", p.text(R.id.view_main_fenshu));
        // All three views open the same advice screen, each passing the level as the string "5".
        for (int id : new int[]{R.id.view_main_fenshu, R.id.shenyang_view_main_miaoshu, R.id.view_main_fenshu_wrw}) {
            Activity advice = p.tap(id, AffectDetailActivity.class);
            assertEquals("5", advice.getIntent().getStringExtra("KongQiQualityLevel"));
            assertTrue(CityPage.text(advice, R.id.tv_affect).contains("健康人群普遍出现症状"));
            assertTrue(CityPage.text(advice, R.id.tv_measure).contains("停止户外运动"));
        }
    }

    /**
     * The what's-new intent is taken first, because the first run asks for it before any tap.
     */
    @Test
    public void legendHelpAndWhatsNewOnce() throws Exception {
        p.open();
        Intent whatsNew = CityPage.started(UpdateInfoActivity.class); // asked for on the first run of version 204
        Activity legend = p.tap(R.id.view_main_image, MiaoshuActivity.class);
        assertShows(legend, "0-50 优，51-100 良，101-150 轻度污染，151-200 中度污染，201-300 重度污染，300以上 严重污染");
        Activity help = p.tap(R.id.btn_help, HelpActivity.class);
        assertShows(help, "点击天气查看五天天气预报");
        // The confirm button finishes both the legend and the help screen.
        for (Activity screen : new Activity[]{legend, help}) {
            screen.findViewById(R.id.miaohu_btn_confirm).performClick();
            assertTrue(screen.isFinishing());
        }

        // The what's-new screen closes through its image.
        Activity news = p.host.start(whatsNew);
        news.findViewById(R.id.activity_update_info_img).performClick();
        assertTrue(news.isFinishing());
        // Restarting with the same intent must not ask for what's-new again, while storing the
        // earlier version code 203 under "update" makes the next start ask once more.
        Intent again = new Intent(p.activity.getIntent());
        p.host.start(again);
        assertNull(CityPage.started(UpdateInfoActivity.class));
        RuntimeEnvironment.getApplication().getSharedPreferences("update", 0).edit().putInt("versionCode", 203).commit();
        p.host.start(again);
        assertNotNull(CityPage.started(UpdateInfoActivity.class));
    }

    /**
     * Uses the Robolectric shadow to find the resource id a view's background was loaded from;
     * this only works for drawables created from a resource.
     */
    private static int icon(View root, int id) {
        return shadowOf(root.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /**
     * Searches the whole window for views whose text contains the string, and fails with that
     * string as the message.
     */
    private static void assertShows(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse(text, found.isEmpty());
    }
}
