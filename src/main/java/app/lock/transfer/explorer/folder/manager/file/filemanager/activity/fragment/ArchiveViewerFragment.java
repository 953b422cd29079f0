/*
 * Browses one directory level inside an archive and extracts the entries the user picks.
 * getInstance stores the arguments, onCreate reads them back, and onCreateView builds the views
 * once. initData loads the entries on a worker thread and hands them to the handler's thread,
 * which shows them through message 3. A long-press or the edit button turns on edit mode, where
 * setEditModeStatus rebuilds selectEditList from each bean's isSelected flag. The unzip button
 * opens PathSelectorActivity, and onActivityResult extracts that selection on another thread and
 * reports the outcome through message 1 or 2; tapping a folder pushes a new instance one level
 * deeper.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment;

import android.content.Intent;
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
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.PathSelectorActivity;
import app.lock.transfer.explorer.folder.manager.file.filemanager.adapter.ArchiveViewerAdapter;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.ArchiveStringBean;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DocumentInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.RootInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.IFragmentBack;
import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.IOperatePathSelector;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.FlurryUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.ZipUtils;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog.OperateLoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

//压缩包浏览页面
public class ArchiveViewerFragment extends BaseFragment implements View.OnClickListener, IFragmentBack {

    //解压进度对话框
    private OperateLoadingDialog operateLoadingDialog;

    //标题
    private String displayName = "";

    /**
     * Archive file path, passed on unchanged to nested instances and to PathSelectorActivity as
     * ArchiveZipPath.
     */
    private String zipPath;
    /**
     * This and primaryDocumentInfo are only passed along, to PathSelectorActivity and to nested
     * instances; the unzip button does nothing unless both are non-null.
     */
    private RootInfo primaryRootInfo;
    private DocumentInfo primaryDocumentInfo;

    /**
     * Inflated once and returned again on later onCreateView calls, so initView and initData run
     * only for the first inflation.
     */
    private View root;
    //进度条布局
    private View loading_view;
    //编辑模式控件
    private View edit_layout;
    //确认解压按钮
    private TextView btn_unzip;
    //标题
    private TextView tv_name;
    //编辑模式选择所有
    private ImageView iv_selected_all;
    //编辑按钮
    private View tv_edit;
    //返回键
    private ImageView iv_back;
    //左边编辑模式的返回布局
    private View ll_back;

    /**
     * Made visible when a finished load leaves the list empty.
     */
    private View layout_empty;

    private RecyclerView recyclerView;

    //保存压缩包结构的
    private List<ArchiveStringBean> archiveStringBeanList = new ArrayList<>();
    /**
     * Built over archiveStringBeanList itself, so that list is only changed in place
     * (clear/addAll) and never replaced by another object.
     */
    private ArchiveViewerAdapter viewerAdapter;

    //已选中的条目
    private List<ArchiveStringBean> selectEditList = new ArrayList<>();

    //是否全选
    private boolean isSelectedAll = false;
    //是否处于编辑模式
    private boolean isEditMode = false;

    /**
     * Path prefix inside the archive for the level shown: "/" means the top level, otherwise it is
     * folder names each ending in "/", for example "docs/img/".
     */
    private String beginString;

    /**
     * Bound to the looper of the thread that builds the fragment, so these cases and the posted
     * runnables run there. what 1 means every entry was extracted, 2 means some failed with the
     * count in FailedNumber, and 3 means the entry load finished.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Marks the dialog complete and shows it again if the user hid it while the
                // extraction ran.
                case 1:
                    if (operateLoadingDialog != null) {
                        operateLoadingDialog.setCompleteStatus(true);
                        if (operateLoadingDialog.isHide()) {
                            operateLoadingDialog.show();
                        }
                    }
                    break;
                case 2:
                    // Every entry of a rar archive is counted here, as well as each entry that
                    // threw an exception.
                    int i = msg.getData().getInt("FailedNumber");
                    if (operateLoadingDialog != null) {
                        operateLoadingDialog.setCompleteStatus(false, i);
                        if (operateLoadingDialog.isHide()) {
                            operateLoadingDialog.show();
                        }
                    }
                    break;
                case 3:
                    // The loading view is hidden in both branches; the empty layout shows only
                    // when no entries were found.
                    if (archiveStringBeanList.size() > 0) {
                        viewerAdapter.notifyDataSetChanged();
                        layout_empty.setVisibility(View.GONE);
                    } else {
                        layout_empty.setVisibility(View.VISIBLE);
                    }
                    loading_view.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Keys written here must match the ones onCreate reads; keeping the values in the arguments
     * Bundle lets them survive re-creation of the fragment.
     */
    public static ArchiveViewerFragment getInstance(String pathString, String displayName, RootInfo primaryRootInfo, DocumentInfo primaryDocumentInfo, String beginString) {
        ArchiveViewerFragment archiveViewer = new ArchiveViewerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ArchiveViewerZipPath", pathString);
        bundle.putString("ArchiveViewerTitleName", displayName);
        bundle.putParcelable("rootInfo", primaryRootInfo);
        bundle.putParcelable("documentInfo", primaryDocumentInfo);
        bundle.putString("beginString", beginString);
        archiveViewer.setArguments(bundle);
        return archiveViewer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryUtil.flurryInterface("ArchiveViewerFragment");
        //获取外部传入的参数
        Bundle bundle = getArguments();
        if (bundle != null) {
            zipPath = bundle.getString("ArchiveViewerZipPath");
            displayName = bundle.getString("ArchiveViewerTitleName");
            primaryRootInfo = (RootInfo) bundle.getParcelable("rootInfo");
            primaryDocumentInfo = (DocumentInfo) bundle.getParcelable("documentInfo");
            beginString = bundle.getString("beginString");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_archive_viewer, container, false);
            initView();
            initData();
        }
        return root;
    }

    private void initView() {
        edit_layout = root.findViewById(R.id.edit_layout);
        btn_unzip = (TextView) root.findViewById(R.id.btn_unzip);
        btn_unzip.setOnClickListener(this);
        iv_back = (ImageView) root.findViewById(R.id.iv_back);
        tv_edit = root.findViewById(R.id.tv_edit);
        tv_edit.setOnClickListener(this);
        iv_selected_all = (ImageView) root.findViewById(R.id.iv_selected_all);
        iv_selected_all.setOnClickListener(this);
        tv_name = (TextView) root.findViewById(R.id.tv_name);
        // In edit mode setEditModeStatus replaces this title with the selection count, and
        // closeEditMode restores displayName.
        tv_name.setText(displayName);
        ll_back = root.findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);


        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerView);
        loading_view = root.findViewById(R.id.loading_view);
        layout_empty = root.findViewById(R.id.layout_empty);
        // The adapter reports taps to viewerClickListener by position in archiveStringBeanList.
        viewerAdapter = new ArchiveViewerAdapter(getActivity(), archiveStringBeanList);
        viewerAdapter.setAdapterClickListener(viewerClickListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(viewerAdapter);
    }

    private void initData() {
        //显示 进度条
        loading_view.setVisibility(View.VISIBLE);
        // Reads the archive off the UI thread into a new list, sorted by ArchiveStringBean's own
        // ordering. The UI thread then swaps it into the list the adapter holds and posts message 3.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ArchiveStringBean> loadedList = new ArrayList<>(ZipUtils.getZipStructure(zipPath, beginString));
                Collections.sort(loadedList);
                // Posting the swap keeps every change to archiveStringBeanList on the handler's
                // thread, the same thread the adapter reads it from.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        archiveStringBeanList.clear();
                        archiveStringBeanList.addAll(loadedList);
                        // Sent only after addAll, so case 3 already sees the new size when it
                        // chooses between the list and the empty layout.
                        handler.sendEmptyMessage(3);
                    }
                });
            }
        }).start();
    }

    //开启编辑模式
    private void openEditMode() {
        // setEditModeStatus runs before the refresh so that the title and the unzip colour already
        // count a bean that onLongClick marked.
        edit_layout.setVisibility(View.VISIBLE);
        iv_back.setImageResource(R.drawable.ic_close_white_24dp);
        tv_edit.setVisibility(View.GONE);
        iv_selected_all.setVisibility(View.VISIBLE);
        isEditMode = true;
        viewerAdapter.setIsEdit(true);
        setEditModeStatus();
        viewerAdapter.notifyDataSetChanged();
    }

    //关闭编辑模式
    private void closeEditMode() {
        edit_layout.setVisibility(View.GONE);
        iv_back.setImageResource(R.drawable.ic_arrow_back_white_24dp);
        tv_edit.setVisibility(View.VISIBLE);
        iv_selected_all.setVisibility(View.GONE);
        isEditMode = false;
        viewerAdapter.setIsEdit(false);
        // Only the beans' flags are cleared here and selectEditList keeps its entries;
        // onActivityResult depends on that because it closes edit mode before it copies the list.
        for (ArchiveStringBean bean : archiveStringBeanList) {
            bean.isSelected = false;
        }
        tv_name.setText(displayName);
        viewerAdapter.notifyDataSetChanged();
    }

    //统计所选文件并更新编辑模式的状态
    private void setEditModeStatus() {
        // Rebuilt from scratch on each call, so its order follows archiveStringBeanList.
        selectEditList.clear();
        int count = 0;
        for (int i = 0; i < archiveStringBeanList.size(); i++) {
            if (archiveStringBeanList.get(i).isSelected) {
                count++;
                selectEditList.add(archiveStringBeanList.get(i));
            }
        }

        //选中文件后解压按钮才高亮
        if (count > 0) {
            btn_unzip.setTextColor(getActivity().getResources().getColor(R.color.color_424771));
        } else {
            btn_unzip.setTextColor(getActivity().getResources().getColor(R.color.white_7));
        }

        tv_name.setText(getString(R.string.edit_mode_title, count));
        // With an empty list the count 0 equals the size 0, so the box shows as checked. Only the
        // all-selected case writes isSelectedAll here.
        if (count == archiveStringBeanList.size()) {
            iv_selected_all.setImageResource(R.drawable.ic_check_box_white_24dp);
            isSelectedAll = true;
        } else {
            iv_selected_all.setImageResource(R.drawable.ic_check_box_outline_blank_white_24dp);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_edit:
                if (!isEditMode) {
                    openEditMode();
                }
                break;
            case R.id.iv_selected_all:
                //点击全选按钮后，检查所有条目的状态决定是全选还是取消选择
                for (ArchiveStringBean bean : archiveStringBeanList) {
                    if (!bean.isSelected) {
                        isSelectedAll = false;
                        break;
                    }
                }
                // Example: with 3 of 3 selected and the flag true, all three are cleared. With 2
                // of 3 selected, the loop above set the flag false, so all three become selected.
                if (isSelectedAll) {
                    isSelectedAll = false;
                    for (ArchiveStringBean bean : archiveStringBeanList) {
                        bean.isSelected = false;
                    }
                    iv_selected_all.setImageResource(R.drawable.ic_check_box_outline_blank_white_24dp);
                } else {
                    isSelectedAll = true;
                    for (ArchiveStringBean bean : archiveStringBeanList) {
                        bean.isSelected = true;
                    }
                    iv_selected_all.setImageResource(R.drawable.ic_check_box_white_24dp);
                }
                viewerAdapter.notifyDataSetChanged();
                // Called after the flags change so that selectEditList, the count in the title and
                // the unzip colour follow the new selection.
                setEditModeStatus();
                break;
            case R.id.ll_back:
                //自己的返回按钮
                if (isEditMode) {
                    closeEditMode();
                } else {
                    // Outside edit mode, back is handed to the hosting activity, but only if it
                    // implements IOperatePathSelector.
                    if (getActivity() != null && getActivity() instanceof IOperatePathSelector) {
                        ((IOperatePathSelector) getActivity()).onBack();
                    }
                }
                break;
            case R.id.btn_unzip:
                // The click does nothing unless both infos were passed in. An empty selection is
                // not blocked here.
                if (primaryRootInfo == null || primaryDocumentInfo == null) {
                    break;
                }
                Intent intent = new Intent(getActivity(), PathSelectorActivity.class);
                intent.putExtra("rootInfo", primaryRootInfo);
                intent.putExtra("documentInfo", primaryDocumentInfo);
                intent.putExtra("ArchiveZipPath", zipPath);
                // Request code 9 is matched in onActivityResult together with result code 8.
                startActivityForResult(intent, 9);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 8 for request 9 starts an extraction. The extras UnzipToPath and zipFilePath
        // give the destination folder and the archive to read.
        if (requestCode == 9 && 8 == resultCode) {
            if (isEditMode) {
                closeEditMode();
            }
            final String outputPathString = data.getExtras().getString("UnzipToPath");
            final String zipFilePath = data.getExtras().getString("zipFilePath");

            // Kept in a field so the handler can later mark it complete or failed.
            operateLoadingDialog = new OperateLoadingDialog(getActivity(), getString(R.string.unziping));
            operateLoadingDialog.show();
            // Copied so the worker thread loops over its own list, which later setEditModeStatus
            // calls on the UI side cannot change.
            final List<ArchiveStringBean> extractList = new ArrayList<>(selectEditList);
            //开始解压
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int successNumber = 0;
                    int failedNumber = 0;
                    for (int i = 0; i < extractList.size(); i++) {
                        // Builds the entry's full path in the archive: at the top level just
                        // fileName, otherwise for example "docs/" + "a.txt" gives "docs/a.txt".
                        String fileName = beginString.equals("/") ? extractList.get(i).fileName : beginString + extractList.get(i).fileName;
                        try {
                            String key = fileName;
                            //rar 文件不解压，计为失败
                            if (ZipUtils.getExtension(zipFilePath).equals("rar")) {
                                failedNumber++;
                                continue;
                            }
                            // An exception for one entry counts as one failure, and the loop then
                            // goes on to the next entry.
                            ZipUtils.unzipFileByKeyword(zipFilePath, outputPathString, key);
                            successNumber++;
                        } catch (Exception e) {
                            e.printStackTrace();
                            failedNumber++;
                        }
                    }

                    // Example: 3 entries with 1 failure sends message 2 with FailedNumber 1. An
                    // empty selection gives 0 == 0 and sends message 1.
                    if (successNumber == extractList.size()) {
                        handler.sendEmptyMessage(1);
                    } else {
                        Message message = new Message();
                        message.what = 2;
                        Bundle data = new Bundle();
                        data.putInt("FailedNumber", failedNumber);
                        message.setData(data);
                        handler.sendMessage(message);
                    }
                }
            }).start();
        }
    }

    private ArchiveViewerAdapter.AdapterArchiveViewerClickListener viewerClickListener = new ArchiveViewerAdapter.AdapterArchiveViewerClickListener() {

        @Override
        public void onClick(int position) {
            // In edit mode this only recounts the selection; the bean's isSelected flag is not
            // changed in this method.
            ArchiveStringBean bean = archiveStringBeanList.get(position);
            if (isEditMode) {
                setEditModeStatus();
            } else {
                if (bean.isDirectory) {
                    String displayName = bean.fileName;
                    // Example: at the top level, folder "docs" gives "docs/". Inside "docs/",
                    // folder "img" gives "docs/img/".
                    String newBeginString = beginString.equals("/") ? displayName + "/" : beginString + displayName + "/";

                    if (getActivity() instanceof IOperatePathSelector) {
                        try {
                            // If creating or starting the nested fragment throws, the exception is
                            // caught and ignored, so that tap has no effect.
                            ArchiveViewerFragment fragment = ArchiveViewerFragment.getInstance(
                                    zipPath, displayName, primaryRootInfo, primaryDocumentInfo, newBeginString);
                            ((IOperatePathSelector) getActivity()).startFragment(fragment);
                        } catch (Exception e) {
                        }
                    }
                }
            }

        }

        @Override
        public void onLongClick(int position) {
            // The pressed entry is marked first, so openEditMode's count already includes it and
            // the title shows one selected.
            archiveStringBeanList.get(position).isSelected = true;
            openEditMode();
        }
    };


    @Override
    public boolean onBackListener() {
        // Returns true when the back press was used to leave edit mode, and false so the caller
        // handles it otherwise.
        if (isEditMode) {
            closeEditMode();
            return true;
        } else {
            return false;
        }
    }
}
