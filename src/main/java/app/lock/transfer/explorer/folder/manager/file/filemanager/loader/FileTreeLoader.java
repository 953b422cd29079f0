/*
 * Walks a storage root on a background thread and returns one cursor holding every recent file
 * under it. loadInBackground fixes a cutoff seven days before now and passes it to collect, which
 * recurses through the folders and adds one row per matching file. deliverResult caches the latest
 * result and closes the one it replaces. onStartLoading redelivers that cache and reloads only
 * when there is none or the content has changed, and onReset closes it.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.MatrixCursor;
import android.provider.DocumentsContract.Document;

import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DirectoryResult;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DocumentInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.RootInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.MimeTypes;

import java.io.File;

/**
 * Finds the recent files under a storage root: every file not hidden, in no hidden folder, changed
 * in the last seven days. Each row is a document of the root's provider plus "fm_parent_path", the
 * folder it lies in.
 */
public class FileTreeLoader extends AsyncTaskLoader<DirectoryResult> {

    /**
     * Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000. The L makes the last
     * product a long.
     */
    private static final long RECENT_TIME = 7 * 24 * 60 * 60 * 1000L;

    /**
     * The values added in collect must follow this exact column order.
     */
    private static final String[] COLUMNS = {DocumentInfo.COLUMN_AUTHORITY, Document.COLUMN_DOCUMENT_ID,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_DISPLAY_NAME, Document.COLUMN_LAST_MODIFIED,
            Document.COLUMN_FLAGS, Document.COLUMN_SIZE, DocumentInfo.COLUMN_PATH, "fm_parent_path"};

    private final RootInfo mRoot;
    /**
     * Latest result handed out; it owns a cursor and is closed when replaced or on reset.
     */
    private DirectoryResult mResult;

    public FileTreeLoader(Context context, RootInfo root) {
        super(context);
        mRoot = root;
    }

    @Override
    public DirectoryResult loadInBackground() {
        DirectoryResult result = new DirectoryResult();
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        File rootFile = new File(mRoot.path);
        // The cutoff is taken once, so every file in one load is measured against the same moment.
        collect(rootFile, rootFile.getAbsolutePath(), System.currentTimeMillis() - RECENT_TIME, cursor);
        result.cursor = cursor;
        return result;
    }

    private void collect(File dir, String rootPath, long since, MatrixCursor cursor) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // The dot check comes before recursion, so it drops a hidden file and also a hidden
            // folder with everything under it.
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                collect(file, rootPath, since, cursor);
            } else if (file.lastModified() >= since) {
                String path = file.getAbsolutePath();
                String name = file.getName();
                int dot = name.lastIndexOf('.');
                // The type comes from the text after the last dot, so "a.tar.gz" gives "gz". With
                // no dot, or an extension MimeTypes does not know, the row falls back to
                // application/octet-stream.
                String mimeType = dot >= 0 ? MimeTypes.getMimeTypeFromExtension(name.substring(dot + 1)) : null;
                int flags = Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE | Document.FLAG_SUPPORTS_RENAME;
                // The id is the root id, a colon, then the path below the root. Root
                // "/storage/emulated/0" and file "/storage/emulated/0/DCIM/a.jpg" give rootId +
                // ":DCIM/a.jpg".
                cursor.newRow()
                        .add(mRoot.authority)
                        .add(mRoot.rootId + ":" + path.substring(rootPath.length() + 1))
                        .add(mimeType != null ? mimeType : "application/octet-stream")
                        .add(name)
                        .add(file.lastModified())
                        .add(flags)
                        .add(file.length())
                        .add(path)
                        .add(file.getParent());
            }
        }
    }

    @Override
    public void deliverResult(DirectoryResult result) {
        // After a reset no one will take this result, so its cursor is closed here.
        if (isReset()) {
            if (result != null) {
                result.close();
            }
            return;
        }
        DirectoryResult oldResult = mResult;
        mResult = result;
        if (isStarted()) {
            super.deliverResult(result);
        }
        // The old result is closed only after the new one has gone out, so a consumer never holds
        // a closed cursor. Redelivering the same result does not close it.
        if (oldResult != null && oldResult != result) {
            oldResult.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (mResult != null) {
            deliverResult(mResult);
        }
        if (takeContentChanged() || mResult == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (mResult != null) {
            mResult.close();
        }
        mResult = null;
    }
}
