/*
 * getExecutor always returns the four-thread pool, so at most four submitted tasks run at once.
 */
package unnamed

import java.util.concurrent.Executor
import java.util.concurrent.Executors

open class ExecutorProviderImpl : ExecutorProvider {
    private val singleExecutor = Executors.newSingleThreadExecutor()
    private val networkExecutor = Executors.newFixedThreadPool(4)

    override fun getExecutor(): Executor {
        return networkExecutor
    }
}
