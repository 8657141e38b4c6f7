/*
 * Loads the device's video list. For one chosen path, it opens the file with a VideoCutter, reads
 * its size, duration, bitrate and fps, and decides whether to transcode a smaller copy into the
 * crop cache. queryViewState runs parseVideoInfoAndCut2 on the io scheduler and reports each stage
 * as a VideoState: OPENBEGIN first, then OPENEND with needCrop false (possibly with an errorRes)
 * or true. When a cut runs, PROGRESSBEGIN follows, then PROGRESSEND or PROGRESSCANCEL. Alongside
 * the stream, the listener from bindListener receives loading flags and whole percentages, while
 * mVideoEditor holds the editor of the latest parse.
 */
package unnamed

import android.content.Context
import android.os.SystemClock
import android.text.TextUtils
import com.renvozo.wide.framework.component.video.VideoEntity
import com.renvozo.wide.framework.model.bean.VideoInfo
import com.renvozo.wide.videotool.ui.videoalbum.mvvm.VideoAlbumViewModel.CropStatus
import com.renvozo.wide.videotool.ui.videoalbum.mvvm.VideoAlbumViewModel.VideoState
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlin.properties.Delegates

class VideoAlbumModel : VideoAlbumContract.VideoAlbumRepository {

    companion object {
        private const val TAG = "VideoalbumModel"
    }

    private val videoLoader: VideoProvider = VideoProvider()
    /**
     * This stays null until bindListener is called. Every callback goes through ?. or let, so with
     * no listener only the VideoState stream reports progress.
     */
    private var listener: CropProgressListener? = null

    /**
     * Delegates.notNull throws IllegalStateException if this is read before parseVideoInfoAndCut2
     * first assigns it.
     */
    private var mVideoEditor: VideoCutter by Delegates.notNull()

    interface CropProgressListener {
        fun onLoadingChanged(loading: Boolean)
        fun onProgress(progress: Int)
    }

    override fun queryVideos(context: Context, minDuration: Long): Observable<List<VideoEntity>> {
        // The query runs on subscription and emits the list only when the loader returns non-null;
        // a null result emits nothing.
        val listObservable = Observable.create { emitter: ObservableEmitter<List<VideoEntity>> ->
            val videos: List<VideoEntity>? = videoLoader.queryVideos(context, minDuration)
            videos?.let { emitter.onNext(it) }
        }
        return listObservable.subscribeOn(Schedulers.io())
    }

    override fun queryViewState(path: String): Observable<VideoState> {
        // The parse starts on subscription, and subscribeOn(Schedulers.io()) moves it, together
        // with its listener calls, off the subscribing thread.
        val observable = Observable.create<VideoState>{ emitter: ObservableEmitter<VideoState> ->
            parseVideoInfoAndCut2(emitter, path)
        }
        return observable.subscribeOn(Schedulers.io())
    }

    override fun bindListener(callback: CropProgressListener) {
        this.listener = callback
    }

    /**
     * 取消视频处理，成功返回true
     */
    override fun isAvailable(): Boolean {
        var available = true
        try {
            // Before any parse, reading mVideoEditor throws and the catch turns the result into
            // false. Otherwise the result is true unless cancel itself throws.
            mVideoEditor.cancel()
            LogUtil.debug(TAG, "cancelVideoProcessing() called success:")
        } catch (e: Exception) {
            LogUtil.logThrowable(TAG, e)
            available = false
        }
        return available
    }

