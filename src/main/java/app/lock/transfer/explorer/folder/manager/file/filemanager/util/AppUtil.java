package app.lock.transfer.explorer.folder.manager.file.filemanager.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AppUtil {

    private static final String[] ADMOB_NATIVE_IDS = {"ca-app-pub-0000000000000000/0000000000"};
    private static final String[] ADMOB_BANNER_IDS = {"ca-app-pub-0000000000000000/0000000000"};

    public static float dpToPx(float dp, Resources resources) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    /** One of the placement's native ad unit ids, picked at random. */
    public static String getAdmobNativeRandomAdId(Context context, String placement) {
        return ADMOB_NATIVE_IDS[new Random().nextInt(ADMOB_NATIVE_IDS.length)];
    }

    /** One of the placement's banner ad unit ids, picked at random. */
    public static String getAdmobBannerRandomAdId(Context context, String placement) {
        return ADMOB_BANNER_IDS[new Random().nextInt(ADMOB_BANNER_IDS.length)];
    }

    /** Package name to label of every installed app. */
    public static Map<String, String> getInstalledAppMap(Context context) {
        Map<String, String> map = new HashMap<>();
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> apps = pm.getInstalledApplications(0);
        for (ApplicationInfo app : apps) {
            map.put(app.packageName, String.valueOf(app.loadLabel(pm)));
        }
        return map;
    }

    /**
     * The path below the search root it lies in, e.g. "/Android/data/a.b/cache" for
     * "/storage/emulated/0/Android/data/a.b/cache"; the full path when it lies in none.
     */
    public static String getAppRootDirFromFullPath(List<String> searchPathList, String fullPath) {
        for (String search : searchPathList) {
            if (fullPath.startsWith(search)) {
                return fullPath.substring(search.length());
            }
        }
        return fullPath;
    }

    /** The app's icon, or null when the package is not installed. */
    public static Drawable getPackageIcon(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (Exception e) {
            return null;
        }
    }
}
