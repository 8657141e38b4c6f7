/*
 * Builds a video section picker by stacking three children: a horizontal frame strip
 * (VideoBottomBar), a SectionHandlerView that draws the selection box, and a
 * VideoSectionTopSeekBar with the handles and the duration text. Handle positions are turned into
 * times by the strip's getTimeByPosition. Those times are pushed to the Listener whenever the
 * handles, the layout or the strip scroll change. The caller sets the path, duration, limits and
 * speed, then calls refresh. refresh recomputes the bounds and rebuilds the frame adapter, and it
 * needs a non-null videoPath.
 */
package com.renvozo.wide.videotool.ui.videocrop.crop

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v7.widget.LinearLayoutManager
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.widget.FrameLayout
import unnamed.R
import unnamed.SectionHandlerView
import unnamed.TimeFormatUtil
import unnamed.VideoBottomBar
import unnamed.VideoFrameAdapter

/**
 * 选择视频片段
 */
class ChooseVideoSectionBar(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs), VideoBottomBar.IVideoBottomBar, VideoBottomBar.OnScrollListener, VideoSectionTopSeekBar.SeekBarListener {

    companion object

    interface Listener {
        fun onTouchStart(bar: ChooseVideoSectionBar, x: Float, y: Float)
        fun onStartTimeChanged(startTime: Long)
        fun onScrollPositionChanged(startTime: Long)
        fun onEndTimeChanged(endTime: Long)

        fun onScrollStarted()

        fun onHandleTouchEnd()

        fun onScrollEnded()
        fun onSelectedTimeChanged(selectTime: Long)
        fun onHandleTouchStart()
    }

    private val frameBar: VideoBottomBar?//底部帧图列表
    private val handlerView: SectionHandlerView?//滑动框
    private var frameAdapter: VideoFrameAdapter? = null
    private var frameHeight: Int = 0//帧图列表的高度
    private var lineHeight: Int = 0//上下边距的高度
    private val leftThumb: Drawable?
    private val rightThumb: Drawable?

    private var minLimit: Long = 0//选择框最小范围
    /**
     * Effective maximum selection; computeBounds resets it from maxLimitSetting and clamps it to
     * the video length.
     */
    private var maxLimit: Long = 30 * 1000//选择框最大范围
    private var maxLimitSetting: Long = 30 * 1000

    private val topSeekBar: VideoSectionTopSeekBar?

    private var videoPath: String? = null//视频路径
    private var videoTimeLen: Long = 0//视频时长
    /**
     * Time span the visible strip covers, at most 30 s or the video length if that is shorter.
     */
    private var barTimeLen: Long = 30 * 1000//bar长度

    /**
     * Time represented by one frame cell; computeBounds sets it to a fifth of barTimeLen.
     */
    private var unitFrameTime: Long = 5000
    private var listener: Listener? = null
    /**
     * Set on ACTION_DOWN: true routes the rest of the gesture to the top seek bar, false routes it
     * to the frame strip.
     */
    private var intercepting: Boolean = false
    private var videoSpeed = 1f

    /**
     * 真实的起点
     */
    val videoCropStart: Long get() {
        // Converts the left handle's position on the strip into a time, so the result also depends
        // on how far the strip has scrolled.
        return frameBar!!.getTimeByPosition(topSeekBar!!.leftPositionForFrameBar)
    }

    /**
     * 真实的终点
     */
    val videoCropEnd: Long get() {
        return frameBar!!.getTimeByPosition(topSeekBar!!.rightPositionForFrameBar)
    }

    /**
     * 获取视频最小裁剪
     */
    override fun getMinLimitLen(): Long {
        return minLimit
    }

    /**
     * 获取视频最大裁剪
     */
    override fun getMaxLimitLen(): Long {
        return maxLimit
    }

    /**
     * 获取选择框长度
     */
    override fun getBarTimeLen(): Long {
        return barTimeLen
    }

    /**
     * 获取视频时长
     */
    override fun getVideoTime(): Long {
        return videoTimeLen
    }

    override fun getLeftThumbDrawable(): Drawable? {
        return leftThumb
    }

    override fun getRightThumbDrawable(): Drawable? {
        return rightThumb
    }

    override fun getBarTimeWidth(): Int {
        return frameBar?.getViewWidth()!!
    }

    override fun getUnitFrameTime(): Long {
        return unitFrameTime
    }


    override fun getVideoTimeLen(): Long {
        return videoTimeLen
    }

