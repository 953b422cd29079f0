package app.lock.transfer.explorer.folder.manager.file.filemanager.view.PhotoView;

import android.view.MotionEvent;

/**
 * A callback to be invoked when a fling event occurs.
 *
 */
public interface OnSingleFlingListener {

    /**
     * A callback to receive a fling MotionEvent.
     *
     * @param e1 The movement that started the fling.
     * @param e2 The movement that completed the fling.
     * @param velocityX The horizontal velocity, in pixels per second.
     * @param velocityY The vertical velocity, in pixels per second.
     * @return true if and only if you consume the event.
     */
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
