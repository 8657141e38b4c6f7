/*
 * Single-method hook that takes a MotionEvent and returns a Boolean.
 */
package unnamed

import android.view.MotionEvent

interface TouchInterceptor {
    fun onTouch(event: MotionEvent): Boolean
}
