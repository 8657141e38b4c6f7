/*
 * Draws a horizontal crop band: a middle rectangle filled with maskPaint between the two handler
 * positions, with highlight bars along its top and bottom edges. setDimensions supplies the
 * height, bar thickness and handler width, and the position setters move the edges. Each of these
 * stores its values, recomputes all three rectangles through updateRects and calls invalidate so
 * that onDraw repaints them. getCenterX and getCenterY give callers the centre of the middle
 * rectangle.
 */
package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View

/**
 * 用于展示 裁剪区域的view
 */
class CropRangeView(context: Context) : View(context) {
    companion object {
        private const val BG_COLOR = "#99000000"
        private const val HIGHLIGHT_COLOR = "#A1825D"
    }

    /**
     * 画笔
     */
    private val maskPaint: Paint

    /**
     * 中间矩形区域
     */
    private val whiteArea: RectF

    /**
     * 顶部高亮区域
     */
    private val leftSelection: RectF

    /**
     * 底部高亮区域
     */
    private val rightSelection: RectF
    private val leftSelectionPaint: Paint

    /**
     * 控件高度
     */
    private var viewHeight = 0

    /**
     * 拖动块横向宽度
     */
    private var handlerWidth = 0

    /**
     * 左侧拖动块坐标
     */
    private var handlerLeftPosition = 0

    /**
     * 右侧拖动块坐标
     */
    private var handlerRightPosition = 0

    /**
     * 高亮区域高度(单边)
     */
    private var barHeight = 0f

    /**
     * 初始化所有必要的资源。
     */
    init {
        this.maskPaint = Paint()
        this.maskPaint.color = Color.parseColor(BG_COLOR)
        this.maskPaint.style = Paint.Style.FILL
        // The size and position fields are still zero at this point, so all three rectangles start
        // empty. Nothing visible is drawn until setDimensions or a position setter runs
        // updateRects.
        this.whiteArea = RectF(
            (this.handlerLeftPosition + this.handlerWidth / 2).toFloat(),
            0f,
            (this.handlerRightPosition - this.handlerWidth / 2).toFloat(),
            viewHeight.toFloat()
        )
        this.leftSelection = RectF(
            (this.handlerLeftPosition + this.handlerWidth / 2).toFloat(),
            0f,
            (this.handlerRightPosition - this.handlerWidth / 2).toFloat(),
            this.barHeight
        )
        this.rightSelection = RectF(
            (this.handlerLeftPosition + this.handlerWidth / 2).toFloat(),
            (viewHeight - this.barHeight),
            (this.handlerRightPosition - this.handlerWidth / 2).toFloat(),
            viewHeight.toFloat()
        )
        // Flag value 1 is Paint.ANTI_ALIAS_FLAG, so the two highlight bars are anti-aliased, while
        // maskPaint, built with no flags, is not.
        this.leftSelectionPaint = Paint(1)
        this.leftSelectionPaint.color = Color.parseColor(HIGHLIGHT_COLOR)
        this.leftSelectionPaint.style = Paint.Style.FILL
    }

    /**
     * Reads the middle rectangle, so the value is current only after the latest updateRects;
     * before any setter has run it is 0.
     */
    fun getCenterX(): Float {
        return whiteArea.centerX()
    }

    fun getCenterY(): Float {
        return whiteArea.centerY()
    }

    /**
     * The middle area is filled first, so the two bars are painted over its top and bottom edges.
     */
    override fun onDraw(canvas: Canvas) {
        canvas.drawRect(this.whiteArea, this.maskPaint)
        canvas.drawRect(this.leftSelection, this.leftSelectionPaint)
        canvas.drawRect(this.rightSelection, this.leftSelectionPaint)
    }

    /**
     * 负责重新计算中间容器坐标。
     */
    private fun updateRects() {
        // Each rectangle is inset from the handler positions by half a handler width, halved with
        // integer division: left 100, right 500 and width 31 give a span from 115 to 485.
        this.whiteArea.set(
            (this.handlerLeftPosition + this.handlerWidth / 2).toFloat(),
            0f,
            (this.handlerRightPosition - this.handlerWidth / 2).toFloat(),
            viewHeight.toFloat()
        )
        this.leftSelection.set(
            (this.handlerLeftPosition + this.handlerWidth / 2).toFloat(),
            0f,
            (this.handlerRightPosition - this.handlerWidth / 2).toFloat(),
            this.barHeight
        )
        // This must come after whiteArea is set, because it reads that rectangle's bottom:
        // viewHeight 120 and barHeight 4 give a bar from 116 to 120.
        this.rightSelection.set(
            (this.handlerLeftPosition + this.handlerWidth / 2).toFloat(),
            (this.whiteArea.bottom - this.barHeight),
            (this.handlerRightPosition - this.handlerWidth / 2).toFloat(),
            this.whiteArea.bottom
        )
    }

    /**
     * 设置左坐标.
     *
     * @param positionLeft 左侧的手势相对坐标
     */
    fun setHandlerLeftPosition(positionLeft: Int) {
        this.handlerLeftPosition = positionLeft
        updateRects()
        invalidate()
    }

    /**
     * 设置右坐标.
     *
     * @param positionRight 右侧的手势相对坐标
     */
    fun setHandlerRightPosition(positionRight: Int) {
        this.handlerRightPosition = positionRight
        updateRects()
        invalidate()
    }

    /**
     * 设置左右坐标
     */
    fun setHandlerPositions(positionLeft: Int, positionRight: Int) {
        // Both handlers are stored before a single update, so no rectangle is computed with only
        // one handler moved.
        this.handlerLeftPosition = positionLeft
        this.handlerRightPosition = positionRight
        updateRects()
        invalidate()
    }

    /**
     * 设置容器基本信息.
     *
     * @param rectHeight   控件高度
     * @param selectHeight 控件高亮区域（矩形）高度
     * @param handlerWidth 控件拖动块宽度
     */
    fun setDimensions(rectHeight: Int, selectHeight: Int, handlerWidth: Int) {
        // The fields are stored before updateRects because it reads all three of them.
        this.barHeight = selectHeight.toFloat()
        this.viewHeight = rectHeight
        this.handlerWidth = handlerWidth
        updateRects()
        invalidate()
    }
}
