package unnamed

import android.util.SparseArray

/**
 * The keys of a SparseArray in ascending order.
 */
fun <T> SparseArray<T>.keyIterator(): IntIterator = object : IntIterator() {
    private var index = 0
    // size() is read on each step, so do not change the array while iterating.
    override fun hasNext() = index < size()
    override fun nextInt() = keyAt(index++)
}
