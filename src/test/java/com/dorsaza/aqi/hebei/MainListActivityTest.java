/*
 * Robolectric tests for the station list screen opened from the 石家庄 city page, with stations
 * seeded through StationScreens. The first test checks the list's order, colours and texts,
 * expands rows to read each pollutant's IAQI and concentration, and follows the long-press menu to
 * the station history and the map popup. The second test stops the server after the city page is
 * open and checks that the list comes up empty and the loading dialog is gone.
 */
package com.dorsaza.aqi.hebei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dorsaza.aqi.shijiazhuang.R;
import com.dorsaza.webapp.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainListActivityTest {

    @Test
    public void stationsByAqiNoDataLastColouredExpandableWithMenu() {
        // StationScreens is closed by try-with-resources, so each test's stations and screens end
        // with it; -1 in put marks a value as missing.
        try (StationScreens s = new StationScreens()) {
            s.put("职工医院", -1, -1, -1, -1, -1, -1);
            s.put("高新区", 10, 20, 250, 0.5, 30, 30);
            s.put("西北水源", 10, 20, 100, 0.5, 30, 75);
            s.put("西南高教", 10, 20, 40, 0.5, 30, 35);
            s.put("世纪公园", 10, 20, 100, 0.5, 30, 150);
            Activity list = s.click(s.cityPage(), R.id.shenyang_view_text_zhandian_list);
            ExpandableListView view = list.findViewById(R.id.zhandian_listview);
            // The list is filled in the background; five group rows mean all stations have been
            // loaded.
            Host.until(() -> view.getChildCount() == 5);
            assertEquals("石家庄市空气自动站", text(list.getWindow().getDecorView(), R.id.seconde_textview_title));

            // Rows are expected in ascending AQI order, with the no-data station last as AQI 0 and
            // "—", even though it was put first.
            String[][] rows = {{"西南高教", "AQI：50 (优)"}, {"西北水源", "AQI：100 (良)"}, {"高新区", "AQI：150 (轻度污染)"},
                    {"世纪公园", "AQI：200 (中度污染)"}, {"职工医院", "AQI：0 (—)"}};
            int[] colours = {R.color.good, R.color.fine, R.color.mild, R.color.moderate, R.color.none};
            for (int i = 0; i < 5; i++) {
                View group = view.getChildAt(i);
                assertEquals(rows[i][0], text(group, R.id.tv_name));
                assertEquals(rows[i][1], text(group, R.id.tv_aqi));
                assertEquals(list.getColor(colours[i]), colour(group, R.id.ll_group_itme));
            }

            // 点开高新区、职工医院：七项污染物的分指数（状况）与浓度
            view.performItemClick(view.getChildAt(2), 2, 2);
            Host.until(() -> view.getChildCount() == 6);
            View gaoxin = view.getChildAt(3);
            assertEquals(list.getColor(R.color.mild), colour(gaoxin, R.id.ll_child_item));
            assertEquals("IAQI：150(轻度污染)", text(gaoxin, R.id.tv_concentration_PM10));
            assertEquals("浓度：250μg/m3", text(gaoxin, R.id.tv_explain_PM10));
            assertEquals("IAQI：43(优)", text(gaoxin, R.id.tv_concentration_PH2_5));
            assertEquals("浓度：0.5mg/m3", text(gaoxin, R.id.tv_explain_CO2));
            assertEquals("IAQI：10(优)", text(gaoxin, R.id.tv_concentration_O3));
            // Clicking 高新区 again collapses it before 职工医院 (group 4) is opened, so only one detail
            // row shows and it sits at index 5.
            view.performItemClick(view.getChildAt(2), 2, 2);
            view.performItemClick(view.getChildAt(4), 4, 4);
            Host.until(() -> view.getChildCount() == 6);
            View none = view.getChildAt(5);
            assertEquals(list.getColor(R.color.none), colour(none, R.id.ll_child_item));
            // A station without data shows dashes for both the IAQI and the concentration.
            assertEquals("IAQI：－", text(none, R.id.tv_concentration_SO2));
            assertEquals("浓度：——", text(none, R.id.tv_explain_SO2));

            // 长按西北水源：数据查看开它的历史，地图查看在地图上弹出它
            AlertDialog menu = longPress(view, 1);
            ListAdapter items = menu.getListView().getAdapter();
            assertEquals(Arrays.asList("地图查看", "数据查看"), Arrays.asList(items.getItem(0).toString(), items.getItem(1).toString()));
            shadowOf(menu).clickOnItem(1);
            Activity history = s.host.follow(list);
            assertEquals("西北水源空气自动站", text(history.getWindow().getDecorView(), R.id.activity_query_data_title));
            // A second long press opens a new menu, because choosing an item in the first one
            // closed it.
            shadowOf(longPress(view, 1)).clickOnItem(0);
            Activity map = s.host.follow(list);
            // The map fills its popup after the station data loads, so the test waits for the site
            // name before checking the AQI.
            Host.until(() -> text(map.getWindow().getDecorView(), R.id.tv_site).equals("西北水源"));
            assertEquals("AQI：100", text(map.getWindow().getDecorView(), R.id.tv_aqi));
        }
    }

    @Test
    public void serverDownLeavesAnEmptyList() {
        try (StationScreens s = new StationScreens()) {
            Activity page = s.cityPage();
            // The server goes down only after the city page has loaded, so only the list's own
            // fetch fails.
            s.aqi.setDown(true);
            Activity list = s.click(page, R.id.shenyang_view_text_zhandian_list);
            ExpandableListView view = list.findViewById(R.id.zhandian_listview);
            Host.until(() -> view.getExpandableListAdapter() != null);
            assertEquals(0, view.getExpandableListAdapter().getGroupCount());
            // A failed fetch must still leave an adapter with zero groups and close the loading
            // dialog.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    private static AlertDialog longPress(ExpandableListView view, int position) {
        // The context menu appears as the latest dialog, which the tests treat as an AlertDialog.
        view.showContextMenuForChild(view.getChildAt(position));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Package-visible so that MapViewActivityTest can reuse it.
     */
    static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    /**
     * Backgrounds here are expected to be plain ColorDrawables, and the cast fails if they are
     * not.
     */
    private static int colour(View in, int id) {
        return ((ColorDrawable) in.findViewById(id).getBackground()).getColor();
    }
}
