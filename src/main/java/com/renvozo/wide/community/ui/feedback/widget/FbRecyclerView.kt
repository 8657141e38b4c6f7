/*
 * A RecyclerView that logs every size change and then passes the new and old width and height to
 * one optional listener, after the superclass has handled the change.
 */
package com.renvozo.wide.community.ui.feedback.widget

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet

import unnamed.LogUtil

class FbRecyclerView : RecyclerView {
    /**
     * Holds at most one listener. Setting a new one replaces the old one, and while it is null a
     * size change is only logged.
     */
    private var onSizeChangedListener: OnSizeChangedListener? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        LogUtil.debug("FbRecycleView", "onSizeChanged-> w:$w h:$h oldw:$oldw oldh:$oldh")

        onSizeChangedListener?.onSizeChanged(w, h, oldw, oldh)
    }

    fun setOnSizeChangedListener(onSizeChangedListener: OnSizeChangedListener) {
        this.onSizeChangedListener = onSizeChangedListener
    }

    interface OnSizeChangedListener {
        fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int)
    }
}
