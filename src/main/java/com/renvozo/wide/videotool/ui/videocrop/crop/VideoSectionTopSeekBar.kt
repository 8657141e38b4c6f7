/*
 * Implements a range picker as a ViewGroup with two ImageView thumbs and an optional text label
 * drawn above them. Times from the SeekBarListener are turned into pixel bounds, and the thumbs
 * are placed by hand from two shared fields: leftPositionForFrameBar (the left thumb's left edge)
 * and rightEdge (the right thumb's right edge). The selected width is rightEdge minus
 * leftPositionForFrameBar minus two thumb widths. Call setIVideoTopBar first, then initViews, and
 * call updateLayout once the size is known. dispatchTouchEvent handles every gesture: down picks a
 * thumb or the middle, move clamps and re-places the thumbs, and up resets the state and notifies
 * the listener.
 */
package com.renvozo.wide.videotool.ui.videocrop.crop

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import kotlin.math.abs

/**
 * 视频区间拖动控件
 */
class VideoSectionTopSeekBar(context: Context) : ViewGroup(context), View.OnTouchListener {
    /** 控件的宽/高  */
    private var viewWidth = 0
    /**
     * Set in onSizeChanged; the width caps trackEnd and the height is used as each thumb's height.
     */
    private var viewHeight = 0

    //拖动控制的view
    private var leftThumbView: ImageView? = null
    private var rightThumbView: ImageView? = null

    //左，右图标的位置
    /** 左边View起始位置  */
    var leftPositionForFrameBar = 0f

    /** 右边View结束位置  */
    private var rightEdge = 0f
    /**
     * Minimum and maximum selection widths in pixels, both set by computeBounds.
     */
    private var minLimitPx = 0f
    private var maxLimitPx = 0f
    /**
     * Initial selection width in pixels, and the largest rightEdge the thumbs may reach.
     */
    private var selectedPx = 0f
    private var trackEnd = 0f

    //图标宽度
    /**bitmap宽度  */
    var thumbDrawableWidth = 0
        private set
    /**
     * Drawn above the thumbs by dispatchDraw, centred horizontally on textX.
     */
    private var text: String? = null
    private var textX = 0f
    private var textY = 0f
    private var textPaint: Paint? = null

    //拖动起始值
    var mLastX = 0f
    /**
     * Last non-zero middle-drag delta; moveMiddle compares it with the new delta to detect a
     * reversal.
     */
    var mLastDx = 0f

    /**保存聚焦在左图标上时，手指的偏移量(即 leftPositionForFrameBar与 触点离view的最左边的距离)  */
    var mLeftMoveDeviation = 0f

    /**保存聚焦在右图标上时，手指的偏移量(即 rightEdge与 触点离view的最左边的距离)  */
    var mRightMoveDeviation = 0f

    //判断触点是否落在图标上的容差
    private val touchSlop = 20

    //当前控制的图标
    private var touchState = TouchState.NONE

    //选中时间片段的实时长度
    private var selectedLength = 20000L

    //监听接口
    interface SeekBarListener {
        /**
         * 视轴左图标
         *
         * @return drawable
         */
        fun getLeftThumbDrawable(): Drawable?

        /**
         * 视轴右图标
         *
         * @return drawable
         */
        fun getRightThumbDrawable(): Drawable?

        /**
         * 视频时间长度
         *
         * @return 时间长度
         */
        fun getVideoTime(): Long

        /**
         * 最大选择时间
         */
        fun getMaxLimitLen(): Long

        /**
         * 最小选择时间
         */
        fun getMinLimitLen(): Long

        /**
         * 进度条总长
         */
        fun getBarTimeLen(): Long

        /**
         * 进度条总宽度
         */
        fun getBarTimeWidth(): Int

        /**
         * 左图标位置改变时回调
         *
         * @param startwindems 左图标位置
         * @param endwindems   左图标位置
         */
        fun onSelectionChanged(startwindems: Float, endwindems: Float)

