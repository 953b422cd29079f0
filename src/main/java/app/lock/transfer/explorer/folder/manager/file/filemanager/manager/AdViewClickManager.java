/*
 * Shows a full-screen transparent window for a set time after an ad click, so touches land on it
 * instead of the screen below. One shared instance keeps at most one such window up. A main-thread
 * timer removes the window and clears the field, which lets the next call show a new one.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.manager;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import app.lock.transfer.explorer.folder.manager.file.filemanager.FMApplication;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.PermissionUtil;

/**
 * After an ad click, lays a clear view over the screen that takes every touch for the given
 * time, so the user does not tap the ad again by mistake.
 */
public class AdViewClickManager {

    private static AdViewClickManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private View clickView;

    /**
     * Created on first use; synchronized so two threads cannot each make one.
     */
    public static synchronized AdViewClickManager getInstance() {
        if (instance == null) {
            instance = new AdViewClickManager();
        }
        return instance;
    }

    public void showAdClickView(long blockTime) {
        final Context context = FMApplication.getInstance();
        // Returns at once while a window is already up, or when the app may not draw over other
        // apps.
        if (clickView != null || !PermissionUtil.allowAlertWindowPermission(context)) {
            return;
        }
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Android O and later allow only TYPE_APPLICATION_OVERLAY for this; older versions use
        // TYPE_PHONE. NOT_FOCUSABLE keeps key focus away from this window.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        clickView = new View(context);
        // A clickable view consumes every touch it gets, so nothing under it is hit.
        clickView.setClickable(true);
        windowManager.addView(clickView, params);
        // Runs on the main looper blockTime milliseconds later. Clearing clickView afterwards is
        // what lets showAdClickView run again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                windowManager.removeView(clickView);
                clickView = null;
            }
        }, blockTime);
    }
}
