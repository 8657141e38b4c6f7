/* Stands in for AndroidX Fragment.requireView(), which support 28's Fragment lacks (called by the
 * app's fragments in this package). */
package unnamed

import android.support.v4.app.Fragment
import android.view.View

fun Fragment.requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")
