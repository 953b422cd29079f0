/*
 * Shows trashed files in a RecyclerView as list rows or grid cells, chosen by viewMode, and keeps
 * a per-entry selection flag that is shown in edit mode. Each bind starts a LoadHolderTask on the
 * thread pool, which reads the entry's mask file for an icon and a size and then fills the holder
 * on the main thread. The task is stored as the item view's tag, so only the latest task for a
 * holder writes to it. Clicks and long clicks are passed on with the bound position to an optional
 * OnTrashBinItemClickListener. editMode and viewMode are static, so all instances share them, and
 * the static task reads them without a reference to the adapter.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment.TrashBinFragment;
import app.lock.transfer.explorer.folder.manager.file.filemanager.glide.GlideApp;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.FileUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.FileUtils;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.IconUtils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Vector;

public class TrashBinAdapter extends RecyclerView.Adapter {
    /**
     * Static, so entering or leaving edit mode on one adapter changes how check marks are drawn by
     * all of them at their next bind.
     */
    private static boolean editMode = false;
    /**
     * 0 selects list rows and 1 selects grid cells; other values fall back to list rows in
     * onCreateViewHolder. It is static, shared by all instances, and read by LoadHolderTask to
     * pick the folder icon.
     */
    private static int viewMode;
    private OnTrashBinItemClickListener clickListenerImpl;
    private Context context;
    /**
     * Held by reference from the constructor, so addAll and removeAll also change the caller's
     * vector.
     */
    private Vector<TrashBinFragment.DocWrap> data;

    public interface OnTrashBinItemClickListener {
        void onClick(View v, int pos);

        void onLongClick(int pos);
    }

    public TrashBinAdapter(Context context, Vector<TrashBinFragment.DocWrap> data) {
        this(context, data, 0);
    }

    /**
     * Sets the static viewMode, so the most recently constructed adapter decides the mode for all
     * of them. Stable ids are declared, and getItemId returns the position.
     */
    public TrashBinAdapter(Context context, Vector<TrashBinFragment.DocWrap> data, int viewMode) {
        this.context = context;
        this.data = data;
        TrashBinAdapter.viewMode = viewMode;
        setHasStableIds(true);
    }

    public void addAll(Collection<TrashBinFragment.DocWrap> docWraps) {
        // The old size is where the insertion starts: with 3 entries and 2 added, positions 3 and
        // 4 are reported as inserted.
        int size = getItemCount();
        this.data.addAll(docWraps);
        notifyItemRangeInserted(size, docWraps.size());
    }

    public void removeAll() {
        this.data.clear();
        notifyDataSetChanged();
    }

    public void enterAdapterEditMode() {
        editMode = true;
        notifyDataSetChanged();
    }

    public void quitAdapterEditMode() {
        editMode = false;
        notifyDataSetChanged();
    }

    /**
     * No notify call is made here, so the new mode applies only to holders created and folder
     * icons loaded after the call; holders already on screen keep their layout.
     */
    public void setViewMode(int viewMode) {
        TrashBinAdapter.viewMode = viewMode;
    }

    public int getViewMode() {
        return viewMode;
    }

    public void setClickListenerImpl(OnTrashBinItemClickListener clickListenerImpl) {
        this.clickListenerImpl = clickListenerImpl;
    }

    /**
     * Positions out of range, including -1, are ignored; for a position in range, only that
     * entry's flag is set and only its row is rebound.
     */
    public void select(int position) {
        if (position >= 0 && position < getItemCount()) {
            this.data.get(position).setSelect(true);
            notifyItemChanged(position);
        }
    }

    public void deselect(int position) {
        if (position >= 0 && position < getItemCount()) {
            this.data.get(position).setSelect(false);
            notifyItemChanged(position);
        }
    }

    public void selectAll() {
        // Each position is notified on its own rather than the whole set, so every row rebinds as
        // an item change.
        for (int i = 0; i < getItemCount(); i++) {
            this.data.get(i).setSelect(true);
            notifyItemChanged(i);
        }
    }

    public void deselectAll() {
        for (int i = 0; i < getItemCount(); i++) {
            this.data.get(i).setSelect(false);
            notifyItemChanged(i);
        }
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not used; every holder is built from the current viewMode.
        switch (viewMode) {
            case 0:
                return new TrashLineHolder(LayoutInflater.from(this.context).inflate(R.layout.item_trash_list, parent, false));
            case 1:
                return new TrashGridHolder(LayoutInflater.from(this.context).inflate(R.layout.item_trash_grid, parent, false));
            default:
                return new TrashLineHolder(LayoutInflater.from(this.context).inflate(R.layout.item_trash_list, parent, false));
        }
    }

    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int pos) {
        // The new task is set as the item view's tag before it starts and replaces any earlier
        // task for this holder. An earlier task that finishes later sees a different tag and drops
        // its result.
        LoadHolderTask task = new LoadHolderTask(this.context, holder);
        holder.itemView.setTag(task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new TrashBinFragment.DocWrap[]{this.data.get(pos)});
        // pos is captured at bind time, so a click reports the position the holder was bound to.
        View.OnClickListener clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (TrashBinAdapter.this.clickListenerImpl != null) {
                    TrashBinAdapter.this.clickListenerImpl.onClick(v, pos);
                }
            }
        };
        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (TrashBinAdapter.this.clickListenerImpl != null) {
                    TrashBinAdapter.this.clickListenerImpl.onLongClick(pos);
                    return true;
                }
                return false;
            }
        };
        if (holder instanceof TrashLineHolder) {
            TrashLineHolder lineHolder = (TrashLineHolder) holder;
            // Clearing the Glide target cancels any image request left from the holder's previous
            // entry, so an old thumbnail cannot load into the reused view.
            GlideApp.with(this.context).clear(lineHolder.ivIcon);
            lineHolder.setHolderClickListener(clickListener);
            lineHolder.setHolderLongClickListener(longClickListener);
        } else if (holder instanceof TrashGridHolder) {
            TrashGridHolder gridHolder = (TrashGridHolder) holder;
            GlideApp.with(this.context).clear(gridHolder.ivThumbnail);
            gridHolder.setHolderClickListener(clickListener);
            gridHolder.setHolderLongClickListener(longClickListener);
        }
    }

    public int getItemCount() {
        return this.data != null ? this.data.size() : 0;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * doInBackground works out the icon and size. onPostExecute stores them with the name and
     * selection on the holder's fields, then copies those fields into the views, but only when
     * this is still the holder's latest task.
     */
    private static class LoadHolderTask extends AsyncTask<TrashBinFragment.DocWrap, Void, TrashBinFragment.DocWrap> {
        /**
         * Weak, so a pending task does not keep the context alive.
         */
        private WeakReference<Context> contextWeakReference;
        /**
         * Strong reference to the holder whose tag is compared in onPostExecute.
         */
        private RecyclerView.ViewHolder viewHolder;
        /**
         * Written on the background thread and read in onPostExecute; icon and size both stay null
         * when the mask file does not exist.
         */
        private Drawable icon;
        private String size;

        public LoadHolderTask(Context context, RecyclerView.ViewHolder holder) {
            this.contextWeakReference = new WeakReference<>(context);
            this.viewHolder = holder;
        }

        protected TrashBinFragment.DocWrap doInBackground(TrashBinFragment.DocWrap... params) {
            // The file on disk is read from the mask path, while the original path is used only to
            // get the extension. When the mask file is missing, no icon or size is set.
            File file = new File(params[0].getMaskPath());
            if (file.exists()) {
                // Default icon, which stays for an APK whose archive cannot be read; folders, APKs
                // and other files each replace it below.
                Drawable moreDrawable = this.contextWeakReference.get().getResources().getDrawable(R.drawable.icon_more);
                // The extension comes from the original path, since the mask path is the one read
                // on disk; when MimeTypeMap finds none, FileUtils parses it from the name.
                String ext = android.webkit.MimeTypeMap.getFileExtensionFromUrl(params[0].getOriginalPath());
                if (TextUtils.isEmpty(ext)) {
                    ext = FileUtils.getExtFromFilename(params[0].getOriginalPath());
                }
                if (file.isDirectory()) {
                    // The folder icon depends on the shared viewMode: icon_folder for list rows
                    // (0) and ic_folder otherwise.
                    if (TrashBinAdapter.viewMode == 0) {
                        moreDrawable = ContextCompat.getDrawable(this.contextWeakReference.get(), R.drawable.icon_folder);
                    } else {
                        moreDrawable = ContextCompat.getDrawable(this.contextWeakReference.get(), R.drawable.ic_folder);
                    }
                } else if ("apk".equals(ext)) {
                    PackageManager manager = this.contextWeakReference.get().getPackageManager();
                    if (manager != null) {
                        try {
                            // Setting both source dirs to the archive path lets loadIcon read the
                            // icon from the APK file itself. Any exception here, including one
                            // from a null result of getPackageArchiveInfo, leaves the default
                            // icon.
                            PackageInfo pi = manager.getPackageArchiveInfo(file.getAbsolutePath(), 0);
                            pi.applicationInfo.sourceDir = file.getAbsolutePath();
                            pi.applicationInfo.publicSourceDir = file.getAbsolutePath();
                            moreDrawable = pi.applicationInfo.loadIcon(manager);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // The MIME type passed on is null when MimeTypeMap does not know the
                    // extension.
                    String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                    moreDrawable = IconUtils.loadMimeIcon(this.contextWeakReference.get(), mime);
                }
                this.icon = moreDrawable;
                this.size = FileUtil.FormetFileSize(file.length());
            }
            return params[0];
        }

        protected void onPostExecute(TrashBinFragment.DocWrap docWrap) {
            super.onPostExecute(docWrap);
            // A holder rebound in the meantime carries a newer task as its tag, so this stale
            // result is dropped.
            if (this.viewHolder.itemView.getTag() != this) {
                return;
            }
            // Thumbnails and the modified time come from the mask file, while the displayed name
            // comes from docWrap.getFile().
            File realDocFile = new File(docWrap.getMaskPath());
            if (this.viewHolder instanceof TrashLineHolder) {
                TrashLineHolder lineHolder = (TrashLineHolder) this.viewHolder;
                // Values are stored on the holder first, and the views are then filled from those
                // fields.
                lineHolder.setFileName(docWrap.getFile().getName());
                lineHolder.setFileSize(this.size);
                lineHolder.setFileIcon(this.icon);
                lineHolder.setSelect(docWrap.isSelect());
                String mime;
                String ext = android.webkit.MimeTypeMap.getFileExtensionFromUrl(docWrap.getOriginalPath());
                if (TextUtils.isEmpty(ext)) {
                    ext = FileUtils.getExtFromFilename(docWrap.getOriginalPath());
                }
                // With no extension, the stored icon is shown, and it is null when the mask file
                // was missing.
                if (TextUtils.isEmpty(ext)) {
                    lineHolder.ivIcon.setImageDrawable(lineHolder.fileIcon);
                } else {
                    mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                    // Only image and video MIME types are loaded by Glide from the mask file, with
                    // the stored icon as the placeholder while loading; any other type, or no MIME
                    // type, shows the icon directly.
                    if (TextUtils.isEmpty(mime) || !(mime.startsWith("video") || mime.startsWith("image"))) {
                        lineHolder.ivIcon.setImageDrawable(lineHolder.fileIcon);
                    } else {
                        // DiskCacheStrategy.RESOURCE caches the decoded image rather than the
                        // source file.
                        GlideApp.with(this.contextWeakReference.get()).load(realDocFile).diskCacheStrategy(DiskCacheStrategy.RESOURCE).placeholder(lineHolder.fileIcon).into(lineHolder.ivIcon);
                    }
                }
                lineHolder.tvName.setText(lineHolder.fileName);
                lineHolder.tvSize.setText(lineHolder.fileSize);
                lineHolder.tvLastModified.setText(FileUtil.getFileLastModifiedTime(realDocFile));
                // The check mark shows only in edit mode.
                lineHolder.ivSelect.setVisibility(TrashBinAdapter.editMode ? View.VISIBLE : View.GONE);
                lineHolder.ivSelect.setImageResource(lineHolder.isSelect ? R.drawable.icon_check : R.drawable.icon_uncheck);
            } else if (this.viewHolder instanceof TrashGridHolder) {
                TrashGridHolder gridHolder = (TrashGridHolder) this.viewHolder;
                gridHolder.setFileName(docWrap.getFile().getName());
                gridHolder.setFileThumbnail(this.icon);
                gridHolder.setSelect(docWrap.isSelect());
                // Unlike the list branch, only MimeTypeMap is asked for the extension, and when it
                // finds none the stored thumbnail is shown.
                String ext_ = android.webkit.MimeTypeMap.getFileExtensionFromUrl(docWrap.getOriginalPath());
                if (TextUtils.isEmpty(ext_)) {
                    gridHolder.ivThumbnail.setImageDrawable(gridHolder.fileThumbnail);
                } else {
                    String mime_ = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext_);
                    if (TextUtils.isEmpty(mime_) || !(mime_.startsWith("video") || mime_.startsWith("image"))) {
                        gridHolder.ivThumbnail.setImageDrawable(gridHolder.fileThumbnail);
                    } else {
                        GlideApp.with(this.contextWeakReference.get()).load(realDocFile).diskCacheStrategy(DiskCacheStrategy.RESOURCE).placeholder(gridHolder.fileThumbnail).into(gridHolder.ivThumbnail);
                    }
                }
                gridHolder.tvFileName.setText(gridHolder.fileName);
                gridHolder.ivSelect.setVisibility(TrashBinAdapter.editMode ? View.VISIBLE : View.GONE);
                // The unchecked image in grid cells is check_circle_100, where list rows use
                // icon_uncheck.
                gridHolder.ivSelect.setImageResource(gridHolder.isSelect ? R.drawable.icon_check : R.drawable.check_circle_100);
            }
        }
    }

    /**
     * Grid cell holder whose setters stage the name, thumbnail and selection that LoadHolderTask
     * then copies into the views.
     */
    class TrashGridHolder extends RecyclerView.ViewHolder {
        private String fileName;
        private Drawable fileThumbnail;
        private boolean isSelect;
        private ImageView ivSelect;
        private ImageView ivThumbnail;
        private TextView tvFileName;

        TrashGridHolder(View itemView) {
            super(itemView);
            this.ivThumbnail = itemView.findViewById(R.id.item_trash_grid_thumbnail);
            this.tvFileName = itemView.findViewById(R.id.tv_item_trash_grid_name);
            this.ivSelect = itemView.findViewById(R.id.item_trash_grid_select);
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setFileThumbnail(Drawable fileThumbnail) {
            this.fileThumbnail = fileThumbnail;
        }

        /**
         * The same listener is set on the whole cell and on the check mark, so tapping either
         * reports the same position.
         */
        public void setHolderClickListener(View.OnClickListener listener) {
            this.itemView.setOnClickListener(listener);
            this.ivSelect.setOnClickListener(listener);
        }

        /**
         * Only the whole cell takes long clicks, not the check mark.
         */
        public void setHolderLongClickListener(View.OnLongClickListener listener) {
            this.itemView.setOnLongClickListener(listener);
        }

        public void setSelect(boolean select) {
            this.isSelect = select;
        }
    }

    /**
     * List row holder that also keeps size and last-modified text, which the grid cell does not
     * show.
     */
    class TrashLineHolder extends RecyclerView.ViewHolder {
        private Drawable fileIcon;
        private String fileName;
        private String fileSize;
        private boolean isSelect;
        private ImageView ivIcon;
        private ImageView ivSelect;
        private TextView tvLastModified;
        private TextView tvName;
        private TextView tvSize;

        TrashLineHolder(View itemView) {
            super(itemView);
            this.ivIcon = itemView.findViewById(R.id.item_icon);
            this.tvName = itemView.findViewById(R.id.item_file_name);
            this.tvSize = itemView.findViewById(R.id.tv_item_file_size);
            this.tvLastModified = itemView.findViewById(R.id.tv_item_file_last_modified_time);
            this.ivSelect = itemView.findViewById(R.id.item_select);
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setFileIcon(Drawable fileIcon) {
            this.fileIcon = fileIcon;
        }

        public void setFileSize(String fileSize) {
            this.fileSize = fileSize;
        }

        /**
         * Tapping the row or its check mark goes through the same listener and reports the same
         * position.
         */
        public void setHolderClickListener(View.OnClickListener listener) {
            this.itemView.setOnClickListener(listener);
            this.ivSelect.setOnClickListener(listener);
        }

        public void setHolderLongClickListener(View.OnLongClickListener listener) {
            this.itemView.setOnLongClickListener(listener);
        }

        public void setSelect(boolean select) {
            this.isSelect = select;
        }
    }
}
