package app.lock.transfer.explorer.folder.manager.file.filemanager.ad;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;

import java.lang.ref.WeakReference;

// AdListener that keeps only a weak reference to the hosting activity.
public class AdmobAdListener extends AdListener {

    private WeakReference<Activity> contextWeakReference;

    public AdmobAdListener(Activity context) {
        this.contextWeakReference = new WeakReference<>(context);
    }

    /**
     * Returns null once the activity has been garbage collected, so callers must check before
     * using it.
     */
    public Activity getActivity() {
        return contextWeakReference.get();
    }
}
