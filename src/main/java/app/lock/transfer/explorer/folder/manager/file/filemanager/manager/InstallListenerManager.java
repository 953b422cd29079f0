/*
 * Watches for apps being removed and posts a notification that opens the junk scan. The first
 * initInstance call registers a receiver on the given service, and later calls return that same
 * instance. unregister drops the receiver and clears the instance, so the next initInstance
 * registers afresh. Each removal that is not an update replaces the earlier notification, since
 * all of them share one id.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.manager;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.NotificationCompat;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.JunkScanActivity;
import app.lock.transfer.explorer.folder.manager.file.filemanager.service.FMService;

/**
 * While FMService runs, an app being uninstalled posts a notification that opens the junk scan,
 * which finds the files the app left behind. JunkScanActivity cancels it on opening.
 */
public class InstallListenerManager {

    /**
     * Used both as the notification id and as the pending intent's request code, so a new notice
     * replaces the old one.
     */
    private static final int NOTIFICATION_ID = 668;

    /**
     * The service that registered the receiver; the notification is built from it and the receiver
     * is unregistered from it.
     */
    private FMService mContext;

    private static InstallListenerManager mFactory;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An update removes the old version first; that leaves nothing behind.
            if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())
                    && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                showResidualNotification();
            }
        }
    };

    /**
     * Private; initInstance is the way in.
     */
    private InstallListenerManager(FMService context) {
        mContext = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a "package:" data uri, and a filter without this scheme would
        // not match them.
        filter.addDataScheme("package");
        try {
            // A failed registration is ignored, leaving an instance that never posts.
            context.registerReceiver(receiver, filter);
        } catch (Exception e) {
        }
    }

    /**
     * Only the first service passed in is kept, until unregister runs.
     */
    public static InstallListenerManager initInstance(FMService context) {
        if (mFactory != null) return mFactory;
        mFactory = new InstallListenerManager(context);
        return mFactory;
    }

    private void showResidualNotification() {
        Intent intent = new Intent(mContext, JunkScanActivity.class);
        intent.putExtra("from", "uninstall");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT puts this intent's extras into a pending intent that already exists.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Posted on the "FM" channel; auto cancel removes the notice once tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "FM")
                .setSmallIcon(R.drawable.ic_svg_art)
                .setContentTitle(mContext.getString(R.string.uninstall_residual_title))
                .setContentText(mContext.getString(R.string.uninstall_residual_desc))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, builder.build());
    }

    public void unregister() {
        // Cleared first, so the next initInstance builds a new instance even if unregistering
        // fails.
        mFactory = null;
        try {
            mContext.unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }
}
