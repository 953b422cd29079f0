/*
 * Lists FileSelectFragment.FileWrap entries for picking files, in a list layout (item_m_file) or a
 * grid of tiles (item_photo) chosen at construction. Each bind reads the wrapped FileBean and uses
 * its type to pick folder or file artwork, loaded through Glide from drawable resources. It also
 * shows the wrap's isSelected state on the selection marker. List rows add a line with the
 * folder's item count or the file's formatted size, plus the stored lastModified value. Taps on
 * the whole row and taps on the selection area go separately, by adapter position, to one
 * AdapterClickListener.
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
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment.FileSelectFragment;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.FileBean;
import app.lock.transfer.explorer.folder.manager.file.filemanager.glide.GlideApp;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.FileUtil;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.Vector;

public class FileSelectAdapter extends RecyclerView.Adapter<FileSelectAdapter.ViewHolder> {

    /**
     * Held by reference from the caller, so outside edits need a matching notify call before the
     * next layout pass.
     */
    private Vector<FileSelectFragment.FileWrap> fileWraps;
    private Context mContext;
    private AdapterClickListener adapterClickListener;

    private boolean isSelectStatus=true;//是否显示选择按钮
    private boolean isDefaultStyle;//显示网格模式还是列表模式


    public FileSelectAdapter(Vector<FileSelectFragment.FileWrap> fileWraps, Context mContext, boolean isDefaultStyle) {
        this.fileWraps = fileWraps;
        this.mContext = mContext;
        this.isDefaultStyle=isDefaultStyle;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder;
        if (isDefaultStyle){
            View inflate;
            inflate= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_m_file, parent, false);
            viewHolder= new ViewHolder(inflate, viewType,isDefaultStyle);

        }else {
            View inflate;
            inflate= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo, parent, false);
            viewHolder= new ViewHolder(inflate, viewType,isDefaultStyle);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {

        // getItemViewType is derived again here, so the bind branch matches the holder that
        // onCreateViewHolder built for this position.
        FileSelectFragment.FileWrap fileWrap = fileWraps.get(i);
        FileBean fileBean = fileWrap.fileBean;

        int itemViewType = getItemViewType(i);
        if (!isDefaultStyle) {//图片模式

            if (itemViewType == 1) {

                holder.tv_file_name.setText(fileBean.name);

                // Even fixed drawables go through Glide, so each request replaces any load still
                // attached to this ImageView from a previous item.
                GlideApp.with(mContext)
                        .load(R.mipmap.icon_folder)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .fitCenter()
                        .into(holder.iv_file);


            } else if (itemViewType == 2) {

                holder.tv_file_name.setText(fileBean.name);


                GlideApp.with(mContext)
                        .load(R.mipmap.icon_file)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .fitCenter()
                        .into(holder.iv_file);

            }

            if (isSelectStatus) {
                holder.iv_selected.setVisibility(View.VISIBLE);
            } else {
                holder.iv_selected.setVisibility(View.GONE);
            }

            if (fileWrap.isSelected) {
                holder.iv_selected.setImageResource(R.mipmap.ic_selected);
            } else {
                holder.iv_selected.setImageResource(R.mipmap.ic_unselected);
            }

        } else {//列表模式


            if (itemViewType == 1) {

                holder.tv_file_name.setText(fileBean.name);
                // Folders show the R.string.files format string filled with the bean's
                // subItemCount instead of a size.
                holder.tv_des_1.setText(mContext.getString(R.string.files,fileBean.subItemCount));
                // The value is handed straight to setText; unlike FileAdapter, no date formatting
                // happens here.
                holder.tv_des_2.setText(fileBean.lastModified);

                GlideApp.with(mContext)
                        .load(R.mipmap.icon_folder_small)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .fitCenter()
                        .into(holder.iv_file);

            } else if (itemViewType == 2) {

                holder.tv_file_name.setText(fileBean.name);
                // Files show their size through FileUtil.FormetFileSize in the same slot that
                // folders use for the item count.
                holder.tv_des_1.setText(FileUtil.FormetFileSize(fileBean.size));
                holder.tv_des_2.setText(fileBean.lastModified);

                GlideApp.with(mContext)
                        .load(R.mipmap.icon_file)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .fitCenter()
                        .into(holder.iv_file);

            }

            if (isSelectStatus) {
                holder.rl_selected.setVisibility(View.VISIBLE);
            } else {
                holder.rl_selected.setVisibility(View.GONE);
            }

            if (fileWrap.isSelected) {
                holder.iv_selected.setImageResource(R.mipmap.ic_selected);
            } else {
                holder.iv_selected.setImageResource(R.mipmap.ic_unselected_list);
            }


        }
    }

    @Override
    public int getItemCount() {
        return fileWraps!=null ? fileWraps.size():0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only type 1 maps to the folder view type 1; every other value, including unexpected
        // ones, falls to the file view type 2.
        FileSelectFragment.FileWrap fileWrap = fileWraps.get(position);
        FileBean fileBean = fileWrap.fileBean;
        if (fileBean.type == 1) {
            return 1;
        } else {
            return 2;
        }
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_file  ;
        private TextView tv_file_name,tv_des_1,tv_des_2;
        private ImageView iv_selected ;
        private View rl_selected;


        /**
         * Grid holders skip the two description views, and onBindViewHolder touches those only in
         * list mode.
         */
        ViewHolder(final View convertView, int viewType,boolean isDefaultStyle) {
            super(convertView);


            if (isDefaultStyle) {
                if (viewType == 1) {
                    iv_file = (ImageView)  convertView.findViewById(R.id.iv_file_m);
                    tv_file_name = (TextView)  convertView.findViewById(R.id.tv_file_name);
                    tv_des_1 = (TextView)  convertView.findViewById(R.id.tv_des1);
                    tv_des_2 = (TextView)  convertView.findViewById(R.id.tv_des2);
                    rl_selected = (View)  convertView.findViewById(R.id.rl_selected);
                    iv_selected = (ImageView)  convertView.findViewById(R.id.iv_selected);
                } else if (viewType == 2) {
                    iv_file = (ImageView)  convertView.findViewById(R.id.iv_file_m);
                    tv_file_name = (TextView)  convertView.findViewById(R.id.tv_file_name);
                    tv_des_1 = (TextView)  convertView.findViewById(R.id.tv_des1);
                    tv_des_2 = (TextView)  convertView.findViewById(R.id.tv_des2);
                    rl_selected = (View)  convertView.findViewById(R.id.rl_selected);
                    iv_selected = (ImageView)  convertView.findViewById(R.id.iv_selected);
                }
            } else {
                iv_file = (ImageView)  convertView.findViewById(R.id.iv_file_m);
                tv_file_name = (TextView)  convertView.findViewById(R.id.tv_file_name);
                rl_selected = (View)  convertView.findViewById(R.id.rl_selected);
                iv_selected = (ImageView)  convertView.findViewById(R.id.iv_selected);

            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position, including RecyclerView.NO_POSITION (-1) while a layout is
                    // pending, reaches the listener unchanged.
                    int position = getAdapterPosition();
                    if (adapterClickListener != null) {
                        adapterClickListener.onItemClick(position);
                    }
                }
            });

            // The selection area has its own listener, so a tap there reports onSelectClick
            // instead of onItemClick; in the grid this needs item_photo to contain rl_selected as
            // well.
            rl_selected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (adapterClickListener != null) {
                        adapterClickListener.onSelectClick(position);
                    }
                }
            });

        }
    }

    /**
     * Only one listener is kept, so setting another replaces it, and null silences both tap kinds
     * because each callback is null-checked.
     */
    public void setAdapterClickListener(AdapterClickListener adapterClickListener) {
        this.adapterClickListener = adapterClickListener;
    }

    public interface AdapterClickListener {
        void onItemClick(int position);
        void onSelectClick(int position);
    }

    // selection controls stay visible; the requested state is ignored
    public void setSelectStatus(boolean selectStatus) {
    }
}
