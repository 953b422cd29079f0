package com.quick.easyswipe.swipe.common.util;

import android.content.Context;
import android.content.Intent;

public class ComponentHelper {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The launcher activity of the package, or null when it has none.
     */
    public static String getClassName(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }
}
