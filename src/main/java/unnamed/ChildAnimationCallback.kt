/*
 * Lets a plain lambda act as an Animation2.EndListener, run from onEnd.
 */
package unnamed

internal class ChildAnimationCallback(private val callback: () -> Unit) : Animation2.EndListener {
    override fun onEnd() {
        callback.invoke()
    }
}
