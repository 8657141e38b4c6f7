/*
 * Lays out a camera preview view inside a display area and masks everything outside it with an
 * overlay view. updateDisplayArea fits the area into the view, inside the margins from
 * previewParams, at the chosen aspect ratio. updateTextureRect scales the preview frame so it
 * covers that area, and computeRectOnSurface turns the visible part into normalized coordinates.
 * onSizeChanged drives the sequence: updateDisplayArea, then updateCover, then refreshDisplayArea
 * when the camera is open. Touch events go through gesture detectors, and every gesture callback
 * is forwarded to CameraLayoutCallback, so previewParams and the callback should be set before the
 * first size change or touch. The inner CoverView paints the mask, can animate it and can show FPS
 * text.
 */
package com.renvozo.library.camera;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.AnyThread;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.InterpolatorRes;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.support.annotation.RestrictTo;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.renvozo.library.camera.util.MTGestureDetector;

import unnamed.LogUtil;
import unnamed.ResourceIds;

public class MTCameraLayout extends ViewGroup implements MTGestureDetector.OnGestureListener {
    private static final String TAG = "MTCameraLayout";

    /**
     * Maps the integer keys 0 to 3 to aspect ratio constants; filled once in the static block
     * below.
     */
    private static final SparseArray<MTCamera.AspectRatio> aspectRatioMap = new SparseArray<>();

    static {
        aspectRatioMap.put(0, MTCamera.AspectRatio.FULL_SCREEN);
        aspectRatioMap.put(1, MTCamera.AspectRatio.RATIO_4_3);
        aspectRatioMap.put(2, MTCamera.AspectRatio.RATIO_1_1);
        aspectRatioMap.put(3, MTCamera.AspectRatio.RATIO_9_16);
    }

    /**
     * Previous display area. onSizeChanged resets it to the full view bounds, updateDisplayArea
     * stores the old area here before replacing it, and refreshDisplayArea copies the current area
     * in after notifying; hasDisplayAreaChanged compares against it.
     */
    private final Rect lastDisplayArea = new Rect();
    /**
     * Region where the preview view is laid out and the cover leaves unmasked. Only
     * updateDisplayArea assigns it. Getters hand out this same object, so callers see later
     * updates.
     */
    private final Rect displayArea = new Rect();
    private final Rect previewRect = new Rect();
    private final Rect viewArea = new Rect();
    /**
     * Reused by every computeRectOnSurface call, so a returned RectF is overwritten by the next
     * call.
     */
    private final RectF rectOnSurface = new RectF();
    private final Paint editModePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean previewCoverEnabled = true;
    // 渲染区域.
    private Rect textureRect = new Rect();
    /**
     * Decides which preview size field updateTextureRect treats as width. It is changed only
     * through setActivityOrientation; onConfigurationChanged does not update it.
     */
    private int activityOrientation = Configuration.ORIENTATION_PORTRAIT;
    private MTCamera.p previewSize;
    /**
     * Default for getDisplayRectOnSurface; when false the surface rect is always the full 0..1
     * range.
     */
    private boolean enableCropOutputTexture = true;
    private boolean enableAutoCorrectPreviewOrientation = false;
    private CameraLayoutCallback cameraLayoutCallback;
    private boolean fpsEnabled;
    private long inputFps;
    private long outputFps;
    private boolean fpsLogEnabled;
    private View previewView;
    /**
     * When false, onSizeChanged skips refreshDisplayArea, so the texture rect is not recomputed on
     * resize.
     */
    private boolean cameraOpened;
    private CoverView coverView;
    /**
     * The cover fields below are filled from XML attributes in the constructor and handed to
     * CoverView when it is created on attach.
     */
    private int coverIconRes;
    private int coverIconWidth;
    private int coverIconHeight;
    private int coverAnimDuration;
    private int coverColor;
    private int coverBackgroundColor;
    private int coverAnimInterpolatorRes;
    private MTGestureDetector gestureDetector;
    /**
     * Optional second detector that sees every touch event after the main one; null means none.
     */
    private MTGestureDetector extraGestureDetector;
    /**
     * Source of aspect ratio, margins, alignments and vertical offsets. updateDisplayArea returns
     * false while it is null, and updateTextureRect reads its textureAlign and textureOffsetY.
     */
    private MTCamera.o previewParams;

    public MTCameraLayout(Context context) {
        this(context, null);
    }

    public MTCameraLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MTCameraLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // This layout is the detector's listener, and each listener method below forwards to
        // cameraLayoutCallback.
        gestureDetector = new MTGestureDetector(context, this);

        // Lets onDraw run in the layout editor so the display area placeholder becomes visible.
        if (isInEditMode()) {
            setWillNotDraw(false);
        }

        // Each value is read twice: the first attribute gives the default and the second overrides
        // it. If both coverIcon and previewCoverIcon are set, previewCoverIcon wins. Without attrs
        // every field stays zero, including coverColor, which gets white only when attrs exist.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.StyleableIds.MTCameraLayout);
            coverIconRes = a.getResourceId(ResourceIds.StyleableIds.MTCameraLayout_coverIcon, 0);
            coverIconRes = a.getResourceId(ResourceIds.StyleableIds.MTCameraLayout_previewCoverIcon, coverIconRes);

