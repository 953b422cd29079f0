package app.lock.transfer.explorer.folder.manager.file.filemanager.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.FileMonitorActivity;
import app.lock.transfer.explorer.folder.manager.file.filemanager.service.FMService;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.ServerSettingUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.SharedPreferenceUtil;

import java.util.List;

public class SmartLockManager {

    private FMService mContext;
    private SharedPreferences setting;

    private static SmartLockManager mFactory;

    private boolean isTrickling = false;
    private boolean isFinish = false;
    private List<String> homePackageNames = null;

    private boolean isScreenOn = true;
    private boolean isCharging = true;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                final int plugged = intent.getIntExtra("plugged", -1);
                switch (plugged) {
                    case android.os.BatteryManager.BATTERY_PLUGGED_AC:
                    case android.os.BatteryManager.BATTERY_PLUGGED_USB:
                    case 4:
                        if (!isCharging && setting.getBoolean("smart_lock_state", true)) {
                            if (ServerSettingUtil.isShowScreenLock())
                                showSmareLock();
                        }
                        isCharging = true;
                        break;
                    default:
                        isCharging = false;
                        break;
                }
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                if (!isScreenOn && isCharging && setting.getBoolean("smart_lock_state", true)) {
                    if (ServerSettingUtil.isShowScreenLock())
                        showSmareLock();
                }
                isScreenOn = true;
            }  else if (Intent.ACTION_SCREEN_OFF.equals(action)){
                isScreenOn = false;
            }
        }
    };

    private SmartLockManager(FMService context) {
        mContext = context;
        setting = SharedPreferenceUtil.getSettingShared(mContext);
        isFinish = setting.getBoolean("trickle_is_finish", false);
    }

    public static SmartLockManager initInstance(FMService context) {
        if (mFactory != null) return mFactory;
        mFactory = new SmartLockManager(context);
        return mFactory;
    }

    public void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction("stop_trickle_action");
        filter.setPriority(Integer.MAX_VALUE);
        try {
            context.registerReceiver(receiver, filter);
        } catch (Exception e) {
        }
    }

    private void showSmareLock() {
        Intent intent = new Intent(mContext, FileMonitorActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mContext.startActivity(intent);
    }

    public void unregister() {
        mFactory = null;
        try {
            mContext.unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }

}
