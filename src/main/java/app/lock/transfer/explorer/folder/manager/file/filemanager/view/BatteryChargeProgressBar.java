/*
 * Draws a horizontal bar filled from the left to progress/maxProgress of the width, in the normal
 * colour above 20 and the warning colour otherwise, or as a slice of the skin bitmap when one is
 * set. While charging, a translucent white gradient band slides across the filled part.
 * startCharging sets the flag and posts message 0. The handler invalidates and reposts every 12 ms
 * while the flag holds, and each onDraw moves startOffset forward, so the redraws themselves drive
 * the animation. stopCharging only clears the flag, which ends the loop at the next message.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import app.lock.transfer.explorer.folder.manager.file.filemanager.util.StringUtils;

public class BatteryChargeProgressBar extends View {
    /**
     * Progress is in the same units as maxProgress; the defaults draw the bar half full.
     */
    private float maxProgress = 100, progress = 50;
    private int charge_red = Color.rgb(230, 30, 35);
    private int charge_green = Color.rgb(50, 190, 30);

    /**
     * Read by both the handler and onDraw: it keeps the repost loop alive and enables the
     * highlight band.
     */
    private boolean isCharing = false;
    private float increament_step = 4f;
    /**
     * Left x of the highlight band in pixels; it is negative while the band is still entering from
     * the left.
     */
    private float startOffset = 0;

    /**
     * One message ("what" 0) drives the animation loop: each one triggers a redraw and, while
     * charging, schedules the next one 12 ms later.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                invalidate();
                if (isCharing) {
                    sendEmptyMessageDelayed(0, 12);
                }
            }
        }
    };

    private Bitmap skin, bgSkin;

    public BatteryChargeProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts the band one full band width (32dp) left of the bar, so it slides in from
        // outside.
        startOffset = -StringUtils.dpToPx(getContext(), 32);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
            float w = getWidth();
            float h = getHeight();
            RectF all = new RectF(0, 0, w, h);
            Paint paint = new Paint();

            //draw background
            if (skin != null) {
                Rect rectSrc = new Rect(0, 0, bgSkin.getWidth(), bgSkin.getWidth());
                RectF rectDest = new RectF(0, 0, w, h);
                canvas.drawBitmap(bgSkin, rectSrc, rectDest, paint);
            } else {
                paint.setColor(getResources().getColor(
                        android.R.color.transparent));
                canvas.drawRoundRect(all, StringUtils.dpToPx(getContext(), 8), StringUtils.dpToPx(getContext(), 8), paint);
            }

            paint.setColor(getResources().getColor(android.R.color.transparent));
            canvas.drawRoundRect(all, StringUtils.dpToPx(getContext(), 8), StringUtils.dpToPx(getContext(), 8), paint);

            //draw progress
            Paint whitePaint = new Paint();
            if (skin != null) {
                // Takes the same fraction of the bitmap width as of the view width, so the skin is
                // cropped rather than squeezed.
                Rect rectSrc = new Rect(0, 0, (int) (skin.getWidth() * progress / maxProgress), skin.getHeight());
                RectF rectDest = new RectF(0, 0,
                        progress * w / maxProgress, h);
                canvas.drawBitmap(skin, rectSrc, rectDest, whitePaint);
            } else {
                // The threshold compares raw progress, not a fraction, so with maxProgress other
                // than 100 it still means 20 units.
                if (progress > 20) {
                    whitePaint.setColor(charge_green);
                } else {
                    whitePaint.setColor(charge_red);
                }

                RectF allFloat = new RectF(0, 0,
                        progress * w / maxProgress, h);
                canvas.drawRect(allFloat, whitePaint);
            }

            // Without charging only the static bar is drawn, and startOffset stays frozen.
            if (!isCharing) return;
            // Once the band's left edge reaches the fill edge (for example 100 px when w=200,
            // progress=50, max=100), it wraps back to -32dp.
            if (startOffset >= progress * w
                    / maxProgress) {
                startOffset = -StringUtils.dpToPx(getContext(), 32);
            } else {
                // below 50 the highlight moves slower
                if (progress < 50) {
                    // The step scales with progress, so short fills are crossed slower: at
                    // progress 30 it is 4*(1-0.2)=3.2 px per frame, and at 0 it is 2 px.
                    startOffset = (float) (startOffset + increament_step * (1 - (50 - progress) * 0.01));
                } else {
                    startOffset += increament_step;
                }
            }
            float endOffset = startOffset + StringUtils.dpToPx(getContext(), 32);
            // Clamps the band's right edge to the fill edge, so the highlight never spills onto
            // the empty part.
            if (endOffset >= progress * w
                    / maxProgress) {
                endOffset = progress * w
                        / maxProgress;
            }
            int color1 = Color.argb(0, 255, 255, 255);
            int color2 = Color.argb(102, 255, 255, 255);
            // Horizontal gradient from fully transparent white at the band's left edge to 102/255
            // (about 40%) opaque white at its right edge.
            LinearGradient lg = new LinearGradient(startOffset, h, endOffset, h, color1, color2, Shader.TileMode.CLAMP);
            Paint shadePaint = new Paint();
            shadePaint.setShader(lg);
            RectF rectShade = new RectF(startOffset, 0,
                    endOffset, h);
            canvas.drawRect(rectShade, shadePaint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public float getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(float maxProgress) {
        // No redraw is requested here; the new maximum shows on the next invalidate.
        this.maxProgress = maxProgress;
    }


    public void setProgress(float progress) {
        // Values above maxProgress are ignored with no redraw; negative values are accepted.
        if (progress <= maxProgress) {
            this.progress = progress;
            invalidate();
        }
    }

    public float getProgress() {
        return progress;
    }

    /**
     * start charging animation
     */
    public void startCharging() {
        isCharing = true;
        // Starts only 16dp off the left edge, so half the band is visible on the first frame.
        startOffset = -StringUtils.dpToPx(getContext(), 16);
        // Clearing pending messages first stops repeated calls from running two loops at once.
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessage(0);
    }

    /**
     * stop charging
     */
    public void stopCharging() {
        // The next handled message sees the flag cleared and does not repost, and onDraw stops
        // drawing the band.
        isCharing = false;
    }

    /**
     * return true if the bar is charging
     */

    public boolean isStarted() {
        return isCharing;
    }

    /**
     * set normal color
     */

    public void setNormalColor(int normalColor) {
        this.charge_green = normalColor;
        invalidate();
    }

    /**
     * set warning color, if progress <= 20
     */

    public void setWarningColor(int warningColor) {
        this.charge_red = warningColor;
        invalidate();
    }
}
