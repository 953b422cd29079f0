package com.quick.easyswipe.swipe.common;

import android.content.Intent;

/**
 * Common part of panel entries: the title and itemType (1 app, 2 tool).
 */
public class BaseItem {
    public String title;
    public int itemType;

    public static String getPackageName(Intent intent) {
        if (intent == null) {
            return null;
        }
        if (intent.getComponent() != null) {
            return intent.getComponent().getPackageName();
        }
        return intent.getPackage();
    }
}
