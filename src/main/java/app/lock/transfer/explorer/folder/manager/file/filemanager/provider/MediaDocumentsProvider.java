/*
 * Serves six fixed media roots over the files of every mounted storage volume. queryRoots
 * advertises each root with its MIME list. queryChildDocuments either walks all volumes or lists
 * one album folder, keeps the files whose type is in that list, sorts them and registers the
 * cursor through watch. getRootIndex and getPath parse the ids, and getFileForDocId and
 * getDocIdForFile map between ids and files for the file operations StorageProvider performs.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.provider;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DocumentInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.FileUtils;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.MimePredicate;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.StorageUtils;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.StorageVolume;

/**
 * The images, videos, audio, documents, archives and APK files of the storage volumes, found by
 * walking the volumes (hidden folders left out) and matching each file's MIME type.
 * A root's document id is its root id ("images_root"); a file's or folder's id is
 * "rootId:/absolute/path". "rootId:anything else" (such as "videos_root:0") stands for the root.
 * The images root lists albums (folders holding images), an album its images; the other roots
 * list all their files.
 */
public class MediaDocumentsProvider extends StorageProvider {
    public static final String AUTHORITY = "app.lock.transfer.explorer.folder.manager.file.filemanager.media.documents";

    public static final String TYPE_IMAGES_ROOT = "images_root";
    public static final String TYPE_VIDEOS_ROOT = "videos_root";
    public static final String TYPE_AUDIO_ROOT = "audio_root";
    public static final String TYPE_DOCUMENTS_ROOT = "documents_root";
    public static final String TYPE_ARCHIVES_ROOT = "archives_root";
    public static final String TYPE_APK_ROOT = "apk_root";

    /**
     * Parallel to ROOTS: the index from getRootIndex picks both a root id and its MIME list, so
     * the two arrays must stay in the same order.
     */
    private static final String[] ROOTS = {TYPE_IMAGES_ROOT, TYPE_VIDEOS_ROOT, TYPE_AUDIO_ROOT,
            TYPE_DOCUMENTS_ROOT, TYPE_ARCHIVES_ROOT, TYPE_APK_ROOT};
    private static final String[][] ROOT_MIMES = {MimePredicate.IMAGE_MIMES, MimePredicate.VIDEO_MIMES,
            MimePredicate.AUDIO_MIMES, MimePredicate.DOCUMENT_MIMES, MimePredicate.ARCHIVE_MIMES,
            MimePredicate.APK_MIMES};

    @Override
    protected String getAuthority() {
        return AUTHORITY;
    }

    @Override
    public Cursor queryRoots(String[] projection) throws FileNotFoundException {
        final MatrixCursor result = new MatrixCursor(resolveRootProjection(projection));
        // The root id doubles as the title and as the top document id, which getPath reads as
        // having no path.
        for (int i = 0; i < ROOTS.length; i++) {
            final MatrixCursor.RowBuilder row = result.newRow();
            row.add(Root.COLUMN_ROOT_ID, ROOTS[i]);
            row.add(Root.COLUMN_FLAGS, Root.FLAG_LOCAL_ONLY);
            row.add(Root.COLUMN_TITLE, ROOTS[i]);
            row.add(Root.COLUMN_DOCUMENT_ID, ROOTS[i]);
            row.add(Root.COLUMN_MIME_TYPES, TextUtils.join("\n", ROOT_MIMES[i]));
        }
        return result;
    }

    /** -1 for an id of another provider. */
    private static int getRootIndex(String docId) {
        // The text before the first colon, or the whole id when there is no colon, is looked up in
        // ROOTS: "videos_root:/a.mp4" gives 1 and "images_root" gives 0.
        final int split = docId.indexOf(':');
        return Arrays.asList(ROOTS).indexOf(split == -1 ? docId : docId.substring(0, split));
    }

    /** The path of a file document, or null for the root. */
    private static String getPath(String docId) {
        // Only the text after the first colon that starts with a slash counts as a path:
        // "audio_root:/m/a.mp3" gives "/m/a.mp3", while "videos_root:0" and "images_root" give
        // null.
        final int split = docId.indexOf(':');
        final String rest = split == -1 ? "" : docId.substring(split + 1);
        return rest.startsWith("/") ? rest : null;
    }

