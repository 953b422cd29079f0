/*
 * Runs a storage scan through the bound FMService, shows a scan fragment while it runs, and
 * switches to a results fragment when it finishes. onCreate clears the back stack, shows the scan
 * fragment, creates MHandler and binds the service; once connected, message 1 registers
 * iStorageAnalysis and starts the analysis. The callbacks store big, recent and repeated files in
 * collections held by the activity, mark each ready and post EventBus events, and fragments read
 * the data through the public getters and ready flags. Scan finish sends message 2, which swaps in
 * StorageAnalysisMainFragment after one second, and failure sends message 3.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment.StorageAnalysisMainFragment;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment.StorageAnalysisScanFragment;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.AnalysisDocumentInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.StorageAnalysisTitleBean;
import app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message.OnStorageBigReadyEvent;
import app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message.OnStorageRecentReadyEvent;
import app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message.OnStorageRepeatReadyEvent;
import app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message.OnStorageRecycleReadyEvent;
import app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message.OnStorageAllReadyEvent;
import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.IFragmentBack;
import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.IStorageAnalysis;
import app.lock.transfer.explorer.folder.manager.file.filemanager.service.FMService;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.FlurryUtil;

import com.quick.easyswipe.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 存储分析
 */
public class StorageAnalysisActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Null until onServiceConnected assigns it, and message 1 is only sent after that assignment.
     */
    private FMService fmService;
    /**
     * Each flag turns true on the first delivery of its data, and later deliveries are ignored;
     * volatile so a read on another thread sees the write, e.g. the recent flag is set on a worker
     * thread.
     */
    private volatile boolean bigFileReady;
    private volatile boolean recentFileReady;
    private volatile boolean repeatFileReady;

    /**
     * Held by the activity, and the getters return these same instances, so a fragment holding one
     * sees it filled; only the first delivery fills each.
     */
    private ArrayList<AnalysisDocumentInfo> bigFiles = new ArrayList<>();
    private ArrayList<AnalysisDocumentInfo> recentFiles = new ArrayList<>();
    private ConcurrentHashMap<String, Vector<AnalysisDocumentInfo>> repeatFiles = new ConcurrentHashMap<>();

    /**
     * Latest storage totals from onTitleDataCall; no event is posted for it, so readers fetch it
     * through getStorageAnalysisTitleBean.
     */
    private StorageAnalysisTitleBean storageAnalysisTitleBean;
    private MHandler handler;
    /**
     * True from init until message 2's delayed run or message 3.
     */
    private boolean isScan=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storg_analysis);

        FlurryUtil.flurryInterface("StorageAnalysisActivity");

        init();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Messages 1 to 3 still queued are removed so none runs against this destroyed screen.
        handler.removeMessages(3);
        handler.removeMessages(2);
        handler.removeMessages(1);
        // FMService keeps running: it lets go of this screen's callback and connection.
        if (fmService != null) fmService.setStorageAnalysisCallBack(null);
        unbindService(serviceConnection);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A visible fragment implementing IFragmentBack may consume Back by returning true;
        // otherwise normal Back handling pops the stack or closes the activity.
        Fragment currentFragment = getCurrentFragment();
        if(currentFragment instanceof IFragmentBack){
            boolean b = ((IFragmentBack) currentFragment).onBackListener();
            if(b){
                return;
            }
        }
        super.onBackPressed();
    }

    private void init() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Pops every back-stack entry immediately so the scan fragment becomes the only screen,
        // e.g. when the activity is recreated with saved fragments.
        if (fragmentManager.getBackStackEntryCount() != 0) {
            int backStackEntryCount = fragmentManager.getBackStackEntryCount();
            for (int i = 0; i < backStackEntryCount; i++) {
                fragmentManager.popBackStackImmediate();
            }
        }
        loadScanFragment();
        // The handler must exist before bindService, because onServiceConnected sends message 1
        // through it.
        handler = new MHandler(this);
        connectionService();
        isScan = true;

    }


    /**
     * 加载扫描Fragment
     */
    private StorageAnalysisScanFragment storageAnalysisScanFragment;

    /**
     * Replaces the container content without a back-stack entry; commitAllowingStateLoss lets the
     * commit run even after state has been saved.
     */
    private void loadScanFragment() {
        storageAnalysisScanFragment = StorageAnalysisScanFragment.getInstance();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.act_strg_fly_container, storageAnalysisScanFragment);
        fragmentTransaction.show(storageAnalysisScanFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 回退
     */
    private Fragment getCurrentFragment() {
        // Returns the first non-null visible fragment; if none is visible it returns the last list
        // entry, which may be null, and null for an empty list.
        Fragment currentFragment = null;
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = 0; i < fragments.size(); i++) {
            currentFragment = fragments.get(i);
            if (currentFragment == null) {
                continue;
            }
            if (currentFragment.isVisible()) {
                return currentFragment;
            }
        }
        return currentFragment;
    }

    /**
     * 服务链接
     */
    private void connectionService() {
        Intent intent = new Intent(getApplicationContext(), FMService.class);
        // BIND_AUTO_CREATE starts FMService if needed; the binding is released in onDestroy.
        bindService(intent, serviceConnection, BIND_AUTO_CREATE | BIND_IMPORTANT);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast requires the binder to be FMService.LocalBinder; the work itself is handed
            // to the handler as message 1.
            fmService = ((FMService.LocalBinder) iBinder).getService();
            handler.sendEmptyMessage(1);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    @Override
    public void onClick(View v) {
    }

    /**
     * Static and holding a WeakReference, so queued messages do not keep a destroyed activity
     * alive; each message is dropped once the activity is gone or finishing.
     */
    public static class MHandler extends Handler {
        private WeakReference<StorageAnalysisActivity> storageAnalysisActivityWeakReference;

        public MHandler(StorageAnalysisActivity storageAnalysisActivity) {
            storageAnalysisActivityWeakReference = new WeakReference<StorageAnalysisActivity>(storageAnalysisActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final StorageAnalysisActivity storageAnalysisActivity = storageAnalysisActivityWeakReference.get();
            if (storageAnalysisActivity == null || storageAnalysisActivity.isFinishing()) {
                return;
            }
            if (1 == msg.what) {
                //服务连接成功
                try {
                    // The callback is set before the analysis starts so early results have a
                    // receiver; any exception, such as a null service, is caught and ignored.
                    storageAnalysisActivity.fmService.setStorageAnalysisCallBack(storageAnalysisActivity.iStorageAnalysis);
                    storageAnalysisActivity.fmService.startStorageAnalysis();
                } catch (Exception e) {
                }
            } else if (2 == msg.what) {
                // Waits 1000 ms before replacing the scan fragment with the results fragment.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //扫描成功
                        storageAnalysisActivity.isScan=false;
                        storageAnalysisActivity.scanFinishJump();
                    }
                },1000);
            } else if (3 == msg.what) {
                //扫描失败
                storageAnalysisActivity.isScan=false;
                storageAnalysisActivity.scanFailed();
            }
        }
    }


    private IStorageAnalysis iStorageAnalysis = new IStorageAnalysis() {

        /**
         * 扫描的路径
         * @param path
         */
        @Override
        public void pathCall(String path) {
            // Updates the title only while the scan fragment is attached and visible, so paths
            // reported after the switch to results are dropped.
            if(path!=null && !TextUtils.isEmpty(path)){
                if(storageAnalysisScanFragment!=null &&storageAnalysisScanFragment.isAdded() && storageAnalysisScanFragment.isVisible() ){
                    storageAnalysisScanFragment.setTitle(path);
                }
            }
        }

        /**
         * 大文件
         * @param analysisDocumentInfos
         */
        @Override
        public void onBigFileCall(ArrayList<AnalysisDocumentInfo> analysisDocumentInfos) {
            // Only the first list counts, and its entries are copied into bigFiles rather than
            // keeping the caller's list.
            if (bigFileReady) {
                return;
            }
            bigFiles.clear();
            bigFiles.addAll(analysisDocumentInfos);
            bigFileReady = true;
            EventBus.getDefault().post(new OnStorageBigReadyEvent());
        }

        /**
         * 最近访问
         * @param analysisDocumentInfos
         */
        @Override
        public void onRecentFileCall(final ArrayList<AnalysisDocumentInfo> analysisDocumentInfos) {
            if (recentFileReady) {
                return;
            }
            // Sorting runs on a new thread, and the event is posted back on the UI thread once the
            // list is ready.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Comparator<AnalysisDocumentInfo> comp = new Comparator<AnalysisDocumentInfo>() {
                        @Override
                        public int compare(AnalysisDocumentInfo lhs, AnalysisDocumentInfo rhs) {
                            long lastModified = lhs.documentInfo.lastModified;
                            long lastModified1 = rhs.documentInfo.lastModified;
                            // Arguments are swapped for newest first, e.g. lastModified 200 sorts
                            // before 100.
                            return Long.compare(lastModified1, lastModified);
                        }
                    };
                    recentFiles.clear();
                    // Sorts the caller's list in place before copying it.
                    Collections.sort(analysisDocumentInfos, comp);
                    recentFiles.addAll(analysisDocumentInfos);
                    // The flag is set before the event, so subscribers checking isRecentFileReady
                    // already see true.
                    recentFileReady = true;

                    // The event is skipped when the activity is finishing.
                    if (StorageAnalysisActivity.this != null && !StorageAnalysisActivity.this.isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new OnStorageRecentReadyEvent());
                            }
                        });
                    }
                }
            }).start();
        }

        /**
         * 重复文件
         * @param analysisDocumentInfos
         */
        @Override
        public void onRepeatFileCall(ConcurrentHashMap<String, Vector<AnalysisDocumentInfo>> analysisDocumentInfos) {
            if (repeatFileReady) {
                return;
            }
            // One delivery feeds both the repeated-file and recycle views, so two events are
            // posted.
            repeatFiles.clear();
            repeatFiles.putAll(analysisDocumentInfos);
            repeatFileReady = true;
            EventBus.getDefault().post(new OnStorageRepeatReadyEvent());
            EventBus.getDefault().post(new OnStorageRecycleReadyEvent());
        }

        /**
         * 存储空间
         * @param analysisDocumentInfos
         */
        @Override
        public void onTitleDataCall(StorageAnalysisTitleBean analysisDocumentInfos) {
            storageAnalysisTitleBean = analysisDocumentInfos;
        }

        /**
         * 扫描结束的回调函数
         */
        @Override
        public void onScanFinish() {
           // OnStorageAllReadyEvent is posted at once, while the fragment switch comes later
           // through message 2.
           EventBus.getDefault().post(new OnStorageAllReadyEvent());
           handler.sendEmptyMessage(2);
        }

        /**
         * 扫描失败
         */
        @Override
        public void onFailed() {
           // Handled as message 3, which ends scanning and calls scanFailed.
           handler.sendEmptyMessage(3);
        }

    };

    //扫描失败
    private void scanFailed() {
    }

    /**
     * Replaces the scan fragment without a back-stack entry, so Back from the results screen
     * leaves the activity unless a fragment consumes it.
     */
    private void scanFinishJump(){
        StorageAnalysisMainFragment storageAnalysisMainFragment = StorageAnalysisMainFragment.getInstance();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.act_strg_fly_container, storageAnalysisMainFragment);
        fragmentTransaction.show(storageAnalysisMainFragment);
        fragmentTransaction.commitAllowingStateLoss();

    }

    /**
     * Opens a fragment in the same container with a back-stack entry, unlike scanFinishJump, so
     * Back returns to the previous fragment.
     */
    public void jump(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.act_strg_fly_container, fragment).addToBackStack(null);
        fragmentTransaction.show(fragment);
        fragmentTransaction.commitAllowingStateLoss();

    }


    /**
     * Check the matching ready flag before using a getter, since each collection stays empty until
     * its callback arrives.
     */
    public boolean isRepeatFileReady() {
        return repeatFileReady;
    }

    public boolean isBigFileReady() {
        return bigFileReady;
    }

    public boolean isRecentFileReady() {
        return recentFileReady;
    }

    /**
     * Returns the live list, so its contents change if the callback fills it later.
     */
    public ArrayList<AnalysisDocumentInfo> getBigFiles() {
        return bigFiles;
    }

    public ArrayList<AnalysisDocumentInfo> getRecentFiles() {
        return recentFiles;
    }

    public ConcurrentHashMap<String, Vector<AnalysisDocumentInfo>> getRepeatFiles() {
        return repeatFiles;
    }

    public StorageAnalysisTitleBean getStorageAnalysisTitleBean() {
        return storageAnalysisTitleBean;
    }
}
