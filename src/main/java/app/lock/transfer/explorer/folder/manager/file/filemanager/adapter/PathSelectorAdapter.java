/*
 * Lists DocumentInfo entries for choosing a path, showing name, modified time and an icon for
 * each. The list is held by reference from the constructor, and getItemCount treats a null list as
 * empty. Each holder installs its own click handler, which reports the adapter position at the
 * moment of the click to the listener set through setAdapterClickListener. Image files get a Glide
 * thumbnail loaded over the MIME icon.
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
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DocumentInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.glide.GlideApp;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.IconUtils;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.ImageUtils;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.StringUtils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.List;

public class PathSelectorAdapter extends RecyclerView.Adapter<PathSelectorAdapter.ViewHolder> {

    private List<DocumentInfo> documentInfoList;
    private Context mContext;
    /**
     * Optional; clicks are ignored while it is null.
     */
    private AdapterClickListener adapterClickListener;

    public PathSelectorAdapter(Context mContext, List<DocumentInfo> documentInfoList) {
        this.mContext = mContext;
        this.documentInfoList = documentInfoList;
    }


    @Override
    public PathSelectorAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_file, parent, false);
        ViewHolder viewHolder = new ViewHolder(view, viewType);

        return viewHolder;

    }

    @Override
    public void onBindViewHolder(PathSelectorAdapter.ViewHolder holder, int position) {
        DocumentInfo documentInfo = documentInfoList.get(position);

        holder.tv_name.setText(documentInfo.displayName);
        // Cancels any Glide load still aimed at this recycled view before the MIME icon is set, so
        // an image requested for an earlier row cannot replace it.
        GlideApp.with(mContext).clear(holder.iv_img);
        holder.iv_img.setImageDrawable(IconUtils.loadMimeIcon(mContext, documentInfo.mimeType));
        holder.tv_des_2.setText(StringUtils.getTimeString(documentInfo.lastModified));

        // glide
        if (ImageUtils.isImage(documentInfo.path)) {
            // Only paths recognised as images load from the file, showing the image placeholder
            // meanwhile; DiskCacheStrategy.ALL keeps both the source data and the resized result
            // on disk.
            GlideApp.with(mContext)
                    .load(new File(documentInfo.path))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_doc_image)
                    .into(holder.iv_img);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return documentInfoList != null ? documentInfoList.size() : 0;
    }

    public void setAdapterClickListener(AdapterClickListener adapterClickListener) {
        this.adapterClickListener = adapterClickListener;
    }

    public interface AdapterClickListener {
        void onClick(int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_img;
        private TextView tv_name;
        private TextView tv_des_1;
        private TextView tv_des_2;

        public ViewHolder(View view, int viewType) {
            super(view);
            iv_img = (ImageView) view.findViewById(R.id.iv_file);
            tv_name = (TextView) view.findViewById(R.id.title);
            tv_des_1 = (TextView) view.findViewById(R.id.tv_des_1);
            tv_des_2 = (TextView) view.findViewById(R.id.tv_des_2);

            // The handler is bound once per holder and calls getAdapterPosition on each click, so
            // it follows the row even after items move.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (adapterClickListener != null)
                        adapterClickListener.onClick(getAdapterPosition());
                }
            });

        }
    }
}