    private fun parseVideoInfoAndCut2(emitter: ObservableEmitter<VideoState>, path: String) {
        val videoInfo = VideoInfo()
        videoInfo.path = path

        // Loading is switched on before any check, so each early return below switches it off
        // again before it emits OPENEND.
        this.listener?.onLoadingChanged(true)
        var videoState = VideoState()
        videoState.cropStatus = CropStatus.OPENBEGIN
        emitter.onNext(videoState)
        LogUtil.debug(TAG, "onVideoParseCropOpenBegin")

        // An empty path or a missing file ends here with OPENEND, needCrop false and the not-exist
        // error, and no editor is created.
        if (TextUtils.isEmpty(path) || !File(path).exists()) {
            videoInfo.errorRes = R.string.video_not_exist_common

            this.listener?.onLoadingChanged(false)
            videoState = VideoState()
            videoState.cropStatus = CropStatus.OPENEND
            videoState.needCrop = false
            videoState.videoInfo = videoInfo
            emitter.onNext(videoState)
            return
        }
        LogUtil.debug(TAG, "parseVideoInfoAndCut before resetVideoEditor()")

        LogUtil.debug(TAG, "parseVideoInfoAndCut after resetVideoEditor()")

        var useFFmpeg = false
        LogUtil.debug(
            TAG,
            "cutVideo with: path = [$path] useFFmpeg=$useFFmpeg"
        )
        // A new editor is obtained for each parse and replaces the previous one in mVideoEditor,
        // which is the one isAvailable cancels.
        mVideoEditor = VideoEditorProvider.obtain(AppContext.getApplication())
        val cropPath = CutParams.buildCropPath(path, false)
        var isOpened: Boolean
        // If a finished crop for this source is already cached, that file is opened instead. The
        // values read below then come from it, and because buildCutParams finds the cached file,
        // it returns needCut false.
        if (!TextUtils.isEmpty(cropPath) && File(cropPath).exists()) {
            videoInfo.cropedPath = cropPath
            isOpened = mVideoEditor.open(cropPath)
        } else {
            isOpened = mVideoEditor.open(path)
        }

        LogUtil.debug(TAG, "parseVideoInfoAndCut after open isOpened=$isOpened")
        // A failed open ends the parse the same way as a missing file: loading off, then OPENEND
        // with the not-exist error.
        if (!isOpened) {
            videoInfo.errorRes = R.string.video_not_exist_common

            isOpened = false
            this.listener?.onLoadingChanged(isOpened)
            videoState = VideoState()
            videoState.cropStatus = CropStatus.OPENEND
            videoState.needCrop = false
            videoState.videoInfo = videoInfo
            emitter.onNext(videoState)
            return
        }
        val firstTime = SystemClock.uptimeMillis()
        LogUtil.debug(
            TAG,
            "getVideoInfo() called with: path = [$path] firstTime=$firstTime"
        )

        // The editor's duration is multiplied by 1000 here, and buildCutParams multiplies by 0.001
        // to get it back for setRegion, so 12.5 becomes 12500 and then 12.5 again.
        videoInfo.duration = (1000 * mVideoEditor.duration).toLong()
        videoInfo.width = mVideoEditor.width
        videoInfo.height = mVideoEditor.height
        videoInfo.showWidth = mVideoEditor.showWidth
        videoInfo.showHeight = mVideoEditor.showHeight
        videoInfo.bitrate = mVideoEditor.bitrate
        videoInfo.fps = mVideoEditor.fps
        // The show dimensions, not the raw width and height, decide the short side and the output
        // size.
        val cutParams = buildCutParams(
            path,
            videoInfo.showWidth,
            videoInfo.showHeight,
            videoInfo.duration,
            videoInfo.bitrate,
            videoInfo.fps
        )
        // cropedPath is filled only when the thresholds asked for a cut, whether or not the cut
        // was then skipped because the file already exists.
        if (!TextUtils.isEmpty(cutParams.cropedPath)) {
            videoInfo.cropedPath = cutParams.cropedPath
        }
        LogUtil.debug(TAG, "parseVideoInfoAndCut() called with: cutParams = [$cutParams]")

        if (cutParams.needCut) {
            // The temporary output path lies in this directory, so the directory is created before
            // cut is called.
            FileUtils.ensureDirectory(CutParams.cropDir)
            // Set once onEnded or onCanceled has sent the terminal state, so that a failed cut()
            // after either does not send a second one.
            var terminalSent = false
            // The listener is set before cut is called so that its callbacks report this cut;
            // releaseEditor removes it afterwards.
            mVideoEditor.setCutListener(object : VideoCutter.CutListener {
                override fun onBegan(editor: VideoCutter) {
                    LogUtil.debug(TAG, "videoEditorProgressBegan() called ")
                    this@VideoAlbumModel.listener?.let {
                        it.onLoadingChanged(true)
                    }
                    val videoState = VideoState()
                    videoState.cropStatus = CropStatus.PROGRESSBEGIN
                    emitter.onNext(videoState)
                }

                override fun onProgress(editor: VideoCutter, progress: Double, total: Double) {
                    // Progress becomes a whole percentage; for example, progress 3.0 of total 12.0
                    // gives 25.
                    val i = (progress * 100 / total).toInt()
                    LogUtil.debug(
                        TAG,
                        "videoEditorProgressChanged() called with: i = [$i], progress = [$progress], total = [$total]"
                    )
                    this@VideoAlbumModel.listener?.onProgress(i)
                }

                override fun onEnded(editor: VideoCutter) {
                    terminalSent = true
                    val cropingFile = File(cutParams.croppingPath)
                    val cropedFile = File(cutParams.cropedPath)
                    LogUtil.debug(
                        TAG,
                        "videoEditorProgressEnded() called with: cropingFile = [$cropingFile] cropedFile=$cropedFile"
                    )
                    var renameSuccess = false
                    // Success means the temporary file exists and is renamed to cropedPath. Only
                    // then are the output size, fps and bitrate copied into videoInfo, so a failed
                    // rename leaves the source values in place.
                    if (cropingFile.exists() && cropingFile.renameTo(cropedFile)) {
                        LogUtil.debug(
                            TAG,
                            "videoEditorProgressEnded() called Ended rename success."
                        )
                        renameSuccess = true
                        videoInfo.showWidth = cutParams.cropedWidth
                        videoInfo.showHeight = cutParams.cropedHeight
                        videoInfo.fps = cutParams.cropedFps
                        videoInfo.bitrate = cutParams.cropedBitrate
                    } else {
                        LogUtil.debug(
                            TAG,
                            "videoEditorProgressEnded() called Ended rename error."
                        )
                    }
                    this@VideoAlbumModel.listener?.let {
                        it.onLoadingChanged(false)
                    }
                    val state = VideoState()
                    state.isCropSuccess = renameSuccess
                    state.videoInfo = videoInfo
                    state.cropStatus = CropStatus.PROGRESSEND
                    emitter.onNext(state)
                }

                override fun onCanceled(editor: VideoCutter) {
                    terminalSent = true
                    LogUtil.debug(TAG, "videoEditorProgressCanceled() called Canceled")
                    // The temporary output is deleted, while the final cropedPath is left alone.
                    FileUtils.deleteFile(cutParams.croppingPath)
                    this@VideoAlbumModel.listener?.let {
                        it.onLoadingChanged(false)
                    }
                    val state = VideoState()
                    state.cropStatus = CropStatus.PROGRESSCANCEL
                    emitter.onNext(state)
                }
            })

            // OPENEND with needCrop true is sent after the listener is set and before cut is
            // called, so subscribers learn that a cut is coming.
            videoState = VideoState()
            videoState.cropStatus = CropStatus.OPENEND
            videoState.needCrop = true
            videoState.videoInfo = videoInfo
            emitter.onNext(videoState)
            LogUtil.debug(TAG, "parseVideoInfoAndCut needCrop true.")
            LogUtil.debug(TAG, "parseVideoInfoAndCut before cutVideo.")
            val cropped = mVideoEditor.cut(cutParams.editTask)
            LogUtil.debug(TAG, "parseVideoInfoAndCut after cutVideo cropped=$cropped")
            // On failure the temporary file is removed. Loading is switched off only when the
            // editor reports it is no longer editing, and a failed PROGRESSEND is sent only if
            // neither onEnded nor onCanceled has sent a terminal state.
            if (!cropped) {
                FileUtils.deleteFile(cutParams.croppingPath)
                if (!mVideoEditor.isEditing) {

                    this.listener?.let {
                        it.onLoadingChanged(false)
                    }
                }
                if (!terminalSent) {
                    val state = VideoState()
                    state.isCropSuccess = false
                    state.videoInfo = videoInfo
                    state.cropStatus = CropStatus.PROGRESSEND
                    emitter.onNext(state)
                }
            }
        } else {
            this.listener?.let {
                it.onLoadingChanged(false)
            }
            videoState = VideoState()
            videoState.cropStatus = CropStatus.OPENEND
            videoState.needCrop = false
            videoState.videoInfo = videoInfo
            emitter.onNext(videoState)
            LogUtil.debug(TAG, "parseVideoInfoAndCut needCrop false.")
        }
        // Runs once cut has returned, or after the no-cut OPENEND has been sent.
        releaseEditor()
        
        LogUtil.debug(
            TAG,
            "getVideoInfo() called with: path = [" + path + "] cost = " + (SystemClock.uptimeMillis() - firstTime)
        )
    }

