/*
 * Exposes a video album's list, a selected video's crop state and a progress count to the UI as
 * LiveData, backed by a VideoAlbumModel repository created at construction. Repository streams are
 * observed on the main thread, and their results are written into the matching LiveData. Each
 * subscription goes into one CompositeDisposable that is disposed in onCleared. The repository
 * reports back through this object as its CropProgressListener: onProgress feeds the count, and
 * onLoadingChanged sets the flag that hasVideos returns.
 */
package com.renvozo.wide.videotool.ui.videoalbum.mvvm

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.renvozo.wide.framework.component.video.VideoEntity
import com.renvozo.wide.framework.model.bean.VideoInfo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import unnamed.VideoAlbumContract
import unnamed.VideoAlbumModel
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.properties.Delegates

/**
 * 用于视频选择列表的ViewModel。
 */
class VideoAlbumViewModel(app: Application) : AndroidViewModel(app), VideoAlbumContract.IVModel, VideoAlbumModel.CropProgressListener {
    /**
     * 视频数据
     */
    private val videoListData: MutableLiveData<List<VideoEntity>> = MutableLiveData()
    private val videoStateData: MutableLiveData<VideoState> = MutableLiveData()
    private val videoCountData: MutableLiveData<Int> = MutableLiveData()

    /**
     * Delegates.notNull throws if this is read before init assigns it; init also registers this
     * object as the repository's listener.
     */
    private var mAlbumModel: VideoAlbumContract.VideoAlbumRepository by Delegates.notNull()
    private val loading = AtomicBoolean()

    private val disposables = CompositeDisposable()

    init {
        mAlbumModel = VideoAlbumModel()
        mAlbumModel.bindListener(this)
    }


    /**
     * Ignores modelClass and builds a VideoAlbumViewModel for the stored Application.
     */
    class Factory(private val mApp: Application) : ViewModelProvider.NewInstanceFactory() {

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return VideoAlbumViewModel(mApp) as T
        }
    }

    /**
     * Each call subscribes again and adds another disposable. Every result replaces the whole list
     * in the same LiveData, which is returned at once, before any data arrives.
     */
    override fun loadVideos(context: Context, id: Long): LiveData<List<VideoEntity>> {

        val disposable: Disposable = mAlbumModel.queryVideos(context, id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { list ->
                    videoListData.value = list
                }
        disposables.add(disposable)
        return videoListData
    }

    override fun selectVideo(path: String) {
        // A state query runs only when no state is set yet, or when the current status is neither
        // OPENBEGIN nor PROGRESSBEGIN, so a selection is ignored while a crop is opening or
        // starting.
        if (videoStateData.value?.cropStatus != VideoAlbumViewModel.CropStatus.OPENBEGIN && videoStateData.value?.cropStatus != VideoAlbumViewModel.CropStatus.PROGRESSBEGIN){
            val disposable: Disposable = mAlbumModel.queryViewState(path)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { bean ->
                        videoStateData.value = bean
                    }
            disposables.add(disposable)
        }
    }

    override fun getViewState(): LiveData<VideoState> {
        return videoStateData
    }

    override fun getVideoCount(): LiveData<Int> {
        return videoCountData
    }

    override fun onProgress(index: Int) {
        // Posting to the main looper keeps the setValue call on the main thread, as LiveData
        // requires, whatever thread reports the progress.
        Handler(Looper.getMainLooper()).post { videoCountData.value = index }
    }



    override fun onCleared() {
        super.onCleared()
        clearDisposables()
    }

    private fun clearDisposables() {
        // Once disposed, the composite disposes anything added to it later instead of holding it.
        if (!disposables.isDisposed) {
            disposables.dispose()
        }
    }

    /**
     * type holds the stage number, from 0 for OPENBEGIN through 5 for OPENEND.
     */
    enum class CropStatus(var type: Int) {
        OPENBEGIN(0),
        PROGRESSBEGIN(1),
        PROGRESSCHANGED(2),
        PROGRESSEND(3),
        PROGRESSCANCEL(4),
        OPENEND(5)
    }

    class VideoState {
        lateinit var cropStatus: CropStatus
        var needCrop = false
        var isCropSuccess = false
        lateinit var videoInfo: VideoInfo
    }

    override fun onLoadingChanged(flag: Boolean) {
        loading.set(flag)
    }

    override fun hasVideos(): Boolean {
        // Returns the flag last given to onLoadingChanged, or false after refresh; it reads no list
        // contents.
        return loading.get()

    }

    override fun refresh() {
        // The flag is cleared first, so hasVideos returns false until the repository calls
        // onLoadingChanged again.
        loading.set(false)
        mAlbumModel.isAvailable()
    }
}
