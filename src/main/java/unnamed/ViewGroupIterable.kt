package unnamed

import android.view.View
import android.view.ViewGroup

/**
 * The direct children of a ViewGroup, in order.
 */
class ViewGroupIterable private constructor(private val group: ViewGroup) : Iterable<View> {
    /**
     * Children are copied into a list when iterator() is called. Adding or removing children
     * afterwards does not change that iteration.
     */
    override fun iterator(): Iterator<View> = (0 until group.childCount).map { group.getChildAt(it) }.iterator()

    companion object {
        fun of(group: ViewGroup) = ViewGroupIterable(group)
    }
}
