/*
 * Exercises each method of AndroidJs through Page, which supplies the activity, WebView, interface
 * and Host. call invokes the interface and returns its value; run invokes it without a result.
 * Most results come back as JSON strings and are parsed with Gson. Side effects are read from
 * Robolectric shadows: started intents, toasts, dialogs, broadcasts, notifications, location
 * listeners and the last evaluated script. FakeContacts answers the contacts provider, and the
 * helpers at the end install packages, build location fixes and pull the JSON out of location
 * scripts.
 */
package dorsaza.com.webview.library.js;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dorsaza.com.webview.library.activity.ExitActivity;

/** 网页经 androidjs 用到的每项功能，由 JavaBridge 线程调用 */
@RunWith(RobolectricTestRunner.class)
public class AndroidJsTest {

    /**
     * The app's package name, expected in getAppInfo and in the badge broadcast extras.
     */
    private static final String PKG = "com.dorsaza.aqi.shijiazhuang";

    @Test
    public void appAndDeviceInfo() {
        Page page = new Page();
        AndroidJs js = page.js;
        // A PackageInfo with just a package name is enough for isApkInstall and getApkList to see
        // the app; an app that was not installed reports false.
        install(page, "com.autonavi.minimap");
        assertEquals("0.1", page.call(js::getJSVersion));
        assertEquals(PKG, json(page.call(js::getAppInfo)).get("packageName").getAsString());
        JsonObject pkg = json(page.call(js::getPackageInfo));
        // versionName 2.204 and versionCode 204 belong to the app under test; UpdateTest offers
        // 205 as newer than 204.
        assertEquals("2.204", pkg.get("versionName").getAsString());
        assertEquals(204, pkg.get("versionCode").getAsInt());
        JsonObject build = json(page.call(js::getBuildInfo));
        assertTrue(build.get("success").getAsBoolean());
        assertEquals(Build.MODEL, build.getAsJsonObject("data").get("MODEL").getAsString());
        assertEquals(Build.VERSION.SDK_INT, build.getAsJsonObject("data").get("SDK_INT").getAsInt());
        assertTrue(page.call(() -> js.isApkInstall("com.autonavi.minimap")));
        assertFalse(page.call(() -> js.isApkInstall("com.baidu.BaiduMap")));
        assertTrue(page.call(js::getApkList).contains("\"packageName\":\"com.autonavi.minimap\""));

        // getTelInfo: 没有 READ_PHONE_STATE 时只有 ANDROID_ID
        Settings.Secure.putString(page.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        ShadowTelephonyManager tm = shadowOf((TelephonyManager) page.activity.getSystemService(Context.TELEPHONY_SERVICE));
        tm.setImei("860000000000011");
        tm.setImei(1, "860000000000029");
        tm.setMeid("A0000000000001");
        // Without READ_PHONE_STATE, data holds only the id, even though IMEIs and a MEID were set
        // on the shadow.
        JsonObject without = json(page.call(js::getTelInfo));
        assertTrue(without.get("success").getAsBoolean());
        assertEquals("{\"id\":\"a1b2c3d4\"}", without.get("data").toString());
        shadowOf(page.activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Once the permission is granted, imei1 comes from the default slot, imei2 from slot 1,
        // and meid and id are added.
        JsonObject tel = json(page.call(js::getTelInfo)).getAsJsonObject("data");
        assertEquals("a1b2c3d4", tel.get("id").getAsString());
        assertEquals("860000000000011", tel.get("imei1").getAsString());
        assertEquals("860000000000029", tel.get("imei2").getAsString());
        assertEquals("A0000000000001", tel.get("meid").getAsString());
    }

    @Test
    public void keyboardAndOrientation() throws Exception {
        Page page = new Page();
        // WebView 的尺寸由它的内核设定，Robolectric 里没有内核：按测量的高度补上
        page.webView.setBottom(page.webView.getMeasuredHeight());
        // A height above 0 is needed; otherwise the margin checks below would all pass with 0.
        int height = page.webView.getHeight();
        assertTrue(height > 0);
        ViewGroup content = page.activity.findViewById(android.R.id.content);
        // hideInputKeyBoard moves the content's first child by changing these LayoutParams, so
        // reading topMargin shows the shift.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content.getChildAt(0).getLayoutParams();
        // With a page height of 600 and a point at 100, nothing moves. At 500 the margin is
        // height/3 − 500·height/600; for height 1200 that is 400 − 1000 = −600, which lifts the
        // content. Calling again at 100 puts it back to 0.
        page.run(() -> page.js.hideInputKeyBoard(600, 100));
        assertEquals(0, params.topMargin);
        page.run(() -> page.js.hideInputKeyBoard(600, 500));
        assertEquals(height / 3 - (int) (500.0 * height / 600), params.topMargin);
        page.run(() -> page.js.hideInputKeyBoard(600, 100));
        assertEquals(0, params.topMargin);

        assertTrue(page.call(page.js::setScreenOrientationPortrait));
        // Portrait returns true but sets nothing while the configuration is already portrait; only
        // after "+land" below does it request PORTRAIT.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, page.activity.getRequestedOrientation());
        // 页面加载完后，网页按 screen-orientation meta 调用的方法
        shadowOf(page.webView).getWebViewClient().onPageFinished(page.webView, Page.URL);
        shadowOf(Looper.getMainLooper()).idle();
        String script = shadowOf(page.webView).getLastEvaluatedJavascript();
        // Takes the method name that the injected script calls for a 'landscape' value. The test
        // then checks it carries @JavascriptInterface and invokes it, so it follows whatever name
        // the script uses.
        Matcher landscape = Pattern.compile("'landscape'\\)\\{androidjs\\.(\\w+)\\(\\)").matcher(script);
        assertTrue(script, landscape.find());
        Method method = AndroidJs.class.getMethod(landscape.group(1));
        assertNotNull(method.getAnnotation(JavascriptInterface.class));
        page.call(() -> method.invoke(page.js));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.activity.getRequestedOrientation());
        // Switches the configuration to landscape, so the next portrait call has something to
        // change.
        RuntimeEnvironment.setQualifiers("+land");
        page.call(page.js::setScreenOrientationPortrait);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.activity.getRequestedOrientation());
    }

