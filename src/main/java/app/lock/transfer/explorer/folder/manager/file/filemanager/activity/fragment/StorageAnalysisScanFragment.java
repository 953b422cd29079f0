/*
 * Shows a storage-scan screen in which two scan-line images sweep in turn, one down and one up, in
 * an endless loop. Below them, four rows each show a spinner until a matching readiness event
 * arrives on EventBus, which swaps that row's spinner for a completion icon. The inflated view is
 * kept in root and reused, so init and startScanAnim run only on the first onCreateView. EventBus
 * registration follows each view's lifetime, while the animators are stopped only when the
 * fragment itself is destroyed.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message.OnStorageAllReadyEvent;
import app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message.OnStorageBigReadyEvent;
import app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message.OnStorageRecentReadyEvent;
import app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message.OnStorageRecycleReadyEvent;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.StringUtils;

import de.greenrobot.event.EventBus;

public class StorageAnalysisScanFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Non-null after the first onCreateView; reusing it skips inflation, view lookup and starting
     * a second animation loop.
     */
    private View root;
    private View iv_tag_1;
    private TextView tv_title;
    private View rl_back;

    private ImageView iv_scan_line_1;
    private ImageView iv_scan_line_2;
    /**
     * Both animators are kept so stopScanAnim can break the loop, since each one's end listener
     * starts the other.
     */
    private ObjectAnimator scanAnimator1;
    private ObjectAnimator scanAnimator2;

    private ImageView iv_large_file_complete;
    private ProgressBar pb_large_file_loading;

    private ImageView iv_recent_file_complete;
    private ProgressBar pb_recent_file_loading;

    private ImageView iv_recycle_file_complete;
    private ProgressBar pb_recycle_file_loading;

    private ImageView iv_all_file_complete;
    private ProgressBar pb_all_file_loading;

    public static StorageAnalysisScanFragment getInstance(){
        return new StorageAnalysisScanFragment();
    }
    public StorageAnalysisScanFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if(root == null){
            root = inflater.inflate(R.layout.storage_analysis_scan_layout, container, false);
            init();
            startScanAnim();
        }
        // Runs on every view creation, even when root is reused, and pairs with the unregister in
        // onDestroyView, so events are received only while a view exists.
        EventBus.getDefault().register(this);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        try {
            // Any exception from unregistering is swallowed so the rest of the view teardown still
            // runs.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            /* no-op */
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The animators target views held by root, which survives onDestroyView, so they keep
        // running until the fragment is destroyed.
        stopScanAnim(scanAnimator1);
        stopScanAnim(scanAnimator2);
        super.onDestroy();
    }

    private void stopScanAnim(ObjectAnimator animator) {
        if (animator != null) {
            // Listeners must go before cancel: cancel reports onAnimationEnd, which would
            // otherwise start the partner animator and keep the loop alive.
            animator.removeAllListeners();
            animator.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                // Back closes the whole host activity, not only this fragment.
                getActivity().finish();
                break;
        }
    }

    public void onEventMainThread(OnStorageBigReadyEvent event) {
        // Events that arrive while the fragment is detached or hidden are ignored, and nothing
        // here retries them, so that row keeps its spinner.
        if (isAdded() && isVisible()) {
            iv_large_file_complete.setVisibility(View.VISIBLE);
            pb_large_file_loading.setVisibility(View.GONE);
        }
    }

    public void onEventMainThread(OnStorageRecentReadyEvent event) {
        if (isAdded() && isVisible()) {
            iv_recent_file_complete.setVisibility(View.VISIBLE);
            pb_recent_file_loading.setVisibility(View.GONE);
        }
    }

    public void onEventMainThread(OnStorageRecycleReadyEvent event) {
        if (isAdded() && isVisible()) {
            iv_recycle_file_complete.setVisibility(View.VISIBLE);
            pb_recycle_file_loading.setVisibility(View.GONE);
        }
    }

    public void onEventMainThread(OnStorageAllReadyEvent event) {
        if (isAdded() && isVisible()) {
            iv_all_file_complete.setVisibility(View.VISIBLE);
            pb_all_file_loading.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after root is inflated and before startScanAnim, which animates the scan-line views
     * looked up here.
     */
    private void init() {
        iv_tag_1 = root.findViewById(R.id.iv_tag_1);
        tv_title = (TextView) root.findViewById(R.id.tv_title);
        rl_back = root.findViewById(R.id.rl_back);

        iv_scan_line_1 = (ImageView) root.findViewById(R.id.iv_scan_line_1);
        iv_scan_line_2 = (ImageView) root.findViewById(R.id.iv_scan_line_2);

        iv_large_file_complete = (ImageView) root.findViewById(R.id.iv_large_file_complete);
        pb_large_file_loading = (ProgressBar) root.findViewById(R.id.pb_large_file_loading);

        iv_recent_file_complete = (ImageView) root.findViewById(R.id.iv_recent_file_complete);
        pb_recent_file_loading = (ProgressBar) root.findViewById(R.id.pb_recent_file_loading);

        iv_recycle_file_complete = (ImageView) root.findViewById(R.id.iv_recycle_file_complete);
        pb_recycle_file_loading = (ProgressBar) root.findViewById(R.id.pb_recycle_file_loading);

        iv_all_file_complete = (ImageView) root.findViewById(R.id.iv_all_file_complete);
        pb_all_file_loading = (ProgressBar) root.findViewById(R.id.pb_all_file_loading);



        rl_back.setOnClickListener(this);
    }

    public void setTitle(String title) {
        // Calls made before the views are bound, or while the fragment is not added, do nothing.
        if (!isAdded() || tv_title == null)
            return;
        tv_title.setText(title);
    }

    public void startScanAnim() {


        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(iv_scan_line_1, "translationY",0, StringUtils.dpToPx(getContext(),156));
        objectAnimator.setDuration(800);
        objectAnimator.setRepeatCount(0);
        objectAnimator.setInterpolator(new LinearInterpolator());

        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(iv_scan_line_2, "translationY",0, -StringUtils.dpToPx(getContext(),156));
        objectAnimator2.setDuration(800);
        objectAnimator2.setRepeatCount(0);
        objectAnimator2.setInterpolator(new LinearInterpolator());

        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                objectAnimator2.start();
            }
        });
        objectAnimator2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                objectAnimator.start();
            }
        });

        // These fields are the only references onDestroy uses to cancel the loop.
        scanAnimator1 = objectAnimator;
        scanAnimator2 = objectAnimator2;
        objectAnimator.start();
    }
}
