package app.lock.transfer.explorer.folder.manager.file.filemanager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric runs every test with this in place of FMApplication (the "Test" prefix is its rule).
 * Robolectric answers any bindService with success and then a null binder, so the Facebook SDK's
 * look-up of the Google advertising id, started by FMApplication on AsyncTask's shared pool, would
 * wait for ever: one thread lost per test, until the pool has none left for the app's loaders.
 * Here the bind fails at once, as on a device without Google Play services.
 */
public class TestFMApplication extends FMApplication {
    @Override
    public void onCreate() {
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }
}
