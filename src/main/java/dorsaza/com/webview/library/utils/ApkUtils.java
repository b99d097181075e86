/*
 * Queries the package manager. One method tests whether a package name is installed. The other
 * turns each installed package into an AppInfo with its label, version and system flag.
 */
package dorsaza.com.webview.library.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import dorsaza.com.webview.library.js.entity.AppInfo;

/**
 * 已安装应用的查询
 */
public class ApkUtils {

    /**
     * 包名为 pkg 的应用是否已安装
     */
    public static boolean isAppInstalled(Context context, String pkg) {
        // Null or empty names return false without querying.
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        try {
            // Flag 0 asks only for the basic record; a missing package throws
            // NameNotFoundException, which maps to false.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 已安装的应用列表
     */
    @SuppressWarnings("deprecation")
    public static List<AppInfo> getAppList(Context context) {
        PackageManager pm = context.getPackageManager();
        // On newer Android versions, package visibility rules can limit this list, so it may not
        // include every app on the device.
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        List<AppInfo> list = new ArrayList<>();
        if (packages == null) {
            return list;
        }
        for (PackageInfo packageInfo : packages) {
            AppInfo appInfo = new AppInfo();
            appInfo.packageName = packageInfo.packageName;
            appInfo.versionName = packageInfo.versionName;
            appInfo.versionCode = packageInfo.versionCode;
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            if (applicationInfo != null) {
                appInfo.appName = applicationInfo.loadLabel(pm).toString();
                // FLAG_SYSTEM is tested as a bit, so flags 0x81 gives true.
                appInfo.isSystem = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            } else {
                // Without ApplicationInfo the label falls back to the package name and isSystem
                // stays false.
                appInfo.appName = packageInfo.packageName;
            }
            list.add(appInfo);
        }
        return list;
    }
}
