/*
 * Copies selected PackageInfo fields into a plain object that a JSON library can serialize without
 * walking the framework class.
 */
package dorsaza.com.webview.library.js.entity;

import android.content.pm.PackageInfo;

/**
 * PackageInfo 中可以转成 json 的字段
 */
public class GsonPackageInfo {
    public String packageName;
    public String versionName;
    public int versionCode;
    public long firstInstallTime;
    public long lastUpdateTime;
    public String sharedUserId;

    /**
     * Every field is read once here, so later changes to the PackageInfo do not reach this copy.
     */
    public GsonPackageInfo(PackageInfo packageInfo) {
        packageName = packageInfo.packageName;
        versionName = packageInfo.versionName;
        versionCode = packageInfo.versionCode;
        firstInstallTime = packageInfo.firstInstallTime;
        lastUpdateTime = packageInfo.lastUpdateTime;
        sharedUserId = packageInfo.sharedUserId;
    }
}
