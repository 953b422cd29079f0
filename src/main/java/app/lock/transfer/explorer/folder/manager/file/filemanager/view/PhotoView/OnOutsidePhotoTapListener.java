package app.lock.transfer.explorer.folder.manager.file.filemanager.view.PhotoView;

import android.widget.ImageView;

/**
 * A callback to be invoked when the ImageView is tapped on a position out of bounds.
 */
public interface OnOutsidePhotoTapListener {

    /**
     * A callback to receive where the user taps on a ImageView. You will only receive a callback if
     * the user tapps on the area outside the photo.
     *
     * @param imageView - View the user tapped.
     */
    void onOutsidePhotoTap(ImageView imageView);
}