    @Override
    protected File getFileForDocId(String docId) throws FileNotFoundException {
        if (getRootIndex(docId) == -1) {
            // A storage folder, as the target of a copy or move
            return ExternalStorageProvider.getFileForDocId(getContext(), docId);
        }
        final String path = getPath(docId);
        // A root id or a file that no longer exists has no backing File, so operations on it fail
        // here before touching storage.
        if (path == null || !new File(path).exists()) {
            throw new FileNotFoundException("No file for " + docId);
        }
        return new File(path);
    }

    @Override
    protected String getDocIdForFile(String relatedDocId, File file) throws FileNotFoundException {
        // The new id keeps the related document's root prefix: "audio_root:/m/a.mp3" with the file
        // /m/b.mp3 gives "audio_root:/m/b.mp3".
        return ROOTS[getRootIndex(relatedDocId)] + ':' + file.getAbsolutePath();
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        final MatrixCursor result = new MatrixCursor(resolveDocumentProjection(projection));
        final int root = getRootIndex(documentId);
        // Roots and pseudo-ids such as "videos_root:0" get a folder row named after the root, with
        // no size, flags or path.
        if (getPath(documentId) == null) {
            final MatrixCursor.RowBuilder row = result.newRow();
            row.add(Document.COLUMN_DOCUMENT_ID, documentId);
            row.add(Document.COLUMN_DISPLAY_NAME, ROOTS[root]);
            row.add(Document.COLUMN_MIME_TYPE, Document.MIME_TYPE_DIR);
            row.add(DocumentInfo.COLUMN_AUTHORITY, AUTHORITY);
        } else {
            includeFile(result, documentId, getFileForDocId(documentId));
        }
        return result;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder)
            throws FileNotFoundException {
        final MatrixCursor result = new MatrixCursor(resolveDocumentProjection(projection));
        final int root = getRootIndex(parentDocumentId);
        final String[] mimes = ROOT_MIMES[root];
        final List<File> files = new ArrayList<>();
        // A parent with a path is an album: only its direct, non-hidden, matching plain files are
        // listed, and subfolders are not entered.
        if (getPath(parentDocumentId) != null) {
            // The images of one album
            final File[] children = getFileForDocId(parentDocumentId).listFiles();
            if (children != null) {
                for (File file : children) {
                    if (file.isFile() && isMatch(file, mimes)) {
                        files.add(file);
                    }
                }
            }
        } else {
            // A root is listed by walking every mounted volume recursively on each query.
            for (StorageVolume volume : new StorageUtils(getContext()).getStorageMounts()) {
                collect(volume.getPathFile(), mimes, files);
            }
            // Images are grouped: each file is replaced by its parent folder, and the
            // LinkedHashSet keeps one entry per folder, so 50 photos in DCIM/Camera yield one
            // album row.
            if (TYPE_IMAGES_ROOT.equals(ROOTS[root])) {
                final LinkedHashSet<File> albums = new LinkedHashSet<>();
                for (File file : files) {
                    albums.add(file.getParentFile());
                }
                files.clear();
                files.addAll(albums);
            }
        }
        sortFiles(files, sortOrder);
        for (File file : files) {
            // An album row's id, such as "images_root:/sdcard/DCIM/Camera", has a path, so
            // querying its children takes the album branch above.
            includeFile(result, ROOTS[root] + ':' + file.getAbsolutePath(), file);
        }
        return watch(result);
    }

    private static boolean isMatch(File file, String[] mimes) {
        // Names starting with a dot never match; any other file must have a type, as FileUtils
        // derives it, that is in the root's list.
        return !file.getName().startsWith(".") && MimePredicate.mimeMatches(mimes, FileUtils.getTypeForFile(file));
    }

    private static void collect(File dir, String[] mimes, List<File> out) {
        // The walk is depth-first: hidden folders are skipped along with everything they contain,
        // and a folder listFiles can't read (null) adds nothing.
        final File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File file : children) {
            if (file.isDirectory()) {
                if (!file.getName().startsWith(".")) {
                    collect(file, mimes, out);
                }
            } else if (isMatch(file, mimes)) {
                out.add(file);
            }
        }
    }
}
