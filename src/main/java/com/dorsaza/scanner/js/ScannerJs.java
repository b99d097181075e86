/*
 * Bridges page JavaScript to a native scan screen. Each exposed method first checks that camera
 * permission is already granted, then launches ScanActivity for a result with the page's data
 * string attached, and returns a JSON status string built from ResultEntity. The returned JSON
 * only reports whether the launch was requested; startActivityForResult delivers any scan outcome
 * to the hosting activity later, not to this return value.
 */
package com.dorsaza.scanner.js;

import android.Manifest;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorsaza.scanner.activity.ScanActivity;
import com.dorsaza.scanner.js.entity.ResultEntity;

import dorsaza.com.webview.library.activity.WebViewActivity;

import pub.devrel.easypermissions.EasyPermissions;

public class ScannerJs {
    private WebViewActivity webViewActivity;
    private WebView webView;
    /**
     * serializeNulls keeps unset fields in the output, so a success reply reads
     * {"success":true,"errMessage":null,"data":null} rather than dropping those keys.
     */
    private static final Gson gson = new GsonBuilder().serializeNulls().create();
    private static final StringBuilder stringBuilder = new StringBuilder();
    /**
     * Request code (0x89, decimal 137) tagging the launched scan so its result can be told apart
     * from other activity results.
     */
    private static final int REQUEST_CODE_SCANNER = 0x89;

    public ScannerJs(WebViewActivity webViewActivity, WebView webView) {
        this.webViewActivity = webViewActivity;
        this.webView = webView;
    }

    /**
     * 扫描二维码
     */
    @JavascriptInterface
    public String scanner(String data) {
        ResultEntity resultEntity = new ResultEntity();
        resultEntity.success = true;
        // Permission is only checked here, never requested; without it the reply is failure with a
        // message and no screen opens.
        if (!EasyPermissions.hasPermissions(webViewActivity, Manifest.permission.CAMERA)) {
            resultEntity.success = false;
            resultEntity.errMessage = "没有拍照权限";
            return gson.toJson(resultEntity);
        }
        Intent intent = new Intent(webView.getContext(), ScanActivity.class);
        intent.putExtra("data", data);
        // Returns immediately after the launch request, so success here does not mean a code was
        // scanned.
        webViewActivity.startActivityForResult(intent, REQUEST_CODE_SCANNER);
        return gson.toJson(resultEntity);
    }

    /**
     * 扫描二维码(默认后置摄像头)
     */
    @JavascriptInterface
    public String scan(String data) {
        ResultEntity resultEntity = new ResultEntity();
        resultEntity.success = true;
        if (!EasyPermissions.hasPermissions(webViewActivity, Manifest.permission.CAMERA)) {
            resultEntity.success = false;
            resultEntity.errMessage = "没有拍照权限";
            return gson.toJson(resultEntity);
        }
        Intent intent = new Intent(webView.getContext(), ScanActivity.class);
        intent.putExtra("data", data);
        webViewActivity.startActivityForResult(intent, REQUEST_CODE_SCANNER);
        return gson.toJson(resultEntity);
    }

    /**
     * 扫描二维码(前置摄像头)
     */
    @JavascriptInterface
    public String scanFront(String data) {
        ResultEntity resultEntity = new ResultEntity();
        resultEntity.success = true;
        if (!EasyPermissions.hasPermissions(webViewActivity, Manifest.permission.CAMERA)) {
            resultEntity.success = false;
            resultEntity.errMessage = "没有拍照权限";
            return gson.toJson(resultEntity);
        }
        Intent intent = new Intent(webView.getContext(), ScanActivity.class);
        // scan and scanner omit this extra, leaving the camera choice to ScanActivity's own
        // default.
        intent.putExtra("cameraId", 1);
        intent.putExtra("data", data);
        webViewActivity.startActivityForResult(intent, REQUEST_CODE_SCANNER);
        return gson.toJson(resultEntity);
    }


}
