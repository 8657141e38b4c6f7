/*
 * Loads the message list page by page, keyed by message id, and reports progress through three
 * LiveData status streams. `loadInitial` runs synchronously. It either returns the messages cached
 * in the database, or runs the network call, parses the result with Gson and saves it. `loadAfter`
 * sends an async request with the `cursor` from the previous response. A failed `loadAfter` stores
 * a closure in `pendingRetry`, and `retry` runs it later on `retryExecutor`.
 */
package unnamed

import android.arch.lifecycle.MutableLiveData
import android.arch.paging.ItemKeyedDataSource
import com.google.gson.GsonBuilder
import com.renvozo.wide.community.ui.comment.repository.Status
import com.renvozo.wide.framework.db.entity.BaseResponse
import com.renvozo.wide.framework.db.entity.message.WiderMessage
import com.renvozo.wide.framework.db.entity.message.WiderMessageResponse
import java.io.IOException
import java.util.concurrent.Executor
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * `model` must be a `MessageModel`, because the cache reads cast it to that type.
 */
class MessageDataSource(
    private val model: MessageContract.Model,
    private val useCache: Boolean,
    private val retryExecutor: Executor
) : ItemKeyedDataSource<String, WiderMessage>() {

    /**
     * Starts empty, so the first request sends "". Each response replaces it, and a blank value
     * means there are no more pages.
     */
    private var cursor = ""
    private var pendingRetry: (() -> Unit)? = null
    val initialState = MutableLiveData<LoadStatus>()
    val networkState = MutableLiveData<LoadStatus>()
    val afterState = MutableLiveData<LoadStatus>()

    override fun loadInitial(
        params: LoadInitialParams<String>,
        callback: LoadInitialCallback<WiderMessage>
    ) {
        // The call is created even when `useCache` is set, but in that case it is never executed.
        val call = model.requestMessages(cursor)
        initialState.postValue(LoadStatus.running)
        networkState.postValue(LoadStatus.running)
        val list = arrayListOf<WiderMessage>()
        try {
            val cache = arrayListOf<WiderMessage>()
            cache.addAll((model as MessageModel).getCachedMessages())   //缓存结果

            if (useCache) {  //有缓存
                list.addAll(cache)       //直接用缓存，不进行后台请求
            } else {
                afterState.postValue(LoadStatus.running)
                val response = call.execute()     //执行后台请求

                // Reads the body once as a string. A failed status or blank body becomes an
                // `IOException` carrying the HTTP code, which the catch below handles.
                val bodyResponse = response.body()?.string()
                if (!response.isSuccessful || bodyResponse.isNullOrBlank()) {
                    throw IOException(response.code().toString())
                }
                // Registers `MessageListDeserializer` for `BaseResponse` so the JSON maps into
                // `BaseResponse<WiderMessageResponse>`.
                val builder = GsonBuilder()
                builder.registerTypeAdapter(
                        BaseResponse::class.java,
                        MessageListDeserializer())
                val feedResponse = builder.create().fromJson<BaseResponse<WiderMessageResponse>>(
                        bodyResponse, BaseResponse::class.java)
                list.addAll(feedResponse.response.messages)
                cursor = feedResponse.response.cursor

                // An empty server page falls back to the cached messages.
                if (list.size == 0) {
                    list.addAll(cache)
                }
            }
            pendingRetry = null
            if (list.size > 0) {
                // A blank `cursor` after the load marks the list as finished, so `loadAfter` will
                // not request further pages.
                if (cursor.isNullOrBlank()) {
                    initialState.postValue(LoadStatus.successNoMoreData())
                    networkState.postValue(LoadStatus.successNoMoreData())
                } else {
                    initialState.postValue(LoadStatus.success)
                    networkState.postValue(LoadStatus.success)
                }
                // Only fresh network data is saved. `saveMessages` replaces the whole cached table
                // with this list.
                if (!useCache) {
                    afterState.postValue(LoadStatus.success)
                    model.saveMessages(list)
                }
            } else {
                // Nothing from the network or the cache gives a success status carrying the
                // no-more-data text.
                val msg = AppContext.getResources().getString(R.string.no_more_data2_framenwork)
                val success = LoadStatus.successWithMessage(msg)
                initialState.postValue(success)
                networkState.postValue(success)
                afterState.postValue(success)
            }
            callback.onResult(list)
        } catch (e: IOException) {
            val error = LoadStatus.failedWithMessage("")
            initialState.postValue(error)
            networkState.postValue(error)
            if (!useCache) {
                afterState.postValue(error)
            }
            callback.onResult((model as MessageModel).getCachedMessages())
        }
    }

    override fun loadAfter(
        params: LoadParams<String>,
        callback: LoadCallback<WiderMessage>
    ) {
        // If the last initial load failed, this invalidates the source so the factory builds a
        // fresh one; the code below still runs afterwards.
        if (afterState.value?.status == Status.FAILED) {    //重置初始加载
            invalidate()
        }

        // An empty `cursor` means no further page, so no request is sent and the callback is never
        // called.
        if (!cursor.isNullOrEmpty()) {
            initialState.postValue(LoadStatus.running)
            model.requestMessages(cursor).enqueue(object : Callback<ResponseBody> {
                override fun onFailure(
                    call: Call<ResponseBody>?,
                    t: Throwable?
                ) {
                    // Stores a closure that repeats this exact load, for `retry`.
                    pendingRetry = {
                        loadAfter(params, callback)
                    }
                    initialState.postValue(LoadStatus.failedWithMessage(""))
                }

                override fun onResponse(
                    call: Call<ResponseBody>?,
                    response: Response<ResponseBody>) {
                    if (response.isSuccessful) {
                        val list = arrayListOf<WiderMessage>()
                        // Parses the same way as `loadInitial`, but outside any try block.
                        val bodyResponse = response.body()?.string()
                        val builder = GsonBuilder()
                        builder.registerTypeAdapter(BaseResponse::class.java, MessageListDeserializer())
                        val feedResponse = builder.create().fromJson<BaseResponse<WiderMessageResponse>>(
                                        bodyResponse, BaseResponse::class.java)
                        list.addAll(feedResponse.response.messages)
                        cursor = feedResponse.response.cursor
                        pendingRetry = null
                        callback.onResult(list)
                        if (cursor.isNullOrBlank()) {
                            initialState.postValue(LoadStatus.completeNoMoreData())
                        } else {
                            initialState.postValue(LoadStatus.complete)
                        }
                    } else {
                        pendingRetry = {
                            loadAfter(params, callback)
                        }
                        // The failure message is the HTTP status code, for example "500".
                        initialState.postValue(LoadStatus.failedWithMessage(response.code().toString()))
                    }
                }
            })
        }
    }

    override fun loadBefore(
        params: LoadParams<String>,
        callback: LoadCallback<WiderMessage>
    ) {
    }

    /**
     * The page key is the message id as a string.
     */
    override fun getKey(item: WiderMessage): String = item.id.toString()

    fun retry() {
        // Clears `pendingRetry` before running it, so a second `retry` call made before the load
        // finishes does not repeat it.
        val prevRetry = pendingRetry
        pendingRetry = null
        if (prevRetry != null) {
            retryExecutor.execute {
                prevRetry.invoke()
            }
        }
    }

}
