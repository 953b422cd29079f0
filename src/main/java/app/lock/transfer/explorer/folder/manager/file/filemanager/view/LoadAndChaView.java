/*
 * Draws a round progress indicator: a filled background circle with an accent-coloured pie wedge
 * that grows clockwise from the 3 o'clock position as progress goes from 0 to 100. Once showCha is
 * called, it also draws two white diagonal strokes crossing at the centre. onSizeChanged works out
 * the radius, wedge bounds and centre that onDraw uses, so nothing meaningful is drawn before the
 * first layout.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.StringUtils;

public class LoadAndChaView extends View {
    private Paint bgPaint, progressPaint;
    private RectF progressRect = new RectF();
    private Paint chaPaint;
    private float radius;
    private int progress = 0;
    private int centerX, centerY;
    private boolean showCha = false;

    public LoadAndChaView(Context context) {
        this(context, null);
    }

    public LoadAndChaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadAndChaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(getContext().getResources().getColor(R.color.white_1));
        bgPaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(getContext().getResources().getColor(R.color.color_accent));
        progressPaint.setAntiAlias(true);

        chaPaint = new Paint();
        chaPaint.setStyle(Paint.Style.STROKE);
        chaPaint.setStrokeWidth(StringUtils.dpToPx(getContext(), 1));
        chaPaint.setColor(getContext().getResources().getColor(R.color.white));
        chaPaint.setAntiAlias(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The radius comes from the width alone, with a 5 px inset on each side to match
        // progressRect; for example, w=100 gives 45.
        radius = (w - 10) / 2f;
        progressRect.set(5, 5, w - 5, h - 5);
        centerX = w / 2;
        centerY = h / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, bgPaint);
        // Multiplying by 3.6 maps 0–100 onto 0–360 degrees, so 25 sweeps 90°. useCenter=true
        // closes the arc into a wedge.
        canvas.drawArc(progressRect, 0, progress * 3.6f, true, progressPaint);
        if (showCha) {
            // Each stroke runs 0.4 radius from the centre along both axes, so both stay inside the
            // circle.
            canvas.drawLine(centerX - radius * 0.4f, centerY - radius * 0.4f, centerX + radius * 0.4f, centerY + radius * 0.4f, chaPaint);
            canvas.drawLine(centerX - radius * 0.4f, centerY + radius * 0.4f, centerX + radius * 0.4f, centerY - radius * 0.4f, chaPaint);
        }
    }

    public void setProgress(int progress) {
        // Clamps to 0–100 so the sweep never exceeds a full circle or runs backwards.
        if (progress < 0) progress = 0;
        if (progress > 100) progress = 100;
        this.progress = progress;
        invalidate();
    }

    /**
     * Nothing in this class sets the flag back to false, so once shown the strokes stay.
     */
    public void showCha() {
        showCha = true;
        invalidate();
    }
}
