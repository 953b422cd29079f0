/*
 * Shows the video documents of a provider root as a one-column list and lets the host activity
 * select, delete or open them. onCreateView runs init and initData once. If no root was passed in,
 * a background thread waits for the host's data service, fetches the videos root, then posts
 * message 10 to MHandler. MHandler builds mState and restarts loader 17, whose onLoadFinished
 * refills documentWraps, the same Vector the adapter draws from. Selection lives in each wrap's
 * isSelected flag and in pickBeans, and every change is reported to the host through
 * IOperate.pick.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.BaseActivity;
import app.lock.transfer.explorer.folder.manager.file.filemanager.adapter.VideoExplorerAdapter;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DirectoryResult;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DocumentInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.RootInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.IFragmentBack;
import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.IFragmentCopy;
import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.IFragmentCut;
import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.IFragmentDelete;
import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.IFragmentEditMode;
import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.IOperate;
import app.lock.transfer.explorer.folder.manager.file.filemanager.loader.DirectoryLoader;
import app.lock.transfer.explorer.folder.manager.file.filemanager.provider.DocumentsContract;
import app.lock.transfer.explorer.folder.manager.file.filemanager.service.FDataService;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.FlurryUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog.OpenFileSelectorDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/***
 * 视频管理器
 */

public class VideoExplorerFragment extends BaseFragment implements View.OnClickListener, IFragmentBack, IFragmentCopy, IFragmentCut, IFragmentDelete, IFragmentEditMode {

    private View root;
    private View ll_edit;
    private TextView tv_pwd;
    private View ll_back;
    private ImageView iv_back;
    private TextView tv_edit;
    private RecyclerView rv;

    private ImageView iv_selected_all;
    /**
     * True between enterEditMode and quitEditMode; taps then toggle selection instead of opening
     * files.
     */
    private boolean isEdit;
    private boolean isSelectAll;

    private VideoExplorerAdapter fileAdapter;

    private MHandler mHandler;
    private RootInfo currentRootInfo;
    /**
     * Only 1 is accepted by onCreateLoader; any other value makes it throw.
     */
    private int mType = 1;
    private LoaderManager.LoaderCallbacks<DirectoryResult> mCallbacks;
    private DocumentInfo currentDocumentInfo;
    /**
     * Handed to the adapter by reference in initData, so clearing and refilling it here is what
     * the list shows after a notify call.
     */
    private Vector<DocmentInfoWrap> documentWraps = new Vector<>();
    /**
     * Built by buildDefaultState before each loader restart; onCreateLoader reads its action and
     * sort order, so it must not be null by then.
     */
    private BaseActivity.State mState;

