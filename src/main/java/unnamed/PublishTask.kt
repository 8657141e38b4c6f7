/*
 * Carries one publish job: it uploads a video and its cover through Uploader, then creates the
 * post through the publish API. Each Uploader callback is matched to a file by comparing its key
 * with videoPath and coverPath. The two per-file progress values are merged into one weighted
 * percentage. When both uploads succeed with parsed keys, createVideo is called. Start, progress,
 * success and failure go to the PublishListener under taskId. resultCalled makes sure a failure is
 * reported only once and stops progress after a result. startUpload begins a fresh job, while
 * startPublish retries and reuses uploads that already finished.
 */
package unnamed

import android.text.TextUtils
import com.renvozo.wide.community.ui.publish.model.PublishResult
import com.renvozo.wide.community.ui.publish.model.UploadStatus
import com.renvozo.wide.framework.db.entity.ErrorMsg
import com.renvozo.wide.framework.model.PublishParam
import org.json.JSONObject

class PublishTask(private val publishParam: PublishParam, val listener: PublishListener) : UploadListener {
    private val TAG = "PublishTask"

    private val SHARE_URL_PREFIX = "https://h5.videoshare.example/app/share/video/?video_id="

    /**
     * 构建后的唯一标识
     */
    val taskId = publishParam.hashCode()

    /**
     * Created on first use, which is the first publishVideo call.
     */
    private val publishApi: PublishApi by lazy { ApiManager.instance.createService(PublishApi::class.java) }

    /**
     * The cover counts for 20% and the video for 80%. Cover 50 and video 100 give 50*0.2 + 100*0.8
     * = 90.
     */
    private val coverWeight = 0.2f
    private var totalProgress = 0
    private var coverProgress = 0
    private var videoProgress = 0

    private var videoStatus = UploadStatus.None
    private var coverStatus = UploadStatus.None
    private var videoUploadResult: String? = null
    private var coverUploadResult: String? = null

    /**
     * Set once a final success or failure has been sent. After that, further progress and failures
     * are not forwarded.
     */
    private var resultCalled = false

    override fun onUploadSuccess(key: String, response: String) {
        LogUtil.debug(TAG, "onSuccess->$key $response")
        processUploadSuccess(key, response)
    }

    override fun onUploadFail(key: String, failCode: Int, message: String?) {
        LogUtil.debug(TAG, "onFail->$key failCode:$failCode message:$message")
        // Upload failures pass code -2 and token errors pass -1. That code is only logged, and the
        // listener receives failCode.
        processUploadFail(key, -2, failCode)
    }

    override fun onUploadRetry(key: String, retry: Int) {
        LogUtil.debug(TAG, "onRetry->$key $retry")
    }

    override fun onUploadProgress(key: String, progress: Int) {
        LogUtil.debug(TAG, "onProgress->$key $progress")
        if (TextUtils.equals(key, publishParam.coverPath)) {
            coverProgress = progress
        }
        if (TextUtils.equals(key, publishParam.videoPath)) {
            videoProgress = progress
        }
        // The result is truncated. Cover 33 and video 47 give 6.6 + 37.6 = 44.2, which becomes 44.
        totalProgress = (coverProgress * coverWeight + videoProgress * (1 - coverWeight)).toInt()
        LogUtil.debug(TAG, "onProgress->totalProgress:$totalProgress hasResultCalled$resultCalled")
        if (!resultCalled) {
            listener.onUploadProgress(taskId, totalProgress)
        }
    }

    override fun onGetTokenError(key: String, code: Int, message: String?) {
        LogUtil.debug(TAG, "onGetTokenError->$key $message")
        processUploadFail(key, -1, code)
    }

    override fun onUploadStart(key: String?) {
        LogUtil.debug(TAG, "onStart->$key $key")
        // The key is nullable here. TextUtils.equals treats two nulls as equal and null against a
        // path as unequal.
        if (TextUtils.equals(key, publishParam.videoPath)) {
            videoStatus = UploadStatus.Uploading
        }

        if (TextUtils.equals(key, publishParam.coverPath)) {
            coverStatus = UploadStatus.Uploading
        }
    }

    /**
     * Announces the start and launches both uploads. No status, result or flag is reset here.
     */
    fun startUpload() {
        listener.onPublishChanged(taskId)
        Uploader.uploadVideo(publishParam.videoPath, this)
        Uploader.uploadPhoto(publishParam.coverPath, this)
    }

