package app.lock.transfer.explorer.folder.manager.file.filemanager.bean;

import android.database.Cursor;

import java.io.Closeable;

/**
 * What a directory loader hands back: the children cursor, or the exception that stopped it.
 */
public class DirectoryResult implements Closeable {
    public Cursor cursor;
    public Exception exception;
    public int sortOrder;

    @Override
    public void close() {
        if (cursor != null) {
            cursor.close();
        }
        cursor = null;
    }
}
