/*
 * Draws an image that morphs between filling the whole view and a centred circle, with a border
 * and a darkening overlay that grow as it shrinks, plus two decorative bands along the top and
 * bottom edges. updateShader builds every shader, bound and radius from the current size and
 * bitmap. It reruns whenever the size, the image or the border width changes, and until the
 * constructor calls markReady it only records a pending update. onDraw derives all geometry from
 * mDrawRadius and mDrawScale. animateStatus animates these two values through the two Property
 * objects, applyStatus sets them directly, and each setter invalidates the view.
 */
package com.renvozo.wide.community.ui.aside.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.support.annotation.ColorInt
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageView
import android.transition.Transition
import android.util.AttributeSet
import android.util.Property
import android.view.View
import unnamed.AppResources

class AsideCoverView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle) {

    /**
     * False until the init block runs markReady; while false, updateShader only sets
     * mPendingUpdate, so calls made before then are deferred.
     */
    private var mReady: Boolean = false
    private var mPendingUpdate: Boolean = false
    /**
     * 1 after a switch to the circle, 0 after a switch back; animateStatus sets it as the
     * animation starts, not when it ends.
     */
    var mStatus: Int = 0
    /**
     * Changed only by mTransitionListener; while true, animateStatus(1) plays the return-to-full
     * animation instead of shrinking.
     */
    private var mTransitioning: Boolean = false
    /**
     * Kept after each animation, so a later direct animateStatus call reports to the listener
     * given to the last startAnimation.
     */
    var mOnAnimatorEndListener: AnimationEndListener? = null

    /**
     * The corner radius drawn is mBaseRadius minus this value. When it equals mBaseRadius the
     * image is a plain rectangle, and at 0 it is a circle of radius mBaseRadius.
     */
    var mDrawRadius: Float = 0f
        set(radius) {
            field = radius
            invalidate()
        }

    /**
     * Fit scale from updateMatrix; the circle state draws at 1.5 times it.
     */
    private var mBaseScale: Float = 0.toFloat()
    private var mSourceBitmap: Bitmap? = null
    private var mHomeBitmap: Bitmap? = null
    private var mBitmapShader: BitmapShader? = null
    private var mTopShader: BitmapShader? = null
    private var mBottomShader: BitmapShader? = null
    /**
     * Radius of the largest circle that fits the view with 2dp to spare; e.g. a 300x200 view at
     * density 2 gives (200 - 4) / 2 = 98.
     */
    private var mBaseRadius: Float = 0.toFloat()
    private var mMaxRadius: Float = 0.toFloat()
    /**
     * Height of each decorative band, 9.75dp rounded to pixels.
     */
    private var mHeaderHeight: Float = 0.toFloat()
    private val mInnerBounds = RectF()
    private val mBorderBounds = RectF()
    private val mViewBounds = RectF()
    /**
     * Square of side 2 * mBaseRadius centred in the view; the image bounds end here when
     * mDrawRadius reaches 0.
     */
    private val mCircleBounds = RectF()
    private val mTopBounds = RectF()

    private val mMiddleBounds = RectF()

    private val mBottomBounds = RectF()

    private val mOuterBounds = RectF()

    private val mMatrix = Matrix()

    private val mBitmapPaint = Paint()

    private val mBorderPaint = Paint()

    private val mTopPaint = Paint()

    private val mBottomPaint = Paint()

    private val mShaderMatrix = Matrix()

    private val mOverlayPaint = Paint()

    private val mMaskPaint = Paint()

    private val mClipPath = Path()

    /**
     * Any change reruns updateShader, which rebuilds every shader, bound and radius.
     */
    var mBorderWidth = 2f
        set(borderWidth) {
            if (borderWidth == field) {
                return
            }
            field = borderWidth
            updateShader()
        }

