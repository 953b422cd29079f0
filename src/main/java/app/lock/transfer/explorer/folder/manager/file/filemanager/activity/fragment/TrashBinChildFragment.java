/*
 * Lists the trashed files of one category and lets the user view their properties, select them,
 * restore them or delete them permanently, while keeping the parent TrashBinFragment's edit mode,
 * navigation state and selected-count text in step. Loading runs through a Handler. Message 1
 * starts a background thread that drops DAO rows whose masked file no longer exists and then sends
 * message 0. Message 0, on the main thread, leaves edit mode and refills the adapter from the DAO.
 * Delete and restore both end by sending message 1, so every change reloads the list the same way.
 * data is the list given to the adapter, and selectData holds the documents the next dialog acts
 * on.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.adapter.TrashBinAdapter;
import app.lock.transfer.explorer.folder.manager.file.filemanager.database.DaoFactory;
import app.lock.transfer.explorer.folder.manager.file.filemanager.database.TrashBinDao;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.FileUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.FlurryUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog.DeleteConfirmDialog;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog.FileRestoreDialog;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog.TrashBinPropertiesDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 回收站 分类数据 展示
 */
public class TrashBinChildFragment extends BaseFragment {

    private RecyclerView rvRecycledList;
    private View vEmpty;
    private View vLoading;

    private TrashBinAdapter mAdapter;
    private Handler mHandler;
    /**
     * Given to the adapter in initViews; click callbacks index into it by adapter position.
     */
    private Vector<TrashBinFragment.DocWrap> data;
    private List<TrashBinFragment.DocWrap> selectData;

    /**
     * Built from the mainPath argument; it stays null when that argument is missing or empty.
     */
    private File file;//分类父目录
    private boolean isSelectAll = false;

    private TrashBinFragment parentFragment;

    private TrashBinDao trashBinDao;


    /**
     * Runs on a worker thread started by handler message 1. For each DAO row whose file at the
     * mask path is gone, it deletes the row and then asks for a reload. For example, with three
     * rows of which one file was removed elsewhere, one row is deleted and the list then shows
     * two.
     */
    private Runnable checkDBRunnable = new Runnable() {
        @Override
        public void run() {
            List<TrashBinFragment.DocWrap> list = trashBinDao.selectAll();
            for (TrashBinFragment.DocWrap doc: list) {
                String path = doc.getMaskPath();
                File f = new File(path);
                if (!f.exists()) {
                    trashBinDao.delete(doc);
                }
            }
            mHandler.sendEmptyMessage(0);

        }
    };

    /**
     * The path is stored under mainPath and read back in onCreate.
     */
    public static TrashBinChildFragment newInstance(String path) {
        TrashBinChildFragment fragment = new TrashBinChildFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mainPath", path);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryUtil.flurryInterface("TrashBinChildFragment");
        mHandler = new TrashBinChildHandler(this);
        // Created in onCreate so the handler and checkDBRunnable can use it before any view
        // exists.
        trashBinDao = (TrashBinDao)  DaoFactory.getInstance().createItemDao(0);
        data = new Vector<>();
        selectData = new ArrayList<>();
        if (getArguments() != null) {
            String filePath = getArguments().getString("mainPath");
            if (!TextUtils.isEmpty(filePath)) file = new File(filePath);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This fragment must be hosted inside a TrashBinFragment or the cast throws; every click
        // and selection path dereferences parentFragment.
        parentFragment = (TrashBinFragment) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trash_bin_child, container, false);
        initViews(view);
        initData();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        parentFragment = (TrashBinFragment) getParentFragment();
    }

