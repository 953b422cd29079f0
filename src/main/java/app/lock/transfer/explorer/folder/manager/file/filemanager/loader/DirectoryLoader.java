/*
 * Queries a provider in the background for the listing its uri names, sorted by the chosen order.
 * The answer is a DirectoryResult carrying either the cursor or the exception. The observer
 * registered on each cursor reports changes, so the listing is loaded again. The loader owns its
 * results: a replaced, cancelled or reset result is closed, and the latest is kept for redelivery
 * on start.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.loader;

import android.content.AsyncTaskLoader;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;

import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DirectoryResult;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DocumentInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.RootInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.provider.ContentProviderClientCompat;
import app.lock.transfer.explorer.folder.manager.file.filemanager.provider.StorageProvider;

/**
 * Loads the children of a document from its provider, and loads again whenever the provider
 * reports a change to the listing.
 */
public class DirectoryLoader extends AsyncTaskLoader<DirectoryResult> {
    /**
     * getQuerySortOrder maps these to provider sort strings; any other value sorts by name.
     */
    public static final int SORT_ORDER_DISPLAY_NAME = 1;
    public static final int SORT_ORDER_LAST_MODIFIED = 2;
    public static final int SORT_ORDER_SIZE = 3;

    /**
     * One observer for every cursor; a change reported on a registered cursor triggers
     * onContentChanged.
     */
    private final ForceLoadContentObserver mObserver = new ForceLoadContentObserver();

    private final Uri mUri;
    private final int mUserSortOrder;

    /**
     * Set only while a query runs, and always accessed under this loader's lock.
     */
    private CancellationSignal mSignal;
    private DirectoryResult mResult;

    /** The listing is the one the uri names; type, root and doc only tell what it belongs to. */
    public DirectoryLoader(Context context, int type, RootInfo root, DocumentInfo doc, Uri uri, int userSortOrder) {
        super(context);
        mUri = uri;
        mUserSortOrder = userSortOrder;
    }

    @Override
    public final DirectoryResult loadInBackground() {
        // The cancel check and the signal's creation share the lock that cancelLoadInBackground
        // takes. A cancel therefore either stops the load here or reaches the query through the
        // signal.
        synchronized (this) {
            if (isLoadInBackgroundCanceled()) {
                throw new OperationCanceledException();
            }
            mSignal = new CancellationSignal();
        }
        final DirectoryResult result = new DirectoryResult();
        result.sortOrder = mUserSortOrder;
        ContentProviderClient client = null;
        try {
            // An unstable client keeps a provider crash from taking this process down; it is
            // released in finally even on failure.
            client = getContext().getContentResolver().acquireUnstableContentProviderClient(mUri.getAuthority());
            final Bundle queryArgs = new Bundle();
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, getQuerySortOrder(mUserSortOrder));
            // The sort order goes as a Bundle query argument, a query form available from API 26.
            final Cursor cursor = client.query(mUri, null, queryArgs, mSignal);
            cursor.registerContentObserver(mObserver);
            result.cursor = cursor;
        } catch (Exception e) {
            // Failures, including a cancelled query, are stored in the result instead of being
            // thrown.
            result.exception = e;
        } finally {
            ContentProviderClientCompat.releaseQuietly(client);
            synchronized (this) {
                // Cleared after the query so a late cancel does not touch a finished query.
                mSignal = null;
            }
        }
        return result;
    }

    private static String getQuerySortOrder(int sortOrder) {
        switch (sortOrder) {
            case SORT_ORDER_LAST_MODIFIED:
                return StorageProvider.SORT_LAST_MODIFIED;
            case SORT_ORDER_SIZE:
                return StorageProvider.SORT_SIZE;
            default:
                return StorageProvider.SORT_NAME;
        }
    }

    @Override
    public void cancelLoadInBackground() {
        super.cancelLoadInBackground();
        synchronized (this) {
            if (mSignal != null) {
                mSignal.cancel();
            }
        }
    }

    @Override
    public void deliverResult(DirectoryResult result) {
        // After a reset nothing will take the result, so it is closed here.
        if (isReset()) {
            if (result != null) {
                result.close();
            }
            return;
        }
        final DirectoryResult oldResult = mResult;
        mResult = result;
        if (isStarted()) {
            super.deliverResult(result);
        }
        // The old cursor is closed only after the new result is delivered. It is not closed when
        // the same object comes again, as on redelivery from onStartLoading.
        if (oldResult != null && oldResult != result) {
            oldResult.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (mResult != null) {
            deliverResult(mResult);
        }
        // Reloads when a change was flagged while stopped or nothing is loaded yet; on the first
        // start mResult is null, so forceLoad runs.
        if (takeContentChanged() || mResult == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(DirectoryResult result) {
        // A cancelled load's result never reaches the UI, so its cursor is closed here.
        if (result != null) {
            result.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Any running load is cancelled before the kept result is closed and dropped.
        onStopLoading();
        if (mResult != null) {
            mResult.close();
        }
        mResult = null;
    }
}
