package app.lock.transfer.explorer.folder.manager.file.filemanager.view.PhotoView;

/**
 * Interface definition for a callback to be invoked when the Photo is
 * scaled.
 * 
 */
public interface OnScaleChangedListener {

  /**
   * Callback for when the scale changes
   * 
   * @param scaleFactor the factor by which the current scale should be
   *               multiplied (e.g. 2.0/1.0=200%, 0.5/1.0=50%);
   * @param focusX the focal pointX of the scaling.
   * @param focusY the focal pointY of the scaling.
   */
  void onScaleChange(float scaleFactor, float focusX, float focusY);
}
