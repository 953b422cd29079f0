/*
 * Hosts the file-browsing fragments and a bottom action bar that runs copy, cut, paste, delete,
 * rename, create, share and info actions against whichever fragment is visible. Fragments report
 * their selection through pick, which is kept in an OperateManager, and most buttons first check
 * which I-interface the visible fragment implements. On API levels above 19, a selection that
 * FileUtils.hasOtherProviderFile flags, with no stored tree_uri_permission, opens the
 * storage-access dialog instead of acting. The bar's state lives in mode. File work runs as
 * AsyncTasks on the "operate" executor behind a loading dialog that shows a cached or newly
 * requested native ad. Fragments that asked for the data service before it was bound are woken
 * when it connects.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.lock.transfer.explorer.folder.manager.file.filemanager.FMApplication;
import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment.MainFragment;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment.MusicFragment;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment.TrashBinFragment;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DocumentInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.database.DaoFactory;
import app.lock.transfer.explorer.folder.manager.file.filemanager.database.TrashBinDao;
import app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message.OnAdLoadSuccess;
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
import app.lock.transfer.explorer.folder.manager.file.filemanager.manager.OperateManager;
import app.lock.transfer.explorer.folder.manager.file.filemanager.provider.ContentProviderClientCompat;
import app.lock.transfer.explorer.folder.manager.file.filemanager.provider.DocumentsContract;
import app.lock.transfer.explorer.folder.manager.file.filemanager.service.FDataService;
import app.lock.transfer.explorer.folder.manager.file.filemanager.service.FMService;
import app.lock.transfer.explorer.folder.manager.file.filemanager.share.ShareUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.ConstantUtils;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.FileUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.FileUtils;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.FlurryUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.IconUtils;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.MimeTypes;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.ProviderExecutor;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.RootsCache;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.SharedPreferenceUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.StringUtils;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.TestDeviceManager;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.ToastUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.Utils;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.async.FolderSizeAsyncTask;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog.NewCreateDialog;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog.NewFolderDialog;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog.OpenFileSelectorDialog;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog.OperateLoadingDialog;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog.RatingDialog;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog.RenameDialog;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog.RenameMoreDialog;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog.SAFPermissionDialog;

import com.common.sdk.base.manager.AdPriorityManager;
import com.common.sdk.base.manager.AnalyticsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements IOperate, the surface its fragments call to push and pop fragments, report
 * selections, enter or quit edit mode, fetch the bound data service and queue move, create, rename
 * and delete tasks. Every IOperate method answers on the caller's thread and only starts
 * background work through the AsyncTask classes below.
 */
public class OperateActivity extends BaseFragmentActivity implements View.OnClickListener, IOperate {

    private View fl_bottom_operate_root;

    /**
     * openBottomOperate and enterPaste set this directly. closeBottomOperate resets it to 0 only
     * when its 150 ms hide animation ends or is cancelled, so isBottomViewShow and the mode checks
     * still see the old value for that long after a close starts.
     */
    private int mode = 0; //1 edit, 2:paste, 0:normal

    /**
     * Null until onServiceConnected runs, and null again after a disconnect or a dead binding.
     * getDataService hands out this value as it stands, so callers must handle null.
     */
    private FDataService dataService;
    /**
     * Fragments that called getDataService while dataService was null. onServiceConnected calls
     * notifyAll on each one's monitor and then empties the list, so a thread waiting on that
     * fragment object wakes once the service is available.
     */
    private ArrayList<Fragment> dataServiceFragments = new ArrayList<>();

    /**
     * Mirrors the support back stack: startFragment pushes and the two popFragment methods pop.
     * getFragmentStack returns this same object, so fragments read and change the live stack.
     */
    private Stack<Fragment> fragmentStack = new Stack<>();

    /**
     * Set by a first back press on the root fragment and cleared 2000 ms later or on resume. A
     * second press while it is true finishes the activity.
     */
    private boolean isBackPressed = false;

    private OperateManager operateManager;

    /**
     * Makes the roots reload in onResume run once per activity instance. The flag is set before
     * the permission check, so if storage permission is missing on the first resume the reload is
     * not tried again on later resumes.
     */
    private boolean isReLoadRoot;

    /**
     * Connection for FDataService. It is registered by bindDataService and released in onDestroy.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            FDataService.FDataServiceBinder fDataServiceBinder = (FDataService.FDataServiceBinder) service;
            dataService = fDataServiceBinder.getService();

            // Walks the list backwards so that remove(i) never shifts an entry that has not been
            // visited yet. Holding each fragment's monitor is required, because notifyAll outside
            // a synchronized block throws IllegalMonitorStateException. Any exception ends the
            // loop quietly, and later entries stay in the list.
            try {
                /*通知被壅堵的线程*/
                for (int i = dataServiceFragments.size() - 1; i >= 0; i--) {
                    Fragment tempFragment = dataServiceFragments.get(i);
                    if (null != tempFragment) {
                        synchronized (tempFragment) {
                            tempFragment.notifyAll();
                        }
                    }
                    dataServiceFragments.remove(i);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the field makes the next getDataService call bind again and queue its
            // fragment.
            dataService = null;
        }

