/*
 * Wraps a VideoCropController and forwards filter, record, range, seek and playback calls to it.
 * It also receives the controller's render-ready and progress callbacks. setupPlayer must run
 * before any other call that reaches mController, because that property is a notNull delegate and
 * reading it earlier throws IllegalStateException. The loading LiveData starts false, showLoading
 * sets it to true, and onRenderReady sets it back to false. On every progress update, the subtitle
 * field is refreshed from the aside effect stored by setupPlayer.
 */
package com.renvozo.wide.videotool.ui.videocrop.mvvm

import io.reactivex.disposables.Disposable

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.databinding.ObservableField
import android.graphics.Color
import android.support.v4.app.FragmentActivity
import android.widget.FrameLayout
import com.renvozo.wide.framework.model.AsideEffectEntity
import com.renvozo.wide.framework.model.MtLrcEntity
import com.renvozo.wide.videotool.component.filter.data.entity.ColorFilterEntity
import com.renvozo.wide.videotool.model.RecordEntity
import unnamed.MVEditor
import unnamed.VideoCropController
import unnamed.VideoCropModel
import java.util.ArrayList
import kotlin.properties.Delegates

/**
 * 处理业务逻辑的ViewModel
 *
 */
class VideoCropViewModel(app: Application) : AndroidViewModel(app), VideoCropController.ProgressCallback {
    private var disposable: Disposable? = null

    internal class Factory(private val mApp: Application) : ViewModelProvider.NewInstanceFactory() {

        /**
         * Ignores modelClass and always builds a VideoCropViewModel for the stored Application, so
         * it fits only requests for this class.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T = VideoCropViewModel(mApp) as T
    }

    private var mModel: VideoCropModel by Delegates.notNull()
    /**
     * Assigned only in setupPlayer; every forwarding method below throws IllegalStateException if
     * it runs first.
     */
    private var mController: VideoCropController by Delegates.notNull()

    /**
     * LiveData.setValue must run on the main thread, so showLoading and onRenderReady must be
     * called there.
     */
    private var loading: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Holds the subtitle entry that covers the current playback time, or null when none does.
     */
    private val subtitle: ObservableField<MtLrcEntity> = ObservableField()

    private var asideEffect: AsideEffectEntity? = null

    init {
        mModel = VideoCropModel()
        loading.value = false
    }


    val loadingLiveData: MutableLiveData<Boolean>
        get() = loading

    val lrcText: ObservableField<MtLrcEntity>
        get() = subtitle

    fun setColorFilter(entity: ColorFilterEntity) {
        mController.applyFilter(entity)
    }

    /**
     * 创建播放控制器并注册进度回调
     */
    fun setupPlayer(container: FrameLayout, activity: FragmentActivity,
                    videoWidth: Int, videoHeight: Int,
                    previewWidth: Int, previewHeight: Int, recordEntities: ArrayList<RecordEntity>, aside: AsideEffectEntity?) {

        // Kept so that onProgressUpdate can look up this aside's subtitles on later progress
        // ticks.
        asideEffect = aside
        val voicePath = aside?.voiceFilePath
        val voiceDuration = aside?.voiceDuration
        // Without an aside there is no music, and its length is 0.
        mController = VideoCropController(container, activity, Color.BLACK,
                videoWidth, videoHeight, recordEntities, previewWidth,
                previewHeight, voicePath, voiceDuration ?: 0L)
        // Registers this object as the controller's callback, which is how onRenderReady and
        // onProgressUpdate are reached.
        mController.setProgressCallback(this)
    }


    fun setRecords(recordEntities: ArrayList<RecordEntity>) {
        mController.setRecordEntities(recordEntities)
    }

    /**
     * The !! throws NullPointerException when the controller has no editor.
     */
    fun getSession(): MVEditor = mController.mvEditor!!

    /**
     * 设置播放区间
     */
    fun setRange(start: Long, end: Long) {
        mController.setTimeRange(start, end)
    }

    /**
     * 跳转到指定时间
     */
    fun setPlaybackState(start: Long, loop: Boolean) {
        mController.seekTo(start, loop)
    }

    fun play() {
        mController.startPlayback()
    }

    fun pause() {
        mController.pausePlayback()
    }

    fun stop() {
        mController.release()
    }

    override fun onCleared() {
        super.onCleared()
        // Only the music is stopped here; the controller itself is released through stop().
        mController.stopMusic()
        disposable?.dispose()
    }

    /**
     * 停止播放，并以当前的记录重新启动播放器（区间、速度和裁剪框随之生效）
     */
    fun reset() {
        mController.stopPlayback()
        mController.launch()
    }

    override fun onRenderReady() {
        loading.value = false
    }


    /**
     * 手动显示 loading
     *
     */
    fun showLoading() {
        loading.value = true
    }


   /**
    * The subtitle times are multiplied by 1000 before the comparison. For example, an entry with
    * startTime 2 and endTime 5 matches currentTime from 2000 to 5000 inclusive. When entries
    * overlap, the first match wins. With no aside, no subtitles or no match, the field is set to
    * null, which clears the shown text.
    */
   override fun onProgressUpdate(frameIndex: Int, currentTime: Long) {
       val effect = asideEffect
       val subtitles = effect?.subtitles
       val text = subtitles
               ?.firstOrNull { subtitle -> currentTime >= subtitle.startTime * 1000 && currentTime <= subtitle.endTime * 1000 }
       subtitle.set(text)
    }
}
