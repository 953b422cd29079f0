package app.lock.transfer.explorer.folder.manager.file.filemanager.ftp;

import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;

/**
 * Service that starts a network server when started and stops it when destroyed. Both run on
 * NetworkServiceHandler's own looper, never on the main thread.
 */
public abstract class NetworkServerService extends Service {

    private HandlerThread mThread;
    private NetworkServiceHandler mServiceHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mThread = new HandlerThread("NetworkServerService", Process.THREAD_PRIORITY_BACKGROUND);
        mThread.start();
        mServiceHandler = new NetworkServiceHandler(mThread.getLooper(), this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = 1;
        mServiceHandler.sendMessage(msg);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = 2;
        mServiceHandler.sendMessage(msg);
        // The stop above still runs; the looper ends after it.
        mThread.quitSafely();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public abstract Object getServer();

    /**
     * Returns true once the server is up.
     */
    public abstract boolean launchServer();

    public abstract void stopServer();
}
