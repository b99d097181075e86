/*
 * Path helpers: one picks a storage root from the external storage mount state, the other turns a
 * Uri into a filesystem path.
 */
package dorsaza.com.webview.library.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

/**
 * 存储路径工具
 */
public class DirUtils {

    /**
     * SD 卡根目录，没有挂载 SD 卡时用应用的私有目录
     */
    public static String getSDPath(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        // Without mounted external storage, getSDPath returns the app's private files directory.
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Uri 对应的文件系统路径
     */
    public static String getUriRealPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // For content Uris the path is the MediaStore DATA column of the first row. Null comes
            // back when the provider gives no cursor or no rows.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
            return null;
        }
        // Any other scheme, such as file, returns the Uri's path part unchanged.
        return uri.getPath();
    }
}
