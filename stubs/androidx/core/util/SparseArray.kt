// Stands in for androidx core-ktx's SparseArray extensions (androidx.core.util), not served here.
package androidx.core.util

import android.util.SparseArray

inline fun <T> SparseArray<T>.forEach(action: (key: Int, value: T) -> Unit) {
    for (index in 0 until size()) action(keyAt(index), valueAt(index))
}
