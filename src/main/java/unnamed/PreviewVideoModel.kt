/*
 * Holds the clips and aside effect for one preview and turns them into export inputs: the output
 * size, subtitle images with their timing and placement, export paths and a cover frame.
 * Construction computes the output size from the screen and fixes the subtitle mode; for recorded
 * clips it also saves the restore state. Call calculateZoomFactor before parseSubtitles, because
 * subtitle image height and placement use zoomFactor, which starts at zero. getSubtitleInfos
 * returns null until parseSubtitles has stored images. Parsing, subtitle generation and cover
 * extraction each return an Observable subscribed on the io scheduler, and the file check and
 * export paths are cached after the first call.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Point
import android.text.TextUtils
import com.renvozo.library.media.model.SubtitleInfo
import com.renvozo.wide.framework.model.AsideEffectEntity
import com.renvozo.wide.videotool.model.RecordEntity
import com.renvozo.wide.videotool.model.SpeedMode
import com.renvozo.wide.videotool.model.SubtitlePNG
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 需保证传入的参数有效及录制完毕后的合法
 */
class PreviewVideoModel(val recordEntities: ArrayList<RecordEntity>, val asideEffect: AsideEffectEntity, private val regionRatio/*截取比率*/: Float) {
    /**
     * Result of checkAllFilesExist, kept after the first call; null means it has not been checked
     * yet.
     */
    private var cachedFilesExist: Boolean? = null
    /**
     * getSubtitleInfos reads this list by the same index as asideEffect.subtitles, and it skips
     * null entries or entries with an empty path.
     */
    private var subtitlePngs: ArrayList<SubtitlePNG?>? = null
    private var zoomFactor: Float = 0.toFloat()
    /**
     * The batch counts as album material when the first clip was not recorded; an empty list
     * counts as not album.
     */
    private val isFromAlbum: Boolean = !recordEntities.isEmpty() && !recordEntities[0].isFromRecord

    private var exportVideoPath: String? = null
    private var exportImagePath: String? = null
    val outputSize: Point
    val outputMode: Int

    init {
        outputSize = calculateOutputSize()
        // The mode depends on whether subtitles exist, so subtitles must already be set on
        // asideEffect at construction.
        this.outputMode = PreviewOptionUtils.getSubtitleStatus(hasNoSubtitles())

        //应用选项
        if (!isFromAlbum) {
            PreviewOptionUtils.saveRestoreState(regionRatio, asideEffect, recordEntities)
        }
    }

    fun isAllFilesExist(): Boolean {
        cachedFilesExist?.let {
            return@isAllFilesExist it
        }
        return checkAllFilesExist().apply {
            this@PreviewVideoModel.cachedFilesExist = this
        }
    }

    /**
     * 是否没有字幕
     */
    fun hasNoSubtitles(): Boolean {
        return asideEffect.subtitles == null || asideEffect.subtitles!!.isEmpty()
    }

    /**
     * 计算缩放系数
     */
    fun calculateZoomFactor(outputHeight: Int) {
        // For example, outputHeight 1440 with outputSize.y 720 gives 2, while 540 gives 0.75,
        // which is raised to 1, so the factor is never below 1.
        zoomFactor = outputHeight / outputSize.y.toFloat()
        if (zoomFactor < 1f) {
            zoomFactor = 1f
        }
        LogUtil.debug(TAG, "calculateZoomFactor called ZoomFactor:$zoomFactor")
    }

    /**
     * 在[Schedulers.io]中解析视频
     */
    fun parseRecordVideos(): Observable<Boolean> {
        // Only recorded clips are opened, and each emits true; a clip that cannot be opened ends
        // the stream with the error thrown by RecordVideoParser.
        return Observable.fromIterable(recordEntities)
                .filter(FromRecordFilter)
                .map(RecordVideoParser)
                .subscribeOn(Schedulers.io())
    }

    /**
     * 在[Schedulers.io]中生成字幕图片
     */
    fun parseSubtitles(): Observable<Boolean> {
        return Observable.just(asideEffect.subtitles)
                .map {
                    // An empty list emits false and leaves subtitlePngs untouched, so
                    // getSubtitleInfos keeps returning null.
                    if (it.isEmpty()) {
                        return@map false
                    }

                    // Each subtitle becomes one text: its content, with a null content read as
                    // empty, plus the English line below it when content_en is not empty.
                    val subtitles = it.map {
                        var content: String = it.content.orEmpty()
                        if (!TextUtils.isEmpty(it.content_en)) {
                            content += "\n" + it.content_en
                        }
                        content
                    }

                    // The first argument is the output height times regionRatio times zoomFactor,
                    // for example 720 × 0.5 × 2 = 720.
                    subtitlePngs = SubtitlePngGenerator().generatePngs(outputSize.y * regionRatio * zoomFactor, subtitles)
                    true
                }
                .subscribeOn(Schedulers.io())
    }

