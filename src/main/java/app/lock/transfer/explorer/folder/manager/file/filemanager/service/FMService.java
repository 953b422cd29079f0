/*
 * Long-running bound service that holds the app's background helpers. On creation it initializes
 * junk cleaning, keep-alive, smart lock, install listening and storage analysis, and on Android O
 * and later it creates a notification channel. Each start command asks the keep-alive helper to
 * raise priority and reports the restart to analytics, and destruction unregisters four of the
 * helpers. Bound clients reach this instance through LocalBinder, then set a storage analysis
 * callback and start the scan.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.IStorageAnalysis;
import app.lock.transfer.explorer.folder.manager.file.filemanager.manager.InstallListenerManager;
import app.lock.transfer.explorer.folder.manager.file.filemanager.manager.JunkCleanManager;
import app.lock.transfer.explorer.folder.manager.file.filemanager.manager.KeepLiveManager;
import app.lock.transfer.explorer.folder.manager.file.filemanager.manager.SmartLockManager;
import app.lock.transfer.explorer.folder.manager.file.filemanager.manager.StorageAnalysisManager;

import com.common.sdk.base.manager.AnalyticsManager;

public class FMService extends Service {

    private final IBinder mBinder = new LocalBinder();

    private JunkCleanManager junkCleanManager = null;
    private KeepLiveManager keepLiveManager = null;
    private SmartLockManager smartLockManager = null;
    private InstallListenerManager installListenerManager;
    private StorageAnalysisManager storageAnalysisManager = null;
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class LocalBinder extends Binder {
        public FMService getService() {
            return FMService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // All managers are assigned in onCreate, so the null checks elsewhere only matter for
        // calls that arrive before it; the smart lock manager is the only one registered
        // explicitly with this service.
        junkCleanManager = JunkCleanManager.initInstance(FMService.this);
        storageAnalysisManager = new StorageAnalysisManager(FMService.this);
        keepLiveManager = KeepLiveManager.initInstance(FMService.this);
        smartLockManager = SmartLockManager.initInstance(FMService.this);
        installListenerManager = InstallListenerManager.initInstance(FMService.this);
        smartLockManager.register(FMService.this);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Channel id and name are both "FM", with lights and badge turned off; any failure
                // while creating it is swallowed so service creation still completes.
                NotificationChannel channel = new NotificationChannel("FM", "FM", NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableLights(false);
                channel.setShowBadge(false);
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The keep-alive step is skipped if onCreate did not set the manager; the return value is
        // the Service default, so restart behavior is left to the platform.
        if ( keepLiveManager != null ){
            keepLiveManager.increasingPriority();
        }
        AnalyticsManager.onServiceRestart();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the four managers with unregister calls are released here, each guarded in case
        // onCreate did not assign it.
        if ( junkCleanManager != null ){
            junkCleanManager.unregister();
        }
        if ( keepLiveManager != null ){
            keepLiveManager.unregister();
        }
        if ( smartLockManager != null ){
            smartLockManager.unregister();
        }
        if ( installListenerManager != null ){
            installListenerManager.unregister();
        }
    }

    /**
     * Both storage methods do nothing while the manager is absent, so calls made before onCreate
     * are silently dropped.
     */
    public void setStorageAnalysisCallBack(IStorageAnalysis iStorageAnalysis){
        if ( storageAnalysisManager != null ){
            storageAnalysisManager.setStorageAnalysisListener(iStorageAnalysis);
        }
    }

    public void startStorageAnalysis(){
        if ( storageAnalysisManager != null ){
            storageAnalysisManager.startScan();
        }
    }
}
