/*
 * Maps a MIME type to one of eight kinds and returns that kind's drawable or name. getType tests
 * the kinds in a fixed order and returns an index, and both arrays are read at that index, so they
 * must keep the same order and length.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.provider.DocumentsContract.Document;
import android.support.v4.content.ContextCompat;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;

/**
 * The icon and the kind name of a MIME type.
 */
public class IconUtils {
    /**
     * Index i of TYPE_NAMES and of TYPE_ICONS describes the same kind. Index 7 is the fallback for
     * anything unmatched, including a null type, since no filter matches null.
     */
    private static final String[] TYPE_NAMES = {"folder", "image", "video", "audio", "archive", "apk", "document", "file"};
    private static final int[] TYPE_ICONS = {R.drawable.ic_doc_folder, R.drawable.ic_doc_image, R.drawable.ic_doc_video,
            R.drawable.ic_doc_audio, R.drawable.ic_doc_archive, R.drawable.ic_doc_apk, R.drawable.ic_doc_text,
            R.drawable.ic_doc_generic};

    public static Drawable loadMimeIcon(Context context, String mimeType) {
        return loadMimeIcon(context, mimeType, true);
    }

    /** The list and the grid style show the same icons. */
    public static Drawable loadMimeIcon(Context context, String mimeType, boolean isDefaultStyle) {
        return ContextCompat.getDrawable(context, TYPE_ICONS[getType(mimeType)]);
    }

    public static String getTypeNameFromMimeType(String mimeType) {
        return TYPE_NAMES[getType(mimeType)];
    }

    /**
     * The first match wins. For example, "application/vnd.android.package-archive" matches no
     * image, video, audio or archive filter and gets 5, while "application/ogg" is caught by
     * AUDIO_MIMES and gets 3.
     */
    private static int getType(String mimeType) {
        if (Document.MIME_TYPE_DIR.equals(mimeType)) {
            return 0;
        } else if (MimePredicate.mimeMatches(MimePredicate.IMAGE_MIMES, mimeType)) {
            return 1;
        } else if (MimePredicate.mimeMatches(MimePredicate.VIDEO_MIMES, mimeType)) {
            return 2;
        } else if (MimePredicate.mimeMatches(MimePredicate.AUDIO_MIMES, mimeType)) {
            return 3;
        } else if (MimePredicate.mimeMatches(MimePredicate.ARCHIVE_MIMES, mimeType)) {
            return 4;
        } else if (MimePredicate.mimeMatches(MimePredicate.APK_MIMES, mimeType)) {
            return 5;
        } else if (MimePredicate.mimeMatches(MimePredicate.DOCUMENT_MIMES, mimeType)) {
            return 6;
        }
        return 7;
    }
}
