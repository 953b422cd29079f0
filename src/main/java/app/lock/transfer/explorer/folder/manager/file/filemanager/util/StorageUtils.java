/*
 * Lists the primary external storage first. Each of the app's external files folders is then cut
 * back to the volume above its "/Android/data/" part. A folder that maps back to the primary is
 * skipped.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the storage volumes: the primary external storage, then every other volume that holds
 * one of the app's external files folders (…/Android/data/&lt;package&gt;/files).
 */
public class StorageUtils {
    private final Context mContext;

    public StorageUtils(Context context) {
        mContext = context;
    }

    public List<StorageVolume> getStorageMounts() {
        List<StorageVolume> mounts = new ArrayList<>();
        final File primary = Environment.getExternalStorageDirectory();
        mounts.add(new StorageVolume(primary, true));
        File[] dirs = mContext.getExternalFilesDirs(null);
        if (dirs != null) {
            for (File dir : dirs) {
                // getExternalFilesDirs puts null where a volume is not available.
                if (dir == null) {
                    continue;
                }
                final String path = dir.getAbsolutePath();
                final int index = path.indexOf("/Android/data/");
                // A -1 means the path has no such part. A 0 would leave an empty volume path, so
                // both are skipped.
                if (index <= 0) {
                    continue;
                }
                // For example, "/storage/sdcard1/Android/data/pkg/files" gives "/storage/sdcard1".
                final File top = new File(path.substring(0, index));
                if (!top.getAbsolutePath().equals(primary.getAbsolutePath())) {
                    mounts.add(new StorageVolume(top, false));
                }
            }
        }
        return mounts;
    }
}