    /**
     * Decides whether to transcode and with which settings. A cut is needed when the short side is
     * over 720, the bitrate is over 20971520 or the fps is over 40, but it is skipped if the final
     * crop file for videoPath already exists. Without a cut the input values come back unchanged;
     * with one, the returned size, fps and bitrate are the output settings given to the EditTask.
     */
    private fun buildCutParams(
        videoPath: String,
        videoWidth: Int,
        videoHeight: Int,
        videoDuration: Long,
        videoBitrate: Long,
        videoFps: Float
    ): CutParams {
        var videoWidth = videoWidth
        var videoHeight = videoHeight
        var videoBitrate = videoBitrate
        var videoFps = videoFps
        var needCut: Boolean
        // For 1920x1080 the short side is 1080, so a cut is needed. A 405x720 clip at 30 fps needs
        // none if its bitrate is within the limit, but at 60 fps it does.
        val shortSize = Math.min(videoWidth, videoHeight)
        var editTask: EditTask? = null
        var cropedPath: String? = null
        if (shortSize <= 720) {
            if (videoBitrate <= 20971520) {
                needCut = false
                if (videoFps > 40.0f) {
                    needCut = true
                }
            } else {
                needCut = true
            }
        } else {
            needCut = true
        }
        if (needCut) {
            cropedPath = CutParams.buildCropPath(videoPath, false)
            if (File(cropedPath).exists()) {
                needCut = false
            }
        }
        if (!needCut) {
            return CutParams(editTask, needCut, videoPath, cropedPath, videoWidth, videoHeight, videoFps, videoBitrate)
        }
        // setRegion receives the source width and height before they are scaled below, so the
        // region covers the full frame from time 0 over the whole duration.
        editTask = EditTask().also {
            val startTime = 0.0
            val duration = 0.001 * videoDuration
            it.setRegion(0, 0, videoWidth, videoHeight, startTime, duration)

            // The short side becomes 720 and the other side is scaled in proportion with integer
            // division, so 1920x1080 gives 1280x720.
            if (shortSize > 720) {
                if (videoWidth == shortSize) {
                    videoHeight = 720 * videoHeight / videoWidth
                    videoWidth = 720
                } else {
                    videoWidth = 720 * videoWidth / videoHeight
                    videoHeight = 720
                }
            }
            // Odd sides are lowered by one; for example, the 405x720 clip at 60 fps is written as
            // 404x720.
            if (videoWidth % 2 != 0) {
                videoWidth--
            }
            if (videoHeight % 2 != 0) {
                videoHeight--
            }

            // The output goes to the .tmp path, and onEnded renames it to the final path.
            it.setOutput(CutParams.buildCropPath(videoPath, true), videoWidth, videoHeight)

            // Bitrate and fps are clamped to the same limits that trigger a cut, so values already
            // within them pass through unchanged.
            if (videoBitrate > 20971520) {
                videoBitrate = 20971520
            }
            it.setBitrate(videoBitrate)

            if (videoFps > 40.0f) {
                videoFps = 40.0f
            }
            it.setFps(videoFps)

            it.setMode(it.mode)
        }
        return CutParams(editTask, needCut, videoPath, cropedPath, videoWidth, videoHeight, videoFps, videoBitrate)
    }

    /**
     * The cut listener is removed first, so callbacks set off by cancel or close cannot reach this
     * parse's emitter. cancel is skipped while the editor reports editing, and close runs only
     * when it is open. Any exception is logged and swallowed, so it never reaches the stream.
     */
    private fun releaseEditor() {
        mVideoEditor.setCutListener(null)
        try {
            if (mVideoEditor.isOpened && !mVideoEditor.isEditing) {
                mVideoEditor.cancel()
            }
            if (mVideoEditor.isOpened) {
                mVideoEditor.close()
            }
            mVideoEditor.release()
            LogUtil.debug(TAG, "release() called successed.")
        } catch (e: Exception) {
            LogUtil.logThrowable(TAG, e)
        }
    }

}
