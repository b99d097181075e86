/*
 * Starts each listed screen through Robolectric with the extras its callers pass, and checks that
 * none finishes itself once its loading has settled. The test first puts one filled city record
 * into ShiJiaZhuangActivity's static airList and allAirList, which the screens read. It then
 * builds hourly records, a weather record and sixteen pollutant extras. screen() turns alternating
 * key, value arguments into an explicit intent with typed extras, and the loop builds, sets up and
 * settles each screen in turn. settle() pumps the main looper until no progress dialog of that
 * screen shows, so the finishing check sees the state after its requests end.
 */
package com.dorsaza.aqi.hebei;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import com.dorsaza.weather.Weatherinfo;
import com.dorsaza.webservice.GetAirStationDate;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Each native screen comes up with the extras its callers give it. The servers are not there (pom: an unused local
 * port), so the screens end in their no-data or error state.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeScreensTest {

    @Test
    public void eachScreenComesUpWithItsCallersExtras() throws Exception {
        // a loaded city, as ShiJiaZhuangActivity's load leaves it, for the ranking and the city pages
        GetAirStationDate city = new GetAirStationDate();
        city.CityName = "石家庄";
        city.Aqi = "85";
        city.QuailtyZhuangKuang = "良";
        city.KongQiQualityLevel = "2";
        city.ShouYaoWRW = "PM25";
        city.StationOrder = "3/13";
        city.date_Time = "2024-05-20T14:00:00";
        city.DayAqi = "92";
        city.DayQuailtyZhuangKuang = "轻度污染";
        city.DayKongQiQualityLevel = "3";
        city.DayStationOrder = "5/13";
        city.DayDate_Time = "2024-05-19T00:00:00";
        // The same object goes into both static lists and stays there for every screen below;
        // nothing in the test clears them.
        ShiJiaZhuangActivity.airList.add(city);
        ShiJiaZhuangActivity.allAirList.add(city);

        ArrayList<GetAirStationDate> hours = new ArrayList<>();
        // Twelve hourly records for ChartDialogActivity's "1d" extra: i = 0, 1, 2 give AQI "0" and
        // i = 3 to 11 give "60", so the list mixes zero and nonzero values.
        for (int i = 0; i < 12; i++) {
            GetAirStationDate hour = new GetAirStationDate();
            hour.Aqi = i < 3 ? "0" : "60";
            hours.add(hour);
        }
        Weatherinfo weather = new Weatherinfo();
        // Chained assignment gives all five days the same temperature and weather text; only day4
        // and day5 get a day label.
        weather.temp1 = weather.temp2 = weather.temp3 = weather.temp4 = weather.temp5 = "29℃~18℃";
        weather.weather1 = weather.weather2 = weather.weather3 = weather.weather4 = weather.weather5 = "多云转晴";
        weather.img1 = weather.img3 = weather.img5 = weather.img7 = weather.img9 = "53";
        weather.img2 = weather.img4 = weather.img6 = weather.img8 = weather.img10 = "99";
        weather.day4 = "23日";
        weather.day5 = "24日";
        // Sixteen keys, the eight hourly ones and their DAY-prefixed pairs. The loop below gives
        // each the value "35" on both the history and the pollution intents, which is why those
        // two intents are built before the list rather than inside it.
        String[] pollutants = {"AQI", "SO2", "NO2", "PM10", "O3", "PM25", "CO", "O3_8",
                "DAYAQI", "DAYSO2", "DAYNO2", "DAYPM10", "DAYO3", "DAYPM25", "DAYCO", "DAYO3_8"};
        Intent history = screen(HistoryActivity.class, "cityname", "石家庄", "value", "85", "desc", "良",
                "DayOrRealTime", "hour");
        Intent pollution = screen(PollutionDetailActivity.class, "DayOrRealTime", "hour");
        for (String key : pollutants) {
            history.putExtra(key, "35");
            pollution.putExtra(key, "35");
        }
        // An Object[] that screen() splices in as three pairs, so jiudu and weidu arrive as
        // doubles and time as a string on each screen that takes it.
        Object[] place = {"jiudu", 114.48, "weidu", 38.03, "time", "2024-05-20T14:00:00"};

        // Screens start one after another in this order within one test, all seeing the same
        // static lists; ShiJiaZhuangActivity comes twice, the second time with no extras.
        for (Intent intent : Arrays.asList(
                screen(ShiJiaZhuangActivity.class, "city", "石家庄", "bool", true, "fromSort", true),
                screen(SortCityAcyivity.class, "bool", true, "city", "石家庄"),
                screen(SortCityAcyivity.class, "bool", false, "city", "石家庄"),
                screen(MainListActivity.class, place, "city", "石家庄"),
                screen(MapViewActivity.class, place, "AQI", "0", "city", "石家庄", "CanShu", new ArrayList<Weatherinfo>()),
                screen(QueryDataActivity.class, place, "AQI", "60", "city_name", "世纪公园", "list_level", "良",
                        "ZhanID", "1001A", "select", 0, "city", "石家庄"),
                screen(QuanShengGaiKuang.class, place, "AQI", "0", "city", "全省概况", "CanShu", new ArrayList<Weatherinfo>()),
                history,
                screen(ChartDialogActivity.class, "1d", hours, "time", "AM", "currentTime", 10),
                pollution,
                screen(AffectDetailActivity.class, "KongQiQualityLevel", "2"),
                screen(MiaoshuActivity.class),
                screen(HelpActivity.class),
                screen(UpdateInfoActivity.class),
                screen(YuBaoDetailActivity.class, "data", new Gson().fromJson("{\"dataDate\":\"20240521\","
                        + "\"aqiLevel\":\"良-轻度\",\"primaryPol\":\"PM2.5\",\"aqiMin\":\"80\",\"aqiMax\":\"120\"}",
                        com.dorsaza.entity.YuBao.class)),
                screen(TianQiDialogActivity.class, "weatherInfo", weather, "CityName", "石家庄"),
                screen(PaimingActivity.class, "city", "石家庄"),
                screen(ShiJiaZhuangActivity.class))) {
            // Only the class name travels in the intent, so the class is loaded by name.
            // asSubclass throws ClassCastException for a class that is not an Activity, and
            // setup() takes the screen through create, start, postCreate, resume and visible
            // before settling.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            settle(activity);
            // The intent's text is the failure message, naming the screen that finished.
            assertFalse(intent.toString(), activity.isFinishing());
        }
    }

    /** An explicit intent with the given key, value pairs (an Object[] among them is spliced in). */
    private static Intent screen(Class<?> cls, Object... extras) {
        // The package given is the app's id while the classes live in com.dorsaza.aqi.hebei; the
        // test reads back only the class name.
        Intent intent = new Intent().setClassName("com.dorsaza.aqi.shijiazhuang", cls.getName());
        ArrayList<Object> kv = new ArrayList<>();
        for (Object e : extras) {
            // An Object[] element adds each of its items and any other element adds itself. For
            // example, screen(MainListActivity.class, place, "city", "石家庄") yields eight entries:
            // the six of place, then city and its name.
            kv.addAll(e instanceof Object[] ? Arrays.asList((Object[]) e) : Arrays.asList(e));
        }
        // Entries are read in pairs, so an odd count throws IndexOutOfBoundsException and a key
        // that is not a String throws ClassCastException.
        for (int i = 0; i < kv.size(); i += 2) {
            String key = (String) kv.get(i);
            Object value = kv.get(i + 1);
            // Each boxed value is unboxed to pick the typed putExtra overload, so receivers read
            // it with getStringExtra, getDoubleExtra, getBooleanExtra or getIntExtra.
            if (value instanceof String) {
                intent.putExtra(key, (String) value);
            } else if (value instanceof Double) {
                intent.putExtra(key, (double) (Double) value);
            } else if (value instanceof Boolean) {
                intent.putExtra(key, (boolean) (Boolean) value);
            } else if (value instanceof Integer) {
                intent.putExtra(key, (int) (Integer) value);
            } else {
                // Everything else goes in as Serializable: here the lists, the weather record and
                // the parsed YuBao. A value that is not Serializable throws ClassCastException on
                // this cast.
                intent.putExtra(key, (Serializable) value);
            }
        }
        return intent;
    }

    /** Runs the main looper until the screen's loading dialog is gone (its requests have failed), at most ~3 s. */
    private static void settle(Activity activity) throws InterruptedException {
        // At most 150 rounds of idle plus a 20 ms sleep. If a dialog is still up after that, the
        // method returns quietly and the finishing check runs anyway.
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean loading = false;
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Only progress dialogs owned by this screen count, since the shown-dialog list
                // also holds dialogs from screens started earlier in the loop.
                loading |= dialog instanceof ProgressDialog && dialog.isShowing() && dialog.getOwnerActivity() == activity;
            }
            // i >= 5 makes at least six rounds run before returning, even when no dialog ever
            // shows.
            if (!loading && i >= 5) {
                return;
            }
            // The sleep gives the screen's background work time to post its results to the main
            // looper before the next idle.
            Thread.sleep(20);
        }
    }
}
