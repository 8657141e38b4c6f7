/*
 * Adapts a Kotlin lambda to Runnable, running it and discarding its result.
 */
package unnamed

class SupplierRunnable(private val action: () -> Any): Runnable {
    override fun run() {
        action.invoke()
    }
}
