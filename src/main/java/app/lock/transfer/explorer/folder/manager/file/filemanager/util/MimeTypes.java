/*
 * Resolves a file extension to a MIME type. A static block fills a map from an inline table when
 * the class loads. A lookup lowercases the extension, tries that map and falls back to the
 * platform's MimeTypeMap, so the table's entries win wherever the two disagree.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.util;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Locale;

/**
 * File extension to MIME type, from the app's own table first and the platform's map after.
 */
public class MimeTypes {
    /**
     * The match-all filter, which MimePredicate.mimeMatches accepts for any non-null type.
     */
    public static final String ALL_MIME_TYPES = "*/*";

    /**
     * Maps a lowercase extension to its MIME type; it is filled once in the static block and only
     * read afterwards.
     */
    private static final HashMap<String, String> MIME_TYPES = new HashMap<>();

    static {
        // Each row is a MIME type followed by the extensions that map to it, so row[0] itself
        // never becomes a key.
        String[][] table = {
                {"application/vnd.android.package-archive", "apk"},
                {"text/plain", "txt", "log", "ini", "conf", "cfg", "csv"},
                {"text/html", "htm", "html"},
                {"text/xml", "xml"},
                {"application/json", "json"},
                {"application/pdf", "pdf"},
                {"application/rtf", "rtf"},
                {"application/msword", "doc", "dot"},
                {"application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx"},
                {"application/vnd.ms-excel", "xls", "xlt"},
                {"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "xlsx"},
                {"application/vnd.ms-powerpoint", "ppt", "pps"},
                {"application/vnd.openxmlformats-officedocument.presentationml.presentation", "pptx"},
                {"application/vnd.oasis.opendocument.text", "odt"},
                {"application/vnd.oasis.opendocument.spreadsheet", "ods"},
                {"application/vnd.oasis.opendocument.presentation", "odp"},
                {"application/zip", "zip"},
                {"application/rar", "rar"},
                {"application/x-7z-compressed", "7z"},
                {"application/x-tar", "tar"},
                {"application/x-gtar", "tgz", "gtar"},
                {"application/gzip", "gz"},
                {"application/x-bzip2", "bz2"},
                {"image/jpeg", "jpg", "jpeg", "jpe"},
                {"image/png", "png"},
                {"image/gif", "gif"},
                {"image/bmp", "bmp"},
                {"image/webp", "webp"},
                {"image/heif", "heic", "heif"},
                {"video/mp4", "mp4", "m4v"},
                {"video/3gpp", "3gp", "3gpp"},
                {"video/x-matroska", "mkv"},
                {"video/webm", "webm"},
                {"video/avi", "avi"},
                {"video/quicktime", "mov"},
                {"video/x-ms-wmv", "wmv"},
                {"video/x-flv", "flv"},
                {"video/mpeg", "mpeg", "mpg"},
                {"audio/mpeg", "mp3", "mpga"},
                {"audio/mp4", "m4a"},
                {"audio/aac", "aac"},
                {"audio/x-wav", "wav"},
                {"audio/ogg", "ogg", "oga"},
                {"audio/flac", "flac"},
                {"audio/amr", "amr"},
                {"audio/midi", "mid", "midi"},
                {"audio/x-ms-wma", "wma"},
        };
        for (String[] row : table) {
            for (int i = 1; i < row.length; i++) {
                // put replaces an earlier value, so an extension listed in two rows would keep the
                // later row's type; here "log" maps to "text/plain".
                MIME_TYPES.put(row[i], row[0]);
            }
        }
    }

    /** Null for a null, empty or unknown extension. */
    public static String getMimeTypeFromExtension(String extension) {
        // Guards against null and "" before toLowerCase, and both get null rather than a type.
        if (TextUtils.isEmpty(extension)) {
            return null;
        }
        // Locale.US keeps lowercasing stable under locales with special casing rules, so "GIF"
        // always gives "gif".
        final String lower = extension.toLowerCase(Locale.US);
        final String type = MIME_TYPES.get(lower);
        // An extension found in neither source yields null, and callers supply their own default;
        // FileUtils.getTypeForName, for example, then uses "application/octet-stream".
        return type != null ? type : MimeTypeMap.getSingleton().getMimeTypeFromExtension(lower);
    }
}
