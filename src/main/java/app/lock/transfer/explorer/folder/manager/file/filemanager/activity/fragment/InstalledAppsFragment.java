/*
 * Lists installed user apps, system apps or APK files, one category at a time, and offers
 * uninstall, share and properties actions on a selection. The roots and their top-level documents
 * come from the fragment arguments when present. Otherwise they are fetched on a worker thread
 * from a data service supplied by the host. Either way a message to LoadRootHandler on the main
 * thread then builds the picker state and loader callbacks and starts the first load. onReload
 * restarts the loader for the current category, and each callback rebuilds that category's list
 * from the cursor, relinks selected items by document id and hands the list to the adapter. The
 * selection lives in selectDocuments and is reported to the host through IOperate.pick after each
 * change; the APK category lets the host drive edit mode, while the two app categories run their
 * own with a sliding bottom navigation bar.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.BaseActivity;
import app.lock.transfer.explorer.folder.manager.file.filemanager.adapter.InstalledAppsAdapter;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DirectoryResult;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DocumentInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.FileWrap;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.RootInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.IFragmentBack;
import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.IFragmentCopy;
import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.IFragmentCut;
import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.IFragmentDelete;
import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.IFragmentEditMode;
import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.IOperate;
import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.OperateCallback;
import app.lock.transfer.explorer.folder.manager.file.filemanager.loader.DirectoryLoader;
import app.lock.transfer.explorer.folder.manager.file.filemanager.provider.AppsProvider;
import app.lock.transfer.explorer.folder.manager.file.filemanager.provider.DocumentsContract;
import app.lock.transfer.explorer.folder.manager.file.filemanager.service.FDataService;
import app.lock.transfer.explorer.folder.manager.file.filemanager.share.ShareUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.FlurryUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.StringUtils;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.ToastUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog.BottomNaviDialog;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog.OpenFileSelectorDialog;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog.PropertiesDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The host drives the fragment through the implemented interfaces: onBackListener for the back
 * key, enterEditMode and quitEditMode when the host controls selection (APK category), and delete
 * for removal requests.
 */
