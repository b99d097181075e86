/*
 * Checks the station history chart with native graphics on a fixed 360x640 dp xhdpi screen. The
 * test writes 世纪公园's readings for yesterday and for today's first six hours, then opens the
 * station list from the city page. It picks the second entry of the station row's context menu and
 * follows to the history screen. Points is a Canvas the chart is drawn into: it records the
 * heights of the point circles by colour and the labels drawn at the value text size. The test
 * waits until those labels match the chosen indicator, then changes the indicator, takes the
 * server down and follows the map button.
 */
package com.dorsaza.aqi.hebei;

import static com.dorsaza.aqi.hebei.MainListActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.Spinner;

import com.dorsaza.aqi.shijiazhuang.R;
import com.dorsaza.chart.QueryChart;
import com.dorsaza.webapp.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QueryDataActivityTest {

    @Test
    public void todayAndYesterdayLinesForTheChosenIndicator() throws Exception {
        try (StationScreens s = new StationScreens()) {
            // 昨天各小时 AQI 20；今天 0 时起每小时 PM2.5 分指数 0,10,..50、SO2 分指数 0,5,..25
            LocalDateTime today = StationScreens.NOW.toLocalDate().atStartOfDay();
            for (int h = -24; h <= 5; h++) {
                // For h < 0 the third and last figures are 60 and 14; for h >= 0 they are 15h and
                // 7h, so at h = 2 they are 30 and 14.
                s.aqi.putStation("世纪公园", today.plusHours(h), h < 0 ? 60 : 15 * h, -1, -1, -1, -1, h < 0 ? 14 : 7 * h);
            }
            Activity list = s.click(s.cityPage(), R.id.shenyang_view_text_zhandian_list);
            ExpandableListView view = list.findViewById(R.id.zhandian_listview);
            // Waits until five rows are shown before scanning them by name.
            Host.until(() -> view.getChildCount() == 5);
            int row = 0;
            while (!text(view.getChildAt(row), R.id.tv_name).equals("世纪公园")) {
                row++;
            }
            view.showContextMenuForChild(view.getChildAt(row));
            // Item 1 is the second menu entry, which leads to the history screen that follow()
            // returns.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            Activity history = s.host.follow(list);
            FrameLayout chart = history.findViewById(R.id.activity_query_data_tu);
            List<String> aqiValues = Arrays.asList("0", "10", "20", "30", "40", "50");
            // The chart is drawn into a fresh Points on each poll, so the wait ends only once it
            // is laid out and labelled 0 to 50.
            Host.until(() -> Points.of(chart).values.equals(aqiValues));
            Points aqi = Points.of(chart);
            // Yesterday's 24 points all sit at one height, the same as today's third point, whose
            // label in the list is 20.
            assertEquals(Collections.nCopies(24, aqi.today.get(2)), aqi.yesterday);
            Host.savePng(history, new File("target/station-history.png"));

            ((Spinner) history.findViewById(R.id.activity_query_data_spinner)).setSelection(3);
            List<String> so2Values = Arrays.asList("0", "5", "10", "15", "20", "25");
            Host.until(() -> Points.of(chart).values.equals(so2Values));
            Points so2 = Points.of(chart);
            // The SO2 labels are 0, 5, 10, 15, 20, 25, so today's fifth point carries 20 and sits
            // at the height shared by all 24 of yesterday's.
            assertEquals(Collections.nCopies(24, so2.today.get(4)), so2.yesterday);

            // 服务器不通：空图
            s.aqi.setDown(true);
            ((Spinner) history.findViewById(R.id.activity_query_data_spinner)).setSelection(1);
            // Width > 0 rules out the empty Points returned before layout, so an empty yesterday
            // list means the chart was drawn without points.
            Host.until(() -> chart.getChildAt(0).getWidth() > 0 && Points.of(chart).yesterday.isEmpty());
            assertTrue(Points.of(chart).today.isEmpty());

            history.findViewById(R.id.activity_query_data_map).performClick();
            Activity map = s.host.follow(history);
            assertEquals("世纪公园", map.getIntent().getStringExtra("city_name"));
        }
    }

    /** 画一遍图，记下今天的点（深蓝圈）与标注的值、昨天的点（浅蓝圈）的纵坐标 */
    private static final class Points extends Canvas {
        final List<Float> today = new ArrayList<>();
        final List<Float> yesterday = new ArrayList<>();
        final List<String> values = new ArrayList<>();
        /**
         * Nine dp in pixels: at this xhdpi density of 2 it is 18, and drawText compares label
         * sizes with it.
         */
        private final float valueSize;

        private Points(View chart) {
            // Both sides are at least 1 because Bitmap.createBitmap rejects a zero width or
            // height, which a frame that is not laid out has.
            super(Bitmap.createBitmap(Math.max(chart.getWidth(), 1), Math.max(chart.getHeight(), 1), Bitmap.Config.ARGB_8888));
            valueSize = 9 * chart.getResources().getDisplayMetrics().density;
        }

        /** 尚无图（或未排版）时为空 */
        static Points of(FrameLayout frame) {
            View chart = frame.getChildAt(0);
            // With no chart yet, or one not laid out, the empty Points makes the polling
            // conditions fail, so the wait goes on.
            if (!(chart instanceof QueryChart) || chart.getWidth() == 0) {
                return new Points(frame);
            }
            Points points = new Points(chart);
            chart.draw(points);
            return points;
        }

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            // Only circles of radius exactly 5 count as points: dark blue rgb(5, 13, 121) goes to
            // today and every other colour to yesterday. Nothing is painted, since super is not
            // called.
            if (radius == 5) {
                (paint.getColor() == Color.rgb(5, 13, 121) ? today : yesterday).add(cy);
            }
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            // Texts within 1 px of the value size are taken as point labels; all texts are still
            // drawn.
            if (Math.abs(paint.getTextSize() - valueSize) < 1) {
                values.add(text);
            }
            super.drawText(text, x, y, paint);
        }
    }
}
