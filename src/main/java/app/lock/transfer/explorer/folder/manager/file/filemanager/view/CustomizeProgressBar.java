/*
 * Draws a flat horizontal bar. A see-through white track fills the whole view, and solid white
 * covers it from the left in proportion to the progress. Each setProgress call redraws the bar.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Flat bar filled to progress out of 100.
 */
public class CustomizeProgressBar extends View {

    private float progress;
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomizeProgressBar(Context context) {
        this(context, null);
    }

    public CustomizeProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        backPaint.setColor(Color.parseColor("#33FFFFFF"));
        frontPaint.setColor(Color.WHITE);
    }

    /**
     * Expects a value from 0 to 100. The value is used as given, with no clamping.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), backPaint);
        // Example: a bar 200 px wide at progress 25 fills 200 * 25 / 100 = 50 px from the left.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), frontPaint);
    }
}
