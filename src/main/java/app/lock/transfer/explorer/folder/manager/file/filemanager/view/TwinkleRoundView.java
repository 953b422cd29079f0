package app.lock.transfer.explorer.folder.manager.file.filemanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * A round mark that blinks between start and stop.
 */
public class TwinkleRoundView extends ImageView {

    public TwinkleRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        // A running blink is left as it is.
        if (getAnimation() != null) {
            return;
        }
        AlphaAnimation twinkle = new AlphaAnimation(1f, 0.2f);
        twinkle.setDuration(600);
        twinkle.setRepeatCount(Animation.INFINITE);
        twinkle.setRepeatMode(Animation.REVERSE);
        startAnimation(twinkle);
    }

    public void stop() {
        clearAnimation();
    }
}
