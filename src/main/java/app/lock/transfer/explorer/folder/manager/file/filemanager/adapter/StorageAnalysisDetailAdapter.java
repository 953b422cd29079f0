/*
 * Lists files found by a storage analysis, each row wrapped in a SelectWrapBean that carries its
 * selected flag, showing name, formatted size, modification time and an icon. setEdit decides
 * whether the selection area is visible, while the selection icon always follows the bean's flag.
 * Each holder reports taps and long presses by position to one AdapterClickListener, after
 * checking that the position still lies inside the list. The list is held by reference, so later
 * binds show whatever changes were made to it.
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
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.AnalysisDocumentInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DocumentInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.SelectWrapBean;
import app.lock.transfer.explorer.folder.manager.file.filemanager.glide.GlideApp;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.IconUtils;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.ImageUtils;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.StringUtils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class StorageAnalysisDetailAdapter extends RecyclerView.Adapter<StorageAnalysisDetailAdapter.MViewHolder> {
    /**
     * Rows held by reference from the constructor; each bean's content wraps the DocumentInfo
     * shown, and isSelected drives the check icon.
     */
    private ArrayList<SelectWrapBean<AnalysisDocumentInfo>> selectWrapBeans;

    private AdapterClickListener adapterClickListener;
    private Context ctx;
    /**
     * Read only at bind time, so a change shows after the rows are rebound.
     */
    private boolean isEdit;

    public StorageAnalysisDetailAdapter(Context ctx, ArrayList<SelectWrapBean<AnalysisDocumentInfo>> documentInfoList) {
        this.ctx = ctx;
        this.selectWrapBeans = documentInfoList;
    }

    @Override
    public StorageAnalysisDetailAdapter.MViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.storage_assistant_detail_item, parent, false);
        StorageAnalysisDetailAdapter.MViewHolder viewHolder = new StorageAnalysisDetailAdapter.MViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MViewHolder holder, int position) {

        SelectWrapBean<AnalysisDocumentInfo> selectWrapBean = selectWrapBeans.get(position);
        DocumentInfo documentInfo = selectWrapBean.content.documentInfo;

        holder.tv_name.setText(documentInfo.displayName);
        // Cancels a Glide load left on this recycled view before the MIME icon goes in, so a
        // thumbnail meant for an earlier row cannot overwrite it.
        GlideApp.with(ctx).clear(holder.iv_img);
        holder.iv_img.setImageDrawable(IconUtils.loadMimeIcon(ctx, documentInfo.mimeType));
        holder.tv_des_1.setText(StringUtils.FormetFileSize(documentInfo.size));
        // Formats lastModified milliseconds as yyyy-MM-dd HH:mm:ss in the device's default time
        // zone; for example 0 becomes 1970-01-01 00:00:00 on a UTC device.
        Calendar mCal = Calendar.getInstance();
        long stdate = documentInfo.lastModified;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mCal.setTimeInMillis(stdate);
        holder.tv_des_2.setText(formatter.format(mCal.getTime()) + "");

        if (isEdit) {
            holder.rl_selected.setVisibility(View.VISIBLE);
        } else {
            holder.rl_selected.setVisibility(View.GONE);
        }

        // The icon is set even outside edit mode, so it is already correct when the selection area
        // becomes visible.
        if (selectWrapBean.isSelected) {
            holder.iv_selected.setImageResource(R.drawable.ic_file_selected);
        } else {
            holder.iv_selected.setImageResource(R.drawable.ic_file_message_select_default);
        }

        // glide
        if (ImageUtils.isImage(documentInfo.path)) {
            // Image files then load a thumbnail from their path over the MIME icon, with both
            // source and resized data cached on disk.
            GlideApp.with(ctx)
                    .load(new File(documentInfo.path))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_doc_image)
                    .into(holder.iv_img);
        }

    }

    @Override
    public int getItemCount() {
        return selectWrapBeans.size();
    }

    public void setEdit(boolean edit) {
        this.isEdit = edit;
    }


    public class MViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_img;
        public TextView tv_name;
        public TextView tv_des_1;
        public TextView tv_des_2;
        public ImageView iv_selected;
        public View rl_selected;

        public MViewHolder(View view) {
            super(view);
            iv_img = (ImageView) view.findViewById(R.id.iv_img);

            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_des_1 = (TextView) view.findViewById(R.id.tv_des_1);
            tv_des_2 = (TextView) view.findViewById(R.id.tv_des_2);

            iv_selected = (ImageView) view.findViewById(R.id.iv_selected);
            rl_selected = view.findViewById(R.id.rl_selected);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (adapterClickListener != null) {
                        // Drops taps whose position is NO_POSITION (-1) or past the end, for
                        // example a row removed before the click arrives.
                        int position = getAdapterPosition();
                        if (position < 0 || position >= selectWrapBeans.size())
                            return;
                        adapterClickListener.onClick(position);
                    }
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (adapterClickListener != null) {

                        int position = getAdapterPosition();
                        // A stale position returns false here, so unlike a valid long press it is
                        // not consumed.
                        if (position < 0 || position >= selectWrapBeans.size())
                            return false;
                        adapterClickListener.onLongClick(position);
                    }
                    // Consumed, so no click follows to undo the long press's pick.
                    return true;
                }
            });

        }
    }

    public void setAdapterClickListener(AdapterClickListener adapterClickListener) {
        this.adapterClickListener = adapterClickListener;
    }

    /**
     * Both callbacks receive a position already checked against the list size.
     */
    public interface AdapterClickListener {
        void onClick(int position);

        void onLongClick(int position);
    }

}
