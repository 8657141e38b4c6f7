/*
 * Thin loading bar that grows a line outward from the horizontal centre and repeats every
 * cycleDuration while shown. show and hide only take effect after showDelay, and they compare the
 * two request times, so a hide issued before a pending show runs cancels it. onDraw reschedules
 * itself through postInvalidate for as long as shown is true.
 */
package com.renvozo.wide.community.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import unnamed.DeviceUtils
import unnamed.R
import unnamed.ResourceUtils

/**
 * 加载条
 */
class LoadingProgressBar @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet?,
  defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

  private var showRequestTime = 0L
  private var hideRequestTime = 0L
  private var shown = false

  private var halfHeight = 0f
  private var halfWidth = 0f

  private var showDelay = 300L
  private var cycleDuration = 800L

  private val paint: Paint

  private val defaultWidth = DeviceUtils.screenWidth()
  private val defaultHeight = DeviceUtils.dp(1f)
  private var barWidth = defaultWidth
  private var barHeight = defaultHeight / 2

  init {
    paint = Paint()
    paint.color = ResourceUtils.getColor2(R.color.color_a1825d_framework)
    paint.style = Paint.Style.FILL
    paint.strokeWidth = defaultHeight.toFloat()
    paint.isAntiAlias = true
  }

  fun show() {
    showRequestTime = System.currentTimeMillis()
    postDelayed({
      if (visibility == View.GONE) {
        // Example: show at t=0 and hide at t=100; when this runs at t=300, hideRequestTime is
        // newer, so the bar stays GONE.
        if (hideRequestTime < showRequestTime) {
          visibility = View.VISIBLE
          shown = true
          postInvalidate()
        }
      }
    }, showDelay)
  }

  fun hide() {
    hideRequestTime = System.currentTimeMillis()
    if (visibility == View.GONE) {
      return
    }
    postDelayed({
      if (visibility == View.VISIBLE) {
        visibility = View.GONE
        shown = false
      }
    }, showDelay)
  }

  @JvmName("resolveBarSize")
  private fun resolveSize(defaultSize: Int, measureSpec: Int): Int {
    val mode = MeasureSpec.getMode(measureSpec)
    val size = MeasureSpec.getSize(measureSpec)
    return when (mode) {
      MeasureSpec.EXACTLY -> size
      MeasureSpec.AT_MOST -> size
      else -> defaultSize
    }
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    barWidth = resolveSize(defaultWidth, widthMeasureSpec)
    barHeight = resolveSize(defaultHeight, heightMeasureSpec)
    halfWidth = (barWidth / 2).toFloat()
    halfHeight = (barHeight / 2).toFloat()
  }

  override fun onDraw(canvas: Canvas) {
    val timeElapsed = System.currentTimeMillis() - showRequestTime
    val progress = timeElapsed % cycleDuration
    // Example: with halfWidth 500, 400 ms into an 800 ms cycle gives offset 250, a line from 250
    // to 750. After 640 ms the offset reaches 400, which is 80% of halfWidth, so nothing is drawn
    // and a blank gap closes each cycle.
    var offset = halfWidth * progress / cycleDuration
    if (offset < halfWidth * 0.8) {
      canvas?.drawLine(halfWidth - offset, halfHeight, halfWidth + offset, halfHeight, paint)
    }
    if (shown) {
      postInvalidate()
    }
  }
}
