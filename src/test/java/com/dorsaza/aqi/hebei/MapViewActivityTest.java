/*
 * Robolectric tests for the station map screen, run with native graphics so that marker pixels can
 * be read from a rendered bitmap. Each test sets up stations and a host through StationScreens,
 * opens MapViewActivity from the city page or by an intent with city and coordinate extras, and
 * waits for overlays to appear. The tests cover the marker colour and popup for each indicator,
 * recentring on the user's position, the map type and zoom, a failing server, a popup for a
 * station named by the intent, and stopping GPS requests when the screen is destroyed. The
 * overlay, tap and pixel helpers work on the MapView's overlays and on touch events sent straight
 * to the view.
 */
package com.dorsaza.aqi.hebei;

import static com.dorsaza.aqi.hebei.MainListActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dorsaza.aqi.shijiazhuang.R;
import com.dorsaza.baidu.MyLocationOver;
import com.dorsaza.baidu.OverlayMain;
import com.dorsaza.service.GetAirStationLiveHeBeiAroundService;
import com.dorsaza.stub.AqiData;
import com.dorsaza.utils.DrivingOverlay;
import com.dorsaza.webapp.Host;
import com.dorsaza.webservice.Commons;
import com.tianditu.android.maps.GeoPoint;
import com.tianditu.android.maps.MapView;
import com.tianditu.android.maps.Overlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MapViewActivityTest {

    /**
     * Colours indexed by level, with 0 for no data and 1 to 6 from 优 to 严重污染.
     */
    private static final int[] LEVEL_COLOURS = {R.color.none, R.color.good, R.color.fine, R.color.mild, R.color.moderate,
            R.color.severe, R.color.serious};

    @Test
    public void markersFollowTheIndicatorAndOpenTheStationHistory() throws Exception {
        try (StationScreens s = new StationScreens()) {
            s.put("世纪公园", 10, 200, 250, 10, -1, 75);
            Activity map = s.click(s.cityPage(), R.id.shenyang_view_text_map);
            MapView mapView = map.findViewById(R.id.bmapsView);
            Host.until(() -> overlay(mapView, OverlayMain.class) != null);
            // Only stations of cities flagged bth are counted, and the station overlay must hold
            // one marker for each.
            int stations = 0;
            for (AqiData.City c : s.aqi.data().cities.values()) {
                stations += c.bth ? c.stations.size() : 0;
            }
            assertEquals(stations, overlay(mapView, OverlayMain.class).size());
            assertTrue(overlay(mapView, DrivingOverlay.class) != null);
            // The update time comes from the stub's fixed data rather than from the current clock.
            assertEquals("更新时间：2024-05-20 05:00:00", text(map.getWindow().getDecorView(), R.id.main_current_time));
            assertEquals(stations, GetAirStationLiveHeBeiAroundService.getData(map).size());

            // 各指标：标记的底色为其级别色，点开的弹窗为其值与等级
            AqiData.Station park = s.aqi.data().station("世纪公园");
            // GeoPoint takes microdegrees, so a latitude of 38.04 becomes 38040000.
            GeoPoint at = new GeoPoint((int) (park.lat * 1E6), (int) (park.lon * 1E6));
            String[] values = {"AQI：150", "IAQI：100", "IAQI：150", "IAQI：4", "IAQI：100", "IAQI：100", "IAQI：无数据", "IAQI：无数据"};
            String[] levels = {"轻度污染", "良", "轻度污染", "优", "良", "良", "-", "-"};
            // Level index for each of the eight indicators; the last two have no value, so they
            // show 无数据 and "-" in the no-data colour.
            int[] colours = {3, 2, 3, 1, 2, 2, 0, 0};
            for (int k = 0; k < 8; k++) {
                // Each round opens the indicator menu and picks entry k, which redraws the markers
                // for that indicator.
                map.findViewById(R.id.main_aqi_button).performClick();
                ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                        .findViewById(R.id.lv_menu);
                menu.performItemClick(null, k, k);
                // A tap near the top-left corner, away from the marker, comes before the marker's
                // pixel is sampled.
                tap(mapView, new Point(5, 5));
                Point p = mapView.getProjection().toPixels(at, null);
                // The pixel 5 px above the station's projected point must have the level colour
                // for that indicator.
                assertEquals(map.getColor(LEVEL_COLOURS[colours[k]]), pixel(mapView, p.x, p.y - 5));
                // Tapping that same point opens the popup, whose site, value and level are then
                // checked.
                tap(mapView, new Point(p.x, p.y - 5));
                assertEquals("世纪公园", text(mapView, R.id.tv_site));
                assertEquals(values[k], text(mapView, R.id.tv_aqi));
                assertEquals("等级：" + levels[k], text(mapView, R.id.tv_level));
            }
            // Runs pending main-thread work so that the saved picture in target/station-map.png
            // shows the settled map.
            shadowOf(Looper.getMainLooper()).idle();
            Host.savePng(map, new File("target/station-map.png"));
            ((View) mapView.findViewById(R.id.tv_site).getParent()).performClick();
            Activity history = s.host.follow(map);
            assertEquals("1005A", history.getIntent().getStringExtra("ZhanID"));
            assertEquals(7, history.getIntent().getIntExtra("select", -1));
        }
    }

    @Test
    public void myPositionRecentresMapTypeAndZoomByCity() {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions are granted and a GPS fix is simulated before the map starts, so the map
        // gets that position as soon as it asks.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.7);
        here.setLongitude(118.3);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
        try (StationScreens s = new StationScreens()) {
            // 唐山的城市页所开的地图
            Activity map = s.host.start(new Intent().setClassName(app, MapViewActivity.class.getName())
                    .putExtra("city", "唐山").putExtra("jiudu", 118.18).putExtra("weidu", 39.63));
            MapView mapView = map.findViewById(R.id.bmapsView);
            assertEquals(8, mapView.getZoomLevel());
            Host.until(() -> overlay(mapView, MyLocationOver.class) != null);
            assertEquals(118180000, mapView.getMapCenter().getLongitudeE6());
            // The my-location overlay holds the simulated fix of 39.7, not the city's 39.63.
            assertEquals(39700000, overlay(mapView, MyLocationOver.class).getMyLocation().getLatitudeE6());

            // 换指标重画标记后，我的位置仍在，并回到它
            map.findViewById(R.id.main_aqi_button).performClick();
            ((ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lv_menu)).performItemClick(null, 1, 1);
            map.findViewById(R.id.btnPosition).performClick();
            assertTrue(overlay(mapView, MyLocationOver.class) != null);
            // The position button moves the centre to the simulated longitude of 118.3.
            assertEquals(118300000, mapView.getMapCenter().getLongitudeE6());

            map.findViewById(R.id.btn_tuceng).performClick();
            AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("影像图", types.getListView().getAdapter().getItem(2));
            // Item 2 (影像图) changes the map type, which the saved state records as 1; zoom and
            // centre stay as they were.
            shadowOf(types).clickOnItem(2);
            Bundle state = new Bundle();
            mapView.onSaveInstanceState(state);
            assertEquals(1, state.getInt("tianditu.mapType"));
            assertEquals(8, mapView.getZoomLevel());
            assertEquals(118300000, mapView.getMapCenter().getLongitudeE6());
        }
    }

    @Test
    public void serverDownToastsAndMyPositionStillWorks() {
        try (StationScreens s = new StationScreens()) {
            // The server is down before the map opens, so the first station fetch fails.
            s.aqi.setDown(true);
            Activity map = s.host.start(new Intent().setClassName(RuntimeEnvironment.getApplication(),
                    MapViewActivity.class.getName()).putExtra("city", "石家庄"));
            Host.until(() -> "获取数据失败！".equals(ShadowToast.getTextOfLatestToast()));
            MapView mapView = map.findViewById(R.id.bmapsView);
            // After the failure there is no station overlay, and the loading dialog must be
            // closed.
            assertEquals(null, overlay(mapView, OverlayMain.class));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            map.findViewById(R.id.btnPosition).performClick();
            // No fix is simulated in this test, so the position button places the my-location
            // overlay at Commons.mGeoPint.
            assertEquals(Commons.mGeoPint, overlay(mapView, MyLocationOver.class).getMyLocation());
        }
    }

    @Test
    public void popupShowsTheStationOfTheGivenCity() {
        try (StationScreens s = new StationScreens()) {
            // 衡水站点列表长按市环境监测站（沧州也有一个）→ 地图查看
            Activity map = s.host.start(new Intent().setClassName(RuntimeEnvironment.getApplication(), MapViewActivity.class.getName())
                    .putExtra("city_name", "市环境监测站").putExtra("list_level", "良").putExtra("city", "衡水")
                    .putExtra("jiudu", 115.6933).putExtra("weidu", 37.7358));
            Host.until(() -> text(map.getWindow().getDecorView(), R.id.tv_site).equals("市环境监测站"));
            assertEquals("城市：衡水", text(map.getWindow().getDecorView(), R.id.tv_cityName));
        }
    }

    @Test
    public void closingTheMapBeforeAFixStopsLocating() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager location = shadowOf(app.getSystemService(LocationManager.class));
        try (StationScreens s = new StationScreens()) {
            ActivityController<MapViewActivity> map = Robolectric.buildActivity(MapViewActivity.class,
                    new Intent(app, MapViewActivity.class).putExtra("city", "石家庄")).setup();
            Host.until(() -> !location.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
            map.destroy();
            // Destroying the activity must remove every GPS request it made.
            assertTrue(location.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        }
    }

    /**
     * Returns the first overlay of the given type, or null when the map has none yet.
     */
    static <T extends Overlay> T overlay(MapView mapView, Class<T> type) {
        for (Overlay o : mapView.getOverlays()) {
            if (type.isInstance(o)) {
                return type.cast(o);
            }
        }
        return null;
    }

    private static void tap(View view, Point p) {
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point and time make a tap that the view handles as a click, not
        // a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p.x, p.y, 0));
    }

    private static int pixel(View view, int x, int y) {
        // Renders the whole view into a new bitmap each time and reads one pixel, so it reflects
        // the map as it is currently drawn.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }
}
