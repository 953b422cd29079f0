/*
 * Receives the swipe panel's FrameLayout when it is shown, and a call when it is hidden.
 */
package com.quick.easyswipe.callback;

import android.widget.FrameLayout;

public interface EasySwipeViewCallback {
    void swipeViewShown(FrameLayout view);

    void swipeViewHidden();
}
