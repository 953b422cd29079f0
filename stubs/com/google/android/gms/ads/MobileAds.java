/*
 * Stand-in for Google Mobile Ads (not to be had here): initialising the network does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
