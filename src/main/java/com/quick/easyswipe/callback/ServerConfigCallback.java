/*
 * Answers the swipe panel's feature switches. It also supplies one long delay value and one int
 * size type.
 */
package com.quick.easyswipe.callback;

public interface ServerConfigCallback {
    boolean defaultEasySwipeOn();

    boolean blankClickCancelable();

    boolean needDisplaySelf();

    boolean needHideInRecent();

    long delayedCloseSwipeViewTimeMillis();

    int catchViewSizeType();

    boolean enableSwipeSetting();

    boolean enableFlashLight();

    boolean enableBluetooth();

    boolean enableScaleAnimation4Touch();
}
