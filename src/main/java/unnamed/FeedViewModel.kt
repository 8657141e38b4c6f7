/*
 * Backs a feed screen: it loads recommended videos, unread message counts and video actions
 * through the feed API, and copies a cached video into the save folder. Results and failures reach
 * observers through lazily created LiveData fields, so a getter must be called before the matching
 * load, or the null-safe writes drop the result. One shared cursor pages both the general feed and
 * a single user's works: refresh clears it, and each later load passes the cursor from the last
 * response. The class also listens to ProxyCacheManager for video caching, and release unregisters
 * it and nulls the cursor and the error, list and progress LiveData.
 */
package unnamed

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.renvozo.wide.community.ui.feed.viewmodel.MessageCountEntity
import com.renvozo.wide.framework.db.entity.ErrorMsg
import com.renvozo.wide.framework.db.entity.feed.RecommendEntity
import com.renvozo.wide.framework.db.entity.feed.RecommendWrapper
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException

class FeedViewModel : CacheListener{

    private val mApiservice by lazy {
        CommunityApiHelper.instance.mFeedApi
    }

    /**
     * Null means start from the first page, and an empty string makes loadRecommend stop
     * requesting; each successful page response overwrites it.
     */
    private var cursor: String? = null

    private var recommendListData: MutableLiveData<List<RecommendEntity>>? = null

    private var messageCountData: MutableLiveData<Int>? = null

    private var errorData: MutableLiveData<ErrorMsg>? = null

    private var progressData: MutableLiveData<Int>? = null

    fun setCursor(cursor: String?) {
        this.cursor = cursor
    }

    /**
     * With an empty uid the list comes from AsideRepository, which loadNextPage fills through
     * cacheRecommendList; otherwise fetchRecommend posts each page into this LiveData, replacing
     * the previous list.
     */
    fun getRecommendList(uid: String?): LiveData<List<RecommendEntity>> {
        return if (TextUtils.isEmpty(uid)) {
            AsideRepository.getInstance().getRecommendations()
        } else {
            if(recommendListData == null) {
                recommendListData = MutableLiveData()
            }
            recommendListData!!
        }
    }

    fun getMessageCount() : LiveData<Int> {
        if (messageCountData == null) {
            messageCountData = MutableLiveData()
        }
        return messageCountData!!
    }

    /**
     * The count is dropped unless getMessageCount has already created the LiveData.
     */
    fun loadMessageCount() {
        RequestHelper.subscribeUi(mApiservice.getUnreadCount(), object : ResponseHandler<MessageCountEntity>{
            override fun onSuccess(result: MessageCountEntity) {
                messageCountData?.value = result.message
            }

            override fun onEmpty() {

            }

            override fun onError(errorMsg: ErrorMsg) {

            }
        })
    }

    fun getErrorLiveData() : LiveData<ErrorMsg> {
        if (errorData == null) {
            errorData = MutableLiveData()
        }
        return errorData!!
    }

    /**
     * Clearing the cursor first makes the request start from the first page.
     */
    fun refresh(uid: String?){
        cursor = null
        if (TextUtils.isEmpty(uid)) {
            loadNextPage()
        } else {
            fetchRecommend(uid!!)
        }
    }

    fun getProgress() : LiveData<Int> {
        if (progressData == null) {
            progressData = MutableLiveData()
        }
        return progressData!!
    }

    /**
     * A null cursor, on the first call or after refresh, loads normally, while an empty cursor
     * reports error code 200 and sends no request.
     */
    fun loadRecommend(uid: String?){
        if (cursor?.length == 0) {
            var err = ErrorMsg()
            err.code = 200
            err.msg = getErrorMessage(200)
            errorData?.value = err

        }else {
            if (TextUtils.isEmpty(uid)) {
                loadNextPage()
            } else {
                fetchRecommend(uid!!)
            }
        }
    }

    fun deleteVideo(id: String){
        RequestHelper.subscribeUi(mApiservice.deleteVideo(id), object : ResponseHandler<Unit> {
            override fun onSuccess(result: Unit) {
                ToastUtils.show(ResourceUtils.getString(R.string.delete_video_success_user_video_community))
            }

            override fun onEmpty() {

            }

            override fun onError(errorMsg: ErrorMsg) {
                errorData?.postValue(errorMsg)
            }
        })
    }

