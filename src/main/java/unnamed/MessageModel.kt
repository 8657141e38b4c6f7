/*
 * Provides the message screen's data: a paged message list backed by `MessageDataSourceFactory`,
 * the network calls, and the database cache. `createMessageList` combines the pager with status
 * streams taken from whichever data source is current. `MessageDataSource` calls back into
 * `requestMessages`, `getCachedMessages` and `saveMessages` while paging. The user's nickname
 * starts as the default and is replaced once a background database read finishes.
 */
package unnamed

import android.arch.lifecycle.Transformations
import android.arch.paging.LivePagedListBuilder
import android.arch.paging.PagedList
import com.renvozo.wide.framework.db.WideDatabase
import com.renvozo.wide.framework.db.entity.BaseResponse
import com.renvozo.wide.framework.db.entity.feed.RecommendEntity
import com.renvozo.wide.framework.db.entity.message.WiderMessage
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import retrofit2.Call

class MessageModel : MessageContract.Model {

    private val mDB by lazy { WideDatabase.getInstance() }
    private val apiService = CommunityApiHelper.instance.mMessageApi
    /**
     * Holds the default until `loadNickname` posts the stored value on the main thread.
     */
    private var nickname: String = AccountHelper.getDefaultNickname()

    init {
        loadNickname(AccountHelper.getUserId())
    }

    override fun createMessageList(useCache: Boolean, pageSize: Int): MessageListing<WiderMessage> {
        val retryExecutor = ExecutorProvider.getInstance().getExecutor()
        val sourceFactory = MessageDataSourceFactory(this, useCache, retryExecutor)
        // Uses no placeholders, an initial load equal to one page, and starts loading the next
        // page when 8 items remain.
        val pagedLiveBuilder = LivePagedListBuilder(
                sourceFactory,
                PagedList.Config.Builder()
                        .setEnablePlaceholders(false)
                        .setPageSize(pageSize)
                        .setInitialLoadSizeHint(pageSize)
                        .setPrefetchDistance(8)
                        .build())
                .setFetchExecutor(ExecutorProvider.getInstance().getExecutor())

        // `switchMap` re-subscribes to each new source's LiveData, so the status streams keep
        // working after `refresh` invalidates the old source.
        val liveData = Transformations.switchMap(
                sourceFactory.sourceLiveData) {
            it.initialState
        }
        val afterState = Transformations.switchMap(
                sourceFactory.sourceLiveData) {
            it.afterState
        }
        // `retry` and `refresh` act on the current source and do nothing if no source has been
        // posted yet.
        val retry: () -> Unit = {
            sourceFactory.sourceLiveData.value?.retry()
        }
        val refresh: () -> Unit = {
            sourceFactory.sourceLiveData.value?.invalidate()
        }
        return MessageListing(pagedLiveBuilder.build(),
                liveData,
                afterState,
                Transformations.switchMap(
                        sourceFactory.sourceLiveData) {
                    it.networkState
                    },
                refresh,
                retry)
    }

    override fun requestMessages(cursor: String?): Call<ResponseBody> {
        return apiService.getMessageList(cursor)
    }

    override fun saveMessages(messages: List<WiderMessage>) {
        // Works on copies, so the caller's list is left unchanged, and marks every unread message
        // (0) as read (1).
        Completable.create { emitter: CompletableEmitter ->
            val e = messages.map { it.copy() }.toMutableList()
            e.forEach {
                if (it.is_readed == 0) {
                    it.is_readed = 1
                }
            }
            // Clears and inserts in two separate transactions, so the table is briefly empty
            // between them. The result is not reported to the caller.
            mDB.runInTransaction { mDB.getResourceDao().clearMessages() }
            mDB.runInTransaction { mDB.getResourceDao().insertMessages(e) }
            emitter.onComplete()
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {}
    }

    override fun fetchRecommend(videoId: String): Observable<BaseResponse<RecommendEntity>> {
        return apiService.getVideoDetail(videoId)
    }

    /**
     * Runs the DAO query on the calling thread, which is the paging fetch thread when called from
     * `loadInitial`.
     */
    fun getCachedMessages() = mDB.getResourceDao().getMessages()

    fun getNickname(): String {
        return nickname
    }

    private fun loadNickname(userId: String) {
        Observable.create { emitter: ObservableEmitter<String> ->
            val userInfo = mDB.getDownloadDao().getUserInfo(userId.toLong())
            var nickname = userInfo?.nickname
            // Falls back to the default nickname when the user has no record or an empty nickname.
            if (nickname.isNullOrEmpty()) nickname = AccountHelper.getDefaultNickname()
            emitter.onNext(nickname)
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( {
                    nickname = it
                })
    }

}
