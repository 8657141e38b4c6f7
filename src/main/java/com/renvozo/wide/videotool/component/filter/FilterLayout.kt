/*
 * Shows a horizontal strip of color filters that snaps one item to the center and reports which
 * filter ends up there. The init block inflates the layout and connects FilterAdapter and a
 * LinearSnapHelper to the RecyclerView. Once the list has a layout, it jumps to a large multiple
 * of the filter count and centers defaultPosition. Clicks, scrollToNext and scrollToPrevious all
 * go through snapToPosition. When scrolling settles, SnapScrollListener passes the snapped item to
 * onItemSnaped, which updates the selection, the name labels, the callback and the name animation.
 */
package com.renvozo.wide.videotool.component.filter

import android.content.Context
import android.support.v4.view.ViewCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.LinearSnapHelper
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.renvozo.wide.framework.widget.ScrollEnableLayoutManager
import com.renvozo.wide.videotool.component.filter.data.entity.ColorFilterEntity
import unnamed.Animation2
import unnamed.COLOR_FILTERS
import unnamed.FilterAdapter
import unnamed.indexOfColorFilter
import unnamed.LogUtil
import unnamed.PathUtil
import unnamed.R
import unnamed.UserAnimator
import unnamed.slideIn
import unnamed.slideOut

class FilterLayout @JvmOverloads constructor(context: Context,
                                             attrs: AttributeSet? = null,
                                             defStyle: Int = 0) :
    FrameLayout(context, attrs, defStyle),
    FilterAdapter.OnItemClickListener {
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: FilterAdapter
    private val snapHelper: LinearSnapHelper = LinearSnapHelper()
    /**
     * Used as the fixed width of one item when locateToPosition turns an index gap into pixels.
     */
    private val itemWidth: Float = resources.getDimension(R.dimen.width_of_filter_layout_videotool)
    private val scrollListener: SnapScrollListener = SnapScrollListener()
    /**
     * Adapter position of the last snapped item, not a data index. Because it starts at -1, the
     * first snap always counts as a change.
     */
    private var currentPosition = -1
    private var defaultPosition: Int = 0
    private var callback: Callback2? = null
    private lateinit var nameCNView: TextView
    private lateinit var nameENView: TextView
    /**
     * Set by the name animation's start and end listeners. onItemSnaped reads it to decide whether
     * to replay the animation.
     */
    private var animating: Boolean = false
    private val layoutManager: ScrollEnableLayoutManager = ScrollEnableLayoutManager(
        context, LinearLayoutManager.HORIZONTAL, false)

    override fun onItemClick(position: Int, itemData: ColorFilterEntity) {
        snapToPosition(position)
    }

    init {
        inflate(context, R.layout.layout_filter_videotool, this)
        // In the layout editor nothing below runs, so the lateinit views stay unset. The attach
        // and detach hooks repeat this check for that reason.
        if (!isInEditMode) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.FilterLayout)
            // -1 means the attribute is absent, and the margin is then left alone.
            var animLayoutMarginLeft = -1
            try {
                animLayoutMarginLeft = ta.getDimensionPixelSize(R.styleable.FilterLayout_animLayoutMarginLeft, -1)
            } finally {
                ta.recycle()
            }

            nameCNView = findViewById<TextView>(R.id.tv_filter_name_cn_videotool)!!
            nameENView = findViewById<TextView>(R.id.tv_filter_name_en_videotool)!!
            val animContainer = findViewById<LinearLayout?>(R.id.ll_anim_filter_videotool)
            // The margin is applied only when the container exists and its parent gives it
            // RelativeLayout params.
            if (animContainer != null && animLayoutMarginLeft > -1 && animContainer.layoutParams != null &&
                    animContainer.layoutParams is RelativeLayout.LayoutParams) {
                val lp = animContainer.layoutParams as RelativeLayout.LayoutParams
                lp.leftMargin = animLayoutMarginLeft
            }
            nameCNView.typeface = PathUtil.getTypeface()
            recyclerView = findViewById<RecyclerView>(R.id.rcv_filter_videotool)!!
            recyclerView.layoutManager = layoutManager

            adapter = FilterAdapter()
            adapter.setItems(COLOR_FILTERS, false)
            adapter.setOnItemClickListener(this)
            recyclerView.adapter = adapter
            snapHelper.attachToRecyclerView(recyclerView)

            recyclerView.let { view ->
                val needInit = ViewCompat.isLaidOut(view) && !view.isLayoutRequested
                // If the list is already laid out with no layout pending, positioning happens now.
                // Otherwise it waits for the first layout change.
                if (needInit) {
                    // Jumps to a position far from 0 that is a whole multiple of the filter count.
                    // locateToPosition then maps adapter positions back to data indices with
                    // transformIndex.
                    val pos = COLOR_FILTERS.size * 10000
                    recyclerView.scrollToPosition(pos)
                    adapter.notifyItemMoved(0, pos)
                    locateToPosition(defaultPosition)
                } else {
                    recyclerView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                        override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int,
                                                    oldTop: Int, oldRight: Int, oldBottom: Int) {
                            // The listener removes itself, so this positioning runs once.
                            // defaultPosition is read here, so a value set before the first layout
                            // is still used.
                            v?.removeOnLayoutChangeListener(this)
                            val pos = COLOR_FILTERS.size * 10000
                            recyclerView.scrollToPosition(pos)
                            adapter.notifyItemMoved(0, pos)
                            locateToPosition(defaultPosition)
                        }
                    })
                }
            }
        }

    }

    /**
     * The scroll listener is registered only while the view is attached to a window.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            recyclerView.addOnScrollListener(scrollListener)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            recyclerView.removeOnScrollListener(scrollListener)
        }
    }


    /**
     * Moves by adapter position. If that neighbour has no view holder at the moment,
     * snapToPosition does nothing.
     */
    fun scrollToNext() {
        snapToPosition(currentPosition + 1)
    }

    fun scrollToPrevious() {
        snapToPosition(currentPosition - 1)
    }

    fun locateToFilterId(id: Int) {
        // An unknown id gives -1 and is ignored.
        val index: Int = COLOR_FILTERS.indexOfFirst { it.id == id }
        if (index != -1) {
            locateToPosition(index)
        }
    }

    /**
     * Centers the item at data index targetPos, measured from the first fully visible item.
     * Example: itemWidth 100, targetPos 3 and first data index 1 give targetOffset 200. With a
     * list width of 1000 and a first item at left 0 and width 100, its center is 50, so
     * toCenterOffset is 450. dx is then -250, which puts the target's center at 500.
     */
    private fun locateToPosition(targetPos: Int) {
        val firstPos = layoutManager.findFirstCompletelyVisibleItemPosition()
        val firstItemView = layoutManager.findViewByPosition(firstPos)
        // With no fully visible item, findViewByPosition returns null and nothing scrolls.
        if (firstItemView != null) {
            // 第一条项在数据list中的下标
            val reallyFirstPos = adapter.transformIndex(firstPos)
            // 目标点距离第一项的距离
            val targetOffset = itemWidth * (targetPos - reallyFirstPos)
            // 第一项中心距离列表中心距离，负数移到左边，正数移到右边
            val toCenterOffset = recyclerView.width / 2.0f - (firstItemView.left + firstItemView.width / 2)
            val dx = (targetOffset - toCenterOffset).toInt()
            LogUtil.debug("FilterLayout", "locateToPosition targetPos=$targetPos firstPos=$firstPos dx=$dx $reallyFirstPos=$reallyFirstPos")
            recyclerView.smoothScrollBy(dx, 0)
        }
    }

    fun fadeIn() {
        recyclerView.slideIn(200, null)
    }

    fun getRecyclerView(): View{
        return recyclerView
    }

    fun fadeOut() {
        recyclerView.slideOut(200)
    }

    /**
     * do not call it after scroll list view
     */
    fun setDefaultPosition(k: Int) {
        // Does not move the list. It takes effect only if the init positioning has not run yet.
        defaultPosition = k
    }

    fun setDefaultFilterId(i: Int) {
        // Ids not found (pos -1) keep the previous default.
        val pos = indexOfColorFilter(i)
        if (pos > -1) {
            defaultPosition = pos
        }
    }

    /**
     * Works only for positions that currently have a view holder. The snap helper returns x and y
     * distances, and only x is used because the list is horizontal.
     */
    private fun snapToPosition(position: Int) {
        val vh = recyclerView.findViewHolderForAdapterPosition(position)
        vh?.itemView?.let { view ->
            val distances = snapHelper.calculateDistanceToFinalSnap(layoutManager, view)
            distances?.let {
                it.firstOrNull()?.let { dx ->
                    recyclerView.smoothScrollBy(dx, 0)
                }
            }
        }
    }

    /**
     * index is an adapter position from getChildAdapterPosition. It is used directly for
     * selectItem and getItem.
     */
    private fun onItemSnaped(index: Int) {
        // callback after scroll finish not start
        val samePos = currentPosition == index
        LogUtil.debug("FilterLayout", "onItemSnaped index = [$index] samePos=[$samePos] mAnimating=$animating")
        // Selection, labels and the callback change only when the snapped item differs from the
        // last one.
        if (!samePos) {
            currentPosition = index
            adapter.selectItem(index)
            val entity = adapter.getItem(index)
            nameCNView.setText(entity.nameCN)
            nameENView.setText(entity.nameEN)
            callback?.onFilterSnapped(this, entity)
        }
        // Re-snapping to the same item replays the animation only if the previous run has already
        // ended.
        val needStartAnim = !samePos || !animating
        if (needStartAnim) {
            playNameAnimation()
        }
    }

    private fun playNameAnimation() {
        // Both labels run the alpha values 0, 1, 1, 1, 0 over 1500 ms, and that run sets animating
        // at its start and end.
        UserAnimator.create(nameCNView, nameENView).alpha(0f, 1f, 1f, 1f, 0f).setDuration(1500)
                .addStartListener(object : Animation2.StartListener {
                    override fun onStart() {
                        animating = true
                    }
                }).setEndListener(object : Animation2.EndListener {
                    override fun onEnd() {
                        animating = false
                    }
                }).start()
        // The English name also slides through the translation values 24, 0, 0 over 750 ms. This
        // second animator does not touch animating.
        UserAnimator.create(nameENView).translation(floatArrayOf(24f, 0f, 0f)).setDuration(750)
                .start()
    }

    interface Callback2 {
        fun onFilterSnapped(filterLayout: FilterLayout, entity: ColorFilterEntity)
    }


    fun setCallback(cb: Callback2) {
        callback = cb
    }

    /**
     * fire onItemSnaped when scroll state changed from fling/drag to be idle
     */
    private inner class SnapScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // Only the idle state is handled, so a drag or fling reports once, when it settles.
            // Nothing is reported if the snap helper finds no view.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // after scrolled
                val snapView = snapHelper.findSnapView(this@FilterLayout.recyclerView.layoutManager)
                snapView?.let {
                    val targetIndex = this@FilterLayout.recyclerView.getChildAdapterPosition(snapView)
                    onItemSnaped(targetIndex)
                }
            }
        }
    }
}