    /**
     * mapPut and mapGet keep values in memory, while putShareStore writes to the "web_data"
     * preferences. A missing key reads as "" rather than null, and isFirstOpen is true on the
     * first call only.
     */
    @Test
    public void keyValueStores() {
        Page page = new Page();
        AndroidJs js = page.js;
        page.run(() -> js.mapPut("token", "a1b2"));
        assertEquals("a1b2", page.call(() -> js.mapGet("token")));
        page.run(() -> js.putShareStore("city", "石家庄"));
        assertEquals("石家庄", page.activity.getSharedPreferences("web_data", 0).getString("city", null));
        assertEquals("石家庄", page.call(() -> js.getShareStore("city")));
        assertEquals("", page.call(() -> js.getShareStore("none")));
        assertTrue(page.call(js::isFirstOpen));
        assertFalse(page.call(js::isFirstOpen));
    }

    /**
     * With no map app installed, a toast is shown. With two installed, a dialog lists both, and
     * clicking one starts that package with a route URI. startNvi(114.51, 38.04) gives dlat=38.04
     * and dlon=114.51, so its first argument is the longitude.
     */
    @Test
    public void navigationOffersInstalledMapAppsAndStartsTheChosenOne() {
        Page page = new Page();
        page.run(() -> page.js.startNvi(114.51, 38.04));
        assertEquals("未安装地图应用", ShadowToast.getTextOfLatestToast());
        install(page, "com.baidu.BaiduMap");
        install(page, "com.autonavi.minimap");
        assertTrue(page.call(() -> page.js.startNvi(114.51, 38.04)));
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("百度地图", list.getAdapter().getItem(0));
        assertEquals("高德地图", list.getAdapter().getItem(1));
        list.performItemClick(null, 1, 1);
        Intent started = page.nextStarted();
        assertEquals("com.autonavi.minimap", started.getPackage());
        assertTrue(started.getDataString(), started.getDataString().startsWith("amapuri://route/plan/?dlat=38.04&dlon=114.51&"));
    }

