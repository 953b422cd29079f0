package app.lock.transfer.explorer.folder.manager.file.filemanager.ad;

import android.app.Activity;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.lang.ref.WeakReference;

// Native ad load listener that keeps only a weak reference to the hosting activity.
public class AdmobNativeAdListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {

    private WeakReference<Activity> contextWeakReference;

    public AdmobNativeAdListener(Activity activity) {
        this.contextWeakReference = new WeakReference<>(activity);
    }

    /**
     * Returns null once the activity has been garbage collected.
     */
    public Activity getActivity() {
        return contextWeakReference.get();
    }

    /**
     * Empty here, so a loaded ad is ignored unless a subclass overrides this.
     */
    @Override
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

    }
}
