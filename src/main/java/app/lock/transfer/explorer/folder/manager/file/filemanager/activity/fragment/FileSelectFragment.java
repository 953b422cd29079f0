/*
 * Lists one folder of the local file system so files can be picked for sending. A worker thread
 * reads and sorts the folder, and MHandler hands the result to showData on the main thread. A tap
 * on a folder opens it through the activity's showFragment; a tap on a file flips its pick, kept
 * in selectFileWraps, and every change goes to the activity as the pick list and its size. Picks
 * are dropped on each new listing and when edit mode is switched off. The fragment registers on
 * the default EventBus in onCreate and unregisters in onDestroy.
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

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.SelectFileForSendActivity;
import app.lock.transfer.explorer.folder.manager.file.filemanager.adapter.FileSelectAdapter;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.FileBean;
import app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message.OnRefreshFile;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.FileUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.FlurryUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

/**
 * One folder of SelectFileForSendActivity: lists the folder's files and folders, opens a tapped
 * folder as a new fragment and reports the picks to the activity. It reloads on OnRefreshFile.
 */
public class FileSelectFragment extends BaseFragment {

    /**
     * A listed file with its pick state.
     */
    public static class FileWrap {
        public FileBean fileBean;
        public boolean isSelected;
    }

    private View root;
    private RecyclerView rv;
    private View layout_loading;
    private View layout_empty;

    /**
     * Folder to list, from the "path" argument; null if none was given.
     */
    private String path;
    /**
     * The list the adapter draws; showData replaces its contents in place on the main thread.
     */
    private Vector<FileWrap> fileWraps = new Vector<>();
    /**
     * Picked wraps in pick order; they are the same objects as in fileWraps, so their flags can be
     * cleared through this list.
     */
    private Vector<FileWrap> selectFileWraps = new Vector<>();
    private FileSelectAdapter adapter;
    /**
     * Picking is on from the start; onSelectClick does nothing while this is false.
     */
    private boolean isEditMode = true;
    private MHandler handler;

