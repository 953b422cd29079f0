/*
 * Drives the file manager's home screen: a drawer with about, FTP and settings entries, a list of
 * fixed function tiles followed by one native ad slot and a feed of recent documents, storage-root
 * cards, and a storage-permission prompt. On first view creation it builds the tiles and resolves
 * the primary storage root on a background thread that waits for the host's data service. It then
 * posts messages to MainServiceBindHandler, which restarts loader 21 for the document feed,
 * rebuilds the list, or refreshes storage roots. Selection, deletion and edit mode go through the
 * hosting context as IOperate. Ads are requested in priority-list order, moving to the next entry
 * on failure.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.lock.transfer.explorer.folder.manager.file.filemanager.FMApplication;
import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.AboutActivity;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.BaseActivity;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.FTPServerActivity;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.SettingActivity;
import app.lock.transfer.explorer.folder.manager.file.filemanager.adapter.FileLogAdapter;
import app.lock.transfer.explorer.folder.manager.file.filemanager.adapter.MainAdapter;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DirectoryResult;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DocumentInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.FileWrap;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.MainAdBean;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.MainFunctionBean;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.MainFunctionBeanImpl;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.RootInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.IFragmentBack;
import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.IFragmentCopy;
import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.IFragmentCut;
import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.IFragmentDelete;
import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.IFragmentEditMode;
import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.IOperate;
import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.OperateCallback;
import app.lock.transfer.explorer.folder.manager.file.filemanager.loader.FileTreeLoader;
import app.lock.transfer.explorer.folder.manager.file.filemanager.manager.FileLogDataHelper;
import app.lock.transfer.explorer.folder.manager.file.filemanager.provider.DocumentsContract;
import app.lock.transfer.explorer.folder.manager.file.filemanager.service.FDataService;
import app.lock.transfer.explorer.folder.manager.file.filemanager.provider.ContentProviderClientCompat;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.FlurryUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.IoUtils;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.PermissionUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.RootsCache;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.TestDeviceManager;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.ToastUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog.PermissionSettingGuideDialog;

import com.common.sdk.base.manager.AdPriorityManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pub.devrel.easypermissions.EasyPermissions;

public class MainFragment extends BaseFragment implements View.OnClickListener, IFragmentBack, IFragmentCopy,
        IFragmentCut, IFragmentDelete, IFragmentEditMode, EasyPermissions.PermissionCallbacks {
    /**
     * Authority of the external-storage documents provider; used both to build the roots URI
     * queried in refreshMainRoots and to tell RootsCache which provider to refresh after media or
     * permission changes.
     */
    private static final String EXTERNAL_STORAGE_PROVIDER_AUTHORITY =
            "app.lock.transfer.explorer.folder.manager.file.filemanager.externalstorage.documents";

    private View ll_about;
    private View ll_FTP;
    private View main_more;

    private View cv_note_missing_permissions;
    private DrawerLayout dl;
    private MainAdapter mainAdapter = null;
    private List<MainFunctionBeanImpl> functionBeans = new ArrayList<>();
    /**
     * Recent documents from the last loader result, each paired with its parent path; cleared and
     * refilled in onLoadFinished, pruned after deletes, and classified into list entries by
     * reloadDInfos.
     */
    private List<DocumentInfoWrap> dInfos = new ArrayList();

    /**
     * Callbacks for loader 21; rebuilt by buildLoaderCallbacks, so each new instance captures the
     * rootInfo current at that moment.
     */
    private LoaderManager.LoaderCallbacks<DirectoryResult> fileLogCallback;

    private MainServiceBindHandler handler;

    /**
     * Files currently selected in edit mode, in click order; each entry's isSelected flag mirrors
     * membership, and quitEditMode resets both.
     */
    private List<FileWrap> selectFiles = new ArrayList();

    /**
     * True only for the onCreateView call that inflated root, so the following onResume skips
     * everyLoad because init has already started loading.
     */
    private boolean isFirstLoad;
    private ArrayList<RootInfo> rootInfos = new ArrayList();
    /**
     * Primary storage root; comes from the arguments on recreation or from loadRootRunnable, and
     * stays null until then, which is what everyLoad checks to decide whether to start the lookup
     * again.
     */
    private RootInfo rootInfo;
    private boolean isEditMode = false;

    private BaseActivity.State state;
    private DocumentInfo documentInfo;
    /**
     * Held while polling for the primary root so only one lookup thread polls at a time; a second
     * thread that gets in afterwards finds rootInfo already set and skips the loop.
     */
    private final Object lockGetRootInfo = new Object();
    /**
     * Inflated layout kept across view destruction; onCreateView reuses it instead of inflating
     * and initialising again.
     */
    private View root;
    private View setting_white_layout;

    public static MainFragment getInstance() {
        return new MainFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryUtil.flurryInterface("MainFragment");
        handler = new MainServiceBindHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the cached root means init runs once per fragment instance, so the tiles are not
        // added to functionBeans a second time.
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_main, container, false);
            init();

            isFirstLoad = true;
        } else {
            isFirstLoad = false;
        }

        // Registered on every view creation and paired with the unregister in onDestroyView; the
        // file data scheme is needed because media mount and eject broadcasts carry a file URI,
        // and a filter without it would not match them.
        if (getActivity() != null) {
            IntentFilter sdFilter = new IntentFilter();
            sdFilter.addAction(Intent.ACTION_MEDIA_EJECT);
            sdFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            sdFilter.addDataScheme("file");
            getActivity().registerReceiver(sdReceiver, sdFilter);
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume after inflation, init has already started the root lookup and the
        // loads, so they are not repeated here.
        if (!isFirstLoad) {
            everyLoad();
        }
        mainAdapter.setFirst(true);


        String[] bodyPermissions = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        // The warning card stays visible while either the read or the write storage permission is
        // missing, so it disappears once the user grants both in system settings and returns.
        if (!EasyPermissions.hasPermissions(getContext(), bodyPermissions)) {
            cv_note_missing_permissions.setVisibility(View.VISIBLE);

        } else {
            cv_note_missing_permissions.setVisibility(View.GONE);
        }
    }

    /**
     * 每次load的方法
     */
    private void everyLoad() {
        if (getActivity() != null) {
            // Without a root, the background lookup is started again and posts the log update
            // itself once a root is found; with a root, the feed is reloaded only when loader 21
            // does not exist yet.
            if (rootInfo == null) {
                new Thread(loadRootRunnable).start();
            } else {
                if (getActivity().getLoaderManager().getLoader(21) == null) {
                    handler.sendEmptyMessage(MainServiceBindHandler.MSG_UPDATE_LOGS);
                }
            }
        }
        // Storage roots are refreshed on every call, whichever branch ran, so the cards reflect
        // media mounted or removed while the fragment was paused.
        handler.sendEmptyMessage(MainServiceBindHandler.MSG_RELOAD_ROOT);
    }

    @Override
    public void onClick(View view) {
        // Drawer entries act only while the drawer is open: the click closes the drawer first and
        // starts the target activity only if the host is still alive.
        switch (view.getId()) {
            case R.id.ll_about:
                if (dl.isDrawerOpen(Gravity.START)) {
                    dl.closeDrawer(Gravity.START);
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        Intent intent = new Intent(getActivity(), AboutActivity.class);
                        getActivity().startActivity(intent);
                    }
                }
                break;
            case R.id.ll_ftp:
                if (dl.isDrawerOpen(Gravity.START)) {
                    dl.closeDrawer(Gravity.START);
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        Intent intent = new Intent(getActivity(), FTPServerActivity.class);
                        getActivity().startActivity(intent);
                    }
                }
                break;
            // The menu button toggles the drawer; before opening it, the host is asked to leave
            // edit mode, so the selection state does not stay active behind the drawer.
            case R.id.main_more:
                if (dl.isDrawerOpen(Gravity.START)) {
                    dl.closeDrawer(Gravity.START);
                } else {
                    if (getActivity() != null && !getActivity().isFinishing() && isEditMode && getContext() != null && getContext() instanceof IOperate) {
                        IOperate operate = (IOperate) getContext();
                        operate.wantQuitEditMode(this);
                    }
                    dl.openDrawer(Gravity.START);
                }
                break;
            // Unlike the other drawer entries, settings opens without checking whether the drawer
            // is open or the host is finishing.
            case R.id.setting_white_layout:
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
                dl.closeDrawer(Gravity.START);
                break;
        }
    }

    /**
     * Returns true when back was consumed, first by leaving edit mode through the host and
     * otherwise by closing an open drawer; false lets the host handle back normally.
     */
    @Override
    public boolean onBackListener() {
        if (isEditMode) {
            if (getActivity() != null && !getActivity().isFinishing() && isEditMode && getContext() != null && getContext() instanceof IOperate) {
                IOperate operate = (IOperate) getContext();
                operate.wantQuitEditMode(this);
            }
            return true;
        } else {
            if (dl.isDrawerOpen(Gravity.START)) {
                dl.closeDrawer(Gravity.START);
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public void onDestroyView() {
        // unregisterReceiver throws if the receiver is not registered; the exception is swallowed
        // so teardown always reaches super.onDestroyView.
        try {
            if (getActivity() != null) {
                getActivity().unregisterReceiver(sdReceiver);
            }
        } catch (Exception e) {
        }
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        // When the fragment stops during edit mode, the host is asked through closeAllWindow to
        // close its windows; isEditMode itself is not changed here.
        if (getActivity() != null && !getActivity().isFinishing() && isEditMode && getContext() != null && getContext() instanceof IOperate) {
            IOperate operate = (IOperate) getContext();
            operate.closeAllWindow(this);
        }
        super.onStop();
    }

    /**
     * Handles the guide dialog shown when the overlay permission is missing: OK sends the user to
     * the permission request and logs the grant choice, while cancel only logs.
     */
    private PermissionSettingGuideDialog.DialogCallback dialogCallback = new PermissionSettingGuideDialog.DialogCallback() {
        @Override
        public void onOkClick() {
            PermissionUtil.requestAlertWindowPermission(getActivity());
            FlurryUtil.flurryPopupWindowPermission("grant");
        }

        @Override
        public void onCancel() {

            FlurryUtil.flurryPopupWindowPermission("cancel");
        }
    };

    /**
     * Runs on a plain background thread: it waits for the data service, polls it once a second for
     * the primary root, then stores the root in the adapter and the arguments and leaves UI work
     * to the handler via messages.
     */
    private Runnable loadRootRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                final Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    // The fragment's monitor is held so that wait() may be called; wait releases
                    // it, letting another lookup thread enter, and this loop only continues after
                    // the thread is notified, interrupted or woken spuriously.
                    synchronized (MainFragment.this) {
                        FDataService FDataService = null;
                        // Wait until the hosting activity has bound the data service
                        while (FDataService == null) {
                            // If the host does not implement IOperate there is no way to obtain
                            // the service, so the thread ends without a root.
                            if (getContext() instanceof IOperate) {
                                IOperate iOperate = (IOperate) getContext();
                                FDataService = iOperate.getDataService(MainFragment.this);
                                if (FDataService == null) {
                                    MainFragment.this.wait();
                                }
                            } else {
                                return;
                            }
                        }

                        // Each attempt sleeps one second first, so a root that becomes available
                        // at the third poll arrives after about three seconds; the loop also ends
                        // when the activity finishes or the fragment is detached, leaving rootInfo
                        // null.
                        synchronized (lockGetRootInfo) {
                            while (rootInfo == null && getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                                try {
                                    TimeUnit.SECONDS.sleep(1);
                                } catch (Exception e) {
                                }
                                rootInfo = FDataService.getPrimaryRoot();
                            }
                        }

                        // Storage cards are refreshed whether or not a root was found.
                        handler.sendEmptyMessage(MainServiceBindHandler.MSG_RELOAD_ROOT);

                        if (rootInfo != null) {
                            mainAdapter.setPrimaryRoot(rootInfo);
                            // The root's document URI is resolved into a DocumentInfo through the
                            // content resolver, on this background thread.
                            final Uri childUri = DocumentsContract.buildDocumentUri(rootInfo.authority, rootInfo.documentId);
                            documentInfo = DocumentInfo.fromUri(activity.getContentResolver(), childUri);
                            try {
                                // setArguments is refused once state has been saved, hence the
                                // check and the catch; the saved arguments let initData skip the
                                // lookup when the fragment is recreated.
                                if (!isStateSaved()) {
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("rootInfo", rootInfo);
                                    bundle.putParcelable("documentInfo", documentInfo);
                                    setArguments(bundle);
                                }
                            } catch (Exception e) {
                            }
                            // The handler builds loader callbacks with the new root and restarts
                            // loader 21 on the handler's thread.
                            handler.sendEmptyMessage(MainServiceBindHandler.MSG_UPDATE_LOGS);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Both media eject and media mount refresh the cached roots for the storage provider and then
     * the storage cards; other actions are ignored.
     */
    private BroadcastReceiver sdReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(Intent.ACTION_MEDIA_EJECT)) {
                RootsCache.updateRoots(context, EXTERNAL_STORAGE_PROVIDER_AUTHORITY);
                handler.sendEmptyMessage(MainServiceBindHandler.MSG_RELOAD_ROOT);
            } else if (action != null && action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                RootsCache.updateRoots(context, EXTERNAL_STORAGE_PROVIDER_AUTHORITY);
                handler.sendEmptyMessage(MainServiceBindHandler.MSG_RELOAD_ROOT);
            }
        }
    };

    /**
     * Order matters: the views and the adapter must exist before initData adds tiles and sets the
     * ad position, and initAdModel must fill priorityList before getPriorityAd reads it.
     */
    private void init() {
        initView();
        initData();
        initAdModel();
        getPriorityAd();
    }

    private void initView() {
        dl = root.findViewById(R.id.dl);
        main_more = root.findViewById(R.id.main_more);
        ll_about = root.findViewById(R.id.ll_about);
        ll_FTP = root.findViewById(R.id.ll_ftp);

        main_more.setOnClickListener(this);
        ll_about.setOnClickListener(this);
        ll_FTP.setOnClickListener(this);

        setting_white_layout = root.findViewById(R.id.setting_white_layout);
        setting_white_layout.setOnClickListener(this);

        cv_note_missing_permissions = root.findViewById(R.id.cv_note_missing_permissions);
        RecyclerView rv_main = root.findViewById(R.id.rv_main);
        // The adapter is built on functionBeans, the list that reloadDInfos(true) later extends
        // and that the ad listener reads at the ad position.
        mainAdapter = new MainAdapter(getContext(), functionBeans);
        // A click on a log entry toggles its selection; the first click enters edit mode through
        // the host, and every click sends the host the full current selection as DocumentInfo
        // objects. A missing file only shows a toast and changes nothing.
        mainAdapter.setOnItemClickListener(new FileLogAdapter.OnItemClickListener() {
            @Override
            public void onClick(FileWrap fileWrap) {
                File file = new File(fileWrap.documentInfo.path);
                if (!file.exists()) {
                    ToastUtil.showToast(getContext(), getString(R.string.file_can_not_be_found));
                } else {
                    if (!isEditMode && getContext() != null && getContext() instanceof IOperate) {
                        IOperate operate = (IOperate) getContext();
                        operate.wantEnterEditMode(MainFragment.this);
                    }
                    isEditMode = true;
                    fileWrap.isSelected = !fileWrap.isSelected;
                    if (fileWrap.isSelected) {
                        selectFiles.add(fileWrap);
                    } else {
                        selectFiles.remove(fileWrap);
                    }
                    if (getContext() != null && getContext() instanceof IOperate) {
                        IOperate operate = (IOperate) getContext();
                        ArrayList<DocumentInfo> info = new ArrayList<>();
                        for (FileWrap fileWrap1 : selectFiles) {
                            info.add(fileWrap1.documentInfo);
                        }
                        operate.pick(info);
                    }
                }
            }
        });
        // Reload leaves edit mode, removes every entry after the ad slot and restarts loader 21;
        // if no load has run yet, the callbacks are built here, using whatever rootInfo holds at
        // that time.
        mainAdapter.setOnReloadLogsListener(new MainAdapter.OnReloadLogsListener() {
            @Override
            public void onReload() {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (getActivity() instanceof IOperate) {
                        IOperate operate = (IOperate) getActivity();
                        operate.wantQuitEditMode(MainFragment.this);
                    }
                    mainAdapter.deleteRange(mainAdapter.getAdPosition() + 1, mainAdapter.getItemCount());
                    if (fileLogCallback == null) {
                        buildLoaderCallbacks(rootInfo);
                    }
                    getActivity().getLoaderManager().restartLoader(21, null, fileLogCallback);
                }
            }
        });
        rv_main.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_main.setAdapter(mainAdapter);

        cv_note_missing_permissions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPermissions();
            }
        });

        // Requests storage permissions as soon as the view is built; the card click above repeats
        // the request.
        getPermissions();
    }

    private void initData() {
        // Fixed tiles come first, in the order types 1, 0, 3, then the ad bean; with these four
        // entries the ad position is 3 and document entries start at index 4.
        MainFunctionBean mainFilterBean = new MainFunctionBean();
        mainFilterBean.setFunctionType(1);
        functionBeans.add(mainFilterBean);

        MainFunctionBean mainFileBean = new MainFunctionBean();
        mainFileBean.setFunctionType(0);
        functionBeans.add(mainFileBean);

        MainFunctionBean mainPhotosBean = new MainFunctionBean();
        mainPhotosBean.setFunctionType(3);
        functionBeans.add(mainPhotosBean);

        MainAdBean mainAdBean = new MainAdBean();
        functionBeans.add(mainAdBean);
        mainAdapter.setAdPosition(functionBeans.size()-1);

        // Arguments restored from an earlier run supply the root and document, so the lookup
        // thread is skipped and the loads are posted directly.
        buildDefaultState();
        Bundle bundle = getArguments();
        if (bundle != null) {
            rootInfo = bundle.getParcelable("rootInfo");
            documentInfo = bundle.getParcelable("documentInfo");
        }
        if (rootInfo == null) {
            new Thread(loadRootRunnable).start();
        } else {
            handler.sendEmptyMessage(MainServiceBindHandler.MSG_UPDATE_LOGS);
            handler.sendEmptyMessage(MainServiceBindHandler.MSG_RELOAD_ROOT);
        }
    }

    private void getPermissions() {
        String[] bodyPermissions = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        // Request code 10086 is what reaches the EasyPermissions callbacks below; nothing is
        // requested when both permissions are already held.
        if (!EasyPermissions.hasPermissions(getContext(), bodyPermissions)) {
            EasyPermissions.requestPermissions(this, getContext().getString(R.string.tip_permissions_read_memot),
                    10086, bodyPermissions);
        }
    }

    /**
     * Maps the host activity's intent action to numeric codes: open 1, create 2, get content 3,
     * open tree 4, and 6 for both the manage-root action and any other action.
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

        // Example: for ACTION_GET_CONTENT the action is 3, so allowMultiple is first read from the
        // extra and then forced to true with all MIME types accepted; for ACTION_OPEN_DOCUMENT the
        // extra's value stands and the MIME types come from EXTRA_MIME_TYPES or from the intent
        // type.
        if (state.action == 1 || state.action == 3) {
            state.allowMultiple = intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        }

        if (state.action == 3 || state.action == 6) {
            state.acceptMimes = new String[]{"*/*"};
            state.allowMultiple = true;
        } else {
            if (intent.hasExtra(Intent.EXTRA_MIME_TYPES)) {
                state.acceptMimes = intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES);
            } else {
                state.acceptMimes = new String[]{intent.getType()};
            }
        }

        // Local-only defaults to true when the extra is absent, and showAdvanced simply mirrors
        // the forced flag.
        state.localOnly = intent.getBooleanExtra(Intent.EXTRA_LOCAL_ONLY, true);

        state.forceAdvanced = intent.getBooleanExtra("android.content.extra.SHOW_ADVANCED", false);

        state.showAdvanced = state.forceAdvanced;
    }

    /**
     * Index into priorityList of the ad source being tried; getPriorityAd resets it to 0 and
     * AdmobAdListener advances it on each failure.
     */
    private int currentIndex = 0;

    private List<String> priorityList;
    //facebook刷新间隔
    private long mLastRefreshFB = 0;
    //admob刷新间隔
    private long mLastRefreshAdmob = 0;

    private void getPriorityAd() {
        currentIndex = 0;
        selectMode(currentIndex);
    }

    /**
     * Tries the ad source at the given index; an index past the end of the list, or a list that
     * was never set, stops the chain without loading anything.
     */
    private void selectMode(int mode) {
        try {
            if (mode >= priorityList.size()) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        String adType = "admob";
        try {
            try {
                adType = priorityList.get(mode);
            } catch (Exception e) {
            }
            if ("facebook".equalsIgnoreCase(adType)) {
                if (System.currentTimeMillis() - mLastRefreshFB > 600000L) {
                    mLastRefreshFB = System.currentTimeMillis();
                }
            } else if ("admob".equalsIgnoreCase(adType)) {
                // Admob requests are throttled to one per two minutes (120000 ms), so a call 90
                // seconds after the last request loads nothing; the timestamp is set when the
                // request is issued, not when it succeeds.
                if (System.currentTimeMillis() - mLastRefreshAdmob > 120000L) {
                    loadAdmobNativeAd();
                    mLastRefreshAdmob = System.currentTimeMillis();
                }
            } else if (!"none".equalsIgnoreCase(adType)
                    && System.currentTimeMillis() - mLastRefreshAdmob > 600000L) {
                // Any source other than the named ones and "none" also loads an Admob ad, but with
                // a ten-minute gap (600000 ms) and sharing the Admob timestamp.
                loadAdmobNativeAd();
                mLastRefreshAdmob = System.currentTimeMillis();
            }
        } catch (Exception e) {
        }
    }

    UnifiedNativeAd admobNativeAd;

    /**
     * Results arrive asynchronously through the two static listeners, which hold the fragment
     * weakly, so a pending request does not keep it alive.
     */
    private void loadAdmobNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(getContext().getApplicationContext(),
                "ca-app-pub-0000000000000000/0000000000");
        builder.forUnifiedNativeAd(new AdmobNativeListener(this));
        AdLoader adLoader = builder.withAdListener(new AdmobAdListener(this)).build();
        adLoader.loadAd(TestDeviceManager.getAdRequestBuilder().build());
    }

    @Override
    public void delete(final List<DocumentInfo> d, boolean isForced) {
        // Null or empty lists and a gone host return early; the list is copied so the callback
        // sees the entries as they were at request time even if the caller's list changes.
        if (getActivity() == null || getActivity().isFinishing() || d == null || d.size() <= 0) {
            return;
        }
        final List<DocumentInfo> d1 = new ArrayList<DocumentInfo>(d);
        if (getContext() instanceof IOperate) {
            IOperate iOperate = (IOperate) getContext();
            // The host performs the deletion and calls back afterwards; only then are matching
            // documents dropped from dInfos by documentId and the list rebuilt through
            // MSG_UPDATE_LIST.
            iOperate.onDeleteFilesRequested(d1, new OperateCallback() {
                @Override
                public void callback() {
                    mainAdapter.setLoadFinished(false);
                    if (getActivity() != null && isAdded()) {
                        for (int i = 0; i < d1.size(); i++) {
                            for (int j = 0; j < dInfos.size(); j++) {
                                if (dInfos.get(j).info.documentId.equals(d1.get(i).documentId)) {
                                    dInfos.remove(j);
                                }
                            }
                        }

                        handler.sendEmptyMessage(MainServiceBindHandler.MSG_UPDATE_LIST);
                    }
                }
            }, isForced);
        }
    }


    /**
     * Queries the external-storage provider's roots on the calling thread, keeping primary storage
     * roots and secondary storage roots; any failure ends the scan and returns what was collected
     * so far, possibly an empty list.
     */
    private List<RootInfo> refreshMainRoots() {
        List<RootInfo> rootInfos = new ArrayList<RootInfo>();
        final Uri rootUri = DocumentsContract.buildRootsUri(EXTERNAL_STORAGE_PROVIDER_AUTHORITY);
        ContentProviderClient client = null;
        Cursor cursor = null;
        try {
            client = FMApplication.acquireUnstableProviderOrThrow(
                    getContext().getContentResolver(), EXTERNAL_STORAGE_PROVIDER_AUTHORITY);
            cursor = client.query(rootUri, null, null, null, null);
            while (cursor.moveToNext()) {
                final RootInfo root = RootInfo.fromRootsCursor(EXTERNAL_STORAGE_PROVIDER_AUTHORITY, cursor);
                if (root.isStorage() && !root.isSecondaryStorage()) {
                    rootInfos.add(root);
                }
                if (root.isSecondaryStorage()) {
                    rootInfos.add(root);
                }
            }
        } catch (Exception e) {
        } finally {
            // The cursor and the provider client are released whether or not the query succeeded.
            IoUtils.closeQuietly(cursor);
            ContentProviderClientCompat.releaseQuietly(client);
        }
        return rootInfos;
    }

    //Admob
    private void initAdModel() {
        initAd();
    }

    /**
     * Falls back to a single admob entry when the priority manager fails or returns nothing, so
     * selectMode always has at least one source.
     */
    private void initAd() {
        try {
            priorityList = AdPriorityManager.getInstance().getPriorityList("HOME_PAGE", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (priorityList == null || priorityList.size() == 0) {
            priorityList = new ArrayList<>();
            priorityList.add("admob");
        }
    }

    /**
     * Removes every entry after the ad slot, then appends the classified documents; the true path
     * adds straight to functionBeans and refreshes the whole adapter, while the false path goes
     * through the adapter's addAll. Either way the adapter is then marked as finished loading.
     */
    private void reloadDInfos(boolean isFirst) {
        mainAdapter.deleteRange(mainAdapter.getAdPosition() + 1, mainAdapter.getItemCount());
        if (isFirst) {
            List data = FileLogDataHelper.classifyDocuments(dInfos);
            functionBeans.addAll(data);
            mainAdapter.notifyDataSetChanged();
        } else {
            mainAdapter.addAll(FileLogDataHelper.classifyDocuments(dInfos));
        }
        mainAdapter.setLoadFinished(true);
    }

    /**
     * Static, with a weak reference, so queued messages do not keep a destroyed fragment alive;
     * messages are dropped once the fragment is collected or its activity is finishing.
     */
    public static class MainServiceBindHandler extends Handler {

        /**
         * The case labels below use these values as literals, so changing a constant requires
         * changing the matching case.
         */
        private static final int MSG_RELOAD_ROOT = 2;
        private static final int MSG_UPDATE_LIST = 1;
        private static final int MSG_UPDATE_LOGS = 0;
        private WeakReference<MainFragment> ref;

        MainServiceBindHandler(MainFragment mainFragment) {
            this.ref = new WeakReference(mainFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MainFragment fragment = (MainFragment) this.ref.get();
            if (fragment != null) {
                Activity activity = fragment.getActivity();
                if (activity != null && !activity.isFinishing()) {
                    switch (msg.what) {
                        // Callbacks are rebuilt on each log update so the loader is created with
                        // the current rootInfo.
                        case 0:
                            fragment.buildLoaderCallbacks(fragment.rootInfo);
                            activity.getLoaderManager().restartLoader(21, null, fragment.fileLogCallback);
                            return;
                        case 1:
                            ((MainFragment) this.ref.get()).reloadDInfos(true);
                            ((MainFragment) this.ref.get()).mainAdapter.setLoadFinished(true);
                            return;
                        case 2:
                            // The root query runs on the handler's thread before the storage cards
                            // are updated.
                            List<RootInfo> roots = ((MainFragment) this.ref.get()).refreshMainRoots();
                            if (fragment.mainAdapter != null) {
                                fragment.mainAdapter.refreshStorageRoot(roots);
                                return;
                            }
                            return;
                        default:
                            return;
                    }
                }
            }
        }
    }


    /**
     * Loader creation hands FileTreeLoader the captured root; onLoadFinished replaces dInfos with
     * the cursor rows and appends them through reloadDInfos(false), and onLoaderReset does
     * nothing.
     */
    private void buildLoaderCallbacks(final RootInfo rootPrimary) {
        this.fileLogCallback = new LoaderManager.LoaderCallbacks<DirectoryResult>() {
            @Override
            public Loader<DirectoryResult> onCreateLoader(int index, Bundle args) {
                return new FileTreeLoader(MainFragment.this.getContext(), rootPrimary);
            }

            @Override
            public void onLoadFinished(Loader<DirectoryResult> loader, DirectoryResult result) {
                MainFragment.this.dInfos.clear();
                Cursor cursor = result.cursor;
                // A null cursor counts as zero rows, which clears dInfos and leaves only the fixed
                // entries after the rebuild.
                int size = cursor == null ? 0 : cursor.getCount();
                for (int j = 0; j < size; j++) {
                    cursor.moveToPosition(j);
                    DocumentInfo documentInfo = DocumentInfo.fromDirectoryCursor(cursor);
                    // The fm_parent_path column is looked up by name for each row and stored
                    // beside the document.
                    String packangPath = cursor.getString(cursor.getColumnIndex("fm_parent_path"));
                    // Documents whose modification time lies in the future are dropped; one dated
                    // exactly now is kept.
                    if (documentInfo.lastModified <= System.currentTimeMillis()) {
                        MainFragment.this.dInfos.add(new DocumentInfoWrap(documentInfo, packangPath));
                    }
                }
                MainFragment.this.reloadDInfos(false);
            }

            @Override
            public void onLoaderReset(Loader<DirectoryResult> loader) {
            }
        };
    }

    /**
     * Clears every selection flag before emptying selectFiles, tells the host the selection is now
     * empty, and redraws all rows.
     */
    @Override
    public void quitEditMode() {
        isEditMode = false;
        for (FileWrap fileWrap : selectFiles) {
            fileWrap.isSelected = false;
        }
        selectFiles.clear();
        if (getContext() != null && getContext() instanceof IOperate) {
            IOperate operate = (IOperate) getContext();
            operate.pick(new ArrayList<DocumentInfo>());
        }
        mainAdapter.notifyDataSetChanged();
    }

    @Override
    public void enterEditMode() {

    }

    /**
     * After EasyPermissions handles the storage result, the overlay permission is checked on every
     * result; if it is missing, a non-cancelable guide dialog is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forward results to EasyPermissions
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, MainFragment.this);
        if (!PermissionUtil.allowAlertWindowPermission(getContext())) {
            PermissionSettingGuideDialog settingGuideDialog = new PermissionSettingGuideDialog(getActivity(),
                    dialogCallback);
            settingGuideDialog.setCancelable(false);
            settingGuideDialog.show();
        }

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Once storage access is granted, the roots cache and the application's root data are
        // rebuilt before the storage cards are refreshed.
        FlurryUtil.flurryReadWritePermission("Granted");
        if (getActivity() != null) {
            RootsCache.updateRoots(getActivity(), EXTERNAL_STORAGE_PROVIDER_AUTHORITY);
            ((FMApplication) getActivity().getApplication()).initRoot();
            handler.sendEmptyMessage(MainServiceBindHandler.MSG_RELOAD_ROOT);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        FlurryUtil.flurryReadWritePermission("Denied");
    }

    /**
     * Stores the loaded ad on the fragment and attaches it to the bean at the adapter's ad
     * position only when that bean reports function type 5 and is a MainAdBean; the adapter is
     * then redrawn. Any exception, such as an out-of-range ad position, is swallowed.
     */
    public static class AdmobNativeListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {

        private WeakReference<MainFragment> mainFragmentWeakReference;

        public AdmobNativeListener(MainFragment mainFragment) {
            this.mainFragmentWeakReference = new WeakReference(mainFragment);
        }

        @Override
        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
            MainFragment fragment = mainFragmentWeakReference.get();
            if (fragment != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                if (unifiedNativeAd == null) {
                    return;
                }
                try {
                    fragment.admobNativeAd = unifiedNativeAd;
                    if (fragment.functionBeans != null) {
                        if (fragment.functionBeans.get(mainFragmentWeakReference.get().mainAdapter.getAdPosition()).getFunctionType() == 5) {
                            if (fragment.functionBeans.get(mainFragmentWeakReference.get().mainAdapter.getAdPosition()) instanceof MainAdBean) {
                                ((MainAdBean) fragment.functionBeans.get(mainFragmentWeakReference.get().mainAdapter.getAdPosition())).admobAdView = unifiedNativeAd;
                            }
                        }
                    }
                    fragment.mainAdapter.notifyDataSetChanged();
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * On failure, moves to the next source in the priority list; with the default single-entry
     * list the index becomes 1 and selectMode stops.
     */
    public static class AdmobAdListener extends AdListener {
        private WeakReference<MainFragment> mainFragmentWeakReference;

        public AdmobAdListener(MainFragment mainFragment) {
            this.mainFragmentWeakReference = new WeakReference<>(mainFragment);
        }

        @Override
        public void onAdFailedToLoad(int i) {
            MainFragment fragment = mainFragmentWeakReference.get();
            if (fragment != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                // Fall back to the next ad source in the priority list
                fragment.currentIndex++;
                fragment.selectMode(fragment.currentIndex);
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }

    }

    /**
     * Pairs a document from the log loader with the value of its fm_parent_path column.
     */
    public static class DocumentInfoWrap {
        private DocumentInfo info;
        private String packangPath;

        public DocumentInfoWrap(DocumentInfo info, String packangPath) {
            this.info = info;
            this.packangPath = packangPath;
        }

        public DocumentInfo getInfo() {
            return info;
        }

        public String getPackangPath() {
            return packangPath;
        }
    }
}
