package app.lock.transfer.explorer.folder.manager.file.filemanager.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.util.Log;

/**
 * The app's entry to documents providers. Each call hands on to the framework's
 * {@link android.provider.DocumentsContract}; a failure is logged and reported as null or false.
 */
public class DocumentsContract {
    private static final String TAG = "DocumentsContract";
    private static final String PARAM_MANAGE = "manage";

    public static Uri buildRootsUri(String authority) {
        return android.provider.DocumentsContract.buildRootsUri(authority);
    }

    public static Uri buildDocumentUri(String authority, String documentId) {
        return android.provider.DocumentsContract.buildDocumentUri(authority, documentId);
    }

    public static Uri buildChildDocumentsUri(String authority, String parentDocumentId) {
        return android.provider.DocumentsContract.buildChildDocumentsUri(authority, parentDocumentId);
    }

    public static String getDocumentId(Uri documentUri) {
        return android.provider.DocumentsContract.getDocumentId(documentUri);
    }

    /** Marks a listing uri as asked for by a managing screen. */
    public static Uri setManageMode(Uri uri) {
        return uri.buildUpon().appendQueryParameter(PARAM_MANAGE, "true").build();
    }

    public static Uri createDocument(ContentResolver resolver, Uri parentDocumentUri, String mimeType,
                                     String displayName) {
        try {
            return android.provider.DocumentsContract.createDocument(resolver, parentDocumentUri, mimeType, displayName);
        } catch (Exception e) {
            Log.w(TAG, "Failed to create document", e);
            return null;
        }
    }

    public static Uri renameDocument(ContentResolver resolver, Uri documentUri, String displayName) {
        try {
            return android.provider.DocumentsContract.renameDocument(resolver, documentUri, displayName);
        } catch (Exception e) {
            Log.w(TAG, "Failed to rename document", e);
            return null;
        }
    }

    public static boolean deleteDocument(ContentResolver resolver, Uri documentUri) {
        try {
            return android.provider.DocumentsContract.deleteDocument(resolver, documentUri);
        } catch (Exception e) {
            Log.w(TAG, "Failed to delete document", e);
            return false;
        }
    }

    public static Uri copyDocument(ContentResolver resolver, Uri sourceDocumentUri, Uri targetParentDocumentUri) {
        try {
            return android.provider.DocumentsContract.copyDocument(resolver, sourceDocumentUri,
                    onSourceProvider(sourceDocumentUri, targetParentDocumentUri));
        } catch (Exception e) {
            Log.w(TAG, "Failed to copy document", e);
            return null;
        }
    }

    /**
     * The framework copies and moves only within one provider. A media document pasted into a
     * storage folder is copied by the media provider, which knows storage folder ids.
     */
    private static Uri onSourceProvider(Uri sourceDocumentUri, Uri targetParentDocumentUri) {
        return buildDocumentUri(sourceDocumentUri.getAuthority(), getDocumentId(targetParentDocumentUri));
    }

    /**
     * The app's providers find a document's parent from the document itself, so a null source
     * parent is handed on as the document's own uri (the framework needs one).
     */
    public static Uri moveDocument(ContentResolver resolver, Uri sourceDocumentUri, Uri sourceParentDocumentUri,
                                   Uri targetParentDocumentUri) {
        try {
            return android.provider.DocumentsContract.moveDocument(resolver, sourceDocumentUri,
                    sourceParentDocumentUri != null ? sourceParentDocumentUri : sourceDocumentUri,
                    onSourceProvider(sourceDocumentUri, targetParentDocumentUri));
        } catch (Exception e) {
            Log.w(TAG, "Failed to move document", e);
            return null;
        }
    }
}
