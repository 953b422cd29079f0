/*
 * Base for the app's file-backed document providers. Subclasses supply getAuthority and the two id
 * mappings, and this class turns File objects into rows, sorts listings, and performs open,
 * create, rename, delete, copy and move directly with java.io. Each successful change calls
 * notifyFilesChanged, which signals the roots URI of both ExternalStorageProvider and
 * MediaDocumentsProvider. Listings registered through watch observe that same URI, so a change
 * made through either provider reloads the other's listings too.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.provider;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.provider.DocumentsProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DocumentInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.FileUtils;

/**
 * What the providers of files share: the columns, one row per file, sorting, and the document
 * operations done on the files with java.io. A subclass maps its document ids to files and back.
 */
public abstract class StorageProvider extends DocumentsProvider {

    /**
     * resolveRootProjection uses this when the caller passes a null projection, meaning all
     * columns.
     */
    public static final String[] DEFAULT_ROOT_PROJECTION = new String[]{
            Root.COLUMN_ROOT_ID, Root.COLUMN_FLAGS, Root.COLUMN_ICON, Root.COLUMN_TITLE, Root.COLUMN_SUMMARY,
            Root.COLUMN_DOCUMENT_ID, Root.COLUMN_AVAILABLE_BYTES, Root.COLUMN_CAPACITY_BYTES, Root.COLUMN_MIME_TYPES,
            DocumentInfo.COLUMN_PATH,
    };

    /**
     * These are the columns includeFile fills; RowBuilder.add by column name skips any column
     * missing from the cursor, so the same row code serves a narrower projection.
     */
    public static final String[] DEFAULT_DOCUMENT_PROJECTION = new String[]{
            Document.COLUMN_DOCUMENT_ID, Document.COLUMN_MIME_TYPE, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_LAST_MODIFIED, Document.COLUMN_FLAGS, Document.COLUMN_SUMMARY, Document.COLUMN_SIZE,
            DocumentInfo.COLUMN_PATH, DocumentInfo.COLUMN_AUTHORITY,
    };

    /** The flags of a writable file: write, delete, rename, copy and move, and the app's own bits. */
    public static final int FLAGS_WRITABLE = 1835462;

    /**
     * sortFiles compares these strings literally; any other order, including null, falls back to
     * name order.
     */
    public static final String SORT_NAME = Document.COLUMN_DISPLAY_NAME + " ASC";
    public static final String SORT_LAST_MODIFIED = Document.COLUMN_LAST_MODIFIED + " DESC";
    public static final String SORT_SIZE = Document.COLUMN_SIZE + " DESC";

    @Override
    public boolean onCreate() {
        return true;
    }

    protected abstract String getAuthority();

    protected abstract File getFileForDocId(String docId) throws FileNotFoundException;

    /** The id of a file that has just been made, in the same tree as the document relatedDocId. */
    protected abstract String getDocIdForFile(String relatedDocId, File file) throws FileNotFoundException;

    protected static String[] resolveRootProjection(String[] projection) {
        return projection != null ? projection : DEFAULT_ROOT_PROJECTION;
    }

    protected static String[] resolveDocumentProjection(String[] projection) {
        return projection != null ? projection : DEFAULT_DOCUMENT_PROJECTION;
    }

    /** Every listing of the file providers is told of every change to files. */
    protected Cursor watch(MatrixCursor cursor) {
        // The notification URI is the roots URI of this provider's authority, the same URI
        // notifyFilesChanged signals, so the listing is requeried after any create, rename,
        // delete, copy or move.
        cursor.setNotificationUri(getContext().getContentResolver(), getChangeUri(getAuthority()));
        return cursor;
    }

    static Uri getChangeUri(String authority) {
        return DocumentsContract.buildRootsUri(authority);
    }

    protected void notifyFilesChanged() {
        // Both providers are signalled because one file can appear under a storage folder and a
        // media root at once.
        getContext().getContentResolver().notifyChange(getChangeUri(ExternalStorageProvider.AUTHORITY), null, false);
        getContext().getContentResolver().notifyChange(getChangeUri(MediaDocumentsProvider.AUTHORITY), null, false);
    }

