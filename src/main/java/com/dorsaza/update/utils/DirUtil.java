/*
 * Chooses the directory for update packages: a dorsaza_update folder on external storage when it
 * is mounted, otherwise one under the app's internal files directory.
 */
package com.dorsaza.update.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 更新包存储路径
 */
public class DirUtil {

    /**
     * 更新包目录：SD卡根目录下的 dorsaza_update，没有挂载SD卡时用应用私有目录下的 dorsaza_update。
     * 单独一个目录，因为FileUtil.createFile会清空该目录下的旧文件
     */
    public static File getSDPath(Context context) {
        // Only the path is built here; the directory may not exist yet.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return new File(Environment.getExternalStorageDirectory(), "dorsaza_update");
        }
        return new File(context.getFilesDir(), "dorsaza_update");
    }
}
