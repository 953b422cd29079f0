/*
 * Shows a storage summary for the hosting StorageAnalysisActivity: per-category sizes, a pie of
 * those sizes plus other and free space, and the used percentage, with rows that open the repeat,
 * big and recent detail fragments. Big, recent and repeat scan results reach the fragment two
 * ways: EventBus events while it is visible, and one check of the activity's ready flags 500 ms
 * after each view creation. Both paths post message codes 2, 1 and 3 to MHandler. On the main
 * thread, MHandler copies that kind of result from the activity, sets its ready flag and hides its
 * loading view. Views are inflated and bound once because root is kept, but registration and the
 * delayed check repeat on every onCreateView.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.JunkScanActivity;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.StorageAnalysisActivity;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.AnalysisDocumentInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.StorageAnalysisTitleBean;
import app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message.OnStorageBigReadyEvent;
import app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message.OnStorageRecentReadyEvent;
import app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message.OnStorageRepeatReadyEvent;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.FileUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.SystemInfoUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.PercentPieView;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class StorageAnalysisMainFragment extends BaseFragment implements View.OnClickListener {

    public static StorageAnalysisMainFragment getInstance() {
        return new StorageAnalysisMainFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // root survives view destruction, so init and bindData run only on the first inflation.
        // Later view creations reuse the same tree, sizes and handler.
        if (root == null) {
            root = inflater.inflate(R.layout.storage_analysis_main_fragment, container, false);
            init();
            bindData();
        }
        // Registration runs on every view creation and is paired with the unregister in
        // onDestroyView. This keeps at most one subscription for each shown view.
        EventBus.getDefault().register(this);
        // Events posted before registration are missed, so the delayed check reads the activity's
        // ready flags instead. The handler exists by now because bindData created it on first
        // inflation.
        everyLoad();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {

        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        // Repeat opens StorageAnalysisRepeatFragment, big opens the detail fragment with 2 and
        // recent with 1, while the recycle row does nothing. Each cast assumes the host is
        // StorageAnalysisActivity.
        switch (view.getId()) {
            case R.id.ll_recycle:
                break;
            case R.id.ll_repeat:
                StorageAnalysisRepeatFragment repeatFragment = StorageAnalysisRepeatFragment.getInstance();
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ((StorageAnalysisActivity) getActivity()).jump(repeatFragment);
                }
                break;
            case R.id.ll_big:
                StorageAnalysisDetailFragment bigFragment = StorageAnalysisDetailFragment.getInstance(2);
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ((StorageAnalysisActivity) getActivity()).jump(bigFragment);
                }
                break;
            case R.id.ll_recent:
                StorageAnalysisDetailFragment recentFragment = StorageAnalysisDetailFragment.getInstance(1);
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ((StorageAnalysisActivity) getActivity()).jump(recentFragment);
                }
                break;
            case R.id.btn_clean:
                getActivity().startActivity(new Intent(getActivity(), JunkScanActivity.class));
                break;
        }

    }

    /**
     * All four loading views start visible. The big, recent and repeat ones are hidden by MHandler
     * when that kind of data is copied.
     */
    private void init() {
        root.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        ll_recycle = root.findViewById(R.id.ll_recycle);
        ll_repeat = root.findViewById(R.id.ll_repeat);
        ll_big = root.findViewById(R.id.ll_big);
        ll_recent = root.findViewById(R.id.ll_recent);

        tv_other_size = (TextView) root.findViewById(R.id.tv_other_size);
        tv_audio_size = (TextView) root.findViewById(R.id.tv_audio_size);
        tv_video_size = (TextView) root.findViewById(R.id.tv_video_size);
        tv_image_size = (TextView) root.findViewById(R.id.tv_image_size);
        tv_archive_size = (TextView) root.findViewById(R.id.tv_archive_size);
        tv_apk_size = (TextView) root.findViewById(R.id.tv_apk_size);
        tv_document_size = (TextView) root.findViewById(R.id.tv_document_size);

        loading_recent = root.findViewById(R.id.loading_recent);
        loading_recent.setVisibility(View.VISIBLE);

        loading_big = root.findViewById(R.id.loading_big);
        loading_big.setVisibility(View.VISIBLE);

        loading_repeat = root.findViewById(R.id.loading_repeat);
        loading_repeat.setVisibility(View.VISIBLE);

        loading_recycle = root.findViewById(R.id.loading_recycle);
        loading_recycle.setVisibility(View.VISIBLE);

        ll_recycle.setOnClickListener(this);
        ll_repeat.setOnClickListener(this);
        ll_big.setOnClickListener(this);
        ll_recent.setOnClickListener(this);
        PercentPieView = (PercentPieView) root.findViewById(R.id.PercentPieView);
        usedPercentText = (TextView) root.findViewById(R.id.usedPercentText);
        btn_clean = root.findViewById(R.id.btn_clean);
        btn_clean.setOnClickListener(this);

    }

    public void onEventMainThread(OnStorageBigReadyEvent event) {
        // An event that arrives while the fragment is hidden is dropped. That kind is then only
        // picked up by the delayed check on a later view creation.
        if (!isAdded() || !isVisible()) {
            return;
        }
        // The flag stops needless posts once data is copied. MHandler checks it again because the
        // event and the delayed check can both queue the same code.
        if (!bigFileReady) {
            handler.sendEmptyMessage(2);
        }
    }

    public void onEventMainThread(OnStorageRecentReadyEvent event) {
        if (!isAdded() || !isVisible()) {
            return;
        }
        if (!recentFileReady) {
            handler.sendEmptyMessage(1);
        }
    }

    public void onEventMainThread(OnStorageRepeatReadyEvent event) {
        if (!isAdded() || !isVisible()) {
            return;
        }
        if (!repeatFileReady) {
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * The handler must be created here, before everyLoad posts to it and before any event handler
     * sends to it.
     */
    private void bindData() {
        handler = new MHandler(this);
        StorageAnalysisActivity activity = (StorageAnalysisActivity) getActivity();
        if (activity != null && !activity.isFinishing()) {
            storageAnalysisTitleBean = ((StorageAnalysisActivity) getActivity()).getStorageAnalysisTitleBean();
        }

        // When the activity was missing or finishing, the bean stays null and the labels and pie
        // are left unset.
        if (storageAnalysisTitleBean != null) {
            tv_apk_size.setText(FileUtil.FormetFileSize(storageAnalysisTitleBean.apkSize));
            tv_archive_size.setText(FileUtil.FormetFileSize(storageAnalysisTitleBean.archiveSize));
            tv_audio_size.setText(FileUtil.FormetFileSize(storageAnalysisTitleBean.audioSize));
            tv_video_size.setText(FileUtil.FormetFileSize(storageAnalysisTitleBean.videoSize));
            tv_document_size.setText(FileUtil.FormetFileSize(storageAnalysisTitleBean.textSize));
            tv_image_size.setText(FileUtil.FormetFileSize(storageAnalysisTitleBean.imageSize));

            // The slots are 0 apk, 1 archive, 2 audio, 3 video, 4 text, 5 image, 6 other and 7
            // free. Each numbers index pairs with the colors index of the same slice.
            numbers[0] = storageAnalysisTitleBean.apkSize;
            colors[0] = Color.parseColor("#40D104");

            numbers[1] = storageAnalysisTitleBean.archiveSize;
            colors[1] = Color.parseColor("#FF9800");

            numbers[2] = storageAnalysisTitleBean.audioSize;
            colors[2] = Color.parseColor("#FF5995");

            numbers[3] = storageAnalysisTitleBean.videoSize;
            colors[3] = Color.parseColor("#7162E8");

            numbers[4] = storageAnalysisTitleBean.textSize;
            colors[4] = Color.parseColor("#FFC400");

            numbers[5] = storageAnalysisTitleBean.imageSize;
            colors[5] = Color.parseColor("#00B1E6");


            // Unboxing the map values into long throws NullPointerException if either key is
            // absent.
            Map<String, Long> ts = SystemInfoUtil.getTotalAndUsedSize(getContext());
            long totalSize = ts.get("total_size");
            long usedSize = ts.get("used_size");
            // Other is used space minus the six categories. For example, 40 GB used with
            // categories summing to 30 GB gives 10 GB. If the categories reach or exceed used
            // space, the result is not positive and the bean's own otherSize is shown instead.
            long otherSize = usedSize - storageAnalysisTitleBean.apkSize
                    - storageAnalysisTitleBean.archiveSize
                    - storageAnalysisTitleBean.audioSize
                    - storageAnalysisTitleBean.videoSize
                    - storageAnalysisTitleBean.textSize
                    - storageAnalysisTitleBean.imageSize;
            if (otherSize > 0) {
                tv_other_size.setText(FileUtil.FormetFileSize(otherSize));
                numbers[6] = otherSize;
            } else {
                tv_other_size.setText(FileUtil.FormetFileSize(storageAnalysisTitleBean.otherSize));
                numbers[6] = storageAnalysisTitleBean.otherSize;
            }
            colors[6] = Color.parseColor("#989EAD");

            // Free space is total minus used. Its color uses the eight-digit form, whose first
            // byte is alpha, so this slice is translucent.
            numbers[7] = totalSize - usedSize;
            colors[7] = Color.parseColor("#38AAB5D2");


            PercentPieView.setData(numbers, colors, totalSize, usedSize);
            // The used share is rounded to a whole percent. For example, 40 of 64 GB is 62.5,
            // which Math.round turns into 63.
            int percent = (int) Math.round((usedSize * 1.0) / (totalSize * 1.0) * 100);
            usedPercentText.setText(percent + "");
        }
    }

    /**
     * Schedules a single run of initData 500 ms later on the main thread. It does not repeat.
     */
    private void everyLoad() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        }, 500);
    }

    /**
     * Returns early when the fragment is gone or hidden, or when all three kinds are already
     * copied. Otherwise it posts a code for each kind the activity reports ready but the fragment
     * has not yet taken.
     */
    private void initData() {
        StorageAnalysisActivity activity = (StorageAnalysisActivity) getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (!isAdded() || !isVisible()) {
            return;
        }
        if (bigFileReady && recentFileReady && repeatFileReady) {
            return;
        }
        if (!bigFileReady && activity.isBigFileReady()) {
            handler.sendEmptyMessage(2);
        }
        if (!recentFileReady && activity.isRecentFileReady()) {
            handler.sendEmptyMessage(1);
        }
        if (!repeatFileReady && activity.isRepeatFileReady()) {
            handler.sendEmptyMessage(3);
        }
    }


    private View root;
    private StorageAnalysisTitleBean storageAnalysisTitleBean;
    /**
     * Eight slice values and colors fed to PercentPieView, indexed as filled in bindData.
     */
    private long[] numbers = new long[8];
    private int[] colors = new int[8];
    private PercentPieView PercentPieView;
    private TextView usedPercentText;
    private TextView tv_audio_size, tv_video_size, tv_image_size, tv_document_size, tv_apk_size, tv_archive_size;
    private TextView tv_other_size;
    private View ll_recycle, ll_repeat, ll_big, ll_recent, btn_clean, loading_repeat, loading_big, loading_recent, loading_recycle;
    private MHandler handler;
    /**
     * These flags are set only by MHandler and never reset, so each kind is copied at most once
     * per fragment instance.
     */
    private volatile boolean recentFileReady;
    private volatile boolean bigFileReady;
    private volatile boolean repeatFileReady;
    /**
     * These are the fragment's own copies of the activity's results, replaced wholesale by
     * MHandler.
     */
    private ArrayList<AnalysisDocumentInfo> bigFiles = new ArrayList<>();
    private ArrayList<AnalysisDocumentInfo> recentFiles = new ArrayList<>();
    private ConcurrentHashMap<String, Vector<AnalysisDocumentInfo>> repeatFiles = new ConcurrentHashMap<>();

    /**
     * Holds the fragment only weakly so queued messages do not keep it alive. It is built in
     * bindData on the main thread, so messages run there. Code 1 means recent, 2 big and 3 repeat.
     */
    public static final class MHandler extends Handler {

        private WeakReference<StorageAnalysisMainFragment> storageAnalysisMainFragmentWeakReference;

        public MHandler(StorageAnalysisMainFragment f) {
            storageAnalysisMainFragmentWeakReference = new WeakReference<>(f);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            StorageAnalysisMainFragment storageAnalysisMainFragment = storageAnalysisMainFragmentWeakReference.get();
            if (storageAnalysisMainFragment == null) {
                return;
            }
            // Messages that arrive while the fragment is hidden, detached or finishing are
            // dropped, and the kind stays not-ready.
            if (!storageAnalysisMainFragment.isAdded() || !storageAnalysisMainFragment.isVisible()) {
                return;
            }
            if (storageAnalysisMainFragment.getActivity() == null || storageAnalysisMainFragment.getActivity().isFinishing()) {
                return;
            }
            StorageAnalysisActivity activity = (StorageAnalysisActivity) storageAnalysisMainFragment.getActivity();
            // The else-if chain handles at most one kind per message. The flag test discards a
            // duplicate code that was queued by both paths.
            if (!storageAnalysisMainFragment.bigFileReady && msg.what == 2) {
                storageAnalysisMainFragment.bigFileReady = true;
                // Clearing before addAll replaces rather than appends the list. The flag was set
                // just above, so this runs once per kind.
                storageAnalysisMainFragment.bigFiles.clear();
                storageAnalysisMainFragment.bigFiles.addAll(activity.getBigFiles());
                if (storageAnalysisMainFragment.loading_big != null) {
                    storageAnalysisMainFragment.loading_big.setVisibility(View.GONE);
                }
            } else if (!storageAnalysisMainFragment.recentFileReady && msg.what == 1) {
                storageAnalysisMainFragment.recentFileReady = true;
                storageAnalysisMainFragment.recentFiles.clear();
                storageAnalysisMainFragment.recentFiles.addAll(activity.getRecentFiles());

                if (storageAnalysisMainFragment.loading_recent != null) {
                    storageAnalysisMainFragment.loading_recent.setVisibility(View.GONE);
                }

            } else if (!storageAnalysisMainFragment.repeatFileReady && msg.what == 3) {
                storageAnalysisMainFragment.repeatFileReady = true;
                storageAnalysisMainFragment.repeatFiles.clear();
                storageAnalysisMainFragment.repeatFiles.putAll(activity.getRepeatFiles());

                if (storageAnalysisMainFragment.loading_repeat != null) {
                    storageAnalysisMainFragment.loading_repeat.setVisibility(View.GONE);
                }
            }
        }
    }

}