    protected void includeFile(MatrixCursor result, String docId, File file) {
        // A file that can't be written gets no flags except a possible thumbnail flag; a writable
        // folder also allows creating children.
        int flags = 0;
        if (file.canWrite()) {
            flags = FLAGS_WRITABLE;
            if (file.isDirectory()) {
                flags |= Document.FLAG_DIR_SUPPORTS_CREATE;
            }
        }
        final String mimeType = FileUtils.getTypeForFile(file);
        // Only image and video types, as FileUtils derives them from the file, advertise
        // thumbnails.
        if (mimeType.startsWith("image/") || mimeType.startsWith("video/")) {
            flags |= Document.FLAG_SUPPORTS_THUMBNAIL;
        }
        final MatrixCursor.RowBuilder row = result.newRow();
        row.add(Document.COLUMN_DOCUMENT_ID, docId);
        row.add(Document.COLUMN_DISPLAY_NAME, file.getName());
        row.add(Document.COLUMN_SIZE, file.length());
        row.add(Document.COLUMN_MIME_TYPE, mimeType);
        row.add(Document.COLUMN_FLAGS, flags);
        row.add(Document.COLUMN_LAST_MODIFIED, file.lastModified());
        row.add(DocumentInfo.COLUMN_PATH, file.getAbsolutePath());
        row.add(DocumentInfo.COLUMN_AUTHORITY, getAuthority());
    }

    /** Folders first, then by the sort order the loader asked for (by name when none). */
    protected static void sortFiles(List<File> files, final String sortOrder) {
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Folders come before files whatever order was asked for. Within each group,
                // last-modified and size put the newest or largest first; otherwise names compare
                // ignoring case, so "b.txt" comes before "C.txt".
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                if (SORT_LAST_MODIFIED.equals(sortOrder)) {
                    return Long.compare(b.lastModified(), a.lastModified());
                } else if (SORT_SIZE.equals(sortOrder)) {
                    return Long.compare(b.length(), a.length());
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal)
            throws FileNotFoundException {
        // parseMode turns strings such as "r" or "rw" into open flags; an id with no backing file
        // throws from getFileForDocId before anything is opened.
        return ParcelFileDescriptor.open(getFileForDocId(documentId), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String createDocument(String parentDocumentId, String mimeType, String displayName)
            throws FileNotFoundException {
        final File file = FileUtils.buildUniqueFile(getFileForDocId(parentDocumentId), displayName);
        boolean created;
        // Only the directory MIME type makes a folder; any other type creates an empty file.
        if (Document.MIME_TYPE_DIR.equals(mimeType)) {
            created = file.mkdir();
        } else {
            try {
                created = file.createNewFile();
            } catch (java.io.IOException e) {
                created = false;
            }
        }
        // An IOException, or createNewFile returning false because the name already exists, ends
        // here as a FileNotFoundException, and no change is signalled.
        if (!created) {
            throw new FileNotFoundException("Failed to create " + file);
        }
        notifyFilesChanged();
        // The id is built only after the file exists, and it uses the parent id's scheme.
        return getDocIdForFile(parentDocumentId, file);
    }

    @Override
    public String renameDocument(String documentId, String displayName) throws FileNotFoundException {
        final File before = getFileForDocId(documentId);
        final File after = new File(before.getParentFile(), displayName);
        // Checking exists first makes a taken name fail instead of leaving the outcome to
        // renameTo.
        if (after.exists() || !before.renameTo(after)) {
            throw new FileNotFoundException("Failed to rename " + before + " to " + displayName);
        }
        notifyFilesChanged();
        return getDocIdForFile(documentId, after);
    }

    @Override
    public void deleteDocument(String documentId) throws FileNotFoundException {
        final File file = getFileForDocId(documentId);
        // The contents are removed first because File.delete removes only an empty directory.
        if (file.isDirectory()) {
            FileUtils.deleteContents(file);
        }
        if (!file.delete()) {
            throw new FileNotFoundException("Failed to delete " + file);
        }
        notifyFilesChanged();
    }

    @Override
    public String copyDocument(String sourceDocumentId, String targetParentDocumentId) throws FileNotFoundException {
        final File source = getFileForDocId(sourceDocumentId);
        // The copy keeps the source's name, passed through buildUniqueFile for the target folder;
        // with MediaDocumentsProvider that folder can be an ExternalStorageProvider id.
        final File target = FileUtils.buildUniqueFile(getFileForDocId(targetParentDocumentId), source.getName());
        if (!FileUtils.copy(source, target)) {
            throw new FileNotFoundException("Failed to copy " + source);
        }
        notifyFilesChanged();
        // The id is derived from the source id, so it carries the source provider's scheme even
        // when the file landed in another provider's folder.
        return getDocIdForFile(sourceDocumentId, target);
    }

    /** The source parent isn't needed: a file knows its folder. */
    @Override
    public String moveDocument(String sourceDocumentId, String sourceParentDocumentId, String targetParentDocumentId)
            throws FileNotFoundException {
        final File source = getFileForDocId(sourceDocumentId);
        // Same flow as copyDocument: the target is resolved before the move, and a false result
        // from FileUtils.move leaves nothing signalled.
        final File target = FileUtils.buildUniqueFile(getFileForDocId(targetParentDocumentId), source.getName());
        if (!FileUtils.move(source, target)) {
            throw new FileNotFoundException("Failed to move " + source);
        }
        notifyFilesChanged();
        return getDocIdForFile(sourceDocumentId, target);
    }
}
