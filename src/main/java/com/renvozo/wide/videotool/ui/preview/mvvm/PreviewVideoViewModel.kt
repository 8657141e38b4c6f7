/*
 * Runs a video preview screen from a list of recorded clips, with an optional narration track and
 * subtitles. setup builds the PreviewVideoModel and PreviewVideoController and starts parsing the
 * clips. generateSubtitles parses subtitles. Playback is launched only after both the clip parse
 * and the subtitle step have finished. export and the SaveListener callbacks then carry the saved
 * video through cover extraction to the publish step, and results go back through callback. setup
 * must run first, because the model and controller are lateinit and every other method reads them.
 */
package com.renvozo.wide.videotool.ui.preview.mvvm

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.content.Context
import android.graphics.Bitmap
import android.support.v4.app.FragmentActivity
import android.widget.FrameLayout
import com.renvozo.wide.framework.model.AsideEffectEntity
import com.renvozo.wide.framework.model.PublishParam
import com.renvozo.wide.framework.moduleprotocal.ModuleCommunityInterface
import com.renvozo.wide.videotool.model.RecordEntity
import com.renvozo.wide.videotool.model.SpeedMode
import com.renvozo.wide.videotool.ui.preview.PreviewVideoActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import unnamed.Analytics2
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.disposables.Disposable
import unnamed.LogUtil
import unnamed.MVEditor
import unnamed.ModuleManager
import android.arch.lifecycle.MutableLiveData
import unnamed.PreviewContract
import unnamed.PreviewOptionUtils
import unnamed.PreviewVideoController
import unnamed.PreviewVideoModel
import unnamed.RenderReadyListener
import unnamed.SaveListener
import unnamed.R
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider

/**
 * 预览页MVVM_ViewModel
 */
