/*
 * Pull-to-refresh header for SmartRefreshLayout that hosts a RoundRectProgressBar. Dragging widens
 * the bar's outline from the centre, releasing starts its perimeter animation, and finishing stops
 * it.
 */
package com.renvozo.wide.community.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshKernel
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.constant.SpinnerStyle
import unnamed.DeviceUtils

class WideRefreshHeader @JvmOverloads constructor(
  context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), RefreshHeader {
  private var progressBar: RoundRectProgressBar? = null

  override fun onInitialized(kernel: RefreshKernel, width: Int, maxDragHeight: Int) {
    // The bar gets the header's full width and half of it as height, and the same size goes to
    // setSize so its drawing fits the view.
    val height = width / 2
    val layoutParams = LayoutParams(width, height)
    progressBar = RoundRectProgressBar(context)
    progressBar?.setSize(width, height)
    layoutParams.addRule(CENTER_HORIZONTAL)
    layoutParams.setMargins(0, DeviceUtils.dp(10f), 0, 0)
    addView(progressBar, layoutParams)
  }

  override fun getView(): View = this
  override fun isSupportHorizontalDrag(): Boolean = false
  override fun getSpinnerStyle(): SpinnerStyle = SpinnerStyle.Translate
  override fun setPrimaryColors(vararg colors: Int) {}
  override fun onMoving(
    isDragging: Boolean,
    percent: Float,
    offset: Int,
    height: Int,
    maxDragHeight: Int
  ) {
    // percent is the drag distance as a fraction of the header height; past 1 it is not forwarded,
    // so the outline keeps its last width.
    if (percent <= 1) {
      progressBar?.setProgress(percent)
    }
  }

  override fun onReleased(refreshLayout: RefreshLayout, height: Int, extendHeight: Int) {
    progressBar?.start()
  }

  override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, extendHeight: Int) {}
  override fun onHorizontalDrag(percent: Float, offset: Int, height: Int) {}
  override fun onStateChanged(
    refreshLayout: RefreshLayout,
    oldState: RefreshState,
    newState: RefreshState
  ) {
  }

  override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
    progressBar?.stop()
    // The returned 500 is the number of milliseconds the refresh layout waits after finishing
    // before it closes the header.
    return 500
  }
}
