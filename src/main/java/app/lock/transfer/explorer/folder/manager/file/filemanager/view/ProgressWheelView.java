/*
 * Draws a circular progress ring: two thin rims and a thick, round-capped arc that sweeps
 * clockwise from the top in proportion to the current fraction. Paints and widths are fixed in
 * init, onSizeChanged recomputes the three bounding rectangles, and onDraw only reads them.
 * setProgress and setPercent therefore just store a fraction and request a redraw.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.lock.transfer.explorer.folder.manager.file.filemanager.util.AppUtil;

public class ProgressWheelView extends View {

    /**
     * Replaced by 8 dp in init; it is also the inset used for the inner rim and the bar.
     */
    private float barWidth = 24;
    private float layoutHeight = 0;
    private float layoutWidth = 0;

    private int mProgressColor = 0xff638cff;
    private int mRimLineColor = 0x26a5c3f5;

    /**
     * Progress is on a 0 to 1000 scale; currentPercent is the fraction that onDraw uses.
     */
    private int currentProgress = 450;
    private float currentPercent = 0.45f;

    private RectF outsideRect = new RectF();
    private RectF insideRect = new RectF();
    private RectF barRect = new RectF();

    private Paint mCirclePaint = new Paint();
    private Paint mBarPaint = new Paint();

    public ProgressWheelView(Context context) {
        this(context, null);
    }

    public ProgressWheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        // 处理圆环
        // 画笔（外围边框）
        mCirclePaint.setColor(mRimLineColor);
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        // 画笔宽度
        float rimLineWidth = AppUtil.dpToPx(1.5f, getContext().getResources());
        mCirclePaint.setStrokeWidth(rimLineWidth);

        barWidth = AppUtil.dpToPx(8f, getContext().getResources());

        // 处理bar
        mBarPaint.setColor(mProgressColor);
        mBarPaint.setAntiAlias(true);
        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setStrokeWidth(barWidth);
        mBarPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutHeight = h;
        layoutWidth = w;
        // 大圆矩形
        outsideRect.set(0, 0, layoutWidth, layoutHeight);
        // 内圆矩形
        insideRect.set(barWidth, barWidth, layoutWidth - barWidth, layoutHeight - barWidth);
        // The bar's stroke is centred on its path. Insetting by half the bar width keeps the whole
        // stroke inside the view and puts its inner edge on insideRect, where the inner rim is
        // drawn.
        barRect.set(barWidth / 2.0f, barWidth / 2.0f, layoutWidth - barWidth / 2.0f, layoutHeight - barWidth / 2.0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The rims are drawn first, so the bar paints over them. The bar sweeps 360 × fraction
        // degrees from -90 (the top); e.g. 0.45 gives 162 degrees.
        super.onDraw(canvas);
        // 画笔画大圆：
        canvas.drawArc(outsideRect, 0, 360, false, mCirclePaint);
        // 画笔画内圆
        canvas.drawArc(insideRect, 0, 360,  false, mCirclePaint);
        // 画笔画bar
        canvas.drawArc(barRect, -90, 360 * currentPercent, false, mBarPaint);
    }

    public void setProgress(int progress) {
        currentProgress = progress;
        // Divides by 1000, e.g. 450 gives 0.45; the value is not clamped.
        currentPercent = progress / 1000f;
        // postInvalidate lets this be called from threads other than the UI thread.
        postInvalidate();
    }

    public void setPercent(float percent) {
        // Takes the fraction directly and leaves currentProgress as it was.
        currentPercent = percent;
        postInvalidate();
    }
}
