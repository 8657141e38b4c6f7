/*
 * View model for the debug screen. It drives a video player built from the page's callbacks, runs
 * a stream from FilterRepository, and exposes the results as LiveData and ObservableFields. Player
 * callbacks update the button text, progress and status, and the stream updates the status text
 * and color. An observer on the page lifecycle pauses the player on pause and releases it on
 * destroy, while onCleared disposes the subscription and unregisters that observer.
 */
package com.renvozo.wide.ui.developer.mvvm

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LiveData
import android.databinding.ObservableField
import android.os.Looper
import unnamed.AvPlayer as AVPlayer
import io.reactivex.android.schedulers.AndroidSchedulers
import unnamed.AppConfigure
import android.arch.lifecycle.ViewModel as ClearableBase
import unnamed.FilterContracts as DeveloperContract
import io.reactivex.disposables.Disposable
import unnamed.FilterRepository
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.LifecycleOwner
import unnamed.LogUtil
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.OnLifecycleEvent
import unnamed.randomColorHex
import android.arch.lifecycle.ViewModelProvider

class DeveloperViewModel(developView: DeveloperContract.PageCallbacks, app: Application) : AndroidViewModel(app), DeveloperContract.StatusViewModel {

    /**
     * The page's lifecycle is captured at construction and kept until onCleared removes the
     * observer.
     */
    private val lifecycle: Lifecycle = developView.getPageLifecycle()
    private val lifecycleObserver: DeveloperLifeCycleObserver = DeveloperLifeCycleObserver()
    private val router: DeveloperContract.FilterSource = FilterRepository()
    private var disposable: Disposable? = null

    /**
     * With autoplay and looping off, playback starts only when showLoading is called.
     */
    private val player: AVPlayer = AVPlayer.PlayerBuilder(app)
            .setSourcePath(developView.getVideoPath())
            .setUseSystemPlayer(true)
            .setController(developView.getPageModel())
            .setLooping(false)
            .setSpeed(1.0f)
            .setAutoPlay(false)
            .setProgressInterval(50)
            .setProgressEnabled(true)
            .build()

    /**
     * Status messages from both the player and the stream. The activity observes this and shows
     * each message as the subtitle.
     */
    private val statusData: MutableLiveData<String> = MutableLiveData<String>() //状态
    /**
     * Holds the color hex string made by randomColorHex for each stream value. It is bound as the
     * title field.
     */
    private val statusText: ObservableField<String> = ObservableField() //描述文案颜色
    private val progress: ObservableField<Int> = ObservableField(0) //播放进度
    /**
     * Button label, bound as the subtitle field. PlayerListener switches it between play and pause
     * labels.
     */
    private val buttonText: ObservableField<String> = ObservableField("播放") //按钮
    private val status: String = AppConfigure.safeChannel //渠道号
    /**
     * Host choice 0, 1 or 2. It is seeded from AppConfigure in init and changed through
     * setProgress.
     */
    private val countLiveData: MutableLiveData<Int> = MutableLiveData() // 配置接口切换
    private val playerListener = PlayerListener()

    companion object DeveloperViewModelCompanion {
        private const val TAG: String = "DeveloperViewModel"
    }

    init {
        lifecycle.addObserver(lifecycleObserver)
        // Seeded during construction, so the activity's setupRadioGroup already finds the saved
        // host here.
        countLiveData.value = AppConfigure.apiHostSetting
        player.setListener(playerListener)
        LogUtil.debug(TAG, "init")
    }

    /**
     * Toggles playback: pauses if the player is playing, otherwise starts it.
     */
    override fun showLoading() {
        if (player.isPlaying) {
            player.pause()
        } else {
            player.start()
        }
    }

    override fun hideLoading() {
        // Acts as a toggle. While a subscription is still live, a tap cancels it and returns, and
        // the next tap starts a new one.
        if (disposePending()) {
            return
        }
        // Results are delivered on the main thread, which the running flag records in each
        // message.
        disposable = router.observeFilters().observeOn(AndroidSchedulers.mainThread()).subscribe({ counter ->
            val running = Looper.myLooper() == Looper.getMainLooper()
            val message = when {
                // Example: a counter of 100 gives "解压完成", and 42 gives "正在解压:42%".
                counter != null && counter == 100 -> "解压完成"
                else -> "正在解压:" + counter + "%"
            }
            statusText.set(randomColorHex(counter))
            statusData.value = "$message main=$running"
        }, { throwable ->
            val running = Looper.myLooper() == Looper.getMainLooper()
            statusData.value = "解压失败 main=$running msg=${throwable.message}"
        })
    }