        /**
         * 右图标位置改变时回调
         *
         * @param startlength 右图标对应的帧条位置
         * @param endlength   右图标结束位置
         * @param isDoing     是否 动作还未结束
         */
        fun onBoundsChanged(startlength: Float, endlength: Float, isDoing: Boolean)

        /**
         * 移动坐标回调
         *
         * @param leftOff  当前移动到的左边 视频的坐标
         * @param rightOff 当前移动到的 右边 视频的坐标
         */
        fun onLayoutChanged(leftOff: Float, rightOff: Float)

        /**
         * 移动到达边界时回调
         *
         * @param isLeft 是否左图标
         */
        fun onReachLimit(isLeft: Boolean)

        /**
         * 触碰开始回调
         *
         * @param state 目前控制的图片位置
         */
        fun onTouchStart(state: TouchState?)

        /**
         * 触碰松手回调
         *
         * @param state 目前控制的图片位置
         */
        fun onTouchEnd(state: TouchState?)

        /**
         * 未处于边界或松手时回调
         */
        fun onSeekEnd()
    }

    /**
     * Most uses dereference this with !!, so it must be set before initViews, updateLayout or any
     * touch.
     */
    private var iVideoTopBar: SeekBarListener? = null

    //拖动的图标类型
    enum class TouchState {
        /**无  */
        NONE,

        /**左边  */
        LEFT,

        /**右边  */
        RIGHT,

        /**中间  */
        MIDDLE
    }

    /**
     * The thumb width comes only from the left drawable's intrinsic width and stays 0 if that
     * drawable is null; the right thumb is assumed to be the same width.
     */
    fun initViews(context: Context, titleTextSize: Int) {
        val leftDrawable = iVideoTopBar?.getLeftThumbDrawable()
        if (leftDrawable != null) {
            thumbDrawableWidth = leftDrawable.intrinsicWidth
        }
        val rightDrawable = iVideoTopBar!!.getRightThumbDrawable()
        leftThumbView = ImageView(context)
        leftThumbView!!.setImageDrawable(leftDrawable)
        leftThumbView!!.setOnTouchListener(this)
        leftThumbView!!.scaleType = ImageView.ScaleType.FIT_XY
        addView(leftThumbView)
        rightThumbView = ImageView(context)
        rightThumbView!!.setImageDrawable(rightDrawable)
        rightThumbView!!.setOnTouchListener(this)
        rightThumbView!!.scaleType = ImageView.ScaleType.FIT_XY
        addView(rightThumbView)

        //设置显示时间
        textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        textPaint!!.color = Color.WHITE
        textPaint!!.textSize = titleTextSize.toFloat()
        textPaint!!.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        textPaint!!.textAlign = Paint.Align.CENTER
    }

    /**
     * The body is empty so framework layout passes never move the thumbs; only layoutLeftThumb and
     * layoutRightThumb position them.
     */
    protected override fun onLayout(
        changed: Boolean, l: Int, t: Int, r: Int,
        b: Int
    ) {
    } // 预防重新计算区域

