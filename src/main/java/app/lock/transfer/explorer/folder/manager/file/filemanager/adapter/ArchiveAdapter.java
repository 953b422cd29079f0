/*
 * Shows a list of wrapped documents as rows with icon, name, size and modification time, in one of
 * two modes chosen by setEdit: a selection mark per row, or an unzip button. Row taps and long
 * presses are reported only as adapter positions through AdapterClickListener. The unzip button
 * instead reports through UnZipClickListener the root and document set by setPrimaryInfo, together
 * with the row's path. The adapter keeps no selection logic of its own; it only draws each wrap's
 * isSelected flag when the row is bound.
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
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment.ArchiveFragment;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DocumentInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.RootInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.IconUtils;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.StringUtils;

import java.util.List;

public class ArchiveAdapter extends RecyclerView.Adapter<ArchiveAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Held by reference, not copied, so the owner's changes to this list appear once it calls a
     * notify method.
     */
    private List<ArchiveFragment.DocumentInfoWrap> documentInfoList;
    /**
     * Read only in onBindViewHolder, so after setEdit the rows already on screen keep their old
     * look until they are rebound.
     */
    private boolean isEdit;

    public ArchiveAdapter(Context context, List<ArchiveFragment.DocumentInfoWrap> dataList) {
        this.mContext = context;
        this.documentInfoList = dataList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_item_docby_recent, viewGroup, false);
        return new ViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ArchiveFragment.DocumentInfoWrap wrap = documentInfoList.get(position);
        final DocumentInfo info = wrap.documentInfo;

        holder.iv_archives_img.setImageDrawable(IconUtils.loadMimeIcon(mContext, info.mimeType));
        holder.tv_archives_name.setText(info.displayName);
        holder.tv_des_2.setText(StringUtils.getTimeString(info.lastModified));
        holder.tv_des_1.setText(StringUtils.FormetFileSize(info.size));
        // Exactly one of the two overlay views is shown per row, and both are set in each branch
        // because a recycled holder may come from the other mode.
        if (isEdit) {
            holder.rl_unzip.setVisibility(View.GONE);
            holder.rl_selected.setVisibility(View.VISIBLE);
            // Nothing in this class flips isSelected, so the mark changes only when the flag is
            // updated elsewhere and this row is bound again.
            if (wrap.isSelected) {
                holder.iv_selected.setImageResource(R.drawable.btn_select);
            } else {
                holder.iv_selected.setImageResource(R.drawable.btn_unselect_light);
            }
        } else {
            holder.rl_selected.setVisibility(View.GONE);
            holder.rl_unzip.setVisibility(View.VISIBLE);

        }

        // A new listener is attached on every bind, so it captures the path of the item now held
        // here. The root and document are read only when tapped, so a later setPrimaryInfo call
        // still applies.
        holder.rl_unzip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (zipClickListener != null) {
                    zipClickListener.onClick(primaryRootInfo, currentDocumentInfo, info.path);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so binding and type lookups are never asked for a position
        // in it.
        return documentInfoList != null ? documentInfoList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Directories get type 1 and everything else type 2; RecyclerView reuses holders only
        // within a type, though both types inflate the same row layout.
        DocumentInfo data = documentInfoList.get(position).documentInfo;
        if (data.isDirectory()) {
            return 1;
        } else {
            return 2;
        }
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_archives_img;
        private TextView tv_archives_name, tv_des_1, tv_des_2;
        private View rl_selected;
        private View rl_unzip;
        private ImageView iv_selected;

        public ViewHolder(final View itemView, int viewType) {
            super(itemView);

            iv_archives_img = (ImageView) itemView.findViewById(R.id.recent_item_img);
            tv_archives_name = (TextView) itemView.findViewById(R.id.recent_item_name);
            tv_des_1 = (TextView) itemView.findViewById(R.id.recent_item_1);
            tv_des_2 = (TextView) itemView.findViewById(R.id.recent_item_2);
            rl_selected = itemView.findViewById(R.id.rl_selected);
            iv_selected = (ImageView) itemView.findViewById(R.id.iv_selector);
            rl_unzip = itemView.findViewById(R.id.rl_unzip);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapterClickListener != null) {
                        // Only the position is passed; the listener looks the item up in its own
                        // list.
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
                    // The long press is consumed, so no click follows to undo its selection.
                    return true;
                }
            });


        }
    }

    private AdapterClickListener adapterClickListener;

    public interface AdapterClickListener {
        void onClick(int position);

        void onLongClick(int position);
    }

    public void setAdapterClickListener(AdapterClickListener adapterClickListener) {
        this.adapterClickListener = adapterClickListener;
    }


    private RootInfo primaryRootInfo;
    private DocumentInfo currentDocumentInfo;

    /**
     * Sets the context passed with every unzip click; until it is called, both values are null.
     */
    public void setPrimaryInfo(RootInfo rootInfo, DocumentInfo _info) {
        this.primaryRootInfo = rootInfo;
        this.currentDocumentInfo = _info;
    }

    private UnZipClickListener zipClickListener;

    public void setUnZipClickListener(UnZipClickListener _listener) {
        this.zipClickListener = _listener;
    }

    public interface UnZipClickListener {
        void onClick(RootInfo primaryRooInfo, DocumentInfo primaryDocumentInfo, String zipDocumentPath);
    }
}
