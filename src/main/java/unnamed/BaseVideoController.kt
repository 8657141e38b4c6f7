/*
 * Wraps an MVEditor set up from the constructor's output size, bitrate, frame rate, music and
 * watermark options, and passes player events from mPlayerPlayListener to a single
 * PlayStatusListener. Callers run createPlayer first, which fills currentEditor and
 * playerController. launch then builds the clip list from records and applies it. Playback, seek,
 * export and music calls act on the player that createPlayer produced. Each player callback is
 * dropped while the player is in save mode, so the listener hears nothing during a save. After
 * release, createPlayer returns null and the player-facing calls do nothing.
 */
package unnamed

import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.widget.FrameLayout

import com.renvozo.library.media.model.BgMusicInfo
import com.renvozo.library.media.model.MVSaveInfo
import com.renvozo.library.media.model.PlayViewInfo
import com.renvozo.library.media.model.SubtitleInfo
import com.renvozo.library.media.model.WaterMarkInfo
import com.renvozo.library.media.model.mv.MVInfo
import com.renvozo.library.media.model.mv.VideoMetadata
import com.renvozo.library.media.model.startegy.PlayerStrategyInfo
import com.renvozo.wide.videotool.model.RecordEntity

import java.lang.ref.WeakReference

/**
 * 视频处理Controller基类
 */
