/*
 * Draws one check mark as a stroked path in tickColor, placed from the view width, and lets
 * callers recolour it.
 */
package com.renvozo.library.account.widget;

import com.renvozo.wide.R;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.View;

import unnamed.R.color;

@SuppressWarnings("all")
public class AccountSdkTickView extends View {
    Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Path tickPath = new Path();
    /**
     * Public; writing it directly does not trigger a redraw, unlike setTickColor.
     */
    public int tickColor = this.getResources().getColor(R.color.account_color_dddddd);

    public AccountSdkTickView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        tickPaint.setColor(tickColor);
        tickPaint.setStrokeWidth(4);
        tickPaint.setStyle(Paint.Style.STROKE);

        // Every point comes from getWidth() with integer division and the height is unused; a
        // width of 90 gives (30,30) to (42,42) to (60,18).
        tickPath.moveTo(getWidth() / 3, getWidth() / 3);
        tickPath.lineTo(getWidth() / 3 + 12, getWidth() / 3 + 12);
        tickPath.lineTo(getWidth() / 3 + 30, getWidth() / 5);
        canvas.drawPath(tickPath, tickPaint);
    }

    public void setTickColor(@ColorInt int color) {
        tickColor = color;
        // Schedules onDraw so the new colour shows.
        invalidate();
    }

}