            coverIconWidth = a.getDimensionPixelOffset(ResourceIds.StyleableIds.MTCameraLayout_coverIconWidth, 0);
            coverIconWidth = a.getDimensionPixelOffset(ResourceIds.StyleableIds.MTCameraLayout_previewCoverIconWidth, coverIconWidth);

            coverIconHeight = a.getDimensionPixelOffset(ResourceIds.StyleableIds.MTCameraLayout_coverIconHeight, 0);
            coverIconHeight = a.getDimensionPixelOffset(ResourceIds.StyleableIds.MTCameraLayout_previewCoverIconHeight, coverIconHeight);

            coverAnimDuration = a.getInt(ResourceIds.StyleableIds.MTCameraLayout_coverAnimDuration, 0);
            coverAnimDuration = a.getInt(ResourceIds.StyleableIds.MTCameraLayout_previewCoverAnimDuration, coverAnimDuration);

            coverColor = a.getColor(ResourceIds.StyleableIds.MTCameraLayout_coverColor, Color.WHITE);
            coverColor = a.getColor(ResourceIds.StyleableIds.MTCameraLayout_surfaceCoverColor, coverColor);

            coverBackgroundColor = a.getColor(ResourceIds.StyleableIds.MTCameraLayout_coverBackgroundColor, 0);
            coverBackgroundColor = a.getColor(ResourceIds.StyleableIds.MTCameraLayout_previewCoverColor, coverBackgroundColor);

