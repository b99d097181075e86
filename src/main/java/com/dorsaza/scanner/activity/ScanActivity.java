/*
 * Hosts a ZXing camera scanner and returns a JavaScript snippet to the caller in the "data" result
 * extra. When a code is decoded, handleResult escapes its text and builds `var data = "<text>";`
 * followed by the caller's own "data" extra and a ";". If the caller passes a "cameraId" extra,
 * that camera starts and the handler returns a fixed "success" value after 2000 ms without waiting
 * for a scan. The camera starts in onResume and stops in onPause.
 */
package com.dorsaza.scanner.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScanActivity extends AppCompatActivity implements
        ZXingScannerView.ResultHandler {

    private ZXingScannerView mScannerView;
    /**
     * Message code for the delayed auto-return, and also the default camera id if the "cameraId"
     * extra cannot be read as an int.
     */
    private final int FRONT_QR = 1;

    // 前置摄像头模式下延时后直接返回成功
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == FRONT_QR) {
                Intent intent = new Intent();
                // With a caller extra of "cb(data)", the result is `var data =
                // "success";cb(data);`.
                intent.putExtra("data", "var data = \"success\";" + getIntent().getStringExtra("data") + ";");
                ScanActivity.this.setResult(Activity.RESULT_OK, intent);
                mScannerView.stopCameraPreview();
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        mScannerView = new ZXingScannerView(this);

        setContentView(mScannerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this);
        if (getIntent().hasExtra("cameraId")) {
            mScannerView.startCamera(getIntent().getIntExtra("cameraId", FRONT_QR));
            handler.sendEmptyMessageDelayed(FRONT_QR, 2000);
        } else {
            mScannerView.startCamera();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        String result = rawResult.getText();
        Intent intent = new Intent();
        // Scanning `a"b` with caller extra "cb(data)" yields `var data = "a\"b";cb(data);`.
        intent.putExtra("data", "var data = \"" + escapeJs(result) + "\";" + getIntent().getStringExtra("data") + ";");
        this.setResult(Activity.RESULT_OK, intent);
        mScannerView.stopCameraPreview();
        finish();
    }

    // 转义扫描内容，使其只能作为JS字符串字面量
    private static String escapeJs(String text) {
        // A null text returns null, which the concatenation in handleResult renders as the four
        // letters null inside the quotes.
        if (text == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again; U+2028 and U+2029 are escaped because JavaScript treats them as line
        // terminators.
        return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

}
