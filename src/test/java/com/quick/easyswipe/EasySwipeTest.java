/*
 * Robolectric tests that drive the swipe feature through the app's own classes, with system
 * services shadowed. setUpApp prepares each test, installApp registers launcher apps in the shadow
 * package manager, and swipe fakes an edge drag on the service's catch window and returns the
 * single window that the drag adds. The first test turns swipe on from SettingActivity, starts
 * SwipeService from the captured intent, uses the panel's tiles, then switches swipe off and
 * checks that the window count drops back to where it began. The second starts the service from
 * the stored preference and closes the panel in three ways. The third covers favourite storage and
 * app labels.
 */
package com.quick.easyswipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.SettingActivity;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.SharedPreferenceUtil;

import com.quick.easyswipe.swipe.AppItem;
import com.quick.easyswipe.swipe.item.AppItemStorage;
import com.quick.easyswipe.swipe.service.SwipeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;

/** The swipe panel, switched on and off from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class EasySwipeTest {

    /**
     * Installs an enabled package with the given label, then adds its activity with a
     * MAIN/LAUNCHER filter so that launcher queries, such as the resolveActivity call in the third
     * test, find it.
     */
    private static void installApp(Application app, String packageName, String activity, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName component = new ComponentName(packageName, activity);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /**
     * Depth-first search for the first TextView whose text matches exactly; contentEquals compares
     * characters, so styled text matches too. Gives null when nothing matches, and the caller's
     * performClick then throws, which fails the test.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Application setUpApp() {
        Application app = RuntimeEnvironment.getApplication();
        // Makes Settings.canDrawOverlays report true under Robolectric, before any code asks for
        // overlay permission.
        ShadowSettings.setCanDrawOverlays(true);
        // An unbindable action makes Robolectric's bindService for that action fail at once, so
        // the SDK's advertising-id bind never connects.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        return app;
    }

    /** The next SwipeService start, passing over the SDK's advertising-id lookups; null when none. */
    private static Intent nextSwipeServiceStart(Application app) {
        Intent start;
        // Implicit starts carry no component and are dropped; the loop stops at the first explicit
        // start or when the queue is empty.
        do {
            start = shadowOf(app).getNextStartedService();
        } while (start != null && start.getComponent() == null);
        return start;
    }

    private static View swipe(ShadowWindowManagerImpl windows, View catchView) {
        int before = windows.getViews().size();
        // MotionEvent.obtain takes downTime, eventTime, action, x, y and meta state: a press at
        // x=2 near the left edge, then a move 10 ms later to (200, 560), which is 198 px right and
        // 40 px up.
        catchView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, 600, 0));
        catchView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 560, 0));
        // Exactly one new window must appear. Because it is appended, it sits at index before, the
        // old size.
        assertEquals(before + 1, windows.getViews().size());
        return windows.getViews().get(before);
    }

    @Test
    public void settingsSwitchStartsThePanelThatLaunchesAppsAndRunsTools() throws Exception {
        Application app = setUpApp();
        installApp(app, "com.android.settings", "com.android.settings.Settings", "Phone settings");
        installApp(app, "com.example.notes", "com.example.notes.Main", "Notes");
        long now = System.currentTimeMillis();
        // A daily usage record for notes, last used one second ago, so the app's recent-app lookup
        // has an entry and the panel can show "Notes".
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.example.notes")
                        .setFirstTimeStamp(now - 60000).setLastTimeStamp(now - 1000).setLastTimeUsed(now - 1000).build());

        // setup() runs create, start and resume, so the switch is laid out and clickable.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.swipe_switch).performClick();
        Intent start = nextSwipeServiceStart(app);
        assertEquals(SwipeService.class.getName(), start.getComponent().getClassName());
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE));
        // Windows that exist before the service is built; index screens is therefore the first
        // window the service adds, and swipe uses it as the catch view.
        int screens = windows.getViews().size();
        // The captured start intent is passed on, and startCommand runs onStartCommand with flags
        // 0 and startId 1.
        ServiceController<SwipeService> controller = Robolectric.buildService(SwipeService.class, start).create().startCommand(0, 1);
        View panel = swipe(windows, windows.getViews().get(screens));
        assertNotNull(findText(panel, "Wi-Fi"));
        assertNotNull(findText(panel, "Notes"));
        assertNotNull(panel.findViewById(R.id.swipe_ad_container));

        findText(panel, "Sound on").performClick();
        // Robolectric's ringer starts in normal mode, so silent here can only come from the tile's
        // click, and the tile's label then changes to "Muted".
        assertEquals(AudioManager.RINGER_MODE_SILENT, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
        assertNotNull(findText(panel, "Muted"));

        findText(panel, "Phone settings").performClick();
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.settings.Settings", launched.getComponent().getClassName());
        // Launching an app must also remove the panel window.
        assertFalse(windows.getViews().contains(panel));

        settings.findViewById(R.id.swipe_switch).performClick();
        // A second click switches swipe off, which shows up as a stopService call for
        // SwipeService.
        assertEquals(SwipeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Robolectric does not destroy a service when it is stopped, so onDestroy is run by hand;
        // the next check then confirms that it removes every window the service added.
        controller.destroy();
        assertEquals(screens, windows.getViews().size());
        // Runs whatever work is still queued on the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void swipeStaysOffUntilSwitchedOnAndThePanelClosesOnATapOutsideOrHideSwipeView() throws Exception {
        Application app = setUpApp();
        // With swipe not yet switched on, no explicit service start may be queued.
        assertNull(nextSwipeServiceStart(app));
        // commit writes synchronously, so tryStartService already reads swipe_status as true.
        SharedPreferenceUtil.getSettingShared(app).edit().putBoolean("swipe_status", true).commit();
        EasySwipe.tryStartService();
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE));
        // Only onCreate runs here, so the catch window must come from creation alone; it is taken
        // as the last window added.
        Robolectric.buildService(SwipeService.class, nextSwipeServiceStart(app)).create();
        View catchView = windows.getViews().get(windows.getViews().size() - 1);

        View panel = swipe(windows, catchView);
        findText(panel, "Wi-Fi").performClick();
        // The Wi-Fi tile opens the system Wi-Fi settings and closes the panel.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(windows.getViews().contains(panel));

        panel = swipe(windows, catchView);
        // A click on the panel's root view, outside its tiles, must close it.
        panel.performClick();
        assertFalse(windows.getViews().contains(panel));

        panel = swipe(windows, catchView);
        // hideSwipeView is static, so it reaches the panel without a handle on the service.
        EasySwipe.hideSwipeView();
        assertFalse(windows.getViews().contains(panel));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aFavouriteWithABangInItsLabelIsKeptAndAGonePackageTakesItsActivityLabel() {
        Application app = setUpApp();
        // The "!" in the label is part of what is checked: the entry must survive the save and
        // load round trip.
        installApp(app, "com.example.notes", "com.example.notes.Main", "Notes!");
        ResolveInfo notes = app.getPackageManager().resolveActivity(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.notes"), 0);
        ArrayList<AppItem> favourites = new ArrayList<>();
        favourites.add(new AppItem(app.getPackageManager(), notes));
        // Saves a list of one favourite, and the read-back must contain exactly that one entry.
        AppItemStorage.setItemAppSPData(favourites, app);
        assertEquals(1, AppItemStorage.getItemAppSPData(app).size());

        // A ResolveInfo for a package that is never installed, so the package manager can't supply
        // a label and the title must come from the ResolveInfo's own nonLocalizedLabel.
        ResolveInfo gone = new ResolveInfo();
        gone.activityInfo = new ActivityInfo();
        gone.activityInfo.name = "com.example.gone.Main";
        gone.activityInfo.packageName = "com.example.gone";
        gone.activityInfo.applicationInfo = new ApplicationInfo();
        gone.activityInfo.applicationInfo.packageName = "com.example.gone";
        gone.nonLocalizedLabel = "Gone";
        assertEquals("Gone", new AppItem(app.getPackageManager(), gone).title);
    }
}
