/*
 * Package-private callback that reports drags as deltas, flings as start point plus velocity, and
 * scales as a factor around a focus point.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.view.PhotoView;

/**
 * Callback when dragging or flings occur.
 * 
 */
interface OnGestureListener {

    public void onDrag(float dx, float dy);

    public void onFling(float startX, float startY, float velocityX,
            float velocityY);

    public void onScale(float scaleFactor, float focusX, float focusY);
}
