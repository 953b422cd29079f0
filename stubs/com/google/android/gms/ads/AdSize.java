/*
 * Stand-in for Google Mobile Ads (not to be had here): banner sizes.
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();

    private AdSize() {
    }
}
