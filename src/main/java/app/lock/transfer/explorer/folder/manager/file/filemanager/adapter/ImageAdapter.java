/*
 * Shows an album grid in two row kinds: folder rows with a cover image and name, and image rows
 * with a thumbnail. getItemViewType returns 1 for a directory and 2 for anything else, and
 * onCreateViewHolder, ViewHolder and onBindViewHolder all branch on those same two numbers. The
 * list is shared with the caller, and the selection state lives in each item's isSelected flag.
 * setIsEdit switches between selection mode, where taps toggle that flag and report to the click
 * callback, and normal mode, where taps open a folder fragment or the image detail screen and long
 * presses go to the long-click callback.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.ImagesDetailsActivity;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment.ImagesFragment;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DocumentInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.RootInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.glide.GlideApp;
import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.IOperate;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.ImageUtils;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.StringUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder>  {
    private Context mContext;
    //是否为编辑状态
    private boolean isEdit = false;
    private Point mThumbSize;
    /**
     * Items are read by position both at bind time and at click time, so any change the caller
     * makes to this list must be followed by a notify call to keep positions matching.
     */
    private List<ImagesFragment.ImageInfo> imageInfoList;
    private RootInfo rootInfo;
    private DocumentInfo folderDocument;

    /**
     * The list, root and folder are kept as given, and root and folder are later passed along when
     * a folder or image is opened.
     */
    public ImageAdapter(Context mContext, RootInfo rootInfo,List<ImagesFragment.ImageInfo> imageInfoList,DocumentInfo folderDocument) {
        this.mContext = mContext;
        this.rootInfo=rootInfo;
        this.imageInfoList = imageInfoList;
        this.folderDocument=folderDocument;
        mThumbSize = new Point(StringUtils.dpToPx(mContext, 120), StringUtils.dpToPx(mContext, 120));
    }

    /**
     * viewType comes from getItemViewType: 1 inflates the folder layout and any other value
     * inflates the image layout. The type is handed to the holder so it looks up only the views
     * that exist in that layout.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
        View view;
        if (viewType==1){
            //文件夹类型
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.images_albums_folder_item, viewGroup, false);
            ViewHolder holder = new ViewHolder(view,viewType);
            return holder;
        }else {
            //图片类型
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.images_albums_item, viewGroup, false);
            ViewHolder holder = new ViewHolder(view,viewType);

            return holder;
        }

    }

    /**
     * Listeners are set again on every bind because holders are recycled. Clicks read
     * getAdapterPosition at the time of the tap rather than the bind-time position, so they still
     * point at the right item after the list shifts.
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        final ImagesFragment.ImageInfo info=imageInfoList.get(position);
        final DocumentInfo imgDocumentInfo = info.imgDocumentInfo;
        int viewType=getItemViewType(position);
        if (viewType==1){
            // The cover is the first image file found directly inside the folder; it stays null
            // when the path is empty or no image is found.
            String cover = null;
            if (!TextUtils.isEmpty(imgDocumentInfo.path)) {
                File file = new File(imgDocumentInfo.path);
                // Subfolders, hidden files and names starting with a dot are skipped, and
                // ImageUtils.isImage decides the rest by file name.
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
                // listFiles returns null when the path is not a readable directory, and its order
                // is not specified, so which image becomes the cover can vary.
                if (files != null && files.length>0){
                    cover = files[0].getAbsolutePath();
                }
            }

            // Glide shows the placeholder while loading and the error drawable if the cover cannot
            // be decoded.
            GlideApp.with(mContext)
                    .asBitmap()
                    .load(cover)
                    .placeholder(R.drawable.ic_found_pictures)
                    .error(R.drawable.ic_broken_image_black_24dp)
                    .fitCenter()
                    .into(viewHolder.item_img);

            viewHolder.item_album_name.setText(imgDocumentInfo.displayName);

            // In selection mode the check mark is shown and a tap toggles selection instead of
            // opening the folder.
            if (isEdit){
                viewHolder.img_selected.setVisibility(View.VISIBLE);
                // Clears a long-press listener left from an earlier bind in normal mode, so long
                // presses do nothing while selecting.
                viewHolder.item_img.setOnLongClickListener(null);

                // Toggles the item captured at bind time and redraws the check mark at once,
                // without waiting for a rebind; only after that is the current position reported.
                viewHolder.item_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //更换点击状态
                        if (info.isSelected){
                            info.isSelected=false;
                        }else {
                            info.isSelected=true;
                        }

                        //更换文件执行状态
                        if (info.isSelected){
                            viewHolder.img_selected.setImageResource(R.drawable.ic_check_circle_1);
                        }else {
                            viewHolder.img_selected.setImageResource(R.drawable.ic_check_circle_blank);
                        }

                        //实现回调
                        int index = viewHolder.getAdapterPosition();
                        // getAdapterPosition is -1 while the holder is being removed or the layout
                        // is pending, so this range check drops taps in that state.
                        if (index < imageInfoList.size() && index >= 0) {
                            onClickCallback.onClick(index);
                        }

                    }
                });

            }else {
                // In normal mode the check mark is hidden and a tap opens the folder.
                viewHolder.img_selected.setVisibility(View.GONE);
                //点击查询该文件夹下所有的图片
                viewHolder.item_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = viewHolder.getAdapterPosition();
                        if (index < imageInfoList.size() && index >= 0) {
                            ImagesFragment.ImageInfo info=imageInfoList.get(index);
                            DocumentInfo documentInfo=info.imgDocumentInfo;
                            // Opening only happens when the hosting context implements IOperate;
                            // otherwise the tap does nothing.
                            if (mContext instanceof IOperate){
                                try {
                                    // The folder's DocumentInfo is passed as both document
                                    // arguments. Any exception from building or starting the
                                    // fragment is caught and dropped.
                                    ImagesFragment fragment=ImagesFragment.getInstance(rootInfo,documentInfo,documentInfo);
                                    ((IOperate)mContext).startFragment(fragment);
                                }catch (Exception e){}

                            }
                        }
                    }
                });
                //长按回调
                viewHolder.item_img.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int index = viewHolder.getAdapterPosition();
                        if (index < imageInfoList.size() && index >= 0) {
                            // The long-click callback is called without a null check, so
                            // setImageOnLongCallback must be called before the first long press.
                            onLongClickCallback.onLongClick(index);
                        }
                        // Returning true consumes the long press so no click follows it.
                        return true;
                    }
                });
            }

            //更换文件执行状态
            if (info.isSelected){
                // Runs in both modes so a recycled holder never keeps the previous item's check
                // state, even while the mark is hidden.
                viewHolder.img_selected.setImageResource(R.drawable.ic_check_circle_1);
            }else {
                viewHolder.img_selected.setImageResource(R.drawable.ic_check_circle_blank);
            }

        }else if (viewType==2){
            //为图片加载图标

            //使用glide加载view
            GlideApp.with(mContext)
                    .asBitmap()
                    .load(imgDocumentInfo.path)
                    .placeholder(R.drawable.ic_found_pictures)
                    .error(R.drawable.ic_broken_image_black_24dp)
                    .fitCenter()
                    .into(viewHolder.item_album_img);

            //更换文件执行状态
            if (isEdit){
                //如果为编辑模式，则显示选中标记
                viewHolder.album_img_selected.setVisibility(View.VISIBLE);
                // As with folder rows, selection mode removes any long-press listener from an
                // earlier bind.
                viewHolder.item_album_img.setOnLongClickListener(null);
                //为该图片添加点击事件

                viewHolder.item_album_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //更换点击状态
                        if (info.isSelected){
                            info.isSelected=false;
                        }else {
                            info.isSelected=true;
                        }

                        //更换文件执行状态
                        if (info.isSelected){
                            viewHolder.album_img_selected.setImageResource(R.drawable.ic_check_circle_1);
                        }else {
                            viewHolder.album_img_selected.setImageResource(R.drawable.ic_check_circle_blank);
                        }

                        //实现回调
                        int index = viewHolder.getAdapterPosition();
                        // Same range check as the folder rows; the click callback must already be
                        // set, since it is called without a null check.
                        if (index < imageInfoList.size() && index >= 0) {
                            onClickCallback.onClick(index);
                        }

                    }
                });

            }else {
                //隐藏选中
                viewHolder.album_img_selected.setVisibility(View.GONE);
                //为该图片添加点击事件
                viewHolder.item_album_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = viewHolder.getAdapterPosition();
                        if (index < imageInfoList.size() && index >= 0) {
                            // Opens the detail screen at the tapped index. Together with the
                            // current folder and root, that index lets the screen find the same
                            // image.
                            Intent intent=new Intent(mContext,ImagesDetailsActivity.class);
                            intent.putExtra("images_details_list_data_position",index);
                            intent.putExtra("images_album_folder_info_name",folderDocument);
                            intent.putExtra("images_root_info_data",rootInfo);
                            mContext.startActivity(intent);
                        }
                    }
                });
                //长按回调
                viewHolder.item_album_img.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int index = viewHolder.getAdapterPosition();
                        if (index < imageInfoList.size() && index >= 0) {
                            onLongClickCallback.onLongClick(index);
                        }
                        return true;
                    }
                });
            }

            //更换文件执行状态
            if (info.isSelected){
                // Restores the stored selection state after the per-mode setup, for the same
                // recycling reason as the folder rows.
                viewHolder.album_img_selected.setImageResource(R.drawable.ic_check_circle_1);
            }else {
                viewHolder.album_img_selected.setImageResource(R.drawable.ic_check_circle_blank);
            }
        }

    }

    /**
     * A directory item gives type 1 and any other item type 2; these numbers must match the checks
     * in the create, bind and holder code.
     */
    @Override
    public int getItemViewType(int position) {
        ImagesFragment.ImageInfo info = imageInfoList.get(position);
        if (info.imgDocumentInfo.isDirectory()){
            //文件夹类型
            return 1;
        }else {
            return 2;
        }
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty rather than failing.
        return imageInfoList != null ? imageInfoList.size() : 0;
    }

    /**
     * Only the views for the given type are looked up; the other type's fields stay null, so
     * binding must touch only the fields for its own type.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        //文件夹布局
        private TextView item_album_name;
        private ImageView item_img;
        private ImageView img_selected;

        //图片布局
        private ImageView item_album_img;
        private ImageView album_img_selected;

        public ViewHolder(View itemView,int viewType) {

            super(itemView);
            if (viewType==1){
                item_img= itemView.findViewById(R.id.item_images_img);
                item_album_name=itemView.findViewById(R.id.item_images_album_name);
                img_selected= itemView.findViewById(R.id.images_selected);

            }else if (viewType==2){
                item_album_img=itemView.findViewById(R.id.item_images_albums_img);
                album_img_selected=itemView.findViewById(R.id.images_albums_img_selected);

            }
        }
    }

    //定义图片点击回调接口
    public interface ImageOnClickCallback{
        void onClick(int pos);
    }
    //点击回调
    private ImageOnClickCallback onClickCallback;

    /**
     * Called with the adapter position after a tap in selection mode, once the item's isSelected
     * has already been flipped.
     */
    public void setImageOnCallback(ImageOnClickCallback clickCallback){
        this.onClickCallback=clickCallback;
    }

    //定义长按事件回调接口
    public interface ImageOnLongClickCallback{
        void onLongClick(int pos);
    }
    private ImageOnLongClickCallback onLongClickCallback;

    /**
     * Called with the adapter position on a long press in normal mode.
     */
    public void setImageOnLongCallback(ImageOnLongClickCallback onLongClickCallback) {
        this.onLongClickCallback = onLongClickCallback;
    }

    //设置是否处于编辑状态
    public void setIsEdit(boolean isEdit){
        // No notify call is made here, so the caller must refresh the adapter for rows already on
        // screen to change mode.
        this.isEdit=isEdit;
    }
}
