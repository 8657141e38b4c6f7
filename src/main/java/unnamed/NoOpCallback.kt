/*
 * Empty Action used as the completion callback when saving categories.
 */
package unnamed

import io.reactivex.functions.Action

internal object NoOpCallback : Action {
    override fun run() {
    }
}
