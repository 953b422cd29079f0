/*
 * Sets up an empty timing map and obtains the shared LogCoreManager, whose creation starts
 * resending stored log events; CommonSDK.init calls this during start-up.
 */
package com.common.sdk.base.manager;

import android.content.Context;

import com.common.sdk.base.model.LogModel;

import java.util.HashMap;

public class EventLogger {

    private static LogCoreManager logCoreManager;
    private static HashMap<String, LogModel> timingMap;

    public static void init(Context context) {
        timingMap = new HashMap<>();
        logCoreManager = LogCoreManager.getManager(context.getApplicationContext());
    }

}
