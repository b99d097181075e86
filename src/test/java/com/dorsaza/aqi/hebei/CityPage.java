package com.dorsaza.aqi.hebei;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorsaza.aqi.shijiazhuang.R;
import com.dorsaza.fragment.ArrayListFragment;
import com.dorsaza.stub.AqiServer;
import com.dorsaza.webapp.Host;
import com.dorsaza.webservice.Commons;

import org.robolectric.RuntimeEnvironment;

import java.time.LocalDateTime;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/**
 * The city page of 石家庄 (the star city) as the app starts it, on the stand-in server, in China's time zone as the
 * app is used; opens the screens the page starts.
 */
class CityPage {
    static final String CITY = "石家庄";
    final AqiServer aqi = AqiServer.start();
    final Host host = new Host();
    /**
     * Read before the constructor changes the default, so stop() can restore the zone the JVM had.
     */
    private final TimeZone zone = TimeZone.getDefault();
    ShiJiaZhuangActivity activity;
    ArrayListFragment page;

    CityPage() {
        // In this zone, "today" and the hours match those shown in China.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        Commons.setServer(aqi.server());
    }

    void stop() {
        aqi.stop();
        Commons.setServer(System.getProperty("dorsaza.aqi.server"));
        TimeZone.setDefault(zone);
    }

    /** Today's 24 hours of the city at these concentrations (SO2, NO2, PM10, CO, O3, PM2.5). */
    void putToday(double... c) {
        // Fills hours 0 to 23 of the day of the server's latest hour. c must hold at least six
        // values, in the order listed above.
        LocalDateTime hour = aqi.latestHour().toLocalDate().atStartOfDay();
        for (int h = 0; h < 24; h++) {
            aqi.putCity(CITY, hour.plusHours(h), c[0], c[1], c[2], c[3], c[4], c[5]);
        }
    }

    /** Starts ShiJiaZhuangActivity and waits until the shown page has the city's weather and forecast. */
    CityPage open() throws InterruptedException {
        // The star city is written before the activity starts, so the pager opens on its page.
        RuntimeEnvironment.getApplication().getSharedPreferences("star", 0).edit().putString("star", CITY).commit();
        activity = (ShiJiaZhuangActivity) host.start(new Intent().setClassName(RuntimeEnvironment.getApplication(),
                ShiJiaZhuangActivity.class.getName()));
        Host.until(() -> {
            // page is cleared on every poll, and the last visible ArrayListFragment found is kept.
            page = null;
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                page = f.getUserVisibleHint() && f instanceof ArrayListFragment ? (ArrayListFragment) f : page;
            }
            // Weather and forecast load after the page appears, so the wait ends only once both
            // have filled their views.
            return page != null && text(R.id.view_main_city_name).equals(CITY)
                    && !text(R.id.today_tianqi_tem).isEmpty() && text(R.id.yubao_riqi_1).equals("今天");
        });
        return this;
    }

    String text(int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    /** Taps a view of the page and starts the screen it asks for, as Android would. */
    Activity tap(int id, Class<? extends Activity> screen) {
        page.getView().findViewById(id).performClick();
        return host.start(started(screen));
    }

    /** The next intent the app started for this screen, or null (other screens' intents are passed over). */
    static Intent started(Class<? extends Activity> screen) {
        Intent next;
        do {
            // getNextStartedActivity removes the intent from the queue, so any skipped intents are
            // gone for later calls. It returns null once the queue is empty.
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && !next.getComponent().getClassName().equals(screen.getName()));
        return next;
    }

    static String text(Activity screen, int id) {
        TextView view = screen.findViewById(id);
        assertNotNull(view);
        return view.getText().toString();
    }
}