    fun startPublish() {
        listener.onPublishChanged(taskId)
        // Cleared so the retry can report a new outcome.
        resultCalled = false
        videoProgress = 80
        coverProgress = 20
        //如果视频和Cover都上传好了，那么则直接进行提交
        if (!TextUtils.isEmpty(videoUploadResult) && !TextUtils.isEmpty(coverUploadResult)) {
            // 99 is shown while the createVideo request runs. Completion comes through
            // onPublishFinished.
            totalProgress = 99
            listener.onUploadProgress(taskId, totalProgress)
            publishVideo()
            return
        }

        // Only files with no parsed key are uploaded again. If the video is done and the cover is
        // not, the cover resets to 0 and the total is 0*0.2 + 80*0.8 = 64.
        if (TextUtils.isEmpty(videoUploadResult)) {
            videoStatus = UploadStatus.None
            videoProgress = 0
            Uploader.uploadVideo(publishParam.videoPath, this)
        }
        if (TextUtils.isEmpty(coverUploadResult)) {
            coverStatus = UploadStatus.None
            coverProgress = 0
            Uploader.uploadPhoto(publishParam.coverPath, this)
        }
        totalProgress = (coverProgress * coverWeight + videoProgress * (1 - coverWeight)).toInt()
        listener.onUploadProgress(taskId, totalProgress)
    }

    /**
     * Only uploads still pending are cancelled. The status fields stay as they are.
     */
    fun cancelUpload() {
        if (Uploader.isUploadPending(publishParam.coverPath)) {
            Uploader.cancelUpload(publishParam.coverPath)
        }

        if (Uploader.isUploadPending(publishParam.videoPath)) {
            Uploader.cancelUpload(publishParam.videoPath)
        }
    }

    /**
     * The failed file is marked Fail, and the other upload is cancelled unless it already
     * succeeded. For example, a video failure while the cover is uploading cancels the cover. The
     * listener hears about the failure only once.
     */
    private fun processUploadFail(key: String, code: Int, failCode: Int) {
        LogUtil.error(TAG, "processUploadFail->$key $code $failCode")
        if (TextUtils.equals(key, publishParam.videoPath)) {
            videoStatus = UploadStatus.Fail
            if (coverStatus != UploadStatus.Success) {
                Uploader.cancelUpload(publishParam.coverPath)
            }
        }

        if (TextUtils.equals(key, publishParam.coverPath)) {
            coverStatus = UploadStatus.Fail
            if (videoStatus != UploadStatus.Success) {
                Uploader.cancelUpload(publishParam.videoPath)
            }
        }
        if (!resultCalled) {
            listener.onItemProgress(taskId, failCode)
            resultCalled = true
        }
    }

    /**
     * Each success stores its parsed key. Publishing starts only when both statuses are Success.
     * If either key came back empty, the job fails once with -1 instead.
     */
    private fun processUploadSuccess(key: String?, response: String?) {
        if (TextUtils.equals(key, publishParam.videoPath)) {
            videoStatus = UploadStatus.Success
            videoUploadResult = parseUploadResult(response)
            LogUtil.debug(TAG, "processUploadSuc->videoUploadResult:$videoUploadResult")
        }

        if (TextUtils.equals(key, publishParam.coverPath)) {
            coverStatus = UploadStatus.Success
            coverUploadResult = parseUploadResult(response)

            LogUtil.debug(TAG, "processUploadSuc->coverUploadResult:$coverUploadResult")
        }

        if (videoStatus == UploadStatus.Success
                && coverStatus == UploadStatus.Success) {
            if (!TextUtils.isEmpty(videoUploadResult) && !TextUtils.isEmpty(coverUploadResult)) {
                publishVideo()
            } else {
                if (!resultCalled) {
                    listener.onItemProgress(taskId, -1)
                    resultCalled = true
                }
            }
        }
    }

    /**
     * The non-null assertions depend on both callers first checking that both keys are non-empty.
     */
    private fun publishVideo() {
        RequestHelper.subscribeUi(publishApi.createVideo(
                publishParam.title,
                videoUploadResult!!,
                coverUploadResult!!,
                publishParam.width,
                publishParam.height,
                publishParam.duration.toInt(),
                publishParam.asideId
        ), object : ResponseHandler<PublishResult> {
            override fun onEmpty() {
                // 不处理
            }

            override fun onSuccess(result: PublishResult) {
                // The share link is the configured prefix plus the new post id. Setting
                // resultCalled silences any late progress.
                result.sharePageLink = AppConfigure.videoShareUrl + result.id
                listener.onPublishFinished(taskId, result)
                resultCalled = true
            }

            override fun onError(errorMsg: ErrorMsg) {
                listener.onItemProgress(taskId, -2)
                resultCalled = true
            }
        })
    }

    /**
     * Reads the "data" field of the JSON upload response. If parsing fails or the field is
     * missing, the exception is caught and the empty string is returned, which
     * processUploadSuccess treats as a failure.
     */
    private fun parseUploadResult(response: String?): String {
        var uploadResult = ""
        try {
            val jsonObject = JSONObject(response)
            uploadResult = jsonObject.getString("data")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return uploadResult
    }
}
