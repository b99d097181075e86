/*
 * Tests WebViewFragment hosted in a plain FragmentActivity. The LoadedUrls shadow records every
 * loadUrl in order, so tests can see initUrl, then one localStorage script per initLocalValue
 * entry, then url. With no engine to load pages, tests call the fragment's WebViewClient and
 * javascript interface directly, and call the interface through BridgeThread. The add helper
 * builds a fragment from a config holding only a url and commits it at once.
 */
package dorsaza.com.webview.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.dorsaza.webapp.Page;

import dorsaza.com.webview.library.js.AndroidFragmentJs;
import dorsaza.com.webview.library.pojo.WebViewConfig;

/**
 * Every WebView created in these tests gets LoadedUrls as its shadow instead of the default
 * ShadowWebView.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebViewFragmentTest.LoadedUrls.class)
public class WebViewFragmentTest {

    /** 记下 WebView 依次加载的每个 url（含 javascript:）。 */
    @Implements(WebView.class)
    public static class LoadedUrls extends ShadowWebView {
        /**
         * Kept per shadow, so each WebView has its own list.
         */
        final List<String> urls = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            // Records the URL and then calls super, so getLastLoadedUrl keeps working for other
            // assertions.
            urls.add(url);
            super.loadUrl(url, headers);
        }
    }

    /**
     * Before any page finishes, only initUrl is loaded and the WebView is INVISIBLE. Finishing
     * initUrl loads the token script and then url, and the view becomes visible. Each
     * onPageFinished tells the back listener "can" or "not" from canGoBack. The interface's stored
     * office_user travels on the intent for an rhmo link.
     */
    @Test
    public void hostedFragmentLoadsInitUrlThenUrlAndAnswersItsPage() throws Exception {
        WebViewConfig config = new WebViewConfig();
        config.initUrl = "http://127.0.0.1:8080/hbaqi/init.html";
        config.url = "http://127.0.0.1:8080/hbaqi/";
        config.initLocalValue = new HashMap<>();
        config.initLocalValue.put("token", "t1");
        Bundle args = new Bundle();
        args.putSerializable("config", config);
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        List<String> back = new ArrayList<>();
        fragment.setOnBackListener(new WebViewFragment.OnBackListener() {
            public void onCanBack() { back.add("can"); }
            public void onNotBack() { back.add("not"); }
        });
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        WebView webView = fragment.getWebView();
        List<String> urls = ((LoadedUrls) Shadow.extract(webView)).urls;
        assertEquals(Arrays.asList(config.initUrl), urls);
        assertEquals(View.INVISIBLE, webView.getVisibility());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Finishing initUrl adds the localStorage script and url; the three finishes produce
        // "not", "not" and, once canGoBack is true, "can".
        client.onPageFinished(webView, config.initUrl);
        client.onPageFinished(webView, config.url);
        shadowOf(webView).setCanGoBack(true);
        client.onPageFinished(webView, "http://127.0.0.1:8080/hbaqi/detail.html");
        // initLocalValue {token=t1} becomes one script, localStorage.setItem('token','t1'), loaded
        // between initUrl and url.
        assertEquals(Arrays.asList(config.initUrl, "javascript:localStorage.setItem('token','t1');", config.url), urls);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(Arrays.asList("not", "not", "can"), back);

        // 页面存入 office_user，再点 rhmo 链接：交给外部应用的 intent 带上它
        AndroidFragmentJs androidjs = (AndroidFragmentJs) shadowOf(webView).getJavascriptInterface("androidjs");
        BridgeThread.call(() -> { androidjs.mapPut("office_user", "u1"); return null; });
        // An rhmo: link starts a chooser, and the wrapped intent under EXTRA_INTENT carries the
        // value stored as office_user.
        client.shouldOverrideUrlLoading(webView, "rhmo://open");
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("u1", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra("office_user"));
        // 每页加载完发出的屏幕方向 js 调用的接口
        assertEquals(true, BridgeThread.call(androidjs::setScreenOrientationLandscape));
        // The interface returns true at once; the orientation change itself is posted to the main
        // thread, so the looper is idled before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.getRequestedOrientation());
    }

    /**
     * Without CAMERA permission, picking the first chooser item answers the file input with null
     * straight away. With the permission, a cancelled video capture also answers null. A multiple
     * pictures-only input skips the chooser and opens an image picker that allows several picks.
     */
    @Test
    public void fileInputsAreAnsweredWhenCaptureIsDeniedOrCancelledAndPicturesOnlyPicksImages() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WebView webView = add(host, "http://127.0.0.1:8080/hbaqi/").getWebView();
        List<Uri[]> answers = new ArrayList<>();
        // CAMERA not granted: 拍照 and 录像 answer null
        Page.fileInput(webView, answers::add, false, "image/*");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0); // 拍照
        // One null answer per denied pick, so the list grows by one each time.
        assertEquals(1, answers.size());
        Page.fileInput(webView, answers::add, false, "video/*", "text/hidden-camera");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0); // 录像
        assertEquals(Arrays.asList(null, null), answers);

        // a recording cancelled: null
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a new process: FileProvider's roots are read again from this run's storage
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        Page.fileInput(webView, answers::add, false, "video/*", "text/hidden-camera");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0); // 录像
        // With the permission granted, the video item starts ACTION_VIDEO_CAPTURE for a result
        // instead of answering at once.
        ShadowActivity.IntentForResult video = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.intent.getAction());
        // RESULT_CANCELED with no data adds the third null.
        shadowOf(host).receiveResult(video.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(null, null, null), answers);

        // a multiple pictures-only input without limit/N: images, the configured number of them
        Page.fileInput(webView, answers::add, true, "text/only-img", "text/hidden-camera");
        // No chooser dialog this time: the picker intent is started directly.
        Intent gallery = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals("image/*", gallery.getType());
        assertTrue(gallery.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
    }

    /**
     * Two fragments in the same host each end on their own url after their first page finishes, so
     * config is not shared between them.
     */
    @Test
    public void eachFragmentLoadsItsOwnUrlAfterItsFirstPage() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        String one = "http://127.0.0.1:8080/hbaqi/";
        String two = "http://127.0.0.1:8080/hbaqi/tab2.html";
        WebView first = add(host, one).getWebView();
        WebView second = add(host, two).getWebView();
        shadowOf(first).getWebViewClient().onPageFinished(first, one);
        shadowOf(second).getWebViewClient().onPageFinished(second, two);
        assertEquals(one, shadowOf(first).getLastLoadedUrl());
        assertEquals(two, shadowOf(second).getLastLoadedUrl());
    }

    /**
     * createNotification returns the id it posted (7) on the "web_notification" channel, creating
     * the channel when needed. With READ_PHONE_STATE granted, getTelInfo reports the IMEI of slot
     * 1 as imei2.
     */
    @Test
    public void bridgeNotifiesOnItsChannelAndReadsTheSecondSimSlot() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WebView webView = add(host, "http://127.0.0.1:8080/hbaqi/").getWebView();
        AndroidFragmentJs androidjs = (AndroidFragmentJs) shadowOf(webView).getJavascriptInterface("androidjs");
        assertEquals(7, (int) BridgeThread.call(() -> androidjs.createNotification(7, "空气质量", "PM2.5 超标")));
        NotificationManager manager = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("web_notification", shadowOf(manager).getNotification(7).getChannelId());
        assertNotNull(manager.getNotificationChannel("web_notification"));

        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Slot index 1 is the second SIM slot; only that slot is set here.
        shadowOf((TelephonyManager) host.getSystemService(Context.TELEPHONY_SERVICE)).setImei(1, "860000000000029");
        assertTrue(BridgeThread.call(androidjs::getTelInfo).contains("\"imei2\":\"860000000000029\""));
    }

    /** A WebViewFragment on that url, added to the host's content. */
    private static WebViewFragment add(FragmentActivity host, String url) {
        WebViewConfig config = new WebViewConfig();
        config.url = url;
        Bundle args = new Bundle();
        args.putSerializable("config", config);
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        // commitNow runs the fragment's view creation before returning, so getWebView is ready for
        // the caller.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }
}
