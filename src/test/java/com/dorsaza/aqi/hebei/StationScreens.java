/*
 * Shared setup for the station list, map and station history tests. It starts an AqiServer whose
 * clock is fixed at NOW, points Commons at it, and seeds station readings through put. It then
 * opens the city page and clicks through to the screen under test, while host collects each
 * activity the pages start. Call it in this order: construct, put, cityPage, then click on the
 * returned page. Use it in try-with-resources so that close stops the server and points Commons
 * back at the server named by the system property.
 */
package com.dorsaza.aqi.hebei;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dorsaza.stub.AqiServer;
import com.dorsaza.webapp.Host;
import com.dorsaza.webservice.Commons;

import org.robolectric.RuntimeEnvironment;

import java.time.LocalDateTime;
import java.util.function.BooleanSupplier;

/** 站点列表、地图、站点历史的测试共用：替身服务器，等后台请求，从城市页点进去。 */
public final class StationScreens implements AutoCloseable {

    /** 替身服务器的"现在" */
    public static final LocalDateTime NOW = LocalDateTime.of(2024, 5, 20, 5, 0);

    public final AqiServer aqi = AqiServer.start();
    /**
     * click reads the newest entry of host.reached to find the page a button opened.
     */
    final Host host = new Host();

    public StationScreens() {
        // The clock is set before Commons is switched over, so the app's first request already
        // sees NOW as the current hour.
        aqi.setNow(NOW);
        Commons.setServer(aqi.server());
    }

    @Override
    public void close() {
        aqi.stop();
        // Restoring the server from the system property keeps later tests in the same run off this
        // stopped server.
        Commons.setServer(System.getProperty("dorsaza.aqi.server"));
    }

    /** 某站此前 8 小时（O3 8小时滑动平均也随之）的浓度：SO2, NO2, PM10, CO, O3, PM2.5（负值无数据） */
    public void put(String station, double... c) {
        // Writes the hours NOW back to NOW-7h with the same values, so an 8-hour window ending at
        // NOW has a value at every hour. c needs at least six values, or the indexing throws.
        for (int h = 0; h < 8; h++) {
            aqi.putStation(station, NOW.minusHours(h), c[0], c[1], c[2], c[3], c[4], c[5]);
        }
    }

    /** 启动入口页（城市页），等城市数据到了（它随后启动站点缓存服务） */
    public Activity cityPage() {
        Activity page = host.start(new Intent().setClassName(RuntimeEnvironment.getApplication(),
                ShiJiaZhuangActivity.class.getName()));
        // The city page starts its service only after its city data has arrived, so once a started
        // service shows up the page has loaded.
        Host.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        // Lets host pick up the activities this page starts; click relies on this.
        host.follow(page);
        return page;
    }

    /** 点城市页当前显示的那一页上的按钮，启动它要开的页面 */
    Activity click(Activity page, int id) {
        // Only views that are on screen are searched, because the city page can hold several views
        // with the same id. If none is visible, shown returns null and performClick throws a
        // NullPointerException.
        shown(page.getWindow().getDecorView(), id).performClick();
        host.follow(page);
        return host.reached.get(host.reached.size() - 1);
    }

    /**
     * Depth-first search in child order. It returns the first view with the id whose global
     * visible rectangle is non-empty, or null if there is none; for a view that is not a ViewGroup
     * the loop ends at once.
     */
    private static View shown(View v, int id) {
        if (v.getId() == id && v.getGlobalVisibleRect(new Rect())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