public class InstalledAppsFragment extends BaseFragment implements View.OnClickListener,
        IFragmentDelete,
        IFragmentEditMode,
        IFragmentBack,
        IFragmentCut, IFragmentCopy {

    private TextView tvAppCategory;

    /**
     * Backing list for category 0; systemList and apkList serve categories 1 and 2, and each
     * loader callback clears and refills only its own list before handing it to the adapter.
     */
    private Vector<FileWrap> userList;
    private Vector<FileWrap> systemList;
    private Vector<FileWrap> apkList;

    /**
     * Points at the list the adapter is showing; the click handlers re-read it from
     * adapter.getDataSet() before indexing, so positions match the visible rows.
     */
    private Vector<FileWrap> fileWraps;

    private LinearLayout llHeaderNormal;
    private LinearLayout llHeaderSelectMode;
    private TextView tvHeaderSelectHint;
    private ImageView ivHeaderSelectAll;

    private LinearLayout llNavigationView;
    private TextView tvUninstall;
    private TextView tvBackup;
    private TextView tvProperties;
    private TextView tvShare;
    private TextView tvMore;
    private TextView tvStop;

    private ProgressBar pbLoading;
    private RelativeLayout rlEmptyView;

    private InstalledAppsAdapter adapter;

    /**
     * Selected wraps in the order they were picked, shared by the click handlers, the loader
     * callbacks and the navigation actions; after a reload each entry still present is swapped for
     * the new wrap with the same document id.
     */
    private List<FileWrap> selectDocuments = new ArrayList<>();
    private boolean isEditMode = false;
    /**
     * Last value passed to select(); the select-all icon flips it, and it is saved across
     * recreation together with category and isEditMode.
     */
    private boolean isSelectAll = false;

    /**
     * Built by buildDefaultState once the roots are known; the loaders read its action code and
     * user sort order.
     */
    private BaseActivity.State state;

    /**
     * Created in onCreate on the main thread, so messages sent from the worker thread are handled
     * on the main thread where views and loaders may be touched.
     */
    private LoadRootHandler handler;

    /**
     * 0 = user apps, 1 = system apps, 2 = APK files; chooses the loader in onReload, the edit-mode
     * style (own or host-driven) and whether Uninstall can be enabled.
     */
    private int category = 0;

    /**
     * Root per category, taken from the arguments or from the data service; initData needs all
     * three non-null to skip the service lookup.
     */
    private RootInfo rootInfoUser;
    private RootInfo rootInfoSystem;
    private RootInfo rootInfoApk;

    /**
     * Top-level document of each root; its document id is the parent in the child-documents query
     * each loader runs.
     */
    private DocumentInfo dInfoUser;
    private DocumentInfo dInfoSystem;
    private DocumentInfo dInfoApk;

    /**
     * Null until LoadRootHandler calls buildCallbacks; onResume checks all three to skip reloading
     * before the roots exist.
     */
    private LoaderManager.LoaderCallbacks<DirectoryResult> mCallbackUser;
    private LoaderManager.LoaderCallbacks<DirectoryResult> mCallbackSystem;
    private LoaderManager.LoaderCallbacks<DirectoryResult> mCallbackApk;

    public static InstalledAppsFragment newInstance() {
        return new InstalledAppsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryUtil.flurryInterface("InstalledAppsFragment");

        // restore selection state and mode
        if (savedInstanceState != null) {
            // Only the category and the two flags survive recreation; selectDocuments is a fresh
            // empty list in a recreated fragment.
            category = savedInstanceState.getInt("category");
            isSelectAll = savedInstanceState.getBoolean("isSelectAll");
            isEditMode = savedInstanceState.getBoolean("isEditMode");
        }

        userList = new Vector<>();
        systemList = new Vector<>();
        apkList = new Vector<>();

        // Category 0 is the default, so the displayed list starts as the user list.
        fileWraps = userList;

        handler = new LoadRootHandler(this);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("category", category);
        bundle.putBoolean("isSelectAll", isSelectAll);
        bundle.putBoolean("isEditMode", isEditMode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_installed_app, container, false);
        // initViews runs before initData because initData may queue the load message, and handling
        // it uses tvAppCategory, the spinner and the adapter.
        initViews(view);
        initData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // All three callbacks exist only after LoadRootHandler has run, so the first load stays
        // with the handler and later resumes go through here.
        if (mCallbackUser != null
                && mCallbackSystem != null
                && mCallbackApk != null
                && (getActivity() != null && !getActivity().isFinishing())) {

            // In the APK category only the header and checkboxes are reset; in the app categories
            // the selection is also cleared and the navigation bar slid away.
            if(category != 2){
                quitOwnEditMode();
            }else{
                quitEditMode();
            }
            // Each resume after the first load re-reads the current category from the provider.
            onReload();
        }
    }

    @Override
    public void onStop() {
        // Leaves edit mode before stopping; in the APK category this asks the host to quit rather
        // than doing it here.
        onBackListener();
        super.onStop();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_select_all_item_selector_view:
                // Toggles: the first tap checks every row, the next unchecks them all.
                select(!isSelectAll);
                break;
            case R.id.tv_category_app_fragment_installed_app:
                // Edit mode is left (or, for APKs, the host is asked to leave it) before the
                // category menu opens.
                onBackListener();
                popMenu();
                break;
            case R.id.tv_back_sorter_headerView:
                if(getActivity() != null && getActivity() instanceof IOperate) {
                    ((IOperate)getActivity()).onBack();
                }
                break;
            case R.id.tv_more_sorter_headerView:
                // Ignored while already in edit mode; APK edit mode is entered through the host,
                // which is passed this fragment.
                if (!isEditMode) {
                    if(category != 2) {
                        enterOwnEditMode();
                    }else{
                        if (getActivity() != null && getActivity() instanceof IOperate) {
                            ((IOperate) getActivity()).wantEnterEditMode(this);
                        }
                    }
                }
                break;
            case R.id.tv_properties_app_navigation_view:
                if(getActivity() != null && !getActivity().isFinishing()) {
                    // The tag check keeps a second tap from stacking another dialog; it shows the
                    // first selected item, and the button is only enabled while exactly one item
                    // is selected.
                    if (getActivity().getSupportFragmentManager().findFragmentByTag("tag_dialog_properties") == null) {
                        PropertiesDialog dialog = PropertiesDialog.newInstance(this.selectDocuments.get(0).documentInfo);
                        dialog.show(getActivity().getSupportFragmentManager(), "tag_dialog_properties");
                    }
                }
                break;
            case R.id.tv_hint_item_selector_view:
                onBackListener();
                break;
            case R.id.tv_uninstall_app_navigation_view:
                onUninstall();
                break;
            case R.id.tv_share_app_navigation_view:
                // Sharing handles one app at a time: the document id is mapped back to a package
                // name, and its ApplicationInfo supplies the installed APK path.
                if (selectDocuments.size() == 1){
                    String packageName = AppsProvider.getPackageForDocId(selectDocuments.get(0).documentInfo.documentId);
                    try {
                        ApplicationInfo applicationInfo = getContext().getPackageManager()
                                .getApplicationInfo(packageName, 0);
                        if (applicationInfo != null){
                            Log.i("breezeIAF", "applicationInfo:"+applicationInfo);
                            Log.i("breezeIAF", "applicationInfo.sourceDir:"+applicationInfo.sourceDir);
                        }

                        // An app without a source directory has nothing to share, so a toast is
                        // shown and onClick returns early.
                        if (applicationInfo == null || TextUtils.isEmpty(applicationInfo.sourceDir)){
                            ToastUtil.showToast(getContext(),
                                    getContext().getString(R.string.invalid_app));
                            return;
                        }

                        ShareUtil.shareApk(applicationInfo, getActivity());
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }else {
                    ToastUtil.showToast(getContext(), getContext().getString(R.string.share_tip));
                }
                break;

            case R.id.tv_stop_app_navigation_view:
                // Stop only answers with a not-supported toast.
                ToastUtil.showToast(getContext(), getString(R.string.feature_unsupport_tip));
                break;

            default:
                break;
        }
    }

    /**
     * Looks up the headers, navigation bar, spinner and empty view, wires the adapter into the
     * list, and routes all header and bar clicks to onClick; the normal header starts visible and
     * the selection header hidden.
     */
    private void initViews(View root) {
        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.rv_installedApps_fragment_installed_app);
        this.llHeaderNormal = (LinearLayout) root.findViewById(R.id.ll_container_header_normal_sorter);
        this.llHeaderSelectMode = (LinearLayout) root.findViewById(R.id.ll_container_header_select_sorter);

        this.tvHeaderSelectHint = (TextView) root.findViewById(R.id.tv_hint_item_selector_view);
        this.ivHeaderSelectAll = (ImageView) root.findViewById(R.id.iv_select_all_item_selector_view);

        this.tvAppCategory = (TextView) root.findViewById(R.id.tv_category_app_fragment_installed_app);

        FrameLayout flDisplay = (FrameLayout) root.findViewById(R.id.fl_display_fragment_installed_app);

        this.pbLoading = (ProgressBar) flDisplay.findViewById(R.id.pb_show_loading);
        this.rlEmptyView = (RelativeLayout) flDisplay.findViewById(R.id.rl_empty_view);

        TextView hintEmpty = (TextView) rlEmptyView.findViewById(R.id.hint_empty);
        // The shared empty view gets the no-apps text.
        hintEmpty.setText(R.string.no_apps);

        this.llNavigationView = (LinearLayout) root.findViewById(R.id.ll_navigation_bar_container);

        this.tvUninstall = (TextView) llNavigationView.findViewById(R.id.tv_uninstall_app_navigation_view);
        this.tvBackup = (TextView) llNavigationView.findViewById(R.id.tv_backup_app_navigation_view);
        this.tvProperties = (TextView) llNavigationView.findViewById(R.id.tv_properties_app_navigation_view);
        this.tvShare = (TextView) llNavigationView.findViewById(R.id.tv_share_app_navigation_view);
        this.tvMore = (TextView) llNavigationView.findViewById(R.id.tv_more_app_navigation_view);
        this.tvStop = (TextView) llNavigationView.findViewById(R.id.tv_stop_app_navigation_view);

        this.llHeaderNormal.setVisibility(View.VISIBLE);
        this.llHeaderSelectMode.setVisibility(View.GONE);

        this.tvAppCategory.setClickable(true);
        this.adapter = new InstalledAppsAdapter(getContext());
        this.adapter.setAdapterClickClient(adapterClickListener);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        root.findViewById(R.id.tv_back_sorter_headerView).setOnClickListener(this);
        root.findViewById(R.id.tv_more_sorter_headerView).setOnClickListener(this);
        this.tvHeaderSelectHint.setOnClickListener(this);

        this.ivHeaderSelectAll.setOnClickListener(this);
        this.tvAppCategory.setOnClickListener(this);

        this.tvUninstall.setOnClickListener(this);
        this.tvBackup.setOnClickListener(this);
        this.tvProperties.setOnClickListener(this);
        this.tvShare.setOnClickListener(this);
        this.tvMore.setOnClickListener(this);
        this.tvStop.setOnClickListener(this);
    }

    /**
     * Uses roots cached in the arguments when all three are present and goes straight to the
     * handler; otherwise resolves them on a new thread, which may block until the host can supply
     * the data service.
     */
    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            rootInfoUser = bundle.getParcelable("infoUser");
            rootInfoSystem = bundle.getParcelable("infoSystem");
            rootInfoApk = bundle.getParcelable("infoApk");
            dInfoUser = bundle.getParcelable("dInfoUser");
            dInfoSystem = bundle.getParcelable("dInfoSystem");
            dInfoApk = bundle.getParcelable("dInfoApk");
        }

        if (rootInfoUser != null
                && rootInfoSystem != null
                && rootInfoApk != null) {

            handler.sendEmptyMessage(0);

        } else {
            new Thread(bindServiceRunnable).start();
        }
    }

    /**
     * Host-driven entry used for the APK category: unlike enterOwnEditMode it keeps the current
     * selection and does not show the navigation bar.
     */
    @Override
    public void enterEditMode() {
        isEditMode = true;
        tvHeaderSelectHint.setText(getString(R.string.section_title_tip, selectDocuments.size()));
        llHeaderNormal.setVisibility(View.GONE);
        llHeaderSelectMode.setVisibility(View.VISIBLE);
        adapter.showSelectBox();
    }

    /**
     * Own edit mode for categories 0 and 1: unchecks rows, clears the selection, disables the
     * actions until something is picked, shows the selection header and slides the navigation bar
     * in.
     */
    private void enterOwnEditMode(){
        isEditMode = true;
        select(false);
        selectDocuments.clear();
        changeNavigationState(false);
        tvHeaderSelectHint.setText(getString(R.string.section_title_tip, selectDocuments.size()));
        llHeaderNormal.setVisibility(View.GONE);
        llHeaderSelectMode.setVisibility(View.VISIBLE);
        popNavi();
        adapter.showSelectBox();
    }

    /**
     * Host-driven exit: restores the normal header and hides checkboxes, but leaves
     * selectDocuments and the navigation bar untouched.
     */
    @Override
    public void quitEditMode() {
        isEditMode = false;
        tvHeaderSelectHint.setText(getString(R.string.section_title_tip, selectDocuments.size()));
        llHeaderSelectMode.setVisibility(View.GONE);
        llHeaderNormal.setVisibility(View.VISIBLE);
        adapter.hideSelectBox();
    }

    /**
     * Full exit for categories 0 and 1: unchecks rows, clears the selection, disables the actions,
     * restores the normal header and slides the bar out.
     */
    private void quitOwnEditMode(){
        isEditMode = false;
        select(false);
        selectDocuments.clear();
        tvHeaderSelectHint.setText(getString(R.string.section_title_tip, selectDocuments.size()));
        changeNavigationState(false);
        llHeaderSelectMode.setVisibility(View.GONE);
        llHeaderNormal.setVisibility(View.VISIBLE);
        hideNavi();
        adapter.hideSelectBox();
    }

    /**
     * Returns true when the back press was used to leave edit mode (or to ask the host to), and
     * false outside edit mode so the caller handles back itself.
     */
    @Override
    public boolean onBackListener() {
        if (isEditMode) {
            if(category != 2) {
                quitOwnEditMode();
            }else {
                if(getActivity() != null && getActivity() instanceof IOperate) {
                    ((IOperate)getActivity()).wantQuitEditMode(this);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Stores the flag and tells the adapter to check or uncheck every row.
     */
    private void select(boolean isSelectAll) {
        this.isSelectAll = isSelectAll;
        if (this.isSelectAll) {
            adapter.selectAll();
        } else {
            adapter.unselectAll();
        }
    }

    /**
     * Adapter callbacks for taps, long presses and select-all; each keeps selectDocuments and the
     * row flags in step and reports the resulting DocumentInfo list to the host.
     */
    private InstalledAppsAdapter.InstalledAppAdapterListener adapterClickListener =
            new InstalledAppsAdapter.InstalledAppAdapterListener() {
                @Override
                public void onClick(int position) {
                    // Re-reading the data set first keeps position valid against the list the
                    // adapter shows; out-of-range positions are dropped.
                    fileWraps = adapter.getDataSet();
                    if (position < 0 || position >= fileWraps.size())
                        return;
                    if (isEditMode) {
                        FileWrap fileWrap = fileWraps.get(position);
                        // In edit mode a tap toggles the row: selecting appends this wrap to
                        // selectDocuments, unselecting removes the same wrap object.
                        fileWrap.isSelected = !fileWrap.isSelected;
                        adapter.notifyItemChanged(position);

                        if (fileWrap.isSelected){
                            selectDocuments.add(fileWrap);
                        }else {
                            selectDocuments.remove(fileWrap);
                        }

                        // Actions stay enabled while at least one item is selected; Properties
                        // additionally needs exactly one.
                        changeNavigationState(!selectDocuments.isEmpty());

                        // The host is told, and the header count refreshed, only when the context
                        // implements IOperate; the host receives the DocumentInfo of each selected
                        // wrap in selection order.
                        if (getContext() != null && getContext() instanceof IOperate) {
                            ArrayList<DocumentInfo> list = new ArrayList<>();
                            for (FileWrap comment : selectDocuments) {
                                list.add(comment.documentInfo);
                            }

                            ((IOperate)getContext()).pick(list);
                            tvHeaderSelectHint.setText(getString(R.string.section_title_tip, selectDocuments.size()));
                        }
                    } else {
                        if (getActivity() == null || getActivity().isFinishing())
                            return;

                        // Outside edit mode an APK row opens OpenFileSelectorDialog for its
                        // document, while app rows open the properties dialog, guarded by its tag
                        // against duplicates.
                        switch (category) {
                            case 2:
                                OpenFileSelectorDialog dialog = new OpenFileSelectorDialog(
                                        getActivity(),
                                        fileWraps.get(position).documentInfo);
                                if (!dialog.isShowing()) {
                                    dialog.show();
                                }
                                break;

                            default:
                                PropertiesDialog propertiesDialog = PropertiesDialog.newInstance(
                                        fileWraps.get(position).documentInfo);
                                if(getActivity().getSupportFragmentManager()
                                        .findFragmentByTag("tag_properties_dialog") == null) {
                                    propertiesDialog.show(getActivity().getSupportFragmentManager(), "tag_properties_dialog");
                                }
                        }
                    }
                }

                // A long press outside edit mode enters it and pre-selects the pressed row; in own
                // edit mode the selection was just cleared, so that row becomes the only one
                // selected.
                @Override
                public void onLongClick(int position) {
                    if (!isEditMode) {

                        if (category == 2){
                            if (getActivity() != null && getActivity() instanceof IOperate) {
                                ((IOperate) getActivity()).wantEnterEditMode(InstalledAppsFragment.this);
                            }
                        }else {
                            enterOwnEditMode();
                        }

                        // Edit mode is entered before the row is marked, so enterOwnEditMode's
                        // clearing of the selection cannot undo this mark.
                        fileWraps = adapter.getDataSet();
                        FileWrap fileWrap = fileWraps.get(position);
                        fileWrap.isSelected = true;

                        adapter.notifyItemChanged(position);

                        selectDocuments.add(fileWrap);

                        changeNavigationState(!selectDocuments.isEmpty());

                        if (getContext() != null && getContext() instanceof IOperate) {
                            ArrayList<DocumentInfo> list = new ArrayList<>();
                            for (FileWrap comment : selectDocuments) {
                                list.add(comment.documentInfo);
                            }

                            ((IOperate)getContext()).pick(list);
                            tvHeaderSelectHint.setText(getString(R.string.section_title_tip, selectDocuments.size()));
                        }
                    }
                }

                // Rebuilds the selection from scratch in adapter order, so rows picked earlier are
                // not added twice. Example: 3 rows with row 1 already picked gives [row0, row1,
                // row2] and a count of 3.
                @Override
                public void onSelectAll() {
                    if (isEditMode) {
                        fileWraps = adapter.getDataSet();
                        selectDocuments.clear();

                        for (int position = 0; position < adapter.getItemCount(); position++) {
                            fileWraps.get(position).isSelected = true;
                            adapter.notifyItemChanged(position);
                            selectDocuments.add(fileWraps.get(position));
                        }

                        changeNavigationState(true);

                        if (getContext() != null && getContext() instanceof IOperate) {

                            ArrayList<DocumentInfo> list = new ArrayList<>();
                            for (FileWrap comment : selectDocuments) {
                                list.add(comment.documentInfo);
                            }
                            ((IOperate)getContext()).pick(list);
                            tvHeaderSelectHint.setText(getString(R.string.section_title_tip, selectDocuments.size()));

                        }
                    }
                }

                // Empties the selection and sends the host an empty list; this method does not
                // change the rows' isSelected flags.
                @Override
                public void onUnselectAll() {
                    if (isEditMode) {
                        fileWraps = adapter.getDataSet();
                        selectDocuments.clear();

                        changeNavigationState(false);

                        if (getContext() != null && getContext() instanceof IOperate) {
                            ((IOperate)getContext()).pick(new ArrayList<>());
                            tvHeaderSelectHint.setText(getString(R.string.section_title_tip, selectDocuments.size()));
                        }
                    }
                }
            };

    /**
     * Runs on a worker thread holding the fragment's monitor: it asks the host for the data
     * service and, while none is returned, waits on that monitor until another thread calls notify
     * on the fragment; then it resolves the three roots and their top-level documents.
     */
    private Runnable bindServiceRunnable = new Runnable() {
        @Override
        public void run() {
            // Read once; the same activity's content resolver is used for all three document
            // lookups.
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing())
                return;

            synchronized (InstalledAppsFragment.this) {

                FDataService dataService = null;
                try {
                    // Loops because wait() can return before the service exists; a host that does
                    // not implement IOperate ends the thread without loading anything.
                    while (dataService == null) {
                        if (getContext() instanceof IOperate) {
                            dataService = ((IOperate) getContext()).getDataService(InstalledAppsFragment.this);
                            if (dataService == null) {
                                InstalledAppsFragment.this.wait();
                            }
                        } else {
                            return;
                        }
                    }

                    rootInfoUser = dataService.getUserAppRoot();
                    rootInfoSystem = dataService.getSystemAppRoot();
                    rootInfoApk = dataService.getApkRoot();

                    // Each root's document id is turned into a document URI and queried, giving
                    // the loaders a parent document for their child query.
                    Uri dUriUser = DocumentsContract.buildDocumentUri(
                            rootInfoUser.authority,
                            rootInfoUser.documentId);

                    dInfoUser = DocumentInfo.fromUri(activity.getContentResolver(), dUriUser);

                    Uri dUriSystem = DocumentsContract.buildDocumentUri(
                            rootInfoSystem.authority,
                            rootInfoSystem.documentId);

                    dInfoSystem = DocumentInfo.fromUri(activity.getContentResolver(), dUriSystem);

                    Uri dUriApk = DocumentsContract.buildDocumentUri(
                            rootInfoApk.authority,
                            rootInfoApk.documentId);

                    dInfoApk = DocumentInfo.fromUri(activity.getContentResolver(), dUriApk);

                    try {
                        // Fragment arguments cannot be set once state is saved, so the cache is
                        // skipped then; any failure here is ignored since the resolved roots are
                        // already in the fields.
                        if (!isStateSaved()) {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("infoUser", rootInfoUser);
                            bundle.putParcelable("infoSystem", rootInfoSystem);
                            bundle.putParcelable("infoApk", rootInfoApk);
                            bundle.putParcelable("dInfoUser", dInfoUser);
                            bundle.putParcelable("dInfoSystem", dInfoSystem);
                            bundle.putParcelable("dInfoApk", dInfoApk);

                            setArguments(bundle);
                        }
                    } catch (Exception ignored) {

                    }

                    // Hands off to the main thread, where the state, callbacks and first load are
                    // built.
                    handler.sendEmptyMessage(0);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Main-thread handler for message 0, sent once the roots are known; it holds the fragment
     * weakly so a queued message does not keep it reachable.
     */
    private static class LoadRootHandler extends Handler {

        private WeakReference<InstalledAppsFragment> ref;

        LoadRootHandler(InstalledAppsFragment ctx) {
            super();
            ref = new WeakReference<>(ctx);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                InstalledAppsFragment ctx = ref.get();
                // Runs only while the fragment still has a live activity; the order matters, since
                // the callbacks read state and onReload needs the callbacks.
                if(ctx != null && ctx.getActivity() != null && !ctx.getActivity().isFinishing()){

                    ctx.buildDefaultState();
                    ctx.buildCallbacks();
                    ctx.onReload();
                    ctx.tvAppCategory.setClickable(true);

                }

            }
        }
    }

    /**
     * Bottom menu for switching category: option 0 selects category 0, option 1 category 1 and
     * option 4 category 2; picking the current category does nothing and other options are
     * ignored.
     */
    private void popMenu(){

        BottomNaviDialog dialog = new BottomNaviDialog();
        dialog.setOnMenuItemClickListener(new BottomNaviDialog.OnMenuItemClickListener() {
            @Override
            public void onOption(int option) {
                switch (option){

                    case 0:
                        if(category != 0) {
                            // The category is set before onReload so the matching loader restarts,
                            // then the title follows.
                            category = 0;
                            onReload();
                            tvAppCategory.setText(R.string.user_app);
                        }
                        break;

                    case 1:
                        if(category != 1) {
                            category = 1;
                            onReload();
                            tvAppCategory.setText(R.string.system_app);

                        }
                        break;
                    case 4:
                        if(category != 2) {
                            category = 2;
                            onReload();
                            tvAppCategory.setText(R.string.section_apk_title);

                        }
                        break;

                        default:
                            break;
                }
            }
        });

        // The tag check keeps a second menu from opening while one is showing.
        if(getActivity().getSupportFragmentManager()
                .findFragmentByTag("tag_navi") == null) {
            dialog.show(getActivity().getSupportFragmentManager(), "tag_navi");
        }
    }

    /**
     * Slides the bar up into place from 64 dp below over 200 ms; returns early if the bar is not
     * GONE or the fragment has no context.
     */
    private void popNavi() {
        if (getContext() == null || llNavigationView.getVisibility() != View.GONE)
            return;

        llNavigationView.setTranslationY(StringUtils.dpToPx(getContext(), 64));
        llNavigationView.setVisibility(View.VISIBLE);

        // Starting the animation in a posted runnable lets the bar become visible at its offset
        // before it moves.
        llNavigationView.post(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator animator = ObjectAnimator.ofFloat(llNavigationView, "translationY",
                        StringUtils.dpToPx(getContext(), 64), 0).setDuration(200);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.start();
            }
        });
    }

    /**
     * Reverse slide down by 64 dp; the bar turns GONE only when the animation ends, which is what
     * lets popNavi show it again.
     */
    private void hideNavi() {
        if (getContext() == null || llNavigationView.getVisibility() != View.VISIBLE)
            return;

        ObjectAnimator animator = ObjectAnimator.ofFloat(llNavigationView, "translationY",
                0, StringUtils.dpToPx(getContext(), 64)).setDuration(200);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                llNavigationView.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    /**
     * Derives picker state from the activity's launch intent: action codes 1 open document, 2
     * create document, 3 get content, 4 open tree, and 6 for manage root or any other action.
     */
    private void buildDefaultState() {
        state = new BaseActivity.State();

        final Intent intent = getActivity().getIntent();
        final String action = intent.getAction();
        if (Intent.ACTION_OPEN_DOCUMENT.equals(action)) {
            state.action = 1;
        } else if (Intent.ACTION_CREATE_DOCUMENT.equals(action)) {
            state.action = 2;
        } else if (Intent.ACTION_GET_CONTENT.equals(action)) {
            state.action = 3;
        } else if (Intent.ACTION_OPEN_DOCUMENT_TREE.equals(action)) {
            state.action = 4;
        } else if ("android.provider.action.MANAGE_ROOT".equals(action)) {
            state.action = 6;
        } else {
            state.action = 6;
        }

        // Multiple selection is read from the intent only for codes 1 and 3, and code 3 is then
        // forced to true below.
        if (state.action == 1 || state.action == 3) {
            state.allowMultiple = intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        }

        if (state.action == 3 || state.action == 6) {
            // Allow requesting documents with arbitrary MIME type.
            state.acceptMimes = new String[] {"*/*"};
            state.allowMultiple = true;
        } else {
            // Other codes use the explicit MIME list when the intent has one, otherwise a
            // one-element array holding the intent's type.
            state.acceptMimes = intent.hasExtra(Intent.EXTRA_MIME_TYPES)
                    ? intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)
                    : new String[] {intent.getType()};
        }

        // Defaults to local-only unless the intent says otherwise; showAdvanced starts equal to
        // forceAdvanced.
        state.localOnly = intent.getBooleanExtra(Intent.EXTRA_LOCAL_ONLY, true);
        state.forceAdvanced = intent.getBooleanExtra("android.content.extra.SHOW_ADVANCED", false);
        state.showAdvanced = state.forceAdvanced;
    }

    /**
     * Creates one loader callback per category; each lists the children of its category's
     * top-level document in the state's sort order and replaces the adapter's data with the
     * rebuilt list.
     */
    private void buildCallbacks() {
        mCallbackUser = new LoaderManager.LoaderCallbacks<DirectoryResult>() {
            @Override
            public Loader<DirectoryResult> onCreateLoader(int id, Bundle args) {
                // The spinner shows from loader creation until onLoadFinished hides it.
                pbLoading.setVisibility(View.VISIBLE);
                final Uri childrenUri =
                        DocumentsContract.buildChildDocumentsUri(rootInfoUser.authority, dInfoUser.documentId);
                Uri uri = state.action == 5
                        ? DocumentsContract.setManageMode(childrenUri) : childrenUri;
                return new DirectoryLoader(
                        getContext(), 1, rootInfoUser, dInfoUser,
                        uri, state.userSortOrder);
            }

            @Override
            public void onLoadFinished(Loader<DirectoryResult> loader, DirectoryResult result) {

                if (getContext() == null && !isAdded())
                    return;
                userList.clear();
                final Cursor cursor = result.cursor;
                // A null cursor counts as zero rows, which yields an empty list and shows the
                // empty view.
                int count = cursor != null ? cursor.getCount() : 0;
                for (int position = 0; position < count; position++) {
                    cursor.moveToPosition(position);
                    DocumentInfo doc = DocumentInfo.fromDirectoryCursor(cursor);
                    // Entries whose summary equals this app's own package name are left out of the
                    // user list.
                    if (doc.summary.equals(getContext().getPackageName()))
                        continue;

                    FileWrap fileWrap = new FileWrap();
                    fileWrap.documentInfo = doc;
                    userList.add(fileWrap);
                    // Relinks the selection to the fresh wraps by document id. Example: selection
                    // [A_old, B_old]; new A removes index 0 and appends, giving [B_old, A_new];
                    // new B then matches index 0, giving [A_new, B_new]. Selected items missing
                    // from the result keep their old wraps.
                    if (isEditMode) {
                        for (int i = 0; i < selectDocuments.size(); i++) {
                            FileWrap sourceFileWrap = selectDocuments.get(i);
                            if (doc.documentId == null || !TextUtils.equals(sourceFileWrap.documentInfo.documentId, doc.documentId)) {
                                continue;
                            }
                            fileWrap.isSelected = true;
                            selectDocuments.remove(i);
                            selectDocuments.add(fileWrap);
                            break;
                        }
                    }
                }

                // The host is sent the relinked selection so it refers to the reloaded documents.
                if (isEditMode) {
                    if (getContext() != null && getContext() instanceof IOperate) {
                        ArrayList<DocumentInfo> list = new ArrayList<>();
                        for (FileWrap comment : selectDocuments) {
                            list.add(comment.documentInfo);
                        }
                        ((IOperate)getContext()).pick(list);
                    }
                }

                // The empty view follows the adapter's count once the new list is set.
                adapter.setDataSet(userList, false);
                pbLoading.setVisibility(View.GONE);
                if(adapter.getItemCount() == 0){
                    rlEmptyView.setVisibility(View.VISIBLE);
                }else{
                    rlEmptyView.setVisibility(View.GONE);
                }

            }

            @Override
            public void onLoaderReset(Loader<DirectoryResult> loader) {
            }
        };

        mCallbackSystem = new LoaderManager.LoaderCallbacks<DirectoryResult>() {
            @Override
            public Loader<DirectoryResult> onCreateLoader(int id, Bundle args) {
                pbLoading.setVisibility(View.VISIBLE);
                final Uri childrenUri =
                        DocumentsContract.buildChildDocumentsUri(rootInfoSystem.authority, dInfoSystem.documentId);
                Uri uri = state.action == 5
                        ? DocumentsContract.setManageMode(childrenUri) : childrenUri;
                return new DirectoryLoader(
                        getContext(), 1, rootInfoSystem, dInfoSystem, uri,
                        state.userSortOrder);
            }

            @Override
            public void onLoadFinished(Loader<DirectoryResult> loader, DirectoryResult result) {
                systemList.clear();
                final Cursor cursor = result.cursor;
                int count = cursor != null ? cursor.getCount() : 0;
                for (int position = 0; position < count; position++) {
                    cursor.moveToPosition(position);
                    DocumentInfo doc = DocumentInfo.fromDirectoryCursor(cursor);
                    // Same relinking as the user callback, but without the own-package filter.
                    if (isEditMode) {
                        FileWrap fileWrap = new FileWrap();
                        fileWrap.documentInfo = doc;
                        systemList.add(fileWrap);
                        for (int i = 0; i < selectDocuments.size(); i++) {
                            FileWrap sourceFileWrap = selectDocuments.get(i);
                            if (doc.documentId == null || !TextUtils.equals(sourceFileWrap.documentInfo.documentId, doc.documentId)) {
                                continue;
                            }
                            fileWrap.isSelected = true;
                            selectDocuments.remove(i);
                            selectDocuments.add(fileWrap);
                            break;
                        }
                    } else {
                        FileWrap fileWrap = new FileWrap();
                        fileWrap.documentInfo = doc;
                        systemList.add(fileWrap);
                    }
                }

                if (isEditMode) {
                    if (getContext() != null && getContext() instanceof IOperate) {
                        ArrayList<DocumentInfo> list = new ArrayList<>();
                        for (FileWrap comment : selectDocuments) {
                            list.add(comment.documentInfo);
                        }
                        ((IOperate)getContext()).pick(list);
                    }
                }

                adapter.setDataSet(systemList, false);
                pbLoading.setVisibility(View.GONE);
                if(adapter.getItemCount() == 0){
                    rlEmptyView.setVisibility(View.VISIBLE);
                }else{
                    rlEmptyView.setVisibility(View.GONE);
                }

            }

            @Override
            public void onLoaderReset(Loader<DirectoryResult> loader) {
            }
        };

        mCallbackApk = new LoaderManager.LoaderCallbacks<DirectoryResult>() {
            @Override
            public Loader<DirectoryResult> onCreateLoader(int id, Bundle args) {

                pbLoading.setVisibility(View.VISIBLE);
                final Uri childrenUri =
                        DocumentsContract.buildChildDocumentsUri(rootInfoApk.authority, dInfoApk.documentId);
                Uri uri = state.action == 5
                        ? DocumentsContract.setManageMode(childrenUri) : childrenUri;
                return new DirectoryLoader(
                        getContext(), 1, rootInfoApk, dInfoApk, uri,
                        state.userSortOrder);
            }

            @Override
            public void onLoadFinished(Loader<DirectoryResult> loader, DirectoryResult result) {
                apkList.clear();
                final Cursor cursor = result.cursor;
                int count = cursor != null ? cursor.getCount() : 0;
                for (int position = 0; position < count; position++) {
                    cursor.moveToPosition(position);
                    DocumentInfo doc = DocumentInfo.fromDirectoryCursor(cursor);
                    // Same as the system callback; the only difference is the true flag passed to
                    // setDataSet.
                    if (isEditMode) {
                        FileWrap fileWrap = new FileWrap();
                        fileWrap.documentInfo = doc;
                        apkList.add(fileWrap);
                        for (int i = 0; i < selectDocuments.size(); i++) {
                            FileWrap sourceFileWrap = selectDocuments.get(i);
                            if (doc.documentId == null || !TextUtils.equals(sourceFileWrap.documentInfo.documentId, doc.documentId)) {
                                continue;
                            }
                            fileWrap.isSelected = true;
                            selectDocuments.remove(i);
                            selectDocuments.add(fileWrap);
                            break;
                        }
                    } else {
                        FileWrap fileWrap = new FileWrap();
                        fileWrap.documentInfo = doc;
                        apkList.add(fileWrap);
                    }
                }

                if (isEditMode) {
                    if (getContext() != null && getContext() instanceof IOperate) {
                        ArrayList<DocumentInfo> list = new ArrayList<>();
                        for (FileWrap comment : selectDocuments) {
                            list.add(comment.documentInfo);
                        }
                        ((IOperate)getContext()).pick(list);
                    }
                }

                adapter.setDataSet(apkList, true);
                pbLoading.setVisibility(View.GONE);
                if(adapter.getItemCount() == 0){
                    rlEmptyView.setVisibility(View.VISIBLE);
                }else{
                    rlEmptyView.setVisibility(View.GONE);
                }


            }

            @Override
            public void onLoaderReset(Loader<DirectoryResult> loader) {

            }
        };

    }

    /**
     * Enables the actions when isEnabled is true; Uninstall is never enabled in the system-app
     * category, and Properties also needs exactly one selected item. Each text color mirrors its
     * button's enabled state.
     */
    private void changeNavigationState(boolean isEnabled){
        tvUninstall.setEnabled(isEnabled && category != 1);
        tvBackup.setEnabled(isEnabled);
        tvProperties.setEnabled(selectDocuments.size() == 1 && isEnabled);
        tvShare.setEnabled(isEnabled);
        tvMore.setEnabled(isEnabled);
        tvStop.setEnabled(isEnabled);


        // Example: two user apps selected gives Uninstall, Backup, Share, More and Stop enabled
        // and Properties disabled.
        tvUninstall.setTextColor(getResources().getColor(
                isEnabled && category != 1 ? R.color.v6_grey_level3_color : R.color.disable_task_manager_text_color));

        tvBackup.setTextColor(getResources().getColor(
                isEnabled ? R.color.v6_grey_level3_color : R.color.disable_task_manager_text_color));

        tvProperties.setTextColor(getResources().getColor(
                selectDocuments.size() == 1 && isEnabled ? R.color.v6_grey_level3_color : R.color.disable_task_manager_text_color));

        tvShare.setTextColor(getResources().getColor(
                isEnabled ? R.color.v6_grey_level3_color : R.color.disable_task_manager_text_color));

        tvMore.setTextColor(getResources().getColor(
                isEnabled ? R.color.v6_grey_level3_color : R.color.disable_task_manager_text_color));

        tvStop.setTextColor(getResources().getColor(
                isEnabled ? R.color.v6_grey_level3_color : R.color.disable_task_manager_text_color));

    }

    /**
     * Deletes each selected document through the content resolver when at most five are selected;
     * six or more only show the limit toast and delete nothing.
     */
    private void onUninstall() {
        if (getActivity() == null || selectDocuments.isEmpty())
            return;

        if (selectDocuments.size() > 5){
            ToastUtil.showToast(getContext(), getString(R.string.uninstall_limit));
        } else {
            for (FileWrap wrap: selectDocuments) {
                DocumentInfo info = wrap.documentInfo;
                DocumentsContract.deleteDocument(getActivity().getContentResolver(), info.derivedUri);
            }
        }
    }

    /**
     * Restarts the current category's loader (ids 14, 15, 16 on the activity's LoaderManager);
     * restarting drops the previous loader with that id so the list is read again. Other category
     * values do nothing.
     */
    private void onReload(){
        if (getActivity() == null || getActivity().isFinishing())
            return;

        switch (category){
            case 0:
                getActivity().getLoaderManager().restartLoader(14, null, mCallbackUser);
                break;

            case 1:
                getActivity().getLoaderManager().restartLoader(15, null, mCallbackSystem);
                break;

            case 2:
                getActivity().getLoaderManager().restartLoader(16, null, mCallbackApk);
                break;

                default:
                    break;
        }
    }

    /**
     * Passes a non-empty deletion request to the host with a completion callback; null or empty
     * lists and a finishing or missing activity are ignored.
     */
    @Override
    public void delete(List<DocumentInfo> list, boolean isStopFirst) {
        if (getActivity() != null && !getActivity().isFinishing()
                && list != null && list.size() > 0) {
            if (getContext() instanceof IOperate) {
                ((IOperate)getContext()).onDeleteFilesRequested(list, new OperateCallback() {
                    @Override
                    public void callback() {
                        // When the host reports completion, only the APK category, and only while
                        // the fragment is still added, leaves host edit mode and reloads; the app
                        // categories are not refreshed here.
                        if (InstalledAppsFragment.this != null && InstalledAppsFragment.this.isAdded()
                                && category == 2) {
                            quitEditMode();
                            onReload();
                        }
                    }
                }, isStopFirst);
            }
        }
    }
}
