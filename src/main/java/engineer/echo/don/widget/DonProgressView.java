/*
 * Draws a circular progress indicator: a full background ring, then an arc for the percentage on
 * top of it. The type field picks either a stroked arc laid over the ring or a filled wedge inside
 * it. Colors, stroke width, type and progress come from XML attributes, and each setter triggers a
 * redraw.
 */
package engineer.echo.don.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import unnamed.R;

public class DonProgressView extends View {

    private Paint strokePaint, progressPaint;//  背景画笔  进度画笔

    /**
     * Only 0 is treated as the ring style; any other value draws a wedge.
     */
    private int type;//type=0 环形 type=1 扇形
    private int strokeWidth = 20;
    /**
     * This is a percentage of a full turn and is not clamped, so values outside 0 to 100 go
     * straight into the sweep.
     */
    private int progress = 0;

    private RectF arcRect = new RectF();

    public DonProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DonProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        int strokeColor = Color.parseColor("#4D000000");
        int progressColor = Color.WHITE;

        if (attrs != null) {
            TypedArray typedArray = null;

            try {
                typedArray = context.obtainStyledAttributes(attrs, R.styleable.DonProgressView);
                strokeColor = typedArray.getColor(R.styleable.DonProgressView_dpv_stroke_color, strokeColor);
                progressColor = typedArray.getColor(R.styleable.DonProgressView_dpv_progress_color, Color.WHITE);
                strokeWidth = typedArray.getDimensionPixelSize(R.styleable.DonProgressView_dpv_stroke_width, strokeWidth);
                type = typedArray.getInt(R.styleable.DonProgressView_dpv_type, type);
                progress = typedArray.getInt(R.styleable.DonProgressView_dpv_progress, progress);
            } finally {
                if (typedArray != null) {
                    typedArray.recycle();
                }
            }
        }

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        // Style, width and cap are set in onDraw instead, because they depend on type.
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);


    }


    public DonProgressView(Context context) {
        this(context, null);
    }

    public void setType(int type) {
        this.type = type;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setStrokeColor(@ColorInt int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    public void setProgressColor(@ColorInt int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        int wh = Math.min(w, h);
        // Subtracting the stroke keeps the ring inside the smaller side. With width 200, height
        // 100 and stroke 20, the radius is 40 around (100, 50), so the stroke spans 30 to 70
        // vertically.
        float radius = (wh - strokeWidth) / 2f;
        float wx = w / 2f;
        float hx = h / 2f;

        int saveCount = canvas.save();
        canvas.drawCircle(wx, hx, radius, strokePaint);//背景
        // Converts percent to degrees: progress 25 gives a sweep of 90.
        float sweepAngle = progress * 360f / 100;//角度
        float left, top, right, bottom;


        if (type == 0) {//    0代表 环形
            progressPaint.setStyle(Paint.Style.STROKE);
            progressPaint.setStrokeWidth(strokeWidth);
            progressPaint.setStrokeCap(Paint.Cap.ROUND);

            // These are the same bounds as the background circle, so the progress stroke lies
            // exactly on the ring.
            left = wx - radius;
            top = hx - radius;
            right = wx + radius;
            bottom = hx + radius;
        } else {// 1代表  扇形
            progressPaint.setStyle(Paint.Style.FILL);
            // Shrinking by half the stroke puts the wedge's edge on the ring's inner edge.
            left = wx - radius + strokeWidth / 2f;
            top = hx - radius + strokeWidth / 2f;
            right = wx + radius - strokeWidth / 2f;
            bottom = hx + radius - strokeWidth / 2f;
        }
        // RectF 需要重复利用，否则引起GC，引起卡顿
        arcRect.set(left, top, right, bottom);
        // Starting at -90 degrees begins at twelve o'clock and sweeps clockwise. useCenter is true
        // only for the wedge, which closes it through the center.
        canvas.drawArc(arcRect, -90, sweepAngle, type == 1, progressPaint);
        canvas.restoreToCount(saveCount);
    }
}
