package app.lock.transfer.explorer.folder.manager.file.filemanager.util;

import android.os.Environment;

import java.io.File;

public class ConstantUtils {
    /**
     * Folder that holds recycled items under random names. It is hidden, and a .nomedia file is
     * put into it when items are recycled, so media scanners skip it.
     */
    public static final String TRASH_BIN_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + ".trash_bin";
}
