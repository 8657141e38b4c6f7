/*
 * Progress bar that appears on every update and hides itself once interval passes with no further
 * update.
 */
package com.renvozo.wide.community.widget

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar

class VolumeProgressBar @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet?,
  defStyleAttr: Int = 0
) : ProgressBar(context, attrs, defStyleAttr) {

  private var lastUpdateTime = 0L

  private var interval = 2000L

  init {
    setVisibility(View.GONE)
  }

  fun updateProgress(progress: Int) {
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
      super.setProgress(progress, true)
    } else {
      super.setProgress(progress)
    }
    showForInterval()
  }

  fun setInterval(interval: Long) {
    this.interval = interval
  }

  fun showForInterval() {
    lastUpdateTime = System.currentTimeMillis()
    setVisibility(View.VISIBLE)
    postDelayed({
      val now = System.currentTimeMillis()
      // Example: updates at 0 and 1500 ms with interval 2000; the check at 2000 sees only 500 ms
      // and keeps the bar, and the check at 3500 hides it.
      if (now - lastUpdateTime >= interval) {
        setVisibility(View.GONE)
      }
    }, interval)
  }
}
