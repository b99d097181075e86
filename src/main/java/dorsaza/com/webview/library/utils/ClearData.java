/*
 * Empties the app's internal and external cache directories and a fixed list of WebView cache
 * folders under the data directory, then deletes two WebView database files. Each target that does
 * not exist is skipped.
 */
package dorsaza.com.webview.library.utils;

import android.content.Context;

import java.io.File;

/**
 * 清理应用缓存：缓存目录和 WebView 的缓存，保留目录本身
 */
public class ClearData {

    /** app_webview 下的缓存目录（不同版本的 WebView 位置不同） */
    private static final String[] WEBVIEW_CACHE_DIRS = {
            "app_webview/Cache",
            "app_webview/GPUCache",
            "app_webview/Default/Cache",
            "app_webview/Default/HTTP Cache",
            "app_webview/Default/Code Cache",
            "app_webview/Default/GPUCache",
            "app_webview/Service Worker/CacheStorage",
            "app_webview/Default/Service Worker/CacheStorage",
    };

    /** 旧版 WebView 的缓存数据库 */
    private static final String[] WEBVIEW_CACHE_DATABASES = {"webview.db", "webviewCache.db"};

    public static void clearData(Context context) {
        deleteContents(context.getCacheDir());
        // getExternalCacheDir can return null when external storage is unavailable; deleteContents
        // returns early on null.
        deleteContents(context.getExternalCacheDir());
        String dataDir = context.getApplicationInfo().dataDir;
        if (dataDir != null) {
            for (String dir : WEBVIEW_CACHE_DIRS) {
                deleteContents(new File(dataDir, dir));
            }
        }
        for (String db : WEBVIEW_CACHE_DATABASES) {
            try {
                // deleteDatabase returns false when the file is absent, and any exception is
                // swallowed so one failure does not stop the rest.
                context.deleteDatabase(db);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * 递归删除目录里的内容，不删目录本身
     */
    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Children are emptied first because File.delete fails on a non-empty directory; a
                // failed delete is ignored and the loop goes on.
                deleteContents(file);
            }
            file.delete();
        }
    }
}
