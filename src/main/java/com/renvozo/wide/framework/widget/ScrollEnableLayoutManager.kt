/*
 * Lets an outside ScrollChecker veto scrolling for a LinearLayoutManager. Both canScroll methods
 * first ask isScrollEnabled and only then ask the superclass, which answers by orientation.
 */
package com.renvozo.wide.framework.widget

import android.content.Context
import android.support.v7.widget.LinearLayoutManager

/**
 * 具有滑动开关的LinearLayout
 */
class ScrollEnableLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) : LinearLayoutManager(context, orientation, reverseLayout) {

    var mScrollEnabled: ScrollChecker? = null

    private fun isScrollEnabled(): Boolean {
        // If no checker is set, scrolling stays enabled and the manager behaves like a plain
        // LinearLayoutManager.
        return mScrollEnabled == null || mScrollEnabled!!.isScrollEnabled()
    }

    override fun canScrollHorizontally(): Boolean {
        return isScrollEnabled() && super.canScrollHorizontally()
    }

    interface ScrollChecker {
        fun isScrollEnabled(): Boolean
    }

    override fun canScrollVertically(): Boolean {
        return isScrollEnabled() && super.canScrollVertically()
    }
}
