/*
 * Binds each row of a RecyclerView to one wrapped video document, showing its name, size,
 * modification date, a thumbnail and, in edit mode, a selection mark. Thumbnails come from the
 * app-wide cache, keyed by document uri at a 60dp square size. On a cache miss a default icon
 * shows while a ThumbnailAsyncTask loads the image, and the task is kept in the image view's tag
 * so that a later rebind can preempt it. Taps and long taps are passed on as adapter positions to
 * a single optional AdapterClickListener.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.FMApplication;
import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment.VideoExplorerFragment;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DocumentInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.RootInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.ProviderExecutor;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.StringUtils;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.async.ThumbnailAsyncTask;

import java.util.Vector;

/**
 * Lists the videos of one folder with their thumbnails. In edit mode each row shows its selection
 * mark. The vector passed in is kept, not copied, so the caller notifies after changing it.
 */
public class VideoExplorerAdapter extends RecyclerView.Adapter<VideoExplorerAdapter.ViewHolder> {

    private Context mContext;
    private RootInfo rootInfo;
    private Vector<VideoExplorerFragment.DocmentInfoWrap> documentWraps;
    private String folderName;
    private boolean isEdit;
    /**
     * The 60dp square is converted to pixels once, and the same Point goes to the cache lookup and
     * to every load task, so both use one size.
     */
    private Point mThumbSize;

    public VideoExplorerAdapter(Context context, RootInfo rootInfo, Vector<VideoExplorerFragment.DocmentInfoWrap> documentWraps, String folderName) {
        this.mContext = context;
        this.rootInfo = rootInfo;
        this.documentWraps = documentWraps;
        this.folderName = folderName;
        mThumbSize = new Point(StringUtils.dpToPx(mContext, 60), StringUtils.dpToPx(mContext, 60));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the parent only supplies layout params; RecyclerView adds
        // the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_explorer, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position indexes the shared vector directly. If the vector shrinks without a notify
        // call before the next bind, get throws ArrayIndexOutOfBoundsException.
        VideoExplorerFragment.DocmentInfoWrap wrap = documentWraps.get(position);
        DocumentInfo documentInfo = wrap.documentInfo;
        holder.tv_name.setText(documentInfo.displayName);
        // size and lastModified are -1 when the provider row lacked them, and they are formatted
        // as they are.
        holder.tv_size.setText(StringUtils.valueToDiskSize(documentInfo.size));
        holder.tv_time.setText(StringUtils.getDateStringFromLong(documentInfo.lastModified));

        // A recycled holder may still carry the load task it started for an earlier row. That task
        // is preempted and the tag cleared before this row's thumbnail is chosen.
        ThumbnailAsyncTask oldTask = (ThumbnailAsyncTask) holder.iv_thumb.getTag();
        if (oldTask != null) {
            oldTask.preempt();
            holder.iv_thumb.setTag(null);
        }
        // The cache is keyed by the document uri; derivedUri is null when the authority or the
        // document id is missing.
        Bitmap thumbnail = FMApplication.getThumbnailsCache(mContext, mThumbSize).get(documentInfo.derivedUri);
        if (thumbnail != null) {
            holder.iv_thumb.setImageBitmap(thumbnail);
        } else {
            // The default icon replaces whatever the recycled view showed, and stays while the new
            // load runs.
            holder.iv_thumb.setImageResource(R.drawable.ic_video_default);
            ThumbnailAsyncTask task = new ThumbnailAsyncTask(documentInfo.derivedUri, holder.iv_thumb, mThumbSize,
                    documentInfo.path, documentInfo.mimeType, R.drawable.ic_video_default);
            // The tag is set before the task runs, so a rebind of this holder can find the task
            // and preempt it.
            holder.iv_thumb.setTag(task);
            ProviderExecutor.forAuthority(documentInfo.authority).execute(task);
        }

        if (isEdit) {
            holder.iv_selected.setVisibility(View.VISIBLE);
            holder.iv_selected.setImageResource(wrap.isSelected ? R.drawable.ic_file_selected : R.drawable.ic_file_select);
        } else {
            // Outside edit mode the mark is GONE, so it takes no space in the row.
            holder.iv_selected.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null vector counts as an empty list.
        return documentWraps != null ? documentWraps.size() : 0;
    }

    /**
     * Only rows bound after this call change, so the caller refreshes the list.
     */
    public void setEdit(boolean edit) {
        this.isEdit = edit;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_thumb;
        private TextView tv_name, tv_size, tv_time;
        private ImageView iv_selected;

        ViewHolder(View itemView) {
            super(itemView);
            iv_thumb = (ImageView) itemView.findViewById(R.id.iv_video_thumb);
            tv_name = (TextView) itemView.findViewById(R.id.tv_video_name);
            tv_size = (TextView) itemView.findViewById(R.id.tv_des_1);
            tv_time = (TextView) itemView.findViewById(R.id.tv_des_2);
            iv_selected = (ImageView) itemView.findViewById(R.id.iv_selected);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapterClickListener != null) {
                        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row
                        // is being removed or before layout catches up, so the listener has to
                        // check for it.
                        adapterClickListener.onClick(getAdapterPosition());
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (adapterClickListener != null) {
                        adapterClickListener.onLongClick(getAdapterPosition());
                    }
                    // Returning true consumes the long press, so the plain click listener does not
                    // also fire.
                    return true;
                }
            });
        }
    }

    /**
     * This is null until set; both row listeners check it, so taps before then do nothing.
     */
    private AdapterClickListener adapterClickListener;

    public interface AdapterClickListener {
        void onClick(int position);

        void onLongClick(int position);
    }

    public void setAdapterClickListener(AdapterClickListener adapterClickListener) {
        this.adapterClickListener = adapterClickListener;
    }
}
