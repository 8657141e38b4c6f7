/*
 * Draws a rounded-rectangle outline whose width follows drag progress, and while running traces a
 * second coloured stroke around the inner frame. setSize must be called first, because setProgress
 * and buildFrame rely on the inner sizes and edge lengths it computes. onDraw turns elapsed time
 * into a percent of duration, hands it to buildFrame to extend the shared path, and redraws until
 * stop clears running.
 */
package com.renvozo.wide.community.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import unnamed.DeviceUtils
import unnamed.R
import unnamed.ResourceUtils

/**
 * 加载条
 */
class RoundRectProgressBar @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

  private var innerWidth = 0f
  private var innerHeight = 0f
  private var horizontalLength = 0f
  private var verticalLength = 0f
  private var progressWidth = 0f

  private var running = false
  private var startTime = 0L

  private var path = Path()
  private var rect = RectF()
  private var arcRect = RectF()

  private var strokeWidth = DeviceUtils.dp(2f).toFloat()
  private var cornerRadius = DeviceUtils.dp(2f).toFloat()

  private var duration = 1200L

  private var paint: Paint? = Paint()
  private var progressPaint: Paint? = null

  init {
    paint?.color = ResourceUtils.getColor2(R.color.color_a1825d_framework)
    paint?.style = Paint.Style.STROKE
    paint?.isAntiAlias = true
    paint?.strokeWidth = strokeWidth

    progressPaint = Paint()
    progressPaint?.color = ResourceUtils.getColor2(R.color.color_d8b36a_framework)
    progressPaint?.style = Paint.Style.STROKE
    progressPaint?.isAntiAlias = true
    progressPaint?.strokeWidth = strokeWidth
  }

  fun setSize(width: Int, height: Int) {
    // Removes the stroke on both sides to get the inner box, then two corner radii to get the
    // straight edges. Example with stroke and radius both 4: width 300 gives innerWidth 292 and
    // horizontalLength 284.
    innerWidth = width - strokeWidth * 2
    innerHeight = height - strokeWidth * 2
    horizontalLength = innerWidth - 2 * cornerRadius
    verticalLength = innerHeight - 2 * cornerRadius
  }

  override fun onDraw(canvas: Canvas) {
    canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint!!)
    if (running) {
      // Long arithmetic yields a whole percent from 0 to 99. Example: 1500 ms after start, 1500 %
      // 1200 = 300, and 300 * 100 / 1200 = 25.
      val progress = (System.currentTimeMillis() - startTime) % duration * 100 / duration
      buildFrame(progress)
      canvas.drawPath(path, progressPaint!!)
      postInvalidate()
    }
  }

  fun start() {
    running = true
    startTime = System.currentTimeMillis()
    postInvalidate()
  }

  fun stop() {
    running = false
  }

  fun setProgress(progress: Float) {
    // Values above 1 are ignored. The rect is centred with width innerWidth * progress, so
    // innerWidth 200 and progress 0.5 place it from strokeWidth + 50 to strokeWidth + 150.
    if (progress > 1) {
      return
    }
    progressWidth = innerWidth * progress
    val offsetStart = (innerWidth - progressWidth) / 2
    val offsetEnd = innerWidth + progressWidth
    rect.set(
      strokeWidth + offsetStart, strokeWidth,
      strokeWidth + offsetEnd / 2, strokeWidth + innerHeight
    )
    postInvalidate()
  }

  /**
   * 按进度（0~99）从右上角起沿圆角矩形边框顺时针追加路径
   */
  fun buildFrame(elapsedTime: Long) {
    // The path is reset only in this range, so each later frame appends to the contour started
    // here. The right edge grows downward from just below the top-right corner.
    if (elapsedTime in 0..11) {
      path.reset()
      path.moveTo(
        strokeWidth + innerWidth,
        strokeWidth + cornerRadius
      )
      path.lineTo(
        strokeWidth + innerWidth,
        strokeWidth + cornerRadius + verticalLength * elapsedTime / 11
      )
    }
    if (elapsedTime in 12..17) {
      val arcRight = strokeWidth + innerWidth
      val arcTop = strokeWidth + innerHeight - 2 * cornerRadius
      val arcLeft = arcRight - 2 * cornerRadius
      val arcBottom = strokeWidth + innerHeight
      arcRect.set(arcLeft, arcTop, arcRight, arcBottom)
      // Android angles run clockwise from 3 o'clock, so 0 to 90 turns the bottom-right corner.
      // forceMoveTo true starts the arc as its own contour.
      path.arcTo(arcRect, 0f, 90f, true)
    }
    // The bottom edge moves left; at 44 its x reaches strokeWidth + cornerRadius, where the
    // bottom-left arc begins.
    if (elapsedTime in 18..44) {
      path.lineTo(
        strokeWidth + cornerRadius + horizontalLength - horizontalLength * (elapsedTime - 17) / 27,
        strokeWidth + innerHeight
      )
    }
    if (elapsedTime in 45..50) {
      arcRect.set(
        strokeWidth,
        strokeWidth + innerHeight - 2 * cornerRadius,
        strokeWidth + 2 * cornerRadius,
        strokeWidth + innerHeight
      )
      path.arcTo(arcRect, 90f, 90f, true)
    }
    if (elapsedTime in 51..61) {
      path.lineTo(
        strokeWidth,
        strokeWidth + cornerRadius + verticalLength - verticalLength * (elapsedTime - 50) / 11
      )
    }
    if (elapsedTime in 62..67) {
      arcRect.set(
        strokeWidth,
        strokeWidth,
        strokeWidth + 2 * cornerRadius,
        strokeWidth + 2 * cornerRadius
      )
      path.arcTo(arcRect, 180f, 90f, true)
    }
    if (elapsedTime in 68..94) {
      path.lineTo(
        strokeWidth + cornerRadius + horizontalLength * (elapsedTime - 67) / 27,
        strokeWidth
      )
    }
    // This range shares 94 with the top edge, so at 94 the edge finishes and the closing top-right
    // arc is added in the same frame.
    if (elapsedTime >= 94) {
      arcRect.set(
        strokeWidth + innerWidth - 2 * cornerRadius,
        strokeWidth,
        strokeWidth + innerWidth,
        strokeWidth + 2 * cornerRadius
      )
      path.arcTo(arcRect, 270f, 90f, true)
    }
  }
}
