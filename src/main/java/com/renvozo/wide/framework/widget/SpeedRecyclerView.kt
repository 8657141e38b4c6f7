/*
 * Multiplies fling velocities by a ratio read from the flingRatio XML attribute and ignores touch
 * events unless isFullyOpaque holds for this view.
 */
package com.renvozo.wide.framework.widget

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.MotionEvent
import unnamed.R
import unnamed.isFullyOpaque

/**
 * 一个自定义的加快惯性滑动速度的RecyclerView
 */
class SpeedRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : RecyclerView(context, attrs, defStyleAttr) {

    private var mFlingRatio = 1f

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.SpeedRecyclerView)
        try {
            // If the attribute is missing, the default of 1f is kept and flings are unchanged.
            mFlingRatio = ta.getFloat(R.styleable.SpeedRecyclerView_flingRatio, mFlingRatio)
        } finally {
            ta.recycle()
        }
    }

    override fun fling(velocityX: Int, velocityY: Int): Boolean {
        // Example: a velocity of 2000 with a ratio of 1.5 becomes 3000.
        val ratioX = (velocityX * mFlingRatio).toInt()
        val ratioY = (velocityY * mFlingRatio).toInt()
        return super.fling(ratioX, ratioY)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Returning false reports the event as not handled and does not pass it on to children.
        return if (this.isFullyOpaque()) {
            super.dispatchTouchEvent(ev)
        } else false
    }
}
