package dorsaza.com.webview.library.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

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
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dorsaza.com.webview.library.js.AndroidFragmentJs;
import dorsaza.com.webview.library.pojo.WebViewConfig;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebViewFragmentTest.LoadedUrls.class)
public class WebViewFragmentTest {

    /** 记下 WebView 依次加载的每个 url（含 javascript:）。 */
    @Implements(WebView.class)
    public static class LoadedUrls extends ShadowWebView {
        final List<String> urls = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            urls.add(url);
            super.loadUrl(url, headers);
        }
    }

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
        client.onPageFinished(webView, config.initUrl);
        client.onPageFinished(webView, config.url);
        shadowOf(webView).setCanGoBack(true);
        client.onPageFinished(webView, "http://127.0.0.1:8080/hbaqi/detail.html");
        assertEquals(Arrays.asList(config.initUrl, "javascript:localStorage.setItem('token','t1');", config.url), urls);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(Arrays.asList("not", "not", "can"), back);

        // 页面存入 office_user，再点 rhmo 链接：交给外部应用的 intent 带上它
        AndroidFragmentJs androidjs = (AndroidFragmentJs) shadowOf(webView).getJavascriptInterface("androidjs");
        BridgeThread.call(() -> { androidjs.mapPut("office_user", "u1"); return null; });
        client.shouldOverrideUrlLoading(webView, "rhmo://open");
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("u1", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra("office_user"));
        // 每页加载完发出的屏幕方向 js 调用的接口
        assertEquals(true, BridgeThread.call(androidjs::setScreenOrientationLandscape));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.getRequestedOrientation());
    }
}
