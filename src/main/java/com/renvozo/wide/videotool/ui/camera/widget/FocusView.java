/*
 * Draws the camera's focus frame as a stroked rectangle 3 px wide. The focus manager drives it
 * through the four callbacks: each result callback sets focusRect and the colour through show, and
 * a cancel empties the rect through hide. onDraw strokes the rect only while it is non-empty, so
 * clearing it and invalidating is what removes the frame.
 */
package com.renvozo.wide.videotool.ui.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import com.renvozo.library.camera.component.focusmanager.MTCameraFocusManager;

/**
 * Draws the focus frame where the camera focuses: white while it focuses, green on success, red on
 * failure; it goes away shortly after the result or at once when focusing is cancelled.
 */
public class FocusView extends View implements MTCameraFocusManager.FocusViewCallback {
    private static final long RESULT_SHOWN_MS = 500;

    private final Rect focusRect = new Rect();
    private final Paint paint = new Paint();
    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            focusRect.setEmpty();
            invalidate();
        }
    };

    public FocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
    }

    private void show(Rect rect, int color) {
        // A hide posted after an earlier result could otherwise clear a frame that has just
        // started focusing again.
        removeCallbacks(hide);
        focusRect.set(rect);
        paint.setColor(color);
        invalidate();
    }

    @Override
    public void onAutoFocusStart(@NonNull Rect rect) {
        show(rect, Color.WHITE);
    }

    @Override
    public void onAutoFocusCanceled() {
        hide.run();
    }

    @Override
    public void onAutoFocusSuccess(@NonNull Rect rect) {
        show(rect, Color.GREEN);
        // The result stays up for 500 ms; then hide empties the rect and redraws, so nothing is
        // drawn.
        postDelayed(hide, RESULT_SHOWN_MS);
    }

    @Override
    public void onAutoFocusFailed(@NonNull Rect rect) {
        show(rect, Color.RED);
        postDelayed(hide, RESULT_SHOWN_MS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!focusRect.isEmpty()) {
            canvas.drawRect(focusRect, paint);
        }
    }
}
