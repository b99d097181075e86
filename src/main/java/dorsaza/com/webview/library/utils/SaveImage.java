/*
 * Registers an image file that is already on disk with the system gallery, without copying it.
 * savePicInfoToMediaStore first checks that the file exists and derives a MIME type through
 * getMimeType. It inserts a MediaStore.Images row pointing at the absolute path, unless
 * isInMediaStore already finds a row with that DATA value. Finally it asks the media scanner to
 * scan the path; a failed lookup or insert is only logged, so the scan still runs.
 */
package dorsaza.com.webview.library.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

/**
 * 把已下载的图片登记到系统相册
 */
public class SaveImage {

    /**
     * 在 MediaStore.Images 中登记 path 处的图片（不复制文件），并让媒体扫描器扫描它，使相册能看到。
     *
     * @throws Exception 文件不存在时
     */
    public static void savePicInfoToMediaStore(Context context, String path) throws Exception {
        File file = new File(path);
        if (!file.isFile()) {
            throw new FileNotFoundException(path);
        }
        String mimeType = getMimeType(file.getName());
        ContentResolver resolver = context.getContentResolver();
        try {
            // The duplicate check is keyed on the absolute path, so saving the same path twice
            // does not add a second row.
            if (!isInMediaStore(resolver, file)) {
                long now = System.currentTimeMillis();
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
                values.put(MediaStore.Images.Media.TITLE, file.getName());
                values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
                // DATE_TAKEN is stored in milliseconds, while DATE_ADDED and DATE_MODIFIED are
                // stored in seconds, hence the division by 1000 (for example, 12345 ms becomes
                // 12).
                values.put(MediaStore.Images.Media.DATE_TAKEN, now);
                values.put(MediaStore.Images.Media.DATE_ADDED, now / 1000);
                values.put(MediaStore.Images.Media.DATE_MODIFIED, file.lastModified() / 1000);
                values.put(MediaStore.Images.Media.SIZE, file.length());
                resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        } catch (Exception e) {
            // 登记失败时仍由下面的扫描补上
            e.printStackTrace();
        }
        // The application context keeps the scanner connection from holding on to the caller, such
        // as an Activity; with a null callback the scan is fire-and-forget.
        MediaScannerConnection.scanFile(context.getApplicationContext(),
                new String[]{file.getAbsolutePath()}, new String[]{mimeType}, null);
    }

    private static boolean isInMediaStore(ContentResolver resolver, File file) {
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=?", new String[]{file.getAbsolutePath()}, null);
        // A null cursor is treated as "not registered", so the insert is still attempted.
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * Looks up the lowercased text after the last dot, accepting only image/ types and otherwise
     * falling back to image/jpeg. For example, "a.PNG" gives "png" and image/png; "a.pdf" gives a
     * non-image type and so image/jpeg; "noext" has no dot and gives image/jpeg.
     */
    private static String getMimeType(String name) {
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
            if (type != null && type.startsWith("image/")) {
                return type;
            }
        }
        return "image/jpeg";
    }
}
