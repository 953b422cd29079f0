package app.lock.transfer.explorer.folder.manager.file.filemanager.manager;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import app.lock.transfer.explorer.folder.manager.file.filemanager.service.FMService;
import app.lock.transfer.explorer.folder.manager.file.filemanager.service.KeepLiveJobService;

import java.util.List;

public class KeepLiveManager {

    private static KeepLiveManager mFactory;

    private Context mContext;

    private boolean isIncreasingPriority;

    public static KeepLiveManager initInstance(Context context){
        if (mFactory != null) return mFactory;
        mFactory = new KeepLiveManager(context);
        return mFactory;
    }

    private KeepLiveManager(Context context) {
        mContext = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            KeepLiveJobService.startJob(mContext);
        }
        addAccount(mContext);
    }

    public void increasingPriority() {
        if (!isIncreasingPriority) {
            isIncreasingPriority = true;
            try {
                ((FMService) mContext).startForeground(11, new Notification());
                mContext.startService(new Intent(mContext, InnerService.class));
            } catch (Throwable e) {
            }
        }
    }

    public void unregister(){
        mFactory = null;
    }

    public static class SyncService extends Service {
        private static SyncAdapter syncAdapter     = null;
        private static final Object syncLock = new Object();

        @Override
        public void onCreate() {
            super.onCreate();
            synchronized (syncLock) {
                if (syncAdapter == null) {
                    syncAdapter = new SyncAdapter(getApplicationContext(), true);
                }
            }
        }

        @Override
        public IBinder onBind(Intent intent) {
            return syncAdapter.getSyncAdapterBinder();
        }

        private void reStartService(Context context, String className) {
            try {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(Integer.MAX_VALUE);
                if (!(serviceList.size() > 0)) {
                    return;
                }

                boolean isRunning = false;
                for (int i = 0; i < serviceList.size(); i++) {
                    if (serviceList.get(i).service.getClassName().toString().equals(className)) {
                        isRunning = true;
                    }
                }
                if (isRunning == false) {
                    Intent i = new Intent(context, FMService.class);
                    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        startForegroundService(i);
                    } else {
                        startService(i);
                    }
                }
            } catch (Exception e) {
            }
        }

        class SyncAdapter extends AbstractThreadedSyncAdapter {
            private Context mContext;
            public SyncAdapter(Context context, boolean autoInitialize) {
                super(context, autoInitialize);
                mContext = context;
            }

            @Override
            public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
                reStartService(mContext, FMService.class.getName());
            }
        }
    }

    public static class InnerService extends Service {

        @Override
        public void onCreate() {
            super.onCreate();
            try{
                startForeground(11, new Notification());
            } catch (Throwable e) {
            }
            stopSelf();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public void onDestroy() {
            stopForeground(true);
            super.onDestroy();
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }
    private void addAccount(Context context){
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        try {
            Account account;
            Account[] accounts = accountManager.getAccountsByType("app.lock.transfer.explorer.folder.manager.file.filemanager.account");
            if (accounts.length > 0){
                account = accounts[0];
            } else {
                account = new Account(context.getString(R.string.app_name), "app.lock.transfer.explorer.folder.manager.file.filemanager.account");
            }
            if(accountManager.addAccountExplicitly(account, null, null)){
                ContentResolver.setIsSyncable(account, "app.lock.transfer.explorer.folder.manager.file.filemanager", 1);
                ContentResolver.addPeriodicSync(account,"app.lock.transfer.explorer.folder.manager.file.filemanager", Bundle.EMPTY, 300L);
                ContentResolver.setSyncAutomatically(account, "app.lock.transfer.explorer.folder.manager.file.filemanager", true);
            }
        }catch (Exception e){
        }
    }
}
