/*
 * A horizontal bar that inflates a layout containing the VerticalScroller, links itself to that
 * scroller on inflate and turns touches into rate selections. On ACTION_UP from the pointer that
 * went down, a vertical drag of at least 30 px moves the selection one step. A shorter gesture is
 * treated as a tap and hit-tested against the scroller's children. Each selection goes back
 * through dispatchRateChange to the TakeRateChange listener, whose result decides whether the
 * scroller moves.
 */
package com.renvozo.wide.videotool.ui.videocrop.ratemode

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.LinearLayout
import unnamed.R

/**
 * Description: 视频速率的滑杆
 *
 */
internal class VideoRateBar(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    private lateinit var mScroller: VerticalScroller

    //--按下时的手指id
    private var pointerId: Int = 0

    private var downX: Float = 0.toFloat()
    private var downY: Float = 0.toFloat()

    /**
     * lateinit: any selection made before setITakeRateChange throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mITakeRateChange: TakeRateChange

    init {
        orientation = LinearLayout.HORIZONTAL
        // Attaches the inflated layout to this view; onFinishInflate later looks up the scroller
        // inside it.
        LayoutInflater.from(context).inflate(R.layout.layout_rate_scroller_videotool, this, true)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val pointerIndex = event.actionIndex
        // Compares the raw action, so the down and up events of secondary pointers never enter
        // these branches.
        if(event.action == MotionEvent.ACTION_DOWN) {
            pointerId = event.getPointerId(pointerIndex)
            downX = event.getX(pointerIndex)
            downY = event.getY(pointerIndex)
        }

        //--up事件
        if (event.action == MotionEvent.ACTION_UP && event.getPointerId(pointerIndex) == pointerId) {
            val moveY = event.getY(pointerIndex)
            val moveX = event.getX(pointerIndex)

            // Only the vertical travel is checked against the 30 px threshold.
            if (Math.abs(downY - moveY) >= 30) {
                //--滑动
                val differentX = Math.abs(downX - moveX)
                val differentY = Math.abs(downY - moveY)
                // A drag that is more horizontal than vertical selects nothing.
                if (differentX > differentY) {
                } else {
                    // Moving the finger up selects the next index; for example, a drag from y 300
                    // to y 250 covers 50 px and calls increaseRate.
                    if (downY > moveY) {
                        mScroller.increaseRate()
                    } else {
                        mScroller.decreaseRate()
                    }
                }
            }else {
                Log.d("cpy", "onTouchEvent111() called with: x = [" + event.x + "], Y = " + event.y)
                val moveEventX = event.x
                val moveEventY = event.y
                //需要加上scroller已经移动的距离
                val moveDistance = moveEventY + mScroller.scrollY
                //换算成scroller内的坐标
                val y = moveDistance - mScroller.top

                val rect = Rect()
                var childIndex = -1
                //点击事件，判断出点击的是哪个index
                for (index in 0 until mScroller.getScrollerChildViews().size) {
                    val view = mScroller.getScrollerChildViews()[index]
                    //--在rect里
                    view.getHitRect(rect)
                    Log.d("cpy", "onTouchEvent222() called with: rect = $rect")
                    if (rect.contains(moveEventX.toInt(), y.toInt())) {
                        childIndex = index
                        break
                    }
                }
                // A tap that lands on no label leaves the selection as it is.
                if (childIndex != -1) {
                    mScroller.selectRate(childIndex)
                }
            }

            return true
        }
        // Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
        // delivered to this view.
        return true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Sizes the bar as a horizontal row: the sum of the children's widths and the tallest
        // child's height.
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        var height = 0
        var width = 0
        for (index in 0 until childCount) {
            val childView = getChildAt(index)
            if(childView.measuredHeight > height) {
                height = childView.measuredHeight
            }
            width += childView.measuredWidth
        }
        setMeasuredDimension(width, height)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        mScroller = findViewById<VerticalScroller>(R.id.videotool_camera_scroller)!!
        mScroller.setCameraTakeRateBar(this)
    }

    /**
     * The listener's result is a veto; when it returns false, VerticalScroller.selectRate leaves
     * everything unchanged.
     */
    fun dispatchRateChange(rateIndex: Int): Boolean {
        return mITakeRateChange.onRateChange(rateIndex)
    }

    fun setRateIndex(index: Int) {
        mScroller.setRateIndex(index)
    }

    fun setITakeRateChange(takeRateChange: TakeRateChange) {
        mITakeRateChange = takeRateChange
    }

    /**
     * The default index 1 is VerticalScroller's starting rateIndex until setRateIndex overrides
     * it.
     */
    companion object {

        //默认的播放倍率下标
        val defaultRateIndex = 1
    }

    /**
     * Return false to refuse the change and keep the current rate.
     */
    interface TakeRateChange {
        fun onRateChange(index: Int): Boolean
    }
}
