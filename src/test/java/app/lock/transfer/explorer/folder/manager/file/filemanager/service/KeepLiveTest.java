/*
 * Checks, under Robolectric, that starting FMService sets up each way of bringing it back: a
 * persisted delayed job, a sync account with automatic and periodic sync, a foreground
 * notification, a helper service and two broadcast receivers. setUp builds and starts a fresh
 * FMService and drains the main looper, so work it posted has run before any assertion. tearDown
 * destroys it unless a test already did so and nulled the field. The restart test stops the
 * service itself and then drives the job service and the sync adapter by hand, checking that each
 * starts FMService again; the last test sends package-removed broadcasts to the receiver FMService
 * registered.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.JunkScanActivity;
import app.lock.transfer.explorer.folder.manager.file.filemanager.manager.KeepLiveManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBinder;

import java.util.Collections;

/** FMService and what keeps it alive: the job, the foreground helper and the sync account. */
@RunWith(RobolectricTestRunner.class)
public class KeepLiveTest {

    /**
     * Account type and sync authority; the account lookup, the sync settings and the adapter call
     * all use these, so they must match what FMService registers.
     */
    private static final String TYPE = "app.lock.transfer.explorer.folder.manager.file.filemanager.account";
    private static final String AUTHORITY = "app.lock.transfer.explorer.folder.manager.file.filemanager";

    private Application app;
    /**
     * Set to null by a test that destroys the service itself, so tearDown does not destroy it
     * twice.
     */
    private ServiceController<FMService> fm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Empties the started-service queue, so getNextStartedService later returns only what
        // FMService itself starts.
        shadowOf(app).clearStartedServices();
        // Runs onCreate, then onStartCommand with flags 0 and start id 1.
        fm = Robolectric.buildService(FMService.class).create().startCommand(0, 1);
        // Runs whatever FMService posted to the main looper, so setup done that way is in place
        // before each test checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        if (fm != null) {
            fm.destroy();
        }
    }

    /**
     * True if any receiver registered with the application has a filter holding the action; which
     * receiver it is, and how many match, is ignored.
     */
    private boolean registered(String action) {
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.getIntentFilter().hasAction(action)) {
                return true;
            }
        }
        return false;
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void startingFmServiceSchedulesTheJobAddsTheSyncAccountAndRegistersItsManagers() {
        // If job id 0x42 was not scheduled, getPendingJob gives null and the next line fails with
        // a NullPointerException rather than an assertion message.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(0x42);
        assertEquals(KeepLiveJobService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPersisted());
        // Two minutes: 2 * 60 * 1000 = 120000 ms.
        assertEquals(2 * 60 * 1000, job.getMinLatencyMillis());

        Account[] accounts = AccountManager.get(app).getAccountsByType(TYPE);
        // Exactly one account of TYPE must exist after one start, named after the app label.
        assertEquals(1, accounts.length);
        assertEquals(app.getString(R.string.app_name), accounts[0].name);
        assertEquals(1, ContentResolver.getIsSyncable(accounts[0], AUTHORITY));
        assertTrue(ContentResolver.getSyncAutomatically(accounts[0], AUTHORITY));
        // A periodic sync period is in seconds, so 300 means every five minutes; only the first
        // listed periodic sync is checked.
        assertEquals(300L, ContentResolver.getPeriodicSyncs(accounts[0], AUTHORITY).get(0).period);

        assertNotNull(notifications().getNotificationChannel("FM"));
        assertEquals(11, shadowOf(fm.get()).getLastForegroundNotificationId());
        // The first service started after the queue was cleared must be the helper InnerService;
        // another start before it fails this line.
        assertEquals(KeepLiveManager.InnerService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(registered(Intent.ACTION_BATTERY_CHANGED));
        assertTrue(registered(Intent.ACTION_PACKAGE_REMOVED));

        // FDataService hands out the roots
        FDataService data = Robolectric.buildService(FDataService.class).create().get();
        // onBind's result is cast to FDataServiceBinder to reach the service itself and ask it for
        // a primary root.
        assertNotNull(((FDataService.FDataServiceBinder) data.onBind(new Intent(app, FDataService.class))).getService().getPrimaryRoot());
    }

    @Test
    public void theJobAndTheSyncAdapterRestartFmServiceAfterItStopped() throws Exception {
        fm.destroy();
        // Nulled so tearDown skips a second destroy.
        fm = null;
        // Clears the queue so only starts made by the job or the adapter are seen below.
        shadowOf(app).clearStartedServices();
        // The system lists the app's running services; FMService is not among them any more.
        ActivityManager.RunningServiceInfo jobInfo = new ActivityManager.RunningServiceInfo();
        jobInfo.service = new ComponentName(app, KeepLiveJobService.class);
        // Only the job service is listed as running, so any lookup of FMService among running
        // services comes back empty.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(jobInfo));

        // onStartJob is called directly with null parameters; it must start FMService and leave
        // job 0x42 pending.
        Robolectric.buildService(KeepLiveJobService.class).create().get().onStartJob(null);
        assertEquals(FMService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNotNull(((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(0x42));

        // The periodic sync runs the adapter on its own thread, on the sync provider's authority.
        KeepLiveManager.SyncService sync = Robolectric.buildService(KeepLiveManager.SyncService.class).create().get();
        // Wraps the binder returned for the sync-adapter action in ISyncAdapter, so startSync can
        // be called the way the system calls it.
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(sync.onBind(new Intent("android.content.SyncAdapter")));
        ShadowBinder.setCallingUid(android.os.Process.SYSTEM_UID); // the sync manager calls it
        // The sync context is null and the account name is arbitrary; only the authority and the
        // account type carry real values.
        adapter.startSync(null, AUTHORITY, new Account("x", TYPE), new Bundle());
        // The sync runs on another thread, so the queue is polled every 20 ms for up to 10 s; if
        // nothing arrives, restarted stays null and the assertion below throws a
        // NullPointerException.
        long end = System.currentTimeMillis() + 10000;
        Intent restarted;
        while ((restarted = shadowOf(app).getNextStartedService()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(FMService.class.getName(), restarted.getComponent().getClassName());
    }

    @Test
    public void anUninstallPostsTheResidualJunkNotificationButAnUpdateDoesNot() {
        // An app update removes the old package with EXTRA_REPLACING true; the receiver must post
        // nothing under id 668 for it.
        Intent update = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.gone"));
        update.putExtra(Intent.EXTRA_REPLACING, true);
        app.sendBroadcast(update);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notifications()).getNotification(668));

        // The same broadcast without the extra is a real uninstall and must post notification 668.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.gone")));
        shadowOf(Looper.getMainLooper()).idle();
        Notification posted = shadowOf(notifications()).getNotification(668);
        // The notification's PendingIntent must open JunkScanActivity and carry a non-null from
        // extra.
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(JunkScanActivity.class.getName(), open.getComponent().getClassName());
        assertNotNull(open.getStringExtra("from"));
    }
}
