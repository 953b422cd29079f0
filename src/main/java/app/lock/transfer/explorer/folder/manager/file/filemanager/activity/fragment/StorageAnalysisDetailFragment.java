/*
 * Shows one of two file lists taken from the hosting StorageAnalysisActivity: recent files when
 * the type argument is 1 and big files when it is 2. After a 500 ms delay a worker thread wraps
 * the activity's list in SelectWrapBean rows and posts it to MHandler, which copies the rows into
 * contents on the main thread and switches between the list and the empty view. A long press or
 * the edit button turns on edit mode, in which taps toggle selection. The selected DocumentInfo
 * objects are kept in pickDocumentInfos, which drives the count label, the bottom operation bar,
 * and the delete, more and properties panels. Those panels are added to and removed from two
 * overlay containers that slide with a LayoutTransition, and onBackListener closes them before it
 * leaves edit mode.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.StorageAnalysisActivity;
import app.lock.transfer.explorer.folder.manager.file.filemanager.adapter.StorageAnalysisDetailAdapter;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.AnalysisDocumentInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DocumentInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.SelectWrapBean;
import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.IFragmentBack;
import app.lock.transfer.explorer.folder.manager.file.filemanager.share.ShareUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.IconUtils;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.MimeTypes;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.ProviderExecutor;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.StringUtils;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.ToastUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.async.FolderSizeAsyncTask;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog.OpenFileSelectorDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * onBackListener returns true when a back press was used to close a panel or leave edit mode, and
 * false when there was nothing to undo.
 */
public class StorageAnalysisDetailFragment extends BaseFragment implements View.OnClickListener, IFragmentBack {

