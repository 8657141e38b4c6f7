/*
 * Creates one shared ExecutorProviderImpl on the first getInstance call. The lock makes concurrent
 * first calls return that same instance.
 */
package unnamed

import java.util.concurrent.Executor

interface ExecutorProvider {

    fun getExecutor(): Executor

    companion object {
        private var instance: ExecutorProvider? = null
        private val lock = Any()

        fun getInstance(): ExecutorProvider {
            synchronized(lock) {
                if (instance == null) {
                    instance = ExecutorProviderImpl()
                }
                return instance!!
            }
        }
    }
}
