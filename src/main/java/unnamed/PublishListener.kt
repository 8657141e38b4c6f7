package unnamed

import com.renvozo.wide.community.ui.publish.model.PublishResult

/**
 * Callbacks that report publish task changes, upload progress, per-item progress and final
 * results.
 */
interface PublishListener {
    fun onPublishChanged(taskId: Int)
    fun onUploadProgress(taskId: Int, progress: Int)
    fun onPublishFinished(taskId: Int, result: PublishResult)
    fun onItemProgress(itemId: Int, progress: Int)
}
