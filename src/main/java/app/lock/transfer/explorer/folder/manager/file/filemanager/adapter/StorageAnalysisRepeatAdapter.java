/*
 * Shows groups of duplicate files in a RecyclerView. Each row takes one RepeatFileBean and
 * displays the shared name, size and copy count from its documentInfo. It also embeds a nested
 * list of the individual copies through StorageAnalysisRepeatChildAdapter. The row icon starts as
 * a MIME-type icon, and Glide replaces it with the file itself when the path is an image. The bean
 * list is read on every bind and count, so the caller must notify the adapter after changing it.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment.StorageAnalysisRepeatFragment;
import app.lock.transfer.explorer.folder.manager.file.filemanager.glide.GlideApp;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.IconUtils;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.ImageUtils;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.StringUtils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;

public class StorageAnalysisRepeatAdapter extends RecyclerView.Adapter<StorageAnalysisRepeatAdapter.MViewHolder> {


    private Context ctx;
    /**
     * Held by reference, not copied; getItemCount and onBindViewHolder read it directly, so its
     * current size is the row count.
     */
    private ArrayList<StorageAnalysisRepeatFragment.RepeatFileBean> selectWrapBeans;


    public StorageAnalysisRepeatAdapter(Context context, ArrayList<StorageAnalysisRepeatFragment.RepeatFileBean> selectWrapBean) {
        this.ctx = context;
        this.selectWrapBeans = selectWrapBean;
    }

    @Override
    public MViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_storage_repeat, parent, false);
        return new MViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(MViewHolder holder, int position) {

        final StorageAnalysisRepeatFragment.RepeatFileBean repeatFileBean = selectWrapBeans.get(position);
        holder.tv_name.setText(repeatFileBean.documentInfo.displayName);
        // Cancels any Glide request still bound to this recycled ImageView, so an image started
        // for an earlier row cannot land after the MIME icon is set below.
        GlideApp.with(ctx).clear(holder.iv_img);
        holder.iv_img.setImageDrawable(IconUtils.loadMimeIcon(ctx, repeatFileBean.documentInfo.mimeType));
        holder.tv_des_1.setText(StringUtils.FormetFileSize(repeatFileBean.documentInfo.size));
        // The copy count is the number of wrappers in the group's selectWrapBeans, the same list
        // the nested child list shows.
        holder.tv_des_2.setText(ctx.getString(R.string.storage_repeat_copies, repeatFileBean.selectWrapBeans.size()));


        // A new child adapter and layout manager are built on every bind, so the nested list
        // always shows the current group but is rebuilt whenever a row is bound again.
        StorageAnalysisRepeatChildAdapter storageAnalysisRepeatChildAdapter = new StorageAnalysisRepeatChildAdapter(ctx, repeatFileBean.selectWrapBeans);
        holder.rv.setLayoutManager(new LinearLayoutManager(ctx));
        holder.rv.setAdapter(storageAnalysisRepeatChildAdapter);


        // Only image paths get a thumbnail and other types keep the MIME icon; the placeholder
        // replaces that icon until the file is decoded.
        if (ImageUtils.isImage(repeatFileBean.documentInfo.path)) {
            GlideApp.with(ctx)
                    .load(new File(repeatFileBean.documentInfo.path))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_repeat_placeholder).into(holder.iv_img);

        }


    }

    @Override
    public int getItemCount() {
        return selectWrapBeans.size();
    }



    /**
     * Looks up the row's views once per inflated item_storage_repeat layout so that each bind
     * reuses them.
     */
    public static class MViewHolder extends RecyclerView.ViewHolder {

        public ImageView iv_img;
        public TextView tv_name;
        public TextView tv_des_1;
        public TextView tv_des_2;
        public RecyclerView rv;

        public MViewHolder(View itemView) {
            super(itemView);
            iv_img = itemView.findViewById(R.id.iv_img);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_des_1 = itemView.findViewById(R.id.tv_des_1);
            tv_des_2 = itemView.findViewById(R.id.tv_des_2);
            rv = itemView.findViewById(R.id.rv);
        }
    }

}
