/*
 * Posts the music player's custom notification through one shared instance. Nothing is shown or
 * cancelled until setManager has supplied a NotificationManager. Each update rebuilds the whole
 * RemoteViews from the track and the service's artist and cover. It wires the four buttons to
 * broadcast PendingIntents and reposts under NOTIFICATION_ID, which replaces the previous
 * notification.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.OperateActivity;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DocumentInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.service.MusicPlayerService;

/**
 * The player's notification. Its buttons send the broadcasts MusicPlayerService listens for, and
 * tapping it opens OperateActivity on MusicFragment.
 */
public class MusicNotification {

    /**
     * A fixed id, so each notify replaces the current player notification and onCancelMusicNotifi
     * removes it.
     */
    public static final int NOTIFICATION_ID = 1211;

    private static MusicNotification musicNotification;
    private Context context;
    private NotificationManager manager;

    private MusicNotification(Context context) {
        this.context = context;
    }

    /**
     * The first caller's context is kept. Contexts passed on later calls are ignored, and only
     * setContext replaces the kept one.
     */
    public static MusicNotification getMusicNotification(Context context) {
        if (musicNotification == null) {
            musicNotification = new MusicNotification(context);
        }
        return musicNotification;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setManager(NotificationManager manager) {
        this.manager = manager;
    }

    public void onUpdateMusicNotifi(DocumentInfo info, MusicPlayerService service, boolean isPlaying) {
        // Returns quietly without track info or a manager. service is not checked, so it must not
        // be null.
        if (info == null || manager == null) {
            return;
        }
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_music);
        remoteViews.setTextViewText(R.id.tv_music_name, info.displayName);
        remoteViews.setTextViewText(R.id.tv_music_artist, service.artist);
        // Falls back to the bundled music icon when the service has no cover bitmap.
        if (service.bitmap != null) {
            remoteViews.setImageViewBitmap(R.id.iv_music_pic, service.bitmap);
        } else {
            remoteViews.setImageViewResource(R.id.iv_music_pic, R.drawable.ic_music_notification);
        }
        remoteViews.setImageViewResource(R.id.iv_play_pause, isPlaying ? R.drawable.ic_music_pause : R.drawable.ic_music_play);
        // Each button has its own action and request code, so the four PendingIntents stay apart.
        // FLAG_UPDATE_CURRENT refreshes an existing one in place.
        remoteViews.setOnClickPendingIntent(R.id.iv_play_pause, broadcast("musicnotificaion.To.PLAY.PAUSE", 1));
        remoteViews.setOnClickPendingIntent(R.id.iv_next, broadcast("musicnotificaion.To.NEXT", 2));
        remoteViews.setOnClickPendingIntent(R.id.iv_last, broadcast("musicnotificaion.To.LAST", 3));
        remoteViews.setOnClickPendingIntent(R.id.iv_close, broadcast("musicnotificaion.To.Pre", 4));

        Intent intent = new Intent(context, OperateActivity.class);
        // The "to" extra names the fragment OperateActivity should show. NEW_TASK is needed to
        // start an activity from a non-activity context.
        intent.putExtra("to", "MusicFragment");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder;
        // From Android O a notification needs a channel id, and it is not shown unless the channel
        // "FM" has been created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(context, "FM");
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        builder.setSmallIcon(R.drawable.ic_music_notification)
                .setContent(remoteViews)
                .setContentIntent(contentIntent)
                .setOngoing(isPlaying)
                .setShowWhen(false);
        Notification notification = builder.build();
        manager.notify(NOTIFICATION_ID, notification);
    }

    public void onCancelMusicNotifi() {
        if (manager != null) {
            manager.cancel(NOTIFICATION_ID);
        }
    }

    private PendingIntent broadcast(String action, int requestCode) {
        // An implicit broadcast carrying only the action, picked up by any receiver registered for
        // it.
        return PendingIntent.getBroadcast(context, requestCode, new Intent(action), PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
