/*
 * Draws a vertically scrolling list of timed text lines, highlights the line for a given playback
 * time, and lets the user drag or fling through the list. updateLayouts sorts the lines and builds
 * a StaticLayout for each one. It runs when the view's bounds change and when new lines are set.
 * onDraw then stacks those layouts around the shared offsetY value. offsetY is written by drag
 * gestures, by the fling Scroller through computeScroll, and by the ValueAnimator in
 * animateOffsetTo, and each writer requests a redraw. In SEEK_MODE positions are measured from
 * half the view height and the list snaps to the nearest line after a gesture, while DEFAULT_MODE
 * subtracts that half height and clamps scrolling against the top and bottom fade bands.
 */
package com.renvozo.wide.community.ui.aside.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.graphics.Xfermode
import android.support.v4.content.ContextCompat
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.Scroller

import unnamed.DimenUtil
import unnamed.LrcLine
import unnamed.PathUtil
import unnamed.R2

class LrcView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    // attrs
    private var splitSize: Float = 0f
    private var padding: Float = 0f
    private var animationDuration: Int = 0
    private var normalColor: Int = 0
    private var highlightColor: Int = 0
    private var noAsideColor: Int = 0
    private var labelMessage: String? = null

    private var animator: ValueAnimator? = null

    private var gestureDetector: GestureDetector? = null
    private var scroller: Scroller? = null

    /**
     * 当前歌词滚动的偏移量
     */
    private var offsetY: Float = 0.toFloat()
    // 当前高亮显示的歌词行
    private var currentLine: Int = 0
    // 用户触摸中
    private var touching: Boolean = false
    // 歌词滚动滚动中
    private var scrolling: Boolean = false
    // 当前行是否要高亮
    private var highlighted: Boolean = false

    // 为歌词添加渐变效果
    private var topGradient: LinearGradient? = null
    private var bottomGradient: LinearGradient? = null
    private lateinit var xfermode: Xfermode
    // 歌词控件宽、高
    private var viewWidth: Int = 0
    private var viewHeight: Int = 0
    /**
     * Height in pixels of the top and bottom bands faded by the gradients; also the y where the
     * first line is drawn and a margin in the DEFAULT_MODE scroll limits.
     */
    private var fadeHeight: Int = 0

    /**
     * Kept sorted by updateLayouts; each entry also caches its own scroll position in its width
     * field, filled by computeLinePosition.
     */
    private val lrcs = ArrayList<LrcLine>()
    /**
     * Used only inside onDraw's offscreen layer to stamp the DST_IN gradient rectangles over the
     * lines.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    // 歌词画笔
    private val textPaint = TextPaint()
    /**
     * 显示模式，包括普通模式 [DEFAULT_MODE] 和拖动模式 [SEEK_MODE]
     */
    private var mode: Int? = 0
    private val gestureListener = object : GestureDetector.SimpleOnGestureListener() {
        // Claiming the down event is what makes the detector deliver later scroll and fling
        // callbacks; stopping the Scroller ends any running fling so the drag starts from the
        // current offset.
        override fun onDown(e: MotionEvent): Boolean {
            if (hasLrcs()) {
                scroller!!.forceFinished(true)
                scrolling = true
                invalidate()
                return true
            }

            return super.onDown(e)
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (hasLrcs()) {
                // distanceY is the old y minus the new y, so negating it moves the lines with the
                // finger.
                offsetY += -distanceY
                if (mode == DEFAULT_MODE) {
                    // Content taller than the view minus both fade bands may move between a top
                    // limit and a bottom limit where the last line ends above the bottom band;
                    // shorter content stays pinned at the top.
                    if (-computeLinePosition(lrcs.size - 1) + fadeHeight * 2 > height) {
                        offsetY = Math.min(offsetY, computeLinePosition(0) + lrcs[0].layoutHeight / 2)
                        offsetY = Math.max(offsetY, computeLinePosition(lrcs.size - 1) + height - lrcs[lrcs.size - 1].layoutHeight / 2 - fadeHeight * 2)
                    } else {
                        offsetY = computeLinePosition(0) + lrcs[0].layoutHeight / 2
                    }
                } else if (mode == SEEK_MODE) {
                    offsetY = Math.min(offsetY, computeLinePosition(0))
                    offsetY = Math.max(offsetY, computeLinePosition(lrcs.size - 1))
                }

                invalidate()
                return true
            }

            return super.onScroll(e1, e2, distanceX, distanceY)
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            if (hasLrcs()) {
                if (mode == SEEK_MODE) {
                    // The fling uses the same bounds as onScroll; computeScroll copies currY into
                    // offsetY on every frame until the Scroller finishes.
                    scroller!!.fling(0, offsetY.toInt(), 0, velocityY.toInt(), 0, 0,
                            computeLinePosition(lrcs.size - 1).toInt(),
                            computeLinePosition(0).toInt())
                } else if (mode == DEFAULT_MODE) {
                    if (-computeLinePosition(lrcs.size - 1) > height) {
                        scroller!!.fling(0, offsetY.toInt(), 0, velocityY.toInt(), 0, 0,
                                (computeLinePosition(lrcs.size - 1) + height - lrcs[lrcs.size - 1].layoutHeight / 2 - fadeHeight * 2).toInt(),
                                (computeLinePosition(0) + lrcs[0].layoutHeight / 2).toInt())
                    }
                }
                // Set even when no fling was started, so computeScroll can clear it and, in
                // SEEK_MODE, snap once the Scroller reports finished.
                scrolling = true
                return true
            }

            return super.onFling(e1, e2, velocityX, velocityY)
        }
    }

    private val mLrcWidth: Float
        get() = width - padding * 2

    /**
     * Linear scan for the line whose computed position is closest to offsetY; ties keep the lower
     * index, and an empty list yields 0.
     */
    private val centerLine: Int
        get() {
            val size = lrcs.size
            var centerLineNumber = 0
            var minDistance = java.lang.Float.MAX_VALUE

            for (i in 0 until size) {
                if (Math.abs(offsetY - computeLinePosition(i)) < minDistance) {
                    minDistance = Math.abs(offsetY - computeLinePosition(i))
                    centerLineNumber = i
                }
            }

            return centerLineNumber
        }

    init {
        readAttributes(attrs)
    }

    protected override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Layouts depend on the view width, so they are rebuilt only when the bounds change.
        if (changed) {
            updateLayouts()
        }
    }

    override fun onDraw(canvas: Canvas) {
        // When there are no lines, the label is laid out at the content width and centred on half
        // the view height.
        val centerX = height / 2

        if (!hasLrcs()) {
            textPaint.color = noAsideColor
            val emptyLayout = StaticLayout(labelMessage, textPaint, mLrcWidth.toInt(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false)
            drawLayout(canvas, emptyLayout, centerX.toFloat())
            return
        }

        // Drawing into an offscreen layer makes the DST_IN rectangles below scale only the lines'
        // alpha, not whatever is behind the view.
        val saveCount = canvas.saveLayer(0f, 0f, viewWidth.toFloat(), viewHeight.toFloat(), paint, Canvas.ALL_SAVE_FLAG)
        canvas.save()
        canvas.translate(0f, offsetY)
        // After the translate, the first line's centre lands at fadeHeight + offsetY.
        drawLines(canvas, fadeHeight.toFloat())
        canvas.restore()

        // Gradients are built lazily, from fadeHeight and viewHeight at the time of the first
        // draw.
        if (topGradient == null) createTopGradient()
        paint.setXfermode(xfermode)
        paint.shader = topGradient
        canvas.drawRect(0f, 0f, viewWidth.toFloat(), fadeHeight.toFloat(), paint)

        if (bottomGradient == null) createBottomGradient()
        paint.shader = bottomGradient
        canvas.drawRect(0f, (viewHeight - fadeHeight).toFloat(), viewWidth.toFloat(), viewHeight.toFloat(), paint)

        paint.setXfermode(null)
        canvas.restoreToCount(saveCount)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            touching = true
        }
        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            touching = false
            // A release without a drag or fling snaps to the nearest line in SEEK_MODE; when
            // scrolling is set, computeScroll does the snap instead.
            if (hasLrcs() && !scrolling) {
                if (mode == SEEK_MODE) {
                    centerOnCurrentLine()
                }
            }
        }

        return gestureDetector!!.onTouchEvent(event)
    }

    override fun computeScroll() {
        // While a fling is active, feeds the Scroller's y into offsetY and requests the next
        // frame.
        if (scroller!!.computeScrollOffset()) {
            offsetY = scroller!!.currY.toFloat()
            invalidate()
        }

        // The snap waits until the fling has ended and no finger is down, so a touch during a
        // fling doesn't fight it.
        if (scrolling) {
            if (scroller!!.isFinished) {
                scrolling = false
                if (hasLrcs() && !touching) {
                    if (mode == SEEK_MODE) {
                        centerOnCurrentLine()
                    }
                }
            }
        }
    }

    override fun onSizeChanged(newWidth: Int, newHeight: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight)
        // Cached for the layer bounds and gradient rectangles used in onDraw.
        viewWidth = newWidth
        viewHeight = newHeight
    }

    private fun readAttributes(attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R2.Styleable.LrcView)

        val lrcTextSize = typedArray.getDimension(R2.Styleable.LrcView_lrcTextSize, resources.getDimension(R2.DimenRes.dimens_14dp_framework))
        splitSize = typedArray.getDimension(R2.Styleable.LrcView_lrcSplitSize, resources.getDimension(R2.DimenRes.dimens_15dp_framework))
        animationDuration = typedArray.getInt(R2.Styleable.LrcView_lrcAnimationDuration, 1000)
        // Negative durations fall back to 1000 ms.
        animationDuration = if (animationDuration >= 0) animationDuration else 1000
        normalColor = typedArray.getInt(R2.Styleable.LrcView_lrcNormalTextColor, ContextCompat.getColor(context, R2.ColorRes.color_white_40_alpha_framework))
        highlightColor = typedArray.getInt(R2.Styleable.LrcView_lrcHighLightColor, ContextCompat.getColor(context, R2.ColorRes.color_white_80_alpha_framework))
        noAsideColor = typedArray.getInt(R2.Styleable.LrcView_lrcNoAsideTextColor, ContextCompat.getColor(context, R2.ColorRes.color_white_50_alpha_framework))
        labelMessage = typedArray.getString(R2.Styleable.LrcView_lrcLabelMessage)
        // A missing or empty label falls back to the string resource.
        labelMessage = if (TextUtils.isEmpty(labelMessage)) context.getString(R2.StringRes2.lrc_view_without_aside_aside_community) else labelMessage
        padding = typedArray.getDimension(R2.Styleable.LrcView_lrcPadding, 0f)
        // Mode defaults to SEEK_MODE when the attribute is absent.
        mode = typedArray.getInt(R2.Styleable.LrcView_lrcMode, SEEK_MODE)
        typedArray.recycle()

        textPaint.isAntiAlias = true
        textPaint.textSize = lrcTextSize
        textPaint.typeface = PathUtil.getTypeface()
        textPaint.textAlign = Paint.Align.LEFT
        textPaint.letterSpacing = 0.133f
        // With long press disabled, a finger held still keeps the gesture a scroll, so later moves
        // are still delivered.
        gestureDetector = GestureDetector(context, gestureListener)
        gestureDetector!!.setIsLongpressEnabled(false)
        scroller = Scroller(context)
        fadeHeight = DimenUtil.dpToPx(24)
        // DST_IN keeps the already-drawn pixels scaled by the source alpha, which is how the
        // gradient rectangles fade the lines near the edges.
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
    }

    fun setLrcColor(color: Int) {
        normalColor = color
        postInvalidate()
    }

    fun setHighLightColor(color: Int) {
        highlightColor = color
        postInvalidate()
    }

    fun setLrcTextSize(size: Int) {
        textPaint.textSize = size.toFloat()
        postInvalidate()
    }

    fun setLabelMessage(labelMessage: String) {
        this.labelMessage = labelMessage
        postInvalidate()
    }

    /**
     * Null and empty input both clear the list; the rebuild then does nothing until the view has a
     * width.
     */
    fun setLrcs(lrcs: List<LrcLine>?) {
        if (lrcs == null || lrcs.isEmpty()) {
            this.lrcs.clear()
        } else {
            this.lrcs.clear()
            this.lrcs.addAll(lrcs)
        }
        updateLayouts()
        invalidate()
    }

    fun hasLrcs(): Boolean {
        return this.lrcs.isNotEmpty()
    }

    fun seekToTime(time: Long) {
        if (!hasLrcs()) {
            return
        }
        scrollToLine(findLineIndex(time))
    }

    fun scrollToLine(line: Int) {
        // The request is dropped when the line is already current, while a fling is still running,
        // or when the index is past the end; the redraw still shows the highlight state that
        // findLineIndex just set.
        if (line == currentLine || !scroller!!.isFinished || line >= lrcs.size) {
            invalidate()
            return
        }
        currentLine = line
        animateToLine(line, animationDuration.toLong())
    }

    fun clearHighlight() {
        // -1 matches no index in drawLines, so every line is drawn in normalColor.
        currentLine = -1
        invalidate()
    }

    fun reset() {
        cancelAnimation()
        scroller!!.forceFinished(true)
        highlighted = false
        touching = false
        scrolling = false
        lrcs.clear()
        offsetY = 0f
        currentLine = 0
        invalidate()
    }

    private fun drawLayout(canvas: Canvas, layout: StaticLayout, centerY: Float) {
        canvas.save()
        // Shifts by the side padding and by half the layout height, so centerY becomes the
        // layout's vertical middle.
        canvas.translate(padding, centerY - layout.height / 2)
        layout.draw(canvas)
        canvas.restore()
    }

    private fun drawLines(canvas: Canvas, startY: Float) {
        val size = lrcs.size
        var heightOfLines = startY
        for (i in 0 until size) {
            if (i > 0) {
                // The centre-to-centre gap is half of each neighbouring line's height plus
                // splitSize; computeLinePosition subtracts the same amounts, so scroll offsets and
                // drawn positions match.
                heightOfLines += (lrcs[i - 1].layoutHeight + lrcs[i].layoutHeight) / 2 + splitSize
            }

            if (i == currentLine && highlighted) {
                textPaint.color = highlightColor
            } else {
                textPaint.color = normalColor
            }
            // The layout comes from updateLayouts, so drawing relies on that having run with a
            // non-zero width.
            val layout = lrcs[i].layout!!
            drawLayout(canvas, layout, heightOfLines)
        }
    }

    private fun computeLinePosition(lineNumber: Int): Float {
        if (lrcs[lineNumber].width == java.lang.Float.MIN_VALUE) {
            var position = (height / 2).toFloat()
            var i = 1
            while (i <= lineNumber) {
                position -= (lrcs[i - 1].layoutHeight + lrcs[i].layoutHeight) / 2 + splitSize
                i++
            }
            lrcs[lineNumber].width = position
        }
        // DEFAULT_MODE subtracts half the height, giving 0 and -65 in that example.
        return if (mode == DEFAULT_MODE) lrcs[lineNumber].width - height / 2.toFloat() else lrcs[lineNumber].width
    }

    private fun centerOnCurrentLine() {
        // Snaps after gestures use the short SCROLL_DURATION, while seekToTime animates with
        // animationDuration.
        animateToLine(centerLine, SCROLL_DURATION.toLong())
    }

    /**
     * 平滑滚动到某一行。
     * 显示模式分为拖动模式 [SEEK_MODE] 和普通模式 [DEFAULT_MODE]。
     */
    private fun animateToLine(lineNumber: Int, duration: Long) {
        // SEEK_MODE moves straight to the line's position. In DEFAULT_MODE a line that still fits
        // above the bottom fade band brings the list to its top, or only redraws if offsetY is
        // already beyond that range; otherwise the list scrolls so the line sits just above the
        // bottom band.
        val position = computeLinePosition(lineNumber)
        if (mode == SEEK_MODE) {
            animateOffsetTo(position, duration)
        } else if (mode == DEFAULT_MODE) {
            if (-position + lrcs[lineNumber].layoutHeight / 2 < height - lrcs[lineNumber].layoutHeight / 2 - fadeHeight * 3 / 2) {
                if (offsetY <= lrcs[lineNumber].layoutHeight / 2 + height) {
                    animateOffsetTo(lrcs[0].layoutHeight / 2.toFloat(), duration)
                } else {
                    postInvalidate()
                }
            } else {
                animateOffsetTo(position - lrcs[lineNumber].layoutHeight + height - fadeHeight * 3 / 2, duration)
            }
        }
    }

    private fun animateOffsetTo(targetOffset: Float, duration: Long) {
        // Ending the previous animator jumps it to its end value, and the new animation starts
        // from that offsetY.
        cancelAnimation()
        animator = ValueAnimator.ofFloat(offsetY, targetOffset)
        animator!!.duration = duration
        animator!!.interpolator = LinearInterpolator()
        animator!!.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                offsetY = animation.animatedValue as Float
                invalidate()
            }
        })
        animator!!.start()
    }

    private fun updateLayouts() {
        // A width of 0 means the view is not laid out yet; onLayout calls this again once the
        // bounds are known.
        if (!hasLrcs() || width == 0) {
            return
        }
        // findLineIndex's binary search relies on this order matching ascending startTime.
        lrcs.sort()

        for (line in lrcs) {
            line.buildLayout(textPaint, mLrcWidth.toInt())
        }

        if (mode == DEFAULT_MODE) {
            offsetY = lrcs[0].layoutHeight / 2.toFloat()
        } else if (mode == SEEK_MODE) {
            offsetY = height / 2.toFloat()
        }
    }

    private fun cancelAnimation() {
        if (animator != null && animator!!.isRunning) {
            animator!!.end()
        }
    }

    private fun findLineIndex(time: Long): Int {
        var start = 0
        var end = lrcs.size
        var mid: Int

        // Binary search for the last line whose startTime is at or before time. With start times
        // 0, 5000 and 9000 and a time of 6000, mid 1 passes, and the next start of 9000 is later,
        // so the result is 1. highlighted is set only when time lies strictly between that line's
        // start and end. A time before the first line ends the loop and returns 0 unhighlighted.
        while (start <= end) {
            mid = (start + end) / 2

            if (time < lrcs[mid].startTime) {
                end = mid - 1
            } else {
                start = mid + 1
                if (start >= lrcs.size || time < lrcs[start].startTime) {
                    highlighted = time > lrcs[mid].startTime && time < lrcs[mid].endTime
                    return mid
                }
            }
        }

        highlighted = false
        return 0
    }

    private fun createTopGradient() {
        // Spans the top band from y 0 to fadeHeight; CLAMP keeps the end colours outside that
        // range.
        topGradient = LinearGradient(
                0f, 0f, 0f, fadeHeight.toFloat(),
                intArrayOf(0x4CFFFFFF, 4294967295L.toInt()), floatArrayOf(0f, 1f),
                Shader.TileMode.CLAMP)
    }

    private fun createBottomGradient() {
        // Mirrors the top gradient across the bottom band, using the view height from the first
        // draw.
        bottomGradient = LinearGradient(
                0f, (viewHeight - fadeHeight).toFloat(),
                0f, viewHeight.toFloat(),
                intArrayOf(4294967295L.toInt(), 0x4CFFFFFF), floatArrayOf(0f, 1f),
                Shader.TileMode.CLAMP)
    }

    companion object {
        private const val DEFAULT_MODE = 0
        private const val SEEK_MODE = 1
        private val SCROLL_DURATION = 100L
    }
}
