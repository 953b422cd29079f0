package app.lock.transfer.explorer.folder.manager.file.filemanager.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preference files: user settings and running statistics, each in a shared and a local
 * file.
 */
public class SharedPreferenceUtil {

    public static SharedPreferences getSettingShared(Context context) {
        return context.getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getLocalSettingShared(Context context) {
        return context.getSharedPreferences("local_setting", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getStatShared(Context context) {
        return context.getSharedPreferences("stat", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getLocalStatShared(Context context) {
        return context.getSharedPreferences("local_stat", Context.MODE_PRIVATE);
    }
}
