/*
 * Stand-in for Vitamio's Log (not to be had here): hands on to android.util.Log.
 */
package io.vov.vitamio.utils;

public class Log {
    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }
}
