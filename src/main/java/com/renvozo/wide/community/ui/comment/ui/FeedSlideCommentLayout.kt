/*
 * A FrameLayout whose three children are, in order, the main content, a blank overlay and a
 * comment panel; the last two slide sideways together. ViewDragHelper lets the user drag either
 * panel, and onViewPositionChanged re-lays the other so the two stay joined. The drag fraction
 * fades the overlay, sets CLOSE, OPEN or DRAGING and feeds the listener. Releasing a drag, tapping
 * left of the open panel, or calling open or close settles both panels, and computeScroll drives
 * the animation. The stored lefts are reapplied in onLayout, and mOffsetWidth is fixed on the
 * first size change, before which positions mean nothing.
 */
package com.renvozo.wide.community.ui.comment.ui

import android.content.Context
import android.support.v4.view.ViewCompat
import android.support.v4.widget.ViewDragHelper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import kotlin.properties.Delegates
import unnamed.R

class FeedSlideCommentLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : FrameLayout(context, attrs, defStyle) {


    private var mDragStatusListener: DragStatusListener? = null

    private var mBlankLeft: Int = 0//空白区域左坐标
    private var mCommentLeft: Int = 0//评论区域左坐标

    private var mSettling = false//正在滑动
    private var mInitialized = false//初始化
    private var mOffsetWidth = 0//评论区域打开时左侧留出的宽度

    private var mDraggerHelper by Delegates.notNull<ViewDragHelper>()
    private var mMainContent by Delegates.notNull<ViewGroup>()
    private var mBlankContent by Delegates.notNull<ViewGroup>()
    private var mCommentContent by Delegates.notNull<ViewGroup>()


    var mLockStatus = false //锁定后不再打开或关闭评论区域
        set(value) {
            field = value
        }

    enum class Status {
        CLOSE, OPEN, DRAGING
    }

    private var mStatus: Status = Status.CLOSE

