/*
 * Feeds a RecyclerView home screen from a list of MainFunctionBeanImpl rows, where each row's
 * function type picks both its layout and its binding. Types 0 to 5 give a storage summary, a grid
 * of tool shortcuts, a file-log group with its own nested list, a file-log title with a reload
 * control, a time category header, and a native ad slot. Tool and storage taps come back to this
 * adapter's onClick, which starts a scan activity or asks a host that implements IOperate to show
 * a fragment. Callers grow or shrink the row list with addAll and deleteRange, and flip the
 * loading state through setLoadFinished. The reload listener and the storage root list also change
 * what gets drawn on the next bind.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.JunkScanActivity;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment.ArchiveFragment;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment.DocumentFragment;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment.FileFragment;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment.ImagesFragment;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment.InstalledAppsFragment;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment.MusicFragment;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment.TrashBinFragment;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment.VideoExplorerFragment;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DocumentInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.FileLogBean;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.MainAdBean;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.MainFunctionBeanImpl;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.RootInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.junkclean.FileLogCategoryBean;
import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.IOperate;
import app.lock.transfer.explorer.folder.manager.file.filemanager.manager.AdLayoutManager;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.StringUtils;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.SystemInfoUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.Utils;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.quick.easyswipe.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Row types are the bean's getFunctionType value, so each type must always map to the same holder
 * class; the casts in onBindViewHolder depend on that.
 */
