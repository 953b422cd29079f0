package app.lock.transfer.explorer.folder.manager.file.filemanager.util;

import com.google.android.gms.ads.AdRequest;

/**
 * Every ad request of the app starts from this builder.
 */
public class TestDeviceManager {

    public static AdRequest.Builder getAdRequestBuilder() {
        return new AdRequest.Builder();
    }
}
