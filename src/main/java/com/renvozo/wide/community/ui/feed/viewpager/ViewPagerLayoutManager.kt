/*
 * Makes a LinearLayoutManager page one item at a time by attaching a PagerSnapHelper, and reports
 * page changes to a GuideDialogListener. A page that becomes current goes to onConfirmClick,
 * either when the first child attaches or when scrolling settles on the snapped view. A page
 * leaving the window, or one passed to scheduleScrollIdleCheck, goes to onCloseClick. Events that
 * arrive before setOnPageListener is called are dropped.
 */
package com.renvozo.wide.community.ui.feed.viewpager

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.view.View
import unnamed.GuideDialogListener

/**
 * 类描述：实现ViewPager上下滑动切页的效果，结合PagerSnapHelper使用
 */
class ViewPagerLayoutManager constructor(
        context: Context, orientation: Int = RecyclerView.VERTICAL, reverseLayout: Boolean = false
) : LinearLayoutManager(context, orientation, reverseLayout) {

    private val snapHelper = PagerSnapHelper()
    private var recyclerView: RecyclerView? = null
    private var pageListener: GuideDialogListener? = null

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        this.recyclerView = view
        //绑定SnapHelper
        snapHelper.attachToRecyclerView(view)
        recyclerView!!.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                // A child counts as the shown page only while it is the single attached child, as
                // on the first layout.
                if (view != null && childCount == 1) {
                    pageListener?.onConfirmClick(view)
                }
            }

            override fun onChildViewDetachedFromWindow(view: View) {
                view?.let {
                    pageListener?.onCloseClick(it)
                }
            }
        })
    }

    override fun onScrollStateChanged(state: Int) {
        when (state) {
            RecyclerView.SCROLL_STATE_IDLE -> {
                // 滚动停止时的回调
                snapHelper.findSnapView(this)?.let {
                    pageListener?.onConfirmClick(it)
                }
            }
        }
    }

    /**
     * Closes the current snapped page, then after 500 ms reopens it through the idle path if the
     * list has stopped scrolling; if it is still scrolling, the later idle state change reopens it
     * instead.
     */
    fun scheduleScrollIdleCheck() {
        snapHelper.findSnapView(this)?.let { view ->
            pageListener?.onCloseClick(view)
            // 延迟检查滚动是否已停止
            view.postDelayed({
                recyclerView?.run {
                    if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                        this@ViewPagerLayoutManager.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE)
                    }
                }
            }, 500)
        }
    }

    fun setOnPageListener(listener: GuideDialogListener) {
        pageListener = listener
    }

    companion object {
        private val TAG = "ViewPagerLayoutManager"
    }
}
