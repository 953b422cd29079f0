/*
 * Shows the children of one document folder as a list or a four-column grid, and turns taps into
 * navigation, file opening or selection changes. The folder comes from the arguments, either as a
 * ready DocumentInfo or as an id resolved against the root's authority. refreshData restarts an
 * activity-level loader, and its callbacks rebuild documentWraps in place for the adapter. In edit
 * mode, taps flip SelectWrapBean.isSelected and keep pickBeans in step with those flags. Each
 * change goes through pick, which sends a copy to the IOperate host and puts the count into the
 * parent's title.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment;

import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.BaseActivity;
import app.lock.transfer.explorer.folder.manager.file.filemanager.adapter.FileAdapter;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DirectoryResult;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DocumentInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.RootInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.SelectWrapBean;
import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.IOperate;
import app.lock.transfer.explorer.folder.manager.file.filemanager.loader.DirectoryLoader;
import app.lock.transfer.explorer.folder.manager.file.filemanager.provider.DocumentsContract;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.FlurryUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog.OpenFileSelectorDialog;

import java.util.ArrayList;
import java.util.Vector;

/**
 * One folder's listing inside FileFragment. The parent owns the title, the breadcrumb, the style
 * and the back stack; this child loads the folder's children, opens what is tapped and reports the
 * picks to the host through IOperate.pick.
 */
public class FileExploreChildFragment extends BaseFragment {

    /**
     * Inflated once and kept, so the widgets and the loaded list survive the view being recreated
     * from the back stack.
     */
    private View root;
    private RecyclerView rv;
    private View layout_loading;
    private View layout_empty;

    private RootInfo currentRootInfo;
    private DocumentInfo currentDocumentInfo;
    /**
     * The adapter is built on this same list, so it is refilled in place and only redrawn;
     * changeStyle hands the same list to each new adapter.
     */
    private Vector<SelectWrapBean<DocumentInfo>> documentWraps = new Vector<>();
    /**
     * Picked documents in the order they were picked; each path that flips a wrap's flag also adds
     * it here or removes it.
     */
    private ArrayList<DocumentInfo> pickBeans = new ArrayList<>();
    private FileAdapter fileAdapter;
    /**
     * True means a one-column list, false a four-column grid.
     */
    private boolean isDefaultStyle = true;
    private boolean isEdit;
    /**
     * Set when a reload starts and cleared in onLoadFinished; read by others through isLoading().
     */
    private boolean isLoading;
    /**
     * A fresh default state for each reload; only its userSortOrder is read, when the loader is
     * created.
     */
    private BaseActivity.State mState;

