/*
 * Blacks out the strips above and below a centred rectangle that is the view's full width and
 * width / 2.35 tall. The rectangle is recomputed on each size change, and getDisplayRect hands out
 * that same object.
 */
package com.renvozo.wide.videotool.ui.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Masks the preview above and below the centred 2.35:1 band that the clips keep.
 */
public class RatioMaskView extends View {
    private static final float RATIO = 2.35f;

    private final RectF displayRect = new RectF();
    private final Paint maskPaint = new Paint();

    public RatioMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(Color.BLACK);
    }

    /** The band, in this view's coordinates. */
    public RectF getDisplayRect() {
        return displayRect;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For a 1080 by 1920 view, 1080 / 2.35 ≈ 459.6, so top = (1920 − 459.6) / 2 ≈ 730.2 and
        // bottom ≈ 1189.8. A view shorter than the band gives a negative top.
        float top = (h - w / RATIO) / 2;
        displayRect.set(0, top, w, h - top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), displayRect.top, maskPaint);
        canvas.drawRect(0, displayRect.bottom, getWidth(), getHeight(), maskPaint);
    }
}
