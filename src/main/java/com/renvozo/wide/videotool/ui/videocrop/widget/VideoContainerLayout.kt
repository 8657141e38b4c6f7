/*
 * Turns touches on this frame layout into tap and horizontal-swipe callbacks. The touch listener
 * set in init feeds each event to a GestureDetector, which calls back into this class. A single
 * tap up, or a long and fast enough, mostly horizontal fling, is then passed on to the optional
 * GestureListener given to setGestureListener.
 */
package com.renvozo.wide.videotool.ui.videocrop.widget

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import unnamed.LogUtil
import kotlin.math.abs

class VideoContainerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1) : FrameLayout(context, attrs, defStyleAttr),
    GestureDetector.OnGestureListener,
    View.OnTouchListener {

    private var gestureListener: GestureListener? = null

    private val gestureDetector = GestureDetector(context, this)

    init {
        setOnTouchListener(this)
        // Each touch goes to the listener first. When it returns false, as on the down event
        // because onDown returns false, the view's own touch handling runs, and being
        // long-clickable makes it claim the gesture so the later move and up events still arrive.
        isLongClickable = true
    }

    override fun onShowPress(e: MotionEvent) {

    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        gestureListener?.onSingleTap()
        return true
    }

    override fun onDown(e: MotionEvent): Boolean = false

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        // Ratio of horizontal to vertical travel. For example, dx 150 and dy 50 give atan(3),
        // about 72 degrees, while dy 0 gives 90 degrees.
        val degree = Math.atan(((abs(e1!!.x - e2.x) / abs(e1.y - e2.y)).toDouble()))
        val angle = Math.toDegrees(degree)
        LogUtil.debug("VideoContainerLayout", "e1.getX = ${e1.x}, e2.getX = ${e2.x} , velocityX = $velocityX, velocityY = $velocityY, degree = $angle")
        // Mostly vertical flings are ignored
        if (angle < 45) {
            return true
        }
        // A move from right to left needs over 100 px of travel and a horizontal speed above 200
        // px/s. A move the same size from left to right fails here and goes to the next check.
        if (e1.x - e2.x > 0 && abs(e1.x - e2.x) > 100 && Math.abs(velocityX) > 200) {
            LogUtil.debug("Gesture", "scroll to left")
            gestureListener?.onScrollLeft()
        }
        if ((e1.x - e2.x) < 0 && abs(e1.x - e2.x) > 100 && Math.abs(velocityX) > 200) {
            LogUtil.debug("Gesture", "scroll to right")
            gestureListener?.onScrollRight()
        }
        return true
    }

    override fun onLongPress(e: MotionEvent) {

    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean = false

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(event);
    }

    abstract class GestureListener {
        open fun onSingleTap() {

        }

        open fun onScrollLeft() {

        }

        open fun onScrollRight() {

        }
    }

    fun setGestureListener(listener: GestureListener) {
        this.gestureListener = listener
    }

    companion object
}
