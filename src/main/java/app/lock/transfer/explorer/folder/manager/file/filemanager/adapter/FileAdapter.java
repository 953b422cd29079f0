/*
 * Shows a Vector of selectable DocumentInfo wrappers either as a detailed list (item_m_file) or as
 * a grid of tiles (item_photo), with the mode fixed at construction. Each row gets a MIME-type
 * icon, which Glide replaces with a thumbnail when the path is an image. List rows also show the
 * modification time and, for files, the size. setSelectStatus only stores a flag that the next
 * bind reads, so callers refresh the adapter after changing it. Taps and long presses go by
 * adapter position to one AdapterClickListener, and onViewRecycled cancels pending Glide loads.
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
import app.lock.transfer.explorer.folder.manager.file.filemanager.glide.GlideApp;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.FileUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.IconUtils;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.ImageUtils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.ViewHolder> {

    /**
     * Held by reference from the caller, not copied, so any change made outside must be followed
     * by a notify call before the next layout pass.
     */
    private Vector<SelectWrapBean<DocumentInfo>> fileWraps;
    private Context mContext;
    private AdapterClickListener adapterClickListener;

    private boolean isSelectStatus;//是否显示选择按钮
    private boolean isDefaultStyle;//显示网格模式还是列表模式


    /**
     * isDefaultStyle true picks the list layout and false the grid layout; onCreateViewHolder and
     * onBindViewHolder both read it, and no setter exists to change it later.
     */
    public FileAdapter(Vector<SelectWrapBean<DocumentInfo>> fileWraps, Context mContext, boolean isDefaultStyle) {
        this.fileWraps = fileWraps;
        this.mContext = mContext;
        this.isDefaultStyle = isDefaultStyle;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder;
        if (isDefaultStyle) {
            View inflate;
            // Every holder in list mode uses item_m_file whatever its view type; viewType is only
            // forwarded to the holder constructor.
            inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_m_file, parent, false);
            viewHolder = new ViewHolder(inflate, viewType, isDefaultStyle);

        } else {
            View inflate;
            inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo, parent, false);
            viewHolder = new ViewHolder(inflate, viewType, isDefaultStyle);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {

        // The wrapper is used raw, so its content is cast back to DocumentInfo; the isSelected
        // flag on the same wrapper drives the marker image below.
        SelectWrapBean selectWrapBean = fileWraps.get(i);
        DocumentInfo content = (DocumentInfo) selectWrapBean.content;

        holder.tv_file_name.setText(content.displayName);

        // The MIME icon is set on every bind so a reused view never keeps the previous item's
        // picture; for images Glide then swaps in its placeholder and finally the decoded file.
        holder.iv_file.setImageDrawable(IconUtils.loadMimeIcon(mContext, content.mimeType, isDefaultStyle));

        if (!isDefaultStyle) {//图片模式

            // Grid mode shows or hides only the marker image, while list mode below toggles its
            // whole rl_selected container.
            if (isSelectStatus) {
                holder.iv_selected.setVisibility(View.VISIBLE);
            } else {
                holder.iv_selected.setVisibility(View.GONE);
            }

            if (selectWrapBean.isSelected) {
                holder.iv_selected.setImageResource(R.mipmap.ic_selected);
            } else {
                holder.iv_selected.setImageResource(R.mipmap.ic_unselected);
            }

        } else {//列表模式
            Calendar calendar = Calendar.getInstance();
            long lastModified = content.lastModified;
            // A fresh formatter is built per bind; the pattern renders the millisecond timestamp
            // in the device's default time zone and locale.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            calendar.setTimeInMillis(lastModified);
            String date1 = formatter.format(calendar.getTime());
            holder.tv_des_2.setText(date1 + "");

            if (isSelectStatus) {
                holder.rl_selected.setVisibility(View.VISIBLE);
            } else {
                holder.rl_selected.setVisibility(View.GONE);
            }

            if (selectWrapBean.isSelected) {
                holder.iv_selected.setImageResource(R.mipmap.ic_selected);
            } else {
                holder.iv_selected.setImageResource(R.mipmap.ic_unselected_list);
            }


            //文件大小
            if (!content.isDirectory()) {
                // Visibility is set on both branches because holders are reused: a directory bound
                // into a view that last showed a file must hide the old size text.
                holder.tv_des_1.setVisibility(View.VISIBLE);
                String fileSzie = FileUtil.getFileSzie(content.size);
                holder.tv_des_1.setText(fileSzie);
            } else {
                holder.tv_des_1.setVisibility(View.GONE);
            }
        }


        //显示缩略图
        if (ImageUtils.isImage(content.path)) {
            // DiskCacheStrategy.ALL keeps both the source and the transformed result, so scrolling
            // back to a row does not decode the file again.
            GlideApp.with(mContext).load(new File(content.path)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.ic_logo).into(holder.iv_file);
        }


    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of failing.
        return fileWraps != null ? fileWraps.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // 1 marks a directory and 2 anything else; the holder constructor branches on this, though
        // in list mode both cases look up the same views.
        SelectWrapBean selectWrapBean = fileWraps.get(position);
        DocumentInfo content = (DocumentInfo) selectWrapBean.content;
        if (content.isDirectory()) {
            return 1;
        } else {
            return 2;
        }
    }


    /**
     * Inner, not static, so its click listeners can read the adapter's current
     * adapterClickListener; grid holders leave tv_des_1 and tv_des_2 null, and only the list
     * branch of onBindViewHolder reads them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_file;
        private TextView tv_file_name, tv_des_1, tv_des_2;
        private ImageView iv_selected;
        private View rl_selected;


        ViewHolder(final View convertView, int viewType, boolean isDefaultStyle) {
            super(convertView);


            if (isDefaultStyle) {
                if (viewType == 1) {
                    iv_file = (ImageView) convertView.findViewById(R.id.iv_file_m);
                    tv_file_name = (TextView) convertView.findViewById(R.id.tv_file_name);
                    tv_des_1 = (TextView) convertView.findViewById(R.id.tv_des1);
                    tv_des_2 = (TextView) convertView.findViewById(R.id.tv_des2);
                    rl_selected = (View) convertView.findViewById(R.id.rl_selected);
                    iv_selected = (ImageView) convertView.findViewById(R.id.iv_selected);
                } else if (viewType == 2) {
                    iv_file = (ImageView) convertView.findViewById(R.id.iv_file_m);
                    tv_file_name = (TextView) convertView.findViewById(R.id.tv_file_name);
                    tv_des_1 = (TextView) convertView.findViewById(R.id.tv_des1);
                    tv_des_2 = (TextView) convertView.findViewById(R.id.tv_des2);
                    rl_selected = (View) convertView.findViewById(R.id.rl_selected);
                    iv_selected = (ImageView) convertView.findViewById(R.id.iv_selected);
                }
            } else {
                iv_file = (ImageView) convertView.findViewById(R.id.iv_file_m);
                tv_file_name = (TextView) convertView.findViewById(R.id.tv_file_name);
                rl_selected = (View) convertView.findViewById(R.id.rl_selected);
                iv_selected = (ImageView) convertView.findViewById(R.id.iv_selected);

            }


            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the row's current place after inserts or moves; the
                    // value, including RecyclerView.NO_POSITION (-1) while a layout is pending, is
                    // passed on unchanged.
                    int position = getAdapterPosition();
                    if (adapterClickListener != null) {
                        adapterClickListener.onClick(position);
                    }
                }
            });

            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = getAdapterPosition();
                    if (adapterClickListener != null) {
                        adapterClickListener.onLongClick(position);
                    }
                    // Returning true consumes the long press, so the plain click listener does not
                    // also fire for the same touch.
                    return true;
                }
            });

        }
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        // Clearing the ImageView cancels any in-flight Glide request, so a late load cannot draw
        // an old thumbnail into the reused view; any exception here is dropped so recycling still
        // completes.
        try {
            if (holder.iv_file != null)
                GlideApp.with(mContext).clear(holder.iv_file);
        } catch (Exception e) {
        }
        super.onViewRecycled(holder);
    }

    public void setAdapterClickListener(AdapterClickListener adapterClickListener) {
        this.adapterClickListener = adapterClickListener;
    }

    public interface AdapterClickListener {
        void onClick(int position);

        void onLongClick(int position);
    }

    /**
     * Rows already on screen keep their old marker visibility until they are bound again.
     */
    public void setSelectStatus(boolean selectStatus) {
        isSelectStatus = selectStatus;
    }
}
