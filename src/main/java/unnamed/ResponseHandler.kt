/*
 * Callbacks through which RequestHelper reports success, an empty response or an error.
 */
package unnamed

import com.renvozo.wide.framework.db.entity.ErrorMsg

interface ResponseHandler<T> {
    fun onEmpty()

    fun onError(error: ErrorMsg)

    fun onSuccess(response: T)
}
