package unnamed

import com.renvozo.wide.framework.db.WideDatabase
import com.renvozo.wide.framework.db.entity.BaseResponse
import com.renvozo.wide.framework.db.entity.feed.RecommendEntity
import com.renvozo.wide.framework.db.entity.message.WiderMessage
import okhttp3.ResponseBody

/**
 * Serves the paged message list and keeps a local message cache plus the user's nickname.
 */
class MessageModel : MessageContract.Model {

    private val mDB by lazy { WideDatabase.getInstance() }
    private val apiService = CommunityApiHelper.getInstanceHolder().getMessageApi()
    /**
     * Holds the default name until the database lookup in loadNickname finishes.
     */
    private var nickname: String = AccountHelper.getDefaultNickname()

    init {
        loadNickname(AccountHelper.getUserId())
    }

    override fun createMessageList(useCache: Boolean, pageSize: Int): Listing<WiderMessage> {
        val retryExecutor = ExecutorProvider.getExecutor().retryExecutor
        val sourceFactory = MessageDataSourceFactory(this, useCache, retryExecutor)
        val pagedLiveBuilder = LivePagedListBuilder(
                sourceFactory,
                PagedList.Config.Builder()
                        .setEnablePlaceholders(false)
                        .setPageSize(pageSize)
                        .setInitialLoadSizeHint(pageSize)
                        .setPrefetchDistance(8)
                        .build())
                .setFetchExecutor(ExecutorProvider.getExecutor().retryExecutor)

        // switchMap moves each state onto the newest source, so after a refresh the UI watches the
        // new source's states.
        val liveData = Transformations.switchMap(
                sourceFactory.sourceLiveData) {
            it.initialState
        }
        val afterState = Transformations.switchMap(
                sourceFactory.sourceLiveData) {
            it.afterState
        }
        // Both lambdas act on the current source; they do nothing until the first one is created.
        val retry: () -> Unit = {
            sourceFactory.sourceLiveData.value?.retry()
        }
        val refresh: () -> Unit = {
            sourceFactory.sourceLiveData.value?.invalidate()
        }
        return Listing(pagedLiveBuilder.build(),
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
        Completable.create { emitter: CompletableEmitter ->
            val e = messages.map { it.copy() }.toMutableList()
            e.forEach {
                if (it.is_readed == 0) {
                    it.is_readed = 1
                }
            }
            // Clear and insert are two separate transactions, so a reader in between can see an
            // empty cache.
            mDB.runInTransaction { mDB.getResourceDao().clear() }
            mDB.runInTransaction { mDB.getResourceDao().insert(e) }
            emitter.onComplete()
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {}
    }

    override fun fetchRecommend(videoId: String): Observable<BaseResponse<RecommendEntity>> {
        return apiService.getVideoDetail(videoId)
    }

    fun getCachedMessages() = mDB.getResourceDao().all

    fun getNickname(): String {
        return nickname
    }

    private fun loadNickname(userId: String) {
        Observable.create { emitter: ObservableEmitter<String> ->
            val userInfo = mDB.getDownloadDao().getUserInfo(userId.toLong())
            var nickname = userInfo?.nickname
            if (nickname.isNullOrEmpty()) nickname = AccountHelper.getDefaultNickname()
            emitter.onNext(nickname)
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( {
                    nickname = it
                })
    }

}
