/*
 * Action that does nothing; its run body is empty.
 */
package unnamed

import io.reactivex.functions.Action

internal object NoOpAction : Action {
    override fun run() {}
}
