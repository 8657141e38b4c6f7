/*
 * Shows a bitmap behind a fixed crop frame and lets the user drag it with one finger and
 * pinch-zoom it with two, then animates it back so it covers the frame again. onSizeChanged lays
 * out the frame from padding and aspect ratio and calls fitBitmapToView, which scales the bitmap
 * to cover the view width and the frame height and centres it; setBitmap does the same once layout
 * has happened. Touch events rebuild bitmapMatrix from the snapshot in savedMatrix, and on release
 * adjustBitmapToCropRect works out a corrective scale and shift and hands them to startAnimation.
 * onDraw interpolates from animStartMatrix while animating, then dims everything outside cropPath
 * and strokes the frame border.
 */
package com.renvozo.library.account.photocrop.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import unnamed.BitmapUtils;
import unnamed.R;

public class AccountSdkPhotoCropView extends View {

    /**
     * Size in pixels from the last onSizeChanged; both stay 0 before the first layout, which is
     * why setBitmap waits for layoutReady before fitting.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * DRAG follows one pointer from touchDownPoint, ZOOM scales about pinchCenter, and DEFAULT
     * makes ACTION_MOVE do nothing.
     */
    private static final int STATE_DEFAULT = 0;
    private static final int STATE_DRAG = 1;
    private static final int STATE_ZOOM = 2;

    private int touchMode = STATE_DEFAULT;

    /**
     * Where the first pointer went down; a drag translates savedMatrix by the total offset from
     * this point.
     */
    private PointF touchDownPoint = new PointF();
    private PointF pinchCenter = new PointF();
    /**
     * Pointer spacing when the second finger landed; the pinch factor is the current spacing
     * divided by this, so 200 px grown to 300 px gives 1.5.
     */
    private float pinchStartDistance = 1.0f;

    private Bitmap bitmap;
    /**
     * Set by onSizeChanged; before it, viewWidth, viewHeight and cropRect are unset, so setBitmap
     * skips fitting.
     */
    private boolean layoutReady = false;
    /**
     * Read back from bitmapMatrix by refreshBitmapState: the translation is the bitmap's on-screen
     * top-left, and the scaled sizes are the bitmap size times bitmapScale. bitmapLeft and
     * bitmapTop are where the scaled bitmap would sit if centred in the view, not its actual
     * position.
     */
    private float bitmapTranslateX;
    private float bitmapTranslateY;
    private float bitmapScaledWidth;
    private float bitmapScaledHeight;
    private float bitmapLeft;
    private float bitmapTop;

    /**
     * Scratch buffer for Matrix.getValues, shared by refreshBitmapState and
     * adjustBitmapToCropRect.
     */
    private float [] matrixValues = new float[9];
    /**
     * bitmapMatrix is the live transform and, during an animation, already the end state;
     * savedMatrix snapshots it at each pointer-down so each move is applied to a fixed start
     * instead of piling onto the previous frame.
     */
    private Matrix bitmapMatrix = new Matrix();
    private Matrix savedMatrix = new Matrix();

    private PointF viewCenter = new PointF();
    /**
     * Bitmap centre on screen at release; the animation scales about this point.
     */
    private PointF animPivot = new PointF();

    /**
     * bitmapScale is the x scale read back from bitmapMatrix; fitScale is the cover scale chosen
     * by fitBitmapToView.
     */
    private float bitmapScale = 1.0f;
    private float fitScale;

    private final int maxScaleFactor = 3; //最大放大倍数 3
    /**
     * Reset by fitBitmapToView to the fit scale times maxScaleFactor, so a fit scale of 0.5 allows
     * zooming to 1.5; releasing above that animates back down.
     */
    private float maxScale = 1.0f; //最大放大尺寸

    /**
     * animating selects the interpolated draw path; animationLocked makes onTouchEvent refuse
     * input. stopAnimation clears both.
     */
    private boolean animating = false;
    /**
     * animStartMatrix is the transform when the animation began; animMatrix is rebuilt from it on
     * every frame.
     */
    private Matrix animStartMatrix = new Matrix();
    private Matrix animMatrix = new Matrix();

