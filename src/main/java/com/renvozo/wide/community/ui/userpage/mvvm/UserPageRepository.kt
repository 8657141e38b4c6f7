/*
 * Loads and caches the data for a user page. Works arrive one page at a time from the API and are
 * tracked by a cursor that is null before the first page, non-empty while more pages exist and
 * empty after the last page. worksData carries each new page, or the full list after a removal, to
 * observers. Profile data comes from the network, is written to the database and is read back
 * through a DAO LiveData. Status codes 100 (no works) and 200 (no more pages) are sent through
 * errorData, and only after getErrorLiveData has created it.
 */
package com.renvozo.wide.community.ui.userpage.mvvm

import android.arch.lifecycle.LiveData
import android.text.TextUtils
import com.renvozo.wide.framework.db.WideDatabase
import com.renvozo.wide.framework.db.entity.BaseEntity
import com.renvozo.wide.framework.db.entity.ErrorMsg
import com.renvozo.wide.framework.db.entity.feed.RecommendEntity
import com.renvozo.wide.framework.db.entity.feed.RecommendWrapper
import com.renvozo.wide.framework.db.entity.userpage.UserInfo
import unnamed.AccountHelper
import unnamed.CommunityApiHelper
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import unnamed.LogUtil
import android.arch.lifecycle.MutableLiveData
import unnamed.ResponseHandler
import unnamed.UserPageApi
import unnamed.getErrorMessage
import unnamed.RequestHelper

class UserPageRepository {

    /**
     * Each emission holds only the page just fetched, but after removeVideo it holds the full
     * accumulated list.
     */
    private var worksData: MutableLiveData<UserWorksWrapper> = MutableLiveData<UserWorksWrapper>()
    /**
     * Collects every page loaded since the last refresh, and removeVideo searches it for the index
     * of a removed item.
     */
    private var works = ArrayList<RecommendEntity>()
    private var cursor: String? = null
    private var userInfo: LiveData<UserInfo>? = null
    private var errorData: MutableLiveData<ErrorMsg>? = null
    private var pendingError: MutableLiveData<ErrorMsg>? = null
    private var uid: String? = null

    fun getWorksLiveData(): LiveData<UserWorksWrapper> {
        return worksData
    }

    /**
     * The first call fixes the LiveData, so later calls return it and ignore their id. An empty id
     * falls back to the signed-in account's id, and a null result from that throws at the !!
     * below.
     */
    fun queryUserInfo(id: String?): LiveData<UserInfo> {
        if (userInfo == null) {
            val userId = if (TextUtils.isEmpty(id)) {
                AccountHelper.getUserId()
            } else {
                id
            }
            val dao = WideDatabase.getInstance().getDownloadDao()
            userInfo = dao.observeUserInfo(userId!!.toLong())
        }
        return userInfo!!
    }

    /**
     * Until this is called, every `errorData?.value` assignment is skipped silently.
     */
    fun getErrorLiveData(): LiveData<ErrorMsg> {
        if (errorData == null) {
            errorData = MutableLiveData<ErrorMsg>()
        }
        return errorData!!
    }

    /**
     * Clearing the cursor makes the next successful fetch clear the works collected before it.
     */
    fun refreshWorks(uid: String?) {
        cursor = null
        this.uid = uid
        fetchWorks(uid)
    }

    fun loadMoreWorks() {
        // an empty (not null) cursor means the last page was already loaded
        if (cursor?.isEmpty() == true) {
            errorData?.value = ErrorMsg().apply {
                code = 200
                msg = getErrorMessage(200)
            }
        } else {
            fetchWorks(uid)
        }
    }

    fun fetchUserInfo(userId: String?) {
        RequestHelper.subscribeUi(getApi().getUserInfo(userId), object : ResponseHandler<UserInfo> {
            override fun onSuccess(result: UserInfo) {
                saveUserInfo(result)
            }

            override fun onEmpty() {
            }

            override fun onError(errorMsg: ErrorMsg) {
            }

        })
    }

    fun getCursor(): String? {
        return cursor
    }

    /**
     * The insert runs on the IO scheduler, and the LiveData from queryUserInfo then emits the
     * stored profile.
     */
    private fun saveUserInfo(info: UserInfo) {
        Completable.create {
            WideDatabase.getInstance().getDownloadDao().insertUserInfo(info)
            it.onComplete()
        }.subscribeOn(Schedulers.io()).subscribe()
    }

    private fun fetchWorks(userId: String?) {
        RequestHelper.subscribeUi(getApi().getUserWorks(userId, cursor), object : ResponseHandler<RecommendWrapper> {
            override fun onError(errorMsg: ErrorMsg) {
                errorData?.value = errorMsg
            }

            override fun onSuccess(result: RecommendWrapper) {
                // An empty page leaves the cursor as it was, so a later loadMoreWorks asks for the
                // same page again.
                if (result.list.isEmpty()) {
                    // 100: no works on the first page, 200: no more pages
                    if (TextUtils.isEmpty(cursor)) {
                        errorData?.value = ErrorMsg().apply {
                            code = 100
                        }
                    } else {
                        errorData?.value = ErrorMsg().apply {
                            code = 200
                        }
                    }
                } else {
                    // Null, not empty, marks the first page, because refreshWorks resets the
                    // cursor to null.
                    if (cursor == null) {
                        works.clear()
                    }
                    cursor = result.cursor
                    works.addAll(result.list)
                    worksData.value = UserWorksWrapper(result.list.toMutableList())
                }
            }

            override fun onEmpty() {
            }

        })
    }

    /**
     * Dropping errorData means status codes are discarded until getErrorLiveData creates a new
     * one.
     */
    fun clearWorks() {
        works.clear()
        worksData.value = null
        errorData = null
        pendingError = null
    }

    private val apiDelegate: Lazy<UserPageApi> = lazy {
        CommunityApiHelper.instance.mUserPageApi
    }

    private fun getApi(): UserPageApi {
        return apiDelegate.value
    }


    // op is 1 by default and 2 after a video was removed; extraData then holds its index
    data class UserWorksWrapper(val data: MutableList<RecommendEntity>,
                                val op: Int = 1,
                                val extraData:Int=0) : BaseEntity() {
    }

    /**
     * If several items share the id, the last match wins because the loop does not stop at the
     * first one.
     */
    fun removeVideo(videoId: String) {
        var index = -1
        works.forEachIndexed { i, entity ->
            if (entity.id == videoId) {
                index = i
            }
        }
        LogUtil.debug("dev", "onVideoDelete() called with: resultIndex = [$index]")
        if (index >= 0) {
            works.removeAt(index)
            // The wrapper shares the works list itself rather than a copy, with op 2 and the
            // removed index so observers can remove that one row.
            worksData.value = UserWorksWrapper(works, 2, index)
            if (works.isEmpty()) {
                errorData?.value = ErrorMsg().apply {
                    code = 100
                }
            }
        }
    }

    companion object {

    }

}
