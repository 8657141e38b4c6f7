/*
 * Stacks the rate labels vertically and places them so that the selected label is centred in the
 * view, then animates with a Scroller when the selection changes. setRateIndex fills the child
 * list and tags each child with its index; measuring and layout read element 0, so setRateIndex
 * must run before them. selectRate first asks the owning VideoRateBar through dispatchRateChange
 * and moves only if that call returns true. It then scrolls by child height times the number of
 * steps over 300 ms and recolours the labels.
 */
package com.renvozo.wide.videotool.ui.videocrop.ratemode

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Scroller
import android.widget.TextView
import java.util.LinkedList
import kotlin.properties.Delegates
import unnamed.R

/**
 * Description: 播放速率  上下滚动组件
 *
 */
internal class VerticalScroller(context: Context, attrs: AttributeSet) : ViewGroup(context, attrs) {

    private var scroller = Scroller(context)//用于处理滑动最终落在某个刻度上的平滑动画

    private var rateIndex: Int = VideoRateBar.defaultRateIndex//当前的播放倍率下标

    private var rateBar: VideoRateBar? = null

    /**
     * Filled only by setRateIndex; if the list is empty, onMeasure and onLayout throw
     * IndexOutOfBoundsException.
     */
    private var mItemChildViews: MutableList<View> by Delegates.notNull()

    init {
        mItemChildViews = LinkedList()
    }

    override fun computeScroll() {
        if (scroller.computeScrollOffset()) {
            //true的情况就是表示正在平滑的进行一个动画，执行移动
            scrollTo(scroller.currX, scroller.currY)
            // invalidate triggers another draw, which calls computeScroll again, so the animation
            // keeps stepping until the scroller finishes.
            invalidate()
        }
        super.computeScroll()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val halfHeight = measuredHeight / 2
        //--向下偏移量
        val paddingBottom = mItemChildViews[0].measuredHeight / 2
        //--子view的高度
        val childHeight = mItemChildViews[0].measuredHeight
        val childWidth = mItemChildViews[0].measuredWidth
        val childCount = mItemChildViews.size

        if (!scroller.isFinished) {
            scroller.abortAnimation()
        }
        // The child positions already include the rateIndex offset, so an old scroll offset left
        // in place would shift the labels twice.
        scrollY = 0

        for (index in 0 until childCount) {
            // The top of child i is halfHeight - childHeight/2 - rateIndex*childHeight +
            // i*childHeight. For example, with a height of 400, a childHeight of 40 and rateIndex
            // 1, child 1 spans 180..220, centred on 200, and child 0 spans 140..180.
            mItemChildViews[index].layout(0, halfHeight - (paddingBottom + rateIndex * childHeight) + index * childHeight,
                    childWidth, halfHeight - (paddingBottom + rateIndex * childHeight) + index * childHeight + childHeight)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)

        val childHeight = mItemChildViews[0].measuredHeight
        // With 4 children of height 40, height is 160 - 20 = 140 and the measured height is 280.
        // The width is the widest child.
        val height = mItemChildViews.size * childHeight - childHeight / 2
        var width = 0
        for (view in mItemChildViews) {
            if (view.measuredWidth > width) {
                width = view.measuredWidth
            }
        }
        setMeasuredDimension(width, 2 * height)
    }


    override fun onFinishInflate() {
        super.onFinishInflate()

        mItemChildViews.clear()
    }

    fun increaseRate() {
        selectRate(rateIndex + 1)
    }

    fun decreaseRate() {
        selectRate(rateIndex - 1)
    }

    /**
     * 对外提供的，选择播放倍率的方法
     *
     */
    fun selectRate(rateIndex: Int) {
        // An out-of-range or unchanged index returns before the bar's listener is consulted.
        if (rateIndex == this.rateIndex || rateIndex >= mItemChildViews.size || rateIndex < 0) {
            //1、过滤掉当前选中的项
            //2、超出下标范围进行处理
            return
        }

        //通知外界，需要修改对应的播放速率，外界如果警告修改失败，则不移动滑杆
        val dispatchRateChange = rateBar!!.dispatchRateChange(rateIndex)
        // On refusal, the scroll, the index and the colours all stay as they were.
        if (!dispatchRateChange) {
            return
        }

        val view = mItemChildViews[0]
        val viewHeight = view.height
        val differentCount = Math.abs(rateIndex - this.rateIndex)
        // Moving from index 1 to 3 with a view height of 40 gives 80; moving from 3 to 1 gives
        // -80. A positive scroll moves the content up, which brings a higher index to the centre.
        val distance: Int = if (this.rateIndex > rateIndex) {
            -viewHeight * differentCount//向上移动的距离
        } else {
            viewHeight * differentCount
        }

        if (!scroller.isFinished) {
            // abortAnimation jumps the scroller to its final position, and scrollTo applies it, so
            // the new scroll starts from the previous target and rapid steps add up without drift.
            scroller.abortAnimation()
            scrollTo(scroller.currX, scroller.currY)
            invalidate()
        }
        //将值传递给Scroller，让其在duration时间完成generate最终的平滑移动数值
        scroller.startScroll(0, scrollY, 0, distance, 300)
        //重置选中值
        this.rateIndex = rateIndex
        //结合状态的改变，修改view的颜色
        for (view in mItemChildViews) {
            //--完全相等的情况下才是自己
            if (view.tag == this.rateIndex) {
                if (view is TextView) {
                    view.setTextColor(resources.getColor(R.color.color_white_framework))
                }
            } else {
                if (view is TextView) {
                    view.setTextColor(resources.getColor(R.color.color_white_50_alpha_framework))
                }
            }
        }
        invalidate()
    }

    fun getScrollerChildViews(): List<View> {
        return mItemChildViews
    }

    fun setCameraTakeRateBar(bar: VideoRateBar) {
        this.rateBar = bar
    }

    /**
     * Does not consult the listener, scroll or request layout; the selected label is centred only
     * by the next onLayout. Each call appends every child to the list again.
     */
    fun setRateIndex(index: Int) {
        this.rateIndex = index

        val childCount = childCount
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            //给view设置关联的下标, 便于选中时修改颜色
            child.tag = i

            // The tag was just set to i, so this compares the child's position with the chosen
            // index.
            if (child.tag == rateIndex) {
                if (child is TextView) {
                    child.setTextColor(resources.getColor(R.color.color_white_framework))
                }
            } else {
                (child as? TextView)?.setTextColor(resources.getColor(R.color.color_white_50_alpha_framework))
            }
            mItemChildViews.add(child)
        }
    }

    companion object
}
