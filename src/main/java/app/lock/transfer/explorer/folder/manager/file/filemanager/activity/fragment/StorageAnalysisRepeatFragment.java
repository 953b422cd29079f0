/*
 * Lists groups of duplicate files taken from the hosting StorageAnalysisActivity. After the view
 * is first created it waits 500 ms, then starts a worker thread. The thread reads the activity's
 * repeat map and turns each entry into a RepeatFileBean: the first file's DocumentInfo plus one
 * SelectWrapBean per file. MHandler receives the result on the main thread, replaces the adapter's
 * list and shows either the list or the empty layout. A volatile contentReady flag makes the
 * worker build the result only once.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.StorageAnalysisActivity;
import app.lock.transfer.explorer.folder.manager.file.filemanager.adapter.StorageAnalysisRepeatAdapter;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.AnalysisDocumentInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DocumentInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.SelectWrapBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class StorageAnalysisRepeatFragment extends BaseFragment implements View.OnClickListener {


    public static StorageAnalysisRepeatFragment getInstance() {
        return new StorageAnalysisRepeatFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // root is kept across view recreations, so the views are found and the scan is started
        // only for the first inflation.
        if (root == null) {
            root = inflater.inflate(R.layout.storage_analysis_repeat_fragment, container, false);
            init();
            initData();
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {

    }

    private void init() {


        tv_edit = (TextView) root.findViewById(R.id.tv_edit);
        tv_name = (TextView) root.findViewById(R.id.tv_name);
        ll_back = root.findViewById(R.id.ll_back);
        rv = (RecyclerView) root.findViewById(R.id.rv);
        loading_view = root.findViewById(R.id.loading_view);
        layout_empty = root.findViewById(R.id.layout_empty);

        tv_edit.setOnClickListener(this);
        ll_back.setOnClickListener(this);
        // The adapter holds this same contents list. MHandler changes it in place and then
        // notifies, so it must only change on the main thread.
        storageAnalysisRepeatAdapter = new StorageAnalysisRepeatAdapter(getContext(), contents);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(storageAnalysisRepeatAdapter);
    }

    private void initData() {
        // The list starts visible with the loading view over it, and the empty layout stays hidden
        // until a result arrives.
        loading_view.setVisibility(View.VISIBLE);
        layout_empty.setVisibility(View.GONE);
        rv.setVisibility(View.VISIBLE);
        // The handler is created on the main thread, so results the worker sends are handled
        // there.
        mHandler = new MHandler(this);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The map is grouped on a new thread so the main thread is not blocked.
                new Thread(dataRunnable).start();
            }
        }, 500);

    }

    /**
     * Groups the activity's duplicate files into beans for the list.
     */
    private Runnable dataRunnable = new Runnable() {
        @Override
        public void run() {
            // After the first pass contentReady is set, so the next pass, after the one-second
            // sleep, returns. The loop also stops early if the activity is gone or finishing, or
            // the fragment is detached.
            while (true) {
                StorageAnalysisActivity activity = (StorageAnalysisActivity) getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                if (!isAdded()) {
                    return;
                }
                if (contentReady) {
                    return;
                }
                // The flag is set before building so that any later pass returns instead of
                // building again.
                contentReady = true;

                ConcurrentHashMap<String, Vector<AnalysisDocumentInfo>> map = activity.getRepeatFiles();
                // The groups are built into a separate list, and the handler copies them into the
                // adapter's list on the main thread before calling notifyDataSetChanged.
                ArrayList<RepeatFileBean> result = new ArrayList<>();
                Iterator<Map.Entry<String, Vector<AnalysisDocumentInfo>>> entries = map.entrySet().iterator();
                while (entries.hasNext()) {
                    // An entry that throws is skipped while the others are still added. An empty
                    // group still yields a bean with null documentInfo and an empty list.
                    try {
                        Vector<AnalysisDocumentInfo> vector = entries.next().getValue();
                        RepeatFileBean repeatFileBean = new RepeatFileBean();
                        repeatFileBean.selectWrapBeans = new ArrayList<>();

                        // For a group of three files, the header is the first file's DocumentInfo
                        // and three wraps follow in the group's order.
                        for (int m = 0; m < vector.size(); m++) {
                            AnalysisDocumentInfo analysisDocumentInfo = vector.get(m);
                            if (repeatFileBean.documentInfo == null) {
                                repeatFileBean.documentInfo = analysisDocumentInfo.documentInfo;
                            }
                            SelectWrapBean selectWrapBean = new SelectWrapBean();
                            selectWrapBean.content = analysisDocumentInfo.documentInfo;
                            repeatFileBean.selectWrapBeans.add(selectWrapBean);
                        }
                        result.add(repeatFileBean);
                    } catch (Exception e) {

                    }
                }
                // Code 1 is the only code MHandler handles, and obj always carries this list.
                mHandler.obtainMessage(1, result).sendToTarget();
                try {
                    TimeUnit.SECONDS.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };


    private TextView tv_edit, tv_name;
    private View ll_back, loading_view, layout_empty;
    private RecyclerView rv;
    private StorageAnalysisRepeatAdapter storageAnalysisRepeatAdapter;
    private MHandler mHandler;
    private ArrayList<RepeatFileBean> contents = new ArrayList<>();
    /**
     * Volatile because the worker thread both reads and writes it.
     */
    private volatile boolean contentReady;
    private View root;


    /**
     * Holds the fragment only weakly. A message received while the fragment is detached or
     * finishing is dropped and leaves the loading view as it was.
     */
    public static final class MHandler extends Handler {

        private WeakReference<StorageAnalysisRepeatFragment> storageAnalysisRepeatFragmentWeakReference;

        public MHandler(StorageAnalysisRepeatFragment f) {
            storageAnalysisRepeatFragmentWeakReference = new WeakReference<>(f);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            StorageAnalysisRepeatFragment storageAnalysisRepeatFragment = storageAnalysisRepeatFragmentWeakReference.get();
            if (storageAnalysisRepeatFragment == null) {
                return;
            }
            if (!storageAnalysisRepeatFragment.isAdded()) {
                return;
            }
            if (storageAnalysisRepeatFragment.getActivity() == null || storageAnalysisRepeatFragment.getActivity().isFinishing()) {
                return;
            }
            // An empty result shows the empty layout and hides the list without notifying the
            // adapter. A non-empty one shows the list and refreshes it.
            if (msg.what == 1) {
                storageAnalysisRepeatFragment.contents.clear();
                storageAnalysisRepeatFragment.contents.addAll((ArrayList<RepeatFileBean>) msg.obj);
                storageAnalysisRepeatFragment.loading_view.setVisibility(View.GONE);
                if (!storageAnalysisRepeatFragment.contents.isEmpty()) {
                    storageAnalysisRepeatFragment.layout_empty.setVisibility(View.GONE);
                    storageAnalysisRepeatFragment.rv.setVisibility(View.VISIBLE);
                    storageAnalysisRepeatFragment.storageAnalysisRepeatAdapter.notifyDataSetChanged();
                } else {
                    storageAnalysisRepeatFragment.layout_empty.setVisibility(View.VISIBLE);
                    storageAnalysisRepeatFragment.rv.setVisibility(View.GONE);

                }

            }

        }
    }


    /**
     * One duplicate group for the adapter: documentInfo is the first file in the group, and
     * selectWrapBeans holds one wrap per file in the group's order.
     */
    public static final class RepeatFileBean {
        public DocumentInfo documentInfo;
        public ArrayList<SelectWrapBean<DocumentInfo>> selectWrapBeans;
    }

}
