package app.lock.transfer.explorer.folder.manager.file.filemanager.util;

import android.content.Context;

public class ApiUtilHelper {

    /** The app's version code, or 0 when it cannot be read. */
    public static int getApkVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
