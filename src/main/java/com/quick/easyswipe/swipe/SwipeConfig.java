/*
 * Each getter reads the callback again from the SwipeManager singleton, so a callback set or
 * replaced later takes effect on the next read. Only defaultEasySwipeOn and needDisplaySelf
 * default to false, and catchViewSizeType defaults to 0.
 */
package com.quick.easyswipe.swipe;

import com.quick.easyswipe.callback.ServerConfigCallback;

/**
 * The host app's ServerConfigCallback answers, with defaults while none is set.
 */
public class SwipeConfig {

    private static ServerConfigCallback callback() {
        return SwipeManager.getInstance().getServerConfigCallback();
    }

    public static boolean defaultEasySwipeOn() {
        // The && short-circuit keeps the second callback() call from running when there is none.
        return callback() != null && callback().defaultEasySwipeOn();
    }

    public static boolean blankClickCancelable() {
        // With no callback, || returns true before the callback is touched, so blank taps close
        // the panel.
        return callback() == null || callback().blankClickCancelable();
    }

    public static boolean needDisplaySelf() {
        return callback() != null && callback().needDisplaySelf();
    }

    public static int catchViewSizeType() {
        // 0 selects the smallest catch area in SwipeService's size table, 16 by 120 dp.
        return callback() == null ? 0 : callback().catchViewSizeType();
    }

    public static boolean enableSwipeSetting() {
        return callback() == null || callback().enableSwipeSetting();
    }

    public static boolean enableFlashLight() {
        return callback() == null || callback().enableFlashLight();
    }

    public static boolean enableBluetooth() {
        return callback() == null || callback().enableBluetooth();
    }
}