    /**
     * Rates per millisecond: the total shift divided by animDuration, so elapsed time times rate
     * reaches the full shift at the end.
     */
    private float animVelocityX;    //x方向速度
    private float animVelocityY;    //y方向速度
    /**
     * Holds 1 to mean no scale change; otherwise (scale - 1) / animDuration, e.g. a scale of 1.3
     * over 130 ms gives 0.3 / 130 per ms.
     */
    private float animScaleVelocity;//缩放速度

    private long animStartTime = -1;

    /**
     * Animation length in milliseconds.
     */
    private long animDuration = 130;
    private boolean animationLocked = false;

    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int borderWidth = 2; //裁剪框边框宽度

    private int cropPadding = 0; //裁剪框左右边距
    private float cropRadius = 0; //裁剪框圆角
    private int maskColor = 0; //裁剪框外部区域颜色
    private float cropRatio = 1; //裁剪框宽高比

    /**
     * Rounded outline of cropRect; onDraw clips it out so the mask only covers the area outside
     * the frame.
     */
    private Path cropPath = new Path();
    private RectF cropRect = new RectF(); //裁剪区域

	public AccountSdkPhotoCropView(Context context) {
		super(context);
        // Without attributes every crop setting keeps its field default, giving a square frame.
        initAttributes(context, null);
	}

    public AccountSdkPhotoCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    /**
     * Fits the bitmap at once when the view has been sized; otherwise onSizeChanged fits it later.
     */
    public void setBitmap(Bitmap bitmap) {
	    this.bitmap = bitmap;
	    if (BitmapUtils.isBitmapValid(this.bitmap)
                && layoutReady) {
            fitBitmapToView();
        }
    }

    /**
     * Reads the crop settings from XML when attributes are given, then sets up the border paint.
     * Absent attributes fall back to the defaults passed to each getter, not to the field
     * initialisers, so a missing border width becomes 0.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AccountSdkPhotoCropView);

            cropPadding = typedArray.getDimensionPixelOffset(R.styleable.AccountSdkPhotoCropView_account_crop_padding, 0);
            borderWidth = typedArray.getDimensionPixelOffset(R.styleable.AccountSdkPhotoCropView_account_crop_width, 0);
            maskColor = typedArray.getColor(R.styleable.AccountSdkPhotoCropView_account_crop_color, Color.parseColor("#99000000"));
            cropRadius = typedArray.getDimensionPixelOffset(R.styleable.AccountSdkPhotoCropView_account_crop_radius, 0);

            // Width and height are used only for their ratio, and each defaults to 1 pixel. For
            // example 300 by 200 gives 1.5, so the frame height is two thirds of its width.
            float ratioWidth = typedArray.getDimensionPixelOffset(R.styleable.AccountSdkPhotoCropView_account_crop_rect_width, 1) * 1.0f;
            float ratioHeight = typedArray.getDimensionPixelOffset(R.styleable.AccountSdkPhotoCropView_account_crop_rect_height, 1);

            cropRatio = ratioWidth / ratioHeight;
            // Recycled after the last read; nothing may be read from typedArray after this.
            typedArray.recycle();
        }

        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);

        // The layer type is set only on API levels above 10, and any exception from it is printed
        // and otherwise ignored.
        try {
            if (Build.VERSION.SDK_INT > 10) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Resets the matrix to a cover fit. The scale is the larger of view width over bitmap width
     * and frame height over bitmap height (view height before the frame is laid out). E.g. a view
     * 1080 wide, a frame 1080 tall and a 2000x1000 bitmap give 0.54 and 1.08, so 1.08 is used: the
     * bitmap becomes 2160x1080 and its left edge sits at 540 - 1080 = -540.
     */
    private void fitBitmapToView() {
	    if (!BitmapUtils.isBitmapValid(bitmap)) {
	        return;
        }

        bitmapMatrix.reset();

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        float widthScale = viewWidth * 1.0f / bitmapWidth;
        float heightScale = viewHeight * 1.0f / bitmapHeight;

        if (cropRect != null && cropRect.height() > 0) {
            heightScale = cropRect.height() * 1.0f / bitmapHeight;
        }

        float newScale = Math.max(widthScale, heightScale);
        // The zoom limit is rebased on every fit, so a new bitmap or size gets a new limit.
        maxScale = newScale * maxScaleFactor;

        viewCenter.set(viewWidth / 2, viewHeight / 2);

        fitScale = newScale;
        bitmapMatrix.postScale(newScale, newScale);

        bitmapScaledWidth = bitmap.getWidth() * newScale;
        bitmapScaledHeight = bitmap.getHeight() * newScale;

        // The view half-size uses integer division, so an odd width drops half a pixel from the
        // centre.
        bitmapLeft = viewWidth / 2 - bitmapScaledWidth / 2;
        bitmapTop = viewHeight / 2 - bitmapScaledHeight / 2;

        bitmapMatrix.postTranslate(bitmapLeft, bitmapTop);
        postInvalidate();
    }

