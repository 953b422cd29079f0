/*
 * Decodes a thumbnail off the main thread according to the MIME type. Images are downsampled from
 * their file, videos use the platform's mini thumbnail, and audio uses embedded art. The view's
 * tag must point at this task for the result to show. A task whose row was rebound or preempted
 * leaves the view alone, and any failure shows the placeholder. Only real thumbnails go into the
 * cache, keyed by the URI.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.util.async;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.FMApplication;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.MimePredicate;

/**
 * Makes a thumbnail for an image, a video or a song's cover art, keeps it in the thumbnails
 * cache and shows it in the view, unless the view has moved on to another row (preempt).
 */
public class ThumbnailAsyncTask extends AsyncTask<Uri, Void, Bitmap> {
    private final Uri mUri;
    private final ImageView mIconThumb;
    private final Point mThumbSize;
    private final String mPath;
    private final String mMimeType;
    /**
     * Drawable resource shown when no thumbnail can be made.
     */
    private final int mPlaceholder;

    public ThumbnailAsyncTask(Uri uri, ImageView iconThumb, Point thumbSize, String path, String mimeType,
                              int placeholder) {
        mUri = uri;
        mIconThumb = iconThumb;
        mThumbSize = thumbSize;
        mPath = path;
        mMimeType = mimeType;
        mPlaceholder = placeholder;
    }

    public void preempt() {
        // Does not interrupt a decode already running. Work only checks cancellation at its start,
        // and AsyncTask skips onPostExecute for a cancelled task.
        cancel(false);
    }

    @Override
    protected Bitmap doInBackground(Uri... params) {
        // No path means nothing to decode, so the placeholder shows.
        if (isCancelled() || mPath == null) {
            return null;
        }
        try {
            if (MimePredicate.mimeMatches(MimePredicate.IMAGE_MIMES, mMimeType)) {
                final BitmapFactory.Options opts = new BitmapFactory.Options();
                // The first pass reads only the image's size, without allocating pixels.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(mPath, opts);
                // Takes the smaller of the width and height ratios so both sides stay at least the
                // thumbnail size. For example, 4000×3000 into 200×200 gives min(20, 15) = 15, and
                // the decoder rounds that down to 8. A failed size read gives a negative ratio,
                // clamped to 1.
                opts.inSampleSize = Math.max(1, Math.min(opts.outWidth / Math.max(1, mThumbSize.x),
                        opts.outHeight / Math.max(1, mThumbSize.y)));
                opts.inJustDecodeBounds = false;
                return BitmapFactory.decodeFile(mPath, opts);
            } else if (MimePredicate.mimeMatches(MimePredicate.VIDEO_MIMES, mMimeType)) {
                return ThumbnailUtils.createVideoThumbnail(mPath, MediaStore.Images.Thumbnails.MINI_KIND);
            } else if (MimePredicate.mimeMatches(MimePredicate.AUDIO_MIMES, mMimeType)) {
                final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(mPath);
                    final byte[] art = retriever.getEmbeddedPicture();
                    // Null when the file has no embedded picture.
                    return art != null ? BitmapFactory.decodeByteArray(art, 0, art.length) : null;
                } finally {
                    // Released even when reading the source fails.
                    retriever.release();
                }
            }
        } catch (Exception e) {
            // No thumbnail: the placeholder shows.
        }
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // The binding code tags the view with its current task, so an older task for a reused view
        // stops here.
        if (mIconThumb.getTag() != this) {
            return;
        }
        // Cleared so the view no longer points at a finished task.
        mIconThumb.setTag(null);
        if (result != null) {
            // Failures are not cached, so a later bind tries that URI again.
            FMApplication.getThumbnailsCache(mIconThumb.getContext(), mThumbSize).put(mUri, result);
            // Crop is set only for real thumbnails. The placeholder keeps the view's scale type.
            mIconThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mIconThumb.setImageBitmap(result);
        } else {
            mIconThumb.setImageResource(mPlaceholder);
        }
    }
}
