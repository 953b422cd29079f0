/*
 * Drives the SDK end to end in Robolectric against a local SdkServer: reports and fetches on
 * start, uploading waiting events on unlock, counting launches, taking a channel from an install
 * referrer, and writing the crash log. Plain HTTP is routed to the server through JVM proxy
 * properties set once for the class, and each request is awaited by type and must arrive signed.
 * Every test's app resets the SDK's static state and the server's record in onCreate, and the
 * state is reset again after each test, so nothing carries from one test to the next.
 */
package com.common.sdk.base.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;

import app.lock.transfer.explorer.folder.manager.file.filemanager.FMApplication;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.OperateActivity;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.SettingActivity;
import app.lock.transfer.explorer.folder.manager.file.filemanager.service.FDataService;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.ServerSettingUtil;

import com.common.sdk.base.data.ContentManager;
import com.common.sdk.base.data.DBHelper;
import com.common.sdk.base.util.TimeUtil;
import com.common.sdk.server.SdkServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** The SDK's start, reports, config, priorities, channel, event upload and crash log, against SdkServer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CommonSDKTest.FreshProcessApp.class)
public class CommonSDKTest {
    /**
     * One server for the whole class, cleared in each app's onCreate.
     */
    private static SdkServer server;
    private static Thread.UncaughtExceptionHandler originalHandler;
    /**
     * Last throwable given to the default handler installed in FreshProcessApp; the crash test
     * checks that the exception reached it as well as the log.
     */
    private static Throwable handedOn;
    private Application app;

    /** The app, started as in a new process: the SDK's singletons and caches start empty. */
    public static class FreshProcessApp extends FMApplication {
        @Override
        public void onCreate() {
            try {
                // Runs before super.onCreate, so the app's own start builds the SDK from empty
                // static state.
                freshProcess();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            server.clear();
            // Binding the advertising-ID service fails, so the SDK runs without one; the first
            // test therefore expects an empty gaid.
            shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
            // Set before the SDK starts, so whatever crash handler it installs finds this one as
            // the default; restore() puts the JVM's handler back.
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn = e);
            super.onCreate();
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        originalHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Port 0 lets the server take any free port, read back through getPort.
        server = SdkServer.start(0);
        // With these properties HttpURLConnection sends plain http requests to the local server
        // whatever host they name; https requests ignore them.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void restore() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(originalHandler);
        freshProcess();
    }

