/*
 * Shows image documents from a document provider in a grid and offers a multi-select edit mode
 * that leads to copy, cut and delete. On every resume, getImages takes the root and document from
 * the fragment arguments. If there is no root, a background thread gets it from the data service.
 * Both paths end by posting OPEN_DATA to MHandler on the main thread; the handler builds the
 * adapter, picks a 2- or 4-column grid, builds mState from the activity intent and restarts two
 * loaders. The main loader fills imageInfoList, whose isSelected flags are the shared state read
 * by the adapter, the select-all toggle, the edit bar and the action handlers. The second loader
 * fills dialogImageEditInfoList with the root's children for the copy and cut dialog.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.BaseActivity;
import app.lock.transfer.explorer.folder.manager.file.filemanager.adapter.ImageAdapter;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DirectoryResult;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DocumentInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.RootInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.IFragmentBack;
import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.IOperate;
import app.lock.transfer.explorer.folder.manager.file.filemanager.loader.DirectoryLoader;
import app.lock.transfer.explorer.folder.manager.file.filemanager.provider.DocumentsContract;
import app.lock.transfer.explorer.folder.manager.file.filemanager.service.FDataService;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.FileUtils;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.FlurryUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.SharedPreferenceUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog.DeleteDialog;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog.ImagesEditDialog;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog.SAFPermissionDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ImagesFragment extends BaseFragment implements View.OnClickListener, IFragmentBack {

    /**
     * Loader type passed to DirectoryLoader; mCallbacks handles only 1, and any other value throws
     * IllegalStateException when the loader is created.
     */
    private int mType = 1;
    private View root, placeholder_view;
    private RecyclerView recyclerView;    // 图片的RecyclerView

    private ImageAdapter mImageAdapter;    // 图片的RecyclerViewAdapter
    /**
     * One entry per row of the main loader's cursor, rebuilt on each load; the adapter is built
     * over this same list, so its isSelected flags are what the grid, the header count and the
     * action buttons all read.
     */
    private List<ImageInfo> imageInfoList = new ArrayList<>();
    /**
     * Scratch list rebuilt from the selection flags before each copy, cut or delete, then handed
     * to the dialog or to onDeleteFilesRequested.
     */
    private List<DocumentInfo> selectEditList = new ArrayList<>();
    /**
     * Children of editDialogDocumentInfo, filled by the second loader; ImagesEditDialog receives
     * this same list object.
     */
    private List<DocumentInfo> dialogImageEditInfoList = new ArrayList<>();
    /**
     * Built by buildDefaultState inside the OPEN_DATA handler and read by both loaders'
     * onCreateLoader; it stays null until that handler has run.
     */
    private BaseActivity.State mState;
    private View ll_back, ll_edit, loading_view, layout_empty;
    private ImageView iv_back, iv_selected_all;
    private TextView tv_name, tv_edit;
    private DocumentInfo currentDocumentInfo;
    /**
     * Optional third argument of getInstance, only passed on to ImageAdapter.
     */
    private DocumentInfo folderDocument;
    /**
     * True between enterEdit and closeEdit; it decides whether back leaves edit mode or goes back
     * in the host.
     */
    private Boolean isOnLongEdit = false;
    private MHandler mHandler;
    private RootInfo currentRootInfo;
    /**
     * Select-all toggle state; the iv_selected_all handler rechecks it against the flags, and
     * setEditViewStatus sets it when every item is selected.
     */
    private boolean isSelectedAll = false;
    private View edit_layout;
    private ImageView images_iv_copy, images_iv_cut, images_iv_delete, images_iv_details;
    private View images_ll_copy, images_ll_cut, images_ll_delete, images_ll_details;
    /**
     * Runs when the edit dialog reports a click; closing edit mode also clears every selection
     * flag.
     */
    private ImagesEditDialog.DialogImageOnClickCallback2 onClickCallback2 = new ImagesEditDialog.DialogImageOnClickCallback2() {
        @Override
        public void onClick(int position) {
            closeEdit();
        }
    };
    /**
     * Runs after a tap in the grid and only recounts the flags to refresh the header count and the
     * bottom icons.
     */
    private ImageAdapter.ImageOnClickCallback onClickCallback = new ImageAdapter.ImageOnClickCallback() {
        @Override
        public void onClick(int position) {
            setEditViewStatus();
        }
    };
    /**
     * Marks the pressed item before entering edit mode, so enterEdit's recount already shows one
     * selected; at the images_root level edit mode is not entered.
     */
    private ImageAdapter.ImageOnLongClickCallback onLongClickCallback = new ImageAdapter.ImageOnLongClickCallback() {
        @Override
        public void onLongClick(int position) {
            imageInfoList.get(position).isSelected = true;
            if (!currentDocumentInfo.documentId.equals("images_root")) {
                enterEdit();
            }
        }
    };
    private DocumentInfo editDialogDocumentInfo;
    private LoaderManager.LoaderCallbacks<DirectoryResult> editDialogCallbacks
            = new LoaderManager.LoaderCallbacks<DirectoryResult>() {

        @Override
        public Loader<DirectoryResult> onCreateLoader(int id, Bundle args) {
            // Lists the children of editDialogDocumentInfo, which the OPEN_DATA handler resolves
            // from the root; this loader is only started when that lookup returned a document.
            Uri contentsUri = DocumentsContract.buildChildDocumentsUri(
                    editDialogDocumentInfo.authority, editDialogDocumentInfo.documentId);
            if (mState.action == 5) {
                contentsUri = DocumentsContract.setManageMode(contentsUri);
            }
            return new DirectoryLoader(getContext(), mType, currentRootInfo,
                    editDialogDocumentInfo, contentsUri, mState.userSortOrder);
        }

        @Override
        public void onLoadFinished(Loader<DirectoryResult> loader, DirectoryResult result) {
            // Cleared first so that a reload replaces the list instead of appending to it; a null
            // result or cursor leaves it empty.
            dialogImageEditInfoList.clear();
            Cursor cursor = result != null ? result.cursor : null;
            int count = cursor != null ? cursor.getCount() : 0;

            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                DocumentInfo imageInfo = DocumentInfo.fromDirectoryCursor(cursor);
                dialogImageEditInfoList.add(imageInfo);
            }
        }

        @Override
        public void onLoaderReset(Loader<DirectoryResult> loader) {
        }
    };
    private LoaderManager.LoaderCallbacks<DirectoryResult> mCallbacks
            = new LoaderManager.LoaderCallbacks<DirectoryResult>() {

        @Override
        public Loader<DirectoryResult> onCreateLoader(int id, Bundle args) {
            // Builds the child-documents URI of the document now shown, so the grid lists that
            // document's children.
            Uri contentsUri;
            switch (mType) {
                case 1:
                    contentsUri = DocumentsContract.buildChildDocumentsUri(
                            currentDocumentInfo.authority, currentDocumentInfo.documentId);
                    if (mState.action == 5) {
                        contentsUri = DocumentsContract.setManageMode(contentsUri);
                    }
                    break;
                default:
                    throw new IllegalStateException("Unknown type " + mType);
            }
            return new DirectoryLoader(getContext(), mType, currentRootInfo,
                    currentDocumentInfo, contentsUri, mState.userSortOrder);
        }

        @Override
        public void onLoadFinished(Loader<DirectoryResult> loader, DirectoryResult result) {
            // Each row is wrapped in a new ImageInfo with isSelected false, so every reload drops
            // any earlier selection.
            imageInfoList.clear();
            Cursor cursor = result != null ? result.cursor : null;
            int count = cursor != null ? cursor.getCount() : 0;

            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                DocumentInfo imageInfo = DocumentInfo.fromDirectoryCursor(cursor);
                ImageInfo imageInfo1 = new ImageInfo();
                imageInfo1.imgDocumentInfo = imageInfo;
                imageInfo1.isSelected = false;
                imageInfoList.add(imageInfo1);
            }
            mImageAdapter.notifyDataSetChanged();
            // With rows, the loading and empty views are hidden and the edit entry appears only
            // below images_root; with no rows, the empty view shows and the edit entry is hidden.
            if (imageInfoList.size() > 0) {
                loading_view.setVisibility(View.GONE);
                layout_empty.setVisibility(View.GONE);
                if (currentDocumentInfo.documentId.equals("images_root")) {
                    ll_edit.setVisibility(View.GONE);
                } else {
                    ll_edit.setVisibility(View.VISIBLE);
                }
            } else {
                loading_view.setVisibility(View.GONE);
                layout_empty.setVisibility(View.VISIBLE);
                ll_edit.setVisibility(View.GONE);
            }
        }

        @Override
        public void onLoaderReset(Loader<DirectoryResult> loader) {
        }
    };

    /**
     * Has no arguments, so getImages finds no root and resolves it on the background thread.
     */
    public static ImagesFragment getInstance() {
        return new ImagesFragment();
    }

    /**
     * Stores the values under the keys that getImages reads back; fromDocumentInfo becomes
     * folderDocument.
     */
    public static ImagesFragment getInstance(RootInfo rootInfo, DocumentInfo documentInfo, DocumentInfo fromDocumentInfo) {
        ImagesFragment fragment = new ImagesFragment();
        Bundle arg = new Bundle();
        arg.putParcelable("rootInfo", rootInfo);
        arg.putParcelable("documentInfo", documentInfo);
        arg.putParcelable("folderDocument", fromDocumentInfo);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryUtil.flurryInterface("ImagesFragment");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in root and returned again on later calls, so initView and its
        // listeners run once per fragment instance.
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_images_layout, container, false);
            initView();
        }
        return root;
    }

    @Override
    public void onResume() {
        // Runs on every resume, so coming back to the fragment reloads the list and builds a new
        // adapter.
        super.onResume();
        getImages();
    }

    private void initView() {
        placeholder_view = root.findViewById(R.id.placeholder_view);

        ll_edit = root.findViewById(R.id.ll_edit);
        ll_edit.setOnClickListener(this);
        tv_edit = root.findViewById(R.id.tv_edit);
        iv_selected_all = root.findViewById(R.id.iv_selected_all);
        iv_selected_all.setOnClickListener(this);

        tv_name = root.findViewById(R.id.tv_name);
        iv_back = root.findViewById(R.id.iv_back);
        ll_back = root.findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);

        edit_layout = root.findViewById(R.id.layout_bottom);
        images_iv_copy = root.findViewById(R.id.images_iv_copy);
        images_iv_cut = root.findViewById(R.id.images_iv_cut);
        images_iv_delete = root.findViewById(R.id.images_iv_delete);
        images_iv_details = root.findViewById(R.id.images_iv_details);
        images_ll_copy = root.findViewById(R.id.images_ll_copy);
        images_ll_copy.setOnClickListener(this);
        images_ll_cut = root.findViewById(R.id.images_ll_cut);
        images_ll_cut.setOnClickListener(this);
        images_ll_delete = root.findViewById(R.id.images_ll_delete);
        images_ll_delete.setOnClickListener(this);
        images_ll_details = root.findViewById(R.id.images_ll_details);
        images_ll_details.setOnClickListener(this);

        loading_view = root.findViewById(R.id.loading_view);
        layout_empty = root.findViewById(R.id.layout_empty);

        recyclerView = root.findViewById(R.id.recyclerView);
        // The no-argument Handler binds to the Looper of the calling thread, here the main thread,
        // so OPEN_DATA is handled where views may be touched; getImages relies on this having run
        // first.
        mHandler = new MHandler(this);
    }

    private void getImages() {
        // Loading shows and the edit entry hides until the load result decides both.
        loading_view.setVisibility(View.VISIBLE);
        ll_edit.setVisibility(View.GONE);
        // Arguments are read again on each call; the background thread writes the resolved root
        // back into them, so later resumes take the direct OPEN_DATA path.
        Bundle bundle = getArguments();
        if (bundle != null) {
            currentRootInfo = bundle.getParcelable("rootInfo");
            currentDocumentInfo = bundle.getParcelable("documentInfo");
            folderDocument = bundle.getParcelable("folderDocument");
        }
        // Without a root the service lookup runs off the main thread, because it may block in
        // wait().
        if (currentRootInfo == null) {
            new Thread(bindServiceRunnable).start();
        } else {
            mHandler.sendEmptyMessage(MHandler.OPEN_DATA);
        }

    }

    private Runnable bindServiceRunnable = new Runnable() {
        @Override
        public void run() {
            // Stops at once when the fragment is detached or its activity is finishing.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            // Holds the fragment's monitor because wait() needs it; only a notify on this same
            // fragment object wakes the thread while getDataService returns null.
            synchronized (ImagesFragment.this) {
                FDataService service = null;
                try {
                    while (service == null) {
                        // If the context does not implement IOperate, the thread returns without
                        // posting OPEN_DATA.
                        if (getContext() instanceof IOperate) {
                            service = ((IOperate) getContext()).getDataService(ImagesFragment.this);
                            if (service == null) {
                                ImagesFragment.this.wait();
                            }
                        } else {
                            return;
                        }
                    }
                    // Asks the service again until it returns a root, stopping early if the
                    // activity goes away or the fragment is detached; a root still null then makes
                    // the next statement throw, which lands in the outer catch.
                    while (currentRootInfo == null && getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                        currentRootInfo = service.getImagesRoot();
                    }
                    Uri uri = DocumentsContract.buildDocumentUri(
                            currentRootInfo.authority, currentRootInfo.documentId);
                    currentDocumentInfo = DocumentInfo.fromUri(getContext().getContentResolver(), uri);
                    // setArguments throws once the fragment state is saved; isStateSaved skips
                    // that case, and the inner catch keeps any other failure from blocking the
                    // OPEN_DATA post.
                    try {
                        if (!isStateSaved()) {
                            Bundle arg = new Bundle();
                            arg.putParcelable("rootInfo", currentRootInfo);
                            arg.putParcelable("documentInfo", currentDocumentInfo);
                            setArguments(arg);
                        }
                    } catch (Exception ex) {

                    }
                    mHandler.sendEmptyMessage(MHandler.OPEN_DATA);
                } catch (Exception ex) {
                    // Any failure while resolving the root is shown on the main thread as the
                    // empty view instead of the loading view.
                    mHandler.post(new Runnable() {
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_edit:
                // Edit mode is not offered at the images_root level.
                if (!currentDocumentInfo.documentId.equals("images_root")) {
                    enterEdit();
                }
                break;
            case R.id.ll_back:
                // Back first leaves edit mode; only outside it is the host's onBack called.
                if (isOnLongEdit) {
                    closeEdit();
                } else {
                    if (getActivity() == null || !(getActivity() instanceof IOperate)) {
                        return;
                    }
                    ((IOperate) getActivity()).onBack();
                }
                break;
            case R.id.images_ll_copy:
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // Collecting first lets hasOtherProviderFile see the current picks; above API 19,
                // a selection that holds files of another provider with no stored
                // "tree_uri_permission" value gets the permission dialog instead of the action.
                collectSelected();
                boolean b_a = FileUtils.hasOtherProviderFile(getActivity(), selectEditList);
                String uri_a = SharedPreferenceUtil.getLocalStatShared(getActivity()).getString("tree_uri_permission", null);
                if (Build.VERSION.SDK_INT > 19) {
                    if (b_a && TextUtils.isEmpty(uri_a)) {
                        showTipsExternal();
                        break;
                    }
                }
                // The copy button opens the edit dialog with code 111; the cut button below uses
                // 112.
                setEditDialog(111);
                break;
            case R.id.images_ll_cut:
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                collectSelected();
                boolean b_b = FileUtils.hasOtherProviderFile(getActivity(), selectEditList);
                String uri_b = SharedPreferenceUtil.getLocalStatShared(getActivity()).getString("tree_uri_permission", null);
                if (Build.VERSION.SDK_INT > 19) {
                    if (b_b && TextUtils.isEmpty(uri_b)) {
                        showTipsExternal();
                        break;
                    }
                }
                setEditDialog(112);
                break;
            case R.id.images_ll_delete:
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                collectSelected();
                boolean b = FileUtils.hasOtherProviderFile(getActivity(), selectEditList);
                String uri = SharedPreferenceUtil.getLocalStatShared(getActivity()).getString("tree_uri_permission", null);
                if (Build.VERSION.SDK_INT > 19) {
                    if (b && TextUtils.isEmpty(uri)) {
                        showTipsExternal();
                        break;
                    }
                }
                // The confirm dialog appears only when at least one item is selected; with none,
                // nothing happens and edit mode stays on.
                boolean haveImage = false;
                for (ImageInfo imageInfo : imageInfoList) {
                    if (imageInfo.isSelected) {
                        haveImage = true;
                        break;
                    }
                }

                if (haveImage) {
                    DeleteDialog dialog = new DeleteDialog(getActivity());
                    dialog.setiCallBack(new DeleteDialog.ICallBack() {
                        @Override
                        public void onOk(boolean isShowDialog) {
                            // The selection is rebuilt at confirm time from the flags, then handed
                            // to the host with the current document as parent.
                            selectEditList.clear();
                            for (int i = 0; i < imageInfoList.size(); i++) {
                                if (imageInfoList.get(i).isSelected) {
                                    selectEditList.add(imageInfoList.get(i).imgDocumentInfo);
                                }
                            }
                            if (getActivity() instanceof IOperate) {
                                ((IOperate) getActivity()).onDeleteFilesRequested(currentDocumentInfo, selectEditList, null, isShowDialog);
                            }

                            // Edit mode closes whether the delete is confirmed or cancelled.
                            closeEdit();
                        }

                        @Override
                        public void onCancel() {
                            closeEdit();
                        }
                    });
                    dialog.show();

                }

                break;
            case R.id.images_ll_details:
                break;
            case R.id.iv_selected_all:
                // The scan resets isSelectedAll when any item is unselected, so 3 of 5 selected
                // leads to selecting all, while 5 of 5 with the flag set clears all; on an empty
                // list the loop does nothing and the flag is kept.
                for (ImageInfo imageInfo : imageInfoList) {
                    if (!imageInfo.isSelected) {
                        isSelectedAll = false;
                        break;
                    }
                }
                if (isSelectedAll) {
                    isSelectedAll = false;
                    for (ImageInfo imageInfo : imageInfoList) {
                        imageInfo.isSelected = false;
                    }
                    iv_selected_all.setImageResource(R.drawable.cb_edit_normal);
                } else {
                    isSelectedAll = true;
                    for (ImageInfo imageInfo : imageInfoList) {
                        imageInfo.isSelected = true;
                    }
                    iv_selected_all.setImageResource(R.drawable.cb_edit_select);
                }
                mImageAdapter.notifyDataSetChanged();
                setEditViewStatus();
                break;
        }
    }

    /**
     * Rebuilds selectEditList from the current flags, so the other-volume check looks at the
     * current picks.
     */
    private void collectSelected() {
        selectEditList.clear();
        for (ImageInfo imageInfo : imageInfoList) {
            if (imageInfo.isSelected) {
                selectEditList.add(imageInfo.imgDocumentInfo);
            }
        }
    }

    /**
     * Rebuilds the selection and opens ImagesEditDialog with the root's children, the selection
     * and the action code; with nothing selected no dialog opens.
     */
    private void setEditDialog(int actionType) {
        selectEditList.clear();
        boolean haveImage = false;
        for (int i = 0; i < imageInfoList.size(); i++) {
            if (imageInfoList.get(i).isSelected) {
                selectEditList.add(imageInfoList.get(i).imgDocumentInfo);
                haveImage = true;
            }
        }
        if (haveImage) {
            if (getActivity() == null) {
                return;
            }
            ImagesEditDialog dialog = new ImagesEditDialog(getActivity(), dialogImageEditInfoList, selectEditList, actionType);
            dialog.setImageOnCallback2(onClickCallback2);
            dialog.show();
        }
    }

    /**
     * Holds the fragment weakly so a queued message does not keep it alive; a message is dropped
     * when the fragment is gone, detached or its activity is finishing.
     */
    private static class MHandler extends Handler {

        public static final int OPEN_DATA = 0x0A;
        private WeakReference<ImagesFragment> imagesFragmentWeakReference;

        MHandler(ImagesFragment imagesFragment) {
            imagesFragmentWeakReference = new WeakReference<>(imagesFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ImagesFragment imagesFragment = imagesFragmentWeakReference.get();
            if (imagesFragment == null) {
                return;
            }
            if (imagesFragment.getActivity() == null) {
                return;
            } else {
                if (imagesFragment.getActivity().isFinishing()) {
                    return;
                }
            }
            switch (msg.what) {
                case OPEN_DATA:
                    // A failed lookup is swallowed; editDialogDocumentInfo keeps its earlier
                    // value, and when that is null the second loader is skipped below.
                    try {
                        Uri contentsUri = DocumentsContract.buildDocumentUri(
                                imagesFragment.currentRootInfo.authority, imagesFragment.currentRootInfo.documentId);
                        imagesFragment.editDialogDocumentInfo = DocumentInfo.fromUri(imagesFragment.getActivity().getContentResolver(), contentsUri);
                    } catch (Exception e) {

                    }

                    // A new adapter is built on each OPEN_DATA over the same imageInfoList and
                    // given both click callbacks.
                    imagesFragment.mImageAdapter = new ImageAdapter(imagesFragment.getActivity(), imagesFragment.currentRootInfo, imagesFragment.imageInfoList, imagesFragment.folderDocument);
                    imagesFragment.mImageAdapter.setImageOnLongCallback(imagesFragment.onLongClickCallback);
                    imagesFragment.mImageAdapter.setImageOnCallback(imagesFragment.onClickCallback);
                    // The images_root level shows the string title in a 2-column grid; a folder
                    // shows its display name in 4 columns.
                    if (imagesFragment.currentDocumentInfo.documentId.equals("images_root")) {
                        imagesFragment.ll_edit.setVisibility(View.GONE);
                        imagesFragment.tv_name.setText(imagesFragment.getResources().getText(R.string.images));
                        imagesFragment.recyclerView.setLayoutManager(new GridLayoutManager(imagesFragment.getActivity(), 2));
                    } else {
                        imagesFragment.ll_edit.setVisibility(View.VISIBLE);
                        imagesFragment.tv_name.setText(imagesFragment.currentDocumentInfo.displayName);
                        imagesFragment.recyclerView.setLayoutManager(new GridLayoutManager(imagesFragment.getActivity(), 4));
                    }
                    imagesFragment.recyclerView.setAdapter(imagesFragment.mImageAdapter);

                    // Must run before restartLoader, because both onCreateLoader methods read
                    // mState; the distinct IDs 12 and 18 keep the two loaders apart in the
                    // activity's LoaderManager.
                    imagesFragment.buildDefaultState();
                    imagesFragment.getActivity().getLoaderManager().restartLoader(12, null, imagesFragment.mCallbacks);
                    if (imagesFragment.editDialogDocumentInfo != null) {
                        imagesFragment.getActivity().getLoaderManager().restartLoader(18, null, imagesFragment.editDialogCallbacks);
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onBackListener() {
        // Consumes the back press only while edit mode is on.
        if (isOnLongEdit) {
            closeEdit();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Resets the header and bottom bar, clears every selection flag and restores the title; it
     * needs mImageAdapter, which exists only after OPEN_DATA.
     */
    private void closeEdit() {
        tv_edit.setVisibility(View.VISIBLE);
        iv_selected_all.setVisibility(View.GONE);
        isOnLongEdit = false;
        iv_back.setImageResource(R.drawable.ic_back_blue);
        edit_layout.setVisibility(View.GONE);
        placeholder_view.setVisibility(View.GONE);
        for (ImageInfo imageInfo : imageInfoList) {
            imageInfo.isSelected = false;
        }
        if (currentDocumentInfo.documentId.equals("images_root")) {
            tv_name.setText(getResources().getText(R.string.images));
        } else {
            tv_name.setText(currentDocumentInfo.displayName);
        }
        mImageAdapter.setIsEdit(false);
        mImageAdapter.notifyDataSetChanged();
    }

    private void enterEdit() {
        tv_edit.setVisibility(View.GONE);
        iv_selected_all.setVisibility(View.VISIBLE);
        isOnLongEdit = true;
        iv_back.setImageResource(R.drawable.ic_back_close);
        mImageAdapter.setIsEdit(true);
        // If the host reports its bottom view as shown, this fragment asks it to quit that edit
        // mode before showing its own bar.
        if (getContext() instanceof IOperate) {
            boolean isShow = ((IOperate) getContext()).isBottomViewShow();
            if (isShow) {
                ((IOperate) getContext()).wantQuitEditMode(this);
            }
        }
        edit_layout.setVisibility(View.VISIBLE);
        placeholder_view.setVisibility(View.VISIBLE);
        setEditViewStatus();
        mImageAdapter.notifyDataSetChanged();
    }

    /**
     * Counts the selected items to choose enabled or disabled icons and to write the header count;
     * when the count equals the list size, for example 4 of 4, select-all is checked and
     * isSelectedAll set, and an empty list also counts as all selected (0 == 0).
     */
    private void setEditViewStatus() {
        int selectCounts = 0;
        for (ImageInfo imageInfo : imageInfoList) {
            if (imageInfo.isSelected) {
                selectCounts++;
            }
        }
        if (selectCounts > 0) {
            images_iv_copy.setImageResource(R.drawable.corvette);
            images_iv_cut.setImageResource(R.drawable.cut);
            images_iv_delete.setImageResource(R.drawable.delete_hover);
            images_iv_details.setImageResource(R.drawable.details_hover);
        } else {
            images_iv_copy.setImageResource(R.drawable.copy_dis);
            images_iv_cut.setImageResource(R.drawable.cut_dis);
            images_iv_delete.setImageResource(R.drawable.delete_dis);
            images_iv_details.setImageResource(R.drawable.details_dis);
            iv_selected_all.setImageResource(R.drawable.cb_edit_normal);
        }
        tv_name.setText(getString(R.string.already_choice, selectCounts));
        if (selectCounts == imageInfoList.size()) {
            iv_selected_all.setImageResource(R.drawable.cb_edit_select);
            isSelectedAll = true;
        } else {
            iv_selected_all.setImageResource(R.drawable.cb_edit_normal);
        }
    }

    /**
     * Maps the activity intent action to a number in mState.action; any action not matched
     * earlier, the manage-root action included, gets 6.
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
        } else if ("android.provider.action.MANAGE_ROOT".equals(action)) {
            mState.action = 6;
        } else {
            mState.action = 6;
        }

        // Actions 1 and 3 take multi-select from EXTRA_ALLOW_MULTIPLE, but action 3 then has it
        // forced on in the next block.
        if (mState.action == 1 || mState.action == 3) {
            mState.allowMultiple = intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        }

        // Actions 3 and 6 accept every MIME type; the others take EXTRA_MIME_TYPES, or else a
        // one-item array holding the intent type.
        if (mState.action == 3 || mState.action == 6) {
            mState.acceptMimes = new String[]{"*/*"};
            mState.allowMultiple = true;
        } else {
            if (intent.hasExtra(Intent.EXTRA_MIME_TYPES)) {
                mState.acceptMimes = intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES);
            } else {
                mState.acceptMimes = new String[]{intent.getType()};
            }
        }

        // localOnly defaults to true when the extra is absent, and showAdvanced follows
        // forceAdvanced.
        mState.localOnly = intent.getBooleanExtra(Intent.EXTRA_LOCAL_ONLY, true);
        mState.forceAdvanced = intent.getBooleanExtra("android.content.extra.SHOW_ADVANCED", false);
        mState.showAdvanced = mState.forceAdvanced;
    }

    /**
     * Pairs a document with its selection flag; the parcel holds the document and then the flag as
     * one byte, read back in the same order.
     */
    public static class ImageInfo implements Parcelable {

        public DocumentInfo imgDocumentInfo;
        public boolean isSelected;

        public ImageInfo() {
        }

        protected ImageInfo(Parcel in) {
            imgDocumentInfo = in.readParcelable(DocumentInfo.class.getClassLoader());
            isSelected = in.readByte() != 0;
        }

        public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
            @Override
            public ImageInfo createFromParcel(Parcel in) {
                return new ImageInfo(in);
            }

            @Override
            public ImageInfo[] newArray(int size) {
                return new ImageInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(imgDocumentInfo, flags);
            dest.writeByte((byte) (isSelected ? 1 : 0));
        }
    }

    /**
     * The tag lookup keeps a second permission dialog from being stacked on one already showing.
     */
    private void showTipsExternal() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (getActivity().getSupportFragmentManager().findFragmentByTag("tag_saf_permission_dialog") == null) {
            SAFPermissionDialog.newInstance().show(getActivity().getSupportFragmentManager(), "tag_saf_permission_dialog");
        }
    }
}
