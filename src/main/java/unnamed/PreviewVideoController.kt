/*
 * Preview player for a list of recorded clips. It builds an MVEditor with a
 * PreviewFilterController, lays each clip's color filter and its effect filters onto that clip's
 * timeline range, and can clip subtitles to the playable length. Filters reach the player only if
 * createPlayer() has set filterController before launch(). The subtitle step runs from the
 * play-ready callback registered in init. The base class receives a black background, fixed output
 * values, watermark and autostart.
 */
package unnamed

import android.graphics.Color
import android.support.v4.app.FragmentActivity
import android.widget.FrameLayout
import com.renvozo.library.editor.filter.unified.UnifiedFilterInfo
import com.renvozo.library.media.model.SubtitleInfo
import com.renvozo.wide.videotool.model.RecordEntity

class PreviewVideoController(
        container: FrameLayout,
        activity: FragmentActivity,
        outWidth: Int,
        outHeight: Int,
        recordEntities: ArrayList<RecordEntity>,
        bgMusicPath: String?,
        maxDuration: Long,
        private var subtitleEnabled: Boolean) : BaseVideoController(
        container,
        activity,
        Color.BLACK,
        outWidth,
        outHeight,
        recordEntities,
        5120000,
        30,
        bgMusicPath,
        maxDuration,
        watermarkEnabled = true,
        autoStart = true) {

    private var filterController: PreviewFilterController? = null
    /**
     * False for an empty list, otherwise the first clip's isFromRecord; trimSubtitles shortens
     * subtitles only when this is true.
     */
    private val firstEntryFromRecord: Boolean = if (this.recordEntities.isEmpty()) false else this.recordEntities[0].isFromRecord

    companion object {
        const val TAG = "PreviewVideoController"
    }

    private var renderReadyListener: RenderReadyListener? = null

    init {
        addPlayStatusListener(object : PlayStatusListener() {

            override fun onPlayReady() {
                if (subtitleEnabled) {
                    trimSubtitles()
                }
            }
        })
    }

    /**
     * Only the value held when createPlayer() runs is passed to the editor builder, so setting it
     * afterwards does not reach an editor that is already built.
     */
    fun setRenderReadyListener(renderReadyListener: RenderReadyListener?) {
        this.renderReadyListener = renderReadyListener
    }

    override fun createPlayer(): MVEditor? {
        val activity = activityRef.get()
        // A gone or finishing activity yields null, and no editor is built.
        return if (activity == null || activity.isFinishing) {
            null
        } else {

            playViewInfo.setPlayViewContainer(containerRef.get())
            playerStrategyInfo.setIsNeedFirstFrameBitmap(true)

            val filterController = PreviewFilterController()
            // Stored before the build so that applyFilters in launch() targets the component
            // attached to this editor; each call replaces the previous controller.
            this.filterController = filterController

            val mvEditor = MVEditor.Builder(AppContext.getApplication(), activityRef.get())
                    .withPlayViewInfo(playViewInfo)
                    .withVolume(0f)
                    .withBgMusicVolume(1f)
                    .withBgMusicInfo(bgMusicInfo)
                    .withTimeLineFactory(createTimeLineFactory(saveInfo.outputHeight))
                    .withSaveInfo(saveInfo)
                    .withPlayerStrategyInfo(playerStrategyInfo)
                    .withSeparateVideoSpeed(true)
                    .withShaderFilterFactory(DefaultPlaybackPolicy())
                    .addEditorComponent(filterController)
                    .withWaterMark(waterMark)
                    .addOnPlayerViewChangedListener(renderReadyListener)
                    .addOnPlayerPlayListener(mPlayerPlayListener)
                    .addOnSaveListener(getRenderer())
                    .addNativeApplicationListener(GlobalEditorListener)
                    .withPlayOnInit(false)
                    .build()

            setMVEditor(mvEditor)
            setPlayer(mvEditor.player)

            mvEditor
        }
    }

    override fun launch() {
        ErrorReporter.debug(TAG, "launch->")
        super.launch()

        // The filter list is built once and cached in filterInfos, so a later launch reapplies the
        // same list instead of rebuilding it from recordEntities.
        applyFilters(filterInfos ?: buildFilterInfos().apply {
            filterInfos = this
        })
    }

    private var filterInfos: ArrayList<UnifiedFilterInfo>? = null

    private fun buildFilterInfos(): ArrayList<UnifiedFilterInfo> {//与剪辑时间一致
        val filterInfos = ArrayList<UnifiedFilterInfo>()
        var startTime = 0L

        // Example with clips of 3000 (recorded) and 2000 (filter 2003). The first clip only moves
        // startTime to 3000. The second adds filter 2003 at 3000 for 2000, plus its one effect
        // 10005 over the same range, and leaves startTime at 5000.
        for (recordEntity in recordEntities) {
            val endTime = startTime + recordEntity.timelineDuration
            if (recordEntity.isFromRecord) {
                startTime = endTime
                continue//不摄像穿透滤镜
            }
            val filterId = recordEntity.filterId
            val filterEntity = COLOR_FILTERS.firstOrNull {
                it.id == filterId
            }
            // An id missing from COLOR_FILTERS adds nothing but still advances startTime, so later
            // clips keep their positions.
            if (filterEntity == null) {
                startTime = endTime
                continue
            }

            val info = UnifiedFilterInfo(filterEntity.id,
                    filterEntity.plistPath,
                    filterEntity.resourcePath)
            info.setRawStartPos(startTime)
            info.setRawDuration(recordEntity.timelineDuration)
            info.setFilterLevel(getFilterLevel(info.filterId))
            //开启暗角
            if (filterId != 0) {
                info.setEnableDarkCorner(true)
            }
            filterInfos.add(info)
            // Effect filters share the clip's start and length, but unlike the base filter they
            // never get the dark corner flag; a null effect list, as for id 0, adds none.
            filterEntity.effectArr?.forEach {
                val filterInfo = UnifiedFilterInfo(it.id,
                        it.plistForMVEditor,
                        it.resourcePath)
                filterInfo.setRawStartPos(startTime)
                filterInfo.setRawDuration(recordEntity.timelineDuration)
                filterInfo.setFilterLevel(getFilterLevel(filterInfo.filterId))
                filterInfos.add(filterInfo)
            }
            startTime = endTime
        }

        return filterInfos
    }

    private fun applyFilters(filterInfos: ArrayList<UnifiedFilterInfo>) {
        // Clearing first keeps a repeated launch from stacking duplicate filters; while there is
        // no controller, the whole call does nothing.
        filterController?.clearFilters()
        filterInfos.forEach {
            filterController?.addFilter(it, it.rawStartPos, it.rawDuration)
        }
    }

    private fun trimSubtitles() {
        val mvEditor = mvEditor ?: return
        var subtitleList: List<SubtitleInfo> = subtitleList ?: return
        // Example with duration 10000: a subtitle at 8000 lasting 4000 is cut to 2000, and one
        // starting at 10000 is dropped. map changes the original SubtitleInfo objects in place.
        if (firstEntryFromRecord) {
            subtitleList = subtitleList.filter {
                it.startPos < this@PreviewVideoController.duration
            }.map {
                if (it.startPos + it.duration > this@PreviewVideoController.duration) {
                    it.duration = this@PreviewVideoController.duration - it.startPos
                }
                it
            }
            // filter produced a new list, so clearing the shared list before addAll does not empty
            // the local list being copied in.
            this.subtitleList?.apply {
                clear()
                addAll(subtitleList)
            }
        }
        val timeLineEditor = mvEditor.timeLineEditor
        // Every remaining subtitle is added or updated on the timeline, whether or not trimming
        // ran; a null timeLineEditor skips all of them.
        subtitleList.forEach {
            timeLineEditor?.addOrUpdateSubtitle(it)
        }
    }

    fun setSubtitlesVisible(subtitlesVisible: Boolean) {
        val mvEditor = mvEditor ?: return
        val subtitleList = subtitleList ?: return
        val timeLineEditor = mvEditor.timeLineEditor
        subtitleList.forEach {
            // Without a timeline editor, only each info's own visible flag changes; otherwise the
            // editor applies the visibility.
            if (timeLineEditor == null) {
                it.setVisible(subtitlesVisible)
            } else {
                timeLineEditor.setSubtitleVisibility(it, subtitlesVisible)
            }
        }
    }
}
