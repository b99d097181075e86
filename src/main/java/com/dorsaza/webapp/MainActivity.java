/*
 * Launch activity that immediately builds a web-view configuration and starts the web view from
 * it. It uses a fixed server address unless the launching intent carries a non-empty "url" extra.
 * It also reports resume and pause to the Umeng analytics agent.
 */
package com.dorsaza.webapp;

import android.Manifest;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;

import dorsaza.com.webview.library.pojo.WebViewConfig;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toActivity();
    }

    private void toActivity() {
        WebViewConfig.Builder builder = WebViewConfig.newBuilder()
                .url("http://203.0.113.10:9101/hbaqi/")
                .showProgress(false)
                .isZoom(true)
                .perms(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .permissionsDeniedInfo("您未提供完整权限，执法检查填报无法正常使用")
                .hideSystemBar(true)
                .fullScreen(false);
        // A non-empty "url" extra replaces the fixed address and sets isExtra; a missing or empty
        // extra keeps the defaults above.
        if(getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("url"))){
            builder.isExtra(true);
            builder.url(getIntent().getStringExtra("url"));
        }
        builder.build().startActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call below, so the analytics agent gets a matching start and end
        // for each visible period.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
