/*
 * Runs as a sticky service that puts a plain View overlay at the bottom-left screen edge. When a
 * touch there moves beyond the touch slop, it inflates a full-screen overlay panel with tool,
 * favorite and recent-app menus, in the order SwipeManager lists them. LauncherDataLoader supplies
 * the tool, favorite and all-app lists through the bind callbacks, which replace the fields
 * wholesale. The panel reads those fields only while it is being built, so changes show the next
 * time it opens. A static instance lets other code close the panel through hide. Tool taps toggle
 * the flashlight or ringer in place or open another screen, and app taps launch the app and close
 * the panel.
 */
package com.quick.easyswipe.swipe.service;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quick.easyswipe.R;
import com.quick.easyswipe.callback.EasySwipeViewCallback;
import com.quick.easyswipe.callback.QuickSwitchCallback;
import com.quick.easyswipe.permission.RuntimePermissionDialogActivity;
import com.quick.easyswipe.swipe.AppItem;
import com.quick.easyswipe.swipe.FunctionItem;
import com.quick.easyswipe.swipe.LauncherDataLoader;
import com.quick.easyswipe.swipe.SwipeConfig;
import com.quick.easyswipe.swipe.SwipeManager;
import com.quick.easyswipe.swipe.ToolItem;
import com.quick.easyswipe.swipe.common.flashlight.FlashlightManager;
import com.quick.easyswipe.swipe.common.toggle.MuteStateManager;
import com.quick.easyswipe.swipe.common.util.AppInstallChecker;
import com.quick.easyswipe.swipe.item.RecentAppStore;
import com.quick.easyswipe.swipe.launcher.AppLauncher;
import com.quick.easyswipe.type.MenuType;

import java.util.ArrayList;

/**
 * Keeps the catch area at the screen's edge and opens the swipe panel over the current screen
 * when it is swiped.
 */
public class SwipeService extends Service implements LauncherDataLoader.LauncherCallback {
    /**
     * Width and height in dp of the catch area, indexed by SwipeConfig.catchViewSizeType: 0 gives
     * 16 by 120, and 2 gives 32 by 240.
     */
    private static final int[][] CATCH_SIZES_DP = {{16, 120}, {24, 180}, {32, 240}};
    /**
     * Set in onCreate and cleared in onDestroy, so hide does nothing while no service is running.
     */
    private static SwipeService instance;

