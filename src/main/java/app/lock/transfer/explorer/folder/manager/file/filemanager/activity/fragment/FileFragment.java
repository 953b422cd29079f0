/*
 * Shows one storage root as a stack of directory screens, each a FileExploreChildFragment in the
 * child fragment manager, under a toolbar with a clickable breadcrumb path, an edit-mode toggle,
 * select-all and a list/grid switch. On first view creation it shows a loading view. If no root
 * was passed in, a worker thread waits for the host's data service and fetches the primary root.
 * It then posts message 10 to the handler, which opens the first directory on the main thread.
 * File operations are passed to the hosting context as IOperate, each with a callback that reloads
 * the directory that was visible when the request was made.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DocumentInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.RootInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.IFragmentBack;
import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.IFragmentCopy;
import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.IFragmentCreateFile;
import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.IFragmentCreateFold;
import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.IFragmentCut;
import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.IFragmentDelete;
import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.IFragmentEditMode;
import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.IFragmentPaste;
import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.IFragmentRename;
import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.IOperate;
import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.OperateCallback;
import app.lock.transfer.explorer.folder.manager.file.filemanager.provider.DocumentsContract;
import app.lock.transfer.explorer.folder.manager.file.filemanager.service.FDataService;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.FlurryUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * The toolbar acts on whichever child fragment is visible, found fresh on each call through
 * getCurrentFragment, so no child reference is cached. The child back stack names each entry with
 * the document id it shows, and the breadcrumb uses those names to navigate.
 */
