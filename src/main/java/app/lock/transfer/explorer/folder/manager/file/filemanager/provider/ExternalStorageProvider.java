/*
 * Exposes each mounted storage volume as a root, and its files and folders as documents. A
 * document id is a root id, a colon and the path below that volume. getFileForDocId turns an id
 * into a file, and getDocIdForFile turns a file back into an id. The volume list is read fresh on
 * every call, so roots follow what is mounted. Child listings drop names starting with a dot and
 * are sorted by the requested order before rows are added.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.DocumentsContract.Root;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DocumentInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.StorageUtils;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.StorageVolume;

/**
 * The storage volumes as documents. A root per volume ("primary" for the primary one, the
 * volume's folder name for the others); document ids are "rootId:relative/path". Hidden files
 * are left out of listings.
 */
public class ExternalStorageProvider extends StorageProvider {
    public static final String AUTHORITY = "app.lock.transfer.explorer.folder.manager.file.filemanager.externalstorage.documents";
    public static final String ROOT_ID_PRIMARY = "primary";

    @Override
    protected String getAuthority() {
        return AUTHORITY;
    }

    /**
     * Read anew each time rather than cached, so a volume mounted or removed since the last call
     * is seen.
     */
    private List<StorageVolume> getRoots() {
        return new StorageUtils(getContext()).getStorageMounts();
    }

    @Override
    protected File getFileForDocId(String docId) throws FileNotFoundException {
        return getFileForDocId(getContext(), docId);
    }

    /**
     * The primary volume is "primary"; any other volume takes the name of its mount folder.
     */
    private static String getRootId(StorageVolume volume) {
        return volume.isPrimary() ? ROOT_ID_PRIMARY : volume.getPathFile().getName();
    }

    @Override
    public Cursor queryRoots(String[] projection) throws FileNotFoundException {
        final MatrixCursor result = new MatrixCursor(resolveRootProjection(projection));
        for (StorageVolume volume : getRoots()) {
            final File path = volume.getPathFile();
            final MatrixCursor.RowBuilder row = result.newRow();
            row.add(Root.COLUMN_ROOT_ID, getRootId(volume));
            // Every volume root allows creating documents and is marked local only.
            row.add(Root.COLUMN_FLAGS, Root.FLAG_SUPPORTS_CREATE | Root.FLAG_LOCAL_ONLY);
            row.add(Root.COLUMN_TITLE, path.getName());
            // A bare colon stands for the volume's top folder; getFileForDocId reads the empty
            // relative path as the volume itself.
            row.add(Root.COLUMN_DOCUMENT_ID, getRootId(volume) + ':');
            row.add(Root.COLUMN_AVAILABLE_BYTES, path.getUsableSpace());
            row.add(Root.COLUMN_CAPACITY_BYTES, path.getTotalSpace());
            row.add(DocumentInfo.COLUMN_PATH, path.getAbsolutePath());
        }
        return result;
    }

    /**
     * "primary:DCIM/a.jpg" splits into root "primary" and "DCIM/a.jpg", which resolves under the
     * primary volume. An id without a colon means the root's top folder. It throws when no volume
     * has that root id or when the file does not exist.
     */
    static File getFileForDocId(Context context, String docId) throws FileNotFoundException {
        final int split = docId.indexOf(':');
        final String rootId = split == -1 ? docId : docId.substring(0, split);
        final String relative = split == -1 ? "" : docId.substring(split + 1);
        for (StorageVolume volume : new StorageUtils(context).getStorageMounts()) {
            if (getRootId(volume).equals(rootId)) {
                final File file = relative.isEmpty() ? volume.getPathFile() : new File(volume.getPathFile(), relative);
                if (!file.exists()) {
                    throw new FileNotFoundException("Missing file for " + docId + " at " + file);
                }
                return file;
            }
        }
        throw new FileNotFoundException("No root for " + rootId);
    }

    @Override
    protected String getDocIdForFile(String relatedDocId, File file) throws FileNotFoundException {
        final String path = file.getAbsolutePath();
        for (StorageVolume volume : getRoots()) {
            final String rootPath = volume.getPath();
            if (path.equals(rootPath)) {
                return getRootId(volume) + ':';
            } else if (path.startsWith(rootPath + "/")) {
                return getRootId(volume) + ':' + path.substring(rootPath.length() + 1);
            }
        }
        throw new FileNotFoundException("Failed to find root that contains " + path);
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        final MatrixCursor result = new MatrixCursor(resolveDocumentProjection(projection));
        includeFile(result, documentId, getFileForDocId(documentId));
        return result;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder)
            throws FileNotFoundException {
        final MatrixCursor result = new MatrixCursor(resolveDocumentProjection(projection));
        final File parent = getFileForDocId(parentDocumentId);
        // listFiles returns null when the folder cannot be read, which gives an empty listing.
        final File[] children = parent.listFiles();
        final List<File> files = new ArrayList<>();
        if (children != null) {
            for (File file : children) {
                if (!file.getName().startsWith(".")) {
                    files.add(file);
                }
            }
        }
        sortFiles(files, sortOrder);
        for (File file : files) {
            // Each child's id is rebuilt from its absolute path, so it matches what queryDocument
            // resolves.
            includeFile(result, getDocIdForFile(parentDocumentId, file), file);
        }
        return watch(result);
    }

}
