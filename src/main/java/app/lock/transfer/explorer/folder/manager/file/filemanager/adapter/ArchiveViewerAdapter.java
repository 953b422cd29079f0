/*
 * Lists entries of an archive, each an ArchiveStringBean, as rows with icon, name, time and, for
 * files only, a size. In edit mode, set through setIsEdit, a tap flips the entry's isSelected flag
 * and redraws its check mark in place. Every tap and long press is then forwarded as a position to
 * AdapterArchiveViewerClickListener. The selection flags live in the beans themselves, so the
 * owner of the list can read them straight from it.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.ArchiveStringBean;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.IconUtils;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.StringUtils;

import java.util.List;

public class ArchiveViewerAdapter extends RecyclerView.Adapter<ArchiveViewerAdapter.ViewHolder> {
    private Context mContext;
    private List<ArchiveStringBean> archiveList;
    private boolean isEditMode = false;

    public ArchiveViewerAdapter(Context context, List<ArchiveStringBean> dataList) {
        this.mContext = context;
        this.archiveList = dataList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_item_docby_archive, viewGroup, false);
        return new ViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ArchiveStringBean bean = archiveList.get(position);

        holder.iv_archives_img.setImageDrawable(IconUtils.loadMimeIcon(mContext, bean.mimeType));
        holder.tv_archives_name.setText(bean.fileName);
        holder.tv_des_2.setText(StringUtils.getTimeString(bean.time));
        // Both branches set visibility because holders are reused; without the VISIBLE call, a
        // file row recycled from a directory row would keep its size hidden.
        if (!bean.isDirectory){
            holder.tv_des_1.setVisibility(View.VISIBLE);
            holder.tv_des_1.setText(StringUtils.FormetFileSize(bean.size));
        }else {
            holder.tv_des_1.setVisibility(View.GONE);
        }
        // INVISIBLE rather than GONE keeps the selector's space, so the row text does not shift
        // when edit mode is toggled.
        if (isEditMode) {
            holder.rl_selected.setVisibility(View.VISIBLE);
        }else {
            holder.rl_selected.setVisibility(View.INVISIBLE);
        }
        // The mark is drawn from the bean even outside edit mode, so it is already right when the
        // selector becomes visible.
        if (bean.isSelected){
            holder.iv_selected.setImageResource(R.drawable.btn_select);
        }else {
            holder.iv_selected.setImageResource(R.drawable.btn_unselect);
        }
    }

    @Override
    public int getItemCount() {
        return archiveList != null ? archiveList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        ArchiveStringBean data = archiveList.get(position);
        // Directories get type 1 and files type 2, which keeps their holders in separate recycling
        // pools.
        if (data.isDirectory) {
            return 1;
        } else {
            return 2;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_archives_img;
        private TextView tv_archives_name, tv_des_1, tv_des_2;
        private ImageView iv_selected;
        private View rl_selected;

        public ViewHolder(final View itemView, int viewType) {
            super(itemView);

            iv_archives_img = (ImageView) itemView.findViewById(R.id.recent_item_img);
            tv_archives_name = (TextView) itemView.findViewById(R.id.recent_item_name);
            tv_des_1 = (TextView) itemView.findViewById(R.id.recent_item_1);
            tv_des_2 = (TextView) itemView.findViewById(R.id.recent_item_2);
            iv_selected = (ImageView)itemView.findViewById(R.id.iv_selector);
            rl_selected = itemView.findViewById(R.id.rl_selected);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = getAdapterPosition();
                    // A holder being removed or not yet laid out reports NO_POSITION, and a list
                    // shrunk before the layout catches up can leave a stale index. Either way, the
                    // tap is dropped.
                    if (adapterPosition == RecyclerView.NO_POSITION || adapterPosition >= archiveList.size()) {
                        return;
                    }
                    ArchiveStringBean data = archiveList.get(adapterPosition);
                    // The image is set directly instead of through notifyItemChanged, so the row
                    // updates without a rebind.
                    if (isEditMode){
                        if (data.isSelected){
                            data.isSelected = false;
                        }else {
                            data.isSelected =true;
                        }
                        if (data.isSelected){
                            iv_selected.setImageResource(R.drawable.btn_select);
                        }else {
                            iv_selected.setImageResource(R.drawable.btn_unselect);
                        }
                    }

                    // The listener is called after the flag flips, so it sees the new selection
                    // state.
                    if (adapterClickListener != null) {
                        adapterClickListener.onClick(getAdapterPosition());
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Same NO_POSITION guard as the tap, so the listener never receives -1.
                    if (adapterClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        adapterClickListener.onLongClick(getAdapterPosition());
                    }
                    // The long press is consumed, so no click follows to undo its selection.
                    return true;
                }
            });


        }
    }

    private AdapterArchiveViewerClickListener adapterClickListener;

    public interface AdapterArchiveViewerClickListener {
        void onClick(int position);

        void onLongClick(int position);
    }

    public void setAdapterClickListener(AdapterArchiveViewerClickListener adapterClickListener) {
        this.adapterClickListener = adapterClickListener;
    }

    /**
     * Takes effect only on rows bound afterwards, so rows already on screen need a notify call.
     */
    public void setIsEdit(boolean isEdit){
        isEditMode = isEdit;
    }
}
