/*
 * A global, mutable debug switch, off unless code sets it at runtime.
 */
package com.quick.easyswipe.swipe.common;

public class AppConfig {
    public static boolean DEBUG = false;
}
