/*
 * Wraps a lambda as an Animation2.EndListener for the single-view animations.
 */
package unnamed

internal class ViewAnimationCallback(private val callback: () -> Unit) : Animation2.EndListener {
    override fun onEnd() {
        callback.invoke()
    }
}