    /**
     * Reads translation and x scale back from bitmapMatrix and recomputes the scaled size. Taking
     * only MSCALE_X relies on every scale being uniform, which holds for the postScale calls in
     * this class.
     */
    private void refreshBitmapState() {
	    if (!BitmapUtils.isBitmapValid(bitmap)) {
	        return;
        }

	    bitmapMatrix.getValues(matrixValues);

	    bitmapTranslateX = matrixValues[Matrix.MTRANS_X];
	    bitmapTranslateY = matrixValues[Matrix.MTRANS_Y];

	    bitmapScale = matrixValues[Matrix.MSCALE_X];
	    bitmapScaledWidth = bitmap.getWidth() * bitmapScale;
        bitmapScaledHeight = bitmap.getHeight() * bitmapScale;

        bitmapLeft = viewWidth / 2 - bitmapScaledWidth / 2;
        bitmapTop = viewHeight / 2 - bitmapScaledHeight / 2;

    }

    /**
     * Lays out the crop frame: the full width minus padding on each side, height from the ratio,
     * centred vertically. E.g. width 1080, padding 40 and ratio 1.5 give a frame 1000 wide and
     * about 666.7 tall, with its top at h / 2 - 333.3.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        layoutReady = true;

        viewWidth = w;
        viewHeight = h;

        float cropHeight = (viewWidth - 2 * cropPadding) / cropRatio;

        cropRect.left = cropPadding;
        cropRect.top = h / 2 - cropHeight / 2;
        cropRect.right = w - cropPadding;
        cropRect.bottom = cropRect.top + cropHeight;

        cropPath.reset();
        cropPath.addRoundRect(cropRect, cropRadius, cropRadius, Path.Direction.CCW);
        // Refitting discards any drag or zoom the user made, and does nothing until a bitmap is
        // set.
        fitBitmapToView();

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning false while the animation runs means the view does not take the gesture.
        if (animationLocked) {
            return false;
        }

        // Handle touch events here...
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // A new gesture snapshots the matrix; moves are then measured against this snapshot.
            case MotionEvent.ACTION_DOWN:
                touchMode = STATE_DRAG;
                savedMatrix.set(bitmapMatrix);
                touchDownPoint.set(event.getX(), event.getY());
                break;
            // A second finger restarts from the current matrix in zoom mode, recording the spacing
            // and midpoint so the pinch scales about the point between the fingers.
            case MotionEvent.ACTION_POINTER_DOWN:
                touchMode = STATE_ZOOM;
                savedMatrix.set(bitmapMatrix);
                pinchStartDistance = calcPointerDistance(event);
                calcMidPoint(pinchCenter, event);
                break;
            // Lifting any finger ends the gesture: with two fingers down, lifting one stops both
            // drag and zoom until the next ACTION_DOWN. Every end runs the snap-back check, which
            // may lock touch for the animation.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = STATE_DEFAULT;
                adjustBitmapToCropRect();
                break;
            // The pinch pivot is the midpoint recorded at pointer-down and is not updated as the
            // fingers move.
            case MotionEvent.ACTION_MOVE:
                if (touchMode == STATE_DRAG) {
                    bitmapMatrix.set(savedMatrix);
                    bitmapMatrix.postTranslate(event.getX() - touchDownPoint.x, event.getY() - touchDownPoint.y);
                } else if (touchMode == STATE_ZOOM) {
                    float newScale = calcPointerDistance(event) / pinchStartDistance;
                    bitmapMatrix.set(savedMatrix);
                    bitmapMatrix.postScale(newScale, newScale, pinchCenter.x, pinchCenter.y);
                }
                break;
            default:
                break;
        }

        // Redraws after every event, including ignored ones; this also starts the frames of an
        // animation begun on release.
        postInvalidate();

        return true;
    }

    /**
     * Distance between pointers 0 and 1. If reading pointer 1 throws, 1 is returned, which leaves
     * a later pinch factor equal to the raw spacing.
     */
    private float calcPointerDistance(MotionEvent event) {
        try {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        } catch (Exception e) {
            return 1.0f;
        }
    }