    init {
        val bar = context.obtainStyledAttributes(attrs,
                R.styleable.ChooseVideoSectionBar)
        frameHeight = bar.getDimensionPixelOffset(R.styleable.ChooseVideoSectionBar_frameHeight, 0)
        lineHeight = bar.getDimensionPixelOffset(R.styleable.ChooseVideoSectionBar_lineHeight, 0)
        val defaultThumbRes = bar.getResourceId(R.styleable.ChooseVideoSectionBar_handlerLeft, 0)
        val lStr = resources.getDrawable(defaultThumbRes)
        leftThumb = lStr
        val defaultTRes = bar.getResourceId(R.styleable.ChooseVideoSectionBar_handlerRight, 0)
        val rStr = resources.getDrawable(defaultTRes)
        rightThumb = rStr
        // Minimum selection defaults to 5000 ms when the attribute is absent.
        minLimit = bar.getInt(R.styleable.ChooseVideoSectionBar_limitTimeLen, 5 * 1000).toLong()


        /**帧图列表*/
        frameBar = VideoBottomBar(context)
        frameBar.setIVideoBottomBar(this)
        frameBar.setOnScrollListener(this)
        frameBar.layoutManager = LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,
                false)
        // The thumb widths become the strip's side margins, so the frames sit between the two
        // handles.
        val leftWidth = if (leftThumb != null) leftThumb.intrinsicWidth else 0
        val rightWidth = if (rightThumb != null) rightThumb.intrinsicWidth else 0
        val flp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        flp.leftMargin = leftWidth
        flp.rightMargin = rightWidth
        flp.gravity = Gravity.CENTER
        // FrameLayout draws later children on top, so the order of addView calls puts the strip at
        // the bottom, the box over it and the seek bar uppermost.
        addView(frameBar, flp)

        /**Handle上时间文字的字号*/
        val mTimeFontSizeValue = bar.getDimensionPixelOffset(R.styleable.ChooseVideoSectionBar_timeFontSize, 48)

