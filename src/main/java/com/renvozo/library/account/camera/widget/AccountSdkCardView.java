package com.renvozo.library.account.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import unnamed.DeviceUtils;

/**
 * The card frame over the camera preview: the screen dimmed around a frame of the card's shape
 * (ID card, passport or hand-held photo by action), centred, padded from the sides.
 */
public class AccountSdkCardView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF card = new RectF();
    private final float padding = DeviceUtils.dpToPx(15.0f);
    private float ratio = 1.5858823f;

    public AccountSdkCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 1 front, 2 back of the ID card, 3 passport, 4 hand-held. */
    public void setAction(int action) {
        // Any action other than 3 or 4 gets the ID-card ratio.
        ratio = action == 3 ? 1.42f : action == 4 ? 0.8368263f : 1.5858823f;
        // onSizeChanged runs by itself only when the view's size changes, so the frame is re-laid
        // here for the new ratio.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Example: 1080 px wide with 45 px padding and ratio 1.5 gives a 990 by 660 frame, centred
        // vertically.
        float height = (w - 2 * padding) / ratio;
        card.set(padding, (h - height) / 2, w - padding, (h + height) / 2);
    }

    public float getScaledBmpWidth() {
        return card.width();
    }

    public float getScaleBmpHeight() {
        return card.height();
    }

    public float getCropPadding() {
        return padding;
    }

    /** The space under the frame. */
    public float getCropMarginBottom() {
        return getHeight() - card.bottom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        // Four bands dim the area around the frame and leave the frame itself clear.
        canvas.drawRect(0, 0, getWidth(), card.top, paint);
        canvas.drawRect(0, card.bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, card.top, card.left, card.bottom, paint);
        canvas.drawRect(card.right, card.top, getWidth(), card.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DeviceUtils.dpToPx(1.5f));
        paint.setColor(Color.WHITE);
        // The corner radius is the side padding.
        canvas.drawRoundRect(card, padding, padding, paint);
    }
}