        @Override
        public void onBindingDied(ComponentName name) {
            dataService = null;
        }
    };
    private TextView tv_copy;
    private TextView tv_cut;
    private TextView tv_delete;
    private TextView tv_rename;
    private TextView tv_more;
    private ImageView iv_copy;
    private ImageView iv_cut;
    private ImageView iv_delete;
    private ImageView iv_rename;
    private View layout_edit;
    private View layout_paste;
    private RelativeLayout rl_more_operate;
    private View layout_more;
    private View fl_bottom_operate;
    private View ll_copy;
    private View ll_cut;
    private View ll_delete;
    private View ll_rename;
    private View ll_more;
    private ImageView iv_more;
    private TextView tv_paste;
    private ImageView iv_paste;
    private View ll_paste;
    private TextView tv_create;
    private ImageView iv_create;
    private View ll_create;
    private View ll_close;
    private TextView tv_cancel;
    private RelativeLayout rl_bottom_remind_root;
    private View sp;
    private View layout_delete;
    private View layout_info;
    private View layout_info_multiple;
    /**
     * Native ads cached per operation type. Each is paired with the time it loaded and an index
     * into priorityList. AdmobNativeListener fills the ad and its time, getCacheAd reuses an ad
     * for up to an hour, and the index walks the fallback chain when a load fails.
     */
    private UnifiedNativeAd admobNativeAdCopy;
    private UnifiedNativeAd admobNativeAdCut;
    private UnifiedNativeAd admobNativeAdDelete;
    /**
     * Platform names read from AdPriorityManager for "OPERATE_AD". initAd replaces a null or empty
     * result with ["admob"], so selectMode always has at least one entry to try.
     */
    private List<String> priorityList;
    private long lastRequestAdCutTime = 0;
    private int cutAdIndex = 0;
    private long lastRequestAdCopyTime = 0;
    private int copyAdIndex = 0;
    private long lastRequestAdDeleteTime = 0;
    private int deleteAdIndex = 0;

    /**
     * Binds FDataService and starts FMService before init, so a fragment created by init's
     * loadFragment can already ask for the data service. initAdModel runs after init and before
     * any copy, cut or delete task can call selectMode, which reads priorityList.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AnalyticsManager.onAppLaunch();
        super.onCreate(savedInstanceState);
        FlurryUtil.flurryInterface("OperateActivity");
        setContentView(R.layout.activity_operate);

        bindDataService();
        startService(new Intent(getApplicationContext(), FMService.class));

        init();

        initAdModel();

        // When launched from the scan result, shows one interstitial unless the application marks
        // the result interstitial as already shown. A native interstitial is preferred and opens
        // its own activity. Only the plain InterstitialAd path sets the dirty flag here.
        if (getIntent().hasExtra("isBackFromScan")) {
            FMApplication fmApplication = (FMApplication) getApplication();
            if (!fmApplication.getResultInterstitialAdDirty()) {
                if (fmApplication.getAdmobNativeInterstitialAd() != null) {
                    AdmobInterstitialNativeAdActivity.launch(OperateActivity.this);
                } else {
                    InterstitialAd mInterstitialAd = fmApplication.getAdmobResultInterstitialAd();
                    if (mInterstitialAd != null) {
                        mInterstitialAd.show();
                        fmApplication.setResultInterstitialAdDirty(true);
                    }
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        loadFragment();
        if (intent.hasExtra("isBackFromScan")) {
            FMApplication fmApplication = (FMApplication) getApplication();
            if (!fmApplication.getResultInterstitialAdDirty()) {
                if (fmApplication.getAdmobNativeInterstitialAd() != null) {
                    AdmobInterstitialNativeAdActivity.launch(OperateActivity.this);
                } else {
                    InterstitialAd mInterstitialAd = fmApplication.getAdmobResultInterstitialAd();
                    if (mInterstitialAd != null) {
                        mInterstitialAd.show();
                        fmApplication.setResultInterstitialAdDirty(true);
                    }
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        isBackPressed = false;
        if (!isReLoadRoot) {
            isReLoadRoot = true;
            // Roots are only refreshed when both read and write external storage permissions are
            // held. The authority string names the external storage documents provider that
            // RootsCache should update.
            if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                RootsCache.updateRoots(this, "app.lock.transfer.explorer.folder.manager.file.filemanager.externalstorage.documents");
                FMApplication fmApplication = (FMApplication) getApplication();
                fmApplication.initRoot();
            }
        }

        // The rating dialog appears after a junk-cleaning result only while "rated" is false. The
        // flag is cleared with a synchronous commit before the dialog shows, so each junk result
        // produces at most one prompt. The tag lookup keeps a second copy from stacking on the
        // first.
        boolean isJunkResultBack = SharedPreferenceUtil.getLocalStatShared(this).getBoolean("junk_result_back", false);
        boolean isRated = SharedPreferenceUtil.getLocalStatShared(this).getBoolean("rated", false);
        if (isJunkResultBack && !isRated) {
            SharedPreferenceUtil.getLocalStatShared(this).edit().putBoolean("junk_result_back", false).commit();
            RatingDialog ratingDialog = RatingDialog.newInstance();
            if (null == getSupportFragmentManager().findFragmentByTag("tag_rating_dialog")) {
                ratingDialog.show(getSupportFragmentManager(), "tag_rating_dialog");
            }
        }

    }

    @Override
    protected void onDestroy() {
        try {
            unbindService(serviceConnection);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1000 carries a storage-access tree grant. Only a tree whose scheme-specific part
        // has its first ':' as the last character is kept, meaning the whole volume was picked
        // rather than a subfolder, and only when it is not the internal storage ("primary:").
        // In that case the part is stored under "tree_uri_permission" and the permission is
        // persisted. Any other choice shows the same message as a cancelled pick.
        if (requestCode == 1000) {
            if (resultCode != Activity.RESULT_OK) {
                ToastUtil.showToast(this, getString(R.string.saf_fail));
            } else {
                if (data != null && data.getData() != null) {
                    Uri treeUri = data.getData();

                    int takeFlags = data.getFlags();
                    takeFlags = takeFlags & Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;

                    String schemeSpecificPart = treeUri.getSchemeSpecificPart();
                    // For example, a part ending "/tree/ABCD-1234:" has its first ':' as its last
                    // character, so rootUri is true. One ending "/tree/ABCD-1234:Music" gives
                    // false, and that pick is refused.
                    boolean rootUri = schemeSpecificPart.indexOf(":") == (schemeSpecificPart.length() - 1);
                    boolean flag = !schemeSpecificPart.endsWith("primary:");
                    if (rootUri && flag) {
                        SharedPreferenceUtil.getLocalStatShared(this).edit().putString("tree_uri_permission", schemeSpecificPart).commit();
                        getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                        ToastUtil.showToast(this, getString(R.string.saf_success));

                    } else {
                        ToastUtil.showToast(this, getString(R.string.saf_fail));
                    }
                }
            }
        }
    }

    /**
     * Back is handled in order: close the info or delete sheet, close the more sheet, let the
     * fragment consume it through IFragmentBack, leave edit mode, pop a fragment, then the
     * double-press exit. Each step returns or ends the method, so one press does exactly one of
     * these.
     */
    @Override
    public void onBackPressed() {
        if (null != rl_bottom_remind_root && rl_bottom_remind_root.getVisibility() == View.VISIBLE) {
            closeBottomContentWindow();
            return;
        }

        if (null != rl_more_operate && rl_more_operate.getVisibility() == View.VISIBLE) {
            closeMoreWindow();
            return;
        }

        Fragment fragment = getCurrentFragment();
        if (fragment instanceof IFragmentBack) {
            if (((IFragmentBack) fragment).onBackListener()) {
                return;
            }
        }

        // Only edit mode (1) is closed here. In paste mode (2) back falls through to popping
        // fragments, so the paste bar and its list stay up while the user moves between folders.
        if (1 == mode) {
            closeBottomOperate();
            //关闭底部多选操作
            if (fragment instanceof IFragmentEditMode) {
                ((IFragmentEditMode) fragment).quitEditMode();
            }
        } else {
            // Every fragment, the root MainFragment included, is added to the back stack by
            // startFragment. A count of 1 therefore means only the root is left, and popping it
            // would empty the container, so the exit logic runs instead.
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                popFragment();
            } else {
                //两次退出逻辑
                if (isBackPressed) {
                    finish();
                } else {
                    isBackPressed = true;
                    ToastUtil.showToast(this, getString(R.string.press_again_exit));
                    // The Handler is built on the main thread, so the reset runs on the UI thread
                    // 2 × 1000 = 2000 ms after the first press.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isBackPressed = false;
                        }
                    }, 2 * 1000);
                }
            }
        }
    }

    /**
     * Dispatches the bottom bar buttons. Each action that touches files re-runs the same gate: on
     * API levels above 19, if the selection includes a file flagged by hasOtherProviderFile and no
     * tree_uri_permission is stored, showTipsExternal opens the storage-access dialog and the
     * action stops.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_close:
                closeBottomOperate();
                break;
            case R.id.ll_paste:
                Fragment fragment = getCurrentFragment();
                if (fragment instanceof IFragmentPaste) {
                    // Paste checks the paste list, the items moved there by an earlier copy or
                    // cut, not the current pick list.
                    boolean hasOtherBoolean = FileUtils.hasOtherProviderFile(this, operateManager.getPasteList());
                    String external = SharedPreferenceUtil.getLocalStatShared(this).getString("tree_uri_permission", null);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && hasOtherBoolean && TextUtils.isEmpty(external)) {
                        showTipsExternal();
                        return;
                    }
                    // The paste list's mode was fixed by pickToPaste when copy or cut was pressed.
                    // A mode other than COPY or CUT calls neither method, but the bar still
                    // closes.
                    if (operateManager.getMode() == OperateManager.Mode.COPY) {
                        ((IFragmentPaste) fragment).pasteForCopy(operateManager.getPasteList());
                    } else if (operateManager.getMode() == OperateManager.Mode.CUT) {
                        ((IFragmentPaste) fragment).pasteForCut(operateManager.getPasteList());
                    }
                    closeBottomOperate();
                } else {
                    ToastUtil.showToast(this, getString(R.string.operation_not_supported));
                }
                break;
            case R.id.ll_copy:
                Fragment fragment4 = getCurrentFragment();
                if (fragment4 instanceof IFragmentCopy) {
                    // A copy with an empty pick list only shows a toast. Otherwise pickToPaste
                    // moves the picks into the paste list in COPY mode and enterPaste swaps the
                    // edit buttons for the paste buttons.
                    if (operateManager.getPickList().size() > 0) {
                        boolean hasOtherBoolean = FileUtils.hasOtherProviderFile(this, operateManager.getPickList());
                        String external = SharedPreferenceUtil.getLocalStatShared(this).getString("tree_uri_permission", null);
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && hasOtherBoolean && TextUtils.isEmpty(external)) {
                            showTipsExternal();
                            return;
                        }
                        operateManager.pickToPaste(OperateManager.Mode.COPY);
                        enterPaste();
                    } else {
                        ToastUtil.showToast(this, getString(R.string.no_file_selected));
                    }
                } else {
                    ToastUtil.showToast(this, getString(R.string.operation_not_supported));
                }
                break;
            case R.id.ll_cut:
                Fragment fragment3 = getCurrentFragment();
                if (fragment3 instanceof IFragmentCut) {
                    // Same flow as copy, but the paste list is tagged CUT, so the later paste
                    // calls pasteForCut.
                    if (operateManager.getPickList().size() > 0) {
                        boolean hasOtherBoolean = FileUtils.hasOtherProviderFile(this, operateManager.getPickList());
                        String external = SharedPreferenceUtil.getLocalStatShared(this).getString("tree_uri_permission", null);
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && hasOtherBoolean && TextUtils.isEmpty(external)) {
                            showTipsExternal();
                            return;
                        }
                        operateManager.pickToPaste(OperateManager.Mode.CUT);
                        enterPaste();
                    } else {
                        ToastUtil.showToast(this, getString(R.string.no_file_selected));
                    }
                } else {
                    ToastUtil.showToast(this, getString(R.string.operation_not_supported));
                }
                break;
            case R.id.ll_rename:
                Fragment fragment2 = getCurrentFragment();
                // Unlike copy and cut, rename runs the storage-access gate before the
                // empty-selection check, so with no picks the gate still runs and then a toast is
                // shown. One pick opens RenameDialog and two or more open RenameMoreDialog.
                if (fragment2 instanceof IFragmentRename) {
                    boolean hasOtherBoolean = FileUtils.hasOtherProviderFile(this, operateManager.getPickList());
                    String external = SharedPreferenceUtil.getLocalStatShared(this).getString("tree_uri_permission", null);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && hasOtherBoolean && TextUtils.isEmpty(external)) {
                        showTipsExternal();
                        return;
                    }
                    if (operateManager.getPickList().size() <= 0) {
                        ToastUtil.showToast(this, getString(R.string.no_file_selected));
                        return;
                    } else if (operateManager.getPickList().size() <= 1) {
                        RenameDialog renameDialog = new RenameDialog(this, operateManager.getPickList().get(0));
                        renameDialog.setiCallBack(new RenameDialog.ICallBack() {
                            @Override
                            public void onOk(HashMap<String, String> names) {
                                // The visible fragment is looked up again at confirm time rather
                                // than captured at click time. If it no longer implements
                                // IFragmentRename, nothing is renamed, but the bar still closes.
                                Fragment fragment = getCurrentFragment();
                                if (fragment instanceof IFragmentRename) {
                                    ((IFragmentRename) fragment).rename(operateManager.getPickList(), names);
                                }
                                closeBottomOperate();
                                if (fragment instanceof IFragmentEditMode) {
                                    ((IFragmentEditMode) fragment).quitEditMode();
                                }
                            }
                        });
                        renameDialog.show();
                    } else {
                        RenameMoreDialog renameMoreDialog = new RenameMoreDialog(this, operateManager.getPickList());
                        renameMoreDialog.setiCallBack(new RenameMoreDialog.ICallBack() {
                            @Override
                            public void onOk(HashMap<String, String> names) {
                                Fragment fragment = getCurrentFragment();
                                if (fragment instanceof IFragmentRename) {
                                    ((IFragmentRename) fragment).rename(operateManager.getPickList(), names);
                                }
                                closeBottomOperate();
                                if (fragment instanceof IFragmentEditMode) {
                                    ((IFragmentEditMode) fragment).quitEditMode();
                                }
                            }
                        });
                        renameMoreDialog.show();
                    }
                } else {
                    ToastUtil.showToast(this, getString(R.string.operation_not_supported));
                    return;
                }
                break;
            // More has no fragment-type check here. popMoreWindow decides which rows to show from
            // the visible fragment and the pick count.
            case R.id.ll_more:
                boolean hasOtherBoolean = FileUtils.hasOtherProviderFile(this, operateManager.getPickList());
                String external = SharedPreferenceUtil.getLocalStatShared(this).getString("tree_uri_permission", null);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && hasOtherBoolean && TextUtils.isEmpty(external)) {
                    showTipsExternal();
                    return;
                }
                popMoreWindow();
                break;
            case R.id.ll_delete:
                Fragment fragment5 = getCurrentFragment();
                // Delete only opens the confirmation sheet. The fragment's delete runs from that
                // sheet's delete button.
                if (fragment5 instanceof IFragmentDelete) {
                    if (operateManager.getPickList().size() > 0) {
                        boolean hasOther = FileUtils.hasOtherProviderFile(this, operateManager.getPickList());
                        String external5 = SharedPreferenceUtil.getLocalStatShared(this).getString("tree_uri_permission", null);
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && hasOther && TextUtils.isEmpty(external5)) {
                            showTipsExternal();
                            return;
                        }
                        popDeleteWindow();
                    } else {
                        ToastUtil.showToast(this, getString(R.string.no_file_selected));
                    }
                } else {
                    ToastUtil.showToast(this, getString(R.string.operation_not_supported));
                }
                break;

            case R.id.ll_create:
                // The fragment is captured when the button is clicked, and createFold is called on
                // that same instance when the dialog confirms. The storage-access gate checks the
                // pick list, not the target folder.
                final Fragment fragmentC = getCurrentFragment();
                if (fragmentC instanceof IFragmentCreateFold) {
                    boolean hasCreateOtherBoolean = FileUtils.hasOtherProviderFile(this, operateManager.getPickList());
                    String external6 = SharedPreferenceUtil.getLocalStatShared(this).getString("tree_uri_permission", null);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && hasCreateOtherBoolean && TextUtils.isEmpty(external6)) {
                        showTipsExternal();
                        return;
                    }
                    NewFolderDialog newFolderDialog = new NewFolderDialog(this, true);
                    newFolderDialog.setiCallBack(new NewFolderDialog.ICallBack() {
                        @Override
                        public void onOk(String name) {
                            ((IFragmentCreateFold) fragmentC).createFold(name);
                        }
                    });
                    newFolderDialog.show();
                } else {
                    ToastUtil.showToast(this, getString(R.string.operation_not_supported));
                }
                break;
        }
    }

    /**
     * Looks up the bar's views, wires click handlers, sets up the animated sheet container,
     * creates the OperateManager and loads the first fragment. It is called once from onCreate.
     */
    private void init() {
        tv_copy = (TextView) findViewById(R.id.tv_copy);
        tv_cut = (TextView) findViewById(R.id.tv_cut);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        tv_rename = (TextView) findViewById(R.id.tv_rename);
        tv_more = (TextView) findViewById(R.id.tv_more);
        tv_paste = (TextView) findViewById(R.id.tv_paste);
        tv_create = (TextView) findViewById(R.id.tv_create);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        iv_paste = (ImageView) findViewById(R.id.iv_paste);
        iv_create = (ImageView) findViewById(R.id.iv_create);

        fl_bottom_operate_root = findViewById(R.id.fl_bottom_operate_root);
        fl_bottom_operate = findViewById(R.id.fl_bottom_operate);
        layout_edit = findViewById(R.id.layout_edit);
        layout_paste = findViewById(R.id.layout_paste);
        rl_more_operate = (RelativeLayout) findViewById(R.id.rl_more_operate);
        rl_bottom_remind_root = (RelativeLayout) findViewById(R.id.rl_bottom_remind_root);
        sp = findViewById(R.id.sp);

        ll_copy = findViewById(R.id.ll_copy);
        iv_copy = (ImageView) findViewById(R.id.iv_copy);
        ll_cut = findViewById(R.id.ll_cut);
        iv_cut = (ImageView) findViewById(R.id.iv_cut);
        ll_delete = findViewById(R.id.ll_delete);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        ll_rename = findViewById(R.id.ll_rename);
        iv_rename = (ImageView) findViewById(R.id.iv_rename);
        ll_more = findViewById(R.id.ll_more);
        iv_more = (ImageView) findViewById(R.id.iv_more);
        ll_paste = findViewById(R.id.ll_paste);
        ll_close = findViewById(R.id.ll_close);
        ll_create = findViewById(R.id.ll_create);

        ll_copy.setOnClickListener(this);
        ll_cut.setOnClickListener(this);
        ll_delete.setOnClickListener(this);
        ll_rename.setOnClickListener(this);
        ll_more.setOnClickListener(this);
        ll_close.setOnClickListener(this);
        ll_paste.setOnClickListener(this);
        ll_create.setOnClickListener(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Runs after every push or pop, so the paste and create colours and the visibility of cut,
        // copy, rename and delete always match the interfaces of the newly visible fragment.
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                refreshBottomView();
            }
        });

        rl_bottom_remind_root = (RelativeLayout) findViewById(R.id.rl_bottom_remind_root);
        // Children added to the container slide up from 1500 px below in 300 ms, and removed
        // children slide down in 200 ms. The listener makes the container visible when a child
        // starts appearing and gone when one finishes disappearing, so the container's visibility
        // follows its children. onBackPressed relies on that visibility.
        LayoutTransition transition = new LayoutTransition();
        ObjectAnimator showRemindAnim = ObjectAnimator.ofFloat(null, "translationY", 1500, 0).setDuration(300);
        ObjectAnimator hideRemindAnim = ObjectAnimator.ofFloat(null, "translationY", 0, 1500).setDuration(200);
        transition.setDuration(LayoutTransition.APPEARING, 300);
        transition.setAnimator(LayoutTransition.APPEARING, showRemindAnim);
        transition.setDuration(LayoutTransition.DISAPPEARING, 200);
        transition.setAnimator(LayoutTransition.DISAPPEARING, hideRemindAnim);
        rl_bottom_remind_root.setLayoutTransition(transition);
        transition.addTransitionListener(new LayoutTransition.TransitionListener() {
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
        // Tapping the dimmed backdrop closes the sheet. Each sheet sets its own empty click
        // listener so taps on it are consumed and do not reach this backdrop.
        rl_bottom_remind_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeBottomContentWindow();
            }
        });

        operateManager = new OperateManager(this);

        // After the activity is recreated, the FragmentManager restores its back stack while
        // fragmentStack starts empty. Popping every restored entry makes the two agree again, and
        // loadFragment then starts fresh from MainFragment.
        if (fragmentStack.size() == 0 && fragmentManager.getBackStackEntryCount() != 0) {
            int count = fragmentManager.getBackStackEntryCount();
            for (int i = 0; i < count; i++) {
                fragmentManager.popBackStackImmediate();
            }
        }

        //根据Intent判断是否需要进入相关界面，如音乐
        loadFragment();
    }

    /**
     * Chooses what to show from the intent's "to" extra. For example, "to" equal to
     * "MusicFragment" with an empty stack pushes MainFragment and then MusicFragment, so back
     * returns to the main screen. With a non-empty stack, MusicFragment is pushed only if it is
     * not already on top. Any other "to" value with a non-empty stack changes nothing.
     */
    private void loadFragment() {
        String to = "";
        Intent intent = getIntent();
        if (intent.hasExtra("from")) {
            intent.getStringExtra("from");
        }
        if (intent.hasExtra("to")) {
            to = intent.getStringExtra("to");
        }

        if (TextUtils.isEmpty(to)) {
            if (fragmentStack.size() == 0) {
                startFragment(MainFragment.getInstance());
            }
        } else {
            if (fragmentStack.size() == 0) {
                startFragment(MainFragment.getInstance());
                if (to.equals(MusicFragment.class.getSimpleName())) {
                    startFragment(MusicFragment.getInstance());
                }
            } else {
                if (!to.equals(fragmentStack.peek().getClass().getSimpleName())) {
                    if (to.equals(MusicFragment.class.getSimpleName())) {
                        startFragment(MusicFragment.getInstance());
                    }
                }
            }
        }
    }

    /**
     * Returns the first fragment whose isVisible is true. If none is visible, the loop leaves the
     * last list element in currentFragment, which may be null or hidden. An empty list returns
     * null.
     */
    private Fragment getCurrentFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        Fragment currentFragment = null;
        for (int i = 0; i < fragments.size(); i++) {
            currentFragment = fragments.get(i);
            if (null != currentFragment && currentFragment.isVisible()) {
                break;
            }
        }
        return currentFragment;
    }

    /**
     * Does nothing if the bar is already in the requested mode. Entering edit mode (1) clears the
     * manager's data and greys the four edit buttons until pick reports a selection. The bar then
     * slides up 64 dp in 300 ms, is made visible at the animation's start, and sp is shown only
     * after it ends.
     */
    private void openBottomOperate(int mode) {
        if (this.mode != mode) {
            this.mode = mode;

            if (1 == mode) {
                operateManager.clearData();
                setEditChildViewStatus(false);

                editViewControl(true);
                pasteViewControl(false);
            } else if (2 == mode) {
                editViewControl(false);
                pasteViewControl(true);
            }

            ObjectAnimator mAnimator = ObjectAnimator.ofFloat(fl_bottom_operate, "translationY", StringUtils.dpToPx(this, 64), 0f);
            mAnimator.setDuration(300);
            mAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    try {
                        sp.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    try {
                        fl_bottom_operate.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                    }
                }
            });
            mAnimator.start();
        }
    }

    /**
     * Switches the already visible bar from edit to paste without animating. The fragment leaves
     * its selection mode while the paste list stays in the manager, and any open more sheet is
     * closed.
     */
    private void enterPaste() {
        mode = 2;
        pasteViewControl(true);
        editViewControl(false);

        Fragment fragment = getCurrentFragment();
        if (fragment instanceof IFragmentEditMode) {
            ((IFragmentEditMode) fragment).quitEditMode();
        }

        closeMoreWindow();
    }

    /**
     * Clears the manager's data and greys the buttons at once, but hides the bar and resets mode
     * only when the 150 ms slide-down ends. Both the end and cancel handlers do the same work, so
     * a cancelled animation, which also reports its end, just repeats it.
     */
    private void closeBottomOperate() {
        operateManager.clearData();
        setEditChildViewStatus(false);
        ObjectAnimator mAnimator = ObjectAnimator.ofFloat(fl_bottom_operate, "translationY", 0, StringUtils.dpToPx(this, 64));
        mAnimator.setDuration(150);
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                try {
                    findViewById(R.id.sp).setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                try {
                    fl_bottom_operate.setVisibility(View.GONE);
                    editViewControl(false);
                    pasteViewControl(false);
                    mode = 0;
                } catch (Exception e) {
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                try {
                    fl_bottom_operate.setVisibility(View.GONE);
                    editViewControl(false);
                    pasteViewControl(false);
                    mode = 0;
                } catch (Exception e) {
                }
            }
        });
        mAnimator.start();
    }

    private void editViewControl(boolean show) {
        try {
            if (show) {
                layout_edit.setVisibility(View.VISIBLE);
            } else {
                layout_edit.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    private void pasteViewControl(boolean show) {
        try {
            if (show) {
                layout_paste.setVisibility(View.VISIBLE);
            } else {
                layout_paste.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Paste and create stay visible but are drawn dark or grey depending on whether the fragment
     * supports them. Cut, copy, rename and delete are hidden entirely when unsupported. Colours
     * are ARGB black: "#e0000000" has alpha 224/255 and "#70000000" has 112/255.
     */
    private void refreshBottomView() {
        Fragment fragment = getCurrentFragment();
        //refresh view
        if (fragment instanceof IFragmentPaste) {
            iv_paste.setImageDrawable(getResources().getDrawable(R.drawable.icon_paste));
            tv_paste.setTextColor(Color.parseColor("#e0000000"));
        } else {
            iv_paste.setImageDrawable(getResources().getDrawable(R.drawable.icon_paste_gray));
            tv_paste.setTextColor(Color.parseColor("#70000000"));
        }

        if (fragment instanceof IFragmentCreateFold) {
            iv_create.setImageDrawable(getResources().getDrawable(R.drawable.icon_create));
            tv_create.setTextColor(Color.parseColor("#e0000000"));
        } else {
            iv_create.setImageDrawable(getResources().getDrawable(R.drawable.icon_create_gray));
            tv_create.setTextColor(Color.parseColor("#70000000"));
        }

        if (fragment instanceof IFragmentCut) {
            ll_cut.setVisibility(View.VISIBLE);
        } else {
            ll_cut.setVisibility(View.GONE);
        }
        if (fragment instanceof IFragmentCopy) {
            ll_copy.setVisibility(View.VISIBLE);
        } else {
            ll_copy.setVisibility(View.GONE);
        }
        if (fragment instanceof IFragmentRename) {
            ll_rename.setVisibility(View.VISIBLE);
        } else {
            ll_rename.setVisibility(View.GONE);
        }
        if (fragment instanceof IFragmentDelete) {
            ll_delete.setVisibility(View.VISIBLE);
        } else {
            ll_delete.setVisibility(View.GONE);
        }
    }

    /**
     * With enable true, each of the four buttons is drawn dark only if the visible fragment
     * implements its interface. With enable false all four are greyed regardless of the fragment.
     * pick chooses the branch by whether anything is selected.
     */
    private void setEditChildViewStatus(boolean enable) {
        if (enable) {
            Fragment fragment = getCurrentFragment();
            if (fragment instanceof IFragmentDelete) {
                iv_delete.setImageResource(R.drawable.icon_delete);
                tv_delete.setTextColor(Color.parseColor("#e0000000"));
            } else {
                iv_delete.setImageResource(R.drawable.icon_delete_gray);
                tv_delete.setTextColor(Color.parseColor("#70000000"));
            }

            if (fragment instanceof IFragmentCopy) {
                iv_copy.setImageResource(R.drawable.icon_copy);
                tv_copy.setTextColor(Color.parseColor("#e0000000"));
            } else {
                iv_copy.setImageResource(R.drawable.icon_copy_gray);
                tv_copy.setTextColor(Color.parseColor("#70000000"));
            }

            if (fragment instanceof IFragmentCut) {
                iv_cut.setImageResource(R.drawable.icon_cut);
                tv_cut.setTextColor(Color.parseColor("#e0000000"));
            } else {
                iv_cut.setImageResource(R.drawable.icon_cut_gray);
                tv_cut.setTextColor(Color.parseColor("#70000000"));
            }

            if (fragment instanceof IFragmentRename) {
                iv_rename.setImageResource(R.drawable.icon_rename);
                tv_rename.setTextColor(Color.parseColor("#e0000000"));
            } else {
                iv_rename.setImageResource(R.drawable.icon_rename_gray);
                tv_rename.setTextColor(Color.parseColor("#70000000"));
            }
        } else {
            iv_delete.setImageResource(R.drawable.icon_delete_gray);
            iv_copy.setImageResource(R.drawable.icon_copy_gray);
            iv_cut.setImageResource(R.drawable.icon_cut_gray);
            iv_rename.setImageResource(R.drawable.icon_rename_gray);
            tv_delete.setTextColor(Color.parseColor("#70000000"));
            tv_copy.setTextColor(Color.parseColor("#70000000"));
            tv_cut.setTextColor(Color.parseColor("#70000000"));
            tv_rename.setTextColor(Color.parseColor("#70000000"));
        }
    }

    /**
     * Removing the sheet starts the container's DISAPPEARING transition, whose listener then sets
     * the container to GONE. Setting the tv_size tags to null drops the FolderSizeAsyncTask
     * references that popInfoWindow stored there.
     */
    private void closeBottomContentWindow() {
        try {
            if (null != rl_bottom_remind_root) {
                for (int i = 0; i < rl_bottom_remind_root.getChildCount(); i++) {
                    rl_bottom_remind_root.removeViewAt(i);
                }
            }
        } catch (Exception e) {
        }

        try {
            if (null != layout_info) {
                layout_info.findViewById(R.id.tv_size).setTag(null);
            }
            if (null != layout_info_multiple) {
                layout_info_multiple.findViewById(R.id.tv_size).setTag(null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Closes the more sheet first, then refuses to open if any sheet is already in the container
     * or the delete view is still attached. The delete view is inflated once and reused for each
     * later delete.
     */
    private void popDeleteWindow() {
        if (null != rl_more_operate && rl_more_operate.getVisibility() == View.VISIBLE) {
            closeMoreWindow();
        }

        if (rl_bottom_remind_root.getChildCount() > 0 || (null != layout_delete && null != layout_delete.getParent())) {
            return;
        }
        if (null == layout_delete) {
            layout_delete = LayoutInflater.from(this).inflate(R.layout.layout_delete, null, false);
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
            layout_delete.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment fragment = getCurrentFragment();
                    if (fragment instanceof IFragmentDelete) {
                        // The recycle choice is read from the ll_recycle tag at confirm time. That
                        // tag is reset to true each time the sheet opens and toggled by its row.
                        Boolean toRecycle = (Boolean) layout_delete.findViewById(R.id.ll_recycle).getTag();
                        ((IFragmentDelete) fragment).delete(operateManager.getPickList(), toRecycle);
                    }

                    // The fragment's delete has already been handed the pick list when
                    // closeBottomOperate clears the manager's data.
                    closeBottomContentWindow();
                    closeBottomOperate();
                    //删除完，关闭底部多选操作
                    if (fragment instanceof IFragmentEditMode) {
                        ((IFragmentEditMode) fragment).quitEditMode();
                    }
                }
            });
            layout_delete.findViewById(R.id.ll_recycle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Boolean toRecycle = (Boolean) v.getTag();
                    if (toRecycle) {
                        v.setTag(false);
                        ((ImageView) layout_delete.findViewById(R.id.iv_recycle)).setImageResource(R.drawable.icon_uncheck);
                    } else {
                        v.setTag(true);
                        ((ImageView) layout_delete.findViewById(R.id.iv_recycle)).setImageResource(R.drawable.icon_check);
                    }
                }
            });
        }
        // Each time the sheet opens, "move to recycle bin" is reset to checked, so a choice from
        // an earlier delete does not carry over.
        layout_delete.findViewById(R.id.ll_recycle).setTag(true);
        ((ImageView) layout_delete.findViewById(R.id.iv_recycle)).setImageResource(R.drawable.icon_check);

        // Sheets are anchored to the bottom of the full-width container with 8 dp side margins,
        // the same layout used by the info sheets.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.setMargins(StringUtils.dpToPx(this, 8), 0, StringUtils.dpToPx(this, 8), 0);
        rl_bottom_remind_root.addView(layout_delete, lp);
    }

    /**
     * Returns early if the more sheet is already attached. Each call installs a new
     * LayoutTransition on rl_more_operate: in from 1000 px in 300 ms, out in 200 ms. Its listener
     * drives the container's visibility in the same way as the bottom remind container. The sheet
     * view is inflated and wired only on first use, while row visibility and colours are refreshed
     * on every call.
     */
    private void popMoreWindow() {
        if (null != layout_more && null != layout_more.getParent()) {
            return;
        }

        if (null != rl_more_operate) {
            LayoutTransition transition = new LayoutTransition();
            ObjectAnimator showRemindAnim = ObjectAnimator.ofFloat(null, "translationY", 1000, 0).setDuration(300);
            ObjectAnimator hideRemindAnim = ObjectAnimator.ofFloat(null, "translationY", 0, 1000).setDuration(200);
            transition.setDuration(LayoutTransition.APPEARING, 300);
            transition.setAnimator(LayoutTransition.APPEARING, showRemindAnim);
            transition.setDuration(LayoutTransition.DISAPPEARING, 200);
            transition.setAnimator(LayoutTransition.DISAPPEARING, hideRemindAnim);
            rl_more_operate.setLayoutTransition(transition);
            transition.addTransitionListener(new LayoutTransition.TransitionListener() {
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

        if (null == layout_more) {
            layout_more = LayoutInflater.from(this).inflate(R.layout.layout_more, null, false);
            // Create first asks file or folder through NewCreateDialog, then asks a name. The file
            // path casts the current fragment to IFragmentCreateFile, the folder path to
            // IFragmentCreateFold. The row itself is shown only when the visible fragment
            // implements IFragmentCreateFile.
            layout_more.findViewById(R.id.ll_create).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewCreateDialog newCreateDialog = new NewCreateDialog(OperateActivity.this);
                    newCreateDialog.setiCallBack(new NewCreateDialog.ICallBack() {
                        @Override
                        public void onCreateFile() {
                            NewFolderDialog newFolderDialog = new NewFolderDialog(OperateActivity.this, false);
                            newFolderDialog.setiCallBack(new NewFolderDialog.ICallBack() {
                                @Override
                                public void onOk(String name) {
                                    ((IFragmentCreateFile) getCurrentFragment()).createFile(name);
                                }
                            });
                            newFolderDialog.show();
                        }

                        @Override
                        public void onCreateFold() {
                            NewFolderDialog newFolderDialog = new NewFolderDialog(OperateActivity.this, true);
                            newFolderDialog.setiCallBack(new NewFolderDialog.ICallBack() {
                                @Override
                                public void onOk(String name) {
                                    ((IFragmentCreateFold) getCurrentFragment()).createFold(name);
                                }
                            });
                            newFolderDialog.show();
                        }
                    });
                    newCreateDialog.show();
                    closeMoreWindow();
                }
            });
            layout_more.findViewById(R.id.ll_info).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (operateManager.getPickList().size() > 0) {
                        popInfoWindow();
                    } else {
                        ToastUtil.showToast(OperateActivity.this, getString(R.string.no_file_selected));
                    }
                }
            });

            layout_more.findViewById(R.id.ll_open_with).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Open-with needs exactly one pick. Zero and more than one picks show
                    // different toasts. Confirming closes the bar and the fragment's edit mode,
                    // while cancelling only closes the more sheet.
                    if (operateManager.getPickList().size() > 0) {
                        if (operateManager.getPickList().size() == 1) {
                            final DocumentInfo documentInfo = operateManager.getPickList().get(0);
                            OpenFileSelectorDialog openFileSelectorDialog = new OpenFileSelectorDialog(OperateActivity.this, documentInfo);
                            openFileSelectorDialog.setCallBack(new OpenFileSelectorDialog.CallBack() {
                                @Override
                                public void onCancel() {
                                    closeMoreWindow();
                                }

                                @Override
                                public void onOk() {
                                    closeMoreWindow();
                                    closeBottomOperate();

                                    //退出编辑状态
                                    Fragment fragment = getCurrentFragment();
                                    if (fragment instanceof IFragmentEditMode) {
                                        ((IFragmentEditMode) fragment).quitEditMode();
                                    }
                                }
                            });
                            openFileSelectorDialog.show();
                        } else {
                            ToastUtil.showToast(OperateActivity.this, getString(R.string.select_files_open_with));
                        }
                    } else {
                        ToastUtil.showToast(OperateActivity.this, getString(R.string.no_file_selected));
                    }
                }
            });
            layout_more.findViewById(R.id.ll_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sharing collects the picks' file paths. A single directory among the picks
                    // aborts the whole share with a toast, before ShareUtil is called and before
                    // the sheet closes.
                    if (operateManager.getPickList().size() > 0) {
                        ArrayList<String> shareList = new ArrayList<>();

                        for (DocumentInfo documentInfo : operateManager.getPickList()) {
                            if (documentInfo.isDirectory()) {
                                ToastUtil.showToast(OperateActivity.this, getString(R.string.share_directory));
                                return;
                            }
                            shareList.add(documentInfo.path);
                        }

                        ShareUtil.shareFile(shareList, OperateActivity.this);
                        closeMoreWindow();
                    } else {
                        ToastUtil.showToast(OperateActivity.this, getString(R.string.no_file_selected));
                    }
                }
            });
        }

        // Share, open-with and info are greyed when nothing is picked, but stay clickable. Their
        // handlers show the no-selection toast in that case.
        int pickCount = operateManager.getPickList().size();
        if (getCurrentFragment() instanceof IFragmentCreateFile) {
            layout_more.findViewById(R.id.ll_create).setVisibility(View.VISIBLE);
        } else {
            layout_more.findViewById(R.id.ll_create).setVisibility(View.GONE);
        }
        if (pickCount > 0) {
            ((TextView) layout_more.findViewById(R.id.tv_share)).setTextColor(Color.parseColor("#e0000000"));
            ((TextView) layout_more.findViewById(R.id.tv_open_with)).setTextColor(Color.parseColor("#e0000000"));
            ((TextView) layout_more.findViewById(R.id.tv_info)).setTextColor(Color.parseColor("#e0000000"));
        } else {
            ((TextView) layout_more.findViewById(R.id.tv_share)).setTextColor(Color.parseColor("#70000000"));
            ((TextView) layout_more.findViewById(R.id.tv_open_with)).setTextColor(Color.parseColor("#70000000"));
            ((TextView) layout_more.findViewById(R.id.tv_info)).setTextColor(Color.parseColor("#70000000"));
        }

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Adding the view starts the APPEARING transition, which makes rl_more_operate visible.
        rl_more_operate.addView(layout_more, lp);
    }

    /**
     * Removing the child starts the DISAPPEARING transition, whose listener hides rl_more_operate.
     * closeAllWindow hides it directly instead.
     */
    private void closeMoreWindow() {
        try {
            if (null != rl_more_operate) {
                for (int i = 0; i < rl_more_operate.getChildCount(); i++) {
                    rl_more_operate.removeViewAt(i);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows either the multi-item sheet or the single-item sheet, and only when no other sheet is
     * up. The ll_info handler calls this only with at least one pick, so the single branch can
     * read index 0.
     */
    private void popInfoWindow() {
        if (null != rl_more_operate && rl_more_operate.getVisibility() == View.VISIBLE) {
            closeMoreWindow();
        }

        if (rl_bottom_remind_root.getChildCount() > 0 || (null != layout_info && null != layout_info.getParent())) {
            return;
        }

        int pickCount = operateManager.getPickList().size();
        if (pickCount > 1) {
            //多文件
            String path = null;
            if (null == layout_info_multiple) {
                layout_info_multiple = LayoutInflater.from(this).inflate(R.layout.layout_info_multiple, null, false);
                layout_info_multiple.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                layout_info_multiple.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeBottomContentWindow();
                    }
                });
            }
            ArrayList<DocumentInfo> pickList = operateManager.getPickList();
            // Finds the shared parent folder of the picks that exist on disk. For example,
            // /a/x.txt and /a/y.txt give "/a", while /a/x.txt and /b/y.txt give "N/A" and stop the
            // scan. Picks that are not files on disk are skipped, so if none exist, path stays
            // null.
            for (DocumentInfo documentInfo : pickList) {
                File file = new File(documentInfo.path);
                if (file.exists() && file.getParentFile().exists()) {
                    String tempPath = file.getParentFile().getAbsolutePath();
                    if (!TextUtils.isEmpty(path)) {
                        if (!path.equals(tempPath)) {
                            path = "N/A";
                            break;
                        }
                    } else {
                        path = tempPath;
                    }
                }
            }
            final String fPath = path;
            // The listener is replaced on every open so that it copies the parent path computed
            // for this selection.
            layout_info_multiple.findViewById(R.id.tv_copy_path).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText("text", fPath);
                        cmb.setPrimaryClip(clipData);
                        ToastUtil.showToast(OperateActivity.this, getString(R.string.data_copied));
                    } catch (Exception e) {
                    }
                }
            });
            ((TextView) layout_info_multiple.findViewById(R.id.tv_path)).setText(path);

            ((TextView) layout_info_multiple.findViewById(R.id.tv_size)).setText(R.string.text_loading);

            ArrayList<String> pathList = new ArrayList<>();
            for (DocumentInfo file : pickList) {
                pathList.add(file.path);
            }
            // The size label shows a loading text until the task fills in the total of all picked
            // paths. The task is kept as the label's tag until closeBottomContentWindow clears it.
            // It runs on the same "operate" executor as the file tasks.
            FolderSizeAsyncTask task = new FolderSizeAsyncTask((TextView) layout_info_multiple.findViewById(R.id.tv_size), pathList);
            layout_info_multiple.findViewById(R.id.tv_size).setTag(task);
            ProviderExecutor.forAuthority("operate").execute(task);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.setMargins(StringUtils.dpToPx(this, 8), 0, StringUtils.dpToPx(this, 8), 0);
            rl_bottom_remind_root.addView(layout_info_multiple, lp);
        } else {
            //单文件
            if (null == layout_info) {
                layout_info = LayoutInflater.from(this).inflate(R.layout.layout_info, null, false);
                layout_info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                layout_info.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeBottomContentWindow();
                    }
                });
            }
            final DocumentInfo documentInfo = operateManager.getPickList().get(0);
            ((ImageView) layout_info.findViewById(R.id.iv_icon)).setImageDrawable(IconUtils.loadMimeIcon(this, documentInfo.mimeType));
            ((TextView) layout_info.findViewById(R.id.tv_file_name)).setText(documentInfo.displayName);
            ((TextView) layout_info.findViewById(R.id.tv_path)).setText(documentInfo.path);

            if (documentInfo.isDirectory()) {
                ((TextView) layout_info.findViewById(R.id.tv_file_type)).setText(R.string.info_item_file_type_folder);
            } else {
                // The type is taken from the text after the last dot of the display name. For
                // example, "report.final.pdf" gives "pdf", while "README" has no dot, so the
                // extension is null. An empty MIME result shows the unknown-type text.
                int pointIndex = documentInfo.displayName.lastIndexOf('.');
                String extension = null;
                if (pointIndex != -1) {
                    extension = documentInfo.displayName.substring(pointIndex + 1);
                }
                String mimeType = MimeTypes.getMimeTypeFromExtension(extension);
                if (TextUtils.isEmpty(mimeType)) {
                    ((TextView) layout_info.findViewById(R.id.tv_file_type)).setText(R.string.unknown_file_type);
                } else {
                    ((TextView) layout_info.findViewById(R.id.tv_file_type)).setText("" + mimeType);
                }
            }
            ((TextView) layout_info.findViewById(R.id.tv_size)).setText(R.string.text_loading);
            ArrayList<String> pathList = new ArrayList<>();
            pathList.add(documentInfo.path);
            FolderSizeAsyncTask task = new FolderSizeAsyncTask((TextView) layout_info.findViewById(R.id.tv_size), pathList);
            layout_info.findViewById(R.id.tv_size).setTag(task);
            ProviderExecutor.forAuthority("operate").execute(task);

            layout_info.findViewById(R.id.tv_copy_path).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText("text", documentInfo.path);
                        cmb.setPrimaryClip(clipData);
                        ToastUtil.showToast(OperateActivity.this, getString(R.string.data_copied));
                    } catch (Exception e) {
                    }
                }
            });

            // lastModified, in milliseconds, is formatted in the device's default time zone, for
            // example as "2020-01-31 14:05:09".
            Calendar calendar = Calendar.getInstance();
            long updateTime = documentInfo.lastModified;
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            calendar.setTimeInMillis(updateTime);
            ((TextView) layout_info.findViewById(R.id.tv_update_time)).setText("" + dateFormat.format(calendar.getTime()));

            // Writability comes from the DocumentInfo flags. Read and hidden come from
            // java.io.File. When the path does not exist as a file on disk, read shows yes and
            // hidden shows no.
            if (documentInfo.isWriteSupported()) {
                ((TextView) layout_info.findViewById(R.id.tv_write)).setText(getString(R.string.yes));
            } else {
                ((TextView) layout_info.findViewById(R.id.tv_write)).setText(getString(R.string.no));
            }

            File file = new File(documentInfo.path);
            if (file.exists()) {
                if (file.canRead()) {
                    ((TextView) layout_info.findViewById(R.id.tv_read)).setText(getString(R.string.yes));
                } else {
                    ((TextView) layout_info.findViewById(R.id.tv_read)).setText(getString(R.string.no));
                }

                if (file.isHidden()) {
                    ((TextView) layout_info.findViewById(R.id.tv_hidden)).setText(getString(R.string.yes));
                } else {
                    ((TextView) layout_info.findViewById(R.id.tv_hidden)).setText(getString(R.string.no));
                }
            } else {
                ((TextView) layout_info.findViewById(R.id.tv_read)).setText(getString(R.string.yes));
                ((TextView) layout_info.findViewById(R.id.tv_hidden)).setText(getString(R.string.no));
            }

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.setMargins(StringUtils.dpToPx(this, 8), 0, StringUtils.dpToPx(this, 8), 0);
            rl_bottom_remind_root.addView(layout_info, lp);
        }
    }

    /**
     * Always returns true. If the bar is not yet in edit mode, it opens it, which also clears the
     * manager's data through openBottomOperate, and then tells the fragment to show its selection
     * UI. A second call while already in edit mode does nothing.
     */
    @Override
    public boolean wantEnterEditMode(Fragment fragment) {
        if (1 != mode) {
            openBottomOperate(1);

            //进入编辑状态
            if (fragment instanceof IFragmentEditMode) {
                ((IFragmentEditMode) fragment).enterEditMode();
            }
        }
        return true;
    }

    /**
     * Closes the bar in either edit or paste mode and makes the fragment leave edit mode. Always
     * returns true.
     */
    @Override
    public boolean wantQuitEditMode(Fragment fragment) {
        if ((1 == mode)
                || (2 == mode)) {
            closeBottomOperate();
            //关闭底部多选操作
            if (fragment instanceof IFragmentEditMode) {
                ((IFragmentEditMode) fragment).quitEditMode();
            }
        }
        return true;
    }

    /**
     * True from the moment a mode is set until closeBottomOperate's animation finishes. It is not
     * true only while the bar is on screen.
     */
    @Override
    public boolean isBottomViewShow() {
        return (0 != mode);
    }

    /**
     * Replaces the manager's pick list with the fragment's current selection. The edit buttons are
     * then shown enabled or greyed by whether it is empty.
     */
    @Override
    public void pick(ArrayList<DocumentInfo> files) {
        operateManager.pickList(files);
        if (operateManager.getPickList().size() > 0) {
            setEditChildViewStatus(true);
        } else {
            setEditChildViewStatus(false);
        }
    }

    /**
     * Replaces the container content and records the transaction under the fragment's simple class
     * name, which is the name popFragmentWithName matches. commitAllowingStateLoss avoids the
     * IllegalStateException a plain commit throws after onSaveInstanceState. The commit runs
     * later, while the push to fragmentStack happens at once.
     */
    @Override
    public void startFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fl_fragment_root, fragment).addToBackStack(fragment.getClass().getSimpleName());
        transaction.show(fragment);
        transaction.commitAllowingStateLoss();
        fragmentStack.push(fragment);
    }

    @Override
    public void popLastFragment() {
        popFragment();
    }

    @Override
    public void popFragmentWithName(String name) {
        popFragment(name);
    }

    /**
     * Returns the live stack, so changes made by the caller affect this activity's bookkeeping.
     */
    @Override
    public Stack<Fragment> getFragmentStack() {
        return fragmentStack;
    }

    @Override
    public void onBack() {
        onBackPressed();
    }

    /**
     * Closes both sheets and the bar for a fragment. The containers are set to GONE at once rather
     * than through their DISAPPEARING transitions, so they are hidden even while the removal
     * animation is still running.
     */
    @Override
    public void closeAllWindow(Fragment fragment) {
        if (null != rl_bottom_remind_root && rl_bottom_remind_root.getVisibility() == View.VISIBLE) {
            closeBottomContentWindow();
            rl_bottom_remind_root.setVisibility(View.GONE);
        }

        if (null != rl_more_operate && rl_more_operate.getVisibility() == View.VISIBLE) {
            closeMoreWindow();
            rl_more_operate.setVisibility(View.GONE);
        }

        if ((1 == mode) || (2 == mode)) {
            closeBottomOperate();
            //关闭底部多选操作
            if (fragment instanceof IFragmentEditMode) {
                ((IFragmentEditMode) fragment).quitEditMode();
            }
        }
    }

    /**
     * Pops one back stack entry synchronously and then the mirror stack. An EmptyStackException
     * from an empty fragmentStack is swallowed.
     */
    private void popFragment() {
        try {
            getSupportFragmentManager().popBackStackImmediate();
            fragmentStack.pop();
        } catch (Exception e) {

        }
    }

    private void popFragment(String name) {
        try {
            // An inclusive pop removes the named entry and everything above it, so fragmentStack
            // is popped until it matches the remaining back stack entries.
            getSupportFragmentManager().popBackStackImmediate(name, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // For example, with entries Main, A, B and C, popping "B" leaves Main and A. The count
            // is 2, so fragmentStack is popped from 4 down to 2.
            while (fragmentStack.size() > getSupportFragmentManager().getBackStackEntryCount()) {
                fragmentStack.pop();
            }
        } catch (Exception e) {

        }
    }

    /**
     * The tag lookup keeps repeated blocked actions from stacking several storage-access dialogs.
     */
    private void showTipsExternal() {
        if (null == getSupportFragmentManager().findFragmentByTag("tag_saf_permission_dialog")) {
            SAFPermissionDialog dialog = SAFPermissionDialog.newInstance();
            dialog.show(getSupportFragmentManager(), "tag_saf_permission_dialog");
        }
    }

    /**
     * BIND_AUTO_CREATE creates FDataService if it is not running, and BIND_IMPORTANT asks for the
     * binding to be treated as important to this client. Failures are swallowed, which leaves
     * dataService null.
     */
    private void bindDataService() {
        try {
            Intent mIntent = new Intent(this, FDataService.class);
            bindService(mIntent, serviceConnection, BIND_AUTO_CREATE | BIND_IMPORTANT);
        } catch (Exception e) {
        }
    }

    /**
     * Returns the bound service, or null while it is unbound. In the null case it starts a new
     * bind and queues the fragment so that onServiceConnected can notify it. Repeated calls before
     * the connection may queue the same fragment more than once.
     */
    @Override
    public FDataService getDataService(Fragment fragment) {
        if (null == dataService) {
            bindDataService();
            dataServiceFragments.add(fragment);
        }
        return dataService;
    }

    @Override
    public void onMoveRequested(ArrayList<DocumentInfo> docs, DocumentInfo toDoc, boolean deleteAfter, OperateCallback operateCallback) {
        if (null == docs || 0 == docs.size()) {
            return;
        }
        new MoveTask(docs, toDoc, deleteAfter, operateCallback).executeOnExecutor(getCurrentExecutor("operate"));
    }

    @Override
    public void onCreateFileRequested(DocumentInfo cwd, String mimeType, String displayName, OperateCallback operateCallback) {
        new CreateFileTask(this, cwd, mimeType, displayName, operateCallback).executeOnExecutor(getCurrentExecutor("operate"));
    }

    @Override
    public void onCreateFileRequestedWithName(DocumentInfo cwd, String displayName, OperateCallback operateCallback) {
        new CreateFileTaskWithName(this, cwd, displayName, operateCallback).executeOnExecutor(getCurrentExecutor("operate"));
    }

    @Override
    public void onRenameFilesRequested(DocumentInfo cwd, List<DocumentInfo> docs, Map<String, String> fileNames, OperateCallback operateCallback) {
        new RenameTask(this, docs, fileNames, operateCallback).executeOnExecutor(getCurrentExecutor("operate"));
    }

    @Override
    public void onDeleteFilesRequested(DocumentInfo cwd, List<DocumentInfo> docs, OperateCallback operateCallback, boolean toRecycle) {
        new DeleteTask(this, docs, operateCallback, toRecycle).executeOnExecutor(getCurrentExecutor("operate"));
    }

    @Override
    public void onDeleteFilesRequested(List<DocumentInfo> docs, OperateCallback operateCallback, boolean toRecycle) {
        new DeleteTask(this, docs, operateCallback, toRecycle).executeOnExecutor(getCurrentExecutor("operate"));
    }

    /**
     * A non-null authority gets that authority's executor from ProviderExecutor. Only null falls
     * back to the shared AsyncTask thread pool. Every caller in this activity passes "operate".
     */
    public Executor getCurrentExecutor(String authority) {
        if (null != authority) {
            return ProviderExecutor.forAuthority(authority);
        }
        return AsyncTask.THREAD_POOL_EXECUTOR;
    }

    /**
     * Copies or moves documents into one target while a loading dialog shows progress and an ad.
     * As an inner class, it holds a reference to this activity until it finishes.
     */
    private class MoveTask extends AsyncTask<Void, DocumentInfo, Boolean> {
        private final ArrayList<DocumentInfo> docs;
        private final DocumentInfo toDoc;
        private boolean deleteAfter;

        private OperateCallback operateCallback;
        private OperateLoadingDialog operateLoadingDialog;
        private boolean isRequestAd;
        private long startTime = 0;

        public MoveTask(ArrayList<DocumentInfo> docs, DocumentInfo toDoc, boolean deleteAfter, OperateCallback operateCallback) {
            this.operateCallback = operateCallback;
            this.docs = new ArrayList<>();
            // Copies the caller's list so that later changes to it do not affect the loop in
            // doInBackground.
            this.docs.addAll(docs);
            this.toDoc = toDoc;
            this.deleteAfter = deleteAfter;
            // Taken at construction, this is the start of the minimum display time used when an ad
            // had to be requested.
            this.startTime = System.currentTimeMillis();
        }

        @Override
        protected void onPreExecute() {
            // When the activity is gone, no dialog is created. The later null checks on
            // operateLoadingDialog then skip all dialog updates.
            if (!Utils.isActivityAlive(OperateActivity.this)) {
                return;
            }
            operateLoadingDialog = new OperateLoadingDialog(OperateActivity.this, getString(R.string.pasting));
            operateLoadingDialog.setiCallBack(new OperateLoadingDialog.ICallBack() {
                @Override
                public void onCancel() {
                    // cancel(false) does not interrupt the thread, and the loop never checks
                    // isCancelled, so all documents are still processed. AsyncTask then calls
                    // onCancelled instead of onPostExecute, so neither the complete status nor
                    // operateCallback runs.
                    cancel(false);
                }
            });
            operateLoadingDialog.show();
            // Uses the ad cached for the operation type if it is under an hour old. Otherwise it
            // starts a new load and marks isRequestAd, so doInBackground keeps the dialog up long
            // enough for the ad to arrive.
            if (deleteAfter) {
                operateLoadingDialog.setOperateType(OperateType.CUT);
                UnifiedNativeAd ad = getCacheAd(OperateType.CUT);
                if (null == ad) {
                    isRequestAd = true;
                    getPriorityAd(OperateActivity.this, OperateType.CUT);
                } else {
                    operateLoadingDialog.fillAd(ad);
                }
            } else {
                operateLoadingDialog.setOperateType(OperateType.COPY);
                UnifiedNativeAd ad = getCacheAd(OperateType.COPY);
                if (null == ad) {
                    isRequestAd = true;
                    getPriorityAd(OperateActivity.this, OperateType.COPY);
                } else {
                    operateLoadingDialog.fillAd(ad);
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            final ContentResolver resolver = getContentResolver();
            boolean hasFailed = false;

            for (DocumentInfo doc : docs) {
                // check if each file can be moved
                if (!doc.isMoveSupported()) {
                    publishProgress(doc);
                    hasFailed = true;
                    continue;
                }

                boolean flag = false;
                try {
                    if (deleteAfter) {
                        // A non-null result Uri counts as success for both move and copy. Any
                        // exception from the provider counts as a failure for that document only.
                        flag = null != DocumentsContract.moveDocument(resolver, doc.derivedUri, null, toDoc.derivedUri);
                    } else {
                        flag = null != DocumentsContract.copyDocument(resolver, doc.derivedUri, toDoc.derivedUri);
                    }
                } catch (Exception e) {
                    flag = false;
                }
                if (!flag) {
                    publishProgress(doc);
                    hasFailed = true;
                }
            }

            if (isRequestAd) {
                // The wait runs in 1-second sleeps until 2000 ms have passed since construction.
                // For example, work done at 300 ms sleeps to 1300 ms, then to 2300 ms, and
                // returns, so the overshoot can be up to one second. Math.abs keeps a clock that
                // moves backward from making this loop wait longer.
                while (Math.abs(System.currentTimeMillis() - startTime) < 2 * 1000) {
                    try {
                        TimeUnit.SECONDS.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            return hasFailed;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (!Utils.isActivityAlive(OperateActivity.this)) {
                return;
            }

            if (null != operateLoadingDialog) {
                operateLoadingDialog.setCompleteStatus();
                if (operateLoadingDialog.isHide()) {
                    operateLoadingDialog.show();
                }
            }

            if (null != operateCallback) {
                operateCallback.callback();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onProgressUpdate(DocumentInfo... values) {
            super.onProgressUpdate(values);
            if (!Utils.isActivityAlive(OperateActivity.this)) {
                return;
            }

            DocumentInfo doc;
            if (values.length > 0) {
                doc = values[0];
            } else {
                return;
            }

            if (null == operateLoadingDialog || TextUtils.isEmpty(doc.displayName)) {
                return;
            }

            operateLoadingDialog.appendContent(doc.displayName + " " + getString(R.string.failed));
        }
    }

    /**
     * Creates one document of the given MIME type under cwd through the documents contract. A null
     * Uri result means failure, but operateCallback runs either way.
     */
    private class CreateFileTask extends AsyncTask<Void, Void, Uri> {
        private final OperateActivity mActivity;
        private final DocumentInfo mCwd;
        private final String mDisplayName;
        private final String mMimeType;
        private OperateCallback operateCallback;

        public CreateFileTask(OperateActivity activity, DocumentInfo cwd, String mimeType, String displayName, OperateCallback operateCallback) {
            this.mActivity = activity;
            this.operateCallback = operateCallback;
            this.mCwd = cwd;
            this.mMimeType = mimeType;
            this.mDisplayName = displayName;
        }

        @Override
        protected void onPreExecute() {
            Toast.makeText(OperateActivity.this, R.string.operating, Toast.LENGTH_LONG).show();
        }

        @Override
        protected Uri doInBackground(Void... params) {
            final ContentResolver resolver = mActivity.getContentResolver();
            ContentProviderClient client = null;
            try {
                // Acquiring an unstable client for the folder's authority makes a missing provider
                // throw here, which returns null. The finally block releases the client on both
                // paths.
                client = FMApplication.acquireUnstableProviderOrThrow(resolver, mCwd.derivedUri.getAuthority());
                return DocumentsContract.createDocument(resolver, mCwd.derivedUri, mMimeType, mDisplayName);
            } catch (Exception e) {
                return null;
            } finally {
                ContentProviderClientCompat.releaseQuietly(client);
            }
        }

        @Override
        protected void onPostExecute(Uri result) {
            if (!Utils.isActivityAlive(mActivity)) {
                return;
            }

            if (null != operateCallback) {
                operateCallback.callback();
            }
        }
    }

    /**
     * Creates an empty file by name directly on disk under cwd.path, bypassing the provider.
     * createNewFile returns false if a file with that name already exists, and that result does
     * not change whether operateCallback runs.
     */
    private class CreateFileTaskWithName extends AsyncTask<Void, Void, Boolean> {
        private final OperateActivity mActivity;
        private final DocumentInfo mCwd;
        private final String mDisplayName;
        private OperateCallback operateCallback;

        public CreateFileTaskWithName(OperateActivity activity, DocumentInfo cwd, String displayName, OperateCallback operateCallback) {
            this.mActivity = activity;
            this.operateCallback = operateCallback;
            this.mCwd = cwd;
            this.mDisplayName = displayName;
        }

        @Override
        protected void onPreExecute() {
            Toast.makeText(OperateActivity.this, R.string.operating, Toast.LENGTH_LONG).show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = false;
            try {
                String path = mCwd.path;
                result = new File(path, mDisplayName).createNewFile();
            } catch (Exception e) {
                result = false;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean bool) {
            if (!Utils.isActivityAlive(mActivity)) {
                return;
            }

            if (null != operateCallback) {
                operateCallback.callback();
            }
        }
    }

    /**
     * Renames each document to the name keyed by its documentId and collects the refreshed
     * DocumentInfo for each success. onPostExecute ignores the collected map and only runs the
     * callback.
     */
    private class RenameTask extends AsyncTask<Void, Void, HashMap<String, DocumentInfo>> {
        private final OperateActivity mActivity;
        private final ArrayList<DocumentInfo> mDocs;
        private final HashMap<String, String> mFileNames;

        private OperateCallback operateCallback;

        public RenameTask(OperateActivity activity, List<DocumentInfo> docs, Map<String, String> fileNames, OperateCallback operateCallback) {
            this.mActivity = activity;
            this.operateCallback = operateCallback;
            this.mDocs = new ArrayList<>();
            mDocs.addAll(docs);
            // The cast requires the caller to pass a HashMap. Any other Map type throws
            // ClassCastException here, in the constructor, on the caller's thread.
            mFileNames = (HashMap<String, String>) fileNames;
        }

        @Override
        protected void onPreExecute() {
            Toast.makeText(OperateActivity.this, R.string.operating, Toast.LENGTH_LONG).show();
        }

        @Override
        protected HashMap<String, DocumentInfo> doInBackground(Void... params) {
            final HashMap<String, DocumentInfo> succeeded = new HashMap<>();
            final ContentResolver resolver = mActivity.getContentResolver();
            try {
                // The first exception ends the whole loop and returns null. Documents renamed
                // before it keep their new names.
                for (int i = 0; i < mDocs.size(); i++) {
                    final DocumentInfo doc = mDocs.get(i);
                    final String displayName = mFileNames.get(doc.documentId);
                    Uri result = DocumentsContract.renameDocument(resolver, doc.derivedUri, displayName);
                    final DocumentInfo documentInfo = DocumentInfo.fromUri(resolver, result);
                    if (null != documentInfo) {
                        succeeded.put(doc.documentId, documentInfo);
                    }
                }
            } catch (Exception e) {
                return null;
            } finally {
                ContentProviderClientCompat.releaseQuietly(null);
            }
            return succeeded;
        }

        @Override
        protected void onPostExecute(HashMap<String, DocumentInfo> result) {
            if (!Utils.isActivityAlive(mActivity)) {
                return;
            }

            if (null != operateCallback) {
                operateCallback.callback();
            }
        }
    }

    /**
     * Static, holding the activity only weakly, so a long delete does not keep a destroyed
     * activity alive. Each item is optionally placed in the trash folder, then deleted through its
     * provider. The trash records are written to the database as one batch.
     */
    private static class DeleteTask extends AsyncTask<Void, DocumentInfo, List<DocumentInfo>> {
        private final ArrayList<DocumentInfo> mDocs;
        private WeakReference<OperateActivity> mActivity;

        private OperateCallback operateCallback;
        private OperateLoadingDialog operateLoadingDialog;

        private boolean isRecycle;
        private boolean isRequestAd;
        private File trashBin = new File(ConstantUtils.TRASH_BIN_DIR);
        private TrashBinDao dao = (TrashBinDao) DaoFactory.getInstance().createItemDao(0);

        private long startTime = 0;

        public DeleteTask(OperateActivity activity, List<DocumentInfo> docs, OperateCallback operateCallback, boolean toRecycle) {
            this.mActivity = new WeakReference<>(activity);
            this.operateCallback = operateCallback;
            this.isRecycle = toRecycle;
            this.mDocs = new ArrayList<>();
            this.mDocs.addAll(docs);

            this.startTime = System.currentTimeMillis();
        }

        @Override
        protected void onPreExecute() {
            final OperateActivity activity = mActivity.get();
            if (!Utils.isActivityAlive(activity)) {
                return;
            }

            operateLoadingDialog = new OperateLoadingDialog(activity, activity.getString(R.string.deleting));
            operateLoadingDialog.setiCallBack(new OperateLoadingDialog.ICallBack() {
                @Override
                public void onCancel() {
                    cancel(false);
                }
            });
            operateLoadingDialog.show();
            operateLoadingDialog.setOperateType(OperateType.DELETE);
            UnifiedNativeAd ad = activity.getCacheAd(OperateType.DELETE);
            if (null == ad) {
                isRequestAd = true;
                activity.getPriorityAd(activity, OperateType.DELETE);

            } else {
                operateLoadingDialog.fillAd(ad);
            }
        }

        @Override
        protected ArrayList<DocumentInfo> doInBackground(Void... params) {
            final ArrayList<DocumentInfo> failedDocs = new ArrayList<>();
            final ContentResolver resolver = mActivity.get().getContentResolver();
            final ArrayList<TrashBinFragment.DocWrap> docWrapList = new ArrayList<>();

            try {
                for (int i = 0; i < mDocs.size(); i++) {
                    DocumentInfo doc = mDocs.get(i);
                    // A .nomedia file in the trash folder makes Android's media scanner skip its
                    // contents, so trashed media do not appear in galleries or players. The folder
                    // and marker are created lazily, on the first item that goes to the trash.
                    File nomedia = new File(trashBin.getPath(), ".nomedia");
                    boolean deleted = true;
                    if (doc.isDeleteSupported()) {
                        if (isRecycle) {
                            if (!trashBin.exists()) {
                                trashBin.mkdirs();
                            }
                            if (!nomedia.exists()) {
                                nomedia.createNewFile();
                            }

                            // The item is stored under a random name in the trash folder, and
                            // deleteDocument then removes the original through its provider.
                            String fileName = FileUtil.randomName(doc.path);
                            if (doc.isDirectory()) {
                                FileUtil.recycleFolder(doc.path, ConstantUtils.TRASH_BIN_DIR, fileName);
                            } else {
                                FileUtil.recycleFile(doc.path, ConstantUtils.TRASH_BIN_DIR, fileName);
                            }
                            // originalPath keeps only the last segment of the path. For example,
                            // "/sdcard/Download/a.txt" gives TRASH_BIN_DIR + "/a.txt". The record
                            // pairs the random stored path, this name-based path and the full
                            // original path.
                            String originalPath = ConstantUtils.TRASH_BIN_DIR + doc.path.substring(doc.path.lastIndexOf(File.separator));
                            docWrapList.add(new TrashBinFragment.DocWrap(ConstantUtils.TRASH_BIN_DIR + File.separator + fileName, originalPath, doc.path));
                        }
                        deleted = DocumentsContract.deleteDocument(resolver, doc.derivedUri);
                        if (!deleted) {
                            publishProgress(doc);
                            failedDocs.add(doc);
                        }
                    } else {
                        // Items whose provider does not allow delete fail without a progress
                        // message, so the dialog does not list them.
                        failedDocs.add(doc);
                    }
                }

                // Trash records are written in one batch after the loop. An exception anywhere
                // before this point returns null, after the records for items already moved to
                // the trash are written.
                if (isRecycle) {
                    dao.batchInsert(docWrapList);
                }

                if (isRequestAd) {
                    while (Math.abs(System.currentTimeMillis() - startTime) < 2 * 1000) {
                        try {
                            TimeUnit.SECONDS.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                if (isRecycle && !docWrapList.isEmpty()) {
                    try {
                        dao.batchInsert(docWrapList);
                    } catch (Exception ignored) {
                    }
                }
                return null;
            } finally {
                ContentProviderClientCompat.releaseQuietly(null);
            }
            return failedDocs;
        }

        @Override
        protected void onPostExecute(List<DocumentInfo> failedDocs) {
            if (!Utils.isActivityAlive(mActivity.get())) {
                return;
            }

            if (null != operateLoadingDialog) {
                operateLoadingDialog.setCompleteStatus();
                if (operateLoadingDialog.isHide()) {
                    operateLoadingDialog.show();
                }
            }

            if (null != operateCallback) {
                operateCallback.callback();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onProgressUpdate(DocumentInfo... values) {
            super.onProgressUpdate(values);
            if (!Utils.isActivityAlive(mActivity.get())) {
                return;
            }

            DocumentInfo doc;
            if (values.length > 0) {
                doc = values[0];
            } else {
                return;
            }

            if (null == operateLoadingDialog || TextUtils.isEmpty(doc.displayName)) {
                return;
            }

            // Builds the failure line from the activity's strings. The alive check just above
            // guards that lookup.
            operateLoadingDialog.appendContent(doc.displayName + " " + mActivity.get().getString(R.string.failed));
        }
    }

    private void initAdModel() {
        initAd();
    }

    /**
     * Returns a cached ad only if it loaded within the last 60 × 60 × 1000 = 3,600,000 ms. The ad
     * is not removed once used, so every task of the same type within that hour shows the same ad.
     */
    private UnifiedNativeAd getCacheAd(OperateType operateType) {
        if (operateType == OperateType.COPY) {
            if (null != admobNativeAdCopy) {
                if (Math.abs(System.currentTimeMillis() - lastRequestAdCopyTime) < 60 * 60 * 1000L) {
                    return admobNativeAdCopy;
                }
            }
        } else if (operateType == OperateType.CUT) {
            if (null != admobNativeAdCut) {
                if (Math.abs(System.currentTimeMillis() - lastRequestAdCutTime) < 60 * 60 * 1000L) {
                    return admobNativeAdCut;
                }
            }
        } else if (operateType == OperateType.DELETE) {
            if (null != admobNativeAdDelete) {
                if (Math.abs(System.currentTimeMillis() - lastRequestAdDeleteTime) < 60 * 60 * 1000L) {
                    return admobNativeAdDelete;
                }
            }
        }
        return null;
    }

    /**
     * Reads the platform order once, from initAdModel in onCreate. A failure or an empty list
     * falls back to the single entry "admob".
     */
    private void initAd() {
        try {
            priorityList = AdPriorityManager.getInstance().getPriorityList("OPERATE_AD", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (priorityList == null || priorityList.size() == 0) {
            priorityList = new ArrayList<String>();
            priorityList.add("admob");
        }
    }

    /**
     * Restarts the fallback chain at index 0 for the requested type. Each type keeps its own
     * index, so copy, cut and delete loads can be in flight at once without sharing a position in
     * the chain.
     */
    private void getPriorityAd(final Activity activity, OperateType operateType) {
        if (null == activity || activity.isFinishing()) {
            return;
        }

        if (operateType == OperateType.COPY) {
            copyAdIndex = 0;
            selectMode(copyAdIndex, activity, operateType);
        } else if (operateType == OperateType.CUT) {
            cutAdIndex = 0;
            selectMode(cutAdIndex, activity, operateType);
        } else if (operateType == OperateType.DELETE) {
            deleteAdIndex = 0;
            selectMode(deleteAdIndex, activity, operateType);
        }
    }

    private void selectMode(int currentIndex, Activity activity, OperateType operateType) {
        try {
            // An index past the end stops the chain. For example, with ["x", "admob"], index 0 is
            // an unrecognised name and still loads the admob path. A failure then moves to index
            // 1, and a second failure reaches index 2 and stops.
            if (currentIndex >= priorityList.size()) {
                return;
            }
            String platform = "admob";
            try {
                platform = priorityList.get(currentIndex);
            } catch (Exception ignored) {
            }

            // "facebook" and "none" load nothing; any other platform falls back to admob
            if ("admob".equalsIgnoreCase(platform)) {
                loadAdmobNativeAd(activity, operateType);
            } else if (!"facebook".equalsIgnoreCase(platform) && !"none".equalsIgnoreCase(platform)) {
                loadAdmobNativeAd(activity, operateType);
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Picks the ad unit for the type and starts one native ad load. The loader is built with the
     * application context, and both listeners hold the activity only weakly, so a pending load
     * does not keep the activity alive.
     */
    private void loadAdmobNativeAd(Activity activity, OperateType operateType) {
        if (null == activity || activity.isFinishing()) {
            return;
        }
        String unit = null;
        if (operateType == OperateType.COPY) {
            unit = "YOUR_ADMOB_NATIVE_UNIT_ID_COPY";
        } else if (operateType == OperateType.CUT) {
            unit = "YOUR_ADMOB_NATIVE_UNIT_ID_CUT";
        } else if (operateType == OperateType.DELETE) {
            unit = "YOUR_ADMOB_NATIVE_UNIT_ID_DELETE";
        }

        if (TextUtils.isEmpty(unit)) {
            return;
        }
        AdLoader.Builder builder = new AdLoader.Builder(activity.getApplicationContext(), unit);
        builder.forUnifiedNativeAd(new AdmobNativeListener(activity, operateType));
        AdLoader adLoader = builder.withAdListener(new AdmobAdListener(activity, operateType)).build();
        adLoader.loadAd(TestDeviceManager.getAdRequestBuilder().build());
    }

    /**
     * On success it stores the ad and its load time in the matching cache fields, which getCacheAd
     * reads. It then posts an OnAdLoadSuccess event carrying the type and the ad on the default
     * EventBus for its subscribers. Results that arrive after the activity is finishing or
     * collected are dropped.
     */
    public static class AdmobNativeListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
        private WeakReference<Activity> activityWeakReference;
        private OperateType operateType;

        public AdmobNativeListener(Activity activity, OperateType operateType) {
            this.activityWeakReference = new WeakReference<>(activity);
            this.operateType = operateType;
        }

        @Override
        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
            Activity activity = activityWeakReference.get();
            if (null == activity || activity.isFinishing()) {
                return;
            }

            if (null == unifiedNativeAd) {
                return;
            }

            try {
                if (activity instanceof OperateActivity) {
                    if (operateType == OperateType.COPY) {
                        ((OperateActivity) activity).lastRequestAdCopyTime = System.currentTimeMillis();
                        ((OperateActivity) activity).admobNativeAdCopy = unifiedNativeAd;
                        OnAdLoadSuccess onAdLoadSuccess = new OnAdLoadSuccess();
                        onAdLoadSuccess.type = operateType;
                        onAdLoadSuccess.unifiedNativeAd = unifiedNativeAd;
                        EventBus.getDefault().post(onAdLoadSuccess);
                    } else if (operateType == OperateType.CUT) {
                        ((OperateActivity) activity).lastRequestAdCutTime = System.currentTimeMillis();
                        ((OperateActivity) activity).admobNativeAdCut = unifiedNativeAd;
                        OnAdLoadSuccess onAdLoadSuccess = new OnAdLoadSuccess();
                        onAdLoadSuccess.type = operateType;
                        onAdLoadSuccess.unifiedNativeAd = unifiedNativeAd;
                        EventBus.getDefault().post(onAdLoadSuccess);
                    } else if (operateType == OperateType.DELETE) {
                        ((OperateActivity) activity).lastRequestAdDeleteTime = System.currentTimeMillis();
                        ((OperateActivity) activity).admobNativeAdDelete = unifiedNativeAd;
                        OnAdLoadSuccess onAdLoadSuccess = new OnAdLoadSuccess();
                        onAdLoadSuccess.type = operateType;
                        onAdLoadSuccess.unifiedNativeAd = unifiedNativeAd;
                        EventBus.getDefault().post(onAdLoadSuccess);
                    }
                }

            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Receives load failures and advances the failing type's index before calling selectMode
     * again. This continues until the priority list runs out. Failures are dropped once the
     * activity is finishing or collected.
     */
    public static class AdmobAdListener extends AdListener {
        private WeakReference<Activity> activityWeakReference;
        private OperateType operateType;

        public AdmobAdListener(Activity activity, OperateType operateType) {
            this.activityWeakReference = new WeakReference<>(activity);
            this.operateType = operateType;
        }

        @Override
        public void onAdFailedToLoad(int i) {
            // try the next platform in the priority list
            Activity activity = activityWeakReference.get();
            if (null == activity || activity.isFinishing()) {
                return;
            }

            if (activity instanceof OperateActivity) {
                if (operateType == OperateType.COPY) {
                    ((OperateActivity) activity).copyAdIndex++;
                    ((OperateActivity) activity).selectMode(((OperateActivity) activity).copyAdIndex, activity, operateType);
                } else if (operateType == OperateType.CUT) {
                    ((OperateActivity) activity).cutAdIndex++;
                    ((OperateActivity) activity).selectMode(((OperateActivity) activity).cutAdIndex, activity, operateType);
                } else if (operateType == OperateType.DELETE) {
                    ((OperateActivity) activity).deleteAdIndex++;
                    ((OperateActivity) activity).selectMode(((OperateActivity) activity).deleteAdIndex, activity, operateType);
                }
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }
    }

    /**
     * Keys the ad cache, the ad unit choice and the loading dialog's type. MoveTask uses CUT or
     * COPY by deleteAfter, and DeleteTask uses DELETE.
     */
    public enum OperateType {
        COPY, CUT, DELETE
    }
}
