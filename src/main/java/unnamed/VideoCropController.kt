/*
 * Plays the clips in a looping start–stop range with a filter the user picks. A separate AvPlayer
 * plays the background music, while the editor is built with volume 0 and no music info. init
 * wires the play-status listener, render-ready listener, range controller and music player before
 * calling createPlayer(), because the builder reads those fields. Progress reported to the caller
 * comes from the music player. The music is rewound to 0 whenever the video seeks, launches or
 * wraps around the range.
 */
package unnamed

import android.support.v4.app.FragmentActivity
import android.widget.FrameLayout
import com.renvozo.library.editor.filter.unified.UnifiedFilterInfo
import com.renvozo.wide.videotool.component.filter.data.entity.ColorFilterEntity
import com.renvozo.wide.videotool.model.RecordEntity
import kotlin.math.abs

class VideoCropController(
        container: FrameLayout,
        activity: FragmentActivity,
        bgColor: Int,
        outWidth: Int,
        outHeight: Int,
        mRecordEntities: ArrayList<RecordEntity>,
        outBitRate: Int,
        outFrameRate: Int,
        bgmPath: String?,
        maxDuration: Long) : BaseVideoController(
        container,
        activity,
        bgColor,
        outWidth,
        outHeight,
        mRecordEntities,
        outBitRate,
        outFrameRate,
        bgmPath,
        maxDuration) {

    companion object {
        const val TAG = "VideoCropController"
    }

    private var startTime: Long = 0
    private var stopTime: Long = 0
    private var progressCallback: ProgressCallback? = null

    /**
     * onRenderReady fires from renderReadyListener just before playback starts; onProgressUpdate
     * relays the music player's progress, not the video's.
     */
    interface ProgressCallback {
        fun onRenderReady()
        fun onProgressUpdate(progress: Int, position: Long)
    }

    private var filterController: FilterEffectController? = null
    private var renderReadyListener: RenderReadyListener? = null
    private var rangeController: PlayDurationPlayerComponent? = null

    private var musicPlayer: AvPlayer? = null

    init {
        addPlayStatusListener(object : PlayStatusListener() {

            override fun onPlayReady() {
                super.onPlayReady()
                // Each time the player is ready it jumps to startTime, and through the seekTo
                // override this also rewinds the music.
                seekTo(startTime, true)
            }

            override fun onPlayStart() {
                super.onPlayStart()
                LogUtil.debug(TAG, "mPlayStatusListener onPlayStart")
            }

            override fun onPlayEnd() {
                super.onPlayEnd()
                LogUtil.debug(TAG, "mPlayStatusListener onPlayEnd")
            }

            override fun onPlayProgress(currPos: Long, totalDuration: Long) {
                super.onPlayProgress(currPos, totalDuration)
                // Treats a position within 50 of stopTime on either side, or before startTime, as
                // the loop wrapping, and restarts the music from 0. Example with range 1000 to
                // 5000: 4960, 5030 and 800 match; 3000 does not.
                if (abs(currPos - stopTime) < 50 || currPos < startTime) {
                    LogUtil.debug(TAG, "onPlayerProgressUpdate currPos = $currPos, totalDuration = $totalDuration, mStartTime = $startTime, mStopTime = $stopTime")
                    musicPlayer?.seekTo(0)
                    musicPlayer?.start()
                }
            }
        })

        // Tells the callback first, then starts playback once the view has rendered.
        renderReadyListener = object : RenderReadyListener {
            override fun onRenderReady() {
                progressCallback?.onRenderReady()
                startPlayback()
                LogUtil.debug(TAG, "onPlayerViewRenderReady")
            }
        }

        rangeController = PlayDurationPlayerComponent()
        // Looping is switched on before the component is handed to the editor in createPlayer().
        rangeController?.setLooping(true)

        // Takes its source from the base class's bgMusicInfo, which may be null here.
        musicPlayer = AvPlayer.PlayerBuilder(AppContext.getApplication())
                .setSourcePath(bgMusicInfo?.musicPath)
                .setAutoPlay(true)
                .setProgressEnabled(true)
                .build()
        musicPlayer?.setListener(object : AvPlayer.EmptyPlayerListener() {
            override fun onProgress(progress: Int, position: Long) {
                super.onProgress(progress, position)
                progressCallback?.onProgressUpdate(progress, position)
            }
        })

        // Set before createPlayer() so the built editor sees it; the preview controller sets it to
        // true instead.
        playerStrategyInfo.setIsNeedFirstFrameBitmap(false)
        createPlayer()
    }

    fun applyFilter(filterEntity: ColorFilterEntity) {
        // Stores the chosen id through CameraOptionHolder before applying it, so the choice is
        // saved even if no filter controller exists yet.
        CameraOptionHolder.saveCameraOptions(filter = filterEntity.id)
        filterController?.clearFilters()
        val info = UnifiedFilterInfo(filterEntity.id,
                filterEntity.plistPath,
                filterEntity.resourcePath)
        //开启暗角
        if (filterEntity.id != 0) {
            info.setEnableDarkCorner(true)
        }
        info.setFilterLevel(getFilterLevel(info.filterId))
        // The base filter and each effect are added at the current range after clearing, so only
        // one filter set is active; effects never get the dark corner flag.
        filterController?.addFilterAtCurrentRange(info)
        filterEntity.effectArr?.forEach {
            val filterInfo = UnifiedFilterInfo(it.id,
                    it.plistForMVEditor,
                    it.resourcePath)
            filterInfo.setFilterLevel(getFilterLevel(filterInfo.filterId))
            filterController?.addFilterAtCurrentRange(filterInfo)
        }
    }

    fun setProgressCallback(progressCallback: ProgressCallback) {
        this.progressCallback = progressCallback
    }

    override fun createPlayer(): MVEditor? {
        val activity = activityRef.get()
        return if (activity == null || activity.isFinishing) {
            null
        } else {
            // The !! throws if the container reference has been cleared while the activity is
            // still live.
            playViewInfo.setPlayViewContainer(containerRef.get()!!)

            val filterController = FilterEffectController()

            this.filterController = filterController

            // Unlike the preview controller, no music info or save listener goes to the editor:
            // musicPlayer plays the music, and rangeController bounds playback.
            val mvEditor = MVEditor.Builder(AppContext.getApplication(), activityRef.get())
                    .withPlayViewInfo(playViewInfo)
                    .withVolume(0f)
                    .withBgMusicVolume(1f)
                    .withTimeLineFactory(createTimeLineFactory(saveInfo.outputHeight))
                    .withSaveInfo(saveInfo)
                    .withPlayerStrategyInfo(playerStrategyInfo)
                    .withSeparateVideoSpeed(true)
                    .withShaderFilterFactory(DefaultPlaybackPolicy())
                    .addEditorComponent(filterController)
                    .withWaterMark(waterMark)
                    .addPlayerComponent(rangeController)
                    .addOnPlayerViewChangedListener(renderReadyListener)
                    .addOnPlayerPlayListener(mPlayerPlayListener)
                    .addNativeApplicationListener(GlobalEditorListener)
                    .withPlayOnInit(false)
                    .build()

            setMVEditor(mvEditor)
            setPlayer(mvEditor.player)

            mvEditor
        }
    }

    override fun seekTo(pos: Long, waitRender: Boolean) {
        super.seekTo(pos, waitRender)
        // The music always restarts from 0, whatever position the video seeks to.
        musicPlayer?.seekTo(0)
    }

    override fun launch() {
        super.launch()
        // Launch leaves the music paused at 0 until startPlayback runs.
        musicPlayer?.pause()
        musicPlayer?.seekTo(0)
    }

    override fun startPlayback() {
        super.startPlayback()
        musicPlayer?.start()
    }

    override fun pausePlayback() {
        super.pausePlayback()
        musicPlayer?.pause()
    }

    fun setRecordEntities(recordEntities: ArrayList<RecordEntity>) {
        // Clears the current MV info with null before the new entities are passed on.
        setMVInfo(null)
        updateRecordEntities(recordEntities)
    }

    fun setTimeRange(startTime: Long, stopTime: Long) {
        this.startTime = startTime
        this.stopTime = stopTime
        // The stored bounds also drive the wrap test in onPlayProgress and the seek in
        // onPlayReady.
        rangeController?.setPlayDuration(startTime, stopTime)
    }

    fun stopMusic() {
        // This releases the separate music player only; the editor's playback is untouched.
        musicPlayer?.release()
    }
}
