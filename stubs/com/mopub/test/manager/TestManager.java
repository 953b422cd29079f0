/*
 * Stand-in for the MoPub test manager (not to be had here): it does nothing.
 */
package com.mopub.test.manager;

import android.content.Context;

public class TestManager {
    private static final TestManager INSTANCE = new TestManager();

    public static TestManager getInstance(Context context) {
        return INSTANCE;
    }

    public void init() {
    }

    public void updateData(int clientId, String channel, String subChannel, String infoUrl, String paramUrl) {
    }
}