    /**
     * Bounds are not recomputed here; updateLayout must run afterwards for the new width to affect
     * trackEnd.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        viewWidth = w
        viewHeight = h
    }

    /**
     * Consumes every event at dispatch and always returns true, so the thumbs never handle touches
     * themselves. On down, the left hit test wins when the thumbs' zones overlap. If no zone
     * matches, the state stays NONE and onTouchStart still receives it.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val x = ev.x
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                val left = isOnLeftThumb(x)
                val right = isOnRightThumb(x)
                val middle = isInMiddle(x)
                if (left) {
                    touchState = TouchState.LEFT
                    leftThumbView?.isPressed = true
                    // Keeps the finger's offset from the thumb's left edge, so the thumb does not
                    // jump to the finger during the drag.
                    mLeftMoveDeviation = abs(x - leftThumbView!!.left)
                } else if (right) {
                    touchState = TouchState.RIGHT
                    rightThumbView?.isPressed = true
                    mRightMoveDeviation = abs(rightThumbView!!.right - x)
                } else if (middle) {
                    leftThumbView?.isPressed = true
                    rightThumbView?.isPressed = true
                    touchState = TouchState.MIDDLE
                    mLastX = x
                }
                iVideoTopBar!!.onTouchStart(touchState)
            }

            // Any ending action, including a second finger lifting, ends the whole drag.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_OUTSIDE, MotionEvent.ACTION_POINTER_UP -> {
                iVideoTopBar!!.onTouchEnd(touchState)
                touchState = TouchState.NONE
                leftThumbView!!.isPressed = false
                rightThumbView!!.isPressed = false
                iVideoTopBar!!.onSeekEnd()
            }

            MotionEvent.ACTION_MOVE -> {
                // Only the middle drag uses dt, but mLastX is refreshed on every move.
                val dt = x - mLastX
                when (touchState) {
                    TouchState.LEFT -> {
                        val expectedLeft = x - mLeftMoveDeviation
                        leftPositionForFrameBar = clampLeft(expectedLeft)
                        layoutLeftThumb(true, true)
                    }

                    TouchState.RIGHT -> {
                        val rightOffset = mRightMoveDeviation + x
                        rightEdge = clampRight(rightOffset)
                        layoutRightThumb(true, true)
                    }

                    TouchState.MIDDLE -> {
                        moveMiddle(dt)
                    }

                    else -> {}
                }
                mLastX = x
            }
        }
        return true
    }

    /**
     * Returns this group's own onTouchEvent result for an event delivered to a thumb.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return super.onTouchEvent(event)
    }

    /**
     * Drawn after the children so the text sits over the thumbs; nothing is drawn when the text is
     * null or empty.
     */
    protected override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (!TextUtils.isEmpty(text)) {
            canvas.drawText(text!!, textX, textY, textPaint!!)
        }
    }

    /**
     * Shifting the baseline down by half the text size roughly centres the text vertically on the
     * given y.
     */
    fun showText(text: String, textX: Float, textY: Float) {
        this.text = text
        this.textX = textX
        this.textY = textY + (textPaint!!.textSize / 2)
        invalidate()
    }

    fun setProgress(offset: Float) {}

    /**
     * Passes isDoing false, so the listener receives onSelectionChanged and onBoundsChanged but no
     * onReachLimit or onSeekEnd.
     */
    fun updateLayout() {
        computeBounds()
        layoutLeftThumb(false, true)
        layoutRightThumb(false, true)
    }

    private fun computeBounds() {
        // 设置最小时长 最大时长 初始选择时长 对应的位置宽度
        val videoTime = iVideoTopBar!!.getVideoTime()
        val min = iVideoTopBar!!.getMinLimitLen()
        var max = iVideoTopBar!!.getMaxLimitLen()
        val barTimeLen = iVideoTopBar!!.getBarTimeLen()
        // Pixels per unit of time; barTimeLen is expected to be non-zero. Example: 1000 px over
        // 10000 gives 0.1.
        val timeScale: Float = 1f * iVideoTopBar!!.getBarTimeWidth() / barTimeLen
        if (max > barTimeLen) {
            max = barTimeLen
        }

        minLimitPx = min * timeScale
        maxLimitPx = max * timeScale
        val videoWidth = videoTime * timeScale

        // Picks the larger of the video time and the requested length, caps it at max, then raises
        // it to min. Example: video 8000, length 20000, max 15000 and min 3000 give 15000, or 1500
        // px at 0.1.
        var preselect = Math.max(videoTime, selectedLength)
        preselect = if (preselect > max) {
            max
        } else {
            preselect
        }
        selectedPx = (if (preselect < min) min else preselect) * timeScale

        // 最大可选包含视频长度
        trackEnd = Math.min(videoWidth + thumbDrawableWidth * 2, viewWidth.toFloat())

        // If the preselected range would pass trackEnd, it is shifted left so that it ends exactly
        // there.
        rightEdge = selectedPx + leftPositionForFrameBar + thumbDrawableWidth * 2
        if (rightEdge > trackEnd) {
            rightEdge = trackEnd
            leftPositionForFrameBar = rightEdge - selectedPx - thumbDrawableWidth * 2
        }
    }

    /**
     * isPlay gates every callback, and isDoing also gates the limit or seek-end report. Both
     * arguments of onSelectionChanged carry the same left position.
     */
    private fun layoutLeftThumb(isDoing: Boolean, isPlay: Boolean) {
        leftThumbView!!.layout(
            leftPositionForFrameBar.toInt(),
            0,
            (leftPositionForFrameBar + thumbDrawableWidth).toInt(),
            viewHeight
        )
        if (iVideoTopBar != null && isPlay) {
            iVideoTopBar!!.onSelectionChanged(
                leftPositionForFrameBar, leftPositionForFrameBar
            )
            if (isDoing) {
                if (leftPositionForFrameBar <= 0) {
                    iVideoTopBar!!.onReachLimit(true)
                } else {
                    iVideoTopBar!!.onSeekEnd()
                }
            }
        }
    }

    /**
     * onBoundsChanged receives rightEdge minus two thumb widths together with rightEdge itself.
     */
    private fun layoutRightThumb(isDoing: Boolean, isPlay: Boolean) {
        rightThumbView!!.layout(
            (rightEdge - thumbDrawableWidth).toInt(),
            0,
            rightEdge
                .toInt(), viewHeight
        )
        if (iVideoTopBar != null && isPlay) {
            iVideoTopBar!!.onBoundsChanged(
                rightPositionForFrameBar, rightEdge,
                isDoing
            )
            if (isDoing) {
                if (rightEdge >= trackEnd) {
                    iVideoTopBar!!.onReachLimit(false)
                } else {
                    iVideoTopBar!!.onSeekEnd()
                }
            }
        }
    }

    /**
     * 右边图标对应的帧条位置
     */
    val rightPositionForFrameBar: Float
        get() = rightEdge - 2 * thumbDrawableWidth

    /**
     * 整体拖动选中区间，到达边界时停止在边界处
     */
    private fun moveMiddle(dx: Float) {
        // True when this delta's sign is opposite to the last non-zero delta, meaning the drag has
        // reversed.
        val isDiffDirection = mLastDx * dx < 0

        if (dx != 0f) {
            mLastDx = dx
        }

        val newleft = leftPositionForFrameBar + dx
        val newRight = rightEdge + dx

        // 向右拖动
        if (dx > 0) {

            var right = newRight
            if (right > trackEnd) {
                right = trackEnd
            }

            // The real distance moved after clamping keeps the width constant. Example: rightEdge
            // 850, trackEnd 860 and dx 20 give right 860 and adjustDx 10, so the left thumb also
            // moves 10.
            val adjustDx = right - rightEdge
            rightEdge = right

            if (right < trackEnd) {
                leftPositionForFrameBar = newleft
            } else {
                // 右边界已达最大值，左边只移动右边实际移动的距离
                leftPositionForFrameBar += adjustDx
            }

        } else { // 向左拖动
            // This branch also takes dx == 0, which leaves both edges unchanged.
            var left = newleft
            if (left < 0) {
                left = 0f
            }

            val adjustDx = left - leftPositionForFrameBar
            leftPositionForFrameBar = left

            // Example: left 5 and dx -20 clamp left to 0, giving adjustDx -5, so rightEdge also
            // moves only 5.
            if (leftPositionForFrameBar > 0) {
                rightEdge = newRight
            } else {
                // 左边界已达最小值，右边只移动左边实际移动的距离
                rightEdge += adjustDx
            }
        }
        // isPlay is false so the per-thumb callbacks stay silent; limit reporting is done below
        // for the pair as a whole.
        layoutLeftThumb(true, false)
        layoutRightThumb(true, false)

        val isLeftLimit = leftPositionForFrameBar <= 0
        val isRightLimit = rightEdge >= trackEnd

        if (iVideoTopBar != null) {
            if (!isLeftLimit && !isRightLimit) {
                iVideoTopBar!!.onSeekEnd()
            } else if (isLeftLimit && isRightLimit) {
                // Both limits hold when the range fills the whole track. The limit in the drag
                // direction is reported unless the drag just reversed, and a zero delta reports
                // nothing.
                if (dx != 0f) {
                    if (isDiffDirection) {
                        iVideoTopBar!!.onSeekEnd()
                    } else {
                        iVideoTopBar!!.onReachLimit(dx < 0)
                    }
                }
            } else if (isLeftLimit) {
                iVideoTopBar!!.onReachLimit(true)
            } else {
                iVideoTopBar!!.onReachLimit(false)
            }
        }
        // Sent after every middle move, even one with a zero delta.
        iVideoTopBar?.onLayoutChanged(leftPositionForFrameBar, rightEdge)
    }

    /**
     * Must be called before initViews, which reads the drawables through this listener.
     */
    fun setIVideoTopBar(iSeekBar: SeekBarListener) {
        iVideoTopBar = iSeekBar
    }

    /**设置选中时长  */
    fun setSelectedLen(selectedLength: Long) {
        // Takes effect at the next updateLayout, when computeBounds reads it.
        this.selectedLength = selectedLength
    }

    /**
     * 判断触点是否在左右图标或中间区域上
     */
    fun isInTouchArea(x: Float): Boolean {
        // Uses the same hit tests as the down event, so a caller can check a touch before handing
        // it over.
        return isOnLeftThumb(x) || isOnRightThumb(x) || isInMiddle(x)
    }

    /**
     * 判断触点是否在图标上
     */
    private fun isOnLeftThumb(x: Float): Boolean {
        // The zone is the thumb's width widened by touchSlop on each side.
        return x >= leftPositionForFrameBar - touchSlop &&
                x <= leftPositionForFrameBar + thumbDrawableWidth
            .toFloat() + touchSlop
    }

    private fun isOnRightThumb(x: Float): Boolean {
        return x >= rightEdge - thumbDrawableWidth
            .toFloat() - touchSlop && x <= rightEdge.toFloat() + touchSlop
    }

    private fun isInMiddle(x: Float): Boolean {
        // Strictly between the two thumbs' slop zones, so it is empty once the gap between them is
        // 2 * touchSlop or less.
        return x > leftPositionForFrameBar + thumbDrawableWidth
            .toFloat() + touchSlop && x < rightEdge - thumbDrawableWidth
            .toFloat() - touchSlop
    }

    /**
     * 判断触点是否已经越界，这里越界直接赋值edge
     * 判断控制区间是否在能控制的最大/小区间内
     */
    private fun clampLeft(newPosition: Float): Float {
        // min is the left position that gives the maximum selection and max the one that gives the
        // minimum, with min floored at 0 and max capped at trackEndAtl. Example: rightEdge 700,
        // thumb 30, minPx 300 and maxPx 1500 give min -860, floored to 0, and max 340.
        var min = rightEdge - maxLimitPx - 2 * thumbDrawableWidth
        var max = rightEdge - minLimitPx - 2 * thumbDrawableWidth
        val trackEndAtl = trackEnd - 2 * thumbDrawableWidth - minLimitPx
        min = if (min < 0) 0f else min
        max = if (max > trackEndAtl) trackEndAtl else max
        return if (newPosition < min) {
            min
        } else {
            if (newPosition > max) max else newPosition
        }
    }

    private fun clampRight(newPosition: Float): Float {
        // Mirrors clampLeft. trackStart is the lowest right edge, reached with left at 0 and a
        // minimum selection. Example: left 100, thumb 30, minPx 300, maxPx 1500 and trackEnd 860
        // give min 460 and max 1660, capped to 860.
        var min = leftPositionForFrameBar + minLimitPx + 2 * thumbDrawableWidth
        var max = leftPositionForFrameBar + maxLimitPx + 2 * thumbDrawableWidth
        val trackStart = minLimitPx + 2 * thumbDrawableWidth
        min = if (min < trackStart) trackStart else min
        max = if (max > trackEnd) trackEnd else max

        return if (newPosition < min) {
            min
        } else {
            if (newPosition > max) max else newPosition
        }
    }

    companion object {
        private const val TAG = "VideoSectionTopSeekBar"
    }
}
