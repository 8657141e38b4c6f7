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
                               private var recordEntities: ArrayList<RecordEntity>,
                               private val outputBitrate: Int = 0,
                               private val fps: Int,
                               private val musicPath: String? = null,
                               private val musicDuration: Long = 0,
                               private val watermarkEnabled: Boolean = false,
                               private val autoStart: Boolean = true) {

    /** 字幕 */
    private var subtitles: ArrayList<SubtitleInfo>? = null
    /** 播放器控制器 */
    private var playerController: MVPlayer? = null
    /** 播放器 */
    private var player: MVEditor? = null
    /** MV信息 */
    private var mvInfo: MVInfo? = null
    /** 播放回调 */
    private var playCallback: PlayCallback? = null
    /** 保存监听 */
    private var renderer: SaveListener? = null
    private var position: Long = 0
    /**
     * Set from the player's duration once it reports prepared, and can be overwritten through
     * setPosition.
     */
    private val containerRef: WeakReference<FrameLayout> = WeakReference(container)
    private val activityRef: WeakReference<FragmentActivity> = WeakReference(activity)
    private val playViewInfo = PlayViewInfo()
    private val saveInfo = MVSaveInfo()
    private val playerStrategy = PlayerStrategyInfo()
    /**
     * Every callback returns early while the controller is in save mode, so saving never reaches
     * playCallback as playback events.
     */
    private val playerListener: PlayListener = object : PlayListener {

        override fun onPlayProgress(ms: Long, us: Long) {
            // Copied into a local so the null check and the isSaveMode read use the same value,
            // because the property is a var.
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
            // The !! means this callback relies on playerController having been assigned, which
            // createPlayer does right after build.
            this@BaseVideoController.position = this@BaseVideoController.playerController!!.duration
            playCallback?.onPlayPrepared()
            // Playback starts here, not at build time, because createPlayer passes
            // withPlayOnInit(false).
            if (isAutoStart()) {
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

    init {
        playViewInfo.backgroundColor = backgroundColor
        playViewInfo.playViewType = 1

        saveInfo.outputWidth = outputWidth
        saveInfo.outputHeight = outputHeight
        saveInfo.outputBitrate = outputBitrate
        saveInfo.fps = fps

        // Preview loops, and a save does not prepare on its own.
        playerStrategy.isLooping = true
        playerStrategy.isSavedAutoPrepared = false
    }

    fun setSubtitles(subtitles: ArrayList<SubtitleInfo>?) {
        this.subtitles = subtitles
    }

    fun getSubtitles(): ArrayList<SubtitleInfo>? {
        return this.subtitles
    }

    fun setPlayerController(playerController: MVPlayer?) {
        this.playerController = playerController
    }

    fun getPlayerController(): MVPlayer? {
        return this.playerController
    }

    fun setPlayer(player: MVEditor?) {
        this.player = player
    }

    fun getPlayer(): MVEditor? {
        return this.player
    }

    fun setMvInfo(mvInfo: MVInfo?) {
        this.mvInfo = mvInfo
    }

    fun setPlayCallback(playCallback: PlayCallback?) {
        this.playCallback = playCallback
    }

    fun getPlayCallback(): PlayCallback? {
        return this.playCallback
    }

    fun setRenderer(renderer: SaveListener?) {
        this.renderer = renderer
    }

    fun getRenderer(): SaveListener? {
        return this.renderer
    }

    fun setPosition(position: Long) {
        this.position = position
    }

    fun getPosition(): Long {
        return this.position
    }

    protected fun getRecordEntities(): ArrayList<RecordEntity> {
        return this.recordEntities
    }

    protected fun setRecordEntities(recordEntities: ArrayList<RecordEntity>) {
        this.recordEntities = recordEntities
    }

    protected fun isAutoStart(): Boolean {
        return this.autoStart
    }

    protected fun getContainerRef(): WeakReference<FrameLayout> {
        return this.containerRef
    }

    protected fun getActivityRef(): WeakReference<FragmentActivity> {
        return this.activityRef
    }

    protected fun getPlayViewInfo(): PlayViewInfo {
        return playViewInfo
    }

    fun getSaveInfo(): MVSaveInfo {
        return saveInfo
    }

    fun getPlayerStrategy(): PlayerStrategyInfo {
        return playerStrategy
    }


    protected fun getPlayerListener(): PlayListener {
        return playerListener
    }

    /**
     * Returns null when the activity is gone or finishing, and always after release(), since
     * release clears activityRef.
     */
    open fun createPlayer(): MVEditor? {
        val activity = activityRef.get()
        if (activity == null || activity.isFinishing) {
            return null
        }
        // The container may already be collected, in which case null is handed to the play view.
        playViewInfo.playViewContainer = containerRef.get()
        // The renderer is passed to the builder only here, so setRenderer must be called before
        // this to take effect. Source clips are muted and only background music is heard.
        val player = MVEditor.Builder(AppContext.getApplication(),
                activityRef.get()).withPlayViewInfo(playViewInfo)
                .withVolume(0F)
                .withBgMusicVolume(1F)
                .withBgMusicInfo(createBgMusicInfo())
                .withWaterMark(createWatermark(saveInfo.outputHeight))
                .withSaveInfo(saveInfo)
                .withPlayerStrategyInfo(playerStrategy)
                .withSeparateVideoSpeed(true)
                .addOnPlayerPlayListener(playerListener)
                .addOnSaveListener(renderer)
                .withPlayOnInit(false)
                .build()
        this.player = player
        playerController = player.player
        return player
    }

    /**
     * Does nothing until createPlayer has succeeded. MVInfo is built from recordEntities only
     * once; later setRecordEntities calls are ignored unless setMvInfo(null) is called first.
     */
    open fun play() {
        player?.let { _player ->
            if (mvInfo == null) {
                mvInfo = buildMvInfo()
            }
            _player.setMVInfo(mvInfo)
            _player.applyAsync()
        }
    }

    /**
     * Re-applies the current MV info without rebuilding it.
     */
    fun resume() {
        player?.applyAsync()
    }

    open fun pause() {
        playerController?.start()
    }

    open fun stop() {
        playerController?.pause()
    }

    open fun seek(position: Long, play: Boolean) {
        if (play) {
            playerController?.seekAndPlay(position)
        } else {
            playerController?.seekTo(position)
        }
    }

    /**
     * Returns false with no change when there is no player, the path is empty, or a save is
     * running.
     */
    fun updateMusic(musicPath: String): Boolean {
        val controller = playerController
        if (controller != null && player != null && !TextUtils.isEmpty(musicPath) && !controller.isSaveMode) {
            controller.save2(musicPath)
            return true
        }
        return false
    }

    /**
     * Only drops references; afterwards every player call is a no-op.
     */
    fun release() {
        player = null
        playerController = null
        activityRef.clear()
        containerRef.clear()
    }

    /**
     * Adds one metadata entry per record entity, in list order.
     */
    private fun buildMvInfo(): MVInfo {
        val mvInfo = MVInfo()
        recordEntities.forEach {
            val metadata = VideoMetadata(it.filePath)
            metadata.sourceStartTime = it.rawStart
            metadata.duration = it.duration
            metadata.rotateAngle = it.rotation
            // Speed is applied only to clips that did not come from recording.
            if (!it.isFromRecord) {
                metadata.speed = it.speedMode.value
            }

            metadata.width = it.rawWidth
            metadata.height = it.rawHeight
            // A clip rect with zero width or height is treated as no crop and left unset.
            if (it.clipRect.width() != 0 && it.clipRect.height() != 0) {
                metadata.clipRect = it.clipRect
            }
            mvInfo.addMetaData(metadata)
        }
        return mvInfo
    }

    /**
     * Returns null when watermarks are disabled. For outputHeight 1280: size 118.86, height 118,
     * width 347.
     */
    protected fun createWatermark(outputHeight: Int): WaterMarkInfo? {
        if (!watermarkEnabled) {
            return null
        }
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

    /**
     * Returns null when no path is given or the file does not exist, so the player gets no
     * background music.
     */
    protected fun createBgMusicInfo(): BgMusicInfo? {
        if (TextUtils.isEmpty(musicPath) || !FileUtils.isFileExists(musicPath)) {
            return null
        }
        val bgMusicInfo = BgMusicInfo()
        bgMusicInfo.musicPath = musicPath
        bgMusicInfo.sourceStartTime = 0
        // A duration of 0 falls back to 20000. Music always starts from its beginning.
        bgMusicInfo.duration = if (musicDuration == 0L) 20000L else musicDuration
        return bgMusicInfo
    }

    fun setHardwareSave(enabled: Boolean) {
        player?.saveInfo?.let {
            it.isHardWardSave = enabled
            LogUtil.debug("BasicMVEditorController", "setIsHardWardSave called $enabled")
        }
    }

    /**
     * Returns true when there is no player or save info yet.
     */
    fun isHardwareSave(): Boolean {
        player?.saveInfo?.let {
            LogUtil.debug("BasicMVEditorController", "isHardWardSave called ${it.isHardWardSave}")
            return it.isHardWardSave
        }
        return true
    }

}