    private static void freshProcess() throws Exception {
        // Each listed class's static non-final fields go back to 0 for long and int, false for
        // boolean and null for anything else; a static field of another primitive type, such as
        // double, would make set throw IllegalArgumentException.
        for (Class<?> c : Arrays.asList(CommonSDK.class, AnalyticsManager.class, ServerParamManager.class,
                AdPriorityManager.class, LogCoreManager.class, LogEventDbManager.class, SendLogManager.class,
                UncaughtCrashHandler.class, EventLogger.class, ContentManager.class)) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    Class<?> t = f.getType();
                    f.set(null, t == long.class ? (Object) 0L : t == int.class ? (Object) 0 : t == boolean.class ? (Object) false : null);
                }
            }
        }
    }

    /**
     * Polls every 20 ms, idling the main looper between checks so posted callbacks run, and fails
     * once 15 s have passed.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Waits up to 15 s for a request of this type; it must arrive and be signed, and its data is
     * handed back for parsing.
     */
    private static SdkServer.Received awaitSigned(String type) throws Exception {
        SdkServer.Received r = server.await(type, 15000);
        assertNotNull(type + " never arrived", r);
        assertTrue(type + " unsigned", r.signed);
        return r;
    }

    @Test
    public void startReportsDailyFetchesConfigAndPrioritiesAndUploadsWaitingEvents() throws Exception {
        // Once SettingActivity is up, the base report, the config request and the ad-priority
        // request must each reach the server.
        Robolectric.buildActivity(SettingActivity.class).setup();
        JSONObject base = new JSONObject(awaitSigned("aid_sig_base").data);
        assertEquals("gp", base.getString("ch"));
        assertEquals("", base.getString("gaid"));
        assertEquals("get_config", new JSONObject(awaitSigned("get_config").data).getString("action"));
        assertEquals(106, new JSONObject(awaitSigned("native_ads_priority").data).getInt("client_id"));

        final ContentManager store = ContentManager.getManager(app);
        // Waits until the base report is recorded as sent, the fetched config leaves the screen
        // lock off, and a HOME_PAGE priority list exists.
        waitFor(() -> store.getBoolean("base_post_success", false) && !ServerSettingUtil.isShowScreenLock()
                && AdPriorityManager.getInstance().getPriorityList("HOME_PAGE") != null);
        // used_day_base holds today's day of the year after a successful base report.
        assertEquals(TimeUtil.getTodayDayInYear(), store.getInt("used_day_base", 0));
        assertTrue(AnalyticsManager.getLastServerTime() > 0);
        assertEquals(Arrays.asList("none"), AdPriorityManager.getInstance().getPriorityList("HOME_PAGE"));
        assertEquals(Arrays.asList("admob"), AdPriorityManager.getInstance().getPriorityList("SWIPE_AD"));

        // Rows written straight into event_data stand for events waiting to upload: type "0" is
        // unsent, and the query below counts type "1" as sent.
        final SQLiteDatabase db = new DBHelper(app).getWritableDatabase();
        for (String name : new String[]{"open_file", "send_file"}) {
            ContentValues row = new ContentValues();
            row.put("name", name);
            row.put("send", 1000L);
            row.put("timing", 5L);
            row.put("param", "{}");
            row.put("type", "0");
            db.insert("event_data", null, row);
        }
        // Unlocking the device must start the upload; idling the looper lets the receiver run.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        // The events travel as a JSON array encoded as a string under map, hence the two parses;
        // open_file, inserted first, comes first.
        JSONArray events = new JSONArray(new JSONObject(awaitSigned("event_log").data).getString("map"));
        assertEquals(2, events.length());
        assertEquals("open_file", events.getJSONObject(0).getString("event_name"));
        // A successful upload must turn both rows to type 1; the count is polled because that
        // change comes asynchronously.
        waitFor(() -> {
            Cursor c = db.rawQuery("SELECT COUNT(*) FROM event_data WHERE type = '1'", null);
            c.moveToFirst();
            int sent = c.getInt(0);
            c.close();
            return sent == 2;
        });
    }

    @Test
    public void eachLaunchIsCountedAndTheFirstLaunchAndInstallVersionKept() throws Exception {
        FDataService dataService = Robolectric.buildService(FDataService.class).create().get();
        Intent bind = new Intent(app, FDataService.class);
        // bindService for this intent now returns the binder of the FDataService created above, so
        // OperateActivity can bind to it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, FDataService.class), dataService.onBind(bind));
        // versionCode is 7 at the first launch and 8 at the second: the install version must stay
        // 7, the count reach 2 and the first-launch time stay put.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 7;
        Robolectric.buildActivity(OperateActivity.class).create();
        long firstLaunch = AnalyticsManager.getFirstLaunchTime();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 8;
        Robolectric.buildActivity(OperateActivity.class).create();
        assertEquals(2, AnalyticsManager.getLaunchNumber());
        assertEquals(7, AnalyticsManager.getFirstInstallVersion());
        assertTrue(firstLaunch > 0);
        assertEquals(firstLaunch, AnalyticsManager.getFirstLaunchTime());
        // Runs whatever the two launches posted before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void referrerBroadcastGivesTheServersChannel() throws Exception {
        // The referrer is URL-encoded, %3D for = and %26 for &, and the report must carry it
        // decoded.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3Dpartner%26utm_medium%3Dbanner%26utm_campaign%3Dspring"));
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject post = new JSONObject(awaitSigned("aid_sig_ch").data);
        // The report sends ch and sub_ch worked out from the referrer, banner coming from
        // utm_medium, whereas the channel kept afterwards, partner with sub-channel spring, must
        // be the server's and be stored under key_channel.
        assertEquals("facebook", post.getString("ch"));
        assertEquals("banner", post.getString("sub_ch"));
        assertEquals("utm_source=partner&utm_medium=banner&utm_campaign=spring", post.getString("referrer"));
        waitFor(() -> "partner".equals(AnalyticsManager.getCh()));
        assertEquals("spring", AnalyticsManager.getSubCh());
        assertEquals("partner", ContentManager.getManager(app).getString("key_channel", null));
    }

    @Test
    public void uncaughtExceptionLeavesTheDaysCrashLogAndDropsOldOnes() throws Exception {
        // Marks external storage as mounted so the log can be written under the external cache
        // folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File logDir = new File(app.getExternalCacheDir(), "log");
        assertTrue(logDir.mkdirs());
        // A log named for an old day must be deleted when today's is written.
        File old = new File(logDir, "20000101_crash.log");
        assertTrue(old.createNewFile());

        // The thread has no handler of its own, so its exception goes to the default handler; join
        // waits until the thread has finished.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        thread.start();
        thread.join();

        // Today's log is named yyyyMMdd_crash.log, the same pattern as the old file.
        File log = new File(logDir, new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()) + "_crash.log");
        assertTrue(new String(java.nio.file.Files.readAllBytes(log.toPath()), "UTF-8").contains("boom"));
        assertFalse(old.exists());
        // The exception also reached the handler installed by FreshProcessApp, so the crash is
        // passed on after being logged.
        assertEquals("boom", handedOn.getMessage());
    }
}
