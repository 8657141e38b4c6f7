/*
 * Adds show, hide and toggle animations to any View, plus hit testing in screen coordinates. The
 * fade, slide and scale helpers share one pattern. Full opacity counts as shown, and an animation
 * runs only when the view is not already in the requested state. The optional callback is attached
 * as an end listener through ViewAnimationCallback.
 */
package unnamed

import android.graphics.Rect
import android.view.MotionEvent
import android.view.View

fun View.isFullyOpaque() = alpha == 1f

/**
 * Skips everything, the callback included, when the view already matches: fadeIn on a view at
 * alpha 1 does nothing.
 */
private fun View.animateFade(show: Boolean, duration: Long, callback: (() -> Unit)?) {
    if (isFullyOpaque() != show) {
        UserAnimator.create(this)
                .also { animator ->
                    when (show) {
                        true -> animator.fadeIn()
                        false -> animator.fadeOut()
                    }
                    callback?.let { cb -> animator.setEndListener(ViewAnimationCallback(cb)) }
                }
                .setDuration(duration)
                .start()
    }
}

fun View.fadeIn(duration: Long = 350L, callback: (() -> Unit)? = null) = animateFade(true, duration, callback)

fun View.fadeOut(duration: Long = 350L, callback: (() -> Unit)? = null) = animateFade(false, duration, callback)

/**
 * Any alpha below 1, such as 0.5, counts as hidden, so toggling then fades in.
 */
fun View.toggleFade(duration: Long = 350L, callback: (() -> Unit)? = null) = when (isFullyOpaque()) {
    true -> fadeOut(duration, callback)
    false -> fadeIn(duration, callback)
}

private fun View.animateSlide(show: Boolean, duration: Long, callback: (() -> Unit)?) {
    // Slides also use alpha, not position, to decide whether the view is shown.
    if (isFullyOpaque() != show) {
        UserAnimator.create(this)
                .also { animator ->
                    when (show) {
                        true -> animator.slideIn()
                        false -> animator.slideOut()
                    }
                    callback?.let { cb -> animator.setEndListener(ViewAnimationCallback(cb)) }
                }
                .setDuration(duration)
                .start()
    }
}

fun View.slideIn(duration: Long, callback: (() -> Unit)?) = animateSlide(true, duration, callback)

fun View.slideOut(duration: Long = 350L, callback: (() -> Unit)? = null) = animateSlide(false, duration, callback)

fun View.toggleSlide(duration: Long = 350L, callback: (() -> Unit)? = null) = when (isFullyOpaque()) {
    true -> slideOut(duration, callback)
    false -> slideIn(duration, callback)
}

private fun View.animateScale(show: Boolean, duration: Long, callback: (() -> Unit)?) {
    // Uses the same alpha check as fading, not the view's scale.
    if (isFullyOpaque() != show) {
        UserAnimator.create(this)
                .also { animator ->
                    when (show) {
                        true -> animator.scaleIn()
                        false -> animator.scaleOut()
                    }
                    callback?.let { cb -> animator.setEndListener(ViewAnimationCallback(cb)) }
                }
                .setDuration(duration)
                .start()
    }
}

fun View.scaleIn(duration: Long = 200L, callback: (() -> Unit)? = null) = animateScale(true, duration, callback)

fun View.scaleOut(duration: Long = 200L, callback: (() -> Unit)? = null) = animateScale(false, duration, callback)

fun View.getScreenBounds(): Rect {
    // Example: a view at screen position (10, 20) sized 100 by 50 gives Rect(10, 20, 110, 70).
    val location = intArrayOf(0, 0).also { getLocationOnScreen(it) }
    return Rect(
            location[0],
            location[1],
            location[0] + width,
            location[1] + height
    )
}

/**
 * rawX and rawY are screen coordinates, which matches getScreenBounds; Rect.contains excludes the
 * right and bottom edges.
 */
fun View.isTouchInside(ev: MotionEvent): Boolean = getScreenBounds().contains(ev.rawX.toInt(), ev.rawY.toInt())
