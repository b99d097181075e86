/*
 * Tests the app's start flow under Robolectric. The first test launches with a URL extra and
 * checks the screen sequence, that the launcher leaves no history, that the web view loaded that
 * exact URL, and that both script bridges are attached. The second test drives the permission
 * screen by hand: both permissions are denied, EasyPermissions' settings dialog holder is expected
 * to start, and after they are granted and that holder returns, WebViewActivity must be started.
 */
package com.dorsaza.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.dorsaza.scanner.js.ScannerJs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dorsaza.com.webview.library.activity.PermissionsActivity;
import dorsaza.com.webview.library.activity.WebViewActivity;
import dorsaza.com.webview.library.js.AndroidJs;
import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherReachesWebViewWithTheGivenUrlAndBridges() throws Exception {
        Host host = new Host();
        String url = "http://127.0.0.1:8080/hbaqi/";
        // Host grants every request, so this takes the path where all permissions are allowed.
        Activity last = host.launch(new Intent().putExtra("url", url));

        List<Class<?>> screens = new ArrayList<>();
        for (Activity activity : host.reached) {
            screens.add(activity.getClass());
        }
        // Host starts only intents for this package, so any screen the app opened elsewhere would
        // not appear here.
        assertEquals(Arrays.asList(MainActivity.class, PermissionsActivity.class, WebViewActivity.class), screens);
        // the launcher screen, which only hands on, leaves no history under the page
        assertTrue((host.reached.get(0).getPackageManager().getActivityInfo(host.reached.get(0).getComponentName(), 0).flags
                & ActivityInfo.FLAG_NO_HISTORY) != 0);
        WebView webView = ((WebViewActivity) last).getWebView();
        // The url extra must reach loadUrl unchanged.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getJavascriptInterface("androidjs") instanceof AndroidJs);
        assertTrue(shadowOf(webView).getJavascriptInterface("scanner") instanceof ScannerJs);
    }

    @Test
    public void storageDeniedForGoodIsGrantedInSettingsAndTheAppGoesOn() {
        Application app = RuntimeEnvironment.getApplication();
        Host host = new Host();
        // start alone does not follow, so the permission request stays unanswered and the next
        // screen's intent stays queued.
        host.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Activity permissions = host.start(shadowOf(app).getNextStartedActivity());
        // denied, and Android will not ask again (no rationale to show): EasyPermissions' settings dialog
        ShadowActivity.PermissionsRequest request = shadowOf(permissions).getLastRequestedPermission();
        // Two results, one per permission this screen is expected to request.
        permissions.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(AppSettingsDialogHolderActivity.class.getName(), settings.getComponent().getClassName());
        // granted in Settings, back to the app
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // Cancelled is the code Settings returns with on back; only the grant just made lets the
        // app go on to WebViewActivity.
        shadowOf(permissions).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(new ComponentName(app, WebViewActivity.class), shadowOf(app).getNextStartedActivity().getComponent());
    }
}