    /**
     * Children must be ViewGroups in the order main, blank, comment, or the casts throw. The
     * overlay starts transparent to match progress 0, which is the closed state.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        mMainContent = getChildAt(0) as ViewGroup
        mBlankContent = getChildAt(1) as ViewGroup
        mCommentContent = getChildAt(2) as ViewGroup

        mBlankContent.alpha = 0F
    }

    init {
        //创建手势辅助类
        mDraggerHelper = ViewDragHelper.create(this, 0.2F, object : ViewDragHelper.Callback() {

            // Only the two sliding panels can be dragged. The main content never moves.
            override fun tryCaptureView(child: View, pointerId: Int): Boolean {
                return child == mCommentContent || child == mBlankContent
            }


            // Both positions keep comment left = blank left + blank width - offset. Fraction is 0
            // when closed and 1 when open. With a blank width of 1080 and an offset of 160, a
            // comment left of 460 gives 1 - 460/920 = 0.5.
            override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
                super.onViewPositionChanged(changedView, left, top, dx, dy)

                var fraction = 0F

                //计算占比
                if (changedView == mCommentContent) {
                    //移动的自己
                    fraction = 1F - Math.abs((left.toFloat() / (mBlankContent.width - mOffsetWidth).toFloat()))
                    mCommentLeft = mCommentContent.left
                    mBlankLeft = mCommentLeft - mBlankContent.measuredWidth + mOffsetWidth
                    mBlankContent.layout(mBlankLeft, mBlankContent.top, mBlankLeft + mBlankContent.width, mBlankContent.bottom)
                } else if (changedView == mBlankContent) {
                    fraction = Math.abs((left.toFloat() / (mBlankContent.width - mOffsetWidth).toFloat()))
                    mBlankLeft = mBlankContent.left
                    mCommentLeft = mBlankLeft + mBlankContent.measuredWidth - mOffsetWidth
                    mCommentContent.layout(mCommentLeft, mCommentContent.top, mCommentLeft + mCommentContent.width, mCommentContent.bottom)
                }

                setDragProgress(fraction)

                invalidate()
            }



            // Any other child is clamped to 0.
            override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {

                var result = 0

                if (child == mBlankContent)
                    result = clampBlankPosition(left)
                else if (child == mCommentContent)
                    result = clampCommentPosition(left)
                return result
            }

            //确定child view 水平滑动只能两个0以及 blankContentW - mOffsetWidth
            override fun getViewHorizontalDragRange(child: View): Int {

                // A positive range lets the helper take over horizontal drags that start over
                // clickable children.
                return mBlankContent.width - mOffsetWidth
            }

            //releasedChild 是滑动的view，xvel 是滑动x方向的速度
            override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
                super.onViewReleased(releasedChild, xvel, yvel)

                // && binds tighter than ||, so the panel opens on any of three cases. One is a
                // non-positive velocity with comment left below blank width - 2 × offset while not
                // settling. The others are a leftward fling faster than 10 px/s, or comment left
                // below the offset. With 1080 and 160, those limits are 760 and 160.
                if (!mSettling && xvel <= 0 && mCommentContent.left < mBlankContent.width - 2 * mOffsetWidth || xvel < -10 || mCommentContent.left < mOffsetWidth) {
                    open(true)
                } else if (!mSettling) {
                    close(true)
                }
            }

        })
    }


    /**
     * super places the children by FrameLayout rules, then the stored lefts are reapplied so a
     * relayout does not snap the panels back.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        mBlankContent.layout(mBlankLeft, mBlankContent.top, mBlankLeft + mBlankContent.width, mBlankContent.bottom)
        mCommentContent.layout(mCommentLeft, mCommentContent.top, mCommentLeft + mCommentContent.width, mCommentContent.bottom)

    }

    /**
     * When open and unlocked, a touch left of mCommentLeft + offset closes the panel, and
     * returning false keeps that gesture from the children. Touches are also dropped while a drag
     * animation is settling.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.x!! < (mCommentLeft + mOffsetWidth) && mStatus == Status.OPEN && !mLockStatus) {
            close(true)
            return false
        }
        if (mStatus == Status.DRAGING && mSettling) {
            return false
        }
        return super.dispatchTouchEvent(ev)
    }


    /**
     * The helper intercepts once a drag on a capturable child passes the touch slop.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return mDraggerHelper.shouldInterceptTouchEvent(ev!!)
    }

    //需要在这里接受Touch 事件，不然没有办法传递给draghelper,可以消费也可以不消费
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        mDraggerHelper.processTouchEvent(ev!!)
        return true
    }


    /**
     * Runs once, so later size changes keep the first offset. With a width of 1080 and 460dp at
     * 920 px, the offset is 160 and the comment starts at 920, the closed position.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        if (!mInitialized) {
            val totalWidth = measuredWidth
            mOffsetWidth = totalWidth - context.resources.getDimension(R.dimen.dimens_460dp_framework).toInt()
            mCommentLeft = totalWidth - mOffsetWidth
            mInitialized = true
        }

    }


    /**
     * mSettling stays true while the helper reports more animation frames. onViewReleased and
     * dispatchTouchEvent read it to ignore input mid-animation.
     */
    override fun computeScroll() {
        super.computeScroll()
        if (mDraggerHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this)
            mSettling = true
        } else {
            mSettling = false
        }
    }



    /**
     * Keeps the blank left within [-(width - offset), 0], the open and closed ends.
     */
    private fun clampBlankPosition(position: Int): Int {
        var position: Int =
                if (position < -mBlankContent.width + mOffsetWidth) {
                    -mBlankContent.width + mOffsetWidth
                } else if (position > 0) {
                    0
                } else {
                    position
                }
        return position
    }



    /**
     * Keeps the comment left within [0, blank width - offset], the open and closed ends.
     */
    private fun clampCommentPosition(left: Int): Int {
        var left: Int =
                if (left < 0) {
                    0
                } else if (left > mBlankContent.width - mOffsetWidth) {
                    mBlankContent.width - mOffsetWidth
                } else {
                    left
                }
        return left
    }



    /**
     * onDragging fires on every position change, while onOpened and onClosed fire only when the
     * status actually changes.
     */
    private fun setDragProgress(progress: Float) {
        mBlankContent.alpha = progress
        mDragStatusListener?.onDragging(progress)

        val preStatus = mStatus

        mStatus = statusFromProgress(progress)

        if (mStatus != preStatus) {
            if (mStatus == Status.CLOSE && mDragStatusListener != null) {
                mDragStatusListener?.onClosed()
            } else if (mStatus == Status.OPEN && mDragStatusListener != null) {
                mDragStatusListener?.onOpened()
            }
        }
    }

    /**
     * Exact comparisons work because clamped end positions give exactly 0 or 1. Anything between
     * counts as DRAGING.
     */
    private fun statusFromProgress(progress: Float): Status {
        return if (progress == 0f) Status.CLOSE else if (progress == 1f) Status.OPEN else Status.DRAGING
    }

    /**
     * The else branch runs when animate is false or the first slide reports nothing to move; &&
     * then skips the second slide. The fields are set before laying out because onLayout reapplies
     * them.
     */
    fun open(animate: Boolean) {

        if (mLockStatus) {
            return
        }

        if (animate && mDraggerHelper.smoothSlideViewTo(mCommentContent, 0, 0) && mDraggerHelper.smoothSlideViewTo(mBlankContent, -mBlankContent.width + mOffsetWidth, 0)) {
            ViewCompat.postInvalidateOnAnimation(this)
        } else {
            //先改变距离参数，再layout
            mBlankLeft = -mBlankContent.width + mOffsetWidth//放置评论
            mCommentLeft = 0

            mBlankContent.layout(mBlankLeft, mBlankContent.top, mBlankLeft + mBlankContent.width, mBlankContent.bottom)
            mCommentContent.layout(mCommentLeft, mCommentContent.top, mCommentLeft + mCommentContent.width, mCommentContent.bottom)

        }
    }

    /**
     * Mirrors open. Closed puts the blank at 0 and the comment at blank width - offset.
     */
    fun close(animate: Boolean) {

        if (mLockStatus) {
            return
        }

        val commentLeft = mBlankContent.width - mOffsetWidth
        if (animate && this.mDraggerHelper.smoothSlideViewTo(this.mCommentContent, commentLeft, 0) && this.mDraggerHelper.smoothSlideViewTo(mBlankContent, 0, 0)) {
            ViewCompat.postInvalidateOnAnimation(this)
        } else {
            mBlankLeft = 0
            mCommentLeft = mBlankContent.width - mOffsetWidth

            mBlankContent.layout(mBlankLeft, mBlankContent.top, mBlankLeft + mBlankContent.width, mBlankContent.bottom)
            mCommentContent.layout(mCommentLeft, mCommentContent.top, mCommentLeft + mCommentContent.width, mCommentContent.bottom)

        }
    }

    fun getStatus(): Status {
        return mStatus
    }


    /**
     * Only one listener is kept, and a new one replaces the old.
     */
    fun setDragStatusListener(listener: DragStatusListener) {
        mDragStatusListener = listener
    }



    interface DragStatusListener {
        fun onOpened()

        fun onClosed()

        fun onDragging(percent: Float)
    }

}
