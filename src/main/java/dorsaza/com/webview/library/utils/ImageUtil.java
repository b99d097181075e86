/*
 * Shrinks a photo file for upload. It first reads only the image size, then decodes at a
 * power-of-two sample size so the longer side comes to at most about 1280. It turns the image
 * upright from its EXIF orientation, then re-encodes it as JPEG, lowering quality in steps of 10
 * until the bytes fit 200 KB or quality reaches 10, and writes the result to destPath.
 */
package dorsaza.com.webview.library.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩
 */
public class ImageUtil {

    /** 压缩后宽、高的上限 */
    private static final int MAX_SIDE = 1280;
    /** 压缩后文件大小的上限 */
    private static final int MAX_BYTES = 200 * 1024;

    /**
     * 把 srcPath 的照片缩小（长边不超过 1280）、按拍摄方向转正，再降低 JPEG 质量到约 200KB 以内，写入 destPath。
     *
     * @return 压缩后的图片，失败时返回 null（由调用方 recycle）
     */
    public static Bitmap getimage(String srcPath, String destPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        // A missing or non-image file leaves the bounds non-positive, so null is returned before
        // any pixels are decoded.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int inSampleSize = 1;
        // For 4000×3000: 4000/2 = 2000 is still over 1280, 4000/4 = 1000 fits, so inSampleSize is
        // 4 and the decode is about 1000×750.
        while (Math.max(options.outWidth, options.outHeight) / inSampleSize > MAX_SIDE) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeFile(srcPath, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        // rotate recycles the unrotated bitmap when it creates a new one, so only the returned
        // reference may be used afterwards.
        bitmap = rotate(bitmap, readDegree(srcPath));

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Quality goes 90, 80 and so on down to 10; at 10 the bytes are written even if they are
        // still over 200 KB.
        while (baos.size() > MAX_BYTES && quality > 10) {
            baos.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        // On a write failure the bitmap is recycled and null returned; on success the caller owns
        // the returned bitmap.
        try (FileOutputStream fos = new FileOutputStream(destPath)) {
            baos.writeTo(fos);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            bitmap.recycle();
            return null;
        }
        return bitmap;
    }

    /**
     * 照片 EXIF 中记录的旋转角度
     */
    private static int readDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // Only the three pure rotations are handled; mirrored orientations and unreadable EXIF
            // both give 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    private static Bitmap rotate(Bitmap bitmap, int degree) {
        if (degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        try {
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap can return the same object, which must not be recycled. On
            // OutOfMemoryError the unrotated bitmap is kept.
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            return rotated;
        } catch (OutOfMemoryError e) {
            return bitmap;
        }
    }
}
