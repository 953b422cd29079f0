/*
 * A static front for SwipeManager's single instance. init hands it the Application, and the
 * setters store callbacks on it. The start, stop and toggle methods control SwipeService through
 * the context that SwipeManager holds. Each of those service methods does nothing while that
 * context is null.
 */
package com.quick.easyswipe;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.quick.easyswipe.callback.EasySwipeViewCallback;
import com.quick.easyswipe.callback.QuickSwitchCallback;
import com.quick.easyswipe.callback.ServerConfigCallback;
import com.quick.easyswipe.swipe.SwipeConfig;
import com.quick.easyswipe.swipe.SwipeManager;
import com.quick.easyswipe.swipe.service.SwipeService;

/**
 * The host app's entry to the swipe panel.
 */
public class EasySwipe {

    public static void init(Application application) {
        SwipeManager.getInstance().init(application);
    }

    public static void setQuickSwitchCallback(QuickSwitchCallback callback) {
        SwipeManager.getInstance().setQuickSwitchCallback(callback);
    }

    public static void setEasySwipeViewCallback(EasySwipeViewCallback callback) {
        SwipeManager.getInstance().setEasySwipeViewCallback(callback);
    }

    public static void setServerConfigCallback(ServerConfigCallback callback) {
        SwipeManager.getInstance().setServerConfigCallback(callback);
    }

    /**
     * Starts the swipe service when swipe is on.
     */
    public static void tryStartService() {
        Context context = SwipeManager.getInstance().getGlobalContext();
        // Also returns when SwipeConfig.defaultEasySwipeOn() is false. In that case
        // toggleEasySwipe(true) starts nothing.
        if (context == null || !SwipeConfig.defaultEasySwipeOn()) {
            return;
        }
        try {
            // A failure is only printed, so callers cannot tell whether the service started.
            context.startService(new Intent(context, SwipeService.class));
        } catch (Exception e) {
            // Android 8+ refuses to start a service while the app is in the background.
            e.printStackTrace();
        }
    }

    /**
     * From a screen the user sees: asks for the overlay permission (Android 6+) when it is
     * missing, then starts the service.
     */
    public static void tryStartService26() {
        Context context = SwipeManager.getInstance().getGlobalContext();
        if (context != null && Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(context)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
            // The settings screen opens in a new task because the context may not be an Activity.
            // The start below runs at once, without waiting for the user's choice.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        tryStartService();
    }

    public static void toggleEasySwipe(boolean on) {
        if (on) {
            tryStartService();
        } else {
            stopService();
        }
    }

    /**
     * Unlike starting, stopping is not gated by defaultEasySwipeOn.
     */
    public static void stopService() {
        Context context = SwipeManager.getInstance().getGlobalContext();
        if (context != null) {
            context.stopService(new Intent(context, SwipeService.class));
        }
    }

    public static void hideSwipeView() {
        // Calls SwipeService directly, without the context check that the other calls make.
        SwipeService.hide();
    }
}