        /**选择框或游标的绘制*/
        handlerView = SectionHandlerView(context)
        addView(handlerView)
        /**选择的框文字显示的view*/
        topSeekBar = VideoSectionTopSeekBar(context)
        topSeekBar.setIVideoTopBar(this)
        topSeekBar.initViews(context, mTimeFontSizeValue)
        addView(topSeekBar)
        bar.recycle()
    }

    /**
     * 设置选中的时长
     */
    fun setSelectedLenth(lenth: Long) {
        topSeekBar?.setSelectedLen(lenth)
    }


    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The top and bottom padding of lineHeight leaves room for the box's border lines above
        // and below the frames.
        frameBar!!.setPadding(0, lineHeight, 0, lineHeight)
        val handlerWidth = topSeekBar!!.thumbDrawableWidth
        handlerView!!.setBounds(h, lineHeight, handlerWidth)
    }

    override fun setProgress(time: Float) {
        topSeekBar!!.setProgress(time)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return false
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            // The hit test happens only on ACTION_DOWN. Every later event in the gesture goes to
            // the same child without a new test, so a drag that starts on a handle stays with the
            // handles.
            intercepting = hitTest(ev.x)
            if (listener != null) {
                listener!!.onTouchStart(this, ev.x, ev.y)
            }
            Log.d("ChooseVideoSectionBar", "dispatchTouchEvent:   " + intercepting + "位置是  " + ev.x)
        } else {
            return if (intercepting) {
                topSeekBar!!.dispatchTouchEvent(ev)
            } else {
                frameBar!!.dispatchTouchEvent(ev)
            }
        }
        if (intercepting) {
            // When a handle is hit, the top seek bar gets the down event first, and the strip gets
            // it only if the seek bar does not consume it.
            if (topSeekBar!!.dispatchTouchEvent(ev)) {
                return true
            }
        }
        return if (frameBar!!.dispatchTouchEvent(ev)) {
            true
        } else false
    }

    override fun onScrollStateChanged(view: VideoBottomBar, dx: Int, dy: Int) {
        // The scroll state arrives in dy. Both start and end refresh the start time, because
        // scrolling moves the frames under a fixed handle.
        if (dy == VideoBottomBar.OnScrollListener.SCROLL_STATE_END && handlerView != null) {
            notifyStartTimeChanged()
        } else if (dy == VideoBottomBar.OnScrollListener.SCROLL_STATE_START) {
            notifyStartTimeChanged()
        }

        if (dy == VideoBottomBar.OnScrollListener.SCROLL_STATE_START && listener != null) {
            listener!!.onScrollStarted()
        }
        if (dy == VideoBottomBar.OnScrollListener.SCROLL_STATE_END && listener != null) {
            listener!!.onScrollEnded()
        }
    }

    override fun onScrollChanged(view: VideoBottomBar) {
        listener?.onScrollPositionChanged(videoCropStart)
    }

    override fun onTouchEnd(touchState: VideoSectionTopSeekBar.TouchState?) {
        listener?.onHandleTouchEnd()
    }

    override fun onTouchStart(touchState: VideoSectionTopSeekBar.TouchState?) {
        listener?.onHandleTouchStart()
    }

    /**
     * Left handle moved: the start comes from the left argument and the end from the current right
     * handle; for example 2000 ms to 9000 ms gives 7000 ms selected. The box edge is taken from
     * the second argument, and the text is centred on the box.
     */
    override fun onSelectionChanged(left: Float, right: Float) {
        val startTime = frameBar!!.getTimeByPosition(left)
        val endTime = videoCropEnd
        val selectTime = endTime - startTime
        val timeStr = TimeFormatUtil.formatTime(selectTime, 1)
        handlerView!!.setHandlerLeftPosition(right.toInt())
        topSeekBar!!.showText(timeStr, handlerView.getCenterX(), handlerView.getCenterY())
        if (listener != null) {
            listener!!.onStartTimeChanged(startTime)
            listener!!.onSelectedTimeChanged(selectTime)
        }
    }

    /**
     * Right handle moved: the end time comes from the left argument. onEndTimeChanged fires only
     * when isMax is true, but the selected length is always reported.
     */
    override fun onBoundsChanged(left: Float, right: Float, isMax: Boolean) {
        val startTime = videoCropStart
        val endTime = frameBar!!.getTimeByPosition(left)
        val selectTime = endTime - startTime
        val timeStr = TimeFormatUtil.formatTime(selectTime, 1)
        handlerView!!.setHandlerRightPosition(right.toInt())
        topSeekBar!!.showText(timeStr, handlerView.getCenterX(), handlerView.getCenterY())
        if (listener != null) {
            if (isMax) {
                listener!!.onEndTimeChanged(endTime)
            }
            listener!!.onSelectedTimeChanged(selectTime)
        }
    }

    /**
     * Both times are read from the current handle positions, and the box is redrawn over both
     * edges.
     */
    override fun onLayoutChanged(left: Float, right: Float) {
        val startTime = videoCropStart
        val endTime = videoCropEnd
        val selectTime = endTime - startTime
        val timeStr = TimeFormatUtil.formatTime(selectTime, 1)
        handlerView!!.setHandlerPosition(left.toInt(), right.toInt())
        topSeekBar!!.showText(timeStr, handlerView.getCenterX(), handlerView.getCenterY())
        if (listener != null) {
            listener!!.onStartTimeChanged(startTime)
            listener!!.onSelectedTimeChanged(selectTime)
        }
    }

    override fun onReachLimit(ended: Boolean) {
        frameBar!!.onReachLimit(ended)
    }

    override fun onSeekEnd() {
        frameBar!!.onSeekEnd()
    }

    private fun hitTest(x: Float): Boolean {
        return topSeekBar!!.isInTouchArea(x)
    }

    private fun setUnitFrameTime(unitTime: Long) {
        unitFrameTime = unitTime
    }

    /**
     * 计算游标滑动的范围
     */
    private fun computeBounds() {
        barTimeLen = 30 * 1000
        maxLimit = maxLimitSetting
        if (videoTimeLen < maxLimit) {
            maxLimit = videoTimeLen
        }
        if (videoTimeLen < barTimeLen) {
            barTimeLen = videoTimeLen
        }
        setUnitFrameTime(barTimeLen / 5)

    }

    private fun notifyAdapter() {
        if (frameAdapter != null) {
            frameAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * 更新底部的滑动条
     */
    private fun updateLayout() {
        if (frameBar != null) {
            val layoutManager = frameBar.layoutManager as LinearLayoutManager
            // Scrolling back to the first frame and resetting the strip before reporting makes the
            // listener receive the start time of an unscrolled strip.
            layoutManager.scrollToPositionWithOffset(0, 0)
            frameBar.reset()
            notifyStartTimeChanged()
            frameBar.prepare()
            // A new adapter is built for each refresh. Passing this lets it reach the time getters
            // that computeBounds has just updated. videoPath must be set before this point.
            frameAdapter = VideoFrameAdapter(videoPath!!, frameHeight, this, videoSpeed)
            frameBar.setAdapter(frameAdapter)
        }
        topSeekBar?.updateLayout()
    }

    /**
     * The order matters: the bounds must be computed before updateLayout builds the adapter that
     * uses them.
     */
    fun refresh() {
        computeBounds()
        updateLayout()
        notifyAdapter()
    }

    fun notifyStartTimeChanged() {
        if (listener != null) {
            listener!!.onStartTimeChanged(videoCropStart)
        }
    }

    fun setIChooseVideoSectionBar(iChooseBar: Listener) {
        listener = iChooseBar
    }

    fun setVideoPath(path: String?) {
        videoPath = path
    }

    fun setMaxLimit(l: Long) {
        // Storing the value in both fields keeps it as the setting that computeBounds restores
        // before clamping.
        maxLimit = l
        maxLimitSetting = l
    }

    fun setMinLimit(l: Long) {
        minLimit = l
    }

    fun setVideoTimeLen(length: Long) {
        videoTimeLen = length
        // The strip is told about the new length straight away, but the bounds and frames change
        // only on the next refresh.
        frameBar?.onVideoTimeChanged()
    }

    fun setVideoSpeed(speed: Float) {
        videoSpeed = speed
    }
}
