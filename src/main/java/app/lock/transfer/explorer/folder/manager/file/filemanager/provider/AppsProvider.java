/*
 * Lists installed apps as documents of two roots, user apps and system apps. A document id
 * "rootId:" is the root's folder, and "rootId:package" is one app. queryChildDocuments sorts every
 * installed package into a root by its system flag. includePackage fills one row with the app's
 * label, package name, APK size and path. openDocument hands out the APK read-only, and
 * deleteDocument starts the system uninstall of the app.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.provider;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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

import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DocumentInfo;

/**
 * The installed apps as documents: a root of user apps ("user_apps") and one of system apps
 * ("system_apps"), with document ids "rootId:package". An app document is its APK; deleting a
 * user app's document asks the system to uninstall the app.
 */
public class AppsProvider extends DocumentsProvider {
    /**
     * Must match the authority this provider is declared with; every row and the notification uri
     * carry it.
     */
    public static final String AUTHORITY = "app.lock.transfer.explorer.folder.manager.file.filemanager.apps.documents";
    public static final String ROOT_ID_USER_APP = "user_apps";
    public static final String ROOT_ID_SYSTEM_APP = "system_apps";

    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Everything after the first colon: "user_apps:com.example" gives "com.example", and
     * "user_apps:" gives "". An id with no colon is returned whole, because indexOf gives -1 and
     * the substring starts at 0.
     */
    public static String getPackageForDocId(String docId) {
        return docId.substring(docId.indexOf(':') + 1);
    }

    /**
     * Everything before the first colon, or the whole id when there is none.
     */
    private static String getRootIdForDocId(String docId) {
        final int split = docId.indexOf(':');
        return split == -1 ? docId : docId.substring(0, split);
    }

    @Override
    public Cursor queryRoots(String[] projection) throws FileNotFoundException {
        final MatrixCursor result = new MatrixCursor(StorageProvider.resolveRootProjection(projection));
        for (String rootId : new String[]{ROOT_ID_USER_APP, ROOT_ID_SYSTEM_APP}) {
            final MatrixCursor.RowBuilder row = result.newRow();
            row.add(Root.COLUMN_ROOT_ID, rootId);
            row.add(Root.COLUMN_FLAGS, Root.FLAG_LOCAL_ONLY);
            row.add(Root.COLUMN_TITLE, rootId);
            row.add(Root.COLUMN_DOCUMENT_ID, rootId + ':');
            row.add(Root.COLUMN_MIME_TYPES, APK_MIME_TYPE);
        }
        return result;
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        final MatrixCursor result = new MatrixCursor(StorageProvider.resolveDocumentProjection(projection));
        final String packageName = getPackageForDocId(documentId);
        // An empty package name means the root itself, shown as a folder named after the root id.
        if (packageName.isEmpty()) {
            final MatrixCursor.RowBuilder row = result.newRow();
            row.add(Document.COLUMN_DOCUMENT_ID, documentId);
            row.add(Document.COLUMN_DISPLAY_NAME, getRootIdForDocId(documentId));
            row.add(Document.COLUMN_MIME_TYPE, Document.MIME_TYPE_DIR);
            row.add(DocumentInfo.COLUMN_AUTHORITY, AUTHORITY);
        } else {
            try {
                includePackage(result, getRootIdForDocId(documentId),
                        getContext().getPackageManager().getPackageInfo(packageName, 0));
            } catch (PackageManager.NameNotFoundException e) {
                // An app that is not installed, or was removed meanwhile, is reported as a missing
                // document.
                throw new FileNotFoundException("No app " + packageName);
            }
        }
        return result;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder)
            throws FileNotFoundException {
        final MatrixCursor result = new MatrixCursor(StorageProvider.resolveDocumentProjection(projection));
        final String rootId = getRootIdForDocId(parentDocumentId);
        // Only "system_apps" lists system apps; any other root id lists apps without FLAG_SYSTEM.
        final boolean system = ROOT_ID_SYSTEM_APP.equals(rootId);
        for (PackageInfo info : getContext().getPackageManager().getInstalledPackages(0)) {
            if (info.applicationInfo != null
                    && ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) == system) {
                includePackage(result, rootId, info);
            }
        }
        // Observers of this listing are told of changes through the roots uri.
        result.setNotificationUri(getContext().getContentResolver(), DocumentsContract.buildRootsUri(AUTHORITY));
        return result;
    }

    private void includePackage(MatrixCursor result, String rootId, PackageInfo info) {
        final ApplicationInfo app = info.applicationInfo;
        // The installed APK; when sourceDir is null the size is 0.
        final String path = app.sourceDir;
        final MatrixCursor.RowBuilder row = result.newRow();
        row.add(Document.COLUMN_DOCUMENT_ID, rootId + ':' + info.packageName);
        row.add(Document.COLUMN_DISPLAY_NAME, String.valueOf(app.loadLabel(getContext().getPackageManager())));
        row.add(Document.COLUMN_SUMMARY, info.packageName);
        row.add(Document.COLUMN_SIZE, path != null ? new File(path).length() : 0);
        row.add(Document.COLUMN_MIME_TYPE, APK_MIME_TYPE);
        row.add(Document.COLUMN_LAST_MODIFIED, info.lastUpdateTime);
        // Only non-system apps may be deleted, which here means uninstalled.
        row.add(Document.COLUMN_FLAGS, (app.flags & ApplicationInfo.FLAG_SYSTEM) == 0 ? Document.FLAG_SUPPORTS_DELETE : 0);
        row.add(DocumentInfo.COLUMN_PATH, path);
        row.add(DocumentInfo.COLUMN_AUTHORITY, AUTHORITY);
    }

    /** Starts the system's uninstall of the app; the app is gone once the user confirms. */
    @Override
    public void deleteDocument(String documentId) throws FileNotFoundException {
        // The uri "package:<name>" names the app for the system's uninstall screen. NEW_TASK is
        // needed because a provider context has no task of its own.
        final Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", getPackageForDocId(documentId), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal)
            throws FileNotFoundException {
        try {
            final ApplicationInfo app = getContext().getPackageManager()
                    .getApplicationInfo(getPackageForDocId(documentId), 0);
            // Always read-only, whatever mode the caller asks for.
            return ParcelFileDescriptor.open(new File(app.sourceDir), ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (PackageManager.NameNotFoundException e) {
            throw new FileNotFoundException("No app for " + documentId);
        }
    }
}
