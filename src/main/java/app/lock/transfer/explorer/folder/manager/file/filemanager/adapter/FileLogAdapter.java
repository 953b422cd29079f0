/*
 * Shows up to four recent FileWrap entries, either as file rows with name, size and checkbox or as
 * image or video cover tiles loaded by Glide. The data starts empty and grows only through addAll,
 * which appends and notifies just the rows that fit under the cap. Tapping a row or tile opens
 * OpenFileSelectorDialog if the file still exists on disk. Tapping a checkbox hands the wrap to
 * the OnItemClickListener and redraws that row, and that listener is called without a null check,
 * so it must be set before any checkbox tap.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.FileWrap;
import app.lock.transfer.explorer.folder.manager.file.filemanager.glide.GlideApp;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.FileUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.IconUtils;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.ToastUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog.OpenFileSelectorDialog;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<FileWrap> data;
    private OnItemClickListener itemClickListenerClient;

    public FileLogAdapter(Context context) {
        this.context = context;
        this.data = new ArrayList<>();
    }

    @Override
    public int getItemViewType(int position) {

        // every row takes the style of the last entry's type
        String mimiType =data.get(data.size()-1).documentInfo.mimeType;

        // A MIME type containing video or image yields 0, the cover tile, and anything else yields
        // 1, the file row; for example image/png gives 0 and application/pdf gives 1.
        return mimiType.contains("video")||mimiType.contains("image")?0:1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // Only 1 builds a file row; every other value, here 0, builds a cover tile.
        if (viewType == 1) {
            return new FileHolder(inflater.inflate(R.layout.item_file, parent, false));
        } else {
            return new ImageHolder(inflater.inflate(R.layout.item_cover, parent, false));
        }

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        // pos is captured by the listeners below, so a row that later moves keeps reporting its
        // bind-time position until it is bound again.
        final FileWrap fileWrap = data.get(pos);
        if (holder instanceof FileHolder) {
            FileHolder myHolder = (FileHolder) holder;
            myHolder.tvFileName.setText(fileWrap.documentInfo.displayName);
            myHolder.ivThumbnail.setImageDrawable(IconUtils.loadMimeIcon(context, fileWrap.documentInfo.mimeType));
            myHolder.tvFileSize.setText(FileUtil.FormetFileSize(fileWrap.documentInfo.size));

            myHolder.ivSelectBox.setImageResource(fileWrap.isSelected?R.mipmap.ic_checkbox_checked:R.mipmap.ic_checkbox_normal);
            myHolder.llContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The file is looked up by path before opening; if it is gone a toast is shown
                    // and nothing else happens, so the dialog never receives a deleted file.
                    if (!new File(fileWrap.documentInfo.path).exists()){
                        ToastUtil.showToast(context,context.getString(R.string.file_not_exsit));
                        return;
                    }
                    OpenFileSelectorDialog openFileSelectorDialog=new OpenFileSelectorDialog(context,fileWrap.documentInfo);
                    openFileSelectorDialog.show();
                }
            });
            myHolder.ivSelectBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {                    
                    // The adapter does not flip isSelected itself; notifyItemChanged rebinds this
                    // row so the checkbox shows whatever state the wrap holds once the listener
                    // returns.
                    itemClickListenerClient.onClick(fileWrap);
                    notifyItemChanged(pos);
                }
            });
        } else if (holder instanceof ImageHolder) {
            ImageHolder myholder = (ImageHolder) holder;
            // Covers are loaded from derivedUri, while the existence check in the tap handler
            // below uses path.
            Uri thumnailPath = data.get(pos).documentInfo.derivedUri;
            GlideApp.with(context)
                    .load(thumnailPath)
                    .placeholder(R.mipmap.ic_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(myholder.ivThumbnail);
            myholder.ivThumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!new File(fileWrap.documentInfo.path).exists()){
                        ToastUtil.showToast(context,context.getString(R.string.file_not_exsit));
                        return;
                    }
                    OpenFileSelectorDialog openFileSelectorDialog=new OpenFileSelectorDialog(context,fileWrap.documentInfo);
                    openFileSelectorDialog.show();
                }
            });

            myholder.ivCoverSelect.setImageResource(fileWrap.isSelected?R.mipmap.ic_checkbox_checked_cover:R.mipmap.ic_checkbox_normal_cover);
            myholder.ivCoverSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListenerClient.onClick(fileWrap);
                    notifyItemChanged(pos);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        if (data.isEmpty()){
            return 0;
        }
        // Capped at four, so 7 stored entries give 4 rows and 2 give 2.
        return data.size()<4 ? data.size():4;
    }

    public void addAll(List<FileWrap> dataWrap) {
        // Only rows that the four-row cap lets show are inserted.
        int start = getItemCount();
        data.addAll(dataWrap);
        // With 2 stored and 5 added, start is 2 and the count becomes 4, so rows 2 and 3 are
        // inserted; with 4 already stored, nothing is inserted.
        notifyItemRangeInserted(start, getItemCount() - start);
    }

    public interface OnItemClickListener {
        void onClick(FileWrap fileWrap);
    }


    /**
     * Static holder whose view lookups run once per inflated row; binding only sets contents and
     * listeners.
     */
    static class FileHolder extends RecyclerView.ViewHolder {
        LinearLayout llContainer;
        ImageView ivThumbnail;
        TextView tvFileName;
        TextView tvFileSize;
        ImageView ivSelectBox;

        public FileHolder(View itemView) {
            super(itemView);
            llContainer = itemView.findViewById(R.id.ll_container);
            ivThumbnail = itemView.findViewById(R.id.iv_thumbnail);
            tvFileName = itemView.findViewById(R.id.tv_file_name);
            tvFileSize = itemView.findViewById(R.id.tv_file_size);
            ivSelectBox = itemView.findViewById(R.id.iv_box);

        }
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        ImageView ivThumbnail;
        ImageView ivCoverSelect;

        public ImageHolder(View itemView) {
            super(itemView);
            ivThumbnail = itemView.findViewById(R.id.iv_thumb);
            ivCoverSelect = itemView.findViewById(R.id.iv_cover_select);
        }
    }


    public void setItemClickListenerClient(OnItemClickListener itemClickListenerClient) {
        this.itemClickListenerClient = itemClickListenerClient;
    }
}
