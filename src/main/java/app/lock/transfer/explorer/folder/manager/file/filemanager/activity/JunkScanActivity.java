/*
 * Runs the junk-scan screen: once storage permission is held, initData posts OnJunkScanStartEvent,
 * and the scan's EventBus events, which arrive on background threads, become numbered ScanHandler
 * messages so that scan sizes and section states are applied on the main thread. A stepped
 * progress animation runs until the scan-finished message and a roughly eleven-second counter have
 * both arrived. handleJumpClean then opens CleanResultActivity if no section holds items, or
 * unlocks the list. Check listeners recompute the selected size from the four shared sections,
 * item dialogs clean single entries, and the clean button writes all sections to a file, posts
 * OnCleanAllEvent and animates before leaving.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.FMApplication;
import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.adapter.SubJunkSectionAdapter;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.junkclean.JunkItemNode;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.junkclean.JunkListDetail;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.junkclean.JunkScanItem;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.junkclean.JunkSectionItemNode;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.junkclean.JunkSizeBean;
import app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message.OnAdCacheFinishEvent;
import app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message.OnAdScanEvent;
import app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message.OnApkScanEvent;
import app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message.OnCacheFinishEvent;
import app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message.OnCacheScanEvent;
import app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message.OnCleanAllEvent;
import app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message.OnCleanSingleEvent;
import app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message.OnJunkCleanClicked;
import app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message.OnJunkScanFinishEvent;
import app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message.OnJunkScanPathEvent;
import app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message.OnJunkScanStartEvent;
import app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message.OnResidualFinishEvent;
import app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message.OnResidualScanEvent;
import app.lock.transfer.explorer.folder.manager.file.filemanager.service.FMService;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.FlurryUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.JunkScanUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.SharedPreferenceUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.StringUtils;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.SystemInfoUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.CustomizeProgressBar;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.LoadingView;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.ProgressWheelView;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.SubPinnedHeaderListView;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog.JunkCacheDetailDialog;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog.JunkEmptyFolderDialog;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog.JunkLogFileDialog;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog.JunkOtherCacheDialog;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog.JunkRegexCacheDetailDialog;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog.JunkResidualDialog;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog.JunkTempFileDialog;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog.JunkThumbnailDialog;

import com.common.sdk.base.manager.AdPriorityManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the EasyPermissions callbacks, so a grant starts the scan through initData and a
 * denial leaves through onBackPressed. It is also the click listener that initView attaches to the
 * back and clean views.
 */
public class JunkScanActivity extends BaseActivity implements View.OnClickListener,EasyPermissions.PermissionCallbacks {
    private static final String TAG = "JunkScanActivity";
    /**
     * Created in initData before the EventBus registration, so the onEventAsync handlers, which
     * can only fire after registering, always find it set. It is null until storage permission is
     * held.
     */
    private ScanHandler mHandler;
    /**
     * Four sections built by initJunkSections at fixed indexes: 0 app cache, 1 ad cache, 2
     * residual files, 3 the all_package section fed by APK sizes. ScanHandler, handleJumpClean and
     * the parser in message 16 address them by these numbers, so their order must not change.
     */
    private ArrayList<JunkSectionItemNode> junks = null;
    /**
     * Icons of the selected app-cache items, gathered by doCleanAnima; the icon step of
     * cleanAnimaHandler walks it with cleanIconIndex.
     */
    private List<Drawable> cleanIconList;
    /**
     * Byte counts per section as reported during the scan and replaced by the finish event.
     * totalSize is their sum while scanning and becomes the finish event's total. After the clean
     * button is pressed it holds the selected size that is handed to CleanResultActivity.
     */
    private long cacheSize = 0;
    private long adcacheSize = 0;
    private long residualSize = 0;
    private long totalSize = 0;
    /**
     * Dot counter for updateProgress, cycling 1, 2, 3, 0.
     */
    private int scanCount = 0;
    /**
     * Seconds counted by message 15; at 10 the minimum scan display time is met and
     * scanDelayFinish is set on the next tick.
     */
    private int scanDelayCount = 0;
    /**
     * Fires message 18 once, 40 seconds after initData; scanFinish and onDestroy cancel it so the
     * fallback does not run after a normal finish.
     */
    private Timer timer;
    private Drawable whitePointDrawable;
    private View v_space;
    private CustomizeProgressBar pb_junk_clean;
    private TextView tv_clean, tv_junk_size, tv_junk_unit, tv_path;
    private View mHeader;
    /**
     * Set by the first initData call. onResume calls initData on every resume once permission is
     * held, and this flag makes the later calls return at once.
     */
    private boolean isStart;
    private View ll_back;
    private ImageView iv_back;
    private View ll_loading;
    private View rl_clean;
    private ProgressWheelView pwv;

    private SubPinnedHeaderListView sh_list;
    /**
     * The defaults are overwritten with the real display metrics in initData; the clean animations
     * place their flying views with these values.
     */
    private int screenWidth = 2000, screenHeight = 1920, whitePointWidth, whitePointHeight, appIconWidth, appIconHeight;
    /**
     * One of two flags that must both be true before the progress bar may finish: scanDelayFinish
     * comes from the message 15 counter and isScanFinished from message 10. Whichever is set
     * second calls executeLastAnimator.
     */
    private boolean scanDelayFinish = false;
    private boolean isScanFinished = false;
    private SubJunkSectionAdapter subJunkSectionAdapter;
    /**
     * Icons keyed by package name, filled by DrawableCacheRunnable on the executor and read by
     * getAppDrawable. Message 8 compares its putCount with lastPutCount to know when new icons
     * have arrived.
     */
    private LruCache<String, Drawable> drawableLruCache;
    /**
     * Three worker threads for icon loading, created in initData and shut down in onDestroy.
     */
    private ExecutorService executors;
    /**
     * Concurrent because scanned paths are offered from EventBus background threads and polled on
     * the main thread by message 7.
     */
    private ConcurrentLinkedQueue<String> pathQueue;
    private Animation rotateOutside, rotateInside, scanAnimation;
    private RelativeLayout rl_clean_anima;
    private TextView tv_clean_total_for_anima;
    private View fl_scan_clean, rl_clean_rotate, rl_rotate_core;

    private View img_inside_circle, img_outside_circle;//内外两个旋转的圆圈图片

    /**
     * True when the finish event arrives while totalSize is still 0 and carries a non-zero total.
     * The progress animator then shows that total scaled by the bar's percentage, so the size
     * counts up with the bar.
     */
    private boolean isCacheJunkSize;
    /**
     * putCount of drawableLruCache at the last list refresh.
     */
    private int lastPutCount = 0;

