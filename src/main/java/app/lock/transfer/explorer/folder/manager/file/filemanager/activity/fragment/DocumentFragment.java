/*
 * Lists the documents of one folder and lets the user pick several of them for the host's copy,
 * cut and delete actions. The root and folder come from the arguments; when those are missing, a
 * background thread waits for the host's FDataService, asks it for the document root and saves
 * both as arguments. Either way, a message on MHandler brings control back to the main thread,
 * which builds the adapter and the State and then restarts loader 20. The host starts and ends
 * edit mode through IOperate. Selection lives in each row's isSelected flag, and refreshPick
 * rebuilds the picks from those flags.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.BaseActivity;
import app.lock.transfer.explorer.folder.manager.file.filemanager.adapter.DocumentAdapter;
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/***
 * 文档管理器
 */
public class DocumentFragment extends BaseFragment implements View.OnClickListener, IFragmentBack, IFragmentCopy, IFragmentCut, IFragmentDelete, IFragmentEditMode {

    /**
     * Kept across onCreateView calls, so returning from the back stack reuses the inflated view
     * and skips initData.
     */
    private View root;
    private View ll_edit;
    private TextView tv_name;
    private ImageView iv_back;
    private TextView tv_edit;
    private ImageView iv_selected_all;
    private RecyclerView recyclerView;
    private View loading_view;
    private View layout_empty;

    private boolean isEdit = false;
    private boolean isSelectAll = false;

    private DocumentAdapter documentAdapter;
    /**
     * Rows shared with DocumentAdapter; cleared and refilled in place on each load.
     */
    private ArrayList<DocumentFragmentInfo> documentInfos = new ArrayList<>();
    /**
     * Only rebuilt by refreshPick and emptied by quitEditMode.
     */
    private ArrayList<DocumentInfo> pickBeans = new ArrayList<>();

    private MHandler handler;
    private RootInfo currentRootInfo;
    private DocumentInfo currentDocumentInfo;
    /**
     * Only 1 is handled; onCreateLoader throws for any other value.
     */
    private int mType = 1;
    /**
     * Null until MHandler runs buildDefaultState. onCreateLoader reads it, so the loader must not
     * start before then.
     */
    private BaseActivity.State mState;

    public static DocumentFragment getInstance() {
        return new DocumentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryUtil.flurryInterface("DocumentFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_document, container, false);
            initView();
            initData();
        }
        return root;
    }

    private void initView() {
        ll_edit = root.findViewById(R.id.ll_edit);
        tv_name = (TextView) root.findViewById(R.id.tv_name);
        iv_back = (ImageView) root.findViewById(R.id.iv_back);
        tv_edit = (TextView) root.findViewById(R.id.tv_edit);
        iv_selected_all = (ImageView) root.findViewById(R.id.iv_selected_all);
        recyclerView = (RecyclerView) root.findViewById(R.id.recycle_view);
        loading_view = root.findViewById(R.id.loading_view);
        layout_empty = root.findViewById(R.id.layout_empty);

        root.findViewById(R.id.ll_back).setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        iv_selected_all.setOnClickListener(this);
        // Created on the main thread inside onCreateView, so messages sent from the background
        // thread are handled on the main thread.
        handler = new MHandler(this);
    }

    private void initData() {
        loading_view.setVisibility(View.VISIBLE);
        layout_empty.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        ll_edit.setVisibility(View.GONE);

        Bundle bundle = getArguments();
        if (bundle != null) {
            currentRootInfo = bundle.getParcelable("rootInfo");
            currentDocumentInfo = bundle.getParcelable("documentInfo");
        }
        // No root in the arguments means a first open, so the root is found off the main thread.
        // Otherwise, for example after recreation, loading starts straight away.
        if (currentRootInfo == null) {
            new Thread(bindServiceRunnable).start();
        } else {
            handler.sendEmptyMessage(MHandler.msg_init_done);
        }
    }