    /**
     * updateShader reassigns this from a colour resource, so a value set here lasts only until the
     * next shader rebuild.
     */
    var mBorderColor = Color.CYAN
        @ColorInt
        get
        set(@ColorInt borderColor) {
            if (borderColor == field) {
                return
            }
            field = borderColor
            mBorderPaint.color = field
            invalidate()
        }
    /**
     * Bitmap scale used by onDraw's shader matrix; animated through SCALE_PROPERTY between
     * mBaseScale and 1.5 times it.
     */
    var mDrawScale = 1f
        set(scale) {
            field = scale
            invalidate()
        }
    /**
     * Removes itself on end, so it tracks one transition per registration; cancel and pause leave
     * mTransitioning as it was.
     */
    private val mTransitionListener = object : Transition.TransitionListener {
        override fun onTransitionStart(transition: Transition) {
            mTransitioning = true
        }

        override fun onTransitionEnd(transition: Transition) {
            mTransitioning = false
            transition.removeListener(this)
        }

        override fun onTransitionCancel(transition: Transition) {}

        override fun onTransitionPause(transition: Transition) {}

        override fun onTransitionResume(transition: Transition) {}
    }

    /**
     * Forwards start and end to mOnAnimatorEndListener, with a cancel also reported as onEnd. The
     * listener then detaches itself from the set it was added to.
     */
    private val mAnimatorListener = object : Animator.AnimatorListener {
        override fun onAnimationEnd(animation: Animator) {
            mOnAnimatorEndListener?.onEnd()
            animation!!.removeListener(this)
        }

        override fun onAnimationCancel(animation: Animator) {
            mOnAnimatorEndListener?.onEnd()
            animation!!.removeListener(this)
        }

        override fun onAnimationStart(animation: Animator) {
            mOnAnimatorEndListener?.onStart()
        }

        override fun onAnimationRepeat(animation: Animator) {

        }
    }

