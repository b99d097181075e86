/*
 * Drives the app's update check against an UpdateServer on a local base URL and checks the popup,
 * download and install steps. setUp points UpdateConfig at that server, resets UpdateManager's
 * settings and sends every status and download callback into `heard`, so each test reads one
 * ordered log. Tests reach the popup in one of two ways: by launching WebViewActivity through
 * Host, or by calling UpdateManager.update and starting the UpdateDialogActivity intent it queues.
 * Results arrive asynchronously, so Host.until and idleUntil poll while idling the main looper.
 * tearDown stops the server and clears the URL before the next test's setUp.
 */
package com.dorsaza.webapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.dorsaza.stub.UpdateServer;
import com.dorsaza.update.Interface.DownloadListener;
import com.dorsaza.update.R;
import com.dorsaza.update.UpdateDialogActivity;
import com.dorsaza.update.UpdateManager;
import com.dorsaza.update.bean.UpdateResponse;
import com.dorsaza.update.bean.UpdateStatus;
import com.dorsaza.update.config.UpdateConfig;
import com.dorsaza.update.servive.DownloadingService;
import com.dorsaza.update.utils.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import dorsaza.com.webview.library.utils.DirConfig;

/** The update check, download and install, against the stand-in update server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Release key that every test passes to addRelease for the release the app should find.
     */
    private static final String KEY = "hbaqi_shijiazhuang";
    /**
     * A 65,536-byte body the server returns as the package; tests compare the saved file with it
     * byte for byte.
     */
    private static final byte[] APK = new byte[64 * 1024];

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One ordered log filled by both listeners: UpdateStatus values from the update listener, the
     * strings "start" and "end", and Integer progress values from the download listener. A test
     * can check order and kind in a single list.
     */
    private final List<Object> heard = new ArrayList<>();
    /**
     * A new server is built in each setUp and stopped in tearDown.
     */
    private UpdateServer server;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps its roots in a static, which outlives each test's own data folder
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so reflection must open it before the map can be read.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        server = new UpdateServer();
        // The update request is aimed at this test's own server, whose port is only known once it
        // has started.
        UpdateConfig.setUpdateUrl(server.getBaseUrl());
        // These settings are set through static UpdateManager methods, so each is reset here;
        // otherwise a choice made in one test, such as wifi-only, would carry into the next.
        UpdateManager.setWSURL(null);
        UpdateManager.setUpdateAutoPopup(true);
        UpdateManager.setWifiDown(false);
        // Starts every test on Wi-Fi, so a check is not blocked for the network type unless a test
        // changes it.
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // Only the status is logged; the response is ignored here and read from the popup intent
        // instead.
        UpdateManager.setUpdateListener((status, response) -> heard.add(status));
        UpdateManager.setDownloadListener(new DownloadListener() {
            public void OnDownloadStart() { heard.add("start"); }
            public void OnDownloadUpdate(int process) { heard.add(process); }
            public void OnDownloadEnd() { heard.add("end"); }
        });
    }

    @After
    public void tearDown() {
        // Stopping the server frees its port before the next test builds a new one.
        server.stop();
        // Clears the URL so no later code reaches a stopped server.
        UpdateConfig.setUpdateUrl(null);
    }

    /**
     * Release 205 is offered against the installed 204, so the popup appears inside
     * WebViewActivity. Cancel dismisses it. A second launch's OK swaps it for a ProgressDialog,
     * and the install intent comes last. The file is saved as 205.apk in DirConfig.DIR_DOWNLOAD
     * and handed over through the fileprovider content URI.
     */
    @Test
    public void newerVersionInWebViewActivity_cancelCloses_confirmDownloadsAndInstalls() throws Exception {
        server.addRelease(KEY, 205, "修复若干问题", APK);
        launchWebView();
        // The popup is shown from the check's asynchronous result, so the test polls until a
        // dialog exists.
        Host.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("新版本：205\n更新内容：修复若干问题",
                ((TextView) dialog.findViewById(R.id.dorsaza_update_content)).getText().toString());
        dialog.findViewById(R.id.dorsaza_update_id_cancel).performClick();
        assertFalse(dialog.isShowing());

        // Without the reset, getLatestDialog would still return the dismissed popup, and the next
        // until would pass at once.
        ShadowDialog.reset();
        launchWebView();
        Host.until(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dorsaza_update_id_ok).performClick();
        // The cast right after the click requires the OK button to have shown a ProgressDialog
        // synchronously.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The install intent is started after the download ends, so once it appears the progress
        // message is final.
        Host.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("正在下载：100%", shadowOf(progress).getMessage().toString());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("android.intent.action.INSTALL_PACKAGE", install.getAction());
        // The file name is the new version plus ".apk", and the path under the fileprovider
        // authority points into the app's files/Download folder.
        assertEquals("content://com.dorsaza.aqi.shijiazhuang.fileprovider/files/Download/205.apk", install.getData().toString());
        assertArrayEquals(APK, Files.readAllBytes(new File(DirConfig.DIR_DOWNLOAD, "205.apk").toPath()));
    }

    /**
     * With a null body the APK answers 404; the progress dialog must close, a "下载失败" toast must
     * appear and no install activity may start.
     */
    @Test
    public void failedDownloadClosesTheProgressAndTells() throws Exception {
        server.addRelease(KEY, 205, "修复若干问题", null); // the APK answers 404
        launchWebView();
        Host.until(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dorsaza_update_id_ok).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Still showing right after the click: the failure only arrives later from the download.
        assertTrue(progress.isShowing());
        Host.until(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Auto-popup path: UpdateManager.update queues an UpdateDialogActivity intent carrying the
     * UpdateResponse under "update". OK closes the dialog activity and hands the download to
     * DownloadingService, which reports through the download listener, saves FileUtil.updateFile,
     * starts the installer and leaves one notification.
     */
    @Test
    public void autoPopupStartsDialog_cancelCloses_okDownloadsInService() throws Exception {
        server.addRelease(KEY, 205, "修复若干问题", APK);
        Intent popup = checkForUpdate();
        assertEquals("205", ((UpdateResponse) popup.getSerializableExtra("update")).getNewVersion());
        // A new Host each time gives a fresh activity instance from the same intent, so the second
        // run is not affected by the first one finishing.
        Activity dialog = new Host().start(popup);
        dialog.findViewById(R.id.dorsaza_update_id_cancel).performClick();
        assertTrue(dialog.isFinishing());

        dialog = new Host().start(popup);
        dialog.findViewById(R.id.dorsaza_update_id_ok).performClick();
        // OK finishes the dialog activity and starts the service instead of downloading inside the
        // activity.
        assertTrue(dialog.isFinishing());
        // the system's part: run the service the dialog started
        Robolectric.buildService(DownloadingService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Host.until(() -> heard.contains("end"));
        // The log reads YES from the check, then "start", then progress values, then "end". The
        // entry just before "end" is therefore the final progress, 100.
        assertEquals(UpdateStatus.YES, heard.get(0));
        assertEquals("start", heard.get(1));
        assertEquals(100, heard.get(heard.size() - 2));
        assertArrayEquals(APK, Files.readAllBytes(FileUtil.updateFile.toPath()));
        assertEquals("android.intent.action.INSTALL_PACKAGE", shadowOf(app).getNextStartedActivity().getAction());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is left once the download has ended.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    /**
     * Checking the ignore box stores the offered version. A later popup for that same version
     * finishes itself at once, and a newer version shows normally again.
     */
    @Test
    public void ignoredVersionClosesAtOnceUntilANewerOne() throws Exception {
        server.addRelease(KEY, 205, "修复若干问题", APK);
        Activity dialog = new Host().start(checkForUpdate());
        ((CheckBox) dialog.findViewById(R.id.dorsaza_update_ingore)).setChecked(true);
        assertEquals("205", app.getSharedPreferences("ingore", Context.MODE_PRIVATE).getString("versionCode", ""));
        // The same version 205 is offered again, and the dialog activity is already finishing when
        // start returns.
        assertTrue(new Host().start(checkForUpdate()).isFinishing());

        // Version 206 is higher than the ignored 205, so the popup stays open.
        server.addRelease(KEY, 206, "新功能", APK);
        assertFalse(new Host().start(checkForUpdate()).isFinishing());
    }

    /**
     * A release equal to the installed 204 brings no popup, and neither does a server that has
     * been stopped. A failed connection must not close the WebViewActivity either.
     */
    @Test
    public void sameVersionOrUnreachableServerShowsNothing() throws Exception {
        server.addRelease(KEY, 204, "当前版本", APK);
        Activity activity = launchWebView();
        // No event marks "nothing happened", so the test idles the full fixed time instead of
        // waiting for a condition.
        settle();
        server.stop();
        UpdateManager.setWSURL(null);
        launchWebView();
        settle();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void wifiOnlyChecksOnlyOnWifi() throws Exception {
        server.addRelease(KEY, 205, "修复若干问题", APK);
        UpdateManager.setWifiDown(true);
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        // On mobile data with wifi-only set, NotWifi is logged before update returns; the
        // assertion follows with no polling.
        UpdateManager.update(app);
        assertEquals(List.of(UpdateStatus.NotWifi), heard);
        setNetwork(ConnectivityManager.TYPE_WIFI);
        checkForUpdate();
        // The Wi-Fi check adds YES after the earlier NotWifi, so the log keeps both calls in
        // order.
        assertEquals(List.of(UpdateStatus.NotWifi, UpdateStatus.YES), heard);
    }

    private Activity launchWebView() {
        // WebViewActivity is launched with a url extra; the update check it starts is what these
        // tests observe.
        return new Host().launch(new Intent().putExtra("url", "http://127.0.0.1:8080/hbaqi/"));
    }

    /** UpdateManager.update as ShiJiaZhuangActivity calls it; returns the UpdateDialogActivity it started. */
    private Intent checkForUpdate() throws Exception {
        UpdateManager.update(app);
        // Waits for the queued intent without consuming it; getNextStartedActivity below then
        // removes it, so a later peek sees only newer starts.
        Host.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(UpdateDialogActivity.class.getName(), popup.getComponent().getClassName());
        return popup;
    }

    private void setNetwork(int type) {
        // Replaces the shadow's active network with a connected one of the given type (TYPE_WIFI
        // or TYPE_MOBILE), which is what the wifi-only rule reads.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Gives the update check a second to come back, running on the main looper what it posts. */
    private static void settle() throws Exception {
        // The condition is never met, so the loop runs all 100 tries: about 100 × 10 ms = 1 s of
        // sleeping, plus the idling.
        idleUntil(() -> false, 100);
    }

    /**
     * Each try sleeps 10 ms to give background work time, then runs whatever it posted to the main
     * looper. The condition is checked before every try and once more at the end, so the caller
     * learns whether it timed out.
     */
    private static boolean idleUntil(BooleanSupplier done, int tries) throws Exception {
        for (int i = 0; i < tries && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done.getAsBoolean();
    }
}
