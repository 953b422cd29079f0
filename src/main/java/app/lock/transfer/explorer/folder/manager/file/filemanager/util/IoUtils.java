package app.lock.transfer.explorer.folder.manager.file.filemanager.util;

public class IoUtils {

    /** Closes it unless null, ignoring any failure. */
    public static void closeQuietly(AutoCloseable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
            }
        }
    }
}
