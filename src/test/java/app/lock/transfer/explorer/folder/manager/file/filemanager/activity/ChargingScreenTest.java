/*
 * Robolectric tests of the charging screen FileMonitorActivity and of the settings switches that
 * turn it and the swipe panel on or off. Each test first creates FMService, which reacts to
 * battery and screen broadcasts and starts the charging screen. battery() sends a battery state
 * with a given plug type and level, and replug() sends an unplug and then a plug-in, returning the
 * activity that started, if any. After each broadcast the tests read the screen's texts and which
 * stage image carries an animation.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.TextView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.service.FMService;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.SharedPreferenceUtil;

import com.quick.easyswipe.swipe.service.SwipeService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The charging screen FMService opens on plug-in, and the switches that turn it and the swipe panel on or off. */
@RunWith(RobolectricTestRunner.class)
public class ChargingScreenTest {

    /**
     * The test application, whose broadcasts reach the receivers of the service and of the screen.
     */
    private Application app;
    /**
     * Controller for the service under test, created in setUp and destroyed in tearDown.
     */
    private ServiceController<FMService> fm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        fm = Robolectric.buildService(FMService.class).create();
        // Runs the work the service posted while it was created, before any broadcast is sent.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Destroys the service so that the next test starts with a fresh one.
        fm.destroy();
    }

    /**
     * EXTRA_SCALE of 100 makes the level a direct percentage, so level 85 reads as 85 %. A plug
     * value of 0 means unplugged and discharging; any other value means charging.
     */
    private void battery(int plugged, int level) {
        // (not sticky: Robolectric would hand a sticky one to the charging screen inside registerReceiver,
        // before its views exist, where Android posts it)
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, plugged == 0
                        ? BatteryManager.BATTERY_STATUS_DISCHARGING : BatteryManager.BATTERY_STATUS_CHARGING));
        // Lets the receivers handle the broadcast before the caller asserts anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Unplugs, plugs in again and returns the activity that opened, if any. */
    private Intent replug() {
        // Clears earlier starts, so the result reflects only this plug-in.
        shadowOf(app).clearNextStartedActivities();
        // The unplugged state comes first, so each call goes through the same transition whatever
        // state the last call left.
        battery(0, 50);
        battery(BatteryManager.BATTERY_PLUGGED_AC, 50);
        // Null when nothing started, which the tests read as the charging screen being switched
        // off.
        return shadowOf(app).getNextStartedActivity();
    }

    private static String text(FileMonitorActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * A stage image blinks exactly when an Animation is set on it; null means it is still.
     */
    private static boolean twinkles(FileMonitorActivity screen, int id) {
        return screen.findViewById(id).getAnimation() != null;
    }

    @Test
    public void plugInOpensTheChargingScreenWithTheStageOfTheCharge() {
        Intent open = replug();
        assertEquals(FileMonitorActivity.class.getName(), open.getComponent().getClassName());
        // The screen is built from the very intent the service started.
        FileMonitorActivity screen = Robolectric.buildActivity(FileMonitorActivity.class, open).setup().get();
        // Sends the state again now that the screen's views exist, so its texts and stage images
        // get updated.
        battery(BatteryManager.BATTERY_PLUGGED_AC, 50);
        // The window must carry FLAG_SHOW_WHEN_LOCKED so it can show over the lock screen.
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        // The percentage text is one string resource wrapped around another, filled with "50".
        assertEquals(app.getString(R.string.battery_persentage, app.getString(R.string.battery_persentage_percent, "50")),
                text(screen, R.id.battery_persentage));
        assertFalse(text(screen, R.id.time).isEmpty());
        assertFalse(text(screen, R.id.week).isEmpty());
        assertFalse(text(screen, R.id.date).isEmpty());
        assertEquals(app.getString(R.string.full_charged), text(screen, R.id.full_charged));
        // 50 % left at a minute per percent on a wall charger
        assertEquals("00", text(screen, R.id.fulcharged_hour));
        assertEquals("50", text(screen, R.id.fulcharged_minute));
        // Only one stage blinks at a time: the speed stage at 50 %, the continuous stage at 85 %
        // and the trickle stage at 100 %, when the text also turns to "battery is full".
        assertTrue(twinkles(screen, R.id.imageView_speed_round));
        assertFalse(twinkles(screen, R.id.imageview_continuous_round));

        battery(BatteryManager.BATTERY_PLUGGED_AC, 85);
        assertFalse(twinkles(screen, R.id.imageView_speed_round));
        assertTrue(twinkles(screen, R.id.imageview_continuous_round));
        battery(BatteryManager.BATTERY_PLUGGED_AC, 100);
        assertTrue(twinkles(screen, R.id.imageview_trickle_round));
        assertEquals(app.getString(R.string.battery_is_full), text(screen, R.id.full_charged));

        // The screen going off stops every stage's blinking.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(twinkles(screen, R.id.imageView_speed_round));
        assertFalse(twinkles(screen, R.id.imageview_trickle_round));

        // and on again resumes the updates: unplugged, it shows the time left
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        // An unplugged state after screen-on must reach the screen and show the not-charging text.
        battery(0, 60);
        assertEquals(app.getString(R.string.non_chargings), text(screen, R.id.full_charged));
    }

    @Test
    public void eitherSettingsScreenTurnsTheChargingScreenOffAndOn() {
        FileMonitorActivity screen = Robolectric.buildActivity(FileMonitorActivity.class, replug()).setup().get();
        shadowOf(app).clearNextStartedActivities();
        // Opening the title area reveals the settings button, which must start
        // FileMonitorSettingActivity.
        screen.findViewById(R.id.title_layout).performClick();
        screen.findViewById(R.id.settings).performClick();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(FileMonitorSettingActivity.class.getName(), settings.getComponent().getClassName());
        FileMonitorSettingActivity monitorSetting = Robolectric.buildActivity(FileMonitorSettingActivity.class, settings).setup().get();
        // This screen's switch turns the charging screen off, so a plug-in then starts nothing.
        monitorSetting.findViewById(R.id.smart_lock_switch).performClick();
        assertNull(replug());

        // SettingActivity has its own smart_lock_switch for the same choice: the first click turns
        // the screen back on, the second turns it off again.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.smart_lock_switch).performClick();
        assertNotNull(replug());
        setting.findViewById(R.id.smart_lock_switch).performClick();
        assertNull(replug());

        // The screen also opens when the screen comes on while charging, unless switched off.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        // With the switch off, screen-on starts nothing, even though the last state sent was
        // charging.
        assertNull(shadowOf(app).getNextStartedActivity());
        setting.findViewById(R.id.smart_lock_switch).performClick();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        // With the switch on again, screen-on while charging starts the charging screen.
        assertEquals(FileMonitorActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSwipeSwitchTurnsTheSwipePanelOnAndOff() {
        // The swipe switch stores swipe_status in the settings preferences and starts or stops
        // SwipeService to match.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Clears earlier service starts so that getNextStartedService sees only the one the switch
        // makes.
        shadowOf(app).clearStartedServices();
        setting.findViewById(R.id.swipe_switch).performClick();
        assertTrue(SharedPreferenceUtil.getSettingShared(app).getBoolean("swipe_status", false));
        assertEquals(SwipeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        setting.findViewById(R.id.swipe_switch).performClick();
        assertFalse(SharedPreferenceUtil.getSettingShared(app).getBoolean("swipe_status", false));
        assertEquals(SwipeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