public class FileFragment extends BaseFragment implements View.OnClickListener, IFragmentBack,
        IFragmentCopy, IFragmentCreateFile, IFragmentCreateFold, IFragmentCut, IFragmentDelete, IFragmentEditMode,
        IFragmentPaste, IFragmentRename {

    /**
     * Holds the fragment only weakly, so a message still queued after the fragment is gone does
     * not keep it in memory; handleMessage then finds null and does nothing.
     */
    private static class MHandler extends Handler {
        private WeakReference<FileFragment> fileFragmentWeakReference;

        public MHandler(FileFragment fileFragment) {
            this.fileFragmentWeakReference = new WeakReference<FileFragment>(fileFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FileFragment fileFragment = fileFragmentWeakReference.get();
            // Skips the work if the fragment was collected or its activity is finishing, since
            // jump needs a live child fragment manager and context.
            if (fileFragment != null && fileFragment.getActivity() != null && !fileFragment.getActivity().isFinishing()) {
                // Message 10 is sent both by the worker thread and directly by initData, and means
                // currentRootInfo is ready (or the wait was abandoned).
                if (msg.what == 10) {
                    try {
                        String targetDocId = null;
                        Bundle arguments = fileFragment.getArguments();
                        if (arguments != null) {
                            targetDocId = arguments.getString("targetDocId");
                        }
                        // With no target id, the first screen is the root's own document, built
                        // from the root authority and document id and resolved through the content
                        // resolver.
                        if (TextUtils.isEmpty(targetDocId)) {
                            Uri uri = DocumentsContract.buildDocumentUri(fileFragment.currentRootInfo.authority, fileFragment.currentRootInfo.documentId);
                            DocumentInfo documentInfo = DocumentInfo.fromUri(fileFragment.getContext().getContentResolver(), uri);
                            fileFragment.jump(documentInfo);

                        } else {
                            fileFragment.jump(targetDocId);
                        }
                        fileFragment.layout_loading.setVisibility(View.GONE);
                    } catch (Exception e) {
                        fileFragment.layout_loading.setVisibility(View.GONE);
                    }
                }
            }

        }
    }

    private View root;
    /**
     * True means the default layout style; changeStyle flips it and pushes it to the visible
     * child, and isDefaultStyle exposes it.
     */
    private boolean isDefaultStyle = true;
    private HorizontalScrollView hs_title;
    private LinearLayout ll_director_list;
    private ImageView iv_array_style;
    private TextView tv_pwd;
    private TextView tv_edit;
    private ImageView iv_selected_all;
    private ImageView iv_back;
    private View rl_array_style;
    private View ll_back;
    /**
     * Spinner shown by initData and hidden only by MHandler once the first directory is opened or
     * has failed.
     */
    private View layout_loading;
    /**
     * Comes from the targetRootInfo argument in onCreate or from the worker thread; jump and the
     * breadcrumb both read it, so neither can run before it is set.
     */
    private RootInfo currentRootInfo;
    /**
     * Mirrors the toolbar state that setEditMode shows; back and edit clicks go to the host
     * instead of acting directly while this is true.
     */
    private boolean isEditMode = false;
    private boolean isSelectAll = false;
    private MHandler handler;
    /**
     * Kept in step with the child back stack: jump pushes and popFragment pops, one entry per
     * transaction.
     */
    private Stack<Fragment> fragmentStack = new Stack<>();
    /**
     * Runs on a worker thread, holding this fragment's monitor. wait() releases the monitor and
     * blocks until notify or notifyAll is called on this fragment, so whoever makes the data
     * service available must notify here or this thread never continues. If the context is null or
     * not an IOperate, the thread gives up without waiting.
     */
    private Runnable bindServiceRunnable = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null && !getActivity().isFinishing()) {
                synchronized (FileFragment.this) {
                    FDataService dataService = null;
                    try {
                        // Wait until the host has a bound data service for this fragment
                        while (dataService == null) {
                            if (getContext() != null && getContext() instanceof IOperate) {
                                dataService = ((IOperate) getContext()).getDataService(FileFragment.this);
                                if (dataService == null) {
                                    FileFragment.this.wait();
                                }
                            } else {
                                return;
                            }
                        }
                        // Keeps asking until a primary root is returned or the fragment stops
                        // being usable (activity gone, finishing or fragment detached), so it
                        // cannot outlive the screen.
                        while (currentRootInfo == null && getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                            currentRootInfo = dataService.getPrimaryRoot();
                        }
                        // Posts to the handler built in init on the main thread, so jump and view
                        // changes run there, not on this worker.
                        handler.sendEmptyMessage(10);
                    } catch (Exception e) {
                    }
                }
            }
        }
    };

    /**
     * No arguments: the primary root is fetched later and its root document is opened.
     */
    public static FileFragment getInstance() {
        FileFragment fileFragment = new FileFragment();
        return fileFragment;
    }

    /**
     * Opens the given document inside the primary root instead of the root document; MHandler
     * reads the argument when message 10 arrives.
     */
    public static FileFragment getInstance(String targetDocId) {
        FileFragment fileFragment = new FileFragment();
        Bundle bundle = new Bundle();
        bundle.putString("targetDocId", targetDocId);
        fileFragment.setArguments(bundle);
        return fileFragment;
    }

    /**
     * A root passed in here is read in onCreate, so initData skips the worker thread and opens
     * that root's document at once.
     */
    public static FileFragment getInstance(RootInfo targetRootInfo) {
        FileFragment fileFragment = new FileFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("targetRootInfo", targetRootInfo);
        fileFragment.setArguments(bundle);
        return fileFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("targetRootInfo")) {
            currentRootInfo = getArguments().getParcelable("targetRootInfo");
        }

        FlurryUtil.flurryInterface("FileFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {
        // The inflated view is kept and returned again when the view is recreated (for example
        // when this fragment comes back from a back stack), so init and initData run only once and
        // the opened directories stay.
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_file, container, false);
            init();
            initData();
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.rl_back: {
                // In edit mode, back asks the host to leave edit mode rather than navigating; the
                // toolbar changes only when quitEditMode is called.
                if (isEditMode) {
                    if (getActivity() != null && getActivity() instanceof IOperate) {
                        ((IOperate) getActivity()).wantQuitEditMode(this);
                    }
                } else {
                    // The first directory is never popped here: with one entry left, back goes to
                    // the host's onBack instead.
                    if (getChildFragmentManager().getBackStackEntryCount() > 1) {
                        popFragment();
                    } else {
                        if (getActivity() != null && getActivity() instanceof IOperate) {
                            ((IOperate) getActivity()).onBack();
                        }
                    }
                }
            }
            break;
            // Flips the flag and the checkbox image, then selectAll forwards the new state to the
            // visible child.
            case R.id.iv_select_all: {
                if (isSelectAll) {
                    isSelectAll = false;
                    iv_selected_all.setImageResource(R.mipmap.checkbox_normal);
                } else {
                    isSelectAll = true;
                    iv_selected_all.setImageResource(R.mipmap.checkbox_selected);
                }
                selectAll(isSelectAll);
            }
            break;
            case R.id.tv_edit:
                FileExploreChildFragment fileExploreChildFragment = getCurrentFragment();
                // Edit and style clicks are ignored while there is no visible child or it is still
                // loading, so a half-loaded list is not switched.
                if (fileExploreChildFragment == null || fileExploreChildFragment.isLoading()) {
                    return;
                }
                if (!isEditMode) {
                    if (getActivity() != null && getActivity() instanceof IOperate) {
                        ((IOperate) getActivity()).wantEnterEditMode(this);
                    }
                }
                break;
            case R.id.rl_style:
                FileExploreChildFragment fragment = getCurrentFragment();
                if (fragment == null || fragment.isLoading()) {
                    return;
                }
                changeStyle();
                break;
        }
    }

    private void init() {
        hs_title = (HorizontalScrollView) root.findViewById(R.id.hs_title);
        ll_director_list = (LinearLayout) root.findViewById(R.id.ll_director_list);
        iv_array_style = (ImageView) root.findViewById(R.id.iv_array_style);
        tv_pwd = (TextView) root.findViewById(R.id.tv_pwd);
        tv_edit = (TextView) root.findViewById(R.id.tv_edit);
        iv_selected_all = (ImageView) root.findViewById(R.id.iv_select_all);
        layout_loading = root.findViewById(R.id.ll_loadding);
        ll_back = root.findViewById(R.id.rl_back);
        iv_back = (ImageView) root.findViewById(R.id.iv_back);
        rl_array_style = root.findViewById(R.id.rl_style);

        ll_back.setOnClickListener(this);
        rl_array_style.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        iv_selected_all.setOnClickListener(this);
        // Created here, on the main thread that runs onCreateView, so the handler's messages are
        // delivered on that thread; initData needs it and must run after.
        handler = new MHandler(this);
    }

    private void initData() {
        // The spinner stays up until MHandler hides it, on success or failure.
        layout_loading.setVisibility(View.VISIBLE);
        if (currentRootInfo == null) {
            // Without a root the service wait would block, so it runs on a new thread; with a root
            // the first directory is opened through the same handler path.
            new Thread(bindServiceRunnable).start();
        } else {
            handler.sendEmptyMessage(10);
        }
    }

    private void setEditMode(boolean isEditMode) {
        // The child is told first, then the toolbar is swapped: in edit mode select-all replaces
        // the edit button and back shows a clear icon.
        FileExploreChildFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.setEditMode(isEditMode);
        }
        if (isEditMode) {
            this.isEditMode = true;
            iv_selected_all.setVisibility(View.VISIBLE);
            tv_edit.setVisibility(View.GONE);
            iv_back.setImageResource(R.mipmap.ic_clear_white_24dp);

        } else {
            this.isEditMode = false;
            tv_edit.setVisibility(View.VISIBLE);
            iv_back.setImageResource(R.mipmap.ic_arrow_back_white_24dp);
            // Leaving edit mode clears the select-all flag and checkbox, so the next edit session
            // starts with nothing selected.
            iv_selected_all.setImageResource(R.mipmap.checkbox_normal);
            iv_selected_all.setVisibility(View.GONE);
            isSelectAll = false;
        }
    }

    private void selectAll(boolean isSelected) {
        try {
            // Select-all has no effect outside edit mode; exceptions from the child are swallowed.
            if (!isEditMode) {
                return;
            }
            FileExploreChildFragment fragment = getCurrentFragment();
            if (fragment != null) {
                fragment.selectAll(isSelected);
            }
        } catch (Exception e) {
        }
    }

    public boolean isDefaultStyle() {
        return isDefaultStyle;
    }

    private void changeStyle() {
        isDefaultStyle = !isDefaultStyle;
        // The icon is updated before the child is told, and the flag is kept here so it survives
        // moving between directories.
        if (isDefaultStyle) {
            iv_array_style.setImageResource(R.mipmap.ic_view_list_white_24dp);
        } else {
            iv_array_style.setImageResource(R.mipmap.ic_view_grid_white_24dp);
        }
        FileExploreChildFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.changeStyle(isDefaultStyle);
        }
    }

    public void setTitle(String title) {
        // Prefixing "" turns a null title into the text "null" instead of failing.
        tv_pwd.setText("" + title);
    }

    public void setTitlePathTree(DocumentInfo parentDocumentInfo) {
        // Rebuilt from scratch for each directory shown. Every entry but the last is clickable,
        // and the last non-root entry is drawn in black to mark the current folder.
        ll_director_list.removeAllViews();
        ArrayList<String> targetPathTree = generatePathTree(parentDocumentInfo, this.currentRootInfo);
        for (int i = 0; i < targetPathTree.size(); i++) {
            String path = targetPathTree.get(i);
            // The root entry is recognised by its document id and uses its own layout with no name
            // set; other entries show only their last path segment.
            if (path.equals(currentRootInfo.documentId)) {
                View v = LayoutInflater.from(getContext()).inflate(R.layout.item_document_director, null, false);
                ll_director_list.addView(v);
                if (i != targetPathTree.size() - 1) {
                    v.setTag(path);
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String oldPath = (String) v.getTag();
                            FragmentManager childFragmentManager = getChildFragmentManager();
                            int backStackEntryCount = childFragmentManager.getBackStackEntryCount();
                            boolean isJump = false;
                            // Pop back until the clicked directory is on top; open it if it isn't on the stack
                            for (int i = backStackEntryCount - 1; i >= 0; i--) {
                                FragmentManager.BackStackEntry backStackEntryAt = childFragmentManager.getBackStackEntryAt(i);
                                if (!TextUtils.isEmpty(backStackEntryAt.getName()) && backStackEntryAt.getName().equals(oldPath)) {
                                    isJump = true;
                                    break;
                                } else {
                                    popFragment();
                                }
                            }

                            if (!isJump) {
                                FileFragment.this.jump(oldPath);
                            }
                        }
                    });
                }
            } else {
                // The label is the text after the last ':' and then after the last '/', e.g.
                // "id:A/B" gives relative "A/B" and label "B".
                String relativePath = path.substring(path.lastIndexOf(':') + 1);
                String directorName = relativePath.substring(relativePath.lastIndexOf('/') + 1);
                View v = LayoutInflater.from(getContext()).inflate(R.layout.item_document_title, null, false);
                ll_director_list.addView(v);
                TextView tv_director = (TextView) v.findViewById(R.id.tv_director);
                tv_director.setText("" + directorName);
                if (i != targetPathTree.size() - 1) {
                    v.setTag(path);
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String oldPath = (String) v.getTag();
                            FragmentManager childFragmentManager = getChildFragmentManager();
                            int backStackEntryCount = childFragmentManager.getBackStackEntryCount();
                            boolean isJump = false;
                            // Same pop-until-found walk as the root entry: back stack names are
                            // the document ids given in jump, so a match means that directory is
                            // now on top; if none matches, all entries are popped and the
                            // directory is opened fresh.
                            for (int i = backStackEntryCount - 1; i >= 0; i--) {
                                FragmentManager.BackStackEntry backStackEntryAt = childFragmentManager.getBackStackEntryAt(i);
                                if (!TextUtils.isEmpty(backStackEntryAt.getName()) && backStackEntryAt.getName().equals(oldPath)) {
                                    isJump = true;
                                    break;
                                } else {
                                    popFragment();
                                }
                            }

                            if (!isJump) {
                                FileFragment.this.jump(oldPath);
                            }
                        }
                    });
                } else {
                    tv_director.setTextColor(Color.BLACK);
                }
            }
        }

        // Posted so the scroll runs after the new entries are laid out, keeping the deepest
        // directory in view at the right end.
        ll_director_list.post(new Runnable() {
            @Override
            public void run() {
                if (hs_title != null) {
                    hs_title.fullScroll(View.FOCUS_RIGHT);
                }
            }
        });

    }

    /**
     * Returns the first child that is added, visible and a FileExploreChildFragment, or null
     * before the first jump; replace in jump leaves only one such child in the container.
     */
    private FileExploreChildFragment getCurrentFragment() {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        FileExploreChildFragment fileExploreChildFragment = null;
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment != null && fragment.isAdded() && fragment instanceof FileExploreChildFragment && fragment.isVisible()) {
                fileExploreChildFragment = (FileExploreChildFragment) fragment;
                break;
            }
        }
        return fileExploreChildFragment;
    }

    /**
     * Replaces the container content and records the document id as the back stack entry name,
     * which the breadcrumb click handlers match against. commitAllowingStateLoss lets this run
     * from the handler even after the activity's state is saved.
     */
    public void jump(DocumentInfo targetDocumentInfo) {
        FileExploreChildFragment fragment = FileExploreChildFragment.getInstance(this.currentRootInfo,
                targetDocumentInfo);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_content, fragment).addToBackStack(targetDocumentInfo.documentId);
        transaction.show(fragment);
        transaction.commitAllowingStateLoss();
        fragmentStack.push(fragment);
    }

    /**
     * Same as the DocumentInfo overload but lets the child resolve the id; MHandler uses it for
     * the targetDocId argument and the breadcrumb uses it for ids not on the back stack.
     */
    public void jump(String targetDocId) {
        FileExploreChildFragment fragment = FileExploreChildFragment.getInstance(this.currentRootInfo,
                targetDocId);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_content, fragment).addToBackStack(targetDocId);
        transaction.show(fragment);
        transaction.commitAllowingStateLoss();
        fragmentStack.push(fragment);
    }

    public void popFragment() {
        // popBackStackImmediate applies the pop before returning, so the breadcrumb loop sees the
        // previous directory on top before checking the next entry.
        getChildFragmentManager().popBackStackImmediate();
        fragmentStack.pop();
    }

    /**
     * Walks from the target's file up through its parents until the root path, inserting each id
     * at index 1 so the list reads root first, then outermost to innermost. Example with root path
     * /r: target /r/A/B adds "rootId:A/B", then "rootId:A" goes before it, and /r stops the loop.
     */
    private ArrayList<String> generatePathTree(DocumentInfo targetDocumentInfo, RootInfo rootInfo) {
        String path;
        ArrayList<String> result = new ArrayList<>();
        String rootPath = rootInfo.path;
        File file = new File(targetDocumentInfo.path);
        result.add(rootInfo.documentId);
        // Stops early on a path that does not exist or lies outside the root (getDocIdForFile
        // throws), leaving a shorter but still root-first list.
        while (file != null && file.exists() && !file.getAbsolutePath().equals(rootPath)) {
            try {
                path = getDocIdForFile(file, rootInfo);
                file = file.getParentFile();
                result.add(1, path);
            } catch (Exception e) {
                break;
            }
        }
        return result;
    }

    private String getDocIdForFile(File file, RootInfo rootInfo)
            throws FileNotFoundException {
        String path = file.getAbsolutePath();
        String mostSpecificId = rootInfo.rootId;
        String mostSpecificPath = rootInfo.path;
        if (path.startsWith(mostSpecificPath)) {
            // This path is inside the root path
            String relativePath = mostSpecificPath.equals(path) ? ""
                    : mostSpecificPath.endsWith("/") ? path.substring(mostSpecificPath.length())
                    : path.substring(mostSpecificPath.length() + 1);
            return mostSpecificId + ':' + relativePath;

        } else {
            // The exception is caught by generatePathTree, which ends the walk there.
            throw new FileNotFoundException("Failed to find root that contains " + path);
        }
    }

    @Override
    public void enterEditMode() {
        // Both edit-mode calls are no-ops when the mode already matches, so the host may call them
        // repeatedly.
        if (!isEditMode) {
            setEditMode(true);
        }
    }

    @Override
    public void quitEditMode() {
        if (isEditMode) {
            setEditMode(false);
        }
    }

    @Override
    public boolean onBackListener() {
        if (!isEditMode) {
            if (getChildFragmentManager().getBackStackEntryCount() > 1) {
                popFragment();
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public void createFold(final String name) {
        final FileExploreChildFragment fragment = getCurrentFragment();
        if (fragment != null) {
            final DocumentInfo currentDocumentInfo = fragment.getCurrentDocumentInfo();
            String targetPath = currentDocumentInfo.path;
            File directorFile = new File(targetPath);
            File newFile = new File(directorFile, name);
            // Only an existing directory of that name is refused here; for a name taken by a file,
            // the request still goes to the host.
            if (newFile.exists() && newFile.isDirectory()) {
                if (getContext() != null) {
                    ToastUtil.showToast(getContext(), getContext().getString(R.string.file_name_already_exists));
                }
            } else {
                if (getContext() != null && getContext() instanceof IOperate) {
                    ((IOperate) getContext()).onCreateFileRequested(currentDocumentInfo, "vnd.android.document/directory", name, new OperateCallback() {
                        @Override
                        public void callback() {
                            if (fragment != null && fragment.isAdded() && !fragment.isLoading()) {
                                fragment.refreshData();
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void createFile(final String name) {
        final FileExploreChildFragment fragment = getCurrentFragment();
        if (fragment != null) {
            final DocumentInfo currentDocumentInfo = fragment.getCurrentDocumentInfo();
            String targetPath = currentDocumentInfo.path;
            File directorFile = new File(targetPath);
            File newFile = new File(directorFile, name);
            // Unlike createFold, any existing entry with that name, file or directory, blocks
            // creation.
            if (newFile.exists()) {
                if (getContext() != null) {
                    ToastUtil.showToast(getContext(), getContext().getString(R.string.file_name_already_exists));
                }
            } else {
                if (getContext() != null && getContext() instanceof IOperate) {
                    ((IOperate) getContext()).onCreateFileRequestedWithName(currentDocumentInfo, name, new OperateCallback() {
                        @Override
                        public void callback() {
                            if (fragment != null && fragment.isAdded() && !fragment.isLoading()) {
                                fragment.refreshData();
                            }
                        }
                    });
                }
            }

        }
    }

    @Override
    public void delete(final List<DocumentInfo> files, boolean showDialog) {
        final FileExploreChildFragment fragment = getCurrentFragment();
        if (fragment != null) {
            final DocumentInfo currentDocumentInfo = fragment.getCurrentDocumentInfo();
            // Nothing is sent for an empty or null list or a finishing activity; showDialog is
            // passed through to the host unchanged.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            if (files == null || files.size() <= 0) {
                return;
            }
            if (getContext() != null && getContext() instanceof IOperate) {
                ((IOperate) getContext()).onDeleteFilesRequested(currentDocumentInfo, files, new OperateCallback() {
                    @Override
                    public void callback() {
                        if (fragment != null && fragment.isAdded() && !fragment.isLoading()) {
                            fragment.refreshData();
                        }
                    }
                }, showDialog);
            }
        }
    }

    @Override
    public void pasteForCopy(final List<DocumentInfo> files) {
        final FileExploreChildFragment fragment = getCurrentFragment();
        if (fragment != null) {
            final DocumentInfo currentDocumentInfo = fragment.getCurrentDocumentInfo();
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            if (files == null || files.size() <= 0) {
                return;
            }
            if (getContext() != null && getContext() instanceof IOperate) {
                ((IOperate) getContext()).onMoveRequested((ArrayList<DocumentInfo>) files, currentDocumentInfo, false, new OperateCallback() {
                    @Override
                    public void callback() {
                        if (fragment != null && fragment.isAdded() && !fragment.isLoading()) {
                            fragment.refreshData();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void pasteForCut(final List<DocumentInfo> files) {
        final FileExploreChildFragment fragment = getCurrentFragment();
        if (fragment != null) {
            final DocumentInfo currentDocumentInfo = fragment.getCurrentDocumentInfo();
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            if (files == null || files.size() <= 0) {
                return;
            }
            if (getContext() != null && getContext() instanceof IOperate) {
                ((IOperate) getContext()).onMoveRequested((ArrayList<DocumentInfo>) files, currentDocumentInfo, true, new OperateCallback() {
                    @Override
                    public void callback() {
                        if (fragment != null && fragment.isAdded() && !fragment.isLoading()) {
                            fragment.refreshData();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void rename(final List<DocumentInfo> oldFiles, final Map<String, String> renameMap) {
        final FileExploreChildFragment fragment = getCurrentFragment();
        if (fragment != null) {
            final DocumentInfo currentDocumentInfo = fragment.getCurrentDocumentInfo();
            // Null inputs are ignored, but an empty list or map is still sent to the host.
            if (renameMap == null || oldFiles == null) {
                return;
            }
            if (getContext() != null && getContext() instanceof IOperate) {
                ((IOperate) getContext()).onRenameFilesRequested(currentDocumentInfo, oldFiles, renameMap, new OperateCallback() {
                    @Override
                    public void callback() {
                        if (fragment != null && fragment.isAdded() && !fragment.isLoading()) {
                            fragment.refreshData();
                        }
                    }
                });
            }
        }
    }

}
