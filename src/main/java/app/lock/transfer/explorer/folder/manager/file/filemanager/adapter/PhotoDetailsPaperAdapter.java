/*
 * Pages through DocumentInfo images in a ViewPager, each page a zoomable PhotoView filled by Glide
 * from the document path. instantiateItem inflates the page, starts the load, hands the PhotoView
 * to the DetailsListener and adds the page to the container; destroyItem removes it again. The
 * page view itself is the key object, which is why isViewFromObject compares identity. A listener
 * has to be set through setDetailsListener before any page is created, since instantiateItem calls
 * it without a null check.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DocumentInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.glide.GlideApp;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.PhotoView.PhotoView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class PhotoDetailsPaperAdapter extends PagerAdapter {
    private List<DocumentInfo> documentInfoList;
    private Context mContext;
    private DetailsListener listener;

    public PhotoDetailsPaperAdapter(Context mContext, List<DocumentInfo> documentInfoList) {
        this.mContext = mContext;
        this.documentInfoList = documentInfoList;
    }

    @Override
    public int getCount() {
        return documentInfoList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.viewpager_item_image, container, false);
        DocumentInfo documentInfo = documentInfoList.get(position);

        PhotoView iv_photo = (PhotoView) view.findViewById(R.id.iv_photo);
        // GIF files are decoded as animations; every other MIME type is loaded as a still bitmap.
        if (documentInfo.mimeType.equals("image/gif")) {
            GlideApp.with(mContext).asGif()
                    .load(documentInfo.path)
                    .placeholder(R.drawable.ic_default_image)//图片加载出来前，显示的图片
                    .error(R.drawable.ic_failed_image)//图片加载失败后，显示的图片
                    .diskCacheStrategy(DiskCacheStrategy.ALL)//磁盘缓存策略
                    .into(iv_photo);
        } else {
            GlideApp.with(mContext).asBitmap()
                    .load(documentInfo.path)
                    .placeholder(R.drawable.ic_default_image)//图片加载出来前，显示的图片
                    .error(R.drawable.ic_failed_image)//图片加载失败后，显示的图片
                    .diskCacheStrategy(DiskCacheStrategy.ALL)//磁盘缓存策略
                    .into(iv_photo);
        }
        // Called for every page created, so the listener receives each new PhotoView, which may be
        // a neighbouring page the ViewPager builds off screen rather than the visible one.
        listener.setView(iv_photo);
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every page as gone, so notifyDataSetChanged destroys and recreates
        // all pages instead of keeping existing ones.
        return POSITION_NONE;
    }

    public void setDetailsListener(DetailsListener listener) {
        this.listener = listener;
    }

    public interface DetailsListener {
        public void setView(PhotoView photoView);
    }
}