    /**
     * Inflated once and kept, so a later onCreateView returns the same view and does not run init
     * or initData again.
     */
    private View root;
    private View ll_delete, ll_more;
    private RecyclerView rv;
    private TextView tv_edit, tv_name, tv_more, tv_delete, tv_copy, tv_cut, tv_rename, tv_title;
    private View ll_back;
    private ImageView iv_back, iv_selected_all, iv_copy, iv_cut, iv_rename, iv_delete,
            iv_more;
    /**
     * isEdit is true while rows can be selected; isSelectAll only records which icon the
     * select-all button shows and which way the next tap goes.
     */
    private boolean isEdit, isSelectAll;
    private StorageAnalysisDetailAdapter storageAnalysisDetailAdapter;
    private View layout_edit;
    private View v_tag_2;
    private ViewGroup rl_more_operate, rl_bottom_remind_root;
    private View fl_bottom_operate;
    private MHandler mHandler;
    private View loading_view, layout_empty;
    /**
     * 1 means recent files and 2 means big files. It defaults to 1 and is replaced from the "type"
     * argument in onCreate. Any other value leaves the titles unset, and dataRunnable returns
     * without posting, so the loading view stays on screen.
     */
    private int currentType = 1;
    /**
     * Set by the worker thread just before it loads, so the next pass of its loop returns. Nothing
     * in this class sets it back to false, so each instance loads its list at most once.
     */
    private volatile boolean contentReady;
    /**
     * The same list object is handed to the adapter in init. MHandler refreshes it in place with
     * clear and addAll rather than assigning a new list, so the adapter keeps drawing from this
     * instance.
     */
    private ArrayList<SelectWrapBean<AnalysisDocumentInfo>> contents = new ArrayList<>();
    /**
     * Selected items in the order they were picked. Its size sets the count label and the bar's
     * enabled look. It is also the input for the more, share, open-with and properties actions,
     * and it is emptied on entering and on leaving edit mode.
     */
    private ArrayList<DocumentInfo> pickDocumentInfos = new ArrayList<>();
    // control window
    private View layout_info, layout_delete, layout_more, layout_info_multiple;
    /**
     * Receives row taps and long presses from the adapter by position, which is an index into
     * contents.
     */
    private StorageAnalysisDetailAdapter.AdapterClickListener adapterClickListener = new StorageAnalysisDetailAdapter.AdapterClickListener() {
        @Override
        public void onClick(int position) {
            // In edit mode a tap flips the row's flag, redraws only that row, and adds its
            // DocumentInfo to pickDocumentInfos or removes it, so the flag and the list stay in
            // step.
            if (isEdit) {
                SelectWrapBean<AnalysisDocumentInfo> bean = StorageAnalysisDetailFragment.this.contents.get(position);
                bean.isSelected = !bean.isSelected;
                storageAnalysisDetailAdapter.notifyItemChanged(position);

                if (bean.isSelected) {
                    pickDocumentInfos.add(bean.content.documentInfo);
                } else {
                    // List.remove(Object) drops the first element equal to this DocumentInfo.
                    pickDocumentInfos.remove(bean.content.documentInfo);
                }

                // For example, with two rows already picked, ticking a third gives len 3: the
                // label shows the count 3 and the bar icons switch to the bright set.
                int len = pickDocumentInfos.size();
                tv_name.setText(getString(R.string.tips_select_file_count, len));
                if (len > 0) {
                    setEditChildViewStatus(true);
                } else {
                    setEditChildViewStatus(false);
                }
            } else {
                // Outside edit mode a tap on a file opens OpenFileSelectorDialog for it. Taps on
                // directories do nothing.
                AnalysisDocumentInfo analysisDocumentInfo = StorageAnalysisDetailFragment.this.contents.get(position).content;
                DocumentInfo documentInfo = analysisDocumentInfo.documentInfo;
                if (!documentInfo.isDirectory()) {
                    OpenFileSelectorDialog openFileSelectorDialog = new OpenFileSelectorDialog(getContext(), documentInfo);
                    openFileSelectorDialog.show();
                }
            }
        }

        @Override
        public void onLongClick(int position) {
            // A long press counts only outside edit mode. enterEdit first empties
            // pickDocumentInfos, so the pressed row ends up as the only selection and len is 1.
            if (!isEdit) {
                enterEdit();
                SelectWrapBean<AnalysisDocumentInfo> bean = StorageAnalysisDetailFragment.this.contents.get(position);
                bean.isSelected = true;
                storageAnalysisDetailAdapter.notifyItemChanged(position);

                if (bean.isSelected) {
                    pickDocumentInfos.add(bean.content.documentInfo);
                } else {
                    pickDocumentInfos.remove(bean.content.documentInfo);
                }

                int len = pickDocumentInfos.size();
                tv_name.setText(getString(R.string.tips_select_file_count, len));
                if (len > 0) {
                    setEditChildViewStatus(true);
                } else {
                    setEditChildViewStatus(false);
                }
            }
        }
    };
    /**
     * Runs on a worker thread started from initData. It builds a new list and posts it with
     * message 1 so the main thread fills contents and refreshes the views. The loop ends when the
     * fragment is detached, when the activity is finishing, when the type is neither 1
     * nor 2, or on the pass after a load. In practice it loads once, sleeps one second and
     * returns.
     */
    private Runnable dataRunnable = new Runnable() {
        @Override
        public void run() {
            while (true) {
                // The cast assumes the host is StorageAnalysisActivity; any other host would throw
                // ClassCastException on this worker thread.
                StorageAnalysisActivity storageAnalysisActivity = (StorageAnalysisActivity) getActivity();
                // If the fragment is detached when the thread starts, it returns before loading.
                if (storageAnalysisActivity == null || storageAnalysisActivity.isFinishing() || isAdded() == false) {
                    return;
                }

                if (currentType == 1) {
                    if (contentReady) {
                        return;
                    }
                    contentReady = true;
                    // getRecentFiles is called on this worker thread, not on the main thread.
                    ArrayList<AnalysisDocumentInfo> fs = storageAnalysisActivity.getRecentFiles();
                    // Builds a fresh list of unselected wrappers instead of changing contents
                    // here, because the adapter reads contents on the main thread.
                    ArrayList<SelectWrapBean<AnalysisDocumentInfo>> loaded = new ArrayList<>();
                    for (int i = 0; i < fs.size(); i++) {
                        SelectWrapBean<AnalysisDocumentInfo> bean = new SelectWrapBean<>();
                        bean.content = fs.get(i);
                        loaded.add(bean);
                    }
                    // Message 1 carries the new list in obj. The handler was created in initData
                    // on the main thread, so handleMessage runs there.
                    mHandler.obtainMessage(1, loaded).sendToTarget();
                } else if (currentType == 2) {
                    if (contentReady) {
                        return;
                    }
                    contentReady = true;
                    // Same steps as the type 1 branch, but the rows come from getBigFiles.
                    ArrayList<AnalysisDocumentInfo> fs = storageAnalysisActivity.getBigFiles();
                    ArrayList<SelectWrapBean<AnalysisDocumentInfo>> loaded = new ArrayList<>();
                    for (int i = 0; i < fs.size(); i++) {
                        SelectWrapBean<AnalysisDocumentInfo> bean = new SelectWrapBean<>();
                        bean.content = fs.get(i);
                        loaded.add(bean);
                    }
                    mHandler.obtainMessage(1, loaded).sendToTarget();
                } else {
                    return;
                }

                try {
                    TimeUnit.SECONDS.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Factory that stores the type under the "type" argument key, for example getInstance(2) for
     * the big-files list. Because the value lives in the arguments Bundle, it is still there when
     * the framework recreates the fragment, and onCreate reads it back.
     */
    public static StorageAnalysisDetailFragment getInstance(int type) {
        StorageAnalysisDetailFragment storageAnalysisDetailFragment = new StorageAnalysisDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        storageAnalysisDetailFragment.setArguments(bundle);
        return storageAnalysisDetailFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        if (arg != null) {
            // If a Bundle is present but has no "type" key, getInt returns 0. Then neither title
            // is set and nothing is loaded.
            currentType = arg.getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init must run before initData, because initData touches loading_view, layout_empty and
        // rv.
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_storage_analysis_detail, container, false);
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
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * A single listener for the header and bottom-bar views registered in init, dispatched by view
     * id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_delete:
                // Delete and more do something only when at least one item is selected; otherwise
                // a toast says nothing is selected. The bar's dimmed look is only visual and does
                // not block these clicks.
                if (pickDocumentInfos.size() > 0) {
                    popDeleteWindow();
                } else {
                    ToastUtil.showToast(getContext(), getString(R.string.tips_no_file_select));
                }
                break;
            case R.id.ll_more:
                if (pickDocumentInfos.size() > 0) {
                    popMoreWindow();
                } else {
                    ToastUtil.showToast(getContext(), getString(R.string.tips_no_file_select));
                }
                break;
            case R.id.ll_back:
                if (getActivity() != null) {
                    // Hands the back button to the activity's normal back handling, the same call
                    // the system back key makes.
                    getActivity().onBackPressed();
                }
                break;
            case R.id.iv_selected_all:
                // Flips the flag and its icon first; selectAll then applies the new state to every
                // row.
                if (isSelectAll) {
                    isSelectAll = false;
                    iv_selected_all.setImageResource(R.drawable.lc_button_nor_w);
                } else {
                    isSelectAll = true;
                    iv_selected_all.setImageResource(R.drawable.lc_button_press_w);
                }
                selectAll(isSelectAll);
                break;
            case R.id.tv_edit:
                // Enters edit mode with nothing selected, unlike a long press.
                enterEdit();
                break;
        }
    }

    /**
     * Binds the views, wires the click listeners, attaches the adapter with the shared contents
     * list, sets the titles for the current type, and prepares the slide animation of the bottom
     * panel container.
     */
    private void init() {
        ll_delete = root.findViewById(R.id.ll_delete);
        ll_more = root.findViewById(R.id.ll_more);

        iv_more = (ImageView) root.findViewById(R.id.iv_more);
        tv_more = (TextView) root.findViewById(R.id.tv_more);
        iv_delete = (ImageView) root.findViewById(R.id.iv_delete);
        tv_delete = (TextView) root.findViewById(R.id.tv_delete);
        iv_copy = (ImageView) root.findViewById(R.id.iv_copy);
        tv_copy = (TextView) root.findViewById(R.id.tv_copy);
        iv_cut = (ImageView) root.findViewById(R.id.iv_cut);
        tv_cut = (TextView) root.findViewById(R.id.tv_cut);
        iv_rename = (ImageView) root.findViewById(R.id.iv_rename);
        tv_rename = (TextView) root.findViewById(R.id.tv_rename);

        layout_edit = root.findViewById(R.id.layout_edit);
        iv_back = (ImageView) root.findViewById(R.id.iv_back);
        iv_selected_all = (ImageView) root.findViewById(R.id.iv_selected_all);
        v_tag_2 = root.findViewById(R.id.v_tag_2);
        rl_more_operate = (ViewGroup) root.findViewById(R.id.rl_more_operate);
        fl_bottom_operate = root.findViewById(R.id.fl_bottom_operate);

        tv_title = (TextView) root.findViewById(R.id.tv_title);
        tv_edit = (TextView) root.findViewById(R.id.tv_edit);
        tv_name = (TextView) root.findViewById(R.id.tv_name);
        ll_back = root.findViewById(R.id.ll_back);
        rv = (RecyclerView) root.findViewById(R.id.rv);
        loading_view = root.findViewById(R.id.loading_view);
        layout_empty = root.findViewById(R.id.layout_empty);

        tv_edit.setOnClickListener(this);
        ll_back.setOnClickListener(this);
        iv_selected_all.setOnClickListener(this);
        ll_more.setOnClickListener(this);
        ll_delete.setOnClickListener(this);

        storageAnalysisDetailAdapter = new StorageAnalysisDetailAdapter(getContext(), contents);
        storageAnalysisDetailAdapter.setAdapterClickListener(adapterClickListener);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(storageAnalysisDetailAdapter);
        // tv_name later doubles as the selection-count label; quitEdit puts these same strings
        // back.
        if (currentType == 1) {
            tv_name.setText(R.string.recent_modification);
            tv_title.setText(R.string.storage_recent_files_title);
        } else if (currentType == 2) {
            tv_name.setText(R.string.largest_file);
            tv_title.setText(R.string.storage_big_files_title);
        }

        rl_bottom_remind_root = (ViewGroup) root.findViewById(R.id.rl_bottom_remind_root);
        // Children added to rl_bottom_remind_root slide up from 1500 px below in 300 ms, and
        // removed children slide down in 200 ms. The animators have no target because
        // LayoutTransition sets each animated child as the target.
        LayoutTransition mTransitioner = new LayoutTransition();
        ObjectAnimator animIn = ObjectAnimator.ofFloat(null, "translationY", 1500, 0).setDuration(300);
        ObjectAnimator animOut = ObjectAnimator.ofFloat(null, "translationY", 0, 1500).setDuration(200);
        mTransitioner.setDuration(LayoutTransition.APPEARING, 300);
        mTransitioner.setAnimator(LayoutTransition.APPEARING, animIn);
        mTransitioner.setDuration(LayoutTransition.DISAPPEARING, 200);
        mTransitioner.setAnimator(LayoutTransition.DISAPPEARING, animOut);

        rl_bottom_remind_root.setLayoutTransition(mTransitioner);
        // Ties the container's visibility to its children. It becomes visible when a panel starts
        // to appear and gone when a removal finishes. onBackListener uses that visibility to
        // decide whether a panel is open.
        mTransitioner.addTransitionListener(new LayoutTransition.TransitionListener() {
            @Override
            public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                if (transitionType == LayoutTransition.APPEARING) {
                    try {
                        rl_bottom_remind_root.setVisibility(View.VISIBLE);
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                if (transitionType == LayoutTransition.DISAPPEARING) {
                    try {
                        rl_bottom_remind_root.setVisibility(View.GONE);
                    } catch (Exception e) {

                    }
                }
            }
        });
        // A tap on the container outside any panel closes the panel. The panels install their own
        // empty click listeners so that taps inside them do not land here.
        rl_bottom_remind_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeBottomContentWindow();
            }
        });
    }

    /**
     * Shows the loading view, then starts the worker thread 500 ms later from the main thread.
     */
    private void initData() {
        loading_view.setVisibility(View.VISIBLE);
        layout_empty.setVisibility(View.GONE);
        rv.setVisibility(View.VISIBLE);
        // mHandler is created before the thread is scheduled, so it is never null when
        // dataRunnable posts its message.
        mHandler = new MHandler(this);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new Thread(dataRunnable).start();
            }
        }, 500);
    }

    /**
     * Does nothing if edit mode is already on. Otherwise it resets the selection, swaps the back
     * icon for a close icon, shows the select-all button, and slides the operation bar up from 64
     * dp below over 300 ms. The bar becomes visible when the animation starts and v_tag_2 when it
     * ends.
     */
    private void enterEdit() {
        if (isEdit == false) {
            isEdit = true;
            // The adapter is told about edit mode and then fully redrawn, so every row switches to
            // its edit appearance.
            storageAnalysisDetailAdapter.setEdit(isEdit);
            iv_back.setImageResource(R.drawable.lc_button_close);
            tv_edit.setVisibility(View.GONE);
            iv_selected_all.setVisibility(View.VISIBLE);
            storageAnalysisDetailAdapter.notifyDataSetChanged();
            isSelectAll = false;
            pickDocumentInfos.clear();
            editViewControl(true);
            ObjectAnimator animIn = ObjectAnimator.ofFloat(fl_bottom_operate, "translationY", StringUtils.dpToPx(getContext(), 64), 0).setDuration(300);
            animIn.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    try {
                        fl_bottom_operate.setVisibility(View.VISIBLE);
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    try {
                        v_tag_2.setVisibility(View.VISIBLE);
                    } catch (Exception e) {

                    }
                }
            });
            animIn.start();
        }
    }

    /**
     * State is reset at once: selection, flags, labels and row flags. The bar then slides down by
     * 64 dp over 150 ms. layout_edit is hidden only once the slide ends or is cancelled, so it
     * stays on screen while the bar moves.
     */
    private void quitEdit() {
        isEdit = false;
        pickDocumentInfos.clear();
        storageAnalysisDetailAdapter.setEdit(isEdit);
        setEditChildViewStatus(false);
        isSelectAll = false;
        iv_selected_all.setImageResource(R.drawable.lc_button_nor_w);
        iv_selected_all.setVisibility(View.GONE);
        // The header label returns from the selection count to the list title for the current
        // type.
        if (currentType == 1) {
            tv_name.setText(R.string.recent_modification);
        } else if (currentType == 2) {
            tv_name.setText(R.string.largest_file);
        }

        iv_back.setImageResource(R.drawable.lc_l_b_back);
        tv_edit.setVisibility(View.VISIBLE);
        // Clears every row's flag so that entering edit mode again starts with nothing ticked.
        for (SelectWrapBean<AnalysisDocumentInfo> bean :
                contents) {
            bean.isSelected = false;
        }
        storageAnalysisDetailAdapter.notifyDataSetChanged();
        ObjectAnimator animIn = ObjectAnimator.ofFloat(fl_bottom_operate, "translationY", 0, StringUtils.dpToPx(getContext(), 64)).setDuration(150);
        animIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                try {
                    v_tag_2.setVisibility(View.GONE);
                } catch (Exception e) {

                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                try {
                    fl_bottom_operate.setVisibility(View.GONE);
                    editViewControl(false);
                } catch (Exception e) {

                }
            }

            // A cancelled slide is treated like a finished one, so the bar and layout_edit are
            // never left visible after leaving edit mode.
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                try {
                    fl_bottom_operate.setVisibility(View.GONE);
                    editViewControl(false);
                } catch (Exception e) {

                }
            }
        });
        animIn.start();
    }

    /**
     * The parameter hides the field of the same name, so visibility follows the argument and not
     * the fragment's current mode.
     */
    private void editViewControl(boolean isEdit) {
        try {
            if (isEdit) {
                layout_edit.setVisibility(View.VISIBLE);
            } else {
                layout_edit.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Changes only how the five bar actions look: normal icons with dark text when isBright is
     * true, the disabled icon set with lighter text otherwise. The ARGB colors differ only in
     * alpha, e0 against 70.
     */
    private void setEditChildViewStatus(boolean isBright) {
        if (isBright) {
            iv_more.setImageResource(R.drawable.lc_chose_bot_more);
            tv_more.setTextColor(Color.parseColor("#e0000000"));

            iv_delete.setImageResource(R.drawable.lc_chose_bot_delete);
            tv_delete.setTextColor(Color.parseColor("#e0000000"));

            iv_copy.setImageResource(R.drawable.lc_chose_bot_copy);
            tv_copy.setTextColor(Color.parseColor("#e0000000"));

            iv_cut.setImageResource(R.drawable.lc_chose_bot_cut);
            tv_cut.setTextColor(Color.parseColor("#e0000000"));

            iv_rename.setImageResource(R.drawable.lc_chose_bot_rename);
            tv_rename.setTextColor(Color.parseColor("#e0000000"));
        } else {
            iv_copy.setImageResource(R.drawable.lc_chose_bot_copy_disable);
            iv_cut.setImageResource(R.drawable.lc_chose_bot_cut_disable);
            iv_delete.setImageResource(R.drawable.lc_chose_bot_delete_disable);
            iv_rename.setImageResource(R.drawable.lc_chose_bot_rename_disable);
            iv_more.setImageResource(R.drawable.lc_chose_bot_more_disable);

            tv_copy.setTextColor(Color.parseColor("#70000000"));
            tv_cut.setTextColor(Color.parseColor("#70000000"));
            tv_delete.setTextColor(Color.parseColor("#70000000"));
            tv_rename.setTextColor(Color.parseColor("#70000000"));
            tv_more.setTextColor(Color.parseColor("#70000000"));
        }
    }

    /**
     * Applies the select-all toggle, and only in edit mode. pickDocumentInfos is rebuilt from
     * contents in list order, or left empty when select is false. For example, with 5 rows,
     * selecting all gives len 5 and the label shows 5; clearing gives 0 and the bar is dimmed.
     */
    private void selectAll(boolean select) {
        try {
            if (isEdit == false) {
                return;
            }
            pickDocumentInfos.clear();
            if (select) {
                for (SelectWrapBean<AnalysisDocumentInfo> bean :
                        contents) {
                    bean.isSelected = true;
                    pickDocumentInfos.add(bean.content.documentInfo);
                }
            } else {
                for (SelectWrapBean<AnalysisDocumentInfo> bean :
                        contents) {
                    bean.isSelected = false;
                }
            }
            storageAnalysisDetailAdapter.notifyDataSetChanged();

            int len = pickDocumentInfos.size();
            tv_name.setText(getString(R.string.tips_select_file_count, len));
            if (len > 0) {
                setEditChildViewStatus(true);
            } else {
                setEditChildViewStatus(false);
            }

        } catch (Exception e) {

        }
    }

    /**
     * Removing the panel starts the DISAPPEARING transition, whose listener hides the container
     * when it ends. The pop methods return when the container already has a child, so at most one
     * panel is in it at a time.
     */
    private void closeBottomContentWindow() {
        try {
            if (rl_bottom_remind_root != null) {
                for (int i = 0; i < rl_bottom_remind_root.getChildCount(); i++) {
                    rl_bottom_remind_root.removeViewAt(i);
                }
            }
        } catch (Exception e) {

        }
        try {
            // Drops the FolderSizeAsyncTask reference that popInfoWindow stored as the tag of each
            // tv_size view.
            if (layout_info != null) {
                TextView tv = (TextView) layout_info.findViewById(R.id.tv_size);
                tv.setTag(null);
            }

            if (layout_info_multiple != null) {
                TextView tv = (TextView) layout_info_multiple.findViewById(R.id.tv_size);
                tv.setTag(null);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Opens the delete confirmation. The more panel is closed first, and nothing happens if a
     * bottom panel is already shown.
     */
    private void popDeleteWindow() {
        if (rl_more_operate != null && rl_more_operate.getVisibility() == View.VISIBLE) {
            closeMoreWindow();
        }
        if (rl_bottom_remind_root.getChildCount() > 0) {
            return;
        }
        // addView would throw IllegalStateException for a view that still has a parent, so a panel
        // that has not been detached yet is not added again.
        if (layout_delete != null && layout_delete.getParent() != null) {
            return;
        }
        if (layout_delete == null) {
            layout_delete = LayoutInflater.from(getContext()).inflate(R.layout.layout_delete_feedback, null, false);
            // An empty listener takes taps on the panel itself, so they do not reach
            // rl_bottom_remind_root, whose listener would close it.
            layout_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            layout_delete.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeBottomContentWindow();
                }
            });

            // Confirming closes the panel and leaves edit mode, which also clears the selection.
            layout_delete.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeBottomContentWindow();
                    quitEdit();
                }
            });
        }

        // The panel is pinned to the bottom of the container with 8 dp side margins; the other
        // bottom panels use the same layout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.setMargins(StringUtils.dpToPx(getContext(), 8), 0, StringUtils.dpToPx(getContext(), 8), 0);
        rl_bottom_remind_root.addView(layout_delete, params);
    }

    /**
     * Opens the more panel in rl_more_operate. It installs a slide transition (1000 px, 300 ms in
     * and 200 ms out) that shows and hides the container like the bottom container does, plus a
     * scrim tap that closes the panel. The panel itself is inflated and wired only on first use.
     */
    private void popMoreWindow() {
        // Returns while the panel is still attached, which also keeps a repeated tap from adding
        // it twice.
        if (layout_more != null && layout_more.getParent() != null) {
            return;
        }
        if (rl_more_operate != null) {
            LayoutTransition mTransitioner2 = new LayoutTransition();
            ObjectAnimator animIn = ObjectAnimator.ofFloat(null, "translationY", 1000, 0).setDuration(300);
            ObjectAnimator animOut = ObjectAnimator.ofFloat(null, "translationY", 0, 1000).setDuration(200);
            mTransitioner2.setDuration(LayoutTransition.APPEARING, 300);
            mTransitioner2.setAnimator(LayoutTransition.APPEARING, animIn);
            mTransitioner2.setDuration(LayoutTransition.DISAPPEARING, 200);
            mTransitioner2.setAnimator(LayoutTransition.DISAPPEARING, animOut);

            rl_more_operate.setLayoutTransition(mTransitioner2);
            mTransitioner2.addTransitionListener(new LayoutTransition.TransitionListener() {
                @Override
                public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                    if (transitionType == LayoutTransition.APPEARING) {
                        try {
                            rl_more_operate.setVisibility(View.VISIBLE);
                        } catch (Exception e) {

                        }
                    }
                }

                @Override
                public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                    if (transitionType == LayoutTransition.DISAPPEARING) {
                        try {
                            rl_more_operate.setVisibility(View.GONE);
                        } catch (Exception e) {

                        }
                    }
                }
            });

            rl_more_operate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeMoreWindow();
                }
            });
        }

        if (layout_more == null) {
            layout_more = LayoutInflater.from(getContext()).inflate(R.layout.layout_more_m, null, false);
            // Properties goes through popInfoWindow, which closes this panel before it shows the
            // info panel.
            layout_more.findViewById(R.id.ll_properties).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popInfoWindow();
                }
            });

            layout_more.findViewById(R.id.ll_open_with).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Open with needs exactly one selected item; otherwise a toast asks for a
                    // single file. Confirming the dialog closes the panel and leaves edit mode,
                    // while cancelling only closes the panel.
                    if (pickDocumentInfos.size() == 1) {
                        DocumentInfo documentInfo = pickDocumentInfos.get(0);
                        OpenFileSelectorDialog openFileSelectorDialog = new OpenFileSelectorDialog(getContext(), documentInfo);
                        openFileSelectorDialog.setCallBack(new OpenFileSelectorDialog.CallBack() {
                            @Override
                            public void onCancel() {
                                closeMoreWindow();
                            }

                            @Override
                            public void onOk() {
                                closeMoreWindow();
                                quitEdit();
                            }
                        });
                        openFileSelectorDialog.show();
                    } else {
                        ToastUtil.showToast(getContext(), getContext().getString(R.string.select_files_open_with));
                    }
                }
            });

            layout_more.findViewById(R.id.ll_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Share collects every selected path. A single directory in the selection
                    // stops the whole share with a toast and leaves the panel open. With nothing
                    // selected, the tap does nothing.
                    if (pickDocumentInfos.size() > 0) {
                        ArrayList<String> paths = new ArrayList<>();
                        for (DocumentInfo documentInfo : pickDocumentInfos) {
                            if (documentInfo.isDirectory()) {
                                ToastUtil.showToast(getContext(), getContext().getString(R.string.share_directory));
                                return;
                            }
                            paths.add(documentInfo.path);
                        }
                        ShareUtil.shareFile(paths, getActivity());
                        closeMoreWindow();
                    }
                }
            });
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rl_more_operate.addView(layout_more, params);
    }

    /**
     * Removes the more panel, whose DISAPPEARING transition then hides rl_more_operate. Only
     * layout_more is ever added to this container.
     */
    private void closeMoreWindow() {
        try {
            if (rl_more_operate != null) {
                for (int i = 0; i < rl_more_operate.getChildCount(); i++) {
                    rl_more_operate.removeViewAt(i);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Shows file properties in the bottom container. Several selected items give a summary with
     * their shared parent folder and total size; one item gives name, type, path, size,
     * modification time and access flags.
     */
    private void popInfoWindow() {
        if (rl_more_operate != null && rl_more_operate.getVisibility() == View.VISIBLE) {
            closeMoreWindow();
        }
        // Opening the more panel requires at least one selection, so the else branch below always
        // finds an element for get(0).
        if (rl_bottom_remind_root.getChildCount() > 0) {
            return;
        }
        // Only the single-item panel is checked here; the child-count check above already covers
        // the multiple-item panel.
        if (layout_info != null && layout_info.getParent() != null) {
            return;
        }
        if (pickDocumentInfos.size() > 1) {
            if (layout_info_multiple == null) {
                layout_info_multiple = LayoutInflater.from(getContext()).inflate(R.layout.layout_file_multiple_info, null, false);
                layout_info_multiple.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                layout_info_multiple.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeBottomContentWindow();
                    }
                });
            }

            String path = null;

            // common parent folder of all selected files, or "N/A" if they differ
            for (DocumentInfo documentInfo : pickDocumentInfos) {
                File file = new File(documentInfo.path);
                if (!file.exists()) {
                    continue;
                }
                if (!file.getParentFile().exists()) {
                    continue;
                }
                String parentPath = file.getParentFile().getAbsolutePath();
                if (TextUtils.isEmpty(path)) {
                    path = parentPath;
                } else {
                    if (path.equals(parentPath)) {

                    } else {
                        path = "N/A";
                        break;
                    }
                }
            }


            TextView tv_path = ((TextView) layout_info_multiple.findViewById(R.id.tv_path));

            // The anonymous listener needs a final copy. The listener is replaced on every call,
            // so copy-path always uses the path computed this time.
            final String finalPath = path;
            layout_info_multiple.findViewById(R.id.tv_copy_path).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData mClipData = ClipData.newPlainText("text", finalPath);
                        cm.setPrimaryClip(mClipData);
                        ToastUtil.showToast(getContext(), getContext().getString(R.string.data_copied));
                    } catch (Exception e) {

                    }
                }
            });
            tv_path.setText(path);
            ((TextView) layout_info_multiple.findViewById(R.id.tv_size)).setText(R.string.text_loading);

            // The total size of all selected paths is computed by FolderSizeAsyncTask on the
            // "operate" executor while the field shows a loading text. The task is stored as the
            // view's tag so closeBottomContentWindow can clear it.
            ArrayList<String> paths = new ArrayList<>();
            for (DocumentInfo documentInfo : pickDocumentInfos) {
                paths.add(documentInfo.path);
            }
            FolderSizeAsyncTask folderSizeAsyncTask = new FolderSizeAsyncTask(((TextView) layout_info_multiple.findViewById(R.id.tv_size)), paths);
            ((TextView) layout_info_multiple.findViewById(R.id.tv_size)).setTag(folderSizeAsyncTask);
            ProviderExecutor.forAuthority("operate").execute(folderSizeAsyncTask);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.setMargins(StringUtils.dpToPx(getContext(), 8), 0, StringUtils.dpToPx(getContext(), 8), 0);
            rl_bottom_remind_root.addView(layout_info_multiple, params);
        } else {
            if (layout_info == null) {
                layout_info = LayoutInflater.from(getContext()).inflate(R.layout.layout_file_info, null, false);
                layout_info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                layout_info.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeBottomContentWindow();
                    }
                });
            }
            // Every field of the reused layout_info is rewritten for the current item, so nothing
            // is left over from an earlier file.
            DocumentInfo documentInfo = pickDocumentInfos.get(0);
            ((ImageView) layout_info.findViewById(R.id.iv_op)).setImageDrawable(IconUtils.loadMimeIcon(getContext(), documentInfo.mimeType));
            ((TextView) layout_info.findViewById(R.id.tv_file_name)).setText(documentInfo.displayName);
            ((TextView) layout_info.findViewById(R.id.tv_path)).setText(documentInfo.path);

            if (documentInfo.isDirectory()) {
                ((TextView) layout_info.findViewById(R.id.tv_file_type)).setText(R.string.info_item_file_type_folder);
            } else {
                // The extension is the text after the last dot of the full path, for example "mp3"
                // for /sdcard/music/song.mp3. It stays null when the path has no dot.
                int dotPos = documentInfo.path.lastIndexOf('.');
                String extension = null;
                if (dotPos != -1) {
                    extension = documentInfo.path.substring(dotPos + 1);
                }
                String type = MimeTypes.getMimeTypeFromExtension(extension);
                // No MIME type for the extension shows the unknown-file-type text; otherwise the
                // MIME string is shown.
                if (TextUtils.isEmpty(type)) {
                    ((TextView) layout_info.findViewById(R.id.tv_file_type)).setText(R.string.unknown_file_type);
                } else {
                    ((TextView) layout_info.findViewById(R.id.tv_file_type)).setText("" + type);
                }
            }

            ((TextView) layout_info.findViewById(R.id.tv_size)).setText(R.string.text_loading);
            ArrayList<String> paths = new ArrayList<>();
            paths.add(documentInfo.path);
            FolderSizeAsyncTask folderSizeAsyncTask = new FolderSizeAsyncTask(((TextView) layout_info.findViewById(R.id.tv_size)), paths);
            ((TextView) layout_info.findViewById(R.id.tv_size)).setTag(folderSizeAsyncTask);
            ProviderExecutor.forAuthority("operate").execute(folderSizeAsyncTask);
            // The listener is replaced on each call and captures this item's DocumentInfo, so it
            // copies the path of the file currently shown.
            layout_info.findViewById(R.id.tv_copy_path).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData mClipData = ClipData.newPlainText("text", documentInfo.path);
                        cm.setPrimaryClip(mClipData);
                        ToastUtil.showToast(getContext(), getContext().getString(R.string.data_copied));
                    } catch (Exception e) {

                    }
                }
            });
            // The modification time in milliseconds is formatted as year-month-day
            // hour:minute:second in the device's default time zone.
            Calendar cal = Calendar.getInstance();
            long time = documentInfo.lastModified;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            cal.setTimeInMillis(time);
            ((TextView) layout_info.findViewById(R.id.tv_last_modified_time)).setText("" + sdf.format(cal.getTime()));

            // Writable comes from the DocumentInfo flag, while readable and hidden are read from
            // the file system through java.io.File.
            if (documentInfo.isWriteSupported()) {
                ((TextView) layout_info.findViewById(R.id.tv_writable)).setText(getString(R.string.yes));
            } else {
                ((TextView) layout_info.findViewById(R.id.tv_writable)).setText(getString(R.string.no));
            }
            File file = new File(documentInfo.path);
            // For a path that no longer exists, readable is shown as yes and hidden as no.
            if (file.exists()) {
                if (file.canRead()) {
                    ((TextView) layout_info.findViewById(R.id.tv_readable)).setText(getString(R.string.yes));
                } else {
                    ((TextView) layout_info.findViewById(R.id.tv_readable)).setText(getString(R.string.no));
                }
                if (file.isHidden()) {
                    ((TextView) layout_info.findViewById(R.id.tv_hidden)).setText(getString(R.string.yes));
                } else {
                    ((TextView) layout_info.findViewById(R.id.tv_hidden)).setText(getString(R.string.no));
                }
            } else {
                ((TextView) layout_info.findViewById(R.id.tv_readable)).setText(getString(R.string.yes));
                ((TextView) layout_info.findViewById(R.id.tv_hidden)).setText(getString(R.string.no));
            }

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.setMargins(StringUtils.dpToPx(getContext(), 8), 0, StringUtils.dpToPx(getContext(), 8), 0);
            rl_bottom_remind_root.addView(layout_info, params);
        }
    }

    /**
     * Undoes one layer per back press: an open bottom panel first, then the more panel, then edit
     * mode. For example, with the properties panel open in edit mode, the first press closes the
     * panel, the second leaves edit mode, and the third returns false.
     */
    @Override
    public boolean onBackListener() {
        if (rl_bottom_remind_root != null && rl_bottom_remind_root.getVisibility() == View.VISIBLE) {
            closeBottomContentWindow();
            return true;
        }
        if (rl_more_operate != null && rl_more_operate.getVisibility() == View.VISIBLE) {
            closeMoreWindow();
            return true;
        }
        if (isEdit) {
            quitEdit();
            return true;
        }
        return false;
    }

    /**
     * Holds the fragment only weakly, so a message still in the queue does not keep a destroyed
     * fragment reachable.
     */
    public final static class MHandler extends Handler {
        private WeakReference<StorageAnalysisDetailFragment> storageAnalysisDetailFragmentWeakReference;

        public MHandler(StorageAnalysisDetailFragment storageAnalysisDetailFragment) {
            storageAnalysisDetailFragmentWeakReference = new WeakReference<StorageAnalysisDetailFragment>(storageAnalysisDetailFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            StorageAnalysisDetailFragment storageAnalysisDetailFragment = storageAnalysisDetailFragmentWeakReference.get();
            // The message is dropped if the fragment has been collected or detached, or if its
            // activity is finishing.
            if (storageAnalysisDetailFragment == null || storageAnalysisDetailFragment.isAdded() == false ||
                    storageAnalysisDetailFragment.getActivity() == null ||
                    storageAnalysisDetailFragment.getActivity().isFinishing()) return;
            // Only message 1 is handled; it carries the list built by dataRunnable.
            if (msg.what == 1) {
                @SuppressWarnings("unchecked")
                ArrayList<SelectWrapBean<AnalysisDocumentInfo>> loaded = (ArrayList<SelectWrapBean<AnalysisDocumentInfo>>) msg.obj;
                // contents is replaced in place on the main thread, the same list the adapter
                // holds. The list is refreshed when it has rows; an empty result shows
                // layout_empty and hides the RecyclerView instead.
                storageAnalysisDetailFragment.contents.clear();
                storageAnalysisDetailFragment.contents.addAll(loaded);
                storageAnalysisDetailFragment.loading_view.setVisibility(View.GONE);
                if (storageAnalysisDetailFragment.contents.size() != 0) {
                    storageAnalysisDetailFragment.layout_empty.setVisibility(View.GONE);
                    storageAnalysisDetailFragment.rv.setVisibility(View.VISIBLE);
                    storageAnalysisDetailFragment.storageAnalysisDetailAdapter.notifyDataSetChanged();
                } else {
                    storageAnalysisDetailFragment.layout_empty.setVisibility(View.VISIBLE);
                    storageAnalysisDetailFragment.rv.setVisibility(View.GONE);
                }
            }
        }
    }
}