    /**
     * While true, onBackPressed does nothing, so the screen cannot be left during a clean.
     */
    private boolean underClean  = false;//清理中
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junk_scan);
        FlurryUtil.flurryInterface("JunkScanActivity");

        startService(new Intent(getApplicationContext(), FMService.class));

        // Stamps the current time under junk_clean_quit_result_time; handleJumpClean, juResult and
        // message 13 stamp it again before opening the result screen.
        SharedPreferenceUtil
                .getStatShared(this)
                .edit()
                .putLong("junk_clean_quit_result_time", System.currentTimeMillis())
                .apply();
        // Built here rather than in initData so it already exists when path events begin after
        // registration.
        pathQueue = new ConcurrentLinkedQueue<>();
        // Builds the views, sections and adapter; the scan itself waits for onResume to find
        // storage permission.
        initView();
        getIntent().getStringExtra("from");
        // Must precede requestAd, since requestAd can reach loadInterstitialAd, which reads the
        // priority list that this call fills.
        initInterstitialAd();
        requestAd();
    }

    private void initData() {
        // Runs once: later resumes return here.
        if (isStart) return;
        isStart = true;
        DisplayMetrics displayMetrics = SystemInfoUtil.getScreenMetrics(this);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // The local cacheSize shadows the field of the same name and only sizes the LruCache at
        // one eighth of the heap limit.
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        int cacheSize = maxMemory / 8;
        drawableLruCache = new LruCache<>(cacheSize);
        executors = Executors.newFixedThreadPool(3);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears a status notification by its id when the scan starts.
        notificationManager.cancel(668);
        // Created on the main thread, since onResume runs there, so handler messages and posted
        // runnables also run on the main thread.
        mHandler = new ScanHandler(this);
        timer = new Timer();
        // The TimerTask runs on the timer's own thread, so it only sends message 18 and leaves the
        // decision to ScanHandler on the main thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(18);
            }
        }, 40000);
        // Starts the scanning-dots loop, which stops once rl_clean is enabled.
        mHandler.sendEmptyMessageDelayed(14, 500);//扫描中提示文字
        // Starts the delay counter that eventually sets scanDelayFinish.
        mHandler.sendEmptyMessageDelayed(15, 1000);//扫描时间
        // First leg of the stepped progress runs from 10 to 60 over 5 s. When it reaches 60,
        // executeContinueAnimator takes over: 60 to 78 over 7.5 s, 78 to 96 over 11.25 s and 96 to
        // 100 over about 16.9 s, unless executeLastAnimator cuts in.
        setProgressAnimator(10.0F, 60.0F, 5000);//扫描百分比
        // Starts the 800 ms icon-refresh loop.
        mHandler.sendEmptyMessageDelayed(8, 800);//列表刷新
        
        // The path ticker runs at once and then every 50 ms.
        mHandler.sendEmptyMessage(7);//扫描路径
        try {
            // Registration must come before the start event is posted so that no early result is
            // missed. The try absorbs the exception EventBus throws for a subscriber that is
            // already registered.
            EventBus.getDefault().register(this);
        } catch (Exception e) {

        }
        // Posted once per activity, after registration.
        EventBus.getDefault().post(new OnJunkScanStartEvent());
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Safe to call more than once because of the isStart guard.
        initData();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Leaves the screen for OperateActivity; no scan has been started yet.
        onBackPressed();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so EasyPermissions can call onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume: without both permissions the request is made again, and with
        // them initData starts the scan only the first time.
        String[] permissionWrite = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        if (!EasyPermissions.hasPermissions(this, permissionWrite)) {
            //申请获取权限
            EasyPermissions.requestPermissions(this, getString(R.string.search_need_sdcard_permission), 10086, permissionWrite);
        } else {
            initData();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregisters first so no further events become messages. Queued ScanHandler messages are
        // left, but handleMessage drops them once the activity is finishing or gone.
        try {
            EventBus.getDefault().unregister(this);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Cancelling the progress animator stops its update listener from calling scanFinish
        // afterwards.
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.cancel();
        }
        if (valueAnimatorScale != null && valueAnimatorScale.isRunning()) {
            valueAnimatorScale.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        if (executors != null) {
            // shutdown lets queued icon loads finish; DrawableCacheRunnable returns early once the
            // activity is finishing.
            executors.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                onBackPressed();
                break;
            case R.id.rl_clean:
                // Label and clickability change first so a second tap cannot start another clean.
                tv_clean.setText(getResources().getString(R.string.junk_cleaning));
                rl_clean.setClickable(false);
                // The clean animation runs only when the app-cache section has an item list; its
                // final scale animation is what opens the result screen.
                if(junks.get(0).getItems() != null)
                    doCleanAnima();
                try {
                    OnJunkCleanClicked event = new OnJunkCleanClicked();
                    EventBus.getDefault().post(event);
                    // From here onBackPressed ignores the back key and the list stops taking
                    // touches.
                    underClean = true;
                    sh_list.setEnabled(false);
                    // Serialising and writing run off the main thread; the file is written before
                    // OnCleanAllEvent is posted.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            JSONArray jsonArray = new JSONArray();
                            for(JunkSectionItemNode sectionItemNode: junks){
                                jsonArray.put(sectionItemNode.toJson());
                            }
                            // JunkCleanManager.cleanJunks deletes what this file holds
                            JunkScanUtil.writeCleanJunkFile(JunkScanActivity.this, jsonArray.toString());
                            // The selected size is summed here and stored in totalSize after the
                            // event is posted. doCleanAnima reads totalSize when its animation
                            // ends, at least ten seconds after it starts.
                            long selectSize = 0;
                            for (JunkSectionItemNode node : junks) {
                                selectSize += node.getSelectedJunkSize();
                            }
                            OnCleanAllEvent event = new OnCleanAllEvent();
                            EventBus.getDefault().post(event);
                            totalSize = selectSize;
                        }
                    }).start();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While a clean is running the back key is ignored. Otherwise CLEAR_TOP returns to an
        // existing OperateActivity instance, marked with isBackFromScan, and this screen finishes.
        if(!underClean){
            Intent intent = new Intent(this, OperateActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("isBackFromScan", true);
            startActivity(intent);
            finish();
        }

    }

    private void initView() {
        ll_loading = findViewById(R.id.ll_loading);
        tv_clean = (TextView) findViewById(R.id.tv_clean);
        ll_back = findViewById(R.id.ll_back);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        sh_list = (SubPinnedHeaderListView) findViewById(R.id.sh_list);
        pb_junk_clean = (CustomizeProgressBar) findViewById(R.id.pb_junk_clean);
        rl_clean = findViewById(R.id.rl_clean);
        // Disabled until the end of handleJumpClean's shrink animation; message 14 keeps rewriting
        // the scanning dots only while it stays disabled.
        rl_clean.setEnabled(false);
        rl_clean.setOnClickListener(this);
        ll_back.setOnClickListener(this);
        // The header is inflated without a parent and added as the list header. It holds the
        // spacer that shrinks at the end of the scan, the path label, and the size views that
        // updateJunkSize finds lazily.
        mHeader = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_junk_scan_header, null);
        v_space = mHeader.findViewById(R.id.v_space);
        tv_path = (TextView) mHeader.findViewById(R.id.tv_path);
        mHeader.setEnabled(false);
        sh_list.addHeaderView(mHeader);
        // Sections must exist before the adapter is built, since junks is passed to its
        // constructor.
        initJunkSections();
        subJunkSectionAdapter = new SubJunkSectionAdapter(this, junks);
        subJunkSectionAdapter.setOnSubViewClickListener(subViewClickListener);
        subJunkSectionAdapter.setOnCheckChangedListener(checkChangedListener);
        subJunkSectionAdapter.setListView(sh_list);
        sh_list.setAdapter(subJunkSectionAdapter);
        sh_list.setOnItemClickListener(itemClickListener);
        tv_clean.setText(R.string.junk_scanning);
        // Locked during the scan; handleJumpClean unlocks it.
        sh_list.setEnabled(false);
        ll_loading.setVisibility(View.GONE);
    }

    /**
     * EventBus calls onEventAsync methods on one of its background threads, so each handler here
     * only wraps its data in a message for ScanHandler. The codes are: 1, 2 and 3 for cache,
     * ad-cache and residual sizes; 4, 5 and 6 for their completions; 9 for APK size; 16 for the
     * finished scan.
     */
    public void onEventAsync(OnCacheScanEvent event) {
        Message message = new Message();
        message.what = 1;
        // The size is boxed into obj; ScanHandler unboxes it with a (long) cast, so the value must
        // arrive as a long.
        message.obj = event.size;
        mHandler.sendMessage(message);
    }

    public void onEventAsync(OnResidualScanEvent event) {
        Message message = new Message();
        message.what = 3;
        message.obj = event.size;
        mHandler.sendMessage(message);
    }

    public void onEventAsync(OnAdScanEvent event) {
        Message message = new Message();
        message.what = 2;
        message.obj = event.size;
        mHandler.sendMessage(message);
    }


    public void onEventAsync(OnJunkScanFinishEvent event){
        // The finished total is saved before the hand-off; handleJumpClean's empty case and
        // message 13 later reset it to 0.
        SharedPreferenceUtil.getStatShared(JunkScanActivity.this).edit().putLong("junk_clean_size",event.junkSizeBean.totalSize).apply();
        Message message = new Message();
        message.what = 16;
        message.obj = event.junkSizeBean;
        mHandler.sendMessage(message);
    }

    public void onEventAsync(OnJunkScanPathEvent onJunkScanPathEvent){
        // Empty paths are dropped. The rest wait in the queue and message 7 shows one every 50 ms,
        // so the label may lag behind the scan.
        if (!TextUtils.isEmpty(onJunkScanPathEvent.path)) {
            pathQueue.offer(onJunkScanPathEvent.path);
        }
    }

    public void onEventAsync(OnAdCacheFinishEvent event) {
        Message message = new Message();
        message.what = 5;
        mHandler.sendMessage(message);
    }

    public void onEventAsync(OnCacheFinishEvent event) {
        Message message = new Message();
        message.what = 4;
        mHandler.sendMessage(message);
    }

    public void onEventAsync(OnResidualFinishEvent event) {
        Message message = new Message();
        message.what = 6;
        mHandler.sendMessage(message);
    }

    private long currentSize;
    private void updateJunkSize(long junkSize) {
        // Recorded before any view lookup, so doCleanAnima can count down from the last size
        // shown.
        currentSize=junkSize;
        if (mHeader == null) {
            return;
        }
        // The size views live in the list header and are looked up on first use, then reused.
        if (tv_junk_size == null) {
            tv_junk_size = (TextView) mHeader.findViewById(R.id.tv_junk_size);
        }
        if (tv_junk_unit == null) {
            tv_junk_unit = (TextView) mHeader.findViewById(R.id.tv_junk_unit);
        }
        if (tv_junk_size != null) {
            // Number and unit are shown in two views, both derived from the same byte count.
            tv_junk_size.setText(StringUtils.formatSize(junkSize));
        }
        if (tv_junk_unit != null) {
            tv_junk_unit.setText(StringUtils.getUnitString(junkSize));
        }

    }

    private ValueAnimator progressAnimator;

    public void setProgressAnimator(float startValue, float endValue, int time) {
        // Only one progress animator exists at a time; a running one is cancelled before being
        // replaced.
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.cancel();
        }
        progressAnimator = ValueAnimator.ofFloat(startValue, endValue);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try{
                    float value = (float) animation.getAnimatedValue();
                    if (pb_junk_clean != null)
                        pb_junk_clean.setProgress(value);
                    // Scales the known total by the bar: with totalSize at 200 MB and the bar at
                    // 50, the header shows 100 MB.
                    if (isCacheJunkSize) {
                        Long s = Float.valueOf(totalSize * value / 100).longValue();
                        updateJunkSize(s);
                    }
                    // Acts only on the frame that lands exactly on endValue.
                    if (value == endValue) {
                        // At 100 the scan finishes only when both flags are set. Otherwise the bar
                        // rests at 100, and executeLastAnimator, seeing 100, calls scanFinish
                        // itself.
                        if (endValue == 100) {
                            if (isScanFinished && scanDelayFinish) {
                                scanFinish();
                            }
                        } else {
                            // Below 100 the next, slower leg starts from here.
                            executeContinueAnimator(time);
                        }
                    }
                }catch (Exception e){

                }

            }
        });

        progressAnimator.setDuration(time);
        progressAnimator.start();
    }

    public void executeContinueAnimator(int time) {
        // Called when a leg ends, so the animated value equals that leg's end. The next leg adds
        // 18 points, capped at 100, and lasts 1.5 times as long: from 96 the target would be 114,
        // so it is capped to 100.
        float currentEndValue = (float) progressAnimator.getAnimatedValue();
        float newEndValue = currentEndValue + 18.0F;
        if (newEndValue >= 100) {
            newEndValue = 100;
        }
        progressAnimator.cancel();
        setProgressAnimator(currentEndValue, newEndValue, (int) (time * 1.5));
    }

    /**
     * Called by message 10 or 15 once both flags are set; it cuts the stepped legs short.
     */
    public void executeLastAnimator() {
        float currentEndValue = (float) progressAnimator.getAnimatedValue();
        progressAnimator.cancel();
        // At 100 the listener's own finish check has already run without both flags set, so finish
        // directly. Otherwise a 500 ms run to 100 finishes through the update listener.
        if (currentEndValue == 100) {

            scanFinish();
        } else {
            setProgressAnimator(currentEndValue, 100, 500);
        }
    }

    public void scanFinish() {
        // Cancelling the timer stops the 40-second fallback from running juResult after the list
        // is shown. timer is non-null here because only initData starts the progress.
        timer.cancel();
        handleJumpClean();

    }

    /**
     * Created with the activity, but its listeners and its start come from handleJumpClean; it
     * runs from 1 to 0 to collapse the header.
     */
    private ValueAnimator valueAnimatorScale = ValueAnimator.ofFloat(1.0f, 0);

    public void handleJumpClean() {
        try{
            boolean hasJunk = false;
            // Any section with at least one item counts as junk found.
            if (junks != null) {
                Iterator iterator = junks.iterator();
                while (iterator.hasNext()) {
                    JunkSectionItemNode sectionItemNode = (JunkSectionItemNode) iterator.next();
                    if(sectionItemNode.getItems().size()>0){
                        hasJunk = true;
                        break;
                    }
                }
            }
            // Nothing found: store a zero size, stamp the time and go straight to the result
            // screen.
            if(!hasJunk){
                SharedPreferenceUtil.getStatShared(JunkScanActivity.this).edit().putLong("junk_clean_size",0).apply();
                SharedPreferenceUtil.getStatShared(JunkScanActivity.this).
                        edit().
                        putLong("junk_clean_quit_result_time",
                                System.currentTimeMillis()).
                        apply();
                startActivity(new Intent(this, CleanResultActivity.class));
                finish();
            }else {
                // Copies items into the display list only for sections that are already open at
                // this point.
                for (int i = 0; i < junks.size(); i++) {
                    if (junks.get(i).isOpenStatus()) {
                        List<JunkItemNode> junkItemNodes = junks.get(i).getItems();
                        if (junkItemNodes != null && junkItemNodes.size() > 0) {
                            junks.get(i).getDisplayItems().addAll(junkItemNodes);
                        }
                    }
                }
                valueAnimatorScale.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        try{
                            float value = (float) animation.getAnimatedValue();
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v_space.getLayoutParams();
                            // Each frame scales the spacer's current height, not its starting one,
                            // so the factors compound. From 100 px, frames at 0.9 and then 0.8
                            // leave 90 and then 72 px, and the last frame at 0 collapses it.
                            layoutParams.height = (int) (v_space.getLayoutParams().height * value);
                            v_space.setLayoutParams(layoutParams);
                            // The size text shrinks with the same value, from 60 dip at 1 down to
                            // 38 dip at 0.
                            tv_junk_size.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 38 + 22 * value);
                        }catch (Exception e){

                        }

                    }
                });
                valueAnimatorScale.setDuration(800);
                valueAnimatorScale.setRepeatCount(0);
                valueAnimatorScale.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        try {

                            // Hiding the path label also ends the message 7 ticker, which
                            // reschedules only while the label is visible.
                            tv_path.setVisibility(View.GONE);
                            // Opens the first non-empty section in the order app cache, ad cache,
                            // residual; at most one section is opened.
                            if (cacheSize != 0) {
                                if (junks.size() >= 0)
                                    junks.get(0).open();
                            } else if (adcacheSize != 0) {
                                if (junks.size() >= 1)
                                    junks.get(1).open();
                            } else if (residualSize != 0) {
                                if (junks.size() >= 2)
                                    junks.get(2).open();
                            }
                            subJunkSectionAdapter.notifyDataSetChanged();
                            subJunkSectionAdapter.setScanStatus(3);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        try {
                            // Selection becomes possible only after the shrink: the list takes
                            // touches, clean becomes tappable, and enabling rl_clean ends the
                            // message 14 dots loop.
                            sh_list.setEnabled(true);
                            rl_clean.setEnabled(true);
                            tv_clean.setText(R.string.junk_clean);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                valueAnimatorScale.start();
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Fallback exit used by message 18 when no size has been recorded 40 seconds after the scan
     * started. It stamps the time and opens the result screen without a size extra.
     */
    private void juResult(){
        SharedPreferenceUtil.getStatShared(JunkScanActivity.this).
                edit().
                putLong("junk_clean_quit_result_time",
                        System.currentTimeMillis()).
                apply();
        startActivity(new Intent(this, CleanResultActivity.class));
        finish();
    }
    private void initJunkSections() {
        // Each section starts at size 0, checked, closed and with checkType 2. A tap on a section
        // with checkType 2 unchecks it, while 0 or 1 checks it. The indexed add calls append in
        // order, fixing positions 0 to 3.
        junks = new ArrayList<>();
        //APP缓存
        final JunkSectionItemNode junkSectionCache = new JunkSectionItemNode();
        JunkScanItem junkScanItem = new JunkScanItem();
        junkScanItem.nameResID = R.string.junk_app_cache;
        junkScanItem.size = 0;
        junkSectionCache.setContent(junkScanItem);
        junkSectionCache.setCheckStatus(true);
        junkSectionCache.close();
        junkSectionCache.checkType = 2;
        junks.add(0, junkSectionCache);
        //广告缓存
        final JunkSectionItemNode junkSectionAdCache = new JunkSectionItemNode();
        JunkScanItem adJunkScanItem = new JunkScanItem();
        adJunkScanItem.nameResID = R.string.junk_ad_cache;
        adJunkScanItem.size = 0;
        junkSectionAdCache.setContent(adJunkScanItem);
        junkSectionAdCache.setCheckStatus(true);
        junkSectionAdCache.close();
        junkSectionAdCache.checkType = 2;
        junks.add(1, junkSectionAdCache);
        //残余文件
        final JunkSectionItemNode junkSectionResidual = new JunkSectionItemNode();
        JunkScanItem junkResidualScanItem = new JunkScanItem();
        junkResidualScanItem.nameResID = R.string.junk_residual;
        junkResidualScanItem.size = 0;
        junkSectionResidual.setContent(junkResidualScanItem);
        junkSectionResidual.setCheckStatus(true);
        junkSectionResidual.close();
        junkSectionResidual.checkType = 2;
        junks.add(2, junkSectionResidual);

        // Message 9 writes this section's size without adding it to the running total.
        final JunkSectionItemNode junkSectionAll = new JunkSectionItemNode();
        JunkScanItem junkScanItemAll = new JunkScanItem();
        junkScanItemAll.nameResID = R.string.all_package;
        junkScanItemAll.size = 0;
        junkSectionAll.setContent(junkScanItemAll);
        junkSectionAll.setCheckStatus(true);
        junkSectionAll.close();
        junkSectionAll.checkType = 2;
        junks.add(3, junkSectionAll);

    }


    /**
     * Returns the cached icon, or null on a miss after queueing a load on the executor; the icon
     * appears on a later list refresh from message 8. Repeated misses before the load completes
     * queue further loads for the same package.
     */
    public Drawable getAppDrawable(String pkg) {
        Drawable drawable = drawableLruCache.get(pkg);
        if (drawable == null) {
            executors.execute(new DrawableCacheRunnable(pkg));
        }
        return drawable;
    }
    private int cleanIconIndex=0,whitePointNumber=0;
    private boolean addIconLeft = true ,cleanTimeEnough = false,cleanAnimaFinish = false;
    /**
     * Drives the white-point and icon streams of a clean animation on the main thread. Message 0
     * launches points and 1 launches icons; 2 and 3 set the two flags that checkAndTurnToNextStep
     * needs before doAfterCleanAnima runs.
     */
    @SuppressLint("HandlerLeak")
    private Handler cleanAnimaHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Stops every loop once the activity is finishing, since no message is rescheduled
            // after this return.
            if (isFinishing())
                return;
            switch (msg.what) {
                case 0:
                    // The counter is raised before the test, so 49 points leave at 150 ms
                    // intervals, about 7.4 s, before the first check at 50.
                    whitePointNumber++;
                    if(whitePointNumber<50)
                    {
                        doWhitePointMove();
                        sendEmptyMessageDelayed(0,150);
                    }else {
                        // After 50 points: if the time flag is not yet set, or the icon flag
                        // already is, message 3 sets the time flag in 300 ms. Once time is up but
                        // icons are still flying, points keep coming until the icon flag arrives.
                        if(!cleanTimeEnough || cleanAnimaFinish)
                            sendEmptyMessageDelayed(3,300);
                        else {
                            doWhitePointMove();
                            sendEmptyMessageDelayed(0,150);
                        }
                    }

                    break;
                case 1:
                    // Launches one icon every 300 ms until the list is used up. Message 2 then
                    // arrives 1.8 s after the last launch, matching that icon's flight time.
                    if(cleanIconIndex < cleanIconList.size()){
                        doIconMove();
                        cleanIconIndex ++;
                        sendEmptyMessageDelayed(1,300);
                    }
                    else {
                        sendEmptyMessageDelayed(2,1500);
                    }

                    break;
                case 2:
                    cleanAnimaFinish = true;
                    checkAndTurnToNextStep();
                    break;
                case 3:
                    cleanTimeEnough = true;
                    checkAndTurnToNextStep();
                    break;


            }

        }
    };

    /**
     * Section header taps: checkType 0 or 1 checks the whole section, and any other value unchecks
     * it. The selected total is then recomputed from all four sections and shown, e.g. 30 MB
     * selected in app cache plus 5 MB in residual shows 35 MB.
     */
    SubPinnedHeaderListView.OnSubViewClickListener subViewClickListener = new SubPinnedHeaderListView.OnSubViewClickListener() {
        @Override
        public void onSubViewClicked(View view, SubPinnedHeaderListView.PinnedSectionedHeaderAdapter adapter, int section) {
            SubJunkSectionAdapter junkSectionAdapter = (SubJunkSectionAdapter) adapter;
            JunkSectionItemNode item = (JunkSectionItemNode) junkSectionAdapter.getItem(section, -1, -1);
            if (item.checkType == 0) {
                junkSectionAdapter.check(section, -1);
            } else if (item.checkType == 1) {
                junkSectionAdapter.check(section, -1);
            } else {
                junkSectionAdapter.uncheck(section, -1);
            }
            subJunkSectionAdapter.notifyDataSetChanged();
            long selectSize = 0;
            if (junks != null) {
                for (JunkSectionItemNode node : junks) {
                    selectSize += node.getSelectedJunkSize();
                }
            }
            updateJunkSize(selectSize);
        }
    };
    /**
     * Row checkbox changes: the adapter applies the new state, then the header total is recomputed
     * across all sections rather than adjusted by the changed item.
     */
    SubJunkSectionAdapter.OnCheckChangedListener checkChangedListener = new SubJunkSectionAdapter.OnCheckChangedListener() {
        @Override
        public void onCheckChanged(View view, SubJunkSectionAdapter adapter, int section, int position, boolean isSelected) {
            if (isSelected) {
                adapter.check(section, position);
            } else {
                adapter.uncheck(section, position);
            }
            adapter.notifyDataSetChanged();
            long selectSize = 0;
            if (junks != null) {
                for (JunkSectionItemNode node : junks) {
                    selectSize += node.getSelectedJunkSize();
                }
            }
            updateJunkSize(selectSize);


        }

        @Override
        public void onCheckTitleChanged(View view, SubJunkSectionAdapter adapter, int section, int position) {
            // The title checkbox follows the section's checkType like a header tap: 0 or 1 checks,
            // anything else unchecks.
            JunkSectionItemNode item = (JunkSectionItemNode) subJunkSectionAdapter.getItem(section, -1, -1);
            if (item.checkType == 0) {
                adapter.check(section, position);
            } else if (item.checkType == 1) {
                adapter.check(section, position);
            } else {
                adapter.uncheck(section, position);
            }
            adapter.notifyDataSetChanged();
            long selectSize = 0;
            if (junks != null) {
                for (JunkSectionItemNode node : junks) {
                    selectSize += node.getSelectedJunkSize();
                }
            }
            updateJunkSize(selectSize);
        }
    };

    private SubPinnedHeaderListView.OnItemClickListener itemClickListener = new SubPinnedHeaderListView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
            try {
                // position is the row within the section; -1 asks the adapter for the row itself
                // rather than one of its details.
                JunkItemNode itemNode = (JunkItemNode) subJunkSectionAdapter.getItem(section, position, -1);
                if (itemNode == null) {
                    return;
                }
                // displayMode 1 rows only expand or collapse in place; other rows open a dialog
                // chosen by mJunkType and systemType.
                if (itemNode.content.displayMode == 1) {
                    if (itemNode.isExpandableStatus()) {
                        itemNode.setExpandableStatus(false);
                    } else {
                        itemNode.setExpandableStatus(true);

                    }

                } else if (itemNode.getContent().mJunkType == 1 || itemNode.getContent().mJunkType == 2) {
                    // For mJunkType 1 and 2 the dialog follows systemType: 2 empty folders, 3
                    // thumbnails, 4 and 41 other caches, 5 logs, 6 temp files. Any other
                    // systemType opens nothing.
                    if (itemNode.getContent().systemType == 2) {
                        // Each dialog gets the row's indexes so its clean callback can post
                        // OnCleanSingleEvent and remove the right node; show is skipped once the
                        // activity is finishing.
                        JunkEmptyFolderDialog junkEmptyFolderDialog = new JunkEmptyFolderDialog(JunkScanActivity.this, itemNode, section,position);
                        junkEmptyFolderDialog.setListener(onJunkEmptyFolderDialogListener);
                        if (!isFinishing()) {
                            try {
                                junkEmptyFolderDialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (itemNode.getContent().systemType == 3) {
                        JunkThumbnailDialog junkThumbnailDialog = new JunkThumbnailDialog(JunkScanActivity.this, itemNode, section, position);
                        junkThumbnailDialog.setListener(onJunkThumbnailDialogListener);
                        if (!isFinishing()) {
                            try {
                                junkThumbnailDialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (itemNode.getContent().systemType == 4) {
                        Set<String> set = new HashSet<>();
                        for (String path : itemNode.getContent().otherCacheFolderSet) {
                            File file = new File(path);
                            if (file.exists() && file.isFile())
                                set.add(path);
                        }
                        JunkOtherCacheDialog junkOtherCacheDialog = new JunkOtherCacheDialog(JunkScanActivity.this, itemNode, section, position);
                        junkOtherCacheDialog.setListener(onJunkOtherFolderDialogListener);
                        if (!isFinishing()) {
                            try {
                                junkOtherCacheDialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (itemNode.getContent().systemType == 41) {
                        Set<String> set = new HashSet<>();
                        for (String path : itemNode.getContent().otherCacheFolderSet) {
                            File file = new File(path);
                            if (file.exists())
                                set.add(path);
                        }
                        JunkOtherCacheDialog junkOtherCacheDialog = new JunkOtherCacheDialog(JunkScanActivity.this, itemNode, section, position);
                        junkOtherCacheDialog.setListener(onJunkOtherFolderDialogListener);
                        if (!isFinishing()) {
                            try {
                                junkOtherCacheDialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (itemNode.getContent().systemType == 5) {
                        JunkLogFileDialog junkLogFileDialog = new JunkLogFileDialog(JunkScanActivity.this, itemNode, section, position);
                        junkLogFileDialog.setListener(onJunkLogFileDialogListener);
                        if (!isFinishing()) {
                            try {
                                junkLogFileDialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (itemNode.getContent().systemType == 6) {
                        JunkTempFileDialog junkTempFileDialog = new JunkTempFileDialog(JunkScanActivity.this, itemNode, section, position);
                        junkTempFileDialog.setListener(onJunkTempFileDialogListener);
                        if (!isFinishing()) {
                            try {
                                junkTempFileDialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                else if(itemNode.getContent().mJunkType == 3){//残余文件
                    // mJunkType 3 opens JunkResidualDialog whatever the systemType.
                    JunkResidualDialog junkResidualDialog = new JunkResidualDialog(JunkScanActivity.this, itemNode, section , position);
                    junkResidualDialog.setListener(onJunkResidualDialogListener);
                    if (!isFinishing()) {
                        try {
                            junkResidualDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Refreshes after any branch, which is what makes an expansion toggle visible.
                subJunkSectionAdapter.notifyDataSetChanged();
            } catch (Exception e) {

            }

        }

        @Override
        public void onSectionClick(AdapterView<?> parent, View view, int section, long id) {
            try {
                // Section taps toggle open and closed; -1, -1 addresses the section node itself.
                JunkSectionItemNode junkSectionItemNode = (JunkSectionItemNode) subJunkSectionAdapter.getItem(section, -1, -1);
                if (junkSectionItemNode == null) {
                    return;
                }
                if (junkSectionItemNode.isOpenStatus()) {
                    junkSectionItemNode.close();
                } else {
                    junkSectionItemNode.open();
                }
                subJunkSectionAdapter.notifyDataSetChanged();
            } catch (Exception e) {

            }

        }

        @Override
        public void onSubItemClick(AdapterView<?> parent, View view, int section, int position, int pos, long id) {
            //点击一级数据
            try {
                // pos is the detail's index inside the row; both the row and the detail are
                // fetched so the dialog can report them back.
                JunkItemNode junkItemNode = (JunkItemNode) subJunkSectionAdapter.getItem(section, position, -1);
                JunkListDetail junkListDetail = (JunkListDetail) subJunkSectionAdapter.getItem(section, position, pos);
                // Regex-matched details use their own dialog. Plain details use
                // JunkCacheDetailDialog, which is not shown for rows whose systemType is 1.
                if(junkListDetail.isRegex){
                    JunkRegexCacheDetailDialog regexCacheDetailDialog = new JunkRegexCacheDetailDialog(JunkScanActivity.this,junkItemNode,junkListDetail, section, position, pos);
                    regexCacheDetailDialog.setListener(onJunkRegexCacheDetailDialogListener);
                    if (!isFinishing()) {
                        try {
                            regexCacheDetailDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                else {
                    JunkCacheDetailDialog junkCacheDetailDialog = new JunkCacheDetailDialog(JunkScanActivity.this, junkItemNode, junkListDetail, section, position, pos);
                    junkCacheDetailDialog.setListener(onJunkCacheDetailDialogListener);
                    if (!isFinishing() && junkItemNode.getContent().systemType != 1) {
                        try {
                            junkCacheDetailDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };


    /**
     * Single-item clean shared by the thumbnail, log, temp, empty-folder, other-cache and residual
     * listeners. Each writes the item's JSON, posts OnCleanSingleEvent with the row indexes and -1
     * for the whole item, removes the item from its section, then recomputes the header total.
     */
    JunkThumbnailDialog.OnJunkThumbnailDialogListener onJunkThumbnailDialogListener = new JunkThumbnailDialog.OnJunkThumbnailDialogListener() {
        @Override
        public void onCleanThumbnail(JunkItemNode junkItemNode, int section, int position) {
            // Written before the event is posted, in the same order as the clean-all path.
            JunkScanUtil.writeSingleCleanJunkFile(JunkScanActivity.this,junkItemNode.toJson());
            OnCleanSingleEvent event = new OnCleanSingleEvent(section,position,-1);
            EventBus.getDefault().post(event);
            // Removed after posting, so the event's indexes describe the list as it was when the
            // dialog opened.
            junks.get(section).remove(junkItemNode);
            long selectSize = 0;
            if (junks != null) {
                for (JunkSectionItemNode node : junks) {
                    selectSize += node.getSelectedJunkSize();
                }
            }
            updateJunkSize(selectSize);
            subJunkSectionAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Same write, post, remove and recompute sequence as the thumbnail listener, for log files.
     */
    JunkLogFileDialog.OnJunkLogFileDialogListener onJunkLogFileDialogListener = new JunkLogFileDialog.OnJunkLogFileDialogListener() {
        @Override
        public void onCleanLogFile(JunkItemNode junkItemNode, int section, int position) {
            JunkScanUtil.writeSingleCleanJunkFile(JunkScanActivity.this,junkItemNode.toJson());
            OnCleanSingleEvent event = new OnCleanSingleEvent(section,position,-1);
            EventBus.getDefault().post(event);
            junks.get(section).remove(junkItemNode);
            long selectSize = 0;
            if (junks != null) {
                for (JunkSectionItemNode node : junks) {
                    selectSize += node.getSelectedJunkSize();
                }
            }
            updateJunkSize(selectSize);
            subJunkSectionAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Same sequence, for temporary files.
     */
    JunkTempFileDialog.OnJunkTempFileDialogListener onJunkTempFileDialogListener = new JunkTempFileDialog.OnJunkTempFileDialogListener() {
        @Override
        public void onCleanTempFile(JunkItemNode junkItemNode, int section, int position) {
            JunkScanUtil.writeSingleCleanJunkFile(JunkScanActivity.this,junkItemNode.toJson());
            OnCleanSingleEvent event = new OnCleanSingleEvent(section,position,-1);
            EventBus.getDefault().post(event);
            junks.get(section).remove(junkItemNode);
            long selectSize = 0;
            if (junks != null) {
                for (JunkSectionItemNode node : junks) {
                    selectSize += node.getSelectedJunkSize();
                }
            }
            updateJunkSize(selectSize);
            subJunkSectionAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Same sequence, for empty folders.
     */
    JunkEmptyFolderDialog.OnJunkEmptyFolderDialogListener onJunkEmptyFolderDialogListener = new JunkEmptyFolderDialog.OnJunkEmptyFolderDialogListener() {
        @Override
        public void onCleanEmptyFolder(JunkItemNode junkItemNode, int section, int position) {
            JunkScanUtil.writeSingleCleanJunkFile(JunkScanActivity.this,junkItemNode.toJson());
            OnCleanSingleEvent event = new OnCleanSingleEvent(section,position,-1);
            EventBus.getDefault().post(event);
            junks.get(section).remove(junkItemNode);
            long selectSize = 0;
            if (junks != null) {
                for (JunkSectionItemNode node : junks) {
                    selectSize += node.getSelectedJunkSize();
                }
            }
            updateJunkSize(selectSize);
            subJunkSectionAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Same sequence, for the other-cache rows of systemType 4 and 41.
     */
    JunkOtherCacheDialog.OnJunkOtherFolderDialogListener onJunkOtherFolderDialogListener = new JunkOtherCacheDialog.OnJunkOtherFolderDialogListener() {
        @Override
        public void onCleanOtherFolder(JunkItemNode junkItemNode, int section, int position) {
            JunkScanUtil.writeSingleCleanJunkFile(JunkScanActivity.this,junkItemNode.toJson());
            OnCleanSingleEvent event = new OnCleanSingleEvent(section,position,-1);
            EventBus.getDefault().post(event);
            junks.get(section).remove(junkItemNode);
            long selectSize = 0;
            if (junks != null) {
                for (JunkSectionItemNode node : junks) {
                    selectSize += node.getSelectedJunkSize();
                }
            }
            updateJunkSize(selectSize);
            subJunkSectionAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Cleans one detail rather than a whole row. A new JunkItemNode sharing the row's content and
     * holding only this detail is written, and the event carries pos to name the detail.
     */
    JunkCacheDetailDialog.OnJunkCacheDetailDialogListener onJunkCacheDetailDialogListener = new JunkCacheDetailDialog.OnJunkCacheDetailDialogListener() {
        @Override
        public void onCleanCacheDetail(JunkItemNode junkItemNode,JunkListDetail junkListDetail, int section,int position,int pos) {
            JunkItemNode junkItemNodeCache = new JunkItemNode(1);
            junkItemNodeCache.setContent(junkItemNode.getContent());
            junkItemNodeCache.add(junkListDetail);
            JunkScanUtil.writeSingleCleanJunkFile(JunkScanActivity.this,junkItemNodeCache.toJson());
            OnCleanSingleEvent event = new OnCleanSingleEvent(section,position,pos);
            EventBus.getDefault().post(event);
            // The detail leaves the row. If the row has no expandable content left, the row leaves
            // the section; otherwise the detail's size is taken off both section and row, e.g. a
            // 12 MB row with details of 8 and 4 MB drops to 8 MB when the 4 MB detail goes.
            junkItemNode.remove(junkListDetail);
            JunkSectionItemNode junkSectionItemNode =  junks.get(section);
            if(junkItemNode.getExpandableContent().isEmpty())
                junkSectionItemNode.remove(junkItemNode);
            else {
                junkSectionItemNode.getContent().size -= junkListDetail.size;
                if(junkItemNode.getContent() != null)
                    junkItemNode.getContent().size -= junkListDetail.size;
            }
            long selectSize = 0;
            if (junks != null) {
                for (JunkSectionItemNode node : junks) {
                    selectSize += node.getSelectedJunkSize();
                }
            }
            updateJunkSize(selectSize);
            subJunkSectionAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Same detail-level clean, for regex-matched details.
     */
    JunkRegexCacheDetailDialog.OnJunkRegexCacheDetailDialogListener onJunkRegexCacheDetailDialogListener = new JunkRegexCacheDetailDialog.OnJunkRegexCacheDetailDialogListener() {
        @Override
        public void onCleanCacheDetail(JunkItemNode junkItemNode,JunkListDetail junkListDetail, int section,int position ,int pos) {
            JunkItemNode junkItemNodeCache = new JunkItemNode(1);
            junkItemNodeCache.setContent(junkItemNode.getContent());
            junkItemNodeCache.add(junkListDetail);
            JunkScanUtil.writeSingleCleanJunkFile(JunkScanActivity.this,junkItemNodeCache.toJson());
            OnCleanSingleEvent event = new OnCleanSingleEvent(section,position,pos);
            EventBus.getDefault().post(event);
            junkItemNode.remove(junkListDetail);
            JunkSectionItemNode junkSectionItemNode =  junks.get(section);
            if(junkItemNode.getExpandableContent().isEmpty())
                junkSectionItemNode.remove(junkItemNode);
            else {
                junkSectionItemNode.getContent().size -= junkListDetail.size;
                if(junkItemNode.getContent() != null)
                    junkItemNode.getContent().size -= junkListDetail.size;
            }
            long selectSize = 0;
            if (junks != null) {
                for (JunkSectionItemNode node : junks) {
                    selectSize += node.getSelectedJunkSize();
                }
            }
            updateJunkSize(selectSize);
            subJunkSectionAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Same single-item sequence, for residual files.
     */
    JunkResidualDialog.OnJunkResidualDialogListener onJunkResidualDialogListener = new JunkResidualDialog.OnJunkResidualDialogListener() {
        @Override
        public void onCleanResidual(JunkItemNode junkItemNode, int section, int position) {
            JunkScanUtil.writeSingleCleanJunkFile(JunkScanActivity.this,junkItemNode.toJson());
            OnCleanSingleEvent event = new OnCleanSingleEvent(section,position,-1);
            EventBus.getDefault().post(event);
            junks.get(section).remove(junkItemNode);
            long selectSize = 0;
            if (junks != null) {
                for (JunkSectionItemNode node : junks) {
                    selectSize += node.getSelectedJunkSize();
                }
            }
            updateJunkSize(selectSize);
            subJunkSectionAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Slides a list row left past the screen edge, by the screen width plus 100 px, in one second;
     * message 12 uses it to move rows off screen one after another.
     */
    private void translationX(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", -screenWidth - 100);
        animator.setDuration(1000);
        animator.start();
    }
    /**
     * Flight times in ms: 1100 for white points, 1800 for icons.
     */
    private int moveToxichenqi = 1100;
    private int moveToxichenqi2 = 1800;
    private void doWhitePointMove() {
        // Each call adds a fresh view to rl_clean_anima and removes it when its animation ends, so
        // the container does not fill up while message 0 keeps firing.
        View view = new View(this);
        view.setLayoutParams(new RelativeLayout.LayoutParams(whitePointWidth, whitePointHeight));
        view.setBackground(whitePointDrawable);
        rl_clean_anima.addView(view);
        // Start X is random within the middle three fifths: on a 1080 px screen minX is 216 and
        // maxX is 864, and every point converges on X 540.
        int minX = screenWidth / 5, maxX = screenWidth * 3 / 5 + minX;
        int randomX = (int) (minX + Math.random() * (maxX - minX));
        // Points fall from 148 dp down to 77.5% of the screen height while fading and shrinking to
        // 40%.
        int startY = StringUtils.dpToPx(this,148),endX = screenWidth/2,endY = (int) (screenHeight*3.1f/4);
        ObjectAnimator moveX = ObjectAnimator.ofFloat(view, "translationX", randomX, endX);
        ObjectAnimator moveY = ObjectAnimator.ofFloat(view, "translationY", startY, endY);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1, .4f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1, .4f);
        AnimatorSet set = new AnimatorSet();
        set.play(moveX).with(moveY).with(alpha).with(scaleX).with(scaleY);
        set.setDuration(moveToxichenqi);
        set.addListener(new Animator.AnimatorListener() {


            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                rl_clean_anima.removeView(view);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.start();

    }

    private void doIconMove() {
        ImageView cleanIcon = new ImageView(this);
        cleanIcon.setLayoutParams(new RelativeLayout.LayoutParams(appIconWidth, appIconHeight));
        cleanIcon.setBackground(whitePointDrawable);
        // Takes the icon at cleanIconIndex from the app-cache section's items; the message 1 step
        // raises the index after each call.
        cleanIcon.setImageDrawable(junks.get(0).getItems().get(cleanIconIndex).getContent().iconDraw);
        rl_clean_anima.addView(cleanIcon);
        int startX,endX;
        // Icons alternate sides. On a 1050 px screen a left icon starts centred on 300 and ends
        // one icon width left of 525; a right one starts centred on 750 and ends half a width
        // right of 525. They are tilted -15 and 15 degrees.
        if(addIconLeft){
            startX = (screenWidth * 2 / 7 - appIconWidth / 2);
            endX = screenWidth/2 - appIconWidth;
            cleanIcon.setRotation(-15);
        }else {
            startX = (screenWidth * 5 / 7 - appIconWidth / 2);
            endX = screenWidth/2 + appIconWidth/2;
            cleanIcon.setRotation(15);
        }
        addIconLeft = !addIconLeft;
        int startY = StringUtils.dpToPx(this,148),endY = (int) (screenHeight*3.1f/4);
        ObjectAnimator moveX = ObjectAnimator.ofFloat(cleanIcon, "translationX", startX, endX);
        ObjectAnimator moveY = ObjectAnimator.ofFloat(cleanIcon, "translationY", startY, endY);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(cleanIcon, "scaleX", 1, .2f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(cleanIcon, "scaleY", 1, .2f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(cleanIcon, "alpha", 1f, 0f);
        AnimatorSet set = new AnimatorSet();
        set.play(moveX).with(moveY).with(alpha).with(scaleX).with(scaleY);
        set.setDuration(moveToxichenqi2);
        set.addListener(new Animator.AnimatorListener() {


            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                rl_clean_anima.removeView(cleanIcon);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.start();

    }

    private void checkAndTurnToNextStep() {
        // Proceeds only when both the icon flag from message 2 and the time flag from message 3
        // are set. Each of those messages calls it, so whichever comes second triggers it.
        if(cleanAnimaFinish && cleanTimeEnough)
            doAfterCleanAnima();
    }

    private void doAfterCleanAnima() {
        ImageView imageView = (ImageView) findViewById(R.id.iv_xichenqi_bottom);
        // The bottom image drops by a quarter of the screen height minus 24 dp over one second,
        // while the fade below runs alongside it.
        ObjectAnimator moveY = ObjectAnimator.ofFloat(imageView, "translationY", 0, (screenHeight-StringUtils.dpToPx(this,24))/4);
        moveY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                imageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        moveY.setDuration(1000);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                rl_clean_anima.setAlpha(value);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            // The fade's end, not the drop's, opens the result screen with totalSize; both
            // animations last one second and start together.
            @Override
            public void onAnimationEnd(Animator animation) {
                rl_clean_anima.setVisibility(View.INVISIBLE);
                Intent intent = new Intent(JunkScanActivity.this, CleanResultActivity.class);
                intent.putExtra("clean_junk_size",totalSize);
                startActivity(intent);
                finish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.setDuration(1000);
        moveY.start();
        valueAnimator.start();
    }

    protected Drawable getApkIcon(String apkPath) {
        // An empty path returns null, not the default icon.
        if (TextUtils.isEmpty(apkPath)) {
            return null;
        }
        Drawable icon = null;
        try {
            PackageManager pm = getPackageManager();
            // getPackageArchiveInfo parses an APK file that need not be installed.
            PackageInfo info = pm.getPackageArchiveInfo(apkPath,
                    PackageManager.GET_ACTIVITIES);
            if (info != null) {
                ApplicationInfo appInfo = info.applicationInfo;
                if (Build.VERSION.SDK_INT >= 8) {
                    // Pointing both source paths at the archive lets loadIcon read the icon from
                    // that file.
                    appInfo.sourceDir = apkPath;
                    appInfo.publicSourceDir = apkPath;
                }

                icon = appInfo.loadIcon(pm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (icon == null) {
            // Any failure or missing package info falls back to the platform's default app icon.
            icon = getResources().getDrawable(android.R.drawable.sym_def_app_icon);
        }
        return icon;
    }

    private void doCleanAnima(){
        // Swaps the scan panel for the rotating clean panel; the two circles turn in opposite
        // directions, endlessly and at constant speed.
        rl_clean_rotate = findViewById(R.id.rl_clean_rotate);
        rl_clean_rotate.setVisibility(View.VISIBLE);
        rl_rotate_core =  rl_clean_rotate.findViewById(R.id.fl_rotate_core);
        fl_scan_clean = findViewById(R.id.fl_scan_clean);
        fl_scan_clean.setVisibility(View.GONE);
        img_inside_circle = (View) findViewById(R.id.img_inside_circle);
        img_outside_circle = (View) findViewById(R.id.img_outside_circle);
        rotateOutside = AnimationUtils.loadAnimation(this, R.anim.cw_rotate);
        rotateOutside.setRepeatCount(-1);
        rotateOutside.setInterpolator(new LinearInterpolator());
        img_outside_circle.startAnimation(rotateOutside);
        rotateInside = AnimationUtils.loadAnimation(this, R.anim.ccw_rotate);
        rotateInside.setRepeatCount(-1);
        rotateInside.setInterpolator(new LinearInterpolator());
        img_inside_circle.startAnimation(rotateInside);
        // Scales the rotating core from full size to nothing about its centre over 2 s. It is the
        // last step, and its end opens the result screen with totalSize.
        scanAnimation = new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        scanAnimation.setDuration(2000L);
        scanAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                rl_rotate_core.setVisibility(View.GONE);
                Intent intent = new Intent(JunkScanActivity.this, CleanResultActivity.class);
                intent.putExtra("clean_junk_size",totalSize);
                startActivity(intent);
                finish();
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });

        pwv = ((ProgressWheelView) findViewById(R.id.pwv));
        tv_clean_total_for_anima = (TextView) findViewById(R.id.tv_clean_total_for_anima);
        // Counts the shown size down from currentSize to 0 while the wheel fills: with currentSize
        // at 400 MB and 100 MB left, the wheel shows 0.75.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(currentSize, 0F);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        tv_clean_total_for_anima.setText(StringUtils.formatSize3(value) + StringUtils.getUnitString(value));
                        pwv.setPercent(1 - (value / currentSize));

                    }
                });
        // Collects icons only for app-cache items with checkType 2, loading a missing icon from
        // the item's APK path and keeping it on the item.
        cleanIconList = new ArrayList<>();
        if(junks.get(0) != null){
            List<JunkItemNode> clearCacheNodes = junks.get(0).getItems();
            for(int i = 0; i <clearCacheNodes.size();i++){
                if(clearCacheNodes.get(i).checkType == 2){
                    if(clearCacheNodes.get(i).getContent().iconDraw == null)
                        clearCacheNodes.get(i).getContent().iconDraw = getApkIcon(clearCacheNodes.get(i).getContent().path);

                    cleanIconList.add(clearCacheNodes.get(i).getContent().iconDraw);
                }
            }
        }
        // Duration grows with the icon count: above 16 icons it is 275 ms each plus 3.6 s, so 20
        // icons give 9.1 s. At 16 the formula also gives 8 s, so the two cases meet.
        int cleanTime = 0;
        if(cleanIconList.size()>16)
            cleanTime = cleanIconList.size()*275+3600;
        else
            cleanTime = 8000;
        valueAnimator.setDuration(cleanTime);
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The scale-out starts only after the countdown ends, so the whole clean screen
                // lasts cleanTime plus 2 s.
                rl_rotate_core.startAnimation(scanAnimation);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        valueAnimator.start();
    }

    /**
     * Loads one package icon on an executor thread and stores it in drawableLruCache, which does
     * its own locking. A null icon is not cached, so a later miss queues another try.
     */
    private class DrawableCacheRunnable implements Runnable {
        private String pkg;

        public DrawableCacheRunnable(String pkg) {
            this.pkg = pkg;
        }

        @Override
        public void run() {
            // Skips work once the activity is finishing or when the package name is empty.
            if (isFinishing() || TextUtils.isEmpty(pkg)) {
                return;
            }
            Drawable drawable = StringUtils.getPackageIcon(JunkScanActivity.this, pkg);
            if (drawable != null) {
                drawableLruCache.put(pkg, drawable);
            }
        }
    }

    private void initInterstitialAd() {
        // Reads the ad order for the result interstitial; a failure or an empty list leaves a
        // single admob entry.
        try {
            interstitialPriorityList = AdPriorityManager.getInstance().getPriorityList("RESULT_INTERSTITIAL", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (interstitialPriorityList == null || interstitialPriorityList.size() == 0) {
            interstitialPriorityList = new ArrayList<>();
            interstitialPriorityList.add("admob");
        }
    }

    /**
     * Filled by initInterstitialAd in onCreate and read by loadInterstitialAd.
     */
    private List<String> interstitialPriorityList;
    public int currentInterstitialIndex = 0;

    public void loadInterstitialAd() {
        try {
            // currentInterstitialIndex picks the entry; past the end of the list nothing is
            // requested.
            if (currentInterstitialIndex >= interstitialPriorityList.size()) {
                return;
            }
            String adEntry = "admob";
            try {
                adEntry = interstitialPriorityList.get(currentInterstitialIndex);
            } catch (Exception e) {

            }
            // facebook and none request nothing; admob and any unrecognised entry request the
            // result interstitial from FMApplication.
            if ("facebook".equalsIgnoreCase(adEntry)) {
            } else if ("admob".equalsIgnoreCase(adEntry)) {
                ((FMApplication)getApplication()).requestResultInterstitialAd(this);
            }else if ("none".equalsIgnoreCase(adEntry)) {
            }
            else {
                ((FMApplication)getApplication()).requestResultInterstitialAd(this);
            }
        } catch (Exception e) {
        }
    }


    private void requestAd(){
        FMApplication application = (FMApplication)getApplication();
        // While native_interstitial_is_show is false, a native interstitial is loaded. Otherwise
        // loadInterstitialAd runs only when FiRefreshResultInterstitialAdLoaded returns true.
        boolean nativeShow = SharedPreferenceUtil.getStatShared(JunkScanActivity.this).getBoolean("native_interstitial_is_show",false);
        if(!nativeShow)
            application.loadAdNewNativeInterstitial("ca-app-pub-0000000000000000/0000000000",this);
        else if(application.FiRefreshResultInterstitialAdLoaded()){
            loadInterstitialAd();
        }

    }

    /**
     * APK sizes travel as message 9, which fills section 3 only.
     */
    public void onEventAsync(OnApkScanEvent event) {
        Message message = new Message();
        message.what = 9;
        message.obj = event.size;
        mHandler.sendMessage(message);
    }


    /**
     * Static with a weak reference, so queued messages do not hold the activity. Every case runs
     * on the main thread and reaches the activity's fields directly.
     */
    public static class ScanHandler extends Handler {
        private WeakReference<JunkScanActivity> refer = null;

        public ScanHandler(JunkScanActivity activity) {
            this.refer = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final JunkScanActivity junkScanActivity = refer.get();
            // Messages that arrive after the activity is collected or finishing are dropped.
            // Repeating loops such as 7, 8, 14 and 15 end here because they are not rescheduled.
            if (junkScanActivity == null || junkScanActivity.isFinishing()) {
                return;
            }

            switch (msg.what) {
                case 1://缓存
                    junkScanActivity.cacheSize = (long) msg.obj;
                    // Each size message replaces its own component and recomputes the sum: cache
                    // 30 MB, ad 5 MB and residual 10 MB show 45 MB. The section's own size is
                    // updated too.
                    junkScanActivity.totalSize = junkScanActivity.cacheSize + junkScanActivity.adcacheSize + junkScanActivity.residualSize;
                    junkScanActivity.updateJunkSize(junkScanActivity.totalSize);
                    junkScanActivity.junks.get(0).getContent().size = junkScanActivity.cacheSize;
                    break;
                case 2://广告缓存
                    junkScanActivity.adcacheSize = (long) msg.obj;
                    junkScanActivity.totalSize = junkScanActivity.cacheSize + junkScanActivity.adcacheSize + junkScanActivity.residualSize;
                    junkScanActivity.updateJunkSize(junkScanActivity.totalSize);
                    junkScanActivity.junks.get(1).getContent().size = junkScanActivity.adcacheSize;
                    break;
                case 3://残余文件刷新
                    junkScanActivity.residualSize = (long) msg.obj;
                    junkScanActivity.totalSize = junkScanActivity.cacheSize + junkScanActivity.adcacheSize + junkScanActivity.residualSize;
                    junkScanActivity.updateJunkSize(junkScanActivity.totalSize);
                    junkScanActivity.junks.get(2).getContent().size = junkScanActivity.residualSize;
                    break;
                case 9://安装包
                    // The APK size goes only onto section 3 and does not enter totalSize.
                    junkScanActivity.junks.get(3).getContent().size = (long) msg.obj;
                    break;
                case 4://缓存扫描完成
                    // Marks the section with that index complete in the adapter: 0 cache, 1 ad
                    // cache, 2 residual.
                    junkScanActivity.subJunkSectionAdapter.setJunkStatus(0, SubJunkSectionAdapter.JunkStatus.COMPLETE);
                    junkScanActivity.subJunkSectionAdapter.notifyDataSetChanged();
                    break;
                case 5://广告缓存完成
                    junkScanActivity.subJunkSectionAdapter.setJunkStatus(1, SubJunkSectionAdapter.JunkStatus.COMPLETE);
                    junkScanActivity.subJunkSectionAdapter.notifyDataSetChanged();
                    break;
                case 6://残余文件扫描完成
                    junkScanActivity.subJunkSectionAdapter.setJunkStatus(2, SubJunkSectionAdapter.JunkStatus.COMPLETE);
                    junkScanActivity.subJunkSectionAdapter.notifyDataSetChanged();
                    break;
                case 7:
                    try{
                        // Shows the oldest queued path, if any, and reschedules every 50 ms until
                        // handleJumpClean hides the label.
                        String path = junkScanActivity.pathQueue.poll();
                        if (!TextUtils.isEmpty(path)) {
                            if(junkScanActivity.tv_path !=null){
                                junkScanActivity.tv_path.setText(path);
                            }
                        }
                        if(junkScanActivity.tv_path.getVisibility() != View.GONE) {
                            junkScanActivity.mHandler.sendEmptyMessageDelayed(7, 50);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    break;
                case 8:
                    //当加载完成图标发现变化时让列表更新
                    if (junkScanActivity.drawableLruCache.putCount() > junkScanActivity.lastPutCount) {
                        junkScanActivity.subJunkSectionAdapter.notifyDataSetChanged();
                        junkScanActivity.lastPutCount = junkScanActivity.drawableLruCache.putCount();
                    }

                    // Repeats every 800 ms for the life of the screen, so icons loaded by
                    // DrawableCacheRunnable appear without another trigger; a refresh happens only
                    // when putCount has grown.
                    junkScanActivity.mHandler.sendEmptyMessageDelayed(8, 800);
                    break;
                case 10://所有扫描完成
                    // Sent by message 16 after the saved sections are applied; the bar finishes
                    // now only if the delay counter is also done.
                    junkScanActivity.isScanFinished = true;
                    if (junkScanActivity.scanDelayFinish) {
                        junkScanActivity.executeLastAnimator();
                    }

                    break;
                case 11://列表退出动画
                    Message message2 = new Message();
                    message2.what = 12;
                    // arg1 is the number of visible rows. arg2 starts at 1 when the first child is
                    // the list header, so the header is not slid away.
                    message2.arg1 = junkScanActivity.sh_list.getChildCount();
                    try {
                        message2.arg2 = R.id.ll_junk_scan_header == junkScanActivity.sh_list.getChildAt(0).getId() ? 1 : 0;
                        junkScanActivity.mHandler.sendMessage(message2);
                    } catch (Exception e) {

                    }

                    break;
                case 12://列表进退动画
                    int childCount = msg.arg1;
                    int pos = msg.arg2;
                    try {
                        junkScanActivity.translationX(junkScanActivity.sh_list.getChildAt(pos));
                        // Slides one row per message, 360 ms apart, and the message that slides
                        // the last row also shows the loading view. With 5 children and a header,
                        // rows 1 to 4 slide at 0, 360, 720 and 1080 ms.
                        if (pos + 1 < childCount) {
                            Message message = new Message();
                            message.what = 12;
                            message.arg1 = childCount;
                            message.arg2 = pos + 1;
                            junkScanActivity.mHandler.sendMessageDelayed(message, 360);
                        } else {
                            junkScanActivity.ll_loading.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {

                    }

                    break;
                case 13://跳转结果页
                    try {
                        // Stops the loading animation if present, then resets the stored size,
                        // stamps the time and opens the result screen with the Long in obj.
                        LoadingView loadingView = (LoadingView) junkScanActivity.ll_loading.findViewById(R.id.rl_loading).findViewById(R.id.loadingView);
                        loadingView.stopAnimation();
                    } catch (Exception e) {
                    }
                    SharedPreferenceUtil.getStatShared(junkScanActivity).edit().putLong("junk_clean_size",0).apply();
                    SharedPreferenceUtil.getStatShared(junkScanActivity).
                            edit().
                            putLong("junk_clean_quit_result_time",
                                    System.currentTimeMillis()).
                            apply();
                    Long junkSize = (Long) msg.obj;
                    Intent intent = new Intent(junkScanActivity, CleanResultActivity.class);
                    intent.putExtra("clean_junk_size", junkSize);
                    junkScanActivity.startActivity(intent);
                    junkScanActivity.finish();
                    break;
                case 14://扫描中提示文字
                    // Updates the scanning dots once a second while the clean button is still
                    // disabled.
                    if (!junkScanActivity.rl_clean.isEnabled()) {
                        junkScanActivity.updateProgress();
                        sendEmptyMessageDelayed(14, 1000);
                    }
                    break;
                case 15://动态进度时间
                    // First handled 1 s after initData. The counter reaches 10 at 10 s and the
                    // flag is set on the next tick, about 11 s after the start.
                    if (junkScanActivity.scanDelayCount < 10) {
                        junkScanActivity.scanDelayCount++;
                        sendEmptyMessageDelayed(15, 1000);
                    } else {
                        junkScanActivity.scanDelayFinish = true;
                        if (junkScanActivity.isScanFinished) {
                            junkScanActivity.executeLastAnimator();
                        }
                    }
                    break;
                case 16:
                    JunkSizeBean junkSizeBean = (JunkSizeBean) msg.obj;
                    // the APK scan has no finish event of its own; it has ended with the scan
                    junkScanActivity.subJunkSectionAdapter.setJunkStatus(3, SubJunkSectionAdapter.JunkStatus.COMPLETE);
                    // The finish event's sizes replace the running ones.
                    junkScanActivity.residualSize = junkSizeBean.residualSize;
                    junkScanActivity.cacheSize = junkSizeBean.cacheSize;
                    junkScanActivity.adcacheSize = junkSizeBean.adCacheSize;
                    // If totalSize is still 0, take the final total and, when that is non-zero,
                    // let the progress animator count the displayed size up. Otherwise show the
                    // final total at once.
                    if (junkScanActivity.totalSize == 0) {
                        junkScanActivity.totalSize = junkSizeBean.totalSize;
                        if(junkScanActivity.totalSize!= 0){
                            junkScanActivity.isCacheJunkSize = true;
                        }

                    } else {
                        junkScanActivity.totalSize = junkSizeBean.totalSize;
                        junkScanActivity.updateJunkSize(junkScanActivity.totalSize);
                    }
                    // The saved scan file is read on a new thread, then parsed and applied on the
                    // main thread through post, since junks is shared with the adapter.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final String junkText = JunkScanUtil.readScanJunkFile(junkScanActivity);
                            ScanHandler.this.post(new Runnable() {
                            @Override
                            public void run() {
                            try {

                            JSONArray jsonArray = new JSONArray(junkText);
                            for(int i = 0;i<jsonArray.length();i++){
                                // Element i of the saved array rebuilds section i in place:
                                // checkType, content, checkStatus and items. Sections 0 to 2 take
                                // their sizes from this event rather than from the file, while
                                // section 3 keeps the file's size. Each section is closed before
                                // it is refilled.
                                JunkSectionItemNode sectionItemNode = junkScanActivity.junks.get(i);
                                sectionItemNode.close();
                                try {
                                    JSONObject jsonObject = new JSONObject(jsonArray.getString(i));
                                    if(jsonObject.has("checkType"))
                                        sectionItemNode.checkType = jsonObject.getInt("checkType");
                                    if(jsonObject.has("content")){
                                        sectionItemNode.setContent(new JunkScanItem(jsonObject.getString("content")));
                                        if(i==1)
                                            sectionItemNode.getContent().size = junkScanActivity.adcacheSize;
                                        else if(i==0)
                                            sectionItemNode.getContent().size = junkScanActivity.cacheSize;
                                        else if(i==2)
                                            sectionItemNode.getContent().size = junkScanActivity.residualSize;
                                    }
                                    if(jsonObject.has("checkStatus"))
                                        sectionItemNode.checkStatus = jsonObject.getBoolean("checkStatus");
                                    ArrayList<JunkItemNode> junkItemNodeList = new ArrayList<>();
                                    if(jsonObject.has("items")){
                                        JSONArray array = jsonObject.getJSONArray("items");
                                        for(int j = 0;j < array.length();j++){
                                            junkItemNodeList.add(new JunkItemNode(array.getString(j)));
                                        }
                                    }
                                    // Items are replaced even when the element has none, which
                                    // leaves an empty list.
                                    sectionItemNode.setItems(junkItemNodeList);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                            }catch (Exception e){

                            }
                            // Sent after the parse whether or not it succeeded, so the progress
                            // can still finish.
                            ScanHandler.this.sendEmptyMessage(10);
                            }
                            });
                        }
                    }).start();

                    break;
                case 18:
                    // The 40-second fallback leaves through juResult only if no size has been
                    // recorded; otherwise the normal finish path is left alone.
                    if(refer.get().totalSize == 0)
                        refer.get().juResult();
                    break;
            }
        }
    }


    public void updateProgress() {
        String progressStr = "";
        // scanCount runs 1, 2, 3 and back to 0, so the label shows one, two, three and then no
        // dots, one step per message 14.
        scanCount++;
        if (scanCount > 3) {
            scanCount = 0;
        }
        progressStr += getString(R.string.junk_scanning);
        for (int i = 0; i < scanCount; i++) {
            progressStr += ".";
        }
        tv_clean.setText(progressStr);

    }

}