    /**
     * With no launcher receiver for BADGE_COUNT_UPDATE, nothing is broadcast. Once one is
     * registered, applying 5 and then removing sends two broadcasts, counted 5 and 0, each naming
     * the package and its launcher activity.
     */
    @Test
    public void badgeCountGoesToTheLauncher() {
        Page page = new Page();
        Application app = page.activity.getApplication();
        page.run(() -> page.js.badgerApplyCount(5));
        assertTrue(badges(app).isEmpty());
        // 支持角标广播的桌面
        ComponentName launcher = new ComponentName("fr.neamar.kiss", "fr.neamar.kiss.BadgeReceiver");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addReceiverIfNotPresent(launcher);
        pm.addIntentFilterForReceiver(launcher, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
        page.run(() -> page.js.badgerApplyCount(5));
        page.run(page.js::badgerRemove);
        List<Intent> sent = badges(app);
        assertEquals(2, sent.size());
        assertEquals(5, sent.get(0).getIntExtra("badge_count", -1));
        assertEquals(0, sent.get(1).getIntExtra("badge_count", -1));
        assertEquals(PKG, sent.get(0).getStringExtra("badge_count_package_name"));
        assertEquals("com.dorsaza.webapp.MainActivity", sent.get(0).getStringExtra("badge_count_class_name"));
    }

    @Test
    public void progressDialogShowsAndHides() {
        Page page = new Page();
        page.run(page.js::showProgress);
        assertTrue(page.activity.getProgressDialogView().isShowing());
        page.run(page.js::dissMissProgress);
        assertFalse(page.activity.getProgressDialogView().isShowing());
        // shown and closed in one turn of the page's script
        page.run(() -> {
            page.js.showProgress();
            page.js.dissMissProgress();
        });
        assertFalse(page.activity.getProgressDialogView().isShowing());
    }

    @Test
    public void captureAppsAreStarted() {
        Page page = new Page();
        page.run(page.js::openCAPTURE);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, page.nextStarted().getAction());
        page.run(page.js::openSOUND);
        assertEquals(MediaStore.Audio.Media.RECORD_SOUND_ACTION, page.nextStarted().getAction());
        page.run(page.js::openVideo);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, page.nextStarted().getAction());
    }

    @Test
    public void contactsPhoneAndSms() {
        Page page = new Page();
        AndroidJs js = page.js;
        // Registers FakeContacts under the contacts authority, so the interface's contact inserts
        // and queries reach it.
        Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
        // Ids 1 and 2 come from FakeContacts' raw contact counter.
        assertEquals(1L, (long) page.call(() -> js.insertContacts("张三", "13800000001")));
        assertEquals(2L, (long) page.call(() -> js.insertContacts("李四", "13900000002")));
        Map<String, String> numbers = new HashMap<>();
        for (JsonElement contact : JsonParser.parseString(page.call(js::getContacts)).getAsJsonArray()) {
            JsonObject phone = contact.getAsJsonObject().getAsJsonArray("phoneNumbers").get(0).getAsJsonObject();
            numbers.put(contact.getAsJsonObject().get("displayName").getAsString(), phone.get("number").getAsString());
        }
        assertEquals(2, numbers.size());
        assertEquals("13800000001", numbers.get("张三"));
        assertEquals("13900000002", numbers.get("李四"));
        // "李" finds only 李四; a name with no match gives the JSON text "[]".
        JsonArray found = JsonParser.parseString(page.call(() -> js.queryContacts("李"))).getAsJsonArray();
        assertEquals(1, found.size());
        assertEquals("李四", found.get(0).getAsJsonObject().get("displayName").getAsString());
        assertEquals("[]", page.call(() -> js.queryContacts("王五")));

        // callPhone opens the dialer with ACTION_DIAL rather than placing the call; sendSMS opens
        // an smsto: composer with the text in sms_body.
        page.run(() -> js.callPhone("10086"));
        Intent dial = page.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        page.run(() -> js.sendSMS("10086", "查询空气质量"));
        Intent sms = page.nextStarted();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:10086", sms.getDataString());
        assertEquals("查询空气质量", sms.getStringExtra("sms_body"));
    }

    @Test
    public void notificationIsPosted() {
        Page page = new Page();
        // The returned 7 is the id the notification was posted under; its channel must exist on
        // the manager.
        assertEquals(7, (int) page.call(() -> page.js.createNotification(7, "空气质量", "PM2.5 超标")));
        NotificationManager manager = (NotificationManager) page.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(7);
        assertEquals("空气质量", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("PM2.5 超标", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
    }

    /**
     * startLocation returns an id and, on each fix, evaluates the callback with lat and lon
     * replaced: "showPosition(lat, lon)" becomes "javascript:showPosition(38.04, 114.51);".
     * startLocationInfo sends a JSON record instead. Each start adds a listener:
     * reMoveLocation(id) drops one, and stopLocation drops the rest.
     */
    @Test
    public void tencentLocationCallsThePageBack() {
        Page page = new Page();
        ShadowLocationManager locations = locations(page.activity.getApplicationContext());
        String id = page.call(() -> page.js.startLocation("showPosition(lat, lon)"));
        locations.simulateLocation(fix(38.04, 114.51));
        // The callback is posted to the main looper, so it only runs after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:showPosition(38.04, 114.51);", shadowOf(page.webView).getLastEvaluatedJavascript());

        // 带地址的定位：先拿到缓存的位置，坐标为 gcj02
        page.call(() -> page.js.startLocationInfo("showInfo()"));
        JsonObject info = locationData(page, "showInfo()");
        assertEquals("gps", info.get("provider").getAsString());
        assertEquals(1, info.get("coordinateType").getAsInt());
        // Compared with a tolerance of 0.01 degrees rather than exactly.
        assertEquals(38.04, info.get("latitude").getAsDouble(), 0.01);
        assertEquals(114.51, info.get("longitude").getAsDouble(), 0.01);
        // One listener for each of the two starts above.
        assertEquals(2, locations.getLocationUpdateListeners().size());
        page.run(() -> page.js.reMoveLocation(id));
        assertEquals(1, locations.getLocationUpdateListeners().size());
        page.run(page.js::stopLocation);
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    /**
     * With GPS off, startGPSLocation returns success false with a message and shows a dialog whose
     * positive button opens location settings. With GPS on, it returns success and an id, passes
     * the raw fix to the callback, and removes its listener by that id. With false as its second
     * argument, it listens on the network provider instead.
     */
    @Test
    public void gpsLocationWithGpsOffAndOn() {
        Page page = new Page();
        ShadowLocationManager locations = locations(page.activity);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        JsonObject off = json(page.call(() -> page.js.startGPSLocation("showGps()", true)));
        assertFalse(off.get("success").getAsBoolean());
        assertEquals("没有打开GPS传感器", off.get("errMessage").getAsString());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("GPS未打开，是否前往设置打开GPS？", message(dialog));
        page.run(() -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, page.nextStarted().getAction());

        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        JsonObject on = json(page.call(() -> page.js.startGPSLocation("showGps()", true)));
        assertTrue(on.get("success").getAsBoolean());
        locations.simulateLocation(fix(38.04, 114.51));
        // An empty run lets the callback posted by the fix reach the page before its script is
        // read.
        page.run(() -> { });
        JsonObject data = locationData(page, "showGps()");
        // A zero tolerance: this path passes the fix's coordinates through unchanged.
        assertEquals(38.04, data.get("latitude").getAsDouble(), 0);
        assertEquals(114.51, data.get("longitude").getAsDouble(), 0);
        page.run(() -> page.js.reMoveGPSLocation(on.get("data").getAsString()));
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
        page.call(() -> page.js.startGPSLocation("showGps()", false));
        // false as the second argument registers on NETWORK_PROVIDER, so exactly one listener is
        // found there.
        assertEquals(1, locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        page.run(page.js::stopGPSLocation);
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void toasts() {
        Page page = new Page();
        page.run(() -> page.js.showToast("数据已更新"));
        assertEquals("数据已更新", ShadowToast.getTextOfLatestToast());
        // showToast uses LENGTH_SHORT; showToastLong uses the duration it is given.
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        page.run(() -> page.js.showToastLong("请稍候", Toast.LENGTH_LONG));
        assertEquals("请稍候", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void exitAppAndExitDialog() {
        Page page = new Page();
        // exitAPP starts ExitActivity with EXIT set, and that activity finishes itself when
        // started. showExitDialog asks before exiting, and its negative button just dismisses the
        // dialog.
        page.run(page.js::exitAPP);
        Intent exit = page.nextStarted();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        assertTrue(exit.getBooleanExtra("EXIT", false));
        assertTrue(page.host.start(exit).isFinishing());

        page.run(page.js::showExitDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("确定要退出河北空气质量吗？", message(dialog));
        assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        page.run(() -> dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick());
        assertFalse(dialog.isShowing());
    }

    /**
     * androidGoBack shows the exit dialog when there is no history, and otherwise goes back to the
     * previous entry. On index.html or login.html it asks to exit even with history, so three
     * dialogs are shown in all.
     */
    @Test
    public void androidGoBackGoesBackOrAsksToExit() {
        Page page = new Page();
        ShadowWebView web = shadowOf(page.webView);
        page.run(page.js::androidGoBack);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        web.pushEntryToHistory(Page.URL);
        web.pushEntryToHistory(Page.URL + "detail.html");
        page.run(page.js::androidGoBack);
        assertEquals(Page.URL, page.webView.getUrl());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // 首页、登录页即使有历史也退出
        web.pushEntryToHistory(Page.URL + "index.html");
        page.run(page.js::androidGoBack);
        web.pushEntryToHistory(Page.URL + "login.html");
        page.run(page.js::androidGoBack);
        assertEquals(3, ShadowDialog.getShownDialogs().size());
        assertEquals("确定要退出河北空气质量吗？", message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void clearCacheEmptiesTheCaches() throws Exception {
        Page page = new Page();
        File cache = page.activity.getCacheDir();
        // The WebView's HTTP cache lives under the app's data folder rather than the cache folder,
        // so both locations are seeded.
        File http = new File(page.activity.getApplicationInfo().dataDir, "app_webview/Default/HTTP Cache");
        for (File file : new File[]{new File(cache, "img/a.png"), new File(http, "index-dir/the-real-index")}) {
            file.getParentFile().mkdirs();
            assertTrue(file.createNewFile());
        }
        page.run(page.js::clearCache);
        // list() returns an empty array rather than null, so both folders still exist and only
        // their contents were removed.
        assertArrayEquals(new String[0], cache.list());
        assertArrayEquals(new String[0], http.list());
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private static String message(Dialog dialog) {
        // Reads the dialog's message view, since AlertDialog exposes no getter for the message
        // text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void install(Page page, String packageName) {
        // A PackageInfo with only a package name is enough for the package manager shadow to
        // report it installed.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(page.activity.getPackageManager()).installPackage(info);
    }

    private static List<Intent> badges(Application app) {
        List<Intent> sent = new ArrayList<>();
        // Keeps only broadcasts with a badge_count extra, so other broadcasts the app sends do not
        // change the count.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (intent.hasExtra("badge_count")) {
                sent.add(intent);
            }
        }
        return sent;
    }

    /** 用户在设置里给了定位权限；context 取调用方取 LocationManager 的那个 */
    private static ShadowLocationManager locations(Context context) {
        // Permissions are granted on the application, and GPS is on and network off, so every test
        // starts from the same providers.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        return locations;
    }

    private static Location fix(double lat, double lon) {
        // A GPS fix stamped with the current time and 5 m accuracy at the given coordinates.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** 网页收到的脚本：var jsLocationData = "<转义的 LoctionEntity json>";回调; */
    private static JsonObject locationData(Page page, String callback) {
        String script = shadowOf(page.webView).getLastEvaluatedJavascript();
        String head = "javascript:var jsLocationData = \"";
        String tail = "\";" + callback + ";";
        // Checks the exact prefix and suffix, then unescapes \" between them. For example,
        // javascript:var jsLocationData = "{\"provider\":\"gps\"}";showInfo(); yields
        // {"provider":"gps"}.
        assertTrue(script, script.startsWith(head) && script.endsWith(tail));
        return json(script.substring(head.length(), script.length() - tail.length()).replace("\\\"", "\""));
    }

    /** 通讯录：raw_contacts、data 的插入，contacts 与 data/phones 的查询 */
    public static class FakeContacts extends ContentProvider {
        /**
         * Data rows in insertion order; rawContacts counts raw contact inserts, so the first id
         * handed out is 1.
         */
        private final List<ContentValues> rows = new ArrayList<>();
        private long rawContacts;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // A raw_contacts insert stores nothing and returns the next id.
            if (uri.getPath().equals("/raw_contacts")) {
                return ContentUris.withAppendedId(uri, ++rawContacts);
            }
            // Each data row is copied and given the raw contact id as its contact id and _ID, and
            // the given name as display name, so both the contacts query and the phone query can
            // read it.
            ContentValues row = new ContentValues(values);
            row.put(Phone.CONTACT_ID, values.getAsLong(ContactsContract.Data.RAW_CONTACT_ID));
            row.put(ContactsContract.Contacts._ID, values.getAsLong(ContactsContract.Data.RAW_CONTACT_ID));
            row.put(ContactsContract.Contacts.DISPLAY_NAME, values.getAsString(StructuredName.GIVEN_NAME));
            rows.add(row);
            // The returned data id is the 1-based count of stored rows.
            return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The /contacts path returns name rows, and any other path returns phone rows. Columns
            // follow the caller's projection, and a key a row lacks comes back as null.
            String mimeType = uri.getPath().equals("/contacts") ? StructuredName.CONTENT_ITEM_TYPE : Phone.CONTENT_ITEM_TYPE;
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : rows) {
                if (mimeType.equals(row.getAsString(ContactsContract.Data.MIMETYPE))) {
                    Object[] values = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        values[i] = row.get(projection[i]);
                    }
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * delete and update change nothing and report zero rows.
         */
        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
