/*
 * Stateless listener that does nothing. Setting it makes a view swallow clicks.
 */
package unnamed

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {}
}
