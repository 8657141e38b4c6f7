/*
 * Drives a paged comment list for one video id at a time. A new id makes queryComments build a new
 * factory, a PagedList LiveData and status streams bundled in a CommentListing. Each public
 * LiveData is switchMapped from that listing, so observers follow the new list without subscribing
 * again. Refresh invalidates the current data source and retry replays its stored failed load.
 * Like toggles, new comments and deletions go through RequestHelper and then update or reload the
 * list, while pendingRefresh is set to 1 after retryPendingLoad and to 0 elsewhere.
 */
package unnamed

import android.arch.core.util.Function
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations
import android.arch.paging.LivePagedListBuilder
import android.arch.paging.PagedList
import android.support.annotation.MainThread
import com.renvozo.wide.framework.db.entity.ErrorMsg
import com.renvozo.wide.framework.db.entity.comment.Comment
import com.renvozo.wide.framework.db.entity.comment.CommentCreateMsg
import java.util.concurrent.Executor

class CommentViewModel2(private val model: CommentContract.CommentApi,
                        private val commentType: Int,
                        private val networkExecutor: Executor) : CommentViewContract {

    private val videoIdLiveData = MutableLiveData<String>()
    /**
     * Runs queryComments once per accepted id with a page size of 15, so each id gets its own
     * factory and data sources.
     */
    private val repoResultLiveData: LiveData<CommentListing<Comment>> = Transformations.map(videoIdLiveData) {
        queryComments(it, commentType, 15)
    }

    private val pagedListLiveData: LiveData<PagedList<Comment>> = Transformations.switchMap(repoResultLiveData, PagedListFunction)

    private val totalCount: LiveData<Long> = Transformations.switchMap(repoResultLiveData, TotalCountFunction)

    /**
     * The cast works because switchMap returns a MediatorLiveData, which extends MutableLiveData;
     * the same holds for pagedList and itemCount.
     */
    val loadState: MutableLiveData<LoadStatus> = Transformations.switchMap(repoResultLiveData, LoadStateFunction) as MutableLiveData<LoadStatus>

    private val refreshState: LiveData<LoadStatus> = Transformations.switchMap(repoResultLiveData, RefreshStateFunction)

    val pagedList = pagedListLiveData as MutableLiveData<PagedList<Comment>>

    val itemCount: MutableLiveData<Long> = totalCount as MutableLiveData<Long>

    /**
     * Holds 1 after retryPendingLoad reloads the list; setVideoId, toggleLike and deleteComment
     * reset it to 0.
     */
    var pendingRefresh: Int = 0

    /**
     * 返回视频是否重新加载列表
     * @param videoId String
     * @return Boolean
     */
    fun setVideoId(videoId: String): Boolean {
        // Empty ids and repeats of the current id are ignored, so calling setVideoId("a") twice
        // returns true and then false and builds the list only once.
        if (videoId != videoIdLiveData.value && videoId.isNotEmpty()) {
            videoIdLiveData.value = videoId
            pendingRefresh = 0//当视频ID变化时，重置刷新状态值
            return true
        }
        return false
    }

    /**
     * Invalidates the current data source, so the whole list reloads from the first page rather
     * than replaying a failed load.
     */
    fun retryPendingLoad() {
        val videoId = videoIdLiveData.value
        if (videoId != null && videoId.isNotEmpty()) {
            repoResultLiveData.value?.refresh?.invoke()
            pendingRefresh = 1
        }
    }

    /**
     * Replays only the failed load stored in the current data source; it does nothing if no load
     * has failed.
     */
    fun retryRefresh() {
        repoResultLiveData.value?.retry?.invoke()
    }

    /**
     * 点赞，撤销点赞
     *
     * @param comment
     * Comment
     * @return HashMap<String, Object>
     */
    fun toggleLike(comment: Comment): HashMap<String, Any?> {
        // Keys are "position" for the last matching index, "positions" for every matching index,
        // and "result_ comment" for the last matching row.
        val map = HashMap<String, Any?>()
        var resultComment: Comment? = null
        var position = 0
        // Every row of the comment (a hot comment is listed twice), to be redrawn
        val positions = ArrayList<Int>()
        val list = pagedList.value
        val likeState = comment.isLike
        list?.let {
            // Each matching row is flipped from the clicked comment's state, read before the loop:
            // with isLike 0 and 4 likes, a match becomes 5 likes and isLike 1.
            list.forEachIndexed { index, c ->
                c?.let {
                    if (comment.id == c.id) {
                        if (likeState == 0) {
                            c.likes++
                            c.isLike = 1
                        } else {
                            c.likes--
                            c.isLike = 0
                        }
                        resultComment = c
                        position = index
                        positions.add(index)
                    }
                }
            }
        }
        pendingRefresh = 0
        // Assigning the same list makes observers receive it again so the rows redraw; the request
        // goes out afterwards, and ErrorToastCallback only shows a toast on error.
        pagedList.value = list
        sendLikeRequest(comment.id.toString(), likeState)
        map["position"] = position
        map["positions"] = positions
        map["result_ comment"] = resultComment
        return map
    }

    /**
     * 发送喜欢（喜欢or取消喜欢）网络请求
     *
     * @param commentId
     * String
     * @param likeState
     * Int
     */
    private fun sendLikeRequest(commentId: String, likeState: Int) {
        RequestHelper.subscribeUi(model.rateComment(commentId, likeState),
                CommentViewModel2.ErrorToastCallback())
    }

    /**
     * 创建评论
     *
     * @param videoId
     * String
     * @param content
     * String
     * @param parentId
     * String
     */
    fun createComment(videoId: String, content: String, parentId: String) {
        // A successful post reloads the whole list through retryPendingLoad; an empty response
        // changes nothing.
        RequestHelper.subscribeUi(model.postComment(videoId, content, parentId), object : ResponseHandler<CommentCreateMsg> {
            override fun onEmpty() {

            }

            override fun onError(errorMsg: ErrorMsg) {
                // The error text is shown when present; otherwise msg is shown.
                if (errorMsg.error.isNullOrEmpty()) {
                    ToastUtils.show(errorMsg.msg)
                } else {
                    ToastUtils.show(errorMsg.error)
                }
            }

            override fun onSuccess(result: CommentCreateMsg) {
                retryPendingLoad()
            }

        })
    }

    /**
     * 删除评论
     *
     * @param commentId
     * String
     */
    fun deleteComment(commentId: String) {
        RequestHelper.subscribeUi(model.deleteComment(commentId), object : ResponseHandler<Any> {
            // An empty response and a success are both treated as a completed deletion: each shows
            // the toast, resets the flag and reloads the list.
            override fun onEmpty() {
                ToastUtils.show(AppContext.getResources().getString(R2.StringRes2.delete_video_success_user_video_community))
                pendingRefresh = 0
                repoResultLiveData.value?.refresh?.invoke()
            }

            override fun onError(errorMsg: ErrorMsg) {
                // An error without error text shows nothing.
                if (!errorMsg.error.isNullOrEmpty()) {
                    ToastUtils.show(errorMsg.error)
                }
            }

            override fun onSuccess(result: Any) {
                ToastUtils.show(AppContext.getResources().getString(R2.StringRes2.delete_video_success_user_video_community))
                pendingRefresh = 0
                repoResultLiveData.value?.refresh?.invoke()
            }
        })
    }

    @MainThread
    override fun queryComments(id: String, type: Int, pageSize: Int): CommentListing<Comment> {
        // Placeholders are off and the initial load hint equals the page size, but the data source
        // sends no size and takes whatever page the server returns.
        val dataSourceFactory = CommentDataSourceFactory(model, id, type, networkExecutor)
        val config = PagedList.Config.Builder()
                .setEnablePlaceholders(false)
                .setPageSize(pageSize)
                .setInitialLoadSizeHint(pageSize)
                .build()
        // Fetches run on networkExecutor, which also serves as the retry executor, so the blocking
        // execute() in loadInitial stays off the main thread.
        val pagedListResult = LivePagedListBuilder(dataSourceFactory, config).setFetchExecutor(
                networkExecutor).build()
        // loadStatus follows the data source's loadState, which tracks every page; refreshStatus
        // follows its initialState, which tracks the first load.
        val loadStatus = Transformations.switchMap(dataSourceFactory.dataSourceLiveData, ListStateFunction)
        val refreshStatus = Transformations.switchMap(dataSourceFactory.dataSourceLiveData, InitialStateFunction)
        val commentAmount = Transformations.switchMap(dataSourceFactory.dataSourceLiveData, ItemCountFunction)
        // refresh and retry read the factory's latest data source when invoked, so they act on the
        // current one and do nothing before the first create.
        val refresh = {
            dataSourceFactory.dataSourceLiveData.value?.invalidate()
            Unit
        }
        val retry = {
            dataSourceFactory.dataSourceLiveData.value?.runPendingRetry()
            Unit
        }
        return CommentListing(pagedListResult, loadStatus, refreshStatus, refresh, retry, commentAmount)
    }

    /**
     * These stateless selectors give switchMap the member of a CommentListing to follow; the three
     * below do the same for a CommentDataSource.
     */
    object PagedListFunction : Function<CommentListing<Comment>, LiveData<PagedList<Comment>>> {
        override fun apply(input: CommentListing<Comment>) = input.pagedList
    }

    object TotalCountFunction : Function<CommentListing<Comment>, LiveData<Long>> {
        override fun apply(input: CommentListing<Comment>) = input.commentAmount
    }

    object LoadStateFunction : Function<CommentListing<Comment>, LiveData<LoadStatus>> {
        override fun apply(input: CommentListing<Comment>) = input.loadStatus
    }

    object RefreshStateFunction : Function<CommentListing<Comment>, LiveData<LoadStatus>> {
        override fun apply(input: CommentListing<Comment>) = input.refreshStatus
    }

    object ListStateFunction : Function<CommentDataSource, LiveData<LoadStatus>> {
        override fun apply(input: CommentDataSource) = input.loadState
    }

    object InitialStateFunction : Function<CommentDataSource, LiveData<LoadStatus>> {
        override fun apply(input: CommentDataSource) = input.initialState
    }

    object ItemCountFunction : Function<CommentDataSource, LiveData<Long>> {
        override fun apply(input: CommentDataSource) = input.totalCount
    }

    /**
     * Success and empty results are ignored; errors show msg only, even when error is set.
     */
    class ErrorToastCallback : ResponseHandler<Any> {
        override fun onSuccess(result: Any) {
        }

        override fun onEmpty() {
        }

        override fun onError(errorMsg: ErrorMsg) {
            ToastUtils.show(errorMsg.msg)
        }

    }

    companion object


}
