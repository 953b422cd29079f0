/*
 * Draws a ring of arcs, one for each entry of sizes. Each arc sweeps its fraction of total in
 * degrees, in the colour with the same index, and each one starts where the previous one ended.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring chart: each size gets its colour's share of the total, starting at the top.
 */
public class PercentPieView extends View {

    private long[] sizes = new long[0];
    private int[] colors = new int[0];
    private long total;
    private long used;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public PercentPieView(Context context) {
        super(context);
    }

    public PercentPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * colors needs at least as many entries as sizes, because onDraw reads both with the same
     * index.
     */
    public void setData(long[] sizes, int[] colors, long total, long used) {
        this.sizes = sizes;
        this.colors = colors;
        this.total = total;
        this.used = used;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A zero or negative total draws nothing, which also keeps the sweep below from dividing
        // by zero.
        if (total <= 0) return;
        // The stroke is one eighth of the shorter side. The oval is inset by half a stroke so the
        // outer edge of the ring meets the view's bounds.
        float stroke = Math.min(getWidth(), getHeight()) / 8f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        float start = -90;
        for (int i = 0; i < sizes.length; i++) {
            // Example: a size of 250 out of a total of 1000 sweeps 360 * 250 / 1000 = 90 degrees,
            // from -90 (the top) to 0 (three o'clock). If the sizes add up to less than total,
            // part of the ring stays blank.
            float sweep = 360f * sizes[i] / total;
            paint.setColor(colors[i]);
            canvas.drawArc(oval, start, sweep, false, paint);
            start += sweep;
        }
    }
}
