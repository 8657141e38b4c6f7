/*
 * Draws a translucent mask over the whole view with a clear, outlined window, and exposes that
 * window as cropRect for other views to use as the crop frame. Colors and border width come from
 * XML attributes, with coded defaults. onSizeChanged centers the window at a fixed width-to-height
 * ratio, and onDraw cuts it out of the mask on an offscreen layer.
 */
package com.renvozo.wide.videotool.ui.croprect.wideget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import unnamed.R

/**
 * 裁剪界面中的遮罩和裁剪框
 */
class CropMaskView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Cached in onSizeChanged and used to size the offscreen layer in onDraw.
     */
    private var viewWidth: Int = 0
    private var viewHeight: Int = 0

    private val clearPaint: Paint = Paint()
    private val strokePaint: Paint
    // 遮罩边框颜色
    private var strokeColor = Color.rgb(0xa1, 0x82, 0x5d)
    // 遮罩边框宽度
    private var strokeWidth = 4
    private val maskPaint: Paint
    // 遮罩背景颜色
    private var maskColor = Color.argb(128, 0, 0, 0)

    private val fullRect = RectF()

    // 裁剪区域
    val cropRect = RectF()
    // 裁剪区域宽高比
    private var aspectRatio = 2.35f

    /**
     * Attributes are read before the paints are built, so the paints pick up the final colors and
     * width.
     */
    init {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CropMaskView)
            try { // 遮罩背景颜色
                maskColor = typedArray.getColor(R.styleable.CropMaskView_maskColor, maskColor)
                // 遮罩边框颜色
                strokeColor = typedArray.getColor(R.styleable.CropMaskView_strokeLineColor, strokeColor)
                // 遮罩边框宽度
                strokeWidth = typedArray.getDimensionPixelOffset(R.styleable.CropMaskView_strokeLineWidth, strokeWidth)
            } finally {
                // Recycled in finally so the TypedArray is released even if a lookup throws.
                typedArray.recycle()
            }
        }

        // 遮罩背景颜色
        maskPaint = Paint().apply {
            isAntiAlias = true
            color = maskColor
            style = Paint.Style.FILL
        }

        clearPaint.apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = 0x0
            // With a fully transparent color, SRC_OUT leaves zero alpha wherever it draws, which
            // erases the mask inside the window.
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
        }

        // 遮罩边框颜色
        strokePaint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeWidth = this@CropMaskView.strokeWidth.toFloat()
            color = strokeColor
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w
        viewHeight = h


        fullRect.set(0f, 0f, viewWidth.toFloat(), viewHeight.toFloat())

        // Example: with width 1080, height 1920 and a 200 px margin, the window is 680 wide and
        // 680 / 2.35 ≈ 289.4 tall. Its left edge is at 540 − 340 = 200 and its top at 960 − 144.7
        // ≈ 815.3.
        val margin = resources.getDimension(R.dimen.dimens_84dp_framework)
        val rectWidth = width.toFloat() - margin * 2
        val rectHeight = rectWidth / aspectRatio
        val rectLeft = width / 2 - rectWidth / 2
        val rectTop = height / 2 - rectHeight / 2
        cropRect.set(rectLeft, rectTop, rectLeft + rectWidth, rectTop + rectHeight)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The offscreen layer keeps the erase within this view's own mask pixels; drawn straight
        // onto the canvas, SRC_OUT would also clear what lies beneath.
        val sc = canvas.saveLayer(0f, 0f, viewWidth.toFloat(), viewHeight.toFloat(), null, Canvas.MATRIX_SAVE_FLAG or Canvas.CLIP_SAVE_FLAG or
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG or Canvas.FULL_COLOR_LAYER_SAVE_FLAG or
                Canvas.CLIP_TO_LAYER_SAVE_FLAG)
        canvas.drawRect(fullRect, maskPaint)
        canvas.drawRoundRect(cropRect, 3f, 3f, clearPaint)
        // The border is drawn after the clear so it stays visible along the window edge.
        canvas.drawRoundRect(cropRect, 3f, 3f, strokePaint)
        canvas.restoreToCount(sc)
    }

    companion object {
        private const val TAG = "CropMaskView"
    }

}