    /**
     * Failures are only logged and never reach errorData.
     */
    fun updateVideoAction(type: String, id: String, param: Float?) = RequestHelper.subscribeUi(mApiservice.postVideoAction(type, id, param),object : ResponseHandler<Unit> {
        override fun onSuccess(result: Unit) {

        }

        override fun onEmpty() {
        }

        override fun onError(errorMsg: ErrorMsg) {
            errorMsg.msg?.let {
                LogUtil.debug("feed video action fail", it)
            }
        }

    })

    /**
     * Sends the current cursor, and on success stores the returned cursor for the next call.
     */
    private fun fetchRecommend(uid: String) = RequestHelper.subscribeUi(mApiservice.getUserWorks(uid, cursor), object : ResponseHandler<RecommendWrapper> {
        override fun onSuccess(result: RecommendWrapper) {
            cursor = result.cursor
            recommendListData?.postValue(result.list)
        }

        override fun onEmpty() {

        }

        override fun onError(errorMsg: ErrorMsg) {
            errorData?.value = errorMsg
        }

    })

    /**
     * A non-empty page advances the cursor and goes to the local cache rather than to
     * recommendListData, while an empty page leaves the cursor unchanged and reports code 200.
     */
    private fun loadNextPage() = RequestHelper.subscribeUi(mApiservice.getRecommendFeed(cursor), object : ResponseHandler<RecommendWrapper> {
        override fun onSuccess(result: RecommendWrapper) {
            if (result.list.isNotEmpty()) {
                cursor = result.cursor
                cacheRecommendList(result.list)
            }else {
                var err = ErrorMsg()
                err.code = 200
                err.msg = getErrorMessage(200)
                errorData?.value = err
            }
        }

        override fun onEmpty() {

        }

        override fun onError(errorMsg: ErrorMsg) {
            errorData?.value = errorMsg
        }

    })

    /**
     * Clearing before saving on the io scheduler leaves the store holding only the latest page.
     */
    private fun cacheRecommendList(recommendations: List<RecommendEntity>) {
        Completable.create {
            AsideRepository.getInstance().clearRecommendations()
            AsideRepository.getInstance().saveRecommendations(recommendations)
            it.onComplete()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {}
    }

    /**
     * Registers this object as the cache listener, so the three callbacks below start to fire.
     */
    fun handleUrl(url: String) {
        ProxyCacheManager.cacheVideo(url, this)
    }

    override fun downloadFinish(filePath: String, url: String) {
        LogUtil.debug("cpy","downloadFinish() called with: filePath = [$filePath]")
        // Keeps only the text after the last separator; for example, a URL ending in /v/clip.mp4
        // gives savePath + /clip.mp4.
        val destPath = SavePathHelper.savePath + File.separator + url.split(File.separator).last()
        val copyObservable = Completable.create {
            // copyFile returns false when the copy fails, which goes to the error branch below.
            if (FileCheckUtil.copyFile(filePath, destPath)) it.onComplete() else it.onError(IOException(destPath))
        }

        // The copy runs on io, and both handlers run on the main thread, where LiveData allows
        // setting value directly.
        copyObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            // Written after a successful copy to the same LiveData that cacheProgress feeds.
            progressData?.value = 205
            /**
             * 扫描更新视频文件结果集，刷新媒体库
             */
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            intent.data = Uri.fromFile(File(destPath))
            AppContext.getApplication().sendBroadcast(intent)
        },{
            // A failed copy reports the same code 204 as downloadError.
            var err = ErrorMsg()
            err.code = 204
            err.msg = getErrorMessage(204)
            errorData?.postValue(err)
        })
    }

    override fun cacheProgress(progress: Int) {
        LogUtil.debug("cpy","cacheProgress() called with: progress = [$progress]")
        progressData?.value = progress
    }

    override fun downloadError() {
        LogUtil.debug("cpy","downloadError() called")
        var err = ErrorMsg()
        err.code = 204
        err.msg = getErrorMessage(204)
        errorData?.postValue(err)
    }

    /**
     * Call this when finished so ProxyCacheManager stops calling back; afterwards, loads drop
     * their results until the getters are called again.
     */
    fun release() {
        ProxyCacheManager.removeListener(this)
        cursor = null
        errorData = null
        recommendListData = null
        progressData = null
    }

}
