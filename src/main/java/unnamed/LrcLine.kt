/*
 * One lyric line with start and end times, ordered by start time, plus a StaticLayout built on
 * demand for drawing.
 */
package unnamed

import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint

class LrcLine(val startTime: Long,
              val endTime: Long, val text: String?) : Comparable<LrcLine> {

    var layout: StaticLayout? = null

    var width = Float.MIN_VALUE

    /**
     * Zero until buildLayout has run.
     */
    val layoutHeight: Int
        get() = if (layout == null) 0 else layout!!.height

    override fun compareTo(other: LrcLine): Int {
        // The time difference is narrowed to Int. For example, 5000 minus 2000 gives 3000, so the
        // later line sorts after.
        return (startTime - other.startTime).toInt()
    }

    fun buildLayout(paint: TextPaint, width: Int) {
        layout = StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.2f, 0f, false)
    }
}