class PreviewVideoViewModel(
    callback: PreviewContract.Callback2?, app: Application
) : AndroidViewModel(app), SaveListener {

    /**
     * onCleared sets this to null, so every later callback?.… call does nothing once the ViewModel
     * is cleared.
     */
    var callback: PreviewContract.Callback2? = callback
        private set

    /** 数据处理Model  */
    private lateinit var mModel: PreviewVideoModel

    /** 编辑控制  */
    private lateinit var mMVEditorController: PreviewVideoController

    /**
     * These are kept so onCleared can dispose the clip-parse and subtitle subscriptions.
     */
    private var parseDisposable: Disposable? = null
    private var subtitleDisposable: Disposable? = null

    /**
     * videoParsed and shouldStart form a two-part gate for launch(): whichever of onParseResult
     * and onSubtitleResult runs second sees the other flag set and launches playback.
     */
    private var videoParsed = false
    private var shouldStart = false
    private var subtitleSuccess = false

    // region cache
    private var coverBitmap: Bitmap? = null
    // endregion

    // region LiveData
    /** 播放状态  */
    val playState = MutableLiveData<Int>()
    // endregion

    // region API
    val player: MVEditor?
        get() = mMVEditorController.mvEditor

    fun setup(
        container: FrameLayout,
        activity: FragmentActivity,
        recordEntities: ArrayList<RecordEntity>,
        asideEffect: AsideEffectEntity,
        originalRatio: Float,
        previewSurfaceHeight: Int
    ) {
        // If any recorded file is missing, setup stops here, so the controller is never created
        // and later calls on it would fail.
        mModel = PreviewVideoModel(recordEntities, asideEffect, originalRatio)
        //文件不存在，提示
        if (!mModel.isAllFilesExist()) {
            callback?.onClose()
            return
        }
        playState.value = mModel.outputMode
        val size = mModel.outputSize
        // When the narration has no voiceDuration, 20000 is used as the fallback.
        val duration = mModel.asideEffect.voiceDuration ?: 20000L
        val hasSubtitles = !mModel.hasNoSubtitles()
        mMVEditorController = PreviewVideoController(container,
                activity,
                size.x,
                size.y,
                recordEntities,
                mModel.asideEffect.voiceFilePath,
                duration,
                hasSubtitles)
        mMVEditorController.setSaveListener(this)
        // onRenderReady stores a copy of the first frame as the cover; export later hands this
        // cached bitmap to the callback.
        mMVEditorController.setRenderReadyListener(object : RenderReadyListener {
            override fun onRenderReady() {
                coverBitmap = mMVEditorController.player?.firstFrameCopy
                callback?.onComplete()
            }

        })
        //开始创建播放器
        mMVEditorController.createPlayer()
        //解析录制视频
        if (mModel.hasNoSubtitles()) {
            // Without subtitles there is no subtitle step to wait for, so the clip parse finishing
            // is enough to launch.
            shouldStart = true
        }
        // Items emitted by the parse are ignored; only the end of the stream matters. An error
        // maps to onParseResult(false) and completion maps to onParseResult(true), both on the
        // main thread.
        parseDisposable = mModel
                .parseRecordVideos()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(NoOpConsumer, Consumer<Throwable> { onParseResult(false) }, Action { onParseResult(true) })
        callback?.showLoading()
    }

    /**
     * 生成旁白字幕
     * @param screenWidth 屏幕宽度
     */
    fun generateSubtitles(screenWidth: Int) {
        // The zoom factor is computed even when there are no subtitles.
        mModel.calculateZoomFactor(screenWidth)
        // With no subtitles nothing is subscribed, because setup already set shouldStart.
        if (!mModel.hasNoSubtitles()) {
            //解析字幕
            subtitleDisposable = mModel
                    .parseSubtitles()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<Boolean> { onSubtitleResult(it) },
                               Consumer<Throwable> {
                                   // An error still goes through onSubtitleResult, so playback
                                   // launches without subtitles instead of waiting forever.
                                   onSubtitleResult(false)
                                   LogUtil.debug(TAG, "generateSubtitles-onError!")
                               })
        }
    }

    /**
     * 导出视频
     * @param context 上下文
     */
    fun export(context: Context) {
        // If checkLoginStatus returns false, export does nothing more.
        val moduleCommunity =
            ModuleManager.getInstance().get(ModuleCommunityInterface::class.java)
        val isLogin = moduleCommunity.checkLoginStatus(context, true)
        if (isLogin) {
            // isSuc decides between forwarding the cached cover with an analytics report and a
            // retry message. coverBitmap can still be null if render never became ready.
            val isSuc = mMVEditorController.exportVideo(mModel.getExportVideoPath())
            if (isSuc) {
                callback?.onBitmapReady(coverBitmap)
                reportVideoSave()
            } else {
                callback?.onError(R.string.common_please_retry_later)
            }
        }
    }

    /**
     * 发表
     * @param context 上下文
     * @param title 文案
     */
    fun publish(context: Context, title: String) {
        val size = mModel.outputSize
        // The PublishParam reuses the same export video and image paths that export and
        // extractCover work with, plus the controller's current duration.
        val param = PublishParam(title,
                                 mModel.getExportVideoPath(),
                                 mModel.getExportImagePath(),
                                 size.x,
                                 size.y,
                                 mMVEditorController.duration,
                                 mModel.asideEffect.id)
        val moduleCommunity =
            ModuleManager.getInstance().get(ModuleCommunityInterface::class.java)
        moduleCommunity.gotoPublisher(context, param)
        // The feed takes the export over: the preview is no longer offered for restore.
        PreviewOptionUtils.clearRestoreState()
    }

    /** 更改播放状态  */
    fun togglePlay() {
        mMVEditorController.player?.seekAndPlay(0)
        // 2：播放中，3：已暂停
        if (playState.value != 2) {
            mMVEditorController.setSubtitlesVisible(true)
            playState.value = 2
            PreviewOptionUtils.setSubtitleEnabled(true)
        } else {
            mMVEditorController.setSubtitlesVisible(false)
            playState.value = 3
            PreviewOptionUtils.setSubtitleEnabled(false)
        }
    }

    fun getCoverBitmap(): Bitmap? {
        return coverBitmap
    }

    fun pause() {
        mMVEditorController.pausePlayback()
    }

    fun play() {
        mMVEditorController.startPlayback()
    }

    /**
     * onCleared does not call this, so the controller is released only when the owner calls
     * release.
     */
    fun release() {
        mMVEditorController.release()
    }

    override fun onCleared() {
        super.onCleared()
        callback = null
        // Disposing stops pending parse results from reaching onParseResult or onSubtitleResult
        // after clearing.
        parseDisposable?.dispose()
        subtitleDisposable?.dispose()
    }
    // endregion

    // region SaveListener
    override fun onSaveStart() {
        LogUtil.debug(TAG, "onPlayerSaveStart->")
    }

    override fun onSaveFailed(errorCode: Int) {
        LogUtil.debug(TAG, "onPlayerSaveFailed->" + errorCode + " isHardWardSave:"
                + mMVEditorController.isHardwareSave())
        // A failed save falls back to software encoding before the UI is notified, so a retry does
        // not meet the same encoder failure.
        mMVEditorController.setHardwareSave(false)
        // These steps run only while a callback is attached, so resetSaveState is skipped after
        // onCleared.
        callback?.run {
            onPublish()
            onError(R.string.video_export_fail_preview_videotool)
            mMVEditorController.resetSaveState()
        }
    }

    override fun onSaveComplete() {
        LogUtil.debug(TAG, "onPlayerSaveComplete->")
        // After saving, a cover is extracted from the exported file. A true result leads to the
        // publish fragment; false or an error both go through onExportResult(false).
        mModel
                .extractCover(mModel.getExportVideoPath())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Boolean> {
                    if (!it) {
                        LogUtil.info(TAG, "exportToAlbum failed")
                    }
                    onExportResult(it)
                }, Consumer<Throwable> {
                    //写入到相册发生错误
                    LogUtil.info(TAG, "exportToAlbum error")
                    onExportResult(false)
                })
    }

    override fun onSaveProgress(progress: Long, total: Long) {
        // Progress is forwarded without change; after clearing it is dropped.
        callback?.onProgress(progress, total)
    }
    // endregion

    // ~ Interior

    // region Analytics

    /** 上报合成视频、导出的数据  */
    private fun reportVideoSave() {
        // args holds one value per clip, in clip order, for filter and speed. params holds single
        // values, and duration sums each clip's timelineDuration.
        val args = HashMap<String, Array<String>>()
        val filters = ArrayList<String>()
        val speeds = ArrayList<String>()
        var duration = 0L
        for (data in mModel.recordEntities) {
            duration += data.timelineDuration
            filters.add(data.filterId.toString())
            // The when covers all three SpeedMode values, so every clip adds exactly one label.
            val speedMode = when (data.speedMode) {
                SpeedMode.Normal -> "正常"
                SpeedMode.Quick  -> "快速"
                SpeedMode.Slow   -> "慢速"
            }
            speeds.add(speedMode)
        }
        args["滤镜"] = filters.toTypedArray()
        args["速率"] = speeds.toTypedArray()

        val params = HashMap<String, String>()
        params["旁白"] = mModel.asideEffect.id.toString()
        params["配音"] = "原配"
        // The source label is taken from the first entity only, so at least one record entity is
        // required.
        params["方式"] =
            if (mModel.recordEntities[0].isFromRecord) "拍摄" else "导入"
        // Example: clips lasting 6000 and 7000 sum to 13000, which is below 15000 but at least
        // 10000, giving "[10,15)". Any total under 10000 falls into "[5,10)".
        params["时长"] =
            if (duration >= 15000) "[15,20)"
            else if (duration >= 10000) "[10,15)"
            else "[5,10)"
        Analytics2.logEventWithParams("VideoSave", params, args)
    }
    // endregion

    // ~ Interface callback

    // region Interface callback
    /**
     * 录制视频解析回调
     * @param success true 成功，false 失败
     */
    private fun onParseResult(success: Boolean) {
        // On failure the error is shown and, when the callback is the PreviewVideoActivity, the
        // screen is closed; videoParsed stays false, so launch never runs.
        if (!success) {
            LogUtil.debug(TAG, "parseVideos-onFailed!")
            callback?.onError(R.string.system_error_framenwork)
            (callback as? PreviewVideoActivity)?.finish()
            return
        }
        videoParsed = true
        if (shouldStart) {
            mMVEditorController.launch()
        }
    }

    /**
     * 字幕解析回调
     * @param success true 成功，false 失败
     */
    private fun onSubtitleResult(success: Boolean) {
        // Subtitles are applied only on success, but shouldStart is set either way, so playback
        // still starts once the clips are parsed.
        if (success) {
            mMVEditorController.applySubtitles(mModel.getSubtitleInfos())
        }
        shouldStart = true
        subtitleSuccess = success
        if (videoParsed) {
            mMVEditorController.launch()
        }
    }

    /**
     * 导出回调
     * @param success true 成功，false 失败
     */
    private fun onExportResult(success: Boolean) {
        // On success the publish fragment is shown; on failure the save state is reset so the user
        // can export again.
        callback?.run {
            if (success) {
                showPublishFragment()
            } else {
                onPublish()
                mMVEditorController.resetSaveState()
            }
        }
    }

    /** 空回调  */
    private object NoOpConsumer : Consumer<Boolean> {
        /**
         * Left empty because the parse stream is used only for its completion or error.
         */
        override fun accept(t: Boolean) {

        }
    }
    // endregion

    // region InnerClass
    companion object {
        private const val TAG = "PreviewVideoViewModel"
    }

    /**
     * PreviewVideoViewModel 工厂方法
     */
    class Factory(
        private val preview: PreviewContract.Callback2, private val app: Application
    ) : ViewModelProvider.NewInstanceFactory() {

        /**
         * modelClass is ignored: a new PreviewVideoViewModel is always built with the stored
         * callback and application, so the cast is unchecked and suppressed.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return PreviewVideoViewModel(preview, app) as T
        }
    }
    // endregion
}