    private View layout_loading;
    private String thisFolderName;
    private View layout_empty;
    /**
     * Documents selected in edit mode, in the order they were picked; a fresh copy is sent to the
     * host after each change.
     */
    private ArrayList<DocumentInfo> pickBeans = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryUtil.flurryInterface("VideoExplorerFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept, so a recreated view reuses it and init and initData run only
        // once per fragment instance.
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_video_explorer, container, false);
            init();
            initData();
        }
        return root;
    }

    public static VideoExplorerFragment newInstance() {

        return new VideoExplorerFragment();
    }

    /**
     * The argument keys written here must match the ones initData reads back; folderName becomes
     * the adapter's folder label.
     */
    public static VideoExplorerFragment newInstance(RootInfo currentRootInfo, DocumentInfo currentDocumentInfo, String folderName) {

        VideoExplorerFragment videoExplorerFragment = new VideoExplorerFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("rootInfo", currentRootInfo);
        bundle.putParcelable("documentInfo", currentDocumentInfo);
        bundle.putString("folderName", folderName);
        videoExplorerFragment.setArguments(bundle);
        return videoExplorerFragment;
    }

    private void init() {
        ll_edit = root.findViewById(R.id.ll_edit);
        tv_pwd = (TextView) root.findViewById(R.id.tv_pwd);
        iv_back = (ImageView) root.findViewById(R.id.iv_back);
        tv_edit = (TextView) root.findViewById(R.id.tv_edit);
        iv_selected_all = (ImageView) root.findViewById(R.id.iv_selected_all);
        ll_back = root.findViewById(R.id.ll_back);
        layout_empty = root.findViewById(R.id.layout_empty);
        rv = (RecyclerView) root.findViewById(R.id.rv);
        layout_loading = root.findViewById(R.id.layout_loading);

        ll_back.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        iv_selected_all.setOnClickListener(this);

        mHandler = new MHandler(this);
        mCallbacks = new LoaderManager.LoaderCallbacks<DirectoryResult>() {
            @Override
            public Loader<DirectoryResult> onCreateLoader(int i, Bundle bundle) {
                // The loader is built only for type 1; any other type throws
                // IllegalStateException.
                if (mType == 1) {
                    String documentIdTmp = currentDocumentInfo.documentId;
                    // An id without a colon gets ":0" appended, e.g. "abc" becomes "abc:0", before
                    // the child-documents URI is built.
                    if (currentDocumentInfo.documentId.indexOf(':') == -1) {
                        documentIdTmp = currentDocumentInfo.documentId + ":0";
                    }
                    final Uri uri = DocumentsContract.buildChildDocumentsUri(currentDocumentInfo.authority, documentIdTmp);
                    // Action 5 wraps the URI with setManageMode; every other action loads the
                    // plain URI, sorted by the state's sort order.
                    return new DirectoryLoader(getContext(), mType, currentRootInfo, currentDocumentInfo,
                            (mState.action == 5) ?
                                    DocumentsContract.setManageMode(uri) : uri, mState.userSortOrder);
                } else {
                    throw new IllegalStateException("Unknown type " + mType);
                }
            }

            @Override
            public void onLoadFinished(Loader<DirectoryResult> loader, DirectoryResult directoryResult) {
                // Rebuilds the list from scratch on each load, so a restart never leaves stale
                // entries.
                documentWraps.clear();
                // A reload during edit mode resets the select-all icon; selectAll(false) then
                // empties pickBeans and reports zero picked to the host. Outside edit mode
                // selectAll returns at once.
                if (isEdit) {
                    isSelectAll = false;
                    iv_selected_all.setImageResource(R.drawable.selected_no);
                }
                selectAll(false);
                // A null result or null cursor counts as zero rows and leads to the empty layout.
                Cursor mCursor = directoryResult != null ? directoryResult.cursor : null;
                final int mCursorCount = mCursor != null ? mCursor.getCount() : 0;
                Log.i("breezeIF", "mCursorCount:" + mCursorCount);
                DocumentInfo documentInfo;
                for (int i = 0; i < mCursorCount; i++) {
                    mCursor.moveToPosition(i);
                    documentInfo = DocumentInfo.fromDirectoryCursor(mCursor);

                    DocmentInfoWrap docmentInfoWrap = new DocmentInfoWrap();
                    docmentInfoWrap.documentInfo = documentInfo;
                    docmentInfoWrap.isSelected = false;
                    documentWraps.add(docmentInfoWrap);
                    Log.i("breezeVEF", "documentInfo:" + documentInfo.path);
                }
                // The edit bar is shown after every load, while exactly one of the empty layout
                // and the list ends up visible; the adapter is only notified when there are rows.
                rv.setVisibility(View.GONE);
                ll_edit.setVisibility(View.VISIBLE);
                if (documentWraps.size() == 0) {
                    layout_empty.setVisibility(View.VISIBLE);
                    layout_loading.setVisibility(View.GONE);
                    rv.setVisibility(View.GONE);
                } else {
                    layout_empty.setVisibility(View.GONE);
                    layout_loading.setVisibility(View.GONE);
                    rv.setVisibility(View.VISIBLE);
                    fileAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onLoaderReset(Loader<DirectoryResult> loader) {
            }
        };
    }

    /**
     * Starts in the loading state with list, empty view and edit bar hidden until onLoadFinished
     * or the error path changes them.
     */
    private void initData() {
        layout_loading.setVisibility(View.VISIBLE);
        layout_empty.setVisibility(View.GONE);
        rv.setVisibility(View.GONE);
        ll_edit.setVisibility(View.GONE);
        Bundle bundle = getArguments();
        if (bundle != null) {
            currentRootInfo = bundle.getParcelable("rootInfo");
            currentDocumentInfo = bundle.getParcelable("documentInfo");
            thisFolderName = bundle.getString("folderName");
        }
        // The adapter gets a one-column GridLayoutManager and the shared documentWraps list.
        fileAdapter = new VideoExplorerAdapter(getContext(), currentRootInfo, documentWraps, thisFolderName);
        rv.setLayoutManager(new GridLayoutManager(getContext(), 1));
        rv.setAdapter(fileAdapter);
        fileAdapter.setAdapterClickListener(adapterClickListener);
        // Without a root in the arguments, the root must be resolved off the main thread; with
        // one, loading starts right away through message 10.
        if (currentRootInfo == null) {
            new Thread(bindServiceRunnable).start();
        } else {
            mHandler.sendEmptyMessage(10);
        }
    }

    /**
     * Runs on a plain thread. It resolves the videos root and its document, then hands off to the
     * main thread through mHandler.
     */
    private Runnable bindServiceRunnable = new Runnable() {
        @Override
        public void run() {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            // Holding this fragment's monitor is required for the wait() call below.
            synchronized (VideoExplorerFragment.this) {
                try {
                    FDataService mService = null;
                    // Asks the host for its data service. While the answer is null, it waits on
                    // the fragment's monitor and asks again after waking.
                    while (mService == null) {
                        if (getContext() instanceof IOperate) {
                            mService = ((IOperate) getContext()).getDataService(VideoExplorerFragment.this);
                            if (mService == null) {
                                VideoExplorerFragment.this.wait();
                            }
                        } else {
                            // A host that is not IOperate ends the thread here, and the loading
                            // view stays up.
                            return;
                        }
                    }
                    // Polls getVideosRoot until it returns a root, stopping if the fragment is
                    // detached or its activity is finishing.
                    while (currentRootInfo == null) {
                        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                            return;
                        }
                        currentRootInfo = mService.getVideosRoot();
                    }
                    // Builds the URI of the root's own document and resolves it into
                    // currentDocumentInfo, the parent used for loading and deleting.
                    final Uri uri = DocumentsContract.buildDocumentUri(currentRootInfo.authority, currentRootInfo.documentId);
                    currentDocumentInfo = DocumentInfo.fromUri(getContext().getContentResolver(), uri);
                    try {
                        // Arguments are saved only while state is not yet saved, and any failure
                        // there is ignored. The root is already in the fields either way;
                        // folderName is not written.
                        if (!isStateSaved()) {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("rootInfo", currentRootInfo);
                            bundle.putParcelable("documentInfo", currentDocumentInfo);
                            setArguments(bundle);
                        }
                    } catch (Exception e) {
                    }
                    mHandler.sendEmptyMessage(10);
                } catch (Exception e) {
                    // Any failure while resolving shows the empty view. The update is posted
                    // because this code runs off the main thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            layout_loading.setVisibility(View.GONE);
                            layout_empty.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }
    };

    /**
     * Holds the fragment weakly so pending messages do not keep it alive. Messages are dropped
     * once the fragment is gone or its activity is finishing.
     */
    private static class MHandler extends Handler {
        private WeakReference<VideoExplorerFragment> videoExplorerFragmentWeakReference;

        MHandler(VideoExplorerFragment videoExplorerFragment) {
            this.videoExplorerFragmentWeakReference = new WeakReference<>(videoExplorerFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VideoExplorerFragment videoExplorerFragment = videoExplorerFragmentWeakReference.get();

            if (videoExplorerFragment == null || videoExplorerFragment.getActivity() == null || videoExplorerFragment.getActivity().isFinishing()) {
                return;
            }

            switch (msg.what) {
                case 10:
                    // The state must exist before the loader is created, since onCreateLoader
                    // reads mState.
                    videoExplorerFragment.buildDefaultState();
                    // restartLoader on the activity's LoaderManager replaces any earlier loader
                    // with id 17, so each message 10 reloads from scratch.
                    videoExplorerFragment.getActivity().getLoaderManager().restartLoader(17, null, videoExplorerFragment.mCallbacks);
                    break;
            }
        }
    }


    /**
     * Maps the host activity's intent action to a numeric code: 1 open, 2 create, 3 get-content, 4
     * open-tree. The manage-root action and every other action both give 6.
     */
    private void buildDefaultState() {
        mState = new BaseActivity.State();

        final Intent intent = getActivity().getIntent();
        final String action = intent.getAction();

        if (Intent.ACTION_OPEN_DOCUMENT.equals(action)) {
            mState.action = 1;
        } else if (Intent.ACTION_CREATE_DOCUMENT.equals(action)) {
            mState.action = 2;
        } else if (Intent.ACTION_GET_CONTENT.equals(action)) {
            mState.action = 3;
        } else if (Intent.ACTION_OPEN_DOCUMENT_TREE.equals(action)) {
            mState.action = 4;
        } else if ("android.provider.action.MANAGE_ROOT".equals(action)) {
            mState.action = 6;
        }else{
            mState.action = 6;
        }

        // Only open and get-content read the caller's multiple-selection extra, which defaults to
        // false.
        if (mState.action == 1 || mState.action == 3) {
            mState.allowMultiple = intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        }

        // Get-content and code 6 accept every MIME type and force multiple selection, overriding
        // the value read just above for get-content.
        if (mState.action == 3 || mState.action == 6) {
            mState.acceptMimes = new String[]{"*/*"};
            mState.allowMultiple = true;
        } else {
            if (intent.hasExtra(Intent.EXTRA_MIME_TYPES)) {
                mState.acceptMimes = intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES);
            } else {
                // Without a MIME-types extra, the array holds just the intent's type, which is
                // null when the intent has none.
                mState.acceptMimes = new String[]{intent.getType()};
            }
        }

        // Local-only defaults to true when the extra is absent; showAdvanced simply mirrors
        // forceAdvanced.
        mState.localOnly = intent.getBooleanExtra(Intent.EXTRA_LOCAL_ONLY, true);
        mState.forceAdvanced = intent.getBooleanExtra("android.content.extra.SHOW_ADVANCED", false);
        mState.showAdvanced = mState.forceAdvanced;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                if (getActivity() != null && getActivity() instanceof IOperate) {
                    ((IOperate) getActivity()).onBack();
                }
                break;
            case R.id.tv_edit:
                // Edit mode is not entered here. The host is asked to start it, and a tap while
                // already editing is ignored.
                if (isEdit) {
                    return;
                }
                if (getContext() instanceof IOperate) {
                    ((IOperate) getContext()).wantEnterEditMode(this);
                }
                break;
            case R.id.iv_selected_all:
                // Toggles select-all together with its icon, then applies the new value to every
                // row.
                if (isSelectAll) {
                    isSelectAll = false;
                    iv_selected_all.setImageResource(R.drawable.selected_no);
                } else {
                    isSelectAll = true;
                    iv_selected_all.setImageResource(R.drawable.selected_yes);
                }
                selectAll(isSelectAll);
                break;
            default:
                break;
        }
    }

    /**
     * Switches the adapter to selection mode, hides the edit button and shows the select-all
     * control.
     */
    @Override
    public void enterEditMode() {
        isEdit = true;
        fileAdapter.setEdit(isEdit);
        iv_back.setImageResource(R.drawable.close);
        tv_edit.setVisibility(View.GONE);
        iv_selected_all.setVisibility(View.VISIBLE);
        fileAdapter.notifyDataSetChanged();
    }

    /**
     * Clears every trace of selection: pickBeans, the select-all flag and icon, and each wrap's
     * flag. The title goes back from the selected count to the video label.
     */
    @Override
    public void quitEditMode() {
        isEdit = false;
        pickBeans.clear();
        fileAdapter.setEdit(isEdit);
        isSelectAll = false;
        iv_selected_all.setImageResource(R.drawable.selected_no);
        iv_selected_all.setVisibility(View.GONE);
        tv_pwd.setText(R.string.video);
        iv_back.setImageResource(R.drawable.ic_arrow_chevron_left_white_24dp);
        tv_edit.setVisibility(View.VISIBLE);
        iv_back.setImageResource(R.drawable.ic_arrow_chevron_left_white_24dp);
        for (DocmentInfoWrap info : documentWraps) {
            info.isSelected = false;
        }
        fileAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onBackListener() {
        return false;
    }

    /**
     * Ignores null or empty lists and a finishing or missing activity. Otherwise it asks the host
     * to delete the documents under currentDocumentInfo as their parent.
     */
    @Override
    public void delete(List<DocumentInfo> docs, boolean deleteCache) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (docs == null || docs.size() <= 0) {
                return;
            }
            if (getContext() instanceof IOperate) {
                ((IOperate) getContext()).onDeleteFilesRequested(currentDocumentInfo, docs, null, deleteCache);
            }
        }
    }


    /**
     * Positions outside the current list are ignored. In edit mode a tap toggles selection;
     * otherwise it opens the file.
     */
    private VideoExplorerAdapter.AdapterClickListener adapterClickListener = new VideoExplorerAdapter.AdapterClickListener() {
        @Override
        public void onClick(int position) {
            if (position < 0 || position >= documentWraps.size()) {
                return;
            }
            // Toggles the tapped row, keeps pickBeans in step and redraws only that row.
            if (isEdit) {//编辑模式下选择
                DocmentInfoWrap info = documentWraps.get(position);
                info.isSelected = !info.isSelected;
                fileAdapter.notifyItemChanged(position);

                if (info.isSelected) {
                    pickBeans.add(info.documentInfo);
                } else {
                    pickBeans.remove(info.documentInfo);
                }
                if (getContext() != null) {
                    if (getContext() instanceof IOperate) {
                        // The host receives a copy of pickBeans, and the title shows its size,
                        // e.g. three picked rows give str_selected formatted with 3.
                        ArrayList<DocumentInfo> docs = new ArrayList<>();
                        docs.addAll(pickBeans);
                        ((IOperate) getContext()).pick(docs);
                        tv_pwd.setText(getString(R.string.str_selected, docs.size()));
                    }
                }
            } else {//非编辑模式下打开
                if (position >= documentWraps.size() || position < 0) {
                    return;
                }
                final DocumentInfo documentInfo = documentWraps.get(position).documentInfo;
                // Outside edit mode a tap opens a dialog for choosing how to open the tapped
                // document.
                OpenFileSelectorDialog openFileSelectorDialog = new OpenFileSelectorDialog(getContext(), documentInfo);
                openFileSelectorDialog.show();
            }
        }

        @Override
        public void onLongClick(int position) {

        }
    };

    /**
     * Pairs a loaded document with its selection flag; the adapter reads these wraps from the
     * shared list.
     */
    public static class DocmentInfoWrap {
        public DocumentInfo documentInfo;
        public boolean isSelected;
    }

    /**
     * Does nothing outside edit mode. Otherwise it rebuilds pickBeans from scratch: with five rows
     * and true, all five are flagged, picked and reported, and the title shows 5. Exceptions are
     * swallowed.
     */
    private void selectAll(boolean isSelect) {
        try {
            if (!isEdit) {
                return;
            }
            pickBeans.clear();
            if (isSelect) {
                for (DocmentInfoWrap docmentInfoWrap : documentWraps) {
                    docmentInfoWrap.isSelected = true;
                    pickBeans.add(docmentInfoWrap.documentInfo);
                }
            } else {
                // Deselecting only clears the flags, since pickBeans was already emptied above.
                for (DocmentInfoWrap docmentInfoWrap : documentWraps) {
                    docmentInfoWrap.isSelected = false;
                }
            }
            fileAdapter.notifyDataSetChanged();
            if (getContext() != null) {
                if (getContext() instanceof IOperate) {
                    ArrayList<DocumentInfo> docs = new ArrayList<>();
                    docs.addAll(pickBeans);
                    ((IOperate) getContext()).pick(docs);
                    tv_pwd.setText(getString(R.string.str_selected, docs.size()));
                }
            }
        } catch (Exception e) {
        }
    }
}
