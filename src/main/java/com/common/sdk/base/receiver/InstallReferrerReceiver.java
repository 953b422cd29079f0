/*
 * Hands every broadcast it receives, unchanged, to AnalyticsManager.postChannelData.
 */
package com.common.sdk.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.common.sdk.base.manager.AnalyticsManager;

public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AnalyticsManager.postChannelData(intent);
    }
}