    /**
     * Writes the midpoint of pointers 0 and 1 into point; on failure point keeps its previous
     * value.
     */
    private void calcMidPoint(PointF point, MotionEvent event) {
        try {
            float x = event.getX(0) + event.getX(1);
            float y = event.getY(0) + event.getY(1);
            point.set(x / 2, y / 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Commits the end state to bitmapMatrix at once (scale about the pivot, then shift) and
     * records the start matrix and the per-millisecond rates, so drawing can interpolate while the
     * getters already report the target. E.g. deltaX 65 over 130 ms gives 0.5 px per ms. It does
     * not request a redraw itself, and touch stays locked until the animation ends.
     */
    private void startAnimation(float deltaX, float deltaY, float scale, float pivotX, float pivotY) {
        if (deltaX == 0 && deltaY == 0 && scale == 1) {
            //Don't need animation if already at target position.
            return;
        }

        //计算动画参数
        animVelocityX = deltaX / animDuration;
        animVelocityY = deltaY / animDuration;

        // 1 tells drawAnimatedBitmap to skip scaling.
        animScaleVelocity = 1;

        if (scale != 1) {
            animScaleVelocity = (scale - 1) / animDuration;
        }

        animStartMatrix.set(bitmapMatrix);

        animationLocked = true;
        animating = true;
        animStartTime = System.currentTimeMillis();

        bitmapMatrix.postScale(scale, scale, pivotX, pivotY);
        bitmapMatrix.postTranslate(deltaX, deltaY);
    }

    /**
     * bitmapMatrix already holds the end state, so clearing the flags and scratch matrices is all
     * that is needed to finish.
     */
    private void stopAnimation() {
        animating = false;
        animationLocked = false;
        animMatrix.reset();
        animStartMatrix.reset();
    }

    /**
     * On each frame, animMatrix is rebuilt from the start snapshot with the elapsed fraction of
     * scale and shift applied, and invalidate keeps frames coming; past animDuration the animation
     * stops and the final bitmapMatrix is drawn. E.g. 65 ms into a 1.3 scale over 130 ms gives 1 +
     * 65 * 0.3 / 130 = 1.15.
     */
    private void drawAnimatedBitmap(Canvas canvas) {
        if (animating) {
            animMatrix.set(animStartMatrix);

            long elapsedTime = System.currentTimeMillis() - animStartTime;

            if (elapsedTime > animDuration) {
                //动画执行完成
                stopAnimation();
                canvas.drawBitmap(bitmap, bitmapMatrix, null);
            } else {
                if (animScaleVelocity != 1) {
                    float targetScale = 1 + (elapsedTime * animScaleVelocity);
                    animMatrix.postScale(targetScale, targetScale, animPivot.x, animPivot.y);
                }
                float deltaX = elapsedTime * animVelocityX;
                float deltaY = elapsedTime * animVelocityY;
                animMatrix.postTranslate(deltaX, deltaY);
                canvas.drawBitmap(bitmap, animMatrix, null);
                invalidate();
            }
        } else {
            canvas.drawBitmap(bitmap, bitmapMatrix, null);
        }
    }

	/**
	 * Runs on release: scales back to maxScale if zoomed past it, scales up if the bitmap no
	 * longer covers the frame, otherwise shifts it to close gaps, and starts one animation that
	 * combines these. Gaps are measured from the frame's left and top: positive horizontalSpace is
	 * a gap on the left, and negative verticalSpace means the bitmap top is above the frame top.
	 */
	private void adjustBitmapToCropRect() {

        if (!BitmapUtils.isBitmapValid(bitmap)) {
            return;
        }

	    boolean startAnimation = false;
	    float targetScale = 1;

        // bitmapScale here is the value last read in onDraw. With maxScale 1.5 and bitmapScale 2.0
        // the target scale is 0.75.
        if (bitmapScale > maxScale) {
            startAnimation = true;
            //动画回退到最大尺寸
            targetScale = maxScale / bitmapScale;
        }

        refreshBitmapState();

        // Pivot is the bitmap's current centre on screen.
        animPivot.set(bitmapTranslateX + bitmapScaledWidth / 2,  bitmapTranslateY + bitmapScaledHeight / 2);

        float targetScaleTransX = 0;
        float targetScaleTransY = 0;

        // Simulates the scale-down about the pinch centre to find where the bitmap would end up;
        // the animation scales about animPivot instead, so the difference between the two centres
        // becomes an extra shift. All edge maths below uses these post-scale values.
        if (startAnimation) {
            Matrix matrix = new Matrix();
            matrix.set(bitmapMatrix);

            matrix.postScale(targetScale, targetScale, pinchCenter.x, pinchCenter.y);
            matrix.getValues(matrixValues);

            bitmapTranslateX = matrixValues[Matrix.MTRANS_X];
            bitmapTranslateY = matrixValues[Matrix.MTRANS_Y];

            bitmapScale = matrixValues[Matrix.MSCALE_X];
            bitmapScaledWidth = bitmap.getWidth() * bitmapScale;
            bitmapScaledHeight = bitmap.getHeight() * bitmapScale;

            bitmapLeft = viewWidth / 2 - bitmapScaledWidth / 2;
            bitmapTop = viewHeight / 2 - bitmapScaledHeight / 2;

            targetScaleTransX = (bitmapTranslateX + bitmapScaledWidth / 2) - animPivot.x;
            targetScaleTransY = (bitmapTranslateY + bitmapScaledHeight / 2) - animPivot.y;
        }

        float newCropLeft = cropRect.left;
        float newCropTop = cropRect.top;
        float newCropRight = cropRect.right;
        float newCropBottom = cropRect.bottom;

        float cropWidth = newCropRight - newCropLeft;
        float cropHeight = newCropBottom - newCropTop;

	    // Growth needed to cover the frame in the tighter direction. E.g. a 1000x667 frame over an
	    // 800x900 bitmap gives 1.25 and about 0.74, so 1.25.
	    float horizontalRatio = cropWidth * 1.0f / bitmapScaledWidth;
	    float verticalRatio = cropHeight * 1.0f / bitmapScaledHeight;

	    float scaleRatio = Math.max(horizontalRatio, verticalRatio);

	    // When the bitmap is too small, it is scaled up by that ratio about its centre and the
	    // centre is moved onto the frame centre.
	    if (scaleRatio > 1) {
	        //放大尺寸小于截图框尺寸
            startAnimation(cropRect.centerX() - animPivot.x, cropRect.centerY() - animPivot.y,
                    scaleRatio, animPivot.x, animPivot.y);
        } else {
	        //水平方向移动距离
	        float targetTransX = 0;
	        //垂直方向移动距离
	        float targetTransY = 0;

            // Right and bottom gaps are derived from these left and top gaps plus the scaled size.
            float horizontalSpace = bitmapTranslateX - newCropLeft;
            float verticalSpace = bitmapTranslateY - newCropTop;

	        if (horizontalSpace > 0) { //水平方向右移

                // A gap on the left closes by shifting left by the gap, so the left edges meet.
                if (verticalSpace < 0) {
                    //右移，上移
                    targetTransX = -horizontalSpace;

                    // v is how far the bitmap bottom lies below the frame top; if it falls short
                    // of the frame height, the bitmap moves down by the shortfall. E.g. a top 50
                    // above the frame, a scaled height of 600 and a frame 667 tall give v = 550,
                    // so it moves down 117.
                    float v = verticalSpace + bitmapScaledHeight;
                    float up = Math.max(cropHeight - v, 0);

                    if (bitmapScaledHeight < cropHeight) {
                        up = -(verticalSpace + (bitmapScaledHeight - cropHeight) / 2);
                    }

                    targetTransY = up;

                    if (bitmapScaledWidth < cropWidth) {
                        targetTransX = -(horizontalSpace + (bitmapScaledWidth - cropWidth) / 2);
                    }
                    startAnimation(targetScaleTransX + targetTransX, targetScaleTransY + targetTransY,
                            targetScale, animPivot.x, animPivot.y);
                } else {
                    //右移，下坠
                    targetTransX = -horizontalSpace;
                    // The top gap closes by moving up the same distance, so the top-left corners
                    // meet.
                    targetTransY = -verticalSpace;

                    if (bitmapScaledHeight < cropHeight) {
                        targetTransY = -(verticalSpace + (bitmapScaledHeight - cropHeight) / 2);
                    }

                    if (bitmapScaledWidth < cropWidth) {
                        targetTransX = -(horizontalSpace + (bitmapScaledWidth - cropWidth) / 2);
                    }

                    startAnimation(targetScaleTransX + targetTransX, targetScaleTransY + targetTransY,
                            targetScale, animPivot.x, animPivot.y);
                }

            } else {
	            if (verticalSpace < 0) {
                    //左移，上移
                    float l = horizontalSpace + bitmapScaledWidth;
                    // With no left gap, the right edge lies horizontalSpace plus the scaled width
                    // from the frame left; if that falls short of the frame width, the bitmap
                    // moves right by the difference, otherwise 0.
                    float right = Math.max(cropWidth - l, 0);
                    float v = verticalSpace + bitmapScaledHeight;
                    float up = Math.max(cropHeight - v, 0);

                    targetTransY = up;
                    targetTransX = right;

                    if (bitmapScaledHeight < cropHeight) {
                        targetTransY = -(verticalSpace + (bitmapScaledHeight - cropHeight) / 2);
                    }

                    if (bitmapScaledWidth < cropWidth) {
                        targetTransX = -(horizontalSpace + (bitmapScaledWidth - cropWidth) / 2);
                    }
                    startAnimation(targetScaleTransX + targetTransX, targetScaleTransY + targetTransY,
                            targetScale, animPivot.x, animPivot.y);
                } else {
                    //左移，下坠
                    float l = horizontalSpace + bitmapScaledWidth;
                    // The same right-edge check, combined with moving up by the top gap.
                    float right = Math.max(cropWidth - l, 0);
                    targetTransX = right;
                    targetTransY = - verticalSpace;

                    if (bitmapScaledHeight < cropHeight) {
                        targetTransY = -(verticalSpace + (bitmapScaledHeight - cropHeight) / 2);
                    }

                    startAnimation(targetScaleTransX + targetTransX, targetScaleTransY + targetTransY,
                            targetScale, animPivot.x, animPivot.y);
                }
            }
        }
    }

    /**
     * Refreshes the derived state so the getters match the drawn matrix, draws the bitmap
     * (interpolated while animating), then fills everything outside cropPath with maskColor. save
     * and restore keep the border stroke outside that clip.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        if (!BitmapUtils.isBitmapValid(bitmap)) {
            return;
        }

        refreshBitmapState();

        drawAnimatedBitmap(canvas);

        //绘制外部阴影
        canvas.save();
        canvas.clipPath(cropPath, Region.Op.DIFFERENCE);

        // A mask colour of 0 skips the fill and leaves the outside undimmed.
        if (maskColor != 0) {
            canvas.drawColor(maskColor);
        }

        canvas.restore();

        //绘制裁剪边框
        canvas.drawRoundRect(cropRect, cropRadius, cropRadius, borderPaint);

        super.onDraw(canvas);
    }

    /**
     * Returns the live rect itself; changes to it affect the border and the snap-back maths but
     * not cropPath until the next size change.
     */
    public RectF getCropRect() {
        return cropRect;
    }

    /**
     * Updated in onDraw from bitmapMatrix, so during an animation it reports the target scale.
     */
    public float getBitmapScale() {
        return bitmapScale;
    }

    /**
     * Returns the live matrix, which during an animation already holds the end transform.
     */
    public Matrix getBitmapMatrix() {
        return bitmapMatrix;
    }

    /**
     * Padding, radius and ratio setters only store the value; the frame and path are rebuilt at
     * the next onSizeChanged.
     */
    public void setClipBoxPadding(int clipBoxPadding) {
        this.cropPadding = clipBoxPadding;
    }

    public void setClipBoxRadius(float clipBoxRadius) {
        this.cropRadius = clipBoxRadius;
    }

    public void setClipBoxRatio(float clipBoxRatio) {
        this.cropRatio = clipBoxRatio;
    }

    /**
     * The paint is updated directly and takes effect on the next draw; no invalidate is requested.
     */
    public void setClipBoxWidth(int clipBoxWidth) {
        this.borderWidth = clipBoxWidth;
        if (borderPaint != null) {
            borderPaint.setStrokeWidth(borderWidth);
        }
    }
}
