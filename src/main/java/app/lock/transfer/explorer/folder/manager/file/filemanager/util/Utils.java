/*
 * Small helpers for activity state, for checking whether an intent can be resolved, and for
 * grouping recent files by kind of file and by day.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.format.DateUtils;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;

public class Utils {

    public static boolean isActivityAlive(Activity activity) {
        // Null-safe. A finishing activity counts as gone too, so callers skip UI work on it.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        // Only activities that accept the default category match, as startActivity would resolve
        // them. False means starting the intent would find no activity.
        return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    /** What the files of a recent-files group are called: images, videos, audios or files. */
    public static String getMimeStringType(String mimeType) {
        // Matched by prefix of the type, so "image/png" gives "images" and "application/pdf" falls
        // through to "files". The type must not be null.
        if (mimeType.startsWith("image")) {
            return "images";
        } else if (mimeType.startsWith("video")) {
            return "videos";
        } else if (mimeType.startsWith("audio")) {
            return "audios";
        }
        return "files";
    }

    /** The background of a recent-files group, one colour per kind of file. */
    public static int getMimeBackground(String mimeType) {
        // Uses the same prefix order as getMimeStringType, so a group's label and background
        // always agree.
        if (mimeType.startsWith("image")) {
            return R.drawable.bg_file_log_image;
        } else if (mimeType.startsWith("video")) {
            return R.drawable.bg_file_log_video;
        } else if (mimeType.startsWith("audio")) {
            return R.drawable.bg_file_log_audio;
        }
        return R.drawable.bg_file_log_file;
    }

    /** A time header of the recent files: today, yesterday, or the date. */
    public static String convertTime2String(Context context, long time) {
        if (DateUtils.isToday(time)) {
            return context.getString(R.string.file_log_today);
        } else if (DateUtils.isToday(time + DateUtils.DAY_IN_MILLIS)) {
            return context.getString(R.string.file_log_yesterday);
        }
        // Other days show the date with its year, formatted for the context's locale.
        return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }
}
