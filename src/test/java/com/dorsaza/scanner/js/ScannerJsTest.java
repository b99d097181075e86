/*
 * Drives the "scanner" JavaScript interface of WebViewActivity. scanFront, scanner and scan each
 * return a JSON status and start ScanActivity for a result. The decoded text comes back as
 * JavaScript that the page evaluates. Without camera permission, each call returns an error and
 * starts nothing.
 */
package com.dorsaza.scanner.js;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.dorsaza.scanner.activity.ScanActivity;
import com.dorsaza.webapp.Host;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import dorsaza.com.webview.library.activity.BridgeThread;
import dorsaza.com.webview.library.activity.WebViewActivity;

@RunWith(RobolectricTestRunner.class)
public class ScannerJsTest {

    /**
     * The reply every call gives once the scan screen has been started.
     */
    private static final String OK = "{\"success\":true,\"errMessage\":null,\"data\":null}";

    private WebViewActivity web;
    private ScannerJs scanner;

    private void launch() {
        web = (WebViewActivity) new Host().launch(new Intent().putExtra("url", "http://127.0.0.1:8080/hbaqi/"));
        // The interface object is the one the activity registered on its WebView under the name
        // "scanner".
        scanner = (ScannerJs) shadowOf(web.getWebView()).getJavascriptInterface("scanner");
    }

    @Test
    public void decodedCodeRunsThePageCallback() throws Exception {
        launch();
        // The permission must be granted before the calls, otherwise each returns the error
        // checked in the other test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(OK, BridgeThread.call(() -> scanner.scanFront("front()")));
        ShadowActivity.IntentForResult front = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), front.intent.getComponent().getClassName());
        // scanFront asks for camera 1 through the cameraId extra; getIntExtra's default of 0 would
        // fail the check if the extra were missing.
        assertEquals(1, front.intent.getIntExtra("cameraId", 0));
        assertEquals(OK, BridgeThread.call(() -> scanner.scanner("scanner()")));
        assertEquals(ScanActivity.class.getName(), shadowOf(web).getNextStartedActivityForResult().intent.getComponent().getClassName());

        assertEquals(OK, BridgeThread.call(() -> scanner.scan("show(data)")));
        ShadowActivity.IntentForResult rear = shadowOf(web).getNextStartedActivityForResult();
        // scan leaves cameraId out, and its request code 0x89 is the one the result below is
        // delivered under.
        assertEquals(false, rear.intent.hasExtra("cameraId"));
        assertEquals(0x89, rear.requestCode);

        // 扫描界面起来后，由测试代替摄像头交出解码结果
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, rear.intent).setup().get();
        // The decoded text holds a double quote, to check that it is escaped on its way into
        // JavaScript.
        scan.handleResult(new Result("a\"b", null, null, BarcodeFormat.QR_CODE));
        assertEquals(true, scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());

        // Hands ScanActivity's result back to the web activity as the framework would; idling the
        // main looper then runs the posted JavaScript.
        shadowOf(web).receiveResult(rear.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The text a"b is written as the string literal "a\"b" in var data, and then the callback
        // text show(data) is run, so the callback reads data.
        assertEquals("javascript:var data = \"a\\\"b\";show(data);;", shadowOf(web.getWebView()).getLastEvaluatedJavascript());
    }

    @Test
    public void withoutCameraPermissionEachReturnsItsError() throws Exception {
        launch();
        // The error JSON carries the message 没有拍照权限, with success false.
        String error = "{\"success\":false,\"errMessage\":\"没有拍照权限\",\"data\":null}";
        assertEquals(error, BridgeThread.call(() -> scanner.scan("cb()")));
        assertEquals(error, BridgeThread.call(() -> scanner.scanFront("cb()")));
        assertEquals(error, BridgeThread.call(() -> scanner.scanner("cb()")));
        // Checked app-wide, so no activity at all was started.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
