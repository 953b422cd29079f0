package app.lock.transfer.explorer.folder.manager.file.filemanager.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;

import app.lock.transfer.explorer.folder.manager.file.filemanager.FMApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text for sizes, times and apps. Sizes count in units of 1024.
 */
public class StringUtils {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static String FormetFileSize(long size) {
        return FileUtil.FormetFileSize(size);
    }

    private static int unitIndex(double size) {
        int unit = 0;
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        return unit;
    }

    private static double scaled(double size) {
        return size / Math.pow(1024, unitIndex(size));
    }

    /** The number part of a size, one decimal: 1536 gives "1.5" (see getUnitString). */
    public static String formatSize(long size) {
        return String.format(Locale.US, "%.1f", scaled(size));
    }

    /** The number part of a size with up to three digits: "1.50", "15.0", "150". */
    public static String formatSize3(float size) {
        double value = scaled(size);
        return String.format(Locale.US, value < 10 ? "%.2f" : value < 100 ? "%.1f" : "%.0f", value);
    }

    /** The unit part of a size: 1536 gives "KB". */
    public static String getUnitString(float size) {
        return UNITS[unitIndex(size)];
    }

    /** A size with two decimals and its unit: 1536 gives "1.50 KB". */
    public static String valueToDiskSize(long size) {
        return String.format(Locale.US, "%.2f %s", scaled(size), UNITS[unitIndex(size)]);
    }

    /** A size with one decimal and its unit: 1536 gives "1.5 KB". */
    public static String valueToDiskSizeOneDot(long size) {
        return String.format(Locale.US, "%.1f %s", scaled(size), UNITS[unitIndex(size)]);
    }

    public static String getTimeString(long time) {
        return getTimeString(time, "yyyy-MM-dd HH:mm");
    }

    public static String getTimeString(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    public static String getDateStringFromLong(long time) {
        return getTimeString(time, "yyyy-MM-dd");
    }

    /** The weekday in the application's language. */
    public static String getWeekString(long time, String pattern, FMApplication application) {
        return new SimpleDateFormat(pattern, application.getResources().getConfiguration().locale).format(new Date(time));
    }

    /** Milliseconds as {hours, minutes}. */
    public static long[] getHMStringByTime(long time) {
        long minutes = time / 60000;
        return new long[]{minutes / 60, minutes % 60};
    }

    /** The label of an apk file's app, or the file name when the archive cannot be read. */
    public static String getApkName(Context context, String path) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(path, 0);
        if (info != null && info.applicationInfo != null) {
            ApplicationInfo app = info.applicationInfo;
            app.sourceDir = path;
            app.publicSourceDir = path;
            return String.valueOf(app.loadLabel(pm));
        }
        return new File(path).getName();
    }

    /** The installed app's label, or null when it is not installed. */
    public static String getNameByPackage(Context context, String packageName) {
        try {
            return FileUtil.getAppNameByPackage(context, packageName);
        } catch (Exception e) {
            return null;
        }
    }

    public static Drawable getPackageIcon(Context context, String packageName) {
        return AppUtil.getPackageIcon(context, packageName);
    }

    /** Drops control characters, so a name reads on one line. */
    public static String filter(String text) {
        return text == null ? "" : text.replaceAll("\\p{Cntrl}", "");
    }

    public static Uri getGooglePlayUri(String packageName) {
        return Uri.parse("market://details?id=" + packageName);
    }
}
