// Stand-in for Matisse (com.zhihu.matisse), which no Maven registry serves: only the members this app calls.
// The media types a selection can be made of; each knows its mime string.
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

public enum MimeType {
    JPEG("image/jpeg"),
    PNG("image/png"),
    GIF("image/gif"),
    BMP("image/bmp"),
    WEBP("image/webp"),
    MPEG("video/mpeg"),
    MP4("video/mp4"),
    QUICKTIME("video/quicktime"),
    THREEGPP("video/3gpp"),
    MKV("video/x-matroska"),
    WEBM("video/webm"),
    AVI("video/avi");

    private final String mimeTypeName;

    MimeType(String mimeTypeName) {
        this.mimeTypeName = mimeTypeName;
    }

    /** Every image and video type. */
    public static Set<MimeType> ofAll() {
        return EnumSet.allOf(MimeType.class);
    }

    /** Every image type. */
    public static Set<MimeType> ofImage() {
        return EnumSet.range(JPEG, WEBP);
    }

    String mimeTypeName() {
        return mimeTypeName;
    }

    /** "image" or "video". */
    String kind() {
        return mimeTypeName.substring(0, mimeTypeName.indexOf('/'));
    }

    @Override
    public String toString() {
        return mimeTypeName;
    }
}
