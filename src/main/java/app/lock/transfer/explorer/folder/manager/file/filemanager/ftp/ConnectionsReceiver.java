/*
 * Turns four app-specific broadcast actions into FTP service and notification changes.
 * START_FTPSERVER starts ConnectionsService only when ConnectionUtils reports no running server,
 * and STOP_FTPSERVER stops that service. FTPSERVER_STARTED posts an ongoing notification, and
 * FTPSERVER_STOPPED cancels it; both use one fixed ID. The notification's stop button sends
 * STOP_FTPSERVER straight back to this receiver, which links the notification to service shutdown.
 * Any other action is ignored.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.ftp;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.FTPServerActivity;

import io.vov.vitamio.utils.Log;

public class ConnectionsReceiver extends BroadcastReceiver {
    final static String TAG = "ConnectionsReceiver";
    /**
     * The same ID is used for posting and cancelling, so a new started notification replaces the
     * earlier one and the stopped action removes it.
     */
    private static final int NOTIFICATION_ID = 879;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("breezeFTP", "ConnectionsReceiver onReceive");
        String action = intent.getAction();
        if ("app.lock.transfer.explorer.folder.manager.file.filemanager.action.START_FTPSERVER".equals(action)) {
            Log.i("breezeFTP", "ConnectionsReceiver onReceive 1");
            Intent i = new Intent(context, ConnectionsService.class);
            // Checking first means startService is not called again while a server is already up.
            boolean isRunning = ConnectionUtils.isServerRunning(context);
            if (!isRunning) {
                Log.i("breezeFTP", "ConnectionsReceiver onReceive 2");
                context.startService(i);
            }
        } else if ("app.lock.transfer.explorer.folder.manager.file.filemanager.action.STOP_FTPSERVER".equals(action)) {
            Intent i = new Intent(context, ConnectionsService.class);
            context.stopService(i);
        } else if ("app.lock.transfer.explorer.folder.manager.file.filemanager.action.FTPSERVER_STARTED".equals(action)) {
            createFtpNotification(context, intent, NOTIFICATION_ID);
        } else if ("app.lock.transfer.explorer.folder.manager.file.filemanager.action.FTPSERVER_STOPPED".equals(action)) {
            removeNotification(context, NOTIFICATION_ID);
        }
    }

    public static void createFtpNotification(Context context, Intent intent, int notificationId) {
        // A null intent returns before anything is built; otherwise the intent is not read at all.
        if (intent == null) {
            return;
        }

        NotificationManager ns = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        long when = System.currentTimeMillis();
        String title = getString(context, R.string.ftpservertitle);
        String ticker = getString(context, R.string.ftpserver);
        String msg = getString(context, R.string.ftpserverdesc);


        Intent intentActivity = new Intent(context, FTPServerActivity.class);
        // SINGLE_TOP with CLEAR_TOP brings back an existing FTPServerActivity and closes
        // activities above it, rather than stacking another copy.
        intentActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intentActivity, 0);

        Intent stopIntent = new Intent("app.lock.transfer.explorer.folder.manager.file.filemanager.action.STOP_FTPSERVER");
        // The explicit class name routes the stop broadcast to this receiver, where onReceive
        // stops ConnectionsService.
        stopIntent.setClassName(context.getPackageName(), ConnectionsReceiver.class.getName());
        // FLAG_ONE_SHOT lets this stop PendingIntent fire only once.
        PendingIntent stopPendingIntent = PendingIntent.getBroadcast(context, 0, stopIntent, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder notificationBuilder;
        // From Android O the builder takes the channel ID "FM"; older versions use the builder
        // constructor without a channel.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new NotificationCompat.Builder(context, "FM");
        } else {
            notificationBuilder = new NotificationCompat.Builder(context);
        }
        // The content text is the server address from ConnectionUtils.getFTPAddress, and
        // setOngoing keeps the notification from being swiped away until it is cancelled by ID.
        notificationBuilder.setContentTitle(title)
                .setContentText(ConnectionUtils.getFTPAddress(context))
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.ic_svg_art)
                .setTicker(ticker)
                .setWhen(when)
                .setOngoing(true)
                .setColor(Color.parseColor("#638CFF"))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .addAction(R.drawable.ic_stop, msg, stopPendingIntent)
                .setShowWhen(false);

        ns.notify(notificationId, notificationBuilder.build());
    }

    /**
     * Cancelling an ID that has no notification showing has no effect, so this can run even if
     * nothing was posted.
     */
    public static void removeNotification(Context context, int notificationId) {
        NotificationManager ns = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ns.cancel(notificationId);
    }

    private static String getString(Context context, int stringID) {
        return context.getResources().getString(stringID);
    }

}
