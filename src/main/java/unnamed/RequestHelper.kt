/*
 * Subscribes a request observable on the io scheduler and routes each BaseResponse to a
 * ResponseHandler. Meta code 0 gives onSuccess, or onEmpty when response is null. Any other code
 * gives onError and then the token check. A thrown error is turned into an ErrorMsg by toErrorMsg.
 * subscribeUi delivers on the main thread, subscribeIo on an io thread.
 */
package unnamed

import com.google.gson.JsonParseException
import com.renvozo.wide.framework.db.entity.BaseResponse
import com.renvozo.wide.framework.db.entity.ErrorMsg
import com.renvozo.wide.framework.moduleprotocal.ModuleCommunityInterface
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

object RequestHelper {

/**
 * Copies meta's code, msg and error into the ErrorMsg passed to onError.
 */
fun <T> subscribeUi(observable: Observable<BaseResponse<T>>, handler: ResponseHandler<T>) {
    observable.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
            val meta = it.meta

            meta.let { metaData ->
                val serverErrorCode = metaData.code
                if (serverErrorCode == 0) {
                    val response = it.response
                    if (response == null) {
                        handler.onEmpty()
                    } else {
                        handler.onSuccess(response)
                    }
                } else {
                    val errorMsg = ErrorMsg()
                    errorMsg.code = serverErrorCode
                    errorMsg.msg = metaData.msg
                    errorMsg.error = metaData.error
                    handler.onError(errorMsg)
                    // Runs after onError, so the handler sees the error before any token-invalid
                    // hook runs.
                    checkLoginTokenCode(errorMsg.code)
                }
            }
        }, {
            // Connection and parse failures skip the token check.
            handler.onError(toErrorMsg(it))
        })
}


/**
 * Same flow as subscribeUi, but callbacks run on an io thread and the ErrorMsg gets no error field
 * from meta.
 */
fun <T> subscribeIo(observable: Observable<BaseResponse<T>>, handler: ResponseHandler<T>) {
    observable.subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .subscribe({
            val meta = it.meta

            meta.let { metaData ->
                val serverErrorCode = metaData.code
                if (serverErrorCode == 0) {
                    val response = it.response
                    if (response == null) {
                        handler.onEmpty()
                    } else {
                        handler.onSuccess(response)
                    }
                } else {
                    val errorMsg = ErrorMsg()
                    errorMsg.code = serverErrorCode
                    errorMsg.msg = metaData.msg
                    handler.onError(errorMsg)
                    checkLoginTokenCode(errorMsg.code)
                }
            }
        }, {
            handler.onError(toErrorMsg(it))
        })
}

fun checkLoginTokenCode(code: Int) {
    logoutOnTokenInvalid(code)
}

private fun logoutOnTokenInvalid(code: Int) {
    // Codes 10109, 10110 and 10111 call onLoginTokenInvalid on the ModuleCommunityInterface
    // module; any other code does nothing.
    if (code in arrayOf(
            10109,
            10110,
            10111
        )
    ) { // login token no longer valid
        ModuleManager.getInstance().get(ModuleCommunityInterface::class.java)
            .onLoginTokenInvalid()
    }
}

fun toErrorMsg(e: Throwable): ErrorMsg {
    LogUtil.info("dev", "handleResponse() called fail error = [$e]")
    val errorMsg = ErrorMsg()
    // A timeout or connect failure gives 202, an unknown host or an HTTP error reply gives 203,
    // JsonParseException gives 300, and anything else gives 400. msg comes from getErrorMessage
    // for that code.
    when (e) {
        is SocketTimeoutException, is ConnectException -> {
            errorMsg.code = 202
            errorMsg.msg = getErrorMessage(202)
        }
        is UnknownHostException, is HttpException -> {
            errorMsg.code = 203
            errorMsg.msg = getErrorMessage(203)
        }
        is JsonParseException -> {
            errorMsg.code = 300
            errorMsg.msg = getErrorMessage(300)
        }
        else -> {
            errorMsg.code = 400
            errorMsg.msg = getErrorMessage(400)
        }
    }
    return errorMsg
}
}