    /**
     * Both factories store the root under "rootInfo"; initData reads "documentInfo" first and uses
     * "documentId" only when that is absent.
     */
    public static FileExploreChildFragment getInstance(RootInfo rootInfo, DocumentInfo documentInfo) {
        FileExploreChildFragment fragment = new FileExploreChildFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("rootInfo", rootInfo);
        bundle.putParcelable("documentInfo", documentInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The document is looked up from its id under the root when the view is first created.
     */
    public static FileExploreChildFragment getInstance(RootInfo rootInfo, String documentId) {
        FileExploreChildFragment fragment = new FileExploreChildFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("rootInfo", rootInfo);
        bundle.putString("documentId", documentId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryUtil.flurryInterface("FileExploreChildFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept; a folder popped back to reloads, as its files may have changed meanwhile.
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_file_explore_child, container, false);
            // init must run first: changeStyle builds the adapter that the loader callbacks
            // started by initData later notify.
            init();
            initData();
        } else {
            refreshData();
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back on screen (first open or popped back to): the parent's path bar shows this folder,
        // and a style switched while this child was hidden is taken over.
        FileFragment parent = getParent();
        if (parent != null && currentDocumentInfo != null) {
            // In edit mode the title holds the pick count set by pick, so it is left alone.
            if (!isEdit) {
                parent.setTitle(currentDocumentInfo.displayName);
            }
            parent.setTitlePathTree(currentDocumentInfo);
            if (parent.isDefaultStyle() != isDefaultStyle) {
                changeStyle(parent.isDefaultStyle());
            }
        }
    }

    /**
     * Null when the parent is not a FileFragment; each use checks for null, so navigation into
     * folders and title updates then do nothing.
     */
    private FileFragment getParent() {
        return getParentFragment() instanceof FileFragment ? (FileFragment) getParentFragment() : null;
    }

    private void init() {
        rv = (RecyclerView) root.findViewById(R.id.rv);
        layout_loading = root.findViewById(R.id.layout_loading);
        layout_empty = root.findViewById(R.id.layout_empty);
        FileFragment parent = getParent();
        // With no parent the list style is the default one.
        changeStyle(parent == null || parent.isDefaultStyle());
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            currentRootInfo = bundle.getParcelable("rootInfo");
            currentDocumentInfo = bundle.getParcelable("documentInfo");
            String documentId = bundle.getString("documentId");
            // A failed lookup leaves the document null, and the check below then shows the empty
            // view instead of loading.
            if (currentDocumentInfo == null && !TextUtils.isEmpty(documentId) && currentRootInfo != null) {
                try {
                    Uri uri = DocumentsContract.buildDocumentUri(currentRootInfo.authority, documentId);
                    currentDocumentInfo = DocumentInfo.fromUri(getContext().getContentResolver(), uri);
                } catch (Exception e) {
                }
            }
        }
        if (currentDocumentInfo == null) {
            layout_loading.setVisibility(View.GONE);
            layout_empty.setVisibility(View.VISIBLE);
            return;
        }
        refreshData();
    }

    /**
     * Reloads the folder's children. Only the visible child's loader runs, so all children share
     * one loader id.
     */
    public void refreshData() {
        // With no folder or no activity there is nothing to load and no LoaderManager, so the call
        // does nothing.
        if (currentDocumentInfo == null || getActivity() == null) {
            return;
        }
        isLoading = true;
        layout_loading.setVisibility(View.VISIBLE);
        layout_empty.setVisibility(View.GONE);
        mState = new BaseActivity.State();
        // restartLoader drops any load under this id and builds a new one through onCreateLoader,
        // which reads currentDocumentInfo and mState as they are at that moment.
        getActivity().getLoaderManager().restartLoader(22, null, mCallbacks);
    }

    private LoaderManager.LoaderCallbacks<DirectoryResult> mCallbacks = new LoaderManager.LoaderCallbacks<DirectoryResult>() {
        @Override
        public Loader<DirectoryResult> onCreateLoader(int id, Bundle args) {
            // The loader lists the children of the current folder through the child-documents URI
            // for its authority and id.
            Uri uri = DocumentsContract.buildChildDocumentsUri(currentDocumentInfo.authority, currentDocumentInfo.documentId);
            return new DirectoryLoader(getContext(), 1, currentRootInfo, currentDocumentInfo, uri, mState.userSortOrder);
        }

        @Override
        public void onLoadFinished(Loader<DirectoryResult> loader, DirectoryResult result) {
            // A reload starts with nothing picked.
            documentWraps.clear();
            pickBeans.clear();
            Cursor cursor = result != null ? result.cursor : null;
            int count = cursor != null ? cursor.getCount() : 0;
            // One wrap per row, in cursor order; a null result or cursor gives an empty list and
            // shows the empty view.
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                SelectWrapBean<DocumentInfo> wrap = new SelectWrapBean<>();
                wrap.content = DocumentInfo.fromDirectoryCursor(cursor);
                documentWraps.add(wrap);
            }
            isLoading = false;
            layout_loading.setVisibility(View.GONE);
            layout_empty.setVisibility(documentWraps.size() == 0 ? View.VISIBLE : View.GONE);
            fileAdapter.notifyDataSetChanged();
            // A reload in edit mode reports the now empty pick list, so the host and the title
            // drop the old picks.
            if (isEdit) {
                pick();
            }
        }

        @Override
        public void onLoaderReset(Loader<DirectoryResult> loader) {
        }
    };

    private FileAdapter.AdapterClickListener adapterClickListener = new FileAdapter.AdapterClickListener() {
        @Override
        public void onClick(int position) {
            // An out-of-range position is ignored.
            if (position < 0 || position >= documentWraps.size()) {
                return;
            }
            SelectWrapBean<DocumentInfo> wrap = documentWraps.get(position);
            if (isEdit) {
                // The flag and pickBeans change together; remove takes out the first entry equal
                // to the document.
                wrap.isSelected = !wrap.isSelected;
                if (wrap.isSelected) {
                    pickBeans.add(wrap.content);
                } else {
                    pickBeans.remove(wrap.content);
                }
                fileAdapter.notifyItemChanged(position);
                pick();
            } else if (wrap.content.isDirectory()) {
                FileFragment parent = getParent();
                if (parent != null) {
                    parent.jump(wrap.content);
                }
            } else {
                new OpenFileSelectorDialog(getContext(), wrap.content).show();
            }
        }

        @Override
        public void onLongClick(int position) {
            if (position < 0 || position >= documentWraps.size()) {
                return;
            }
            // The parent is the fragment the host switches into edit mode.
            if (!isEdit && getContext() instanceof IOperate) {
                ((IOperate) getContext()).wantEnterEditMode(getParentFragment());
            }
            SelectWrapBean<DocumentInfo> wrap = documentWraps.get(position);
            // isEdit is read again after the request, so if wantEnterEditMode already switched it
            // on through setEditMode, the pressed item is picked at once; an item already picked
            // stays picked.
            if (isEdit && !wrap.isSelected) {
                wrap.isSelected = true;
                pickBeans.add(wrap.content);
                fileAdapter.notifyItemChanged(position);
                pick();
            }
        }
    };

    /**
     * The host gets a copy, so later picks here do not change the list it holds.
     */
    private void pick() {
        // Without an IOperate context the picks appear only in the parent's title.
        if (getContext() instanceof IOperate) {
            ((IOperate) getContext()).pick(new ArrayList<>(pickBeans));
        }
        FileFragment parent = getParent();
        if (parent != null) {
            parent.setTitle(getString(R.string.str_selected, pickBeans.size()));
        }
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Leaving edit mode drops every pick and puts the folder name back in the title.
     */
    public void setEditMode(boolean isEditMode) {
        // Entering reports the picks at once, so the title shows a count of zero: picks are made
        // only in edit mode, and leaving clears them.
        isEdit = isEditMode;
        if (!isEditMode) {
            pickBeans.clear();
            for (SelectWrapBean<DocumentInfo> wrap : documentWraps) {
                wrap.isSelected = false;
            }
            FileFragment parent = getParent();
            if (parent != null && currentDocumentInfo != null) {
                parent.setTitle(currentDocumentInfo.displayName);
            }
        } else {
            pick();
        }
        // The whole list is redrawn so every row shows or hides its check state.
        fileAdapter.setSelectStatus(isEditMode);
        fileAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds pickBeans from scratch: true picks every listed item in list order, false clears
     * all; outside edit mode nothing happens.
     */
    public void selectAll(boolean isSelected) {
        if (!isEdit) {
            return;
        }
        pickBeans.clear();
        for (SelectWrapBean<DocumentInfo> wrap : documentWraps) {
            wrap.isSelected = isSelected;
            if (isSelected) {
                pickBeans.add(wrap.content);
            }
        }
        fileAdapter.notifyDataSetChanged();
        pick();
    }

    /**
     * FileAdapter fixes its style when built, so a switch builds a new adapter over the same list.
     */
    public void changeStyle(boolean isDefaultStyle) {
        this.isDefaultStyle = isDefaultStyle;
        // The new adapter takes the current edit mode and listener; the picks live in the wraps,
        // so they survive the switch.
        fileAdapter = new FileAdapter(documentWraps, getContext(), isDefaultStyle);
        fileAdapter.setSelectStatus(isEdit);
        fileAdapter.setAdapterClickListener(adapterClickListener);
        // The grid style uses four columns.
        rv.setLayoutManager(isDefaultStyle ? new LinearLayoutManager(getContext()) : new GridLayoutManager(getContext(), 4));
        rv.setAdapter(fileAdapter);
    }

    /**
     * Null when the arguments named no folder or the id lookup failed.
     */
    public DocumentInfo getCurrentDocumentInfo() {
        return currentDocumentInfo;
    }
}
