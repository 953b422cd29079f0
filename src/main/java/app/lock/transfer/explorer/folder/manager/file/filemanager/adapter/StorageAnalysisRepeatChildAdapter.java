/*
 * Lists the individual copies inside one duplicate-file group, one row per SelectWrapBean, showing
 * the copy's full path, its last-modified time and a selection mark. The adapter only reads each
 * wrapper's isSelected flag and attaches no click handling, so a selection change shows only after
 * the row is bound again.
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
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.SelectWrapBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class StorageAnalysisRepeatChildAdapter extends RecyclerView.Adapter<StorageAnalysisRepeatChildAdapter.MViewHolder> {


    private Context ctx;
    /**
     * The same list object the parent row's RepeatFileBean holds, so selection flags changed on
     * these wrappers elsewhere are what this adapter renders.
     */
    private ArrayList<SelectWrapBean<DocumentInfo>> selectWrapBeans;


    public StorageAnalysisRepeatChildAdapter(Context context, ArrayList<SelectWrapBean<DocumentInfo>> selectWrapBean) {
        this.ctx = context;
        this.selectWrapBeans = selectWrapBean;
    }

    @Override
    public MViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_storage_repeat_child, parent, false);
        return new MViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(MViewHolder holder, int position) {
        SelectWrapBean<DocumentInfo> selectWrapBean = selectWrapBeans.get(position);
        DocumentInfo documentInfo = selectWrapBean.content;

        holder.tv_name.setText(documentInfo.path);
        // lastModified is read as epoch milliseconds and formatted in the device's default time
        // zone as yyyy-MM-dd HH:mm:ss; a new Calendar and SimpleDateFormat are created on each
        // bind.
        Calendar cld = Calendar.getInstance();
        long timestemp = documentInfo.lastModified;
        SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        cld.setTimeInMillis(timestemp);
        holder.tv_des_1.setText( "" + simple.format(cld.getTime()));

        // Forced visible on every bind, so a recycled row always shows the selection area.
        holder.rl_selected.setVisibility(View.VISIBLE);
        // isSelected alone picks between the checked drawable and the unselected drawable.
        if (selectWrapBean.isSelected) {
            holder.iv_selected.setImageResource(R.drawable.icon_check);
        } else {
            holder.iv_selected.setImageResource(R.drawable.ic_repeat_unselected);
        }
    }

    @Override
    public int getItemCount() {
        return selectWrapBeans.size();
    }



    public static class MViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_name;
        public TextView tv_des_1;
        public ImageView iv_selected;
        public View rl_selected;


        public MViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_des_1 = itemView.findViewById(R.id.tv_des_1);
            iv_selected = itemView.findViewById(R.id.iv_selected);
            rl_selected = itemView.findViewById(R.id.rl_selected);
        }
    }

}