    private void initViews(View view) {
        rvRecycledList = (RecyclerView) view.findViewById(R.id.rv_recycled_list);
        vEmpty = view.findViewById(R.id.v_empty);
        vLoading = view.findViewById(R.id.v_loading);

        mAdapter = new TrashBinAdapter(getContext(), data);
        mAdapter.setClickListenerImpl(new TrashBinAdapter.OnTrashBinItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                TrashBinFragment.DocWrap doc = data.get(position);
                // Outside edit mode a tap opens properties for that one item. In edit mode it
                // toggles the item in both the adapter and selectData, keeping the two in step,
                // and then refreshes the parent's count.
                if (!parentFragment.isEditMode()) {
                    properties(doc);
                } else {
                    if (doc.isSelect()) {
                        mAdapter.deselect(position);
                        selectData.remove(doc);
                    } else {
                        mAdapter.select(position);
                        selectData.add(doc);
                    }
                    updateTitleInfo();
                }
            }
            @Override
            public void onLongClick(int position) {
                // A long press acts only outside edit mode: it enters edit mode and makes the
                // pressed item the first selection.
                if (!parentFragment.isEditMode()) {
                    //进入 fragment 编辑模式
                    parentFragment.enterOwnEditMode();
                    TrashBinFragment.DocWrap doc = data.get(position);
                    mAdapter.select(position);
                    selectData.add(doc);
                    updateTitleInfo();
                }
            }
        });
        rvRecycledList.setLayoutManager(new LinearLayoutManager(getContext()));
        rvRecycledList.setAdapter(mAdapter);
    }

    private void initData() {
        // The loader stays visible until message 0 finishes the reload and decides whether to show
        // the empty view.
        showLoadingOrEmpty(true, false);
        //获取数据
        mHandler.sendEmptyMessage(1);
    }

    /**
     * Selection is cleared before the adapter enters edit mode, so edit mode always starts with
     * nothing selected.
     */
    public void enterChildEditMode() {
        //制空选中的文件列表
        selectData.clear();
        //取消全选
        deselectAll();
        //更新 adapter
        mAdapter.enterAdapterEditMode();
    }

    public void quitChildEditMode() {
        mAdapter.quitAdapterEditMode();
    }

    public void selectAll() {
        //全选所有文件
        selectData.clear();
        // selectData mirrors every entry of data, so later dialogs act on the full list.
        selectData.addAll(data);
        //更新 adapter
        mAdapter.selectAll();
        //更新是否显示更多操作项
        updateTitleInfo();
        isSelectAll = true;
    }


    public void deselectAll() {
        //取消全选
        selectData.clear();
        //更新 adapter
        mAdapter.deselectAll();
        //更新是否显示更多操作项
        updateTitleInfo();
        isSelectAll = false;
    }

    public boolean isSelectAll() {
        return isSelectAll;
    }

    /**
     * Does nothing for an empty list. Otherwise it selects everything and opens the delete
     * confirmation; no file is removed unless the user confirms.
     */
    public void removeAll() {
        if (data.isEmpty()) return;
        //进行全选
        parentFragment.enterOwnEditMode();
        parentFragment.switchSelect(true);
        selectAll();
        //删除
        delete();
    }

    private void showLoadingOrEmpty(boolean loading, boolean empty) {
        vLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
        vEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    public void changeViewMode() {
        // Mode 0 is a list and mode 1 is a 5-column grid; any other value only reattaches the
        // adapter. Reattaching the adapter rebinds all items under the new layout manager.
        switch (mAdapter.getViewMode()) {
            case 0://当前为列表模式，点击，调整为网格模式
                rvRecycledList.setLayoutManager(new GridLayoutManager(getContext(), 5));
                mAdapter.setViewMode(1);
                break;
            case 1://当前为网格模式，点击，调整为列表模式
                rvRecycledList.setLayoutManager(new LinearLayoutManager(getContext()));
                mAdapter.setViewMode(0);
                break;
        }
        rvRecycledList.setAdapter(mAdapter);
    }

    //删除文件
    public void delete() {
        //弹窗提示
        DeleteConfirmDialog dialog = DeleteConfirmDialog.newInstance();
        dialog.setOnDeleteConfirmListener(new DeleteConfirmDialog.OnDeleteConfirmListener() {
            @Override
            public void onDelete() {
                //开启线程真实删除,完成后，从数据中移除，更新adapter
                final List<TrashBinFragment.DocWrap> toDelete = new ArrayList<>(selectData);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (TrashBinFragment.DocWrap docWrap: toDelete) {
                            // Only the files are removed here; their DAO rows are dropped when
                            // checkDBRunnable, triggered by the message below, finds the files
                            // missing.
                            FileUtil.delete(docWrap.getMaskPath());
                        }
                        mHandler.sendEmptyMessage(1);
                    }
                }).start();
            }
        });
        // If a dialog with this tag is already showing, the new one is discarded instead of being
        // stacked on top.
        if (getChildFragmentManager().findFragmentByTag("tag_trash_delete") == null) {
            dialog.show(getChildFragmentManager(), "tag_trash_delete");
        }
    }

    //恢复文件
    //恢复成功，从数据中移除，更新adapter
    public void restore() {
        //弹窗提示
        FileRestoreDialog dialog = FileRestoreDialog.newInstance();
        // Passes selectData itself, so the dialog sees the current selection.
        dialog.setDocWrapList(selectData);
        dialog.setOnRestoreFinishedListener(new FileRestoreDialog.OnRestoreFinishedListener() {
            @Override
            public void onRestoreSuccess() {
                // Message 1 prunes rows whose masked file is now gone and reloads the list.
                mHandler.sendEmptyMessage(1);
            }
        });
        if (getChildFragmentManager().findFragmentByTag("tag_trash_restore") == null) {
            dialog.show(getChildFragmentManager(), "tag_trash_restore");
        }
    }

    //展示多个文件的信息
    public void properties(FragmentManager fragmentManager) {
        TrashBinPropertiesDialog dialog = TrashBinPropertiesDialog.newInstance();
        dialog.setDocWraps(selectData);
        dialog.setOnRestoreListener(new TrashBinPropertiesDialog.OnRestoreListener() {
            @Override
            public void onRestore() {
                restore();
            }
            @Override
            public void onCancel() {
                //更新是否显示更多操作项
                if (!parentFragment.isEditMode()) updateTitleInfo();
            }
        });
        if (fragmentManager.findFragmentByTag("tag_trash_properties") == null) {
            dialog.show(fragmentManager, "tag_trash_properties");
        }
    }
    //展示具体某个文件的信息
    private void properties(TrashBinFragment.DocWrap docWrap) {
        selectData.clear();
        selectData.add(docWrap);
        properties(parentFragment.getChildFragmentManager());
    }


    public boolean isEmpty() {
        return data.isEmpty();
    }

    //分类 -> 数据 + 分类内容 -> 选中文件的操作
    //对应切换 操作栏、更多按钮
    private void updateTitleInfo() {
        // Navigation switches on as soon as one item is selected; with 3 selected, the count text
        // is d_items_selected formatted with 3.
        parentFragment.changeNaviState(!selectData.isEmpty());
        parentFragment.setSelectCount(getString(R.string.d_items_selected, selectData.size()));
    }


    /**
     * Holds the fragment through a WeakReference, so queued messages do not keep it reachable.
     * Both cases do nothing once it has been collected or its activity is gone or finishing.
     */
    static class TrashBinChildHandler extends Handler {
        private WeakReference<TrashBinChildFragment> fragRef;

        TrashBinChildHandler(TrashBinChildFragment fragment) {
            fragRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            TrashBinChildFragment fragment = fragRef.get();
            switch (msg.what) {
                // Runs on the main thread after pruning: it leaves edit mode, clears the adapter,
                // refills it from selectAll and shows the empty view when no items are left.
                case 0:
                    if (fragment != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                        //退出编辑模式
                        fragment.parentFragment.quitOwnEditMode();
                        //清除数据
                        fragment.mAdapter.removeAll();
                        //从数据库中再次获取数据
                        fragment.mAdapter.addAll(fragment.trashBinDao.selectAll());
                        fragment.showLoadingOrEmpty(false, fragment.mAdapter.getItemCount() == 0);
                    }
                    break;
                case 1:
                    if (fragment != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                        // Pruning reads the DAO and the filesystem on a new thread and ends by
                        // sending message 0, so a reload always runs as 1 then 0.
                        new Thread(fragment.checkDBRunnable).start();
                    }
                    break;
            }
        }
    }

}
