/*
 * Scales every scroll distance passed to a LinearLayoutManager by speedRatio, so content moves
 * faster or slower than the finger.
 */
package com.renvozo.wide.framework.widget

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

/**
 * 滑动速度对等的LinearLayout
 */
class SpeedLineaLayoutManager(private val speedRatio: Float, context: Context) : LinearLayoutManager(context) {

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        // Example: a dx of 10 with a ratio of 1.5 requests 15. toInt truncates toward zero, so a
        // small dx with a ratio below 1 can become 0.
        val realDx = (dx * speedRatio).toInt()
        val result = super.scrollHorizontallyBy(realDx, recycler, state)
        // 算出刚才跟系统要求的实际可以要求到的滚动偏移量完全等于实际值
        return if (result == realDx) {
            dx
        } else result
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        val realDx = (dy * speedRatio).toInt()
        val result = super.scrollVerticallyBy(realDx, recycler, state)
        // 算出刚才跟系统要求的实际可以要求到的滚动偏移量完全等于实际值
        return if (result == realDx) {
            dy
        } else result
    }
}
