package app.lock.transfer.explorer.folder.manager.file.filemanager.view.PhotoView;

/**
 * Callback when the user drags the view around.
 * 
 */
public interface OnViewDragListener {

    /**
     * Callback for when the photo is experiencing a drag event.
     * 
     * @param dx The change of the coordinates in the x-direction
     * @param dy The change of the coordinates in the y-direction
     */
    public void onDrag(float dx, float dy);
}