            // Falls back to the platform linear interpolator; a value of 0 would make CoverView
            // skip setting an interpolator.
            coverAnimInterpolatorRes = a.getResourceId(ResourceIds.StyleableIds.MTCameraLayout_previewCoverAnimInterpolator, android.R.anim.linear_interpolator);
            // A TypedArray must be recycled after use.
            a.recycle();
        }
    }

    /**
     * previewRect receives the new size and viewArea the old one, and the callback gets them in
     * that order (new, then old). Both rects are reused fields, not copies.
     */
    private void updateAreas(int width, int height, int oldw, int oldh) {
        viewArea.set(0, 0, oldw, oldh);
        previewRect.set(0, 0, width, height);

        // 通知结果.
        if (cameraLayoutCallback != null) {
            cameraLayoutCallback.onLayoutRectChanged(this, previewRect, viewArea);
        }
    }

    /**
     * Scales the preview frame to cover displayArea and positions it. factor is the smaller of the
     * two size ratios, so dividing by it makes both sides at least as large as the display area.
     * Example: a 1080x1920 frame and a 720x960 area give factor min(1.5, 2) = 1.5, so the scaled
     * frame is 720x1280. In landscape, field b is used as width and c as height; in portrait they
     * swap. Edit mode without a preview size uses 1080x1920 placeholders.
     */
    private void updateTextureRect() {
        int textureWidth;
        int textureHeight;
        if (previewSize != null) {
            if (activityOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                textureWidth = previewSize.b;
                textureHeight = previewSize.c;
            } else {
                textureWidth = previewSize.c;
                textureHeight = previewSize.b;
            }
        } else {
            if (isInEditMode()) {
                if (activityOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    textureHeight = 1080;
                    textureWidth = 1920;
                } else {
                    textureWidth = 1080;
                    textureHeight = 1920;
                }
            } else {
                textureWidth = 0;
                textureHeight = 0;
            }
        }

        float factor = Math.min(textureWidth / (displayArea.width() * 1f), textureHeight / (displayArea.height() * 1f));
        textureWidth = (int) ((textureWidth / factor) + 0.5f);
        textureHeight = (int) ((textureHeight / factor) + 0.5f);

        // Despite the names, these hold the display area's left and top edges, not its center.
        final int centerOfTextureViewX = displayArea.left;
        final int centerOfTextureViewY = displayArea.top;
        // Always centered horizontally; half the overflow goes left. Integer division rounds down,
        // so an odd overflow leaves the extra pixel on the right.
        final int marginOfCenterXLeft = (textureWidth - displayArea.width()) / 2;

        // 先计算left与right
        int left = centerOfTextureViewX - marginOfCenterXLeft;
        int right = centerOfTextureViewX + textureWidth - marginOfCenterXLeft;

        // 再计算top与bottom,这里坐标系以display_area的上边界为零点,向下坐标增大,向上坐标减小
        int offset = 0;
        // Offsets are measured from the display area's top edge. Case 2 lines the texture's bottom
        // up with the display bottom, case 1 keeps its top on the display top, and any other value
        // centers it. Example: a texture 1920 high on a display area 1440 high, centered, gives
        // offset 240, so top = -240.
        switch (previewParams.textureAlign) {
            case 2:
                offset = textureHeight - displayArea.height();
                break;
            case 1:
                break;
            default:
                offset = (textureHeight - displayArea.height()) / 2;
                break;
        }
        int top = -offset;
        int bottom = top + textureHeight;
        // textureOffsetY shifts both edges equally, so the height is preserved.
        top += previewParams.textureOffsetY;
        bottom += previewParams.textureOffsetY;

        // 这里把坐标系切回以屏幕上边界为零点
        top += centerOfTextureViewY;
        bottom += centerOfTextureViewY;

        // 不能超出display_area的上下边界
        if (top > displayArea.top) {
            int extra = top - displayArea.top;
            top -= extra;
            bottom -= extra;
        } else if (bottom < displayArea.bottom) {
            int extra = displayArea.bottom - bottom;
            top += extra;
            bottom += extra;
        }
        this.textureRect.set(left, top, right, bottom);
    }

    /**
     * Gives the display area's position inside textureRect as fractions from 0 to 1. Cropping
     * happens only when textureRect fully contains displayArea and cropping is requested;
     * otherwise the full 0,0,1,1 is returned. Example: textureRect (0,-40,1080,1880) and
     * displayArea (0,200,1080,1640) give rt = 240 and rb = 1680 over th = 1920, so top 0.125 and
     * bottom 0.875, while left and right stay 0 and 1.
     */
    @AnyThread
    public RectF computeRectOnSurface(boolean enableCropOutputTexture) {
        float left = 0;
        float top = 0;
        float right = 1;
        float bottom = 1;
        if (textureRect.contains(displayArea) && enableCropOutputTexture) {
            int tw = textureRect.width();
            int th = textureRect.height();
            int rw = displayArea.width();
            int rh = displayArea.height();

            float rl = displayArea.left - textureRect.left;
            float rt = displayArea.top - textureRect.top;
            float rr = rl + rw;
            float rb = rt + rh;

            // When an extent matches the texture exactly, the division is skipped and the exact 0
            // and 1 are kept.
            if (rw != tw) {
                left = rl / (tw * 1f);
                right = rr / (tw * 1f);
            }

            if (rh != th) {
                top = rt / (th * 1f);
                bottom = rb / (th * 1f);
            }
        }

        rectOnSurface.set(left, top, right, bottom);
        return rectOnSurface;
    }

    /**
     * Inserted at index 0 so every later child, including the cover, draws on top of it.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void setPreviewView(View previewView, LayoutParams lp) {
        this.previewView = previewView;
        addView(previewView, 0, lp);
    }

    /**
     * Returns false, leaving displayArea untouched, until the cover exists (after attach),
     * previewParams is set and it has an aspect ratio. Uses getWidth/getHeight, so it only gives a
     * meaningful area once the view has a size. Returns true only when the area actually changed.
     */
    public boolean updateDisplayArea() {
        MTCamera.o cameraOptions = this.previewParams;
        CoverView cover = this.coverView;
        if (cover == null) {
            return false;
        }
        if (cameraOptions == null) {
            return false;
        }

        MTCamera.AspectRatio aspectRatio = cameraOptions.aspectRatio;
        if (aspectRatio == null) {
            return false;
        }

        Rect newDisplayArea = new Rect();

        final int paddingLeft = cameraOptions.marginLeft;
        final int paddingTop = cameraOptions.marginTop;
        final int paddingRight = cameraOptions.marginRight;
        final int paddingBottom = cameraOptions.marginBottom;

        final int layoutLeft = paddingLeft;
        final int layoutTop = paddingTop;
        final int layoutRight = getWidth() - paddingRight;
        final int layoutBottom = getHeight() - paddingBottom;

        final int layoutWidth = layoutRight - layoutLeft;
        final int layoutHeight = layoutBottom - layoutTop;

        float aspectRatioValue;
        // A box taller than wide uses value() as height over width; otherwise it uses the
        // reciprocal. Example: a 1920x1080 box with value 1.5 uses 0.667.
        if (layoutHeight > layoutWidth) {
            aspectRatioValue = aspectRatio.value();
        } else {
            aspectRatioValue = 1 / aspectRatio.value();
        }

        // 锁定宽
        int displayWidth = layoutWidth;
        int displayHeight = (int) ((displayWidth * aspectRatioValue) + 0.5f);
        if (displayHeight > layoutHeight) {
            // 锁定高
            displayHeight = layoutHeight;
            displayWidth = (int) ((displayHeight / aspectRatioValue) + 0.5f);
        }

        int displayLeft, displayRight, displayTop, displayBottom;
        // Horizontally centered in every case. Case 1 sticks to the top of the box, case 2 to its
        // bottom, and any other value centers vertically. layoutTop already includes marginTop,
        // which the center case adds explicitly. Example: centering 1620 in 1920 with no margins
        // gives top 150.
        switch (cameraOptions.displayAlign) {
            case 1:
                displayLeft = ((layoutWidth - displayWidth) / 2) + cameraOptions.marginLeft;
                displayTop = layoutTop;

                displayRight = displayLeft + displayWidth;
                displayBottom = displayTop + displayHeight;
                break;
            case 2:
                displayLeft = ((layoutWidth - displayWidth) / 2) + cameraOptions.marginLeft;
                displayBottom = layoutBottom;

                displayTop = displayBottom - displayHeight;
                displayRight = displayLeft + displayWidth;
                break;
            default:
                displayLeft = ((layoutWidth - displayWidth) / 2) + cameraOptions.marginLeft;
                displayTop = ((layoutHeight - displayHeight) / 2) + cameraOptions.marginTop;

                displayRight = displayLeft + displayWidth;
                displayBottom = displayTop + displayHeight;
                break;
        }

        // 根据偏移量重新校正display_area的上下边界
        displayTop += cameraOptions.displayOffsetY;
        displayBottom += cameraOptions.displayOffsetY;

        // 即不能超出上边界也不能超出下边界
        if (displayTop < layoutTop) {
            int extra = layoutTop - displayTop;
            displayTop += extra;
            displayBottom += extra;
        } else if (displayBottom > layoutBottom) {
            int extra = (displayBottom - layoutBottom);
            displayTop -= extra;
            displayBottom -= extra;
        }

        // 回调结果
        newDisplayArea.set(displayLeft, displayTop, displayRight, displayBottom);
        // On a change, the old area goes to lastDisplayArea and the callback receives these two
        // live fields, so a callback must be set by then. When the area is unchanged, the cover's
        // rects are snapped to it without starting an animation or redrawing.
        boolean displayAreaChanged = !displayArea.equals(newDisplayArea);
        if (displayAreaChanged) {
            lastDisplayArea.set(displayArea);
            displayArea.set(newDisplayArea);
            cameraLayoutCallback.onDisplayRectUpdated(this, displayArea, lastDisplayArea);
        } else {
            cover.resetRects(newDisplayArea);
        }
        return displayAreaChanged;
    }

    /**
     * Hands displayArea to the cover as its new target. With animation off the mask jumps there;
     * otherwise it animates from the cover's current start rect.
     */
    public void updateCover() {
        CoverView coverView = this.coverView;
        if (coverView != null) {
            coverView.setTargetRect(displayArea.left, displayArea.top, displayArea.right, displayArea.bottom);
            coverView.requestLayout();
        }
    }

    /**
     * True between updateDisplayArea changing the area and refreshDisplayArea syncing
     * lastDisplayArea.
     */
    public boolean hasDisplayAreaChanged() {
        return !lastDisplayArea.equals(displayArea);
    }

    /**
     * Does nothing until a preview view exists. The texture rect is recomputed on every call, but
     * the preview relayout and the callback happen only when lastDisplayArea differs. The callback
     * gets fresh copies, and syncing lastDisplayArea afterwards stops a repeated call from
     * notifying twice.
     */
    public void refreshDisplayArea() {
        if (previewView == null) {
            return;
        }
        updateTextureRect();
        Rect newDisplayArea = new Rect(displayArea);
        Rect oldDisplayArea = new Rect(lastDisplayArea);
        if (!oldDisplayArea.equals(newDisplayArea)) {
            if (previewView != null) {
                previewView.requestLayout();
            }
            if (cameraLayoutCallback != null) {
                cameraLayoutCallback.onDisplayAreaChanged(this, newDisplayArea, oldDisplayArea);
            }
            lastDisplayArea.set(newDisplayArea);
        }
    }

    public void showCover() {
        if (coverView != null) {
            coverView.showCover();
        }
    }

    public void hideCover() {
        if (coverView != null) {
            coverView.hideCover();
        }
    }

    @AnyThread
    public boolean isFpsDebugging() {
        return fpsEnabled || fpsLogEnabled;
    }

    /**
     * Returns the internal Rect itself; modifying it changes what onLayout and the cover use.
     */
    @NonNull
    public Rect getDisplayArea() {
        return displayArea;
    }

    public Point getDisplayAreaCenter() {
        return new Point(displayArea.centerX(), displayArea.centerY());
    }

    public int getDisplayAreaHeight() {
        return displayArea.height();
    }

    public int getDisplayAreaWidth() {
        return displayArea.width();
    }

    /**
     * Returns the shared rectOnSurface, which the next call overwrites.
     */
    @AnyThread
    public RectF getDisplayRectOnSurface() {
        return computeRectOnSurface(enableCropOutputTexture);
    }

    /**
     * Distance from the display area's bottom edge to the bottom of this view.
     */
    public int getMarginBottomOfDisplayArea() {
        return getHeight() - displayArea.bottom;
    }

    public int getMarginTopOfDisplayArea() {
        return displayArea.top;
    }

    @Nullable
    public View getPreviewView() {
        return previewView;
    }

    /**
     * Returns the live field, which updateTextureRect overwrites through set().
     */
    public Rect getTextureRect() {
        return textureRect;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode() && coverView == null) {
            // The cover is created on the first attach and only outside edit mode, so the
            // cover-dependent methods do nothing until then. Added last, it draws above the
            // preview view.
            coverView = new CoverView(getContext(), coverColor, coverBackgroundColor, coverIconRes, coverIconWidth, coverIconHeight, coverAnimInterpolatorRes, coverAnimDuration);
            // The match-parent params are only nominal; onMeasure and onLayout size every
            // non-preview child to the full layout anyway.
            LayoutParams lp = generateDefaultLayoutParams();
            lp.height = LayoutParams.MATCH_PARENT;
            lp.width = LayoutParams.MATCH_PARENT;
            addView(coverView, lp);
        }
    }

    /**
     * Like the gesture overrides below, forwards straight to cameraLayoutCallback, so the callback
     * must be set before touch events arrive.
     */
    @Override
    public void onCancel(PointF downAt, MotionEvent down) {
        cameraLayoutCallback.onCancel2(downAt, down);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reports only when auto-correction is on, a callback exists and the new orientation
        // differs from the stored one. The stored value is not updated here, so it stays unchanged
        // until setActivityOrientation is called.
        if (enableAutoCorrectPreviewOrientation && cameraLayoutCallback != null && activityOrientation != newConfig.orientation) {
            cameraLayoutCallback.onOrientationChanged2(newConfig.orientation);
        }
    }

    @Override
    public boolean onDoubleTap(MotionEvent downAt1, MotionEvent liftAt1, MotionEvent downAt2) {
        return cameraLayoutCallback.onDoubleTap2(downAt1, liftAt1, downAt2);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return cameraLayoutCallback.onDown2(e);
    }

    /**
     * Only in edit mode. setColor with a value whose top byte is zero would be transparent, so
     * setAlpha(255) makes the fill opaque.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode()) {
            editModePaint.setStyle(Paint.Style.FILL);
            editModePaint.setColor(0xAAAAAA);
            editModePaint.setAlpha(255);
            canvas.drawRect(displayArea, editModePaint);
        }
    }

    @Override
    public boolean onFling(MotionEvent firstDown, MotionEvent lastUp, float velocityX, float velocityY) {
        return cameraLayoutCallback.onFling2(firstDown, lastUp, velocityX, velocityY);
    }

    @Override
    public boolean onFlingFromBottomToTop(MotionEvent firstDown, MotionEvent lastUp, float velocityX, float velocityY) {
        return cameraLayoutCallback.onFlingFromBottomToTop2(firstDown, lastUp, velocityX, velocityY);
    }

    @Override
    public boolean onFlingFromLeftToRight(MotionEvent firstDown, MotionEvent lastUp, float velocityX, float velocityY) {
        return cameraLayoutCallback.onFlingFromLeftToRight2(firstDown, lastUp, velocityX, velocityY);
    }

    @Override
    public boolean onFlingFromRightToLeft(MotionEvent firstDown, MotionEvent lastUp, float velocityX, float velocityY) {
        return cameraLayoutCallback.onFlingFromRightToLeft2(firstDown, lastUp, velocityX, velocityY);
    }

    @Override
    public boolean onFlingFromTopToBottom(MotionEvent firstDown, MotionEvent lastUp, float velocityX, float velocityY) {
        return cameraLayoutCallback.onFlingFromTopToBottom2(firstDown, lastUp, velocityX, velocityY);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The preview keeps its previous position while displayArea is empty, and is not
        // positioned in edit mode.
        if (previewView != null && !isInEditMode()) {
            if (!displayArea.isEmpty()) {
                previewView.layout(displayArea.left, displayArea.top, displayArea.right, displayArea.bottom);
            }
        }
        // 其余子View铺满整个布局
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if (view != previewView) {
                view.layout(0, 0, getWidth(), getHeight());
            }
        }
    }

    @Override
    public boolean onLongPress(MotionEvent event) {
        return cameraLayoutCallback.onLongPress2(event);
    }

    @Override
    public boolean onLongPressUp(MotionEvent event) {
        return cameraLayoutCallback.onLongPressUp2(event);
    }

    @Override
    public boolean onMajorFingerDown(MotionEvent down) {
        return cameraLayoutCallback.onMajorFingerDown(down);
    }

    @Override
    public boolean onMajorFingerUp(MotionEvent down) {
        return cameraLayoutCallback.onMajorFingerUp2(down);
    }

    @Override
    public boolean onMajorScroll(MotionEvent downAt, MotionEvent lastUp, float distanceX, float distanceY) {
        return cameraLayoutCallback.onMajorScroll2(downAt, lastUp, distanceX, distanceY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes whatever the mode, so wrap_content also fills the available size.
        // Each child, including the preview, is measured at full size even though onLayout places
        // the preview at displayArea.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            view.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }

        setMeasuredDimension(w, h);
    }

    @Override
    public boolean onMinorFingerDown(MotionEvent down) {
        return cameraLayoutCallback.onMinorFingerDown2(down);
    }

    @Override
    public boolean onMinorFingerUp(MotionEvent down) {
        return cameraLayoutCallback.onMinorFingerUp2(down);
    }

    @Override
    public boolean onPinch(MTGestureDetector detector) {
        return cameraLayoutCallback.onPinch2(detector);
    }

    @Override
    public boolean onPinchBegin(MTGestureDetector detector) {
        return cameraLayoutCallback.onPinchBegin2(detector);
    }

    @Override
    public void onPinchEnd(MTGestureDetector detector) {
        cameraLayoutCallback.onPinchEnd2(detector);
    }

    @Override
    public boolean onScroll(MotionEvent downAt, MotionEvent lastAt, float distanceX, float distanceY) {
        return cameraLayoutCallback.onScroll2(downAt, lastAt, distanceX, distanceY);
    }

    @Override
    public void onShowPress(MotionEvent e) {
        cameraLayoutCallback.onShowPress2(e);
    }

    @Override
    public void onSingleTap(MotionEvent downAt, MotionEvent lastUp) {
        // Coordinates are truncated to int. Rect.contains includes the left and top edges but
        // excludes the right and bottom, so a tap at x == displayArea.right counts as outside.
        final int downX = (int) downAt.getX();
        final int downY = (int) downAt.getY();

        // 告知点击位置是否落在显示区域内.
        cameraLayoutCallback.onSingleTapInDisplayArea(downAt, lastUp, displayArea.contains(downX, downY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Starting lastDisplayArea at the full bounds means that, if updateDisplayArea changes the
        // area, it replaces this with the previous displayArea.
        lastDisplayArea.set(0, 0, w, h);
        previewRect.set(0, 0, w, h);

        updateAreas(w, h, oldw, oldh);
        final int minValue = Math.min(w, h);
        final int maxValue = Math.max(w, h);

        // 每次尺寸变化都更新FULL_SCREEN的长短边.
        MTCamera.AspectRatio.FULL_SCREEN.setShortSide(minValue);
        MTCamera.AspectRatio.FULL_SCREEN.setLongSide(maxValue);
        // The cover target moves only when the display area changed; the texture rect follows only
        // while the camera is open.
        if (updateDisplayArea()) {
            updateCover();
        }
        if (cameraOpened) {
            refreshDisplayArea();
        }
    }

    @Override
    public boolean onTap(MotionEvent downAt, MotionEvent lastUp) {
        return cameraLayoutCallback.onTap2(downAt, lastUp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Uses |= rather than ||, so both detectors and the callback always see every event, even
        // after one has consumed it; the result is true if any of them returned true.
        boolean superHandled = gestureDetector.onTouchEvent(event);
        if (extraGestureDetector != null) {
            superHandled |= extraGestureDetector.onTouchEvent(event);
        }
        superHandled |= cameraLayoutCallback.onTouch(event);
        return superHandled;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Any SurfaceView or TextureView child becomes the preview view, including ones inflated
        // from XML; the last one added wins.
        if (child instanceof SurfaceView || child instanceof TextureView) {
            previewView = child;
        }
    }

    public void setActivityOrientation(int orientation) {
        this.activityOrientation = orientation;
    }

    public void setAnimEnabled(boolean enableAnim) {
        if (coverView != null) {
            coverView.setAnimationEnabled(enableAnim);
        }
    }

    public void setCameraLayoutCallback(CameraLayoutCallback cameraLayoutCallback) {
        this.cameraLayoutCallback = cameraLayoutCallback;
    }

    public void setCameraOpened(boolean opened) {
        this.cameraOpened = opened;
    }

    public void setEnableAutoCorrectPreviewOrientation(boolean enable) {
        this.enableAutoCorrectPreviewOrientation = enable;
    }

    public void setEnableCropOutputTexture(boolean enableCropOutputTexture) {
        this.enableCropOutputTexture = enableCropOutputTexture;
    }

    public void setExtraGestureDetector(MTGestureDetector extraGestureDetector) {
        this.extraGestureDetector = extraGestureDetector;
    }

    /**
     * Logs whenever either flag is on, but stores the value and redraws the cover only while
     * fpsEnabled is set and the value changed. postInvalidate allows calls from threads other than
     * the UI thread. Values received while fpsEnabled is off are not kept.
     */
    @AnyThread
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void setFps(long fps) {
        if (fpsLogEnabled || fpsEnabled) {
            LogUtil.error(TAG, "outFps updateFps:" + fps + " currTime:" + System.currentTimeMillis());
        }
        if (fpsEnabled) {
            if (outputFps == fps) {
                return;
            }
            outputFps = fps;
            if (coverView != null) {
                coverView.postInvalidate();
            }
        }
    }

    public void setFpsEnabled(boolean fpsEnabled) {
        this.fpsEnabled = fpsEnabled;
    }

    public void setFpsLogEnabled(boolean enabled) {
        this.fpsLogEnabled = enabled;
    }

    @AnyThread
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void setInputFps(long fps) {
        if (fpsLogEnabled || fpsEnabled) {
            LogUtil.error(TAG, "input updateFps:" + fps + " currTime:" + System.currentTimeMillis());
        }
        if (fpsEnabled) {
            if (inputFps == fps) {
                return;
            }
            inputFps = fps;
            if (coverView != null) {
                coverView.postInvalidate();
            }
        }
    }

    /**
     * CoverView reads this flag when constructed and in showCover; hideCover and animation start
     * ignore it.
     */
    public void setPreviewCoverEnabled(boolean enabled) {
        this.previewCoverEnabled = enabled;
    }

    /**
     * None of these setters recompute anything; the new value takes effect on the next
     * updateDisplayArea or updateTextureRect.
     */
    public void setPreviewParams(MTCamera.o previewParams) {
        this.previewParams = previewParams;
    }

    public void setPreviewSize(MTCamera.p previewSize) {
        this.previewSize = previewSize;
    }

    /**
     * Receives layout geometry changes and every gesture this layout detects.
     */
    public interface CameraLayoutCallback {
        void onCancel2(PointF point, MotionEvent event);

        /**
         * inRect tells whether the first down point lies inside the display area.
         */
        void onSingleTapInDisplayArea(MotionEvent firstDown, MotionEvent firstUp, boolean inRect);

        /**
         * 布局尺寸变化.
         *
         * @param rect  新尺寸
         * @param rect2 旧尺寸
         */
        void onLayoutRectChanged(MTCameraLayout layout, Rect rect, Rect rect2);

        /**
         * 不经过DisplayArea剪切,所以使用Layout去响应不关乎Camera的Touch事件
         *
         * @param event
         */
        boolean onTouch(MotionEvent event);

        boolean onTap2(MotionEvent firstDown, MotionEvent firstUp);

        boolean onDoubleTap2(MotionEvent firstDown, MotionEvent firstUp, MotionEvent secondDown);

        boolean onScroll2(MotionEvent firstDown, MotionEvent capturedDown, float x, float y);

        boolean onPinchBegin2(MTGestureDetector detector);

        void onOrientationChanged2(int orientation);

        /**
         * Sent by refreshDisplayArea with copies of the rects.
         */
        void onDisplayAreaChanged(MTCameraLayout layout, Rect displayRect, Rect previousRect);

        boolean onDown2(MotionEvent e);

        boolean onMajorScroll2(MotionEvent firstDown, MotionEvent capturedDown, float x, float y);

        boolean onPinch2(MTGestureDetector detector);

        void onShowPress2(MotionEvent e);

        /**
         * Sent by updateDisplayArea with the layout's own displayArea and lastDisplayArea objects,
         * not copies.
         */
        void onDisplayRectUpdated(MTCameraLayout layout, Rect newRect, Rect oldRect);

        void onPinchEnd2(MTGestureDetector detector);

        boolean onFling2(MotionEvent firstDown, MotionEvent lastUp, float velocityX, float velocityY);

        boolean onMajorFingerUp2(MotionEvent e);

        boolean onFlingFromLeftToRight2(MotionEvent firstDown, MotionEvent lastUp, float velocityX, float velocityY);

        boolean onMinorFingerDown2(MotionEvent e);

        boolean onFlingFromRightToLeft2(MotionEvent firstDown, MotionEvent lastUp, float velocityX, float velocityY);

        boolean onMinorFingerUp2(MotionEvent e);

        boolean onFlingFromTopToBottom2(MotionEvent firstDown, MotionEvent lastUp, float velocityX, float velocityY);

        boolean onLongPress2(MotionEvent event);

        boolean onFlingFromBottomToTop2(MotionEvent firstDown, MotionEvent lastUp, float velocityX, float velocityY);

        boolean onLongPressUp2(MotionEvent event);

        @Keep
        boolean onMajorFingerDown(MotionEvent firstDown);
    }

    /**
     * 遮盖显示区域之外部分的View,显示区域变化时可带动画.
     */
    class CoverView extends View implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
        /**
         * Runs from 0 to 1 and drives the mask rect. A duration of 0 means animation is off:
         * setTargetRect checks for 0 to decide between jumping and animating.
         */
        private final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        /**
         * startRect is where an animation begins, targetRect where it ends and currentRect the
         * value drawn; onAnimationEnd makes the target the next start.
         */
        private Rect targetRect = new Rect();
        private Rect startRect = new Rect();
        private Rect currentRect = new Rect();
        private Drawable icon;
        private Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int maskColor;
        private int animDuration;
        private int backgroundColor;
        private int iconWidth;
        private int iconHeight;
        /**
         * coverShown records whether showCover was called last; hideOnAnimEnd asks onAnimationEnd
         * to clear the cover.
         */
        private boolean coverShown;
        private boolean hideOnAnimEnd;

        public CoverView(Context context, @ColorInt int maskColor, @ColorInt int backgroundColor, @DrawableRes int iconRes, @Px int iconWidth, @Px int iconHeight, @InterpolatorRes int interpolatorRes, int animDuration) {
            super(context, null);
            // With willNotDraw set, onDraw is not called until setTargetRect clears the flag.
            setWillNotDraw(true);
            this.maskColor = maskColor;
            this.animDuration = animDuration;
            this.backgroundColor = backgroundColor;
            setBackgroundColor(!previewCoverEnabled ? 0 : backgroundColor);
            Interpolator interpolator = interpolatorRes != 0 ? AnimationUtils.loadInterpolator(context, interpolatorRes) : null;
            if (interpolator != null) {
                animator.setInterpolator(interpolator);
            }
            // Starts with animation off whatever animDuration is; setAnimationEnabled(true)
            // applies the configured duration.
            animator.setDuration(0);
            animator.addListener(this);
            animator.addUpdateListener(this);
            this.iconWidth = iconWidth;
            this.iconHeight = iconHeight;
            // An icon id of 0 or a missing resource throws NotFoundException and leaves icon null,
            // so no icon is drawn.
            try {
                icon = getResources().getDrawable(iconRes);
                if (icon != null) {
                    icon.setVisible(previewCoverEnabled, false);
                }
            } catch (Resources.NotFoundException ignore) {
            }
        }

        private void showCover() {
            LogUtil.debug(TAG, "Show preview cover.");
            // Clears any pending hide so a running animation does not clear the cover when it
            // ends. Background and icon are restored only while previewCoverEnabled is set.
            hideOnAnimEnd = false;
            coverShown = true;
            if (previewCoverEnabled) {
                setBackgroundColor(backgroundColor);
                if (icon != null) {
                    icon.setVisible(true, false);
                }
                invalidate();
            }
        }

        private void setTargetRect(int left, int top, int right, int bottom) {
            setWillNotDraw(false);
            targetRect.set(left, top, right, bottom);
            // Without animation, the rects jump to the target and the icon is centered on it.
            // Halving rounds down, so a 25-pixel-wide icon gets bounds 24 pixels wide.
            if (animator.getDuration() == 0) {
                currentRect.set(targetRect);
                startRect.set(targetRect);

                if (icon != null) {
                    int centerX = currentRect.centerX();
                    int centerY = currentRect.centerY();
                    int width = iconWidth != 0 ? iconWidth : icon.getIntrinsicWidth();
                    int heigh = iconHeight != 0 ? iconHeight : icon.getIntrinsicHeight();
                    icon.setBounds(centerX - width / 2, centerY - heigh / 2, centerX + width / 2, centerY + heigh / 2);
                }
            } else {
                animator.start();
            }

        }

        private void setAnimationEnabled(boolean enable) {
            animator.setDuration(enable ? animDuration : 0);
        }

        /**
         * While the animator runs, hiding is deferred to onAnimationEnd so the animation is not
         * cut off.
         */
        private void hideCover() {
            if (!animator.isRunning()) {
                LogUtil.debug(TAG, "Hide preview cover.");
                setBackgroundColor(0);
                if (icon != null) {
                    icon.setVisible(false, false);
                }
                coverShown = false;
                invalidate();
            } else {
                LogUtil.debug(TAG, "Hide preview cover on anim end.");
                hideOnAnimEnd = true;
            }
        }

        /**
         * Sets all three rects without redrawing or moving the icon, so the change appears on the
         * next draw.
         */
        public void resetRects(Rect rect) {
            currentRect.set(rect);
            startRect.set(rect);
            targetRect.set(rect);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Snaps to the target and makes it the start for the next animation, then finishes a
            // deferred hide if one was requested.
            startRect.set(targetRect);
            currentRect.set(targetRect);
            if (icon != null && hideOnAnimEnd) {
                icon.setVisible(false, false);
            }
            if (hideOnAnimEnd) {
                setBackgroundColor(0);
            }
            invalidate();
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationStart(Animator animation) {
            // The cover is made visible for the whole animation; if it was hidden before, it is
            // scheduled to hide again when the animation ends.
            if (icon != null) {
                icon.setVisible(true, false);
            }
            setBackgroundColor(backgroundColor);
            invalidate();
            if (!coverShown) {
                hideOnAnimEnd = true;
            }
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Each edge moves linearly from start to target and is truncated to int. Example: left
            // going from 0 to 100 at fraction 0.25 gives 25. The icon level follows the fraction
            // over the Drawable range 0 to 10000.
            float fraction = (float) animation.getAnimatedValue();
            int v1 = targetRect.left - startRect.left;
            int v2 = targetRect.right - startRect.right;
            int v3 = targetRect.top - startRect.top;
            int v4 = targetRect.bottom - startRect.bottom;

            currentRect.left = (int) ((startRect.left + v1 * fraction));
            currentRect.right = (int) (startRect.right + v2 * fraction);
            currentRect.top = (int) (startRect.top + fraction * v3);
            currentRect.bottom = (int) (startRect.bottom + fraction * v4);

            if (icon != null) {
                icon.setLevel((int) (10000 * fraction));
                int centerX = currentRect.centerX();
                int centerY = currentRect.centerY();
                int width = iconWidth != 0 ? iconWidth : icon.getIntrinsicWidth();
                int heigh = iconHeight != 0 ? iconHeight : icon.getIntrinsicHeight();
                icon.setBounds(centerX - width / 2, centerY - heigh / 2, centerX + width / 2, centerY + heigh / 2);
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The color is reset on every draw because the FPS text below switches the same paint
            // to red.
            maskPaint.setColor(maskColor);
            int w = getWidth();
            int h = getHeight();

            if (icon != null) {
                if (icon.isVisible()) {
                    icon.draw(canvas);
                }
            }

            // Four rectangles mask everything outside currentRect: above, below, left and right.
            // The corners are painted twice with the same paint.
            canvas.drawRect(0, 0, w, currentRect.top, maskPaint);
            canvas.drawRect(0, currentRect.bottom, w, h, maskPaint);
            canvas.drawRect(0, 0, currentRect.left, h, maskPaint);
            canvas.drawRect(currentRect.right, 0, w, h, maskPaint);

            // Two lines of text at the top-left of the unmasked area, 35 pixels apart, matching
            // the text size.
            if (fpsEnabled) {
                maskPaint.setColor(Color.RED);
                maskPaint.setTextSize(35);
                canvas.drawText("Input FPS: " + inputFps, currentRect.left, currentRect.top + 35, maskPaint);
                canvas.drawText("Output FPS: " + outputFps, currentRect.left, currentRect.top + 70, maskPaint);
            }
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Every resize turns animation off, so later target changes jump until
            // setAnimationEnabled(true) is called again.
            animator.setDuration(0);

            // Empty rects are seeded with the full size, so the mask covers nothing until a target
            // is set.
            if (startRect.isEmpty()) {
                startRect.set(0, 0, w, h);
            }

            if (currentRect.isEmpty()) {
                currentRect.set(0, 0, w, h);
            }
        }
    }
}
