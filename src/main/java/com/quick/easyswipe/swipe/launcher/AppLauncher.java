/*
 * Starts another app from a package name and returns whether the start call went through. The
 * calendar package is instead opened on the calendar's time view at the current moment. Failures
 * are caught and returned as false rather than thrown.
 */
package com.quick.easyswipe.swipe.launcher;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.quick.easyswipe.swipe.common.AppConfig;
import com.quick.easyswipe.swipe.AppItem;

/**
 * 功能：启动APK等操作
 * 项目名称：EasySwipe
 */
public class AppLauncher {
    public static boolean launch(Context context, AppItem appItem) {
        return launch(context, appItem.getPackageName());
    }
//精确匹配
    public static boolean launch(Context context, String packageName) {
        if (context == null) {
            return false;
        }
        boolean ret = false;
        try {
            // TextUtils.equals tolerates a null name, which then falls through to the
            // launch-intent branch.
            if (TextUtils.equals(packageName, "com.android.calendar")) {
                ret = openCalendar(context);
            } else {
                // Any exception from the lookup or from startActivity is caught below, leaving ret
                // false.
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                context.startActivity(intent);
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (com.quick.easyswipe.swipe.common.AppConfig.DEBUG) {
            Log.v("easy-swipe", "launch: " + ret);
        }
        return ret;
    }

    private static boolean openCalendar(Context mContext) {
        boolean ret = false;
        try {
            Uri.Builder builder = android.provider.CalendarContract.CONTENT_URI.buildUpon();
            builder.appendPath("time");
            // Appends the current epoch milliseconds as the last path segment, so the calendar
            // opens at now.
            ContentUris.appendId(builder, System.currentTimeMillis());
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setData(builder.build());
            mContext.startActivity(intent);
            ret = true;
        } catch (Exception ignored) {

        }
        return ret;
    }

}