    init {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }
        mSourceBitmap = toBitmap(drawable)
        // Forces the first shader build through markReady even if nothing was deferred; with no
        // drawable yet, updateShader returns early.
        mPendingUpdate = true
        markReady()
    }

    /**
     * Passing false is ignored as well, since super is never called, so the superclass setting
     * stays as it was.
     */
    override fun setAdjustViewBounds(adjustViewBounds: Boolean) {
        if (adjustViewBounds) {
            throw IllegalArgumentException("adjustViewBounds not supported.")
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (drawable == null) {
            return
        }
        // 0 while the full view is shown, 1 once shrunk to the circle
        val scale: Float = (mBaseRadius - mDrawRadius) / mBaseRadius
        // The border grows from 0 to 2dp (rounded to whole pixels) as the image shrinks.
        val borderWidth = dpToPx(context, 2f) * scale

        val half = borderWidth / 2f
        // Each edge moves linearly from the view edge toward the circle edge, inset by half the
        // border; e.g. view left 0, circle left 50, scale 0.5 and a 2px border give 25 + 1 = 26.
        val left = (mCircleBounds.left - mViewBounds.left) * scale + half
        var top = (mCircleBounds.top - mViewBounds.top) * scale + half
        val right = mViewBounds.right - (mViewBounds.right - mCircleBounds.right) * scale - half
        var bottom = mViewBounds.bottom - (mViewBounds.bottom - mCircleBounds.bottom) * scale - half
        // Only in the fully expanded state (scale 0, so no border) does the image leave room for
        // the two bands at top and bottom.
        if (borderWidth == 0f) {
            top += mHeaderHeight
            bottom -= mHeaderHeight
        }
        mInnerBounds.set(left, top, right, bottom)

        // Clips all later drawing, bands included, to the rounded outline one border width outside
        // the image, which is where the stroke's outer edge ends.
        if (borderWidth != 0f) {
            mOuterBounds.set(mInnerBounds.left - borderWidth, mInnerBounds.top - borderWidth,
                             mInnerBounds.right + borderWidth, mInnerBounds.bottom + borderWidth)
            mClipPath.reset()
            mClipPath.addRoundRect(mOuterBounds, mBaseRadius - mDrawRadius,
                                   mBaseRadius - mDrawRadius, Path.Direction.CW)
            canvas.clipPath(mClipPath)
        }

        // Rebuilt each frame from mDrawScale and centred on the whole view size, so the
        // translation from updateMatrix is replaced here and padding is ignored.
        mMatrix.setScale(mDrawScale, mDrawScale)
        val dx = Math.round(width - (mSourceBitmap!!.width * mDrawScale)) * 0.5f
        val dy = Math.round(height - (mSourceBitmap!!.height * mDrawScale)) * 0.5f
        mMatrix.postTranslate(dx, dy)
        mBitmapShader!!.setLocalMatrix(mMatrix)
        mBitmapPaint.shader = mBitmapShader
        canvas.drawRoundRect(
                mInnerBounds, mBaseRadius - mDrawRadius, mBaseRadius - mDrawRadius, mBitmapPaint
        )


        // Overlay alpha rises from 0 at full size to 192 as a circle; halfway (mDrawRadius =
        // mBaseRadius / 2) gives 96. This replaces the alpha of the resource colour.
        mOverlayPaint.alpha = ((mBaseRadius - mDrawRadius) * 192 / mBaseRadius).toInt()
        canvas.drawRoundRect(
                mInnerBounds, mBaseRadius - mDrawRadius, mBaseRadius - mDrawRadius, mOverlayPaint
        )

        // Bands shrink from mHeaderHeight to a third of it as scale goes from 0 to 1; e.g. a 20px
        // band at scale 0.75 loses 20 * 0.75 * 2 / 3 = 10px.
        val mHomeHeight = mHeaderHeight * scale * 2 / 3
        mTopBounds.bottom = mHeaderHeight - mHomeHeight
        mBottomBounds.top = mViewBounds.bottom - mHeaderHeight + mHeaderHeight * scale * 2 / 3


        // The mask goes first, then the home bitmap on top. Both band shaders use the same matrix
        // in view coordinates, so each band shows the slice of the view-filling home bitmap that
        // lies under it.
        canvas.drawRect(mTopBounds, mMaskPaint)
        canvas.drawRect(mBottomBounds, mMaskPaint)

        canvas.drawRect(mTopBounds, mTopPaint)
        canvas.drawRect(mBottomBounds, mBottomPaint)

        // The stroke is hidden when there is no border, since Paint draws a zero-width stroke as a
        // hairline.
        if (borderWidth == 0f) {
            mBorderPaint.alpha = 0
        } else {
            mBorderPaint.alpha = 255
        }


        mBorderPaint.strokeWidth = borderWidth

        // The stroke is centred on the interpolated edge, half a border width outside the image,
        // so it fills the gap between the image and the clip.
        mBorderBounds.set(left - half, top - half, right + half, bottom + half)
        canvas.drawRoundRect(
                mBorderBounds, mBaseRadius - mDrawRadius, mBaseRadius - mDrawRadius, mBorderPaint
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldH: Int) {
        super.onSizeChanged(w, h, oldW, oldH)
        updateShader()
    }

    /**
     * Each image setter keeps mSourceBitmap in step with the new image and rebuilds the shaders,
     * because onDraw draws from mSourceBitmap, not from the drawable.
     */
    override fun setImageBitmap(bm: Bitmap) {
        super.setImageBitmap(bm)
        mSourceBitmap = bm
        updateShader()
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        mSourceBitmap = toBitmap(drawable)
        updateShader()
    }

    override fun setImageResource(resId: Int) {
        super.setImageResource(resId)
        mSourceBitmap = toBitmap(drawable)
        updateShader()
    }

    override fun setImageURI(uri: Uri?) {
        super.setImageURI(uri)
        mSourceBitmap = toBitmap(drawable)
        updateShader()
    }

    /**
     * Runs any update deferred while mReady was false.
     */
    private fun markReady() {
        mReady = true
        if (mPendingUpdate) {
            updateShader()
            mPendingUpdate = false
        }
    }

    /**
     * Returns null for a null drawable or when allocation runs out of memory. A BitmapDrawable
     * hands back its own bitmap without copying. A ColorDrawable, or any drawable without an
     * intrinsic size, is rendered into a 2x2 bitmap.
     */
    private fun toBitmap(drawable: Drawable?): Bitmap? {
        if (drawable == null) {
            return null
        }
        if (drawable is BitmapDrawable) {
            return drawable.bitmap
        }
        try {
            val bitmap: Bitmap
            // A drawable without an intrinsic size is drawn stretched over 2x2 pixels, and the
            // CLAMP shader extends its edge pixels across the rest of the shape.
            if (drawable is ColorDrawable || drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) {
                bitmap = Bitmap.createBitmap(2, 2, BITMAP_CONFIG)
            } else {
                bitmap = Bitmap.createBitmap(
                        drawable.intrinsicWidth, drawable.intrinsicHeight, BITMAP_CONFIG
                )
            }

            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            return bitmap
        } catch (e: OutOfMemoryError) {
            return null
        }

    }

    private fun updateShader() {
        if (!mReady) {
            mPendingUpdate = true
            return
        }

        // With no image, the earlier shaders and bounds stay as they were.
        if (mSourceBitmap == null) {
            return
        }

        mBitmapShader = BitmapShader(mSourceBitmap!!, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        mBitmapPaint.isAntiAlias = true
        mBitmapPaint.shader = mBitmapShader

        mBorderColor = ContextCompat.getColor(context, AppResources.ColorRes.color_a1825d_framework)
        mBorderPaint.style = Paint.Style.STROKE
        mBorderPaint.isAntiAlias = true
        mBorderPaint.color = mBorderColor
        mBorderPaint.strokeWidth = mBorderWidth

        mViewBounds.set(0f, 0f, width.toFloat(), height.toFloat())
        mMaxRadius = minOf((mViewBounds.height() - mBorderWidth) / 2f, (mViewBounds.width() - mBorderWidth) / 2f)
        // Both sides are reduced by 2dp, matching the border width onDraw reaches at full shrink.
        mMaxRadius = minOf((mViewBounds.height() - dpToPx(context, 2f)) / 2f,
                           (mViewBounds.width() - dpToPx(context, 2f)) / 2f)
        mBaseRadius = mMaxRadius
        // Through the setter this also invalidates; together with updateMatrix resetting
        // mDrawScale, every rebuild returns the view to the full-size rectangle, whatever mStatus
        // says.
        mDrawRadius = mBaseRadius

        // width / 2 is integer division, so on odd sizes the circle sits half a pixel left or up
        // of centre.
        mCircleBounds.set((width / 2 - mBaseRadius), (height / 2 - mBaseRadius), (width / 2 + mBaseRadius),
                          (height / 2 + mBaseRadius))

        mHomeBitmap = BitmapFactory.decodeResource(resources, AppResources.DrawableRes.ic_aside_item_bg_home_community)
        mTopShader = BitmapShader(mHomeBitmap!!, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        // Both band shaders stretch the home bitmap to the padded content size, scaling each axis
        // independently.
        mTopShader!!.setLocalMatrix(computeScaleMatrix(mHomeBitmap!!, mShaderMatrix))
        mBottomShader = BitmapShader(mHomeBitmap!!, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        mBottomShader!!.setLocalMatrix(computeScaleMatrix(mHomeBitmap!!, mShaderMatrix))
        mTopPaint.shader = mTopShader
        mBottomPaint.shader = mBottomShader

        // Bands start at full header height; onDraw moves only mTopBounds.bottom and
        // mBottomBounds.top.
        mHeaderHeight = dpToPx(context, 9.75f).toFloat()
        mTopBounds.set(mViewBounds.left, mViewBounds.top, mViewBounds.right, mHeaderHeight)
        mBottomBounds.set(mViewBounds.left, mViewBounds.bottom - mHeaderHeight, mViewBounds.right, mViewBounds.bottom)
        mMiddleBounds.set(mViewBounds.left, mTopBounds.bottom, mViewBounds.right, mBottomBounds.top)

        mOverlayPaint.color = ContextCompat.getColor(
                context, AppResources.ColorRes.color_9a0e0e0e_framework
        )
        mOverlayPaint.style = Paint.Style.FILL

        updateMatrix()
        invalidate()
    }

    private fun updateMatrix() {
        mMatrix.set(null)

        val bitmapWidth = mSourceBitmap!!.width
        val bitmapHeight = mSourceBitmap!!.height
        val drawableWidth = width - paddingLeft - paddingRight
        val drawableHeight = height - paddingTop - paddingBottom

        // Fit-centre without enlarging: a 400x200 bitmap in a 200x200 area gets scale min(0.5,
        // 1.0) = 0.5 and offsets 0 and 50. A bitmap that already fits keeps scale 1.
        val scale: Float
        if (bitmapWidth <= drawableWidth && bitmapHeight <= drawableHeight) {
            scale = 1.0f
        } else {
            scale = minOf(drawableWidth.toFloat() / bitmapWidth, drawableHeight.toFloat() / bitmapHeight)
        }
        mBaseScale = scale
        val dx = Math.round((drawableWidth - mBaseScale * bitmapWidth) * 0.5f).toFloat()
        val dy = Math.round((drawableHeight - mBaseScale * bitmapHeight) * 0.5f).toFloat()

        // Also resets the animated scale to the full-size state.
        mDrawScale = mBaseScale

        mMatrix.setScale(mDrawScale, mDrawScale)
        mMatrix.postTranslate(dx, dy)
        mBitmapShader!!.setLocalMatrix(mMatrix)
    }
    private fun computeScaleMatrix(bitmap: Bitmap, m: Matrix): Matrix {
        val bitmapWidth = bitmap.width
        val bitmapHeight = bitmap.height
        // Scales each axis separately so the bitmap exactly covers the padded content area; no
        // translation is applied, so padding only shrinks the size.
        m.setScale((width - paddingLeft - paddingRight).toFloat() / bitmapWidth, (height - paddingTop - paddingBottom).toFloat() / bitmapHeight)
        return m
    }
    /**
     * Stores the listener for all later animations, then animates as animateStatus does.
     */
    fun startAnimation(status: Int, listener: AnimationEndListener) {
        mOnAnimatorEndListener = listener
        animateStatus(status)
    }

    fun animateStatus(position: Int) {
        val animator: ObjectAnimator
        val scaleAnimator: ObjectAnimator
        // Any other position, or 1 while a transition runs, animates back to full size. Both
        // directions start from fixed end values, not the current ones, so a call made
        // mid-animation first jumps.
        if (position == 1 && !mTransitioning) {
            animator = ObjectAnimator.ofFloat(this, RADIUS_PROPERTY, mBaseRadius, 0f)
            scaleAnimator = ObjectAnimator.ofFloat(this, SCALE_PROPERTY, mBaseScale, mBaseScale * 1.5f)
            val set = AnimatorSet()
            set.playTogether(animator, scaleAnimator)
            set.duration = 300L
            set.addListener(mAnimatorListener)
            set.start()
            mStatus = 1
        } else {
            animator = ObjectAnimator.ofFloat(this, RADIUS_PROPERTY, 0f, mBaseRadius)
            scaleAnimator = ObjectAnimator.ofFloat(this, SCALE_PROPERTY, mBaseScale * 1.5f, mBaseScale)

            val set = AnimatorSet()
            set.playTogether(animator, scaleAnimator)
            set.duration = 300L
            set.addListener(mAnimatorListener)
            set.start()

            mStatus = 0

        }
    }

    /**
     * Jumps straight to the end state of the matching animation, without animating or calling the
     * listener.
     */
    fun applyStatus(status: Int) {
        if (status == 1) {
            setRadiusAndScale(0f, mBaseScale * 1.5f)
            mStatus = 1
        } else {
            setRadiusAndScale(mBaseRadius, mBaseScale)
            mStatus = 0
        }
    }

    fun setRadiusAndScale(radius: Float, scale: Float) {
        mDrawRadius = radius
        mDrawScale = scale
        invalidate()
    }

    private fun dpToPx(context: Context, dp: Float): Int {
        // Rounds half up; e.g. 9.75dp at density 2 gives 19.5 + 0.5 = 20px.
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    interface AnimationEndListener {
        fun onStart()
        fun onEnd()
    }

    companion object {

        private val BITMAP_CONFIG = Bitmap.Config.ARGB_8888

        /**
         * Lets ObjectAnimator drive mDrawRadius, and going through its setter invalidates every
         * frame.
         */
        private val RADIUS_PROPERTY = object : Property<AsideCoverView, Float>(
                Float::class.java, "radius"
        ) {
            override fun get(view: AsideCoverView): Float {
                return view.mDrawRadius
            }

            override fun set(view: AsideCoverView, radius: Float?) {
                view.mDrawRadius = radius!!
            }
        }

        private val SCALE_PROPERTY = object : Property<AsideCoverView, Float>(
                Float::class.java, "scale"
        ) {
            override fun get(view: AsideCoverView): Float {
                return view.mDrawScale
            }

            override fun set(view: AsideCoverView, scale: Float?) {
                view.mDrawScale = scale!!
            }
        }
    }
}
