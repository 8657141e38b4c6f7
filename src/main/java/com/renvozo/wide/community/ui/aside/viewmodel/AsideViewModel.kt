/*
 * Backs the aside screen as an AndroidViewModel implementing AsideService. Category, list,
 * download and error calls go to a lazily created AsideRepositoryImpl. Playback, progress, range
 * and lyrics calls go to an AsidePlayer. Most methods subscribe the caller's observer to a
 * LiveData bound to the caller's owner. When a Lifecycle is given, an inner observer resumes,
 * pauses and releases the player as that lifecycle moves. onCleared removes that observer and
 * clears the repository cache.
 */
package com.renvozo.wide.community.ui.aside.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LiveData
import android.content.Context
import com.renvozo.wide.framework.db.entity.ErrorMsg
import com.renvozo.wide.framework.db.entity.aside.AsideCategory
import com.renvozo.wide.framework.db.entity.aside.AsideInfo
import com.renvozo.wide.framework.model.MtLrcEntity
import unnamed.AsideContracts
import unnamed.AsidePlayer
import unnamed.AsideRepositoryImpl
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.LifecycleOwner
import unnamed.LogUtil
import unnamed.LrcLine
import android.arch.lifecycle.Observer
import android.arch.lifecycle.OnLifecycleEvent
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider

class AsideViewModel(application: Application, private val lifecycle: Lifecycle?): AndroidViewModel(application), AsideContracts.AsideService {

    companion object {
        const val TAG = "AsideViewModel"
    }

    private val mModel: AsideContracts.AsideRepository by lazy {
        AsideRepositoryImpl()
    }
    /**
     * A single player instance is shared by the lifecycle observer and the service methods, so
     * lifecycle events act on the same playback the screen controls.
     */
    val mAsidePlayHelper: AsidePlayer by lazy {
        AsidePlayer()
    }
    /**
     * currentAside is only set by clearSelection and read by getDefaultAside. It is separate from
     * the player's asideInfo, which getCurrentAside returns.
     */
    private var currentAside: AsideInfo? = null
    private var lifecycleObserver: AsideLifecycleObserver? = null

    init {
        // The observer is created and registered only when a lifecycle is given, and it is kept so
        // onCleared can unregister it.
        lifecycleObserver = lifecycle?.let { newLifecycle ->
            AsideLifecycleObserver().also { newLifecycle.addObserver(it) }
        }
    }

    /**
     * Declared inner so its handlers can reach mAsidePlayHelper.
     */
    inner  class AsideLifecycleObserver: LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun onActivityStart() {
            LogUtil.debug(TAG, "onActivityStart ")

        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun onActivityResume() {
            LogUtil.debug(TAG, "onActivityResume ")
            // Playback resumes on every ON_RESUME and pauses on ON_STOP, not on ON_PAUSE, so it
            // keeps going while the screen is partly covered.
            mAsidePlayHelper.resume()
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        fun onActivityPause() {
            LogUtil.debug(TAG, "onActivityPause ")
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        fun onActivityStop() {
            LogUtil.debug(TAG, "onActivityStop ")
            mAsidePlayHelper.pause()
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onActivityDestroy() {
            LogUtil.debug(TAG, "onActivityDestroy ")
            // The player is released when the observed lifecycle is destroyed.
            mAsidePlayHelper.release()
        }
    }

    override fun fetchCount(owner: LifecycleOwner, observer: Observer<Int>) {
        mAsidePlayHelper.progressLiveData.observe(owner, observer)
    }

    override fun observeCategories(): LiveData<List<AsideCategory>> {
        return mModel.getAsideCategories()
    }

    override fun submitReport(errorCode: Int, owner: LifecycleOwner, observer: Observer<ErrorMsg>) {
        mModel.getDownloadError(errorCode).observe(owner, observer)
    }

    override fun loadLyrics(owner: LifecycleOwner, observer: Observer<List<LrcLine>>) {
        mAsidePlayHelper.lyricsLiveData.observe(owner, observer)
    }

    override fun loadAsideList(cateId: Int, owner: LifecycleOwner, observer: Observer<List<AsideInfo>>) {
        mModel.getAsideInfos(cateId).observe(owner, observer)
    }

    override fun fetchRange(owner: LifecycleOwner, observer: Observer<Pair<Int, Int>>) {
        mAsidePlayHelper.asideIdLiveData.observe(owner, observer)
    }

    override fun getLrcEntries(): ArrayList<MtLrcEntity> {
        return mAsidePlayHelper.lrcEntities
    }

    /**
     * Delegates to the player's play with the given context and item.
     */
    override fun downloadAside(context: Context, aside: AsideInfo) {
        mAsidePlayHelper.play(context, aside)
    }

    /**
     * Delegates to the repository's markDownloaded for this item.
     */
    override fun selectAside(aside: AsideInfo) {
        mModel.markDownloaded(aside)
    }

    /**
     * 下载进度通知
     */
    override fun fetchProgress(owner: LifecycleOwner, observer: Observer<Pair<String, Int>>) {
        mModel.getDownloadProgress().observe(owner, observer)
    }

    /**
     * 下载状态
     */
    override fun fetchStatuses(owner: LifecycleOwner, observer: Observer<HashMap<String, Int>>) {
        mModel.getDownloadStatus().observe(owner, observer)
    }

    override fun getCurrentAside(): AsideInfo? {
        return mAsidePlayHelper.asideInfo
    }

    override fun applyAside(aside: AsideInfo) {
        // Delegates to the player's clearPlayback with the given item.
        mAsidePlayHelper.clearPlayback(aside)
    }

    override fun startDownload(resourceUrl: String) {
        mModel.startDownload(resourceUrl)
    }

    override fun removeLocal(resourceUrl: String) {
        mModel.removeDownloadStatus(resourceUrl)
    }

    override fun onCleared() {
        super.onCleared()
        mModel.clearCache()
        // Unregisters the inner observer, which holds this ViewModel, so the lifecycle stops
        // sending it events after it is cleared.
        lifecycleObserver?.let { observer ->
            lifecycle?.removeObserver(observer)
        }
    }

    /**
     * Builds an AsideViewModel from the given application and lifecycle whatever modelClass is
     * requested. With the default null lifecycle, no lifecycle observer is attached.
     */
    class Factory(private val application: Application, private val lifecycle: Lifecycle? = null): ViewModelProvider.Factory {
        override fun <T: ViewModel> create(modelClass: Class<T>): T {
            return AsideViewModel(application, lifecycle) as T
        }
    }

    override fun getDefaultAside(): AsideInfo? {
        return currentAside
    }

    override fun clearSelection(aside: AsideInfo) {
        // Stores the given item as currentAside, which is the value getDefaultAside returns.
        currentAside = aside
    }

    override fun sendAsideEvent(offset: Int, timeMills: Int) {
        // Passes offset and timeMills unchanged to the repository's loadAsideInfos.
        mModel.loadAsideInfos(offset, timeMills)
    }
}