public class MainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private Context mContext = null;
    /**
     * The caller's list is stored by reference, so addAll and deleteRange change that same list,
     * and outside edits show up here without any notify call.
     */
    private List<MainFunctionBeanImpl> functionBeans = null;
    private FileLogAdapter.OnItemClickListener onItemClickListener;
    private OnReloadLogsListener onReloadLogsListener;
    /**
     * A single pool is shared by every nested file-log RecyclerView, so item views scrolled out of
     * one group can be reused by another.
     */
    private RecyclerView.RecycledViewPool sharePool;
    /**
     * Starts at -1 and is only changed through setAdPosition; setLoadFinished uses it to find the
     * row to refresh.
     */
    private int adPosition = -1;
    /**
     * Read while binding the title row: false shows the progress bar and hides the reload icon,
     * true does the reverse.
     */
    private boolean loadFinished = false;
    private boolean isFirst;
    /**
     * Storage roots owned by this adapter and refilled by refreshStorageRoot; having more than one
     * switches the storage row into a grid of volumes.
     */
    private ArrayList<RootInfo> rootInfos = new ArrayList<>();

    /**
     * Gives the root that file-log header taps resolve against; until it is set those taps do
     * nothing.
     */
    public void setPrimaryRoot(RootInfo primaryRoot) {
        this.primaryRoot = primaryRoot;
    }

    /**
     * Only read inside the file-log header click handler, when the click happens, so a root set
     * after binding still applies.
     */
    private RootInfo primaryRoot;


    public MainAdapter(Context context, List<MainFunctionBeanImpl> functionBeans) {
        mContext = context;
        this.functionBeans = functionBeans;
        sharePool = new RecyclerView.RecycledViewPool();
    }

    /**
     * Inflates a layout for the row type returned by getItemViewType: 0 storage, 1 tools, 2
     * file-log group, 3 title, 4 category, 5 ad. Any other value gets the title layout, and
     * onBindViewHolder has no branch that binds it.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.layout_document_storage, parent, false);
            viewHolder = new StorageViewHolder(mContext, view);
        } else if (viewType == 1) {
            View view = inflater.inflate(R.layout.layout_main_media, parent, false);
            viewHolder = new ToolViewHolder(mContext, view);
        } else if (viewType == 3) {
            View view = inflater.inflate(R.layout.layout_main_file_log_title, parent, false);
            viewHolder = new FileLogTitleHolder(view);
        } else if (viewType == 2) {
            View view = inflater.inflate(R.layout.layout_main_file_log_item, parent, false);
            // Every nested list takes the shared pool and a fixed size, so inner item views are
            // recycled across groups and size changes in the adapter do not relayout the list.
            viewHolder = new FileLogItemHolder(view);
            ((FileLogItemHolder) viewHolder).rvFileLogList.setRecycledViewPool(sharePool);
            ((FileLogItemHolder) viewHolder).rvFileLogList.setHasFixedSize(true);

        } else if (viewType == 4) {
            View view = inflater.inflate(R.layout.layout_main_file_log_category, parent, false);
            viewHolder = new FileLogCategoryHolder(view);
        } else if (viewType == 5) {
            View view = inflater.inflate(R.layout.fragment_document_storage_ad_admob, parent, false);
            viewHolder = new ADHolder(view);
        } else {
            View view = inflater.inflate(R.layout.layout_main_file_log_title, parent, false);
            viewHolder = new FileLogTitleHolder(view);
        }
        return viewHolder;
    }

    /**
     * Branches on the bean's function type and casts the holder to match it. Types 2, 4 and 5 also
     * check the bean's concrete class, so a bean of the wrong class leaves its row unbound rather
     * than throwing.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MainFunctionBeanImpl bean = functionBeans.get(position);
        if (bean.getFunctionType() == 0) {
            final StorageViewHolder toolViewHolder = (StorageViewHolder) holder;
            // With two or more roots, a new StorageAdapter shows them in a two-column grid; with
            // zero or one, the single-storage layout with its usage bar is shown instead.
            if (rootInfos != null && rootInfos.size() > 1) {
                toolViewHolder.ll_default.setVisibility(View.GONE);
                toolViewHolder.rv_storage.setVisibility(View.VISIBLE);
                StorageAdapter storageAdapter = new StorageAdapter(mContext, rootInfos);
                toolViewHolder.rv_storage.setAdapter(storageAdapter);
                toolViewHolder.rv_storage.setLayoutManager(new GridLayoutManager(mContext, 2));
            } else {
                toolViewHolder.ll_default.setVisibility(View.VISIBLE);
                toolViewHolder.rv_storage.setVisibility(View.GONE);
                // Both default-layout taps go to this adapter's onClick, which branches on the
                // view id.
                toolViewHolder.analyzerView.setOnClickListener(this);
                toolViewHolder.storageView.setOnClickListener(this);
                updateStorageSize(toolViewHolder.storage_text_volumn, toolViewHolder.text_storage_progress, toolViewHolder.storage_progress);
            }
        } else if (bean.getFunctionType() == 1) {
            final ToolViewHolder toolViewHolder = (ToolViewHolder) holder;
            // Tool buttons carry no per-row data, so all eight share this adapter as listener and
            // are told apart by id in onClick.
            toolViewHolder.cleanView.setOnClickListener(this);
            toolViewHolder.musicView.setOnClickListener(this);
            toolViewHolder.appView.setOnClickListener(this);
            toolViewHolder.imageView.setOnClickListener(this);
            toolViewHolder.movieView.setOnClickListener(this);
            toolViewHolder.compressView.setOnClickListener(this);
            toolViewHolder.documentView.setOnClickListener(this);
            toolViewHolder.backupView.setOnClickListener(this);
        } else if (bean.getFunctionType() == 3) {
            final FileLogTitleHolder fileLogTitleHolder = (FileLogTitleHolder) holder;
            // The empty-log text is shown only after loading has finished and the list holds at
            // most four rows; otherwise the row keeps its title.
            if (loadFinished && functionBeans.size() <= 4) {
                fileLogTitleHolder.tvFileLogTitle.setText(R.string.empty_file_log);
            } else {
                fileLogTitleHolder.tvFileLogTitle.setText(R.string.file_log_title);
            }
            // Reloading first sets loadFinished to false, which refreshes one row so it can show
            // the spinner, and then asks the listener to reload. With no listener set, a tap
            // changes nothing.
            fileLogTitleHolder.ivReloadFileLog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onReloadLogsListener != null) {
                        setLoadFinished(false);
                        onReloadLogsListener.onReload();
                    }
                }
            });
            // The spinner and the reload icon are shown in turn, and the icon can only be clicked
            // after loading has finished, so a reload cannot start while one is running.
            fileLogTitleHolder.pbLoadingFileLog.setVisibility(loadFinished ? View.GONE : View.VISIBLE);
            fileLogTitleHolder.ivReloadFileLog.setVisibility(loadFinished ? View.VISIBLE : View.GONE);
            fileLogTitleHolder.ivReloadFileLog.setClickable(loadFinished);
        } else if (bean.getFunctionType() == 2) {
            if (bean instanceof FileLogBean) {
                final FileLogItemHolder fileLogItemHolder = (FileLogItemHolder) holder;
                final FileLogBean fileLogBean = (FileLogBean) bean;
                // The first detail's document info sets the group's background, layout and type
                // label, so getFileDetails must return at least one entry.
                DocumentInfo info = fileLogBean.getFileDetails().get(0).documentInfo;
                // A new inner adapter is built on each bind, so a recycled holder never shows the
                // previous group's files.
                fileLogItemHolder.innerAdapter = new FileLogAdapter(mContext);
                fileLogItemHolder.innerAdapter.addAll(fileLogBean.getFileDetails());
                fileLogItemHolder.innerAdapter.setItemClickListenerClient(onItemClickListener);
                fileLogItemHolder.rvFileLogList.setAdapter(fileLogItemHolder.innerAdapter);
                fileLogItemHolder.llHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (primaryRoot != null) {
                            // The header opens a FileFragment for the group's package path, turned
                            // into a document id under primaryRoot. If the path is not under that
                            // root, the exception is printed and no fragment opens.
                            File file = new File(fileLogBean.getPackagePath());
                            try {
                                FileFragment mFilesFragment = FileFragment.getInstance(getDocIdForFile(file, primaryRoot));
                                if (mContext instanceof IOperate) {
                                    ((IOperate) mContext).startFragment(mFilesFragment);
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                fileLogItemHolder.llContainer.setBackground(mContext.getResources().getDrawable(Utils.getMimeBackground(info.mimeType)));
                // A MIME type holding "image" or "video" gets a four-column grid of thumbnails;
                // any other type gets a single-column list.
                fileLogItemHolder.rvFileLogList.setLayoutManager(info.mimeType.contains("image") || info.mimeType.contains("video") ? new GridLayoutManager(mContext, 4) : new LinearLayoutManager(mContext));
                fileLogItemHolder.tvDesc.setText(mContext.getString(R.string.file_log_desc, fileLogBean.getAppName(), fileLogBean.getFileDetails().size(), Utils.getMimeStringType(info.mimeType)));
            }
        } else if (bean.getFunctionType() == 4) {
            if (bean instanceof FileLogCategoryBean) {
                FileLogCategoryHolder fileLogCategoryHolder = (FileLogCategoryHolder) holder;
                FileLogCategoryBean fileLogCategoryBean = (FileLogCategoryBean) bean;
                fileLogCategoryHolder.tvDesc.setText(Utils.convertTime2String(mContext, fileLogCategoryBean.getTimeStamp()));
            }
        } else if (bean.getFunctionType() == 5) {
            if (bean instanceof MainAdBean) {
                MainAdBean mainBean = (MainAdBean) bean;
                // An ad bean whose admobAdView is null leaves the row's container as it was
                // inflated or last bound.
                if (null != mainBean.admobAdView) {
                    ADHolder viewHolder = (ADHolder) holder;
                    populateAdmobView(viewHolder, mainBean);
                }
            }
        }
    }

    /**
     * Returns the bean's function type as the view type, so onCreateViewHolder and
     * onBindViewHolder both work from one number.
     */
    @Override
    public int getItemViewType(int position) {
        return functionBeans.get(position).getFunctionType();
    }

    @Override
    public int getItemCount() {
        return functionBeans.size();
    }

    /**
     * Ids not listed below are ignored. Fragment tiles open only when the context implements
     * IOperate, and an exception while creating or starting the fragment is caught, so the screen
     * stays as it is.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            // The tool grid's clean tile and the storage row's clean button lead to the same junk
            // scan activity.
            case R.id.main_clean_view:
            case R.id.main_storage_clean:
                intent = new Intent(mContext, JunkScanActivity.class);
                mContext.startActivity(intent);
                break;
            case R.id.main_music_view:
                if (mContext instanceof IOperate) {
                    try {
                        MusicFragment mFragement = MusicFragment.getInstance();
                        ((IOperate) mContext).startFragment(mFragement);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.main_video_view:
                if (mContext instanceof IOperate) {
                    try {
                        VideoExplorerFragment mFragement = VideoExplorerFragment.newInstance();
                        ((IOperate) mContext).startFragment(mFragement);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.main_image_view:
                if (mContext instanceof IOperate) {
                    try {
                        ImagesFragment mFragement = ImagesFragment.getInstance();
                        ((IOperate) mContext).startFragment(mFragement);
                    } catch (Exception e) {
                    }
                }
                break;
            case R.id.main_archive_view:
                if (mContext instanceof IOperate) {
                    try {
                        ArchiveFragment mFragement = ArchiveFragment.getInstance();
                        ((IOperate) mContext).startFragment(mFragement);
                    } catch (Exception e) {
                    }
                }
                break;
            case R.id.main_tool_viewer:
                if (mContext instanceof IOperate) {
                    try {
                        FileFragment mFragement = FileFragment.getInstance();
                        ((IOperate) mContext).startFragment(mFragement);
                    } catch (Exception e) {
                    }
                }
                break;
            case R.id.main_app_view:
                if (mContext instanceof IOperate) {
                    try {
                        InstalledAppsFragment mFragement = InstalledAppsFragment.newInstance();
                        ((IOperate) mContext).startFragment(mFragement);
                    } catch (Exception e) {
                    }
                }
                break;
            case R.id.main_doc_view:
                if (mContext instanceof IOperate) {
                    try {
                        DocumentFragment mFragement = DocumentFragment.getInstance();
                        ((IOperate) mContext).startFragment(mFragement);
                    } catch (Exception e) {
                    }
                }
                break;
            case R.id.main_backup_view:
                if (mContext instanceof IOperate) {
                    try {
                        TrashBinFragment mFragement = TrashBinFragment.newInstance();
                        ((IOperate) mContext).startFragment(mFragement);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Stores the flag and re-binds the row at index adPosition - 1. The title's spinner and reload
     * icon only update if the title row sits at that index.
     */
    public void setLoadFinished(boolean loadFinished) {
        this.loadFinished = loadFinished;
        notifyItemChanged(adPosition - 1);
    }

    /**
     * Appends rows and reports them as inserted starting at the old size. For example, with 5 rows
     * and 3 added, rows 5 to 7 are reported.
     */
    public void addAll(List<MainFunctionBeanImpl> functionBeans) {
        int start = this.functionBeans.size();
        this.functionBeans.addAll(functionBeans);
        notifyItemRangeInserted(start, functionBeans.size());
    }

    /**
     * Removes rows from start up to, but not including, end. Each time the row at start is
     * removed, the rows after it shift down, so start 2 and end 5 removes the rows first found at
     * 2, 3 and 4. When end is not greater than start, nothing is removed.
     */
    public void deleteRange(int start, int end) {
        int itemCount = end - start;
        for (int i = 0; i < itemCount; i++) {
            functionBeans.remove(start);
            notifyItemRemoved(start);
        }
    }

    /**
     * Passed on to each nested FileLogAdapter the next time a file-log group is bound; groups
     * already bound keep the listener they were given.
     */
    public void setOnItemClickListener(FileLogAdapter.OnItemClickListener itemClickListener) {
        this.onItemClickListener = itemClickListener;
    }

    public void setOnReloadLogsListener(OnReloadLogsListener onReloadLogsListener) {
        this.onReloadLogsListener = onReloadLogsListener;
    }

    /**
     * Holds the storage row: a default layout with clean and browse buttons and a usage bar, plus
     * a RecyclerView for showing several volumes.
     */
    public static class StorageViewHolder extends RecyclerView.ViewHolder {

        public View storageView = null;
        public View analyzerView = null;
        public Context mContext = null;
        public TextView storage_text_volumn;
        public ProgressBar storage_progress;
        public TextView text_storage_progress;
        public View ll_default;
        public RecyclerView rv_storage;

        public StorageViewHolder(Context context, View parent) {
            super(parent);
            mContext = context;
            storageView = parent.findViewById(R.id.main_storage_clean);
            analyzerView = parent.findViewById(R.id.main_tool_viewer);
            storage_text_volumn = (TextView) parent.findViewById(R.id.storage_text_volumn);
            storage_progress = (ProgressBar) parent.findViewById(R.id.storage_progress);
            text_storage_progress = (TextView) parent.findViewById(R.id.text_storage_progress);
            ll_default = parent.findViewById(R.id.ll_default);
            rv_storage = (RecyclerView) parent.findViewById(R.id.rv_storage);
        }
    }

    /**
     * Holds the eight tool tiles whose ids onClick looks for.
     */
    public static class ToolViewHolder extends RecyclerView.ViewHolder {

        public View cleanView = null;
        public View musicView = null;
        public View movieView = null;
        public View appView = null;
        public View imageView = null;
        public View documentView = null;
        public View compressView = null;
        public View senderView = null;
        public View backupView = null;
        public Context mContext = null;

        public ToolViewHolder(Context context, View parent) {
            super(parent);
            mContext = context;
            cleanView = parent.findViewById(R.id.main_clean_view);
            musicView = parent.findViewById(R.id.main_music_view);
            movieView = parent.findViewById(R.id.main_video_view);
            appView = parent.findViewById(R.id.main_app_view);
            imageView = parent.findViewById(R.id.main_image_view);
            documentView = parent.findViewById(R.id.main_doc_view);
            compressView = parent.findViewById(R.id.main_archive_view);
            backupView = parent.findViewById(R.id.main_backup_view);
        }
    }

    /**
     * Holds the title text, loading spinner and reload icon for the file-log header row.
     */
    public static class FileLogTitleHolder extends RecyclerView.ViewHolder {
        private TextView tvFileLogTitle;
        private ProgressBar pbLoadingFileLog;
        private ImageView ivReloadFileLog;

        public FileLogTitleHolder(View parent) {
            super(parent);
            tvFileLogTitle = (TextView) parent.findViewById(R.id.tv_file_log_title);
            pbLoadingFileLog = (ProgressBar) parent.findViewById(R.id.pb_loading_file_log);
            ivReloadFileLog = (ImageView) parent.findViewById(R.id.iv_reload_file_log);

        }
    }

    /**
     * Holds one file-log group: a clickable header, a description, a background container and the
     * nested list with its current adapter.
     */
    public static class FileLogItemHolder extends RecyclerView.ViewHolder {

        RecyclerView rvFileLogList;
        FileLogAdapter innerAdapter;
        LinearLayout llHeader;
        TextView tvDesc;
        LinearLayout llContainer;

        public FileLogItemHolder(View parent) {
            super(parent);
            llContainer = (LinearLayout) parent.findViewById(R.id.ll_container);
            llHeader = (LinearLayout) parent.findViewById(R.id.ll_header);
            tvDesc = (TextView) parent.findViewById(R.id.tv_desc);
            rvFileLogList = (RecyclerView) parent.findViewById(R.id.rv_file_log_list);
        }
    }

    /**
     * Holds the text that shows a category's timestamp as a readable time.
     */
    public static class FileLogCategoryHolder extends RecyclerView.ViewHolder {

        TextView tvDesc;

        public FileLogCategoryHolder(View parent) {
            super(parent);
            tvDesc = (TextView) parent.findViewById(R.id.tv_file_log_header_desc);
        }
    }

    /**
     * Called after a tap on the title's reload icon, once loadFinished has been reset to false.
     * The implementer is expected to call setLoadFinished(true) when loading is done.
     */
    public interface OnReloadLogsListener {
        void onReload();
    }

    public int getAdPosition() {
        return adPosition;
    }

    public void setAdPosition(int adPosition) {
        this.adPosition = adPosition;
    }

    /**
     * Builds a document id of the form rootId + ":" + path relative to root.path. For example, a
     * root path of /storage/emulated/0 with id r1 and a file at /storage/emulated/0/Download/a.txt
     * gives "r1:Download/a.txt".
     */
    private String getDocIdForFile(File doc, RootInfo root) throws FileNotFoundException {
        String path = doc.getAbsolutePath();
        // Check that the root contains the file
        String mostSpecificId = null;
        String mostSpecificPath = null;
        // Only the one root passed in is checked, so the most-specific logic always picks that
        // root whenever the path starts with its path.
        if (path.startsWith(root.path)) {
            final String rootPath = root.path;
            if (mostSpecificPath == null || rootPath.length() > mostSpecificPath.length()) {
                mostSpecificPath = rootPath;
                mostSpecificId = root.rootId;
            }
        }
        // A file outside the root gives FileNotFoundException, which the header click handler
        // catches.
        if (mostSpecificPath == null) {
            throw new FileNotFoundException("Failed to find root that contains " + path);
        }
        // Start at first char of path under root
        final String rootPath = mostSpecificPath;
        // A file that is the root itself gives an empty relative part, such as "r1:".
        if (rootPath.equals(path)) {
            path = "";
        } else if (rootPath.endsWith("/")) {
            path = path.substring(rootPath.length());
        } else {
            path = path.substring(rootPath.length() + 1);
        }
        return mostSpecificId + ":" + path;

    }

    /**
     * Reads total and used bytes from SystemInfoUtil under the keys "total_size" and "used_size".
     * It writes "used/total" as readable sizes and sets a whole-number percentage on the bar and
     * its label.
     */
    public void updateStorageSize(TextView storage_text_volumn, TextView text_storage_progress, ProgressBar storage_progress) {
        Map<String, Long> map = SystemInfoUtil.getTotalAndUsedSize(mContext);
        long total_size = map.get("total_size");
        long used_size = map.get("used_size");

        String volume = StringUtils.valueToDiskSizeOneDot(used_size) + "/" + StringUtils.valueToDiskSizeOneDot(total_size);
        storage_text_volumn.setText(volume);
        // The percentage is rounded to the nearest integer. For example, 32 GB used of 64 GB gives
        // 0.5 × 100 = 50, and 1 of 3 gives 33.33, which rounds to 33.
        int progress = (int) Math.round((used_size * 1.0) / (total_size * 1.0) * 100);

        String progressText = mContext.getString(R.string.tag_progress, progress);
        storage_progress.setProgress(progress);
        text_storage_progress.setText(progressText);
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }

    /**
     * Replaces the stored roots with a copy of the given list, or clears them when given null, so
     * the caller's list is not kept.
     */
    public void refreshStorageRoot(List<RootInfo> rootInfos) {
        this.rootInfos.clear();
        if (rootInfos != null)
            this.rootInfos.addAll(rootInfos);
        // Only row index 1 is refreshed, so the storage row has to be at that index for the new
        // roots to be drawn.
        notifyItemChanged(1);
    }

    /**
     * Holds the frame that a newly filled native ad view is placed into.
     */
    public static class ADHolder extends RecyclerView.ViewHolder {
        FrameLayout layout_admob;

        public ADHolder(View parent) {
            super(parent);
            layout_admob = (FrameLayout) parent.findViewById(R.id.layout_admob);
        }
    }

    /**
     * The context is cast to Activity, so this adapter must be built with an Activity whenever ad
     * rows are present. If the activity is finishing, the method returns before anything is
     * inflated.
     */
    private void populateAdmobView(ADHolder viewHolder, MainAdBean mainBean) {
        if (((Activity) mContext).isFinishing()) {
            return;
        }
        if (viewHolder.layout_admob != null) {
            // A new ad view is inflated on each bind and filled from the bean's loaded ad by
            // AdLayoutManager.
            UnifiedNativeAdView adView = (UnifiedNativeAdView) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_ad_admob_main, null);
            AdLayoutManager.populateUnifiedNativeAdView(mainBean.admobAdView, adView);
            // Old children are removed first, so a recycled holder never shows two ad views at
            // once.
            viewHolder.layout_admob.removeAllViews();
            viewHolder.layout_admob.addView(adView);

        }
        // The frame is shown only after it has been filled. When the frame is missing from the
        // layout, both steps are skipped.
        if (viewHolder.layout_admob != null) {
            viewHolder.layout_admob.setVisibility(View.VISIBLE);
        }
    }
}
