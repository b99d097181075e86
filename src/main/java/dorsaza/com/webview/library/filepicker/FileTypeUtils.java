/*
 * Maps a file extension to one of five file categories by a case-insensitive lookup in each enum
 * constant's extension list.
 */
package dorsaza.com.webview.library.filepicker;

import java.util.Locale;

/**
 * 按扩展名区分文件类型（扩展名均为小写，不带点）
 */
public class FileTypeUtils {

    public enum FileType {
        IMAGE("jpg", "jpeg", "png", "gif", "bmp", "webp"),
        PDF("pdf"),
        WORD("doc", "docx"),
        EXCEL("xls", "xlsx"),
        VIDEO("mp4", "3gp", "avi", "mkv", "mov", "wmv", "flv", "rmvb", "m4v", "webm");

        private final String[] extensions;

        FileType(String... extensions) {
            this.extensions = extensions;
        }

        public String[] getExtensions() {
            // Returns a copy, so callers cannot change the shared array that getFileType reads.
            return extensions.clone();
        }
    }

    /**
     * 扩展名对应的文件类型，不认识的返回 null
     */
    public static FileType getFileType(String extension) {
        if (extension == null) {
            return null;
        }
        // Locale.ROOT keeps lowercasing independent of the device language. The loop returns the
        // first type whose list holds the extension, and null when none does, including for an
        // extension given with a leading dot.
        String ext = extension.toLowerCase(Locale.ROOT);
        for (FileType type : FileType.values()) {
            for (String e : type.extensions) {
                if (e.equals(ext)) {
                    return type;
                }
            }
        }
        return null;
    }
}
