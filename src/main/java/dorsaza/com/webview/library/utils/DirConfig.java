/*
 * Holds the shared default download directory, which initDirConfig sets to the Downloads folder
 * under DirUtils.getSDPath and creates if it is missing.
 */
package dorsaza.com.webview.library.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 应用使用的目录
 */
public class DirConfig {

    /**
     * 下载文件的默认保存目录
     */
    public static File DIR_DOWNLOAD;

    public static void initDirConfig(Context context) {
        DIR_DOWNLOAD = new File(DirUtils.getSDPath(context), Environment.DIRECTORY_DOWNLOADS);
        if (!DIR_DOWNLOAD.exists()) {
            DIR_DOWNLOAD.mkdirs();
        }
    }
}
