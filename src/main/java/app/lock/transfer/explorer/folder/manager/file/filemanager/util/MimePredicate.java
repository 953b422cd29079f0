package app.lock.transfer.explorer.folder.manager.file.filemanager.util;

/**
 * Matches MIME types against filters such as "image/*".
 */
public class MimePredicate {
    public static final String[] VISUAL_MIMES = new String[]{"image/*", "video/*"};
    public static final String[] IMAGE_MIMES = new String[]{"image/*"};
    public static final String[] VIDEO_MIMES = new String[]{"video/*"};
    public static final String[] AUDIO_MIMES = new String[]{"audio/*", "application/ogg"};
    public static final String[] DOCUMENT_MIMES = new String[]{"text/*", "application/pdf", "application/rtf",
            "application/json", "application/msword", "application/vnd.ms-excel", "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.*", "application/vnd.oasis.opendocument.*"};
    public static final String[] ARCHIVE_MIMES = new String[]{"application/zip", "application/rar",
            "application/x-7z-compressed", "application/x-tar", "application/x-gtar", "application/gzip",
            "application/x-bzip2"};
    public static final String[] APK_MIMES = new String[]{"application/vnd.android.package-archive"};

    public static boolean mimeMatches(String[] filters, String test) {
        // A null filter list accepts every type, even a null one, while an empty array accepts
        // none.
        if (filters == null) {
            return true;
        }
        for (String filter : filters) {
            if (mimeMatches(filter, test)) {
                return true;
            }
        }
        return false;
    }

    /** "a/*" matches every "a/..." type and "a/b.*" every "a/b..." one; a null type never matches. */
    public static boolean mimeMatches(String filter, String test) {
        if (test == null) {
            return false;
        } else if (filter == null || "*/*".equals(filter) || filter.equals(test)) {
            return true;
        } else if (filter.endsWith("*")) {
            return test.startsWith(filter.substring(0, filter.length() - 1));
        }
        return false;
    }
}