    /**
     * A main-looper handler, used to move the all-apps list onto the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WindowManager windowManager;
    private View catchView;
    private View swipeView;
    private ArrayList<ToolItem> tools = new ArrayList<>();
    private ArrayList<AppItem> favorites = new ArrayList<>();
    private ArrayList<AppItem> allApps = new ArrayList<>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The loader may be null; then no data is loaded and the tool and app lists stay empty.
        LauncherDataLoader loader = SwipeManager.getInstance().setLauncher(this);
        if (loader != null) {
            loader.loadData();
        }
        addCatchView();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // not read.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Removing the panel first also sends the swipeViewHidden callback when a panel was
        // showing.
        hideSwipeView();
        // catchView is null when adding it failed, so there is nothing to remove.
        if (catchView != null) {
            windowManager.removeView(catchView);
            catchView = null;
        }
        instance = null;
        super.onDestroy();
    }

    public static void hide() {
        if (instance != null) {
            instance.hideSwipeView();
        }
    }

    private WindowManager.LayoutParams overlayParams(int width, int height) {
        // From API 26 app overlays must use TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE leaves key input to the app underneath, and TRANSLUCENT lets the
        // overlay have transparent pixels.
        return new WindowManager.LayoutParams(width, height, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
    }

    private void addCatchView() {
        // The size type is clamped into 0..2, so -1 uses the smallest size and 5 the largest.
        int[] size = CATCH_SIZES_DP[Math.max(0, Math.min(SwipeConfig.catchViewSizeType(), CATCH_SIZES_DP.length - 1))];
        float density = getResources().getDisplayMetrics().density;
        // dp are scaled to pixels: at a density of 2.0, type 0 becomes 32 by 240 pixels.
        WindowManager.LayoutParams params = overlayParams((int) (size[0] * density), (int) (size[1] * density));
        params.gravity = Gravity.LEFT | Gravity.BOTTOM;
        catchView = new View(this);
        // Movement must exceed the system touch slop, so a plain tap on the edge does not open the
        // panel.
        final int slop = ViewConfiguration.get(this).getScaledTouchSlop();
        catchView.setOnTouchListener(new View.OnTouchListener() {
            private float downX, downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Raw coordinates measure the finger against the screen rather than against the
                // small catch view.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getRawX();
                    downY = event.getRawY();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
                    // Opens once per swipe, since swipeView is non-null while the panel shows. For
                    // example, with a 16 px slop, a move 12 px right and 12 px up gives about 17
                    // px and opens it.
                    if (swipeView == null && Math.hypot(event.getRawX() - downX, event.getRawY() - downY) > slop) {
                        showSwipeView();
                    }
                }
                // Consuming every event keeps this gesture's MOVE and UP events coming after DOWN.
                return true;
            }
        });
        try {
            windowManager.addView(catchView, params);
        } catch (Exception e) {
            // No overlay permission: there is no catch area until swipe is turned on again.
            catchView = null;
        }
    }

    private void showSwipeView() {
        // The panel is built anew each time, so its menus reflect the lists as they are at this
        // moment.
        View view = LayoutInflater.from(this).inflate(R.layout.swipe_view_panel, null);
        LinearLayout menus = (LinearLayout) view.findViewById(R.id.swipe_menus);
        // Menus appear in SwipeManager's order; MENU_FUNCTION adds nothing here.
        for (MenuType.MenuItem menuItem : SwipeManager.getInstance().getMenuItems()) {
            switch (menuItem) {
                case MENU_TOOLS:
                    GridLayout toolsGrid = addMenu(menus, R.string.swipe_menu_tools);
                    for (ToolItem tool : tools) {
                        // Tools show only their title, with no icon.
                        addItem(toolsGrid, tool.title, null).setOnClickListener(toolClick(tool));
                    }
                    break;
                case MENU_FAVORITE:
                    addApps(addMenu(menus, R.string.swipe_menu_favorite), favorites);
                    break;
                case MENU_RECENT:
                    addApps(addMenu(menus, R.string.swipe_menu_recent), RecentAppStore.getRecentApps());
                    break;
                default:
                    break;
            }
        }
        // Taps reaching the root, outside any item, close the panel when the config allows it;
        // with no config callback they do.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SwipeConfig.blankClickCancelable()) {
                    hideSwipeView();
                }
            }
        });
        try {
            windowManager.addView(view, overlayParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } catch (Exception e) {
            // If the window cannot be added, swipeView stays null, so the next swipe tries again
            // and no shown callback fires.
            return;
        }
        // swipeView is set only after addView succeeds, which the touch listener and hideSwipeView
        // rely on.
        swipeView = view;
        EasySwipeViewCallback callback = SwipeManager.getInstance().getEasySwipeViewCallback();
        if (callback != null) {
            // The host receives the panel's swipe_ad_container frame once the panel is on screen.
            callback.swipeViewShown((FrameLayout) view.findViewById(R.id.swipe_ad_container));
        }
    }

    private void hideSwipeView() {
        // A second call finds null and returns, so swipeViewHidden fires at most once per shown
        // panel.
        if (swipeView == null) {
            return;
        }
        windowManager.removeView(swipeView);
        swipeView = null;
        EasySwipeViewCallback callback = SwipeManager.getInstance().getEasySwipeViewCallback();
        if (callback != null) {
            callback.swipeViewHidden();
        }
    }

    private GridLayout addMenu(LinearLayout menus, int titleRes) {
        TextView title = new TextView(this);
        title.setText(titleRes);
        menus.addView(title);
        GridLayout grid = new GridLayout(this);
        // Four items per row.
        grid.setColumnCount(4);
        menus.addView(grid);
        return grid;
    }

    private TextView addItem(GridLayout grid, String title, BitmapDrawable icon) {
        TextView item = new TextView(this);
        item.setText(title);
        item.setGravity(Gravity.CENTER);
        item.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        // The padding is in pixels, not dp.
        item.setPadding(8, 8, 8, 8);
        grid.addView(item);
        return item;
    }

    private void addApps(GridLayout grid, ArrayList<AppItem> apps) {
        for (final AppItem app : apps) {
            // Apps without an icon bitmap get no drawable above their title.
            BitmapDrawable icon = app.icon == null ? null : new BitmapDrawable(getResources(), app.icon);
            addItem(grid, app.title, icon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppLauncher.launch(SwipeService.this, app);
                    hideSwipeView();
                }
            });
        }
    }

    private View.OnClickListener toolClick(final ToolItem tool) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped view is passed on so the mute tool can relabel itself.
                runTool(tool, (TextView) v);
            }
        };
    }

    private void runTool(ToolItem tool, TextView view) {
        String action = tool.action;
        // Actions are matched against string resources, so a ToolItem's action must equal one of
        // those texts to get its special handling.
        if (TextUtils.equals(action, getString(R.string.swipe_flash))) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Without camera permission, a dialog activity asks for it and the panel closes;
                // the tool must be tapped again after granting.
                RuntimePermissionDialogActivity.startActivity(this, Manifest.permission.CAMERA);
                hideSwipeView();
            } else {
                FlashlightManager.getInstance().onAndOff(this);
                // isOpen is read after the toggle, so the toast states the new torch state; if the
                // toggle threw, it reports the unchanged one.
                AppInstallChecker.swipeToast(this, getString(FlashlightManager.getInstance().isOpen() ? R.string.swipe_flash_on : R.string.swipe_flash_off));
            }
        } else if (TextUtils.equals(action, getString(R.string.swipe_mute))) {
            // The panel stays open, and the tapped item is relabeled with the new ringer state.
            MuteStateManager.getInstance(this).toggle(this);
            view.setText(MuteStateManager.getInstance(this).getTitleState(this));
        } else if (TextUtils.equals(action, getString(R.string.swipe_swipesetting))) {
            QuickSwitchCallback callback = SwipeManager.getInstance().getQuickSwitchCallback();
            if (callback != null) {
                callback.openSettingActivity();
            }
            // The panel closes whether or not a callback is set.
            hideSwipeView();
        } else {
            try {
                // Every other action opens a system screen chosen by systemScreen;
                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service.
                startActivity(new Intent(systemScreen(action)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Exception e) {
                e.printStackTrace();
            }
            hideSwipeView();
        }
    }

    /**
     * Maps a tool action to an intent action; any action not listed falls back to the main
     * settings screen.
     */
    private String systemScreen(String action) {
        if (TextUtils.equals(action, getString(R.string.swipe_wifi))) {
            return Settings.ACTION_WIFI_SETTINGS;
        } else if (TextUtils.equals(action, getString(R.string.swipe_data))) {
            // The data tool opens the data roaming settings screen.
            return Settings.ACTION_DATA_ROAMING_SETTINGS;
        } else if (TextUtils.equals(action, getString(R.string.swipe_camere))) {
            return MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA;
        } else if (TextUtils.equals(action, getString(R.string.swipe_flightmode))) {
            return Settings.ACTION_AIRPLANE_MODE_SETTINGS;
        } else if (TextUtils.equals(action, getString(R.string.swipe_bluetooth))) {
            return Settings.ACTION_BLUETOOTH_SETTINGS;
        }
        return Settings.ACTION_SETTINGS;
    }

    @Override
    public void bindAllApps(final ArrayList<AppItem> arrayList) {
        // Posted to the main looper, so allApps is replaced on the UI thread whatever thread the
        // loader calls from.
        handler.post(new Runnable() {
            @Override
            public void run() {
                allApps = arrayList;
            }
        });
    }

    @Override
    public void bindFavorites(ArrayList<AppItem> arrayList) {
        // Assigned on the calling thread; a panel already showing keeps its items, and the next
        // one uses this list.
        favorites = arrayList;
    }

    @Override
    public void bindFinish() {
    }

    @Override
    public void bindFunction(ArrayList<FunctionItem> arrayList) {
    }

    @Override
    public void bindStart() {
    }

    @Override
    public void bindSwitch(ArrayList<ToolItem> arrayList) {
        // Replaces the tool list used by the next panel that is built.
        tools = arrayList;
    }
}