    public static FileSelectFragment getInstance(String path) {
        FileSelectFragment fragment = new FileSelectFragment();
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Delivers a listing built on the worker thread; dropped once the fragment is gone.
     */
    private static class MHandler extends Handler {
        /**
         * Weak, so a listing still pending does not keep a closed fragment alive.
         */
        private WeakReference<FileSelectFragment> fragmentWeakReference;

        MHandler(FileSelectFragment fragment) {
            this.fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            FileSelectFragment fragment = fragmentWeakReference.get();
            if (fragment == null || fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
                return;
            }
            // loadData is the only sender, and it always puts a Vector<FileWrap> in msg.obj.
            fragment.showData((Vector<FileWrap>) msg.obj);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryUtil.flurryInterface("FileSelectFragment");
        if (getArguments() != null) {
            path = getArguments().getString("path");
        }
        // Created before any load can start, since the worker posts its result through it.
        handler = new MHandler(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once; a view recreated from the back stack keeps its old listing and does not
        // reload here.
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_file_select, container, false);
            rv = (RecyclerView) root.findViewById(R.id.rv);
            layout_loading = root.findViewById(R.id.layout_loading);
            layout_empty = root.findViewById(R.id.layout_empty);
            adapter = new FileSelectAdapter(fileWraps, getContext(), true);
            adapter.setAdapterClickListener(adapterClickListener);
            rv.setLayoutManager(new LinearLayoutManager(getContext()));
            rv.setAdapter(adapter);
            loadData();
        }
        return root;
    }

    /**
     * The activity posts this after a paste, cut or delete; the folder is listed again.
     */
    public void onEventMainThread(OnRefreshFile event) {
        // Events that arrive before the view exists are skipped; the first listing comes from
        // onCreateView.
        if (root != null) {
            loadData();
        }
    }

    private void loadData() {
        layout_loading.setVisibility(View.VISIBLE);
        // The path is copied into a final local for use on the worker thread.
        final String folder = path;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Vector<FileWrap> result = new Vector<>();
                // listFiles returns null for a missing or unreadable path, which gives an empty
                // listing.
                File[] files = new File(folder).listFiles();
                if (files != null) {
                    // Folders first, then by name.
                    Arrays.sort(files, new Comparator<File>() {
                        @Override
                        public int compare(File a, File b) {
                            // Example: [b.txt, Music, a.jpg] sorts to [Music, a.jpg, b.txt]; names
                            // are compared ignoring case, so "Apple" and "apple" tie.
                            if (a.isDirectory() != b.isDirectory()) {
                                return a.isDirectory() ? -1 : 1;
                            }
                            return a.getName().compareToIgnoreCase(b.getName());
                        }
                    });
                    for (File f : files) {
                        FileBean fileBean = new FileBean();
                        fileBean.path = f.getAbsolutePath();
                        fileBean.name = f.getName();
                        fileBean.isDirectory = f.isDirectory();
                        fileBean.type = f.isDirectory() ? 1 : 2;
                        fileBean.lastModified = FileUtil.getFileLastModifiedTime(f);
                        if (f.isDirectory()) {
                            String[] children = f.list();
                            // A folder counts its direct entries; an unreadable one counts 0.
                            fileBean.subItemCount = children != null ? children.length : 0;
                        } else {
                            fileBean.size = f.length();
                            // The suffix is the text after the last dot: "a.tar.gz" gives "gz",
                            // "Makefile" gives "", ".bashrc" gives "bashrc".
                            int dot = fileBean.name.lastIndexOf('.');
                            fileBean.suffix = dot >= 0 ? fileBean.name.substring(dot + 1) : "";
                        }
                        FileWrap fileWrap = new FileWrap();
                        fileWrap.fileBean = fileBean;
                        result.add(fileWrap);
                    }
                }
                // The listing goes to the main thread; when loads overlap, each result is shown
                // and the last one delivered stays.
                handler.obtainMessage(1, result).sendToTarget();
            }
        }).start();
    }

    /**
     * A new listing starts with nothing picked; the activity hears of it if picks were dropped.
     */
    private void showData(Vector<FileWrap> result) {
        boolean hadPicks = !selectFileWraps.isEmpty();
        fileWraps.clear();
        fileWraps.addAll(result);
        selectFileWraps.clear();
        adapter.notifyDataSetChanged();
        layout_loading.setVisibility(View.GONE);
        layout_empty.setVisibility(fileWraps.isEmpty() ? View.VISIBLE : View.GONE);
        if (hadPicks) {
            updateActivity();
        }
    }

    private FileSelectAdapter.AdapterClickListener adapterClickListener = new FileSelectAdapter.AdapterClickListener() {
        @Override
        public void onItemClick(int position) {
            if (position < 0 || position >= fileWraps.size()) {
                return;
            }
            FileWrap fileWrap = fileWraps.get(position);
            // Folders open as a new fragment in the activity; a tap on a file acts as a tap on its
            // check box.
            if (fileWrap.fileBean.isDirectory) {
                if (getActivity() instanceof SelectFileForSendActivity) {
                    ((SelectFileForSendActivity) getActivity()).showFragment(fileWrap.fileBean.path);
                }
            } else {
                onSelectClick(position);
            }
        }

        @Override
        public void onSelectClick(int position) {
            // Flips one pick; the flag and selectFileWraps change together, and the activity gets
            // the new list and count.
            if (!isEditMode || position < 0 || position >= fileWraps.size()) {
                return;
            }
            FileWrap fileWrap = fileWraps.get(position);
            fileWrap.isSelected = !fileWrap.isSelected;
            if (fileWrap.isSelected) {
                selectFileWraps.add(fileWrap);
            } else {
                selectFileWraps.remove(fileWrap);
            }
            adapter.notifyItemChanged(position);
            updateActivity();
        }
    };

    /**
     * Without SelectFileForSendActivity as the host, the picks stay inside this fragment.
     */
    private void updateActivity() {
        if (getActivity() instanceof SelectFileForSendActivity) {
            SelectFileForSendActivity activity = (SelectFileForSendActivity) getActivity();
            activity.updateSelectedStatus(selectFileWraps);
            activity.updateSendText(selectFileWraps.size());
        }
    }

    /**
     * Outside edit mode nothing can be picked, and leaving it drops the picks.
     */
    public void setEditMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
        adapter.setSelectStatus(isEditMode);
        if (!isEditMode) {
            // Flags are cleared through selectFileWraps, so only picked rows are touched before
            // the full redraw.
            for (FileWrap fileWrap : selectFileWraps) {
                fileWrap.isSelected = false;
            }
            selectFileWraps.clear();
            adapter.notifyDataSetChanged();
            updateActivity();
        }
    }
}
