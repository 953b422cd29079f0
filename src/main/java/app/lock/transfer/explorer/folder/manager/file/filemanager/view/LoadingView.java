/*
 * Shows three equal dots resting along the bottom of the view; one at a time rises to the top and
 * falls back, cycling left, middle, right. The ValueAnimator is created and started lazily inside
 * onDraw. Its update listener stores currentY and invalidates, and its repeat callback moves
 * currentPoint on, so drawing and animation feed each other. Positions are recomputed from the
 * current size on every draw.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.lock.transfer.explorer.folder.manager.file.filemanager.util.StringUtils;

public class LoadingView extends View {
    private int mWidth, mHeight;
    private int startDrawCircleX1, startDrawCircleX2, startDrawCircleX3;
    private int maxDrawCircleY;
    private int RADIUS;
    /**
     * Both constants hold the same value, so the moving dot and the resting dots share one colour.
     */
    private int COLOR_END = Color.parseColor("#7178FF"), COLOR_START = Color.parseColor("#7178FF");
    private Paint paint;
    private ValueAnimator valueAnimator;
    private boolean isAnimation = false;
    private int currentPoint = 0;
    private float currentY = 0;

    public LoadingView(Context context) {
        super(context);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        RADIUS = StringUtils.dpToPx(getContext(), 4);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mWidth = getWidth();
        mHeight = getHeight();

        // Top y of a dot resting on the bottom edge; for example, h=40 px with RADIUS=8 px gives
        // 24.
        maxDrawCircleY = mHeight - RADIUS * 2;
        startDrawCircleX1 = 0;
        // Left edges of the three dots: flush left, centred, and flush right.
        startDrawCircleX2 = mWidth / 2 - RADIUS;
        startDrawCircleX3 = mWidth - RADIUS * 2;

        if (valueAnimator == null) {
            // One 400 ms cycle goes bottom → top → bottom, so each dot completes its hop before
            // the next one starts.
            valueAnimator = ValueAnimator.ofFloat(maxDrawCircleY, 0, maxDrawCircleY);
            valueAnimator.setDuration(400);
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.addListener(animatorListener);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    currentY = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
        }

        // Starts on the first draw. Because isStarted is false after a cancel, a later draw also
        // restarts it after stopAnimation.
        if (!valueAnimator.isStarted()) {
            isAnimation = true;
            valueAnimator.start();
        }

        // currentPoint picks which dot uses the animated y; the other two are drawn at
        // maxDrawCircleY.
        if (currentPoint == 0) {
            paint.setColor(COLOR_END);
            canvas.drawCircle(startDrawCircleX1 + RADIUS, currentY + RADIUS, RADIUS, paint);
            paint.setColor(COLOR_START);
            canvas.drawCircle(startDrawCircleX2 + RADIUS, maxDrawCircleY + RADIUS, RADIUS, paint);
            canvas.drawCircle(startDrawCircleX3 + RADIUS, maxDrawCircleY + RADIUS, RADIUS, paint);
        } else if (currentPoint == 1) {
            paint.setColor(COLOR_END);
            canvas.drawCircle(startDrawCircleX2 + RADIUS, currentY + RADIUS, RADIUS, paint);
            paint.setColor(COLOR_START);
            canvas.drawCircle(startDrawCircleX1 + RADIUS, maxDrawCircleY + RADIUS, RADIUS, paint);
            canvas.drawCircle(startDrawCircleX3 + RADIUS, maxDrawCircleY + RADIUS, RADIUS, paint);
        } else if (currentPoint == 2) {
            paint.setColor(COLOR_END);
            canvas.drawCircle(startDrawCircleX3 + RADIUS, currentY + RADIUS, RADIUS, paint);
            paint.setColor(COLOR_START);
            canvas.drawCircle(startDrawCircleX1 + RADIUS, maxDrawCircleY + RADIUS, RADIUS, paint);
            canvas.drawCircle(startDrawCircleX2 + RADIUS, maxDrawCircleY + RADIUS, RADIUS, paint);
        }
    }

    public void stopAnimation() {
        // Cancels only while running, and any exception from the cancel is ignored.
        if (valueAnimator != null && valueAnimator.isRunning()) {
            try {
                valueAnimator.cancel();
            } catch (Exception e) {
            }
        }
    }

    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            // Each repeat moves the hop to the next dot, wrapping 2 back to 0.
            currentPoint++;
            currentPoint = currentPoint % 3;
        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        // currentPoint is not reset on cancel, so a restart resumes from the dot that was last
        // hopping.
        @Override
        public void onAnimationCancel(Animator animation) {
        }
    };
}
