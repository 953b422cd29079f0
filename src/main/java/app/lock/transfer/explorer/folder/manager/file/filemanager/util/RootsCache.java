/*
 * Loads the roots of three providers on one background thread and keeps them per authority for
 * lookup. updateAsync reloads all three and then releases the first-load latch; updateRoots
 * reloads one authority on the same thread, so loads run in the order they were queued and a later
 * load replaces an earlier list. The getters wait on the latch, then search the stored lists under
 * a lock, since loads write from the background thread while callers read from their own threads.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.util;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.lock.transfer.explorer.folder.manager.file.filemanager.FMApplication;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.RootInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.provider.AppsProvider;
import app.lock.transfer.explorer.folder.manager.file.filemanager.provider.ContentProviderClientCompat;
import app.lock.transfer.explorer.folder.manager.file.filemanager.provider.DocumentsContract;
import app.lock.transfer.explorer.folder.manager.file.filemanager.provider.ExternalStorageProvider;
import app.lock.transfer.explorer.folder.manager.file.filemanager.provider.MediaDocumentsProvider;

/**
 * The roots of the app's providers, loaded in the background. The getters wait for the first
 * load, and give null for a root that isn't there.
 */
public class RootsCache {
    private static final String[] AUTHORITIES = {ExternalStorageProvider.AUTHORITY,
            MediaDocumentsProvider.AUTHORITY, AppsProvider.AUTHORITY};
    /**
     * How long a getter waits for the first full load. After that it searches whatever has been
     * loaded so far.
     */
    private static final long FIRST_LOAD_TIMEOUT_SECONDS = 15;

    private final Context mContext;
    /**
     * A single thread, so two loads never run at once and never interleave their writes to mRoots.
     */
    private final Executor mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Released once, and only by updateAsync after every authority has been tried. If updateAsync
     * is never called, each getter call waits the full timeout.
     */
    private final CountDownLatch mFirstLoad = new CountDownLatch(1);
    /**
     * Authority to its roots. The lock on this map guards every read and write.
     */
    private final HashMap<String, List<RootInfo>> mRoots = new HashMap<>();

    public RootsCache(Context context) {
        mContext = context.getApplicationContext();
    }

    /** Reloads the roots of every authority. */
    public void updateAsync() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (String authority : AUTHORITIES) {
                    loadRoots(authority);
                }
                // Counted down even when some loads failed, so waiters are released with empty
                // lists rather than kept waiting.
                mFirstLoad.countDown();
            }
        });
    }

    /** Reloads the roots of one authority, such as storage after a volume came or went. */
    public static void updateRoots(Context context, final String authority) {
        // Uses the cache that FMApplication.getRootsCache gives, so this reload is queued behind
        // any load already running there.
        final RootsCache cache = FMApplication.getRootsCache(context);
        cache.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                cache.loadRoots(authority);
            }
        });
    }

    /**
     * Queries the provider's roots URI and builds one RootInfo per cursor row. Any exception,
     * including a null client when the provider can't be reached, is logged and leaves the rows
     * read so far. That list, possibly empty, still replaces the stored one.
     */
    private void loadRoots(String authority) {
        final List<RootInfo> roots = new ArrayList<>();
        ContentProviderClient client = null;
        Cursor cursor = null;
        try {
            client = mContext.getContentResolver().acquireUnstableContentProviderClient(authority);
            cursor = client.query(DocumentsContract.buildRootsUri(authority), null, null, null);
            while (cursor.moveToNext()) {
                roots.add(RootInfo.fromRootsCursor(authority, cursor));
            }
        } catch (Exception e) {
            android.util.Log.w("RootsCache", "Failed to load some roots from " + authority, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            ContentProviderClientCompat.releaseQuietly(client);
        }
        synchronized (mRoots) {
            mRoots.put(authority, roots);
        }
    }

    private RootInfo getRoot(String authority, String rootId) {
        try {
            // The return value is ignored, so a timeout falls through to the lookup, which gives
            // null for a root that has not loaded yet.
            mFirstLoad.await(FIRST_LOAD_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // An interrupted wait gives null, as for a missing root.
            return null;
        }
        synchronized (mRoots) {
            final List<RootInfo> roots = mRoots.get(authority);
            if (roots != null) {
                for (RootInfo root : roots) {
                    // Matches on rootId within the one authority's list, so equal ids under
                    // different authorities never collide.
                    if (rootId.equals(root.rootId)) {
                        return root;
                    }
                }
            }
        }
        return null;
    }

    public RootInfo getPrimaryRoot() {
        return getRoot(ExternalStorageProvider.AUTHORITY, ExternalStorageProvider.ROOT_ID_PRIMARY);
    }

    public RootInfo getImagesRoot() {
        return getRoot(MediaDocumentsProvider.AUTHORITY, MediaDocumentsProvider.TYPE_IMAGES_ROOT);
    }

    public RootInfo getVideosRoot() {
        return getRoot(MediaDocumentsProvider.AUTHORITY, MediaDocumentsProvider.TYPE_VIDEOS_ROOT);
    }

    public RootInfo getAudiosRoot() {
        return getRoot(MediaDocumentsProvider.AUTHORITY, MediaDocumentsProvider.TYPE_AUDIO_ROOT);
    }

    public RootInfo getDocumentRoot() {
        return getRoot(MediaDocumentsProvider.AUTHORITY, MediaDocumentsProvider.TYPE_DOCUMENTS_ROOT);
    }

    public RootInfo getArchive() {
        return getRoot(MediaDocumentsProvider.AUTHORITY, MediaDocumentsProvider.TYPE_ARCHIVES_ROOT);
    }

    public RootInfo getApkRoot() {
        return getRoot(MediaDocumentsProvider.AUTHORITY, MediaDocumentsProvider.TYPE_APK_ROOT);
    }

    public RootInfo getUserAppRoot() {
        return getRoot(AppsProvider.AUTHORITY, AppsProvider.ROOT_ID_USER_APP);
    }

    public RootInfo getSystemAppRoot() {
        return getRoot(AppsProvider.AUTHORITY, AppsProvider.ROOT_ID_SYSTEM_APP);
    }
}
