/*
 * Drives the user page screen. It passes work and profile requests to UserPageRepository, exposes
 * the repository's LiveData, and builds a share image off the main thread. It registers with
 * EventBus on creation and unregisters in onCleared, so deletion events reach removeVideo only
 * while the ViewModel lives. The share result goes back to the listener through callbacks, and the
 * listener is dropped on clear.
 */
package com.renvozo.wide.community.ui.userpage.mvvm

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.graphics.Bitmap
import android.support.text.emoji.EmojiCompat
import android.text.TextUtils
import com.renvozo.wide.framework.db.entity.ErrorMsg
import com.renvozo.wide.framework.db.entity.userpage.UserInfo
import org.greenrobot.eventbus.ThreadMode
import io.reactivex.android.schedulers.AndroidSchedulers
import unnamed.AppContext
import unnamed.BitmapUtils
import android.arch.lifecycle.ViewModel as ClearableBase
import org.greenrobot.eventbus.EventBus
import unnamed.ImageLoader
import io.reactivex.schedulers.Schedulers
import unnamed.LogUtil
import unnamed.R
import io.reactivex.Single
import org.greenrobot.eventbus.Subscribe
import unnamed.UserPageContract
import unnamed.UserShareBitmaps
import unnamed.VideoIdHolder
import android.arch.lifecycle.ViewModelProvider

class UserPageViewModel(private var view: UserPageContract.UserPageListener?,
                        app: Application, private val repository: UserPageRepository)
    : AndroidViewModel(app), UserPageContract.UserPageViewModel2 {

    /**
     * Stays null until a share image is saved, and then holds that file's path.
     */
    private var uid: String? = null

    override fun observeUserWorks(): LiveData<UserPageRepository.UserWorksWrapper> {
        return repository.getWorksLiveData()
    }

    override fun observeUserInfo(uid: String?): LiveData<UserInfo> {
        return repository.queryUserInfo(uid)
    }

    override fun requestUserInfo(id: String?) {
        repository.refreshWorks(id)
    }

    override fun refresh() {
        repository.loadMoreWorks()
    }

    init {
        LogUtil.debug("UserPageViewModel", "UserPageViewModel init")
        EventBus.getDefault().register(this)
    }

    override fun setUserId(id: String?) {
        repository.fetchUserInfo(id)
    }

    override fun observeError(): LiveData<ErrorMsg> {
        return repository.getErrorLiveData()
    }

    override fun getUserId(): String? {
        return uid
    }

    /**
     * Returns the repository's paging cursor.
     */
    override fun getUserName(): String? {
        return repository.getCursor()
    }


    override fun onCleared() {
        super.onCleared()
        EventBus.getDefault().unregister(this)
        view = null
        // This also drops the repository's error LiveData, so observers registered earlier stop
        // receiving status codes.
        repository.clearWorks()
    }


    /**
     * The Single first reuses a recent share file if one is found. Otherwise it composes a new
     * image from the first work's cover and the avatar, and fails when no file is produced.
     */
    override fun setUserName(sub: String) {
        Single.create<String> {
            val pair = UserShareBitmaps.builder.findRecentShareFile(sub)
            if (pair.first) {
                it.onSuccess(pair.second!!)
            } else {
                // This is null when no page has been emitted or the page is empty, so the image is
                // built without a work cover.
                val bmpWorks = observeUserWorks().value?.data?.takeIf {
                    it.isNotEmpty()
                }?.let {
                    it[0].cover_url
                }?.let {
                    ImageLoader.loadBitmap(AppContext.getApplication(), it, true)
                }
                var filePath: String? = null
                // The LiveData value is read synchronously. If the profile has not loaded yet,
                // filePath stays null and the Single fails. Because queryUserInfo caches its
                // LiveData, `sub` is used only when no LiveData exists yet.
                observeUserInfo(sub).value?.also { info ->
                    val headBmp: Bitmap? = if (TextUtils.isEmpty(info.avatar)) {
                        val d = AppContext.getResources().getDrawable(R.drawable.ic_default_head_feed_community)
                        BitmapUtils.drawableToBitmap(d)
                    } else {
                        ImageLoader.loadBitmap(AppContext.getApplication(), info.avatar!!, true)
                    }

                    LogUtil.debug("UserPageViewModel", "分享用户: headBmp is $headBmp")
                    if (headBmp != null) {
                        val emojiText = EmojiCompat.get().process(info.nickname)
                        val shareBitmap = UserShareBitmaps.builder.generateUserShareBitmap(bmpWorks, headBmp, emojiText, info.uid.toString())
                        filePath = UserShareBitmaps.builder.saveShareBitmap(shareBitmap,sub)
                        // The composed bitmap is recycled only after it has been written to a
                        // file.
                        BitmapUtils.recycleBitmap(shareBitmap)
                    }
                }
                if (filePath == null) {
                    it.onError(Throwable("Generate failed"))
                } else {
                    it.onSuccess(filePath!!)
                }
            }

        }.subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread()).doOnSubscribe {
            // This runs when subscribe is called, before the work starts on the computation
            // scheduler.
            view?.onRefresh()
        }.subscribe({
            view?.also { v ->
                v.onLoadMore()
                // On success, the share file path is stored in uid, where getUserId returns it.
                uid = it
                v.onError()
            }
        }, {
            LogUtil.logThrowable(it)
            view?.also { v ->
                v.onLoadMore()
                val s = AppContext.getResources().getString(R.string.share_fail)
                v.onUserLoaded(s)
            }
        })

    }


    class ViewModelFactory(private val view: UserPageContract.UserPageListener,
                           private val app: Application) : ViewModelProvider.Factory {
        /**
         * modelClass is not checked, so every request returns a UserPageViewModel with a new
         * repository.
         */
        override fun <T : ClearableBase> create(modelClass: Class<T>): T {
            return UserPageViewModel(view, app, UserPageRepository()) as T
        }

    }

    companion object {
    }

    /**
     * Delivery on MAIN is needed because removeVideo sets LiveData values directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: VideoIdHolder) {
        LogUtil.debug("UserPageViewModel", "DeleteVideoEvent() called with")
        repository.removeVideo(event.videoId)
    }
}
