/*
 * Serializable settings for the web container. A Builder fills one instance. startActivity or
 * startTableActivity then puts that instance, its permission list and the chosen WebViewActivity
 * class name into an Intent aimed at PermissionsActivity.
 */
package dorsaza.com.webview.library.pojo;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebSettings;

import java.io.Serializable;
import java.util.HashMap;

import dorsaza.com.webview.library.activity.PermissionsActivity;
import dorsaza.com.webview.library.activity.WebViewActivity;

/**
 * 网页容器的配置，经 PermissionsActivity 申请权限后交给 WebViewActivity
 */
public class WebViewConfig implements Serializable {

    public String url;
    public String initUrl;
    public String indexUrl;
    public HashMap<String, String> initLocalValue;
    public boolean showProgress;
    public boolean hideSystemBar;
    public boolean isExtra;
    public boolean isZoom;
    /**
     * These defaults differ from Java's zero values: full screen and camera on, up to 9 pictures,
     * and the default cache mode. The Builder has no setters for these fields or for several
     * others, so they keep these values unless they are assigned directly.
     */
    public boolean fullScreen = true;
    public boolean chooseShowCamera = true;
    public boolean isOnlyPic;
    public int choosePicLimit = 9;
    public int cacheMode = WebSettings.LOAD_DEFAULT;
    public String fileRootPath;
    public String[] perms;
    public String[] optionPerms;
    public String permissionsDeniedInfo;

    public static Builder newBuilder() {
        return new Builder();
    }

    public void startActivity(Context context) {
        startTableActivity(context, WebViewActivity.class);
    }

    public void startTableActivity(Context context, Class<? extends WebViewActivity> webClass) {
        Intent intent = new Intent(context, PermissionsActivity.class);
        // The whole config travels as a Serializable extra, so every field type, including the
        // HashMap, must stay serializable.
        intent.putExtra("config", this);
        // perms is sent a second time under its own key, next to the copy inside config.
        intent.putExtra("perms", perms);
        // Only the class name is passed, so the receiving side has to resolve the class from this
        // string.
        intent.putExtra("webclass", webClass.getName());
        context.startActivity(intent);
    }

    public static class Builder {
        /**
         * build returns this same instance, so setters called after build, or a second build,
         * change a config that was already handed out.
         */
        private final WebViewConfig config = new WebViewConfig();

        public Builder url(String url) {
            config.url = url;
            return this;
        }

        public Builder showProgress(boolean showProgress) {
            config.showProgress = showProgress;
            return this;
        }

        public Builder isZoom(boolean isZoom) {
            config.isZoom = isZoom;
            return this;
        }

        public Builder perms(String[] perms) {
            config.perms = perms;
            return this;
        }

        public Builder permissionsDeniedInfo(String permissionsDeniedInfo) {
            config.permissionsDeniedInfo = permissionsDeniedInfo;
            return this;
        }

        public Builder hideSystemBar(boolean hideSystemBar) {
            config.hideSystemBar = hideSystemBar;
            return this;
        }

        public Builder fullScreen(boolean fullScreen) {
            config.fullScreen = fullScreen;
            return this;
        }

        public Builder isExtra(boolean isExtra) {
            config.isExtra = isExtra;
            return this;
        }

        public WebViewConfig build() {
            return config;
        }
    }
}
