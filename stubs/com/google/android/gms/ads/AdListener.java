/*
 * Stand-in for Google Mobile Ads (not to be had here): an ad network that never fills.
 * Every load ends in onAdFailedToLoad(ERROR_CODE_NO_FILL), so the app's own fallbacks run.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
