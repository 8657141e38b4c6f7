/*
 * Custom view that paints two white bars, one at the top and one at the bottom, across the gap
 * between two handle positions. setBounds sets the bar height, line thickness and handle width,
 * and the setters move the handles. Each of these calls invalidate, so onDraw repaints with the
 * new values.
 */
package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View

/**
 * The selection frame of the section bar: a top and a bottom line between the two handles.
 */
class SectionHandlerView(context: Context) : View(context) {
    private val paint = Paint().apply { color = Color.WHITE }
    private var barHeight = 0
    private var lineHeight = 0
    private var handlerWidth = 0
    private var left = 0
    private var right = 0

    fun setBounds(height: Int, lineHeight: Int, handlerWidth: Int) {
        barHeight = height
        this.lineHeight = lineHeight
        this.handlerWidth = handlerWidth
        invalidate()
    }

    /**
     * Moves only the left handle; the right one keeps its last value.
     */
    fun setHandlerLeftPosition(x: Int) = setHandlerPosition(x, right)

    fun setHandlerRightPosition(x: Int) = setHandlerPosition(left, x)

    fun setHandlerPosition(left: Int, right: Int) {
        this.left = left
        this.right = right
        invalidate()
    }

    fun getCenterX(): Float = (left + right) / 2f

    fun getCenterY(): Float = barHeight / 2f

    override fun onDraw(canvas: Canvas) {
        // The bars start inside the handles: left 0, right 300 and handlerWidth 20 give bars from
        // x 20 to 280.
        val l = (left + handlerWidth).toFloat()
        val r = (right - handlerWidth).toFloat()
        canvas.drawRect(l, 0f, r, lineHeight.toFloat(), paint)
        canvas.drawRect(l, (barHeight - lineHeight).toFloat(), r, barHeight.toFloat(), paint)
    }
}
