/*
 * Shows one card per storage root with its title, used and total sizes, and a used-space
 * percentage bar. onBindViewHolder derives each figure from the RootInfo's total and available
 * bytes. Tapping a card opens a FileFragment for that root by asking the hosting context, which is
 * cast to IOperate, to start it.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment.FileFragment;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.RootInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.IOperate;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.StringUtils;

import java.util.List;

public class StorageAdapter extends RecyclerView.Adapter<StorageAdapter.ViewHolder> {

    private List<RootInfo> rootInfos;
    private Context mContext;

    public StorageAdapter(Context mContext, List<RootInfo> rootInfos) {
        this.mContext = mContext;
        this.rootInfos = rootInfos;
    }

    @Override
    public StorageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_storage, parent, false);
        StorageAdapter.ViewHolder viewHolder = new StorageAdapter.ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final StorageAdapter.ViewHolder holder, int position) {
        final RootInfo rootInfo = rootInfos.get(position);

        // Only a primary storage root is labelled internal; every other root gets the SD card
        // title.
        if (rootInfo.isStorage() && !rootInfo.isSecondaryStorage()) {
            holder.text_title.setText(R.string.internal_storage);
        } else {
            holder.text_title.setText(R.string.sdcard_storage);
        }

        // Despite its name this holds used bytes, total minus available, so the label reads
        // used/total.
        String available_size = StringUtils.valueToDiskSizeOneDot(rootInfo.totalBytes - rootInfo.availableBytes);
        String total_size = StringUtils.valueToDiskSizeOneDot(rootInfo.totalBytes);
        holder.text_volumn.setText(available_size + "/" + total_size);

        // used space in percent, at least 1 when anything is used
        int num = (int) Math.round((rootInfo.totalBytes - rootInfo.availableBytes) * 1.0 / (rootInfo.totalBytes * 1.0) * 100);

        // Example: 1,000 total and 996 available bytes give 0.4, which rounds to 0 and is raised
        // to 1; with total and available both 0 the division is NaN, Math.round turns it into 0,
        // and it stays 0.
        if (num == 0 && (rootInfo.totalBytes - rootInfo.availableBytes) != 0) {
            num = 1;
        }

        holder.storage_progress.setProgress(num);
        // pro_string is formatted with num as its only argument.
        String text_storage_progress = mContext.getString(R.string.pro_string, num);
        holder.text_storage_progress.setText(text_storage_progress);

        // A fresh listener is set on every bind; it reads the holder's current adapter position
        // when tapped rather than the bound position, so it stays right after items move.
        holder.analyzer_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int pos = holder.getAdapterPosition();
                    RootInfo rootInfo = rootInfos.get(pos);
                    FileFragment fragment = FileFragment.getInstance(rootInfo);
                    ((IOperate) mContext).startFragment(fragment);
                } catch (Exception e) {
                    // Any failure, such as NO_POSITION (-1) reaching get or a context that is not
                    // an IOperate, is printed and the tap does nothing.
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return rootInfos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Single view type, so every card uses the item_storage layout.
        return 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private View analyzer_layout;
        private TextView text_title, text_volumn;
        private ProgressBar storage_progress;
        private TextView text_storage_progress;

        public ViewHolder(View itemView) {
            super(itemView);
            analyzer_layout = itemView.findViewById(R.id.analyzer_layout);
            text_title = (TextView) itemView.findViewById(R.id.text_title);
            text_volumn = (TextView) itemView.findViewById(R.id.text_volumn);
            storage_progress = (ProgressBar) itemView.findViewById(R.id.storage_progress);
            text_storage_progress = (TextView) itemView.findViewById(R.id.text_storage_progress);
        }
    }
}
