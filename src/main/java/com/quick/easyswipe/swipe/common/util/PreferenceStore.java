/*
 * A singleton over the private "easy_swipe" SharedPreferences file that stores and reads strings.
 */
package com.quick.easyswipe.swipe.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The swipe panel's own preferences.
 */
public class PreferenceStore {
    private static PreferenceStore instance;
    private final SharedPreferences preferences;

    private PreferenceStore(Context context) {
        // Taking the application context keeps no Activity alive; only the first caller's context
        // is ever used.
        preferences = context.getApplicationContext().getSharedPreferences("easy_swipe", Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceStore getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceStore(context);
        }
        return instance;
    }

    public void putString(String key, String value) {
        // apply writes to disk asynchronously, but a following getString already sees the new
        // value in memory.
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        // A missing key reads as an empty string, not null.
        return preferences.getString(key, "");
    }
}
