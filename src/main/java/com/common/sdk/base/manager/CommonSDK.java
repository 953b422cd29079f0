/*
 * Bootstraps the SDK from an Application. It stores the application, its context and a listener in
 * static fields that other managers here read, checks the package name, and runs a one-time
 * data-initialisation callback. It then starts optional third-party libraries and the in-package
 * managers. init must run first, because ServerParamManager and UncaughtCrashHandler read
 * CommonSDK.mContext in their constructors.
 */
package com.common.sdk.base.manager;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.common.sdk.base.data.ContentManager;
import com.common.sdk.base.util.AppUtils;
import com.common.sdk.base.util.DeviceUtils;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.MobileAds;
import com.mopub.test.manager.TestManager;

public class CommonSDK {

    protected static InitDataListener initDataListener;
    protected static Application mApplication;
    protected static Context mContext;

    private static int SdkVersion;

    /**
     * Throws IllegalArgumentException when the app's package name differs, ignoring case, from the
     * hard-coded one; by then only ContentManager has been created, and no other SDK or manager
     * has started.
     */
    public static void init(Application application, InitDataListener listener) {
        mApplication = application;
        mContext = mApplication.getApplicationContext();
        initDataListener = listener;

        ContentManager.getManager(mContext);
        String packageName = mContext.getPackageName();
        if (!packageName.equalsIgnoreCase("app.lock.transfer.explorer.folder.manager.file.filemanager")) {
            throw new IllegalArgumentException("Package name mismatch, did you use the wrong Common SDK? [app.lock.transfer.explorer.folder.manager.file.filemanager => " + packageName + "]");
        }
        // On a fresh install the stored version reads 0, so needInitData runs once and 8 is
        // stored; later launches read 8 and skip this block.
        if (getSdkVersion() < 5) {
            if (initDataListener != null) {
                initDataListener.needInitData();
            }
            setDefaultSdkVersion();
        }
        initOtherSDK();
    }

    private static void setDefaultSdkVersion() {
        ContentManager.getManager(mContext).put("key_sdk_version", Integer.valueOf(8));
    }

    /**
     * Caches only non-zero values, so a stored 0 is read again on each call.
     */
    private static int getSdkVersion() {
        if (SdkVersion == 0) {
            SdkVersion = ContentManager.getManager(mContext).getInt("key_sdk_version", 0);
        }
        return SdkVersion;
    }

    private static void initOtherSDK() {
        // Creating the instance installs it as the default uncaught exception handler, so crashes
        // in the later steps are logged.
        UncaughtCrashHandler.getInstance();
        // Class.forName probes for the optional library; when it is absent, the caught
        // ClassNotFoundException just skips that library's setup.
        try {
            Class.forName("com.facebook.appevents.AppEventsLogger");
            FacebookSdk.sdkInitialize(mContext);
            AppEventsLogger.activateApp(mApplication);
        } catch (ClassNotFoundException e) {
            /*ignore*/
        }

        try {
            Class.forName("com.google.android.gms.ads.MobileAds");
            String adMobAppId = DeviceUtils.getAppMetaData(mContext, "com.google.android.gms.ads.APPLICATION_ID");
            if (!TextUtils.isEmpty(adMobAppId)) {
                MobileAds.initialize(mContext, adMobAppId);
            }
        } catch (ClassNotFoundException e) {
            /*ignore*/
        }
        AnalyticsManager.init();
        AdPriorityManager.getInstance().getAdPriorityData();
        // Only the main process sets up TestManager, so secondary processes don't repeat it.
        if (AppUtils.isMainProcess(mContext)) {
            try {
                Class.forName("com.mopub.test.manager.TestManager");
                TestManager.getInstance(mContext).init();
                TestManager.getInstance(mContext).updateData(AnalyticsManager.getClientID(), AnalyticsManager.getCh(), AnalyticsManager.getSubCh(), "http://info.sdk-backend.example", "http://parameter.sdk-backend.example");
            } catch (ClassNotFoundException e) {
                /*ignore*/
            }
        }
        ServerParamManager.getInstance();
        EventLogger.init(mContext);
    }

    /**
     * Unlike init, forces the ad priority reload and the server parameter request past their usual
     * refresh checks.
     */
    protected static void updateOtherSDK() {
        AdPriorityManager.getInstance().getAdPriorityData(true);
        if (AppUtils.isMainProcess(mContext)) {
            try {
                Class.forName("com.mopub.test.manager.TestManager");
                TestManager.getInstance(mContext).updateData(AnalyticsManager.getClientID(), AnalyticsManager.getCh(), AnalyticsManager.getSubCh(), "http://info.sdk-backend.example", "http://parameter.sdk-backend.example");
            } catch (ClassNotFoundException e) {
                /*ignore*/
            }
        }
        ServerParamManager.getInstance().tryRefreshData(true);
    }

    public interface InitDataListener {
        void needInitData();

        void onServerParamChanged();
    }
}
