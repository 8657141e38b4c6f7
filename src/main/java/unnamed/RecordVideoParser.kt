/*
 * Opens each clip with a video editor and writes its raw time range and frame size back into the
 * entity, for use as an RxJava map step. If a clip fails to open, it logs the path and throws, so
 * the Observable ends with an error and never emits false.
 */
package unnamed

import com.renvozo.wide.videotool.model.RecordEntity
import io.reactivex.functions.Function

object RecordVideoParser : Function<RecordEntity, Boolean> {
    private const val TAG = "PreviewVideoModel"

    override fun apply(t: RecordEntity): Boolean = parseVideo(t)

    private fun parseVideo(recordEntity: RecordEntity): Boolean {
        val videoEditor = VideoEditorProvider.obtain(AppContext.getContext())
        val result = videoEditor.open(recordEntity.filePath)
        if (!result) {
            val errorMsg = "RecordFinishModel-parseVideos->parse failed! path:${recordEntity.filePath}"
            LogUtil.info(TAG, errorMsg)
            throw RuntimeException("parseVideos failed! path:${recordEntity.filePath}")
        }
        recordEntity.rawStart = 0
        // The range starts at 0, and the end is getDuration times 1000, for example 4.2 becomes
        // 4200.
        recordEntity.rawEnd = (videoEditor.getDuration() * 1000).toLong()
        recordEntity.rawWidth = videoEditor.width
        recordEntity.rawHeight = videoEditor.height
        videoEditor.close()
        return result
    }
}
