package app.lock.transfer.explorer.folder.manager.file.filemanager.bean;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * The home screen's ad row; admobAdView stays null until an ad has loaded.
 */
public class MainAdBean implements MainFunctionBeanImpl {
    public UnifiedNativeAd admobAdView;

    @Override
    public int getFunctionType() {
        return 5;
    }
}