open class BaseVideoController(container: FrameLayout, activity: FragmentActivity,
                               private val backgroundColor: Int,
                               private val outputWidth: Int, private val outputHeight: Int,
                               private var records: ArrayList<RecordEntity>,
                               private val outputBitrate: Int = 0,
                               private val fps: Int,
                               private var musicPath: String? = null,
                               private val musicDuration: Long = 0,
                               private val watermarkEnabled: Boolean = false,
                               private val autoStart: Boolean = true) {

    /** 字幕 */
    protected var subtitleList: ArrayList<SubtitleInfo>? = null
        private set
    /** 播放器控制器 */
    private var playerController: MVPlayerController? = null
    /** 播放器 */
    private var currentEditor: MVEditor? = null
    /** MV信息 */
    private var mvInfo: MVInfo? = null
    /** 播放回调 */
    private var playCallback: PlayStatusListener? = null
    /** 保存监听 */
    private var renderer: SaveListener? = null
    /**
     * Set from the player's duration once it reports prepared.
     */
    var duration: Long = 0
        private set
    /**
     * The activity and view are held weakly so this controller does not keep them alive;
     * createPlayer checks the activity before building.
     */
    protected val containerRef: WeakReference<FrameLayout> = WeakReference(container)
    protected val activityRef: WeakReference<FragmentActivity> = WeakReference(activity)
    protected val playViewInfo = PlayViewInfo()
    /**
     * init fills this from the constructor's output values, and createPlayer hands the same object
     * to the builder.
     */
    val saveInfo = MVSaveInfo()
    val playerStrategyInfo = PlayerStrategyInfo()
    val player: MVPlayerController? get() = playerController
    val mvEditor: MVEditor? get() = currentEditor
    protected val recordEntities: ArrayList<RecordEntity> get() = records
    /**
     * A new BgMusicInfo is built on each read, so it always reflects the current musicPath, or
     * null when there is none.
     */
    protected val bgMusicInfo: BgMusicInfo? get() = createBgMusicInfo()
    /**
     * This is rebuilt on every read and sized from saveInfo.outputHeight rather than from the
     * constructor argument.
     */
    protected val waterMark: WaterMarkInfo? get() = createWatermark(saveInfo.outputHeight)
    protected val mPlayerPlayListener: PlayListener = object : PlayListener {

        override fun onPlayProgress(ms: Long, us: Long) {
            // The field is read once into a local so that the null check and the save-mode check
            // see the same instance.
            val playerController = playerController
            if (playerController != null && playerController.isSaveMode) {
                return
            }
            playCallback?.onPlayProgress(ms, us)
        }

        override fun onPlayStart() {
            LogUtil.debug("BasicMVEditorController", "onPlayStart ")
            val playerController = playerController
            if (playerController != null && playerController.isSaveMode) {
                return
            }
            playCallback?.onPlayStart()
        }

        override fun onPlayEnd() {
            LogUtil.debug("BasicMVEditorController", "onPlayEnd ")
            val playerController = playerController
            if (playerController != null && playerController.isSaveMode) {
                return
            }
            playCallback?.onPlayEnd()
        }

        override fun onPlayPrepared() {
            LogUtil.debug("BasicMVEditorController", "onPlayerPrepared ")
            val playerController = playerController
            if (playerController != null && playerController.isSaveMode) {
                return
            }
            // A null playerController means release() has already run, so the callback is ignored.
            if (playerController == null) {
                return
            }
            // duration is cached only on a preview prepare, never on one that happens during a
            // save.
            this@BaseVideoController.duration = playerController.duration
            playCallback?.onPlayReady()
            if (isAutoStart()) {
                // This reads the field again rather than the local, so a release made inside
                // onPlayReady prevents the start.
                this@BaseVideoController.playerController?.start()
            }
        }

        override fun onPlayPause() {
            LogUtil.debug("BasicMVEditorController", "onPlayPause ")
            val playerController = playerController
            if (playerController != null && playerController.isSaveMode) {
                return
            }
            playCallback?.onPlayPause()
        }
    }

    /**
     * Looping is on and isSavedAutoPrepared is off by default, and callers can change both through
     * playerStrategyInfo before createPlayer.
     */
    init {
        playViewInfo.backgroundColor = backgroundColor
        playViewInfo.playViewType = 1

        saveInfo.outputWidth = outputWidth
        saveInfo.outputHeight = outputHeight
        saveInfo.outputBitrate = outputBitrate
        saveInfo.fps = fps

        playerStrategyInfo.isLooping = true
        playerStrategyInfo.isSavedAutoPrepared = false
    }

    fun applySubtitles(subtitles: ArrayList<SubtitleInfo>?) {
        this.subtitleList = subtitles
    }

    fun setPlayer(playerController: MVPlayerController?) {
        this.playerController = playerController
    }

    fun setMVEditor(editor: MVEditor?) {
        this.currentEditor = editor
    }

    fun setMVInfo(mvInfo: MVInfo?) {
        this.mvInfo = mvInfo
    }

    /**
     * Only one listener is kept: a second call replaces the first, and null detaches it.
     */
    fun addPlayStatusListener(playCallback: PlayStatusListener?) {
        this.playCallback = playCallback
    }

    fun getPlayCallback(): PlayStatusListener? {
        return this.playCallback
    }

    /**
     * The builder reads renderer only inside createPlayer, so a listener set after that call never
     * reaches the editor.
     */
    fun setSaveListener(renderer: SaveListener?) {
        this.renderer = renderer
    }

    fun getRenderer(): SaveListener? {
        return this.renderer
    }

    protected fun updateRecordEntities(recordEntities: ArrayList<RecordEntity>) {
        this.records = recordEntities
    }

    protected fun isAutoStart(): Boolean {
        return this.autoStart
    }

    protected fun createTimeLineFactory(outputHeight: Int): TimeLineFactory {
        return DefaultTimeLineFactory()
    }

    /**
     * Returns null without building anything when the activity is gone or finishing. Otherwise the
     * builder gets source volume 0, music volume 1, the optional music and watermark, and the
     * shared view, save and strategy objects, with play-on-init off. Playback then starts from
     * onPlayPrepared when autoStart is set. The new editor and its player replace any earlier
     * ones.
     */
    open fun createPlayer(): MVEditor? {
        val activity = activityRef.get()
        if (activity == null || activity.isFinishing) {
            return null
        }
        playViewInfo.playViewContainer = containerRef.get()
        val player = MVEditor.Builder(AppContext.getApplication(),
                activityRef.get()).withPlayViewInfo(playViewInfo)
                .withVolume(0F)
                .withBgMusicVolume(1F)
                .withBgMusicInfo(createBgMusicInfo())
                .withWaterMark(waterMark)
                .withSaveInfo(saveInfo)
                .withPlayerStrategyInfo(playerStrategyInfo)
                .withSeparateVideoSpeed(true)
                .addOnPlayerPlayListener(mPlayerPlayListener)
                .addOnSaveListener(renderer)
                .withPlayOnInit(false)
                .build()
        currentEditor = player
        playerController = player.player
        return player
    }

    /**
     * Does nothing until createPlayer has succeeded. MVInfo is built from recordEntities only
     * once; later updateRecordEntities calls are ignored unless setMVInfo(null) is called first.
     */
    open fun launch() {
        currentEditor?.let { _player ->
            if (mvInfo == null) {
                mvInfo = buildMvInfo()
            }
            _player.setMVInfo(mvInfo)
            _player.applyAsync()
        }
    }

    /**
     * Re-applies the current MV info without rebuilding it, which prepares preview again after a
     * save.
     */
    fun resetSaveState() {
        currentEditor?.applyAsync()
    }

    open fun startPlayback() {
        playerController?.start()
    }

    open fun pausePlayback() {
        playerController?.pause()
    }

    open fun stopPlayback() {
        playerController?.stop()
    }

    /**
     * Writes the timeline to path. Returns false with no change when there is no player or a save
     * is already running.
     */
    fun exportVideo(path: String): Boolean {
        val controller = playerController
        if (controller == null || controller.isSaveMode) {
            return false
        }
        controller.save2(path)
        return true
    }

    /**
     * When play is true the player seeks and plays; otherwise it only moves the position.
     */
    open fun seekTo(position: Long, play: Boolean) {
        if (play) {
            playerController?.seekAndPlay(position)
        } else {
            playerController?.seekTo(position)
        }
    }

    /**
     * Returns false and changes nothing when there is no player or timeline editor, the path is
     * empty, or a save is running. If the file does not exist on disk, createBgMusicInfo yields
     * null, and setBgMusic receives that null while the method still returns true.
     */
    fun updateMusic(musicPath: String): Boolean {
        val controller = playerController
        val timeLineEditor = currentEditor?.timeLineEditor
        if (controller != null && timeLineEditor != null && !TextUtils.isEmpty(musicPath) && !controller.isSaveMode) {
            this.musicPath = musicPath
            timeLineEditor.setBgMusic(createBgMusicInfo())
            return true
        }
        return false
    }

    /**
     * Player callbacks that arrive after this see a null playerController and stop early. Because
     * activityRef is cleared, createPlayer cannot rebuild the player.
     */
    fun release() {
        currentEditor = null
        playerController = null
        activityRef.clear()
        containerRef.clear()
    }

    /**
     * Builds one VideoMetadata per record, in list order, each taking its source start, duration,
     * rotation and raw size from the record.
     */
    private fun buildMvInfo(): MVInfo {
        val mvInfo = MVInfo()
        records.forEach {
            val metadata = VideoMetadata(it.filePath)
            metadata.sourceStartTime = it.rawStart
            metadata.duration = it.duration
            metadata.rotateAngle = it.rotation
            if (!it.isFromRecord) {
                // Speed is set only for clips that did not come from recording; recorded clips
                // keep the metadata default.
                metadata.speed = it.speedMode.value
            }

            metadata.width = it.rawWidth
            metadata.height = it.rawHeight
            // A crop is applied only when both sides are non-zero, so an empty clipRect means the
            // full frame.
            if (it.clipRect.width() != 0 && it.clipRect.height() != 0) {
                metadata.clipRect = it.clipRect
            }
            mvInfo.addMetaData(metadata)
        }
        return mvInfo
    }

    protected fun createWatermark(outputHeight: Int): WaterMarkInfo? {
        if (!watermarkEnabled) {
            return null
        }
        // For example, an outputHeight of 1280 gives a size of 118.86, so the height is 118 and
        // the width is (2.92307 × 118.86).toInt() = 347.
        val watermarkSize = outputHeight * 0.09286F
        val watermarkWidth = (2.92307F * watermarkSize).toInt()
        val watermarkHeight = watermarkSize.toInt()
        val watermarkInfo = WaterMarkInfo()
        watermarkInfo.setConfigPath("assets/watermark.plist")
        watermarkInfo.setImagePath("assets/watermark.png")
        watermarkInfo.width = watermarkWidth
        watermarkInfo.height = watermarkHeight
        return watermarkInfo
    }

    protected fun createBgMusicInfo(): BgMusicInfo? {
        if (TextUtils.isEmpty(musicPath) || !FileUtils.exists2(musicPath)) {
            return null
        }
        val bgMusicInfo = BgMusicInfo()
        bgMusicInfo.musicPath = musicPath
        bgMusicInfo.sourceStartTime = 0
        // A musicDuration of 0 falls back to 20000, and the music always starts at source offset
        // 0.
        bgMusicInfo.duration = if (musicDuration == 0L) 20000L else musicDuration
        return bgMusicInfo
    }

    fun setHardwareSave(enabled: Boolean) {
        currentEditor?.saveInfo?.let {
            it.setIsHardWardSave(enabled)
            LogUtil.debug("BasicMVEditorController", "setIsHardWardSave called $enabled")
        }
    }

    /**
     * Returns true when there is no editor or no save info, so hardware save is the reported
     * default.
     */
    fun isHardwareSave(): Boolean {
        currentEditor?.saveInfo?.let {
            LogUtil.debug("BasicMVEditorController", "isHardWardSave called ${it.isHardWardSave}")
            return it.isHardWardSave
        }
        return true
    }

}
