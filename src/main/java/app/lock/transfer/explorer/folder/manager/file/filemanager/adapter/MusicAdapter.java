/*
 * Shows a list of audio entries in a RecyclerView, each row giving name, size, modified date and a
 * thumbnail, plus a selection mark while edit mode is on. The owner supplies rows through setDate,
 * switches edit mode with setEdit and registers an item-click listener; none of these refresh the
 * list themselves. Binding writes the row position into the row view's tag, and the adapter, as
 * the single click handler for every row, reads that tag back to report clicks. Thumbnails come
 * from the application's shared cache or, on a miss, from a ThumbnailAsyncTask kept in the image
 * view's tag so that a later rebind can preempt it.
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
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment.MusicFragment;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DocumentInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.ProviderExecutor;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.StringUtils;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.async.ThumbnailAsyncTask;

import java.util.ArrayList;

public class MusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {

    /**
     * Backing rows, replaced wholesale by setDate; each wrap pairs a DocumentInfo with its
     * isSelected flag.
     */
    private ArrayList<MusicFragment.DocumentInfoWrap> mSongList = new ArrayList<>();
    private Context mContext;
    /**
     * Requested thumbnail size, 40 dp square converted to pixels once here; it selects the
     * thumbnail cache and sizes every thumbnail task.
     */
    private Point mThumbSize;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    /**
     * When true, bound rows show the selection mark; setEdit only stores it, so rows already on
     * screen change only after they are rebound.
     */
    private boolean isEdit;

    public MusicAdapter(Context context) {
        this.mContext = context;
        mThumbSize = new Point(StringUtils.dpToPx(mContext, 40), StringUtils.dpToPx(mContext, 40));
    }

    /**
     * Keeps the given list by reference without notifying the RecyclerView, so the caller has to
     * trigger a refresh after calling it.
     */
    public void setDate(ArrayList<MusicFragment.DocumentInfoWrap> infoWraps) {
        this.mSongList = infoWraps;
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // The tag is the Integer position stored in onBindViewHolder, so the reported position
            // is the one the row had when it was last bound.
            mOnItemClickListener.onItemClick(v, (Integer) v.getTag());
        }
    }


    public class Music extends RecyclerView.ViewHolder {

        private ImageView iv_music;
        private TextView tv_music_name, tv_storage, tv_time;

        private View rl_selected;
        private ImageView iv_selected;

        public Music(View itemView) {
            super(itemView);
            iv_music = (ImageView) itemView.findViewById(R.id.iv_music);
            tv_music_name = (TextView) itemView.findViewById(R.id.tv_music_name);
            tv_storage = (TextView) itemView.findViewById(R.id.tv_des_1);
            tv_time = (TextView) itemView.findViewById(R.id.tv_des_2);

            rl_selected = itemView.findViewById(R.id.rl_selected);
            iv_selected = (ImageView) itemView.findViewById(R.id.iv_selected);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType always answers 1, so this row layout is the only holder ever created.
        switch (viewType) {
            case 1:
                View music = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music, null);
                Music music_after = new Music(music);
                // The adapter itself handles the click and reads the position back from the view's
                // tag.
                music.setOnClickListener(this);
                return music_after;
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Skips binding for a position outside the current list, for instance when setDate swapped
        // in a shorter list before a refresh.
        if (mSongList.size() <= position || position < 0)
            return;
        MusicFragment.DocumentInfoWrap infoWrap = mSongList.get(position);
        DocumentInfo documentInfo = infoWrap.documentInfo;
        switch (getItemViewType(position)) {

            case 1:
                Music music = (Music) holder;
                music.tv_music_name.setText(documentInfo.displayName);
                music.tv_storage.setText(StringUtils.valueToDiskSize(documentInfo.size));
                music.tv_time.setText(StringUtils.getDateStringFromLong(documentInfo.lastModified));

                holder.itemView.setTag(position);
                if (documentInfo.isDirectory()) {
                    // Folders get a fixed icon, but a thumbnail task started while this view
                    // showed another row must still be preempted and dropped from the tag, or it
                    // could later paint a stale image here.
                    ThumbnailAsyncTask oldTask = (ThumbnailAsyncTask) music.iv_music.getTag();
                    if (oldTask != null) {
                        oldTask.preempt();
                        music.iv_music.setTag(null);
                    }
                    music.iv_music.setImageDrawable(mContext.getResources()
                            .getDrawable(R.drawable.ic_doc_folder));
                } else {

                    // Same cancellation for files: a recycled view may still own a task for its
                    // previous row.
                    ThumbnailAsyncTask oldTask = (ThumbnailAsyncTask) music.iv_music.getTag();
                    if (oldTask != null) {
                        oldTask.preempt();
                        music.iv_music.setTag(null);
                    }

                    // The cache is fetched for the 40 dp size and looked up by the document's
                    // derived URI; a hit is shown at once with no background work.
                    Bitmap thumbnail = FMApplication.getThumbnailsCache(mContext, mThumbSize)
                            .get(documentInfo.derivedUri);

                    if (thumbnail != null) {

                        music.iv_music.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        music.iv_music.setImageBitmap(thumbnail);

                    } else {

                        // Clears the previous row's image so nothing stale shows while the task
                        // loads.
                        music.iv_music.setImageDrawable(null);

                        ThumbnailAsyncTask task = new ThumbnailAsyncTask(documentInfo.derivedUri,
                                music.iv_music, mThumbSize,
                                documentInfo.path,
                                documentInfo.mimeType, R.drawable.ic_img_doc);
                        // Storing the task in the view's tag lets the next bind of this view find
                        // and preempt it.
                        music.iv_music.setTag(task);

                        // Each task runs on the executor chosen for the document's provider
                        // authority.
                        ProviderExecutor.forAuthority(documentInfo.authority).execute(task);
                    }
                }
                // In edit mode the mark follows the wrap's isSelected flag; outside it the whole
                // selection area is hidden.
                if (isEdit) {
                    music.rl_selected.setVisibility(View.VISIBLE);
                    if (infoWrap.isSelected) {
                        music.iv_selected.setImageResource(R.drawable.ic_file_selected);
                    } else {
                        music.iv_selected.setImageResource(R.drawable.ic_file_select);
                    }
                } else {
                    music.rl_selected.setVisibility(View.GONE);
                }
                break;
            default:
                break;

        }
    }


    @Override
    public int getItemCount() {
        return mSongList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setEdit(boolean edit) {
        this.isEdit = edit;
    }

    /**
     * Receives the clicked row view and the position taken from its tag.
     */
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, Integer position);
    }

}