    override fun setMaxProgress(max: Int) {
        // Example: a duration of 60000 and a max of 25 give a seek to 15000, in the units of
        // player.duration.
        player.seekTo((player.duration * max * 0.01f).toLong())
    }

    override fun onCleared() {
        super.onCleared()
        // Stops the stream from writing to the fields after the view model is cleared.
        disposePending()
        lifecycle.removeObserver(lifecycleObserver)
        LogUtil.debug(TAG, "onCleared")
    }

    override fun retry() {
        router.runDemoFlow()
    }

    /**
     * Despite the names, this stores the host choice in countLiveData.
     */
    override fun setProgress(color: Int) {
        countLiveData.value = color
    }

    override fun getStatus(): String = status

    override fun getErrorLiveData(): LiveData<String> = statusData

    override fun getMessage(): ObservableField<String> = statusText

    override fun getProgress(): ObservableField<Int> = progress

    override fun getSubtitle(): ObservableField<String> = buttonText

    override fun getCountLiveData(): LiveData<Int> = countLiveData

    /**
     * Returns true only when it actually cancelled a live subscription. hideLoading relies on this
     * to decide between stopping and starting.
     */
    private fun disposePending(): Boolean {
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
            return true
        }
        return false
    }

    private inner class PlayerListener : AVPlayer.EmptyPlayerListener() {

        override fun onPlayStateChanged(state: Int) {
            super.onPlayStateChanged(state)
            // State 5 is treated as playing, so the button then offers "暂停". Every other state
            // shows "播放".
            buttonText.set(if (state == 5) "暂停" else "播放")
        }

        override fun onVideoFirstFrame() {
            super.onVideoFirstFrame()
            val currentThread = Thread.currentThread()
            LogUtil.debug(TAG, "onVideoFirstFrame thread=${currentThread.name}")
            statusData.value = "视频第一帧回调"
        }

        override fun onAudioFirstFrame() {
            super.onAudioFirstFrame()
            val currentThread = Thread.currentThread()
            LogUtil.debug(TAG, "onAudioFirstFrame thread=${currentThread.name}")
            statusData.value = "音频第一帧回调"
        }

        override fun onProgress(progess: Int, current: Long) {
            super.onProgress(progess, current)
            val running = Looper.myLooper() == Looper.getMainLooper()
            LogUtil.debug(TAG, "onPlayProgressChanged progress = [$progess], current = [$current] main=$running")
            // Forwards the reported percentage to the progress field bound in the layout.
            progress.set(progess)
        }

    }

    inner class DeveloperLifeCycleObserver : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        fun onActivityCreate(source: LifecycleOwner) {
            LogUtil.debug(TAG, "LifeCycle onActivityCreate source=$source")
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
        fun onAny(source: LifecycleOwner, event: Lifecycle.Event) {
            LogUtil.debug(TAG, "LifeCycle onAny source = [" + source + "], event = [" + event + "]")
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun onActivityStart() {
            LogUtil.debug(TAG, "LifeCycle onActivityStart ")
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun onActivityResume() {
            LogUtil.debug(TAG, "LifeCycle onActivityResume ")
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        fun onActivityPause() {
            LogUtil.debug(TAG, "LifeCycle onActivityPause ")
            // Pausing here stops playback whenever the page leaves the foreground.
            player.pause()
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        fun onActivityStop() {
            LogUtil.debug(TAG, "LifeCycle onActivityStop ")
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onActivityDestroy() {
            LogUtil.debug(TAG, "LifeCycle onActivityDestroy ")
            // On destroy, the listener is cleared first and then the player is released.
            player.setListener(null)
            // Clearing the listener first keeps PlayerListener from receiving callbacks during or
            // after release.
            player.release()
        }
    }

    class Factory(private val view: DeveloperContract.PageCallbacks, private val app: Application) : ViewModelProvider.NewInstanceFactory() {
        /**
         * Whatever class is requested, this returns a DeveloperViewModel through an unchecked
         * cast.
         */
        override fun <T : ClearableBase> create(modelClass: Class<T>): T = DeveloperViewModel(view, app) as T
    }

}
