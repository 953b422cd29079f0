package app.lock.transfer.explorer.folder.manager.file.filemanager.util;

import java.io.File;

/**
 * A mounted storage volume: its top folder and whether it is the primary one.
 */
public class StorageVolume {
    private final File mPath;
    private final boolean mPrimary;

    public StorageVolume(File path, boolean primary) {
        mPath = path;
        mPrimary = primary;
    }

    public String getPath() {
        return mPath.getAbsolutePath();
    }

    public File getPathFile() {
        return mPath;
    }

    public boolean isPrimary() {
        return mPrimary;
    }
}
