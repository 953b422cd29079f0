/*
 * Bound service that exposes the app's cached storage roots to clients and defines the parcelable
 * browsing state. On creation it takes the RootsCache from FMApplication and starts an
 * asynchronous refresh. Clients bind, get this instance through FDataServiceBinder.getService, and
 * call the root getters, which return null until onCreate has set the cache. State carries view
 * options, the navigation stack, search text and per-directory saved view state, and flattens them
 * into a Parcel in a fixed order that its CREATOR reads back in the same sequence.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.ArrayMap;
import android.util.SparseArray;

import app.lock.transfer.explorer.folder.manager.file.filemanager.FMApplication;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.BaseActivity;
import app.lock.transfer.explorer.folder.manager.file.filemanager.ftp.DurableUtils;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.RootInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.DocumentStack;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.RootsCache;

public class FDataService extends Service {

    private final int mLoaderId = 42;

    /**
     * One binder is returned for every bind; callers that cast it to FDataServiceBinder get this
     * service object itself and call its methods directly.
     */
    private final IBinder mBinder = new FDataServiceBinder();
    private RootsCache mRoots;

    private int mType = 1;


    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigning mRoots here is what lets the getters below return non-null; updateAsync starts
        // a refresh of the cache without onCreate waiting for it.
        mRoots = FMApplication.getRootsCache(this);
        mRoots.updateAsync();
    }

    public class FDataServiceBinder extends Binder {
        public FDataService getService() {
            return FDataService.this;
        }
    }

    /**
     * Each root getter delegates to the cache and yields null when called before onCreate has
     * assigned mRoots.
     */
    public RootInfo getPrimaryRoot() {
        return mRoots != null ? mRoots.getPrimaryRoot() : null;
    }

    public RootInfo getImagesRoot() {
        return mRoots != null ? mRoots.getImagesRoot() : null;
    }

    public RootInfo getArchive() {
        return mRoots != null ? mRoots.getArchive() : null;
    }

    public RootInfo getAudiosRoot() {
        return mRoots != null ? mRoots.getAudiosRoot() : null;
    }

    public RootInfo getVideosRoot() {
        return mRoots != null ? mRoots.getVideosRoot() : null;
    }

    public RootInfo getApkRoot() {
        return mRoots != null ? mRoots.getApkRoot() : null;
    }

    public RootInfo getSystemAppRoot() {
        return mRoots != null ? mRoots.getSystemAppRoot() : null;
    }

    public RootInfo getUserAppRoot() {
        return mRoots != null ? mRoots.getUserAppRoot() : null;
    }

    public RootInfo getDocumentRoot() {
        return mRoots != null ? mRoots.getDocumentRoot() : null;
    }

    /**
     * Browsing options and navigation history for one screen; fields are public and set directly
     * by the code that owns the state.
     */
    public static class State implements Parcelable {
        public int action;
        public int userMode = 0;
        public int derivedMode = 1;

        public int userSortOrder = 0;
        public int derivedSortOrder = 1;

        public String[] acceptMimes;

        public boolean allowMultiple = false;
        public boolean showSize = false;
        public boolean showFolderSize = false;
        public boolean showThumbnail = false;
        public boolean showHiddenFiles = false;
        public boolean localOnly = false;
        public boolean forceAdvanced = false;
        public boolean showAdvanced = false;

        /** Stack representing navigation history. */
        public DocumentStack stack = new DocumentStack();

        public boolean rootMode = false;
        public boolean stackTouched = false;



        /** Current search string */
        public String currentSearch;

        /** Saved view state, keyed by directory */
        public ArrayMap<String, SparseArray<Parcelable>> dirState =
                new ArrayMap<String, SparseArray<Parcelable>>();
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order is a contract with createFromParcel: each value is written in
            // exactly the sequence it is read, so adding or moving a field means changing both
            // methods together.
            dest.writeInt(action);
            dest.writeInt(userMode);
            // The length goes ahead of the array so the reader can allocate a String[] of that
            // size before readStringArray fills it; acceptMimes must be non-null here. With two
            // MIME types this writes 2, then both strings.
            dest.writeInt(acceptMimes.length);
            dest.writeStringArray(acceptMimes);
            dest.writeInt(userSortOrder);
            // Booleans travel as ints, 1 for true and 0 for false; the reader treats any non-zero
            // value as true.
            dest.writeInt(allowMultiple ? 1 : 0);
            dest.writeInt(showSize ? 1 : 0);
            dest.writeInt(showFolderSize ? 1 : 0);
            dest.writeInt(showThumbnail ? 1 : 0);
            dest.writeInt(showHiddenFiles ? 1 : 0);
            dest.writeInt(localOnly ? 1 : 0);
            dest.writeInt(forceAdvanced ? 1 : 0);
            dest.writeInt(showAdvanced ? 1 : 0);
            dest.writeInt(rootMode ? 1 : 0);
            dest.writeInt(stackTouched ? 1 : 0);
            // restored is declared below this method, but it is written right after stackTouched,
            // which is where the reader expects it.
            dest.writeInt(restored ? 1 : 0);
            // The navigation stack is written by DurableUtils and later read back into the stack
            // object that a new State already holds.
            DurableUtils.writeToParcel(dest, stack);
            dest.writeString(currentSearch);
            // dirState goes last; its SparseArray values of saved view state are written through
            // the generic map writer.
            dest.writeMap(dirState);
        }

        public boolean restored = false;

        /** Reads the parcel back into a BaseActivity.State. */
        public static final Creator<BaseActivity.State> CREATOR = new Creator<BaseActivity.State>() {
            @Override
            public BaseActivity.State createFromParcel(Parcel in) {
                // Unmarshalled objects are BaseActivity.State instances, the type this CREATOR is
                // declared to produce.
                BaseActivity.State state = new BaseActivity.State();
                state.action = in.readInt();
                state.userMode = in.readInt();
                state.acceptMimes = new String[in.readInt()];
                in.readStringArray(state.acceptMimes);
                state.userSortOrder = in.readInt();
                state.allowMultiple = in.readInt() != 0;
                state.showSize = in.readInt() != 0;
                state.showFolderSize = in.readInt() != 0;
                state.showThumbnail = in.readInt() != 0;
                state.showHiddenFiles = in.readInt() != 0;
                state.localOnly = in.readInt() != 0;
                state.forceAdvanced = in.readInt() != 0;
                state.showAdvanced = in.readInt() != 0;
                state.rootMode = in.readInt() != 0;
                state.stackTouched = in.readInt() != 0;
                state.restored = in.readInt() != 0;
                DurableUtils.readFromParcel(in, state.stack);
                state.currentSearch = in.readString();
                // readMap fills the empty map the new state created, using a null class loader for
                // the values.
                in.readMap(state.dirState, null);
                return state;
            }

            @Override
            public BaseActivity.State[] newArray(int size) {
                return new BaseActivity.State[size];
            }
        };
    }

}
