/*
 * Sets the app-wide locale before any resources are loaded and sets up directory configuration and
 * optional Countly analytics at startup. attachBaseContext wraps the base context with the locale
 * chosen by the subclass's getDefaultLocale. onConfigurationChanged re-applies the locale through
 * LocaleManager. onCreate initialises DirConfig, then Countly.
 */
package dorsaza.com.webview.library.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.text.TextUtils;

import dorsaza.com.webview.library.utils.DirConfig;
import dorsaza.com.webview.library.utils.LocaleManager;

import ly.count.android.sdk.Countly;
import ly.count.android.sdk.CountlyConfig;

public abstract class MultiLanguageApp extends Application {

    /**
     * Static, so other code can read whether Countly was found and configured. It is set during
     * onCreate.
     */
    public static boolean enableCountly = false;

    @Override
    public void onCreate() {
        super.onCreate();
        DirConfig.initDirConfig(this);

        initCountly();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so the abstract getDefaultLocale must not depend on state that
        // onCreate sets up.
        super.attachBaseContext(LocaleManager.setNewLocale(base, getDefaultLocale()));
    }

    public abstract String getDefaultLocale();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change can reset the locale, so it is applied again after the framework
        // handles the change.
        LocaleManager.setLocale(this);
    }

    private void initCountly() {
        try {
            // The reflective lookup decides the flag; a ClassNotFoundException turns analytics off
            // instead of crashing startup.
            Class.forName("ly.count.android.sdk.Countly");
            enableCountly = true;
        } catch (ClassNotFoundException e) {
            enableCountly = false;
        }
        if (enableCountly) {
            try {
                ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                String applicationKey = applicationInfo.metaData.getString("COUNTLY_APP_KEY");
                String serverUrl = applicationInfo.metaData.getString("COUNTLY_SERVER_URL");
                // Countly is started only when both manifest meta-data values are present and
                // non-empty; otherwise it stays uninitialised while the flag remains true.
                if (!TextUtils.isEmpty(applicationKey) && !TextUtils.isEmpty(serverUrl)) {
                    CountlyConfig config = new CountlyConfig(this, applicationKey, serverUrl);
                    config.setViewTracking(true);
                    Countly.sharedInstance().init(config);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
