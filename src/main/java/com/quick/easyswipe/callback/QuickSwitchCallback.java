/*
 * Host hooks for opening the settings screen and for choosing a custom flashlight.
 */
package com.quick.easyswipe.callback;

public interface QuickSwitchCallback {
    void openSettingActivity();

    boolean useCustomFlashlight();
}
