/*
 * Reads the size and use of the primary external storage and the metrics of an activity's default
 * display.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.util;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Map;

public class SystemInfoUtil {

    /** "total_size" and "used_size" of the primary storage, in bytes. */
    public static Map<String, Long> getTotalAndUsedSize(Context context) {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        long total = statFs.getTotalBytes();
        Map<String, Long> map = new HashMap<>();
        map.put("total_size", total);
        // Available bytes count only what apps may use, so space the system reserves is counted as
        // used.
        map.put("used_size", total - statFs.getAvailableBytes());
        return map;
    }

    public static DisplayMetrics getScreenMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Fills a fresh metrics object from the activity's window manager on each call.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}
