/*
 * Lists folders in one layout, each row showing the folder's name and, as its cover, the first
 * image file found directly inside it. A tap anywhere on a row reports that row's current adapter
 * position to the callback set through setImageOnCallback. There are no selection state and no
 * view types.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.adapter;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DocumentInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.glide.GlideApp;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.ImageUtils;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.StringUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

public class ImageEditAdapter extends RecyclerView.Adapter<ImageEditAdapter.ViewHolder> {
    private Context mContext;
    private Point mThumbSize;
    /**
     * Each entry is treated as a folder: its path is scanned for a cover image and its displayName
     * becomes the label.
     */
    private List<DocumentInfo> imageInfoList;

    public ImageEditAdapter(Context mContext,List<DocumentInfo> imageInfoList) {
        this.mContext = mContext;
        this.imageInfoList = imageInfoList;
        mThumbSize = new Point(StringUtils.dpToPx(mContext, 120), StringUtils.dpToPx(mContext, 120));
    }

    /**
     * viewType is ignored, and every row uses the same folder layout.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
        View view;
        //文件夹类型
        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.images_albums_folder_item_dialog, viewGroup, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    /**
     * Only the cover and the name are set here; the click listener is attached once, in the
     * holder's constructor.
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        final DocumentInfo info=imageInfoList.get(position);

        String cover = null;
        // An empty path skips the scan and leaves cover null.
        if (!TextUtils.isEmpty(info.path)) {
            File file = new File(info.path);
            File[] files = file.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {

                    File file = new File(dir, name);
                    if (file.isDirectory() || file.isHidden() || file.getName().startsWith(".")) {
                        return false;
                    }
                    //只返回图片文件
                    return ImageUtils.isImage(name);
                }
            });
            // listFiles returns null for a path that is not a readable directory, and its order is
            // unspecified, so the chosen cover can vary between runs.
            if (files != null && files.length>0){
                cover = files[0].getAbsolutePath();
            }
        }

        // The placeholder shows while loading and the error drawable replaces an image that cannot
        // be loaded.
        GlideApp.with(mContext)
                .asBitmap()
                .load(cover)
                .placeholder(R.drawable.ic_found_pictures)
                .error(R.drawable.ic_broken_image_black_24dp)
                .fitCenter()
                .into(viewHolder.item_img);

        viewHolder.item_album_name.setText(info.displayName);

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return imageInfoList != null ? imageInfoList.size() : 0;
    }

    //定义图片点击回调接口
    public interface DialogImageOnClickCallback{
        void onClick(int pos);
    }
    //点击回调
    private DialogImageOnClickCallback onClickCallback;

    /**
     * The callback is called without a null check, so it must be set before any row is tapped.
     */
    public void setImageOnCallback(DialogImageOnClickCallback clickCallback){
        this.onClickCallback=clickCallback;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView item_album_name;
        private ImageView item_img;


        public ViewHolder(View itemView) {

            super(itemView);
            item_img= itemView.findViewById(R.id.item_images_img);
            item_album_name=itemView.findViewById(R.id.item_images_album_name);
            // A listener set once per holder stays correct through recycling because it reads the
            // current adapter position at tap time.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = ViewHolder.this.getAdapterPosition();
                    // getAdapterPosition can be -1 while a holder is being removed; the range
                    // check ignores taps in that state.
                    if (index < imageInfoList.size() && index >= 0) {
                        onClickCallback.onClick(index);
                    }
                }
            });
        }
    }

}