    //绑定服务,获取文档的rootInfo
    private Runnable bindServiceRunnable = new Runnable() {
        @Override
        public void run() {
            // Quits early if the host is already gone when the thread starts.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            // Holds the fragment's monitor so wait() below is legal. wait releases the lock while
            // blocked, and a notify or notifyAll on this fragment wakes it.
            synchronized (DocumentFragment.this) {
                try {
                    FDataService fDataService = null;
                    while (fDataService == null) {
                        // A host that is not IOperate cannot supply the service, so the thread
                        // ends with no message and the loading view stays shown.
                        if (getContext() instanceof IOperate) {
                            fDataService = ((IOperate) getContext()).getDataService(DocumentFragment.this);
                            // Null means there is no service yet; the loop waits, then asks again
                            // after each wake-up.
                            if (fDataService == null) {
                                DocumentFragment.this.wait();
                            }
                        } else {
                            return;
                        }
                    }
                    // Asks again until a root arrives, stopping if the fragment is detached or the
                    // activity finishes.
                    while (currentRootInfo == null) {
                        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                            return;
                        }
                        currentRootInfo = fDataService.getDocumentRoot();
                    }
                    Uri uri = DocumentsContract.buildDocumentUri(currentRootInfo.authority, currentRootInfo.documentId);
                    // Queries the content resolver on this background thread. Any exception here
                    // or earlier reaches the outer catch, which shows the empty layout.
                    currentDocumentInfo = DocumentInfo.fromUri(getContext().getContentResolver(), uri);
                    try {
                        // setArguments throws once state is saved, so the arguments are stored
                        // only before then. A failure is ignored because the fields already hold
                        // both values.
                        if (!isStateSaved()) {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("rootInfo", currentRootInfo);
                            bundle.putParcelable("documentInfo", currentDocumentInfo);
                            setArguments(bundle);
                        }
                    } catch (Exception e) {
                    }
                    // Initialization continues on the main thread through MHandler.
                    handler.sendEmptyMessage(MHandler.msg_init_done);
                } catch (Exception e) {
                    // Posted because views may only be touched on the main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loading_view.setVisibility(View.GONE);
                            layout_empty.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }
    };

    private LoaderManager.LoaderCallbacks<DirectoryResult> mCallbacks = new LoaderManager.LoaderCallbacks<DirectoryResult>() {
        @Override
        public Loader<DirectoryResult> onCreateLoader(int id, Bundle args) {
            Uri contentsUri;
            if (mType == 1) {
                contentsUri = DocumentsContract.buildChildDocumentsUri(currentDocumentInfo.authority, currentDocumentInfo.documentId);
            } else {
                throw new IllegalStateException("Unknown type " + mType);
            }
            // Action 5 switches the Uri to manage mode before loading.
            if (mState.action == 5) {
                contentsUri = DocumentsContract.setManageMode(contentsUri);
            }
            return new DirectoryLoader(getContext(), mType, currentRootInfo, currentDocumentInfo, contentsUri, mState.userSortOrder);
        }

        @Override
        public void onLoadFinished(Loader<DirectoryResult> loader, DirectoryResult result) {
            // Cursor rows are copied into new row objects, so every selection flag resets on
            // reload. In edit mode, refreshPick then reports the now empty picks to the host.
            documentInfos.clear();
            Cursor c = result != null ? result.cursor : null;
            int size = c != null ? c.getCount() : 0;
            for (int i = 0; i < size; i++) {
                c.moveToPosition(i);
                DocumentFragmentInfo info = new DocumentFragmentInfo();
                info.documentInfo = DocumentInfo.fromDirectoryCursor(c);
                documentInfos.add(info);
            }
            documentAdapter.notifyDataSetChanged();
            if (isEdit) {
                refreshPick();
            }
            loading_view.setVisibility(View.GONE);
            // The edit bar appears only after a load finishes, since initData hides it.
            ll_edit.setVisibility(View.VISIBLE);
            if (documentInfos.size() > 0) {
                layout_empty.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                layout_empty.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onLoaderReset(Loader<DirectoryResult> loader) {
        }
    };

    private void initAdapter() {
        // Built only once the root is known, because the adapter receives currentRootInfo.
        documentAdapter = new DocumentAdapter(getContext(), currentRootInfo, documentInfos);
        documentAdapter.setOnLongCallback(new DocumentAdapter.documentOnLongClickCallback() {
            @Override
            public void onLongClick(int position) {
                // The host decides whether edit mode starts; the long-pressed row is marked
                // selected either way.
                if (getContext() instanceof IOperate) {
                    ((IOperate) getContext()).wantEnterEditMode(DocumentFragment.this);
                }
                //选中长按的文件
                documentInfos.get(position).isSelected = true;
                documentAdapter.notifyItemChanged(position);
                refreshPick();
            }
        });
        documentAdapter.setOnCallback(new DocumentAdapter.OnClickCallback() {
            @Override
            public void onClick(int _position) {
                // Any row click recomputes the picks, whichever row changed.
                refreshPick();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(documentAdapter);
    }

    /**
     * Rebuilds the picks from the rows' flags, in list order, and hands the host a copy.
     */
    private void refreshPick() {
        pickBeans.clear();
        for (DocumentFragmentInfo info : documentInfos) {
            if (info.isSelected) {
                pickBeans.add(info.documentInfo);
            }
        }
        if (getContext() instanceof IOperate) {
            ArrayList<DocumentInfo> result = new ArrayList<>();
            // The host gets a separate list, so it can keep it while pickBeans is cleared and
            // rebuilt on the next change.
            result.addAll(pickBeans);
            ((IOperate) getContext()).pick(result);
            // The title updates only when the host is IOperate. For example, three flagged rows
            // give a count of 3 in the selected_sum text.
            tv_name.setText(getString(R.string.selected_sum, result.size()));
        }
    }

    private void selectAll(boolean selected) {
        // Does nothing outside edit mode.
        if (!isEdit) {
            return;
        }
        for (DocumentFragmentInfo info : documentInfos) {
            info.isSelected = selected;
        }
        documentAdapter.notifyDataSetChanged();
        refreshPick();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_back) {
            if (getActivity() instanceof IOperate) {
                ((IOperate) getActivity()).onBack();
            }
        } else if (id == R.id.tv_edit) {
            // Only asks the host; the switch itself happens in enterEditMode.
            if (!isEdit && getContext() instanceof IOperate) {
                ((IOperate) getContext()).wantEnterEditMode(this);
            }
        } else if (id == R.id.iv_selected_all) {
            // Toggles between selecting all and clearing all, and the icon follows the flag.
            isSelectAll = !isSelectAll;
            iv_selected_all.setImageResource(isSelectAll ? R.drawable.blue_select_check_box : R.drawable.select_check_box);
            selectAll(isSelectAll);
        }
    }

    @Override
    public void enterEditMode() {
        isEdit = true;
        documentAdapter.setIsEdit(isEdit);
        iv_back.setImageResource(R.drawable.close);
        tv_edit.setVisibility(View.GONE);
        iv_selected_all.setVisibility(View.VISIBLE);
        documentAdapter.notifyDataSetChanged();
    }

    @Override
    public void quitEditMode() {
        isEdit = false;
        // Clears the picks and every row flag so the next edit session starts empty. The host is
        // not sent the empty list here.
        pickBeans.clear();
        documentAdapter.setIsEdit(isEdit);
        isSelectAll = false;
        iv_selected_all.setImageResource(R.drawable.select_check_box);
        iv_selected_all.setVisibility(View.GONE);
        tv_name.setText(R.string.document);
        iv_back.setImageResource(R.drawable.back);
        tv_edit.setVisibility(View.VISIBLE);
        for (DocumentFragmentInfo info : documentInfos) {
            info.isSelected = false;
        }
        documentAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onBackListener() {
        // Returns true to tell the caller the back press was used to leave edit mode.
        if (isEdit) {
            if (getContext() instanceof IOperate) {
                ((IOperate) getContext()).wantQuitEditMode(this);
            }
            return true;
        }
        return false;
    }

    @Override
    public void delete(List<DocumentInfo> docs, boolean permanent) {
        // Forwards only non-empty requests from a live IOperate host, passing the current folder
        // along with the documents.
        if (getActivity() != null && !getActivity().isFinishing() && docs != null && docs.size() > 0
                && getContext() instanceof IOperate) {
            ((IOperate) getContext()).onDeleteFilesRequested(currentDocumentInfo, docs, null, permanent);
        }
    }

    /**
     * Maps the host activity's intent action to State codes: open document 1, create document 2,
     * get content 3, open tree 4, and anything else 6.
     */
    private void buildDefaultState() {
        mState = new BaseActivity.State();
        Intent intent = getActivity().getIntent();
        final String action = intent.getAction();
        if (Intent.ACTION_OPEN_DOCUMENT.equals(action)) {
            mState.action = 1;
        } else if (Intent.ACTION_CREATE_DOCUMENT.equals(action)) {
            mState.action = 2;
        } else if (Intent.ACTION_GET_CONTENT.equals(action)) {
            mState.action = 3;
        } else if (Intent.ACTION_OPEN_DOCUMENT_TREE.equals(action)) {
            mState.action = 4;
        } else {
            mState.action = 6;
        }
        if (mState.action == 1 || mState.action == 3) {
            mState.allowMultiple = intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        }
        // Get-content and the default action always allow multiple and accept any type, overriding
        // the extra read just above. For example, ACTION_GET_CONTENT with EXTRA_ALLOW_MULTIPLE
        // false still ends with allowMultiple true.
        if (mState.action == 3 || mState.action == 6) {
            mState.allowMultiple = true;
            mState.acceptMimes = new String[]{"*/*"};
        } else if (intent.hasExtra(Intent.EXTRA_MIME_TYPES)) {
            mState.acceptMimes = intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES);
        } else {
            // With no mime-type extra, the intent's type is used, and getType can return null.
            mState.acceptMimes = new String[]{intent.getType()};
        }
        // Local-only defaults to true when the extra is missing.
        mState.localOnly = intent.getBooleanExtra(Intent.EXTRA_LOCAL_ONLY, true);
        mState.forceAdvanced = intent.getBooleanExtra("android.content.extra.SHOW_ADVANCED", false);
        mState.showAdvanced = mState.forceAdvanced;
    }

    /**
     * 文档数据和选中状态
     */
    public static class DocumentFragmentInfo {
        public DocumentInfo documentInfo;
        public boolean isSelected;
    }

    private static class MHandler extends Handler {
        private static final int msg_init_done = 10;
        /**
         * Weak, so a queued message does not keep a destroyed fragment reachable.
         */
        private WeakReference<DocumentFragment> fragmentWeakReference;

        MHandler(DocumentFragment fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DocumentFragment fragment = fragmentWeakReference.get();
            // Drops the message if the fragment is gone or its activity is finishing.
            if (fragment == null || fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
                return;
            }
            // The order matters: the adapter, then mState, then the loader, because onCreateLoader
            // reads currentDocumentInfo and mState.
            if (msg.what == msg_init_done) {
                fragment.initAdapter();
                fragment.buildDefaultState();
                // Uses the activity's framework LoaderManager, not the fragment's, with id 20.
                // restartLoader starts a fresh load each time.
                fragment.getActivity().getLoaderManager().restartLoader(20, null, fragment.mCallbacks);
            }
        }
    }
}
