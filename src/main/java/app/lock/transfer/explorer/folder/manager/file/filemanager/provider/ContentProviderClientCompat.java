/*
 * Releases a provider client quietly: null is ignored and any error thrown while releasing is
 * swallowed.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.provider;

import android.content.ContentProviderClient;

/**
 * Releases a provider client the way each platform version wants it.
 */
public class ContentProviderClientCompat {

    public static void releaseQuietly(ContentProviderClient client) {
        if (client != null) {
            try {
                // API 24 and later use close; older versions only have release.
                if (android.os.Build.VERSION.SDK_INT >= 24) {
                    client.close();
                } else {
                    client.release();
                }
            } catch (Exception ignored) {
            }
        }
    }
}
