/*
 * Pages comments from CommentApi into the Android Paging library, keyed by item, and reports
 * progress through three LiveData values. loadInitial fetches the first page with a blocking call,
 * while loadAfter enqueues each later page and follows a cursor kept in the instance; loadBefore
 * does nothing, so the list only grows forward. A failed load stores a closure in pendingRetry,
 * and runPendingRetry hands that closure to the retry executor once. The type flag decides whether
 * id goes into the first or the second request argument.
 */
package unnamed

import android.arch.lifecycle.MutableLiveData
import android.arch.paging.ItemKeyedDataSource
import com.renvozo.wide.framework.db.entity.BaseResponse
import com.renvozo.wide.framework.db.entity.comment.Comment
import com.renvozo.wide.framework.db.entity.comment.CommentResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException
import java.util.concurrent.Executor

class CommentDataSource(private val model: CommentContract.CommentApi,
                        private val id: String,
                        private val type: Int,
                        private val retryExecutor: Executor) : ItemKeyedDataSource<String, Comment>() {
    /**
     * loadState follows every page load, while initialState follows the first load; the
     * invalid-type branch in loadAfter posts to both.
     */
    val loadState = MutableLiveData<LoadStatus>()
    val initialState = MutableLiveData<LoadStatus>()
    val totalCount = MutableLiveData<Long>()
    /**
     * Set when a load fails, and cleared when a load succeeds or when runPendingRetry takes it, so
     * each failure is replayed at most once.
     */
    private var pendingRetry: (() -> Any)? = null
    /**
     * Starts empty for the first request and is then replaced by the cursor from each response; a
     * null or empty cursor stops loadAfter from requesting more.
     */
    private var cursor: String? = ""

    /**
     * Paging asks for this key, but loadAfter ignores params.key and pages by cursor instead.
     */
    override fun getKey(item: Comment): String =
            item.id.toString()

    override fun loadInitial(params: LoadInitialParams<String>,
                             callback: LoadInitialCallback<Comment>) {
        var commentRequest: Call<BaseResponse<CommentResponse>>? = null
        // Type 0 sends id as the first argument and type 1 as the second; any other type posts a
        // failure to both states and returns without calling the callback.
        when (type) {
            0 -> commentRequest = model.fetchComments(id, "", cursor)
            1 -> commentRequest = model.fetchComments("", id, cursor)
            else -> {
                val status = LoadStatus.failedWithMessage(AppContext.getResources().getString(R2.StringRes2.type_invalid_comment_community))
                loadState.postValue(status)
                initialState.postValue(status)
                return
            }
        }
        // Running is posted only after the type check passes, so an invalid type never shows a
        // running state.
        loadState.postValue(LoadStatus.running)
        initialState.postValue(LoadStatus.running)
        try {
            val archiveList = ArrayList<Comment>()
            // execute() blocks the calling thread; a null body leaves the list empty and sets the
            // cursor to null, which ends paging.
            val baseResponse = commentRequest.execute().body()
            val archiveListResponse = baseResponse?.response
            // Rows are added in the order top, hot, then comments, so one comment returned in
            // several groups appears more than once.
            archiveListResponse?.top?.let { archiveList.addAll(it) }
            archiveListResponse?.hot?.let { archiveList.addAll(it) }
            archiveListResponse?.comments?.let { archiveList.addAll(it) }
            cursor = archiveListResponse?.cursor
            pendingRetry = null
            totalCount.postValue(archiveListResponse?.total)
            callback.onResult(archiveList)
            // An empty page still counts as success but carries a message: zero comments gives
            // successWithMessage, and one or more gives plain success.
            if (archiveList.size > 0) {
                loadState.postValue(LoadStatus.success)
                initialState.postValue(LoadStatus.success)
            } else {
                val status = LoadStatus.successWithMessage(AppContext.getResources().getString(R2.StringRes2.type_invalid_comment_community))
                loadState.postValue(status)
                initialState.postValue(status)
            }
        } catch (e: IOException) {
            pendingRetry = {
                loadInitial(params, callback)
            }
            val status = LoadStatus.failedWithMessage(AppContext.getApplication().resources.getString(R2.StringRes2.network_connect_lost_framenwork))
            loadState.postValue(status)
            initialState.postValue(status)
        }
    }

    override fun loadAfter(params: LoadParams<String>,
                           callback: LoadCallback<Comment>) {
        // With a null or empty cursor the method returns without posting any state, so the list
        // simply ends.
        if (null != cursor && !cursor.isNullOrEmpty()) {
            loadState.postValue(LoadStatus.running)
            var commentRequest: Call<BaseResponse<CommentResponse>>? = null
            when (type) {
                0 -> commentRequest = model.fetchComments(id, "", cursor)
                1 -> commentRequest = model.fetchComments("", id, cursor)
                else -> {
                    val status = LoadStatus.failedWithMessage(AppContext.getResources().getString(R2.StringRes2.type_invalid_comment_community))
                    loadState.postValue(status)
                    initialState.postValue(status)
                    return
                }
            }
            commentRequest.enqueue(object : Callback<BaseResponse<CommentResponse>> {
                override fun onResponse(
                        call: Call<BaseResponse<CommentResponse>>?,
                        response: Response<BaseResponse<CommentResponse>>) {
                    if (response.isSuccessful) {
                        val archiveList = ArrayList<Comment>()
                        val baseResponse = response.body()
                        val archiveListResponse = baseResponse?.response
                        archiveListResponse?.top?.let { archiveList.addAll(it) }
                        archiveListResponse?.hot?.let { archiveList.addAll(it) }
                        archiveListResponse?.comments?.let { archiveList.addAll(it) }
                        cursor = archiveListResponse?.cursor
                        pendingRetry = null
                        callback.onResult(archiveList)
                        // Later pages report complete rather than success, which tells them apart
                        // from the first load.
                        loadState.postValue(LoadStatus.complete)
                    } else {
                        // A non-2xx response keeps the cursor unchanged, so the retry requests the
                        // same page again.
                        pendingRetry = {
                            loadAfter(params, callback)
                        }
                        val baseResponse = response.body()
                        val meta = baseResponse?.meta
                        loadState.postValue(LoadStatus.failedWithMessage(meta?.error))
                    }
                }

                override fun onFailure(call: Call<BaseResponse<CommentResponse>>?,
                                       t: Throwable?) {
                    pendingRetry = {
                        loadAfter(params, callback)
                    }
                    // Transport failures carry an empty message, unlike HTTP errors, which use
                    // meta.error.
                    loadState.postValue(LoadStatus.failedWithMessage(""))
                }
            })
        }
    }

    override fun loadBefore(params: LoadParams<String>,
                            callback: LoadCallback<Comment>) {
    }

    /**
     * The field is cleared before the retry runs, so a retry that fails again can store a new
     * closure without it being wiped.
     */
    fun runPendingRetry() {
        val prevRetry = pendingRetry
        pendingRetry = null
        prevRetry?.let {
            retryExecutor.execute { it() }
        }
    }
}