    /**
     * 获取字幕视频参数
     */
    fun getSubtitleInfos(): ArrayList<SubtitleInfo>? {
        if (subtitlePngs == null) {
            return null
        }

        // Subtitles are marked visible only when outputMode equals 2.
        val visible = outputMode == 2
        // For album material, times are scaled by the first clip's speed value; otherwise they use
        // the Normal speed value.
        val speedMode: Float = if (isFromAlbum) recordEntities[0].speedMode.value else SpeedMode.Normal.value
        subtitlePngs?.let {
            val infos = ArrayList<SubtitleInfo>()

            for (index in 0..it.size.dec()) {
                val png = it[index]
                val subtitle = asideEffect.subtitles!![index]
                if (png == null || TextUtils.isEmpty(png.path)) {
                    continue
                }

                // 文字开始和结束时间
                val start = (subtitle.startTime * speedMode * 1000).toLong()
                var duration = (subtitle.endTime * speedMode * 1000).toLong() - start
                // 相册的素材，超出素材时长的字幕要舍弃
                if (isFromAlbum) {
                    // Example: with recordDuration 5000, a subtitle spanning 4000 to 6000 is cut
                    // to a 1000 duration, and one starting at 5000 is dropped.
                    val recordDuration = recordEntities[0].duration
                    // 仅显示开头时间合法的
                    if (start >= recordDuration) {
                        continue
                    }
                    // 显示结尾时间非法时，进行调整
                    if (start + duration >= recordDuration) {
                        duration = recordDuration - start
                    }
                }

                // A zero or negative length, such as an end before the start, produces no entry.
                if (duration <= 0) {
                    continue
                }

                // 文字的宽高
                val textWidth = png.width / zoomFactor
                val textHeight = png.height / zoomFactor

                val info = SubtitleInfo(png.path, "", start, duration).apply {
                    setTextWidthAndHeight(textWidth.toInt(), textHeight.toInt())
                    // Centered horizontally; vertically, a fixed fraction of the region height
                    // plus half the text height.
                    setCenter(outputSize.x * 0.5f, outputSize.y * regionRatio * 0.5384615f + textHeight * 0.5f)
                    setVisible(visible)
                }
                infos.add(info)
            }
            return infos
        }
        return null
    }

    /**
     * 获取导出视频路径
     */
    fun getExportVideoPath() =
            exportVideoPath ?: buildExportPath("mp4", EXPORT_DIR_PATH).apply {
                // The first path built is kept, so every later call returns the same timestamped
                // name.
                this@PreviewVideoModel.exportVideoPath = this
            }

    /**
     * 获取导出图片路径
     */
    fun getExportImagePath() =
            exportImagePath ?: buildExportPath("jpg", EXPORT_DIR_PATH).apply {
                // As with the video path, the first image path is kept and reused.
                this@PreviewVideoModel.exportImagePath = this
            }

    /**
     * 在[Schedulers.io]中生成的封面保存的路径
     */
    fun extractCover(videoPath: String): Observable<Boolean> {
        // The cover is frame 0 of the given video, saved as JPEG to the cached image path. If the
        // video cannot be opened, no cover is written, but ExportedVideoHandler.handle still runs
        // and its result is emitted.
        return Observable.just(videoPath)
                .map {
                    // 保存封面
                    val videoEditor = VideoEditorProvider.obtain(AppContext.getContext())
                    if (videoEditor.open(videoPath)) {
                        val frameBitmap = videoEditor.getFrame(0f)
                        // The editor is closed as soon as the frame is taken, before the bitmap is
                        // written.
                        videoEditor.close()

                        BitmapUtils.saveBitmap(frameBitmap, getExportImagePath(), Bitmap.CompressFormat.JPEG)
                    }
                    ExportedVideoHandler.handle(it)
                }
                .subscribeOn(Schedulers.io())
    }

    /**
     * The region takes screen height as its width and screen width minus two 46dp margins as its
     * height, then fits a 2.35:1 box inside it. Example: on a 2340×1080 screen where 46dp is
     * 138px, the height is 804 and the width is 1889, which fits, so the region is 1889×804;
     * scaled by 0.75 the width is 1416, above 1280, so the output is 1416×603.
     */
    private fun calculateOutputSize(): Point {
        // 1.计算视频编辑区域
        var regionWidth = CommonUtil.getScreenHeight()
        var regionHeight = CommonUtil.getScreenWidth() - DeviceUtils.dpToPx(46f) * 2
        // 预估视频宽度
        val estimatedVideoWidth = regionHeight * 2.35f
        // 轻录编的比例只有这一种
        if (estimatedVideoWidth <= regionWidth) {
            regionWidth = estimatedVideoWidth.toInt()
        } else {
            regionHeight = (regionWidth / 2.35f).toInt()
        }

        // 压缩
        val COMPOSE_RATIO = 0.75f
        var outputWidth = (regionWidth * COMPOSE_RATIO).toInt()
        var outputHeight = (regionHeight * COMPOSE_RATIO).toInt()
        // The region is scaled down only when the result stays wider than 1280; otherwise the full
        // region size is kept.
        if (outputWidth <= 1280) {
            outputWidth = regionWidth
            outputHeight = regionHeight
        }
        LogUtil.debug(TAG, "calculateOutputSizeInternal called regionW:$regionWidth regionH:$regionHeight outputW:$outputWidth outputH:$outputHeight")
        return Point(outputWidth, outputHeight)
    }

    /**
     * 判断所有的内容是否可用
     */
    private fun checkAllFilesExist(): Boolean {
        // An empty clip list counts as unavailable.
        if (recordEntities.isEmpty()) {
            return false
        }

        recordEntities.forEach {
            if (!FileCheckUtil.isFileExists(it.filePath)) {
                return false
            }
        }
        return true
    }

    /**
     * @param extension 预计生成的文件后缀
     * @param baseDirPath 目录
     * @return path 对应路径
     */
    private fun buildExportPath(extension: String, baseDirPath: String): String {
        // The name is Wide- plus the local time down to milliseconds, formatted with the default
        // locale.
        return "$baseDirPath/Wide-${SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(Date())}.$extension"
    }

    companion object {
        private const val TAG = "PreviewVideoModel"
        /**
         * The export directory is resolved once, when the companion object is first used.
         */
        private val EXPORT_DIR_PATH = PathUtil.getExportDir().absolutePath
    }
}
