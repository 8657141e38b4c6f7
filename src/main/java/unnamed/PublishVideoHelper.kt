package unnamed

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.SparseArray
import android.view.View
import androidx.core.util.forEach
import com.renvozo.wide.community.component.share.SharePlatform
import com.renvozo.wide.community.ui.publish.model.PublishInfo
import com.renvozo.wide.community.ui.publish.model.State
import com.renvozo.wide.framework.model.PublishParam
import com.renvozo.wide.framework.model.bean.ShareBean
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Locale

class PublishVideoHelper(
        private val activity: FrameworkActivity,
        rvPublish: RecyclerView,
        list: MutableList<PublishParam>? = null
) : PublishAdapter.OnItemActionListener {
    private val TAG = "PublishVideoHelper"

    /**
     * 回调持有的View
     */
    private val recyclerViewRef = WeakReference<RecyclerView>(rvPublish)

    /**
     * Keys are PublishParam hash codes, the same value used as the task id and looked up through
     * PublishInfo.id.
     */
    private val taskMap = SparseArray<PublishTask>(1)

    /**
     * RvAdapter绑定的数据
     */
    private val publishInfos = ArrayList<PublishInfo>()

    private val adapter = PublishAdapter(publishInfos, rvPublish, this)

    private val layoutManager = LinearLayoutManager(rvPublish.context)

    init {
        if (list != null) {
            // Restored params are shown as failed, so the user has to tap retry to upload them
            // again.
            val infos = list.map { PublishInfo(it, State.Failure) }
            publishInfos.addAll(infos)
            if (publishInfos.isNotEmpty()) {
                rvPublish.visibility = View.VISIBLE
            }
        }

        rvPublish.adapter = adapter
        rvPublish.layoutManager = layoutManager
    }

    override fun onItemAdded(info: PublishInfo) {
        // Called after a publish finishes; saving again drops the finished item from the restore
        // list.
        persistPendingParams()
    }

    override fun onItemDelete(info: PublishInfo) {
        adapter.removeItem(info.id)
        taskMap[info.id]?.let {
            it.cancelUpload()
            taskMap.remove(info.id)
        }

        if (publishInfos.isEmpty()) {
            recyclerViewRef.get()?.visibility = View.GONE
        }
        persistPendingParams()
    }

    override fun onRetry(info: PublishInfo) {
        // A restored item has no task yet, so retry builds one and uploads from the start; an
        // existing task reuses any parts that already succeeded.
        val publishTask = taskMap[info.id]
        if (publishTask == null) {
            val task = PublishTask(info.param, adapter)
            // Keyed by the param hash so the task id and the map key stay the same.
            taskMap.put(info.param.hashCode(), task)
            task.startUpload()
        } else {
            publishTask.startPublish()
        }
    }

    override fun onShare(platform: Int, info: PublishInfo) {
        //如果分享到QQ或者QQzone的话
        if (platform == SharePlatform.QQ.platformCode || platform == SharePlatform.QZONE.platformCode) {

            // QQ and QZone share a smaller cover, built once and stored on the param; if building
            // it fails, the full cover is stored and used.
            if (info.param.microCoverPath == null) {
                loadMicroCover(info.param.coverPath)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            info.param.microCoverPath = it
                            shareInternal(platform, info)
                        }, {
                            info.param.microCoverPath = info.param.coverPath
                            shareInternal(platform, info)
                        })
            } else {
                shareInternal(platform, info)
            }
        } else {
            //如果是其它操作
            shareInternal(platform, info)
        }
    }

    // Builds the small cover used for QQ and QZone shares off the main thread
    private fun loadMicroCover(coverPath: String): Observable<String> {
        return Observable.just(coverPath)
                .map { ShareDispatcher.createShareThumb(it) }
                .subscribeOn(Schedulers.io())
    }

    private fun resolveTitle(title: String, nickname: String): String {
        var t = title
        if (TextUtils.isEmpty(t)) {
            t = String.format(
                    Locale.getDefault(),
                    activity.getString(R.string.optional_title_pre_share_community),
                    nickname)
        }
        return t
    }

    private fun shareInternal(platform: Int, info: PublishInfo) {
        val publishResult = info.result
        // Nothing can be shared until the publish has produced a result with a share link.
        if (publishResult == null) {
            return
        }
        val shareBean = ShareBean()
        shareBean.platform = platform
        shareBean.coverPath = if (platform == SharePlatform.QQ.platformCode
                || platform == SharePlatform.QZONE.platformCode)
            info.param.microCoverPath
        else
            info.param.coverPath
        if (platform == SharePlatform.Wechat.platformCode ||
                platform == SharePlatform.QQ.platformCode ||
                platform == SharePlatform.QZONE.platformCode) {
            // Title and user are asserted non-null; an empty title falls back to the formatted
            // nickname text.
            shareBean.title = resolveTitle(publishResult.title!!, publishResult.user!!.nickname)
            shareBean.content = activity.getString(R.string.content_share_community)
            shareBean.url = publishResult.sharePageLink

        } else if (platform == SharePlatform.Moments.platformCode) {
            shareBean.title = resolveTitle(publishResult.title!!, publishResult.user!!.nickname)
            shareBean.url = publishResult.sharePageLink
        } else if (platform == SharePlatform.Weibo.platformCode) {

            val footer = activity.getString(R.string.weibo_title_footer_share_community)
            val title = resolveTitle(publishResult.title!!, publishResult.user!!.nickname)
            val url = publishResult.sharePageLink
            shareBean.content = "$title $footer $url"
        }
        ShareHelper.shareToPlatforms(activity, shareBean)
    }

    fun publish(param: PublishParam) {
        LogUtil.debug(TAG, "publish->param:$param")
        // If the RecyclerView has already been released, nothing is added or uploaded, yet the
        // params are still saved.
        recyclerViewRef.get()?.apply {
            if (visibility != View.VISIBLE) {
                visibility = View.VISIBLE
            }
            this@PublishVideoHelper.adapter.addItem(PublishInfo(param))
            val task = PublishTask(param, this@PublishVideoHelper.adapter)
            taskMap.put(param.hashCode(), task)
            task.startUpload()
        }
        persistPendingParams()
    }

    private fun persistPendingParams() {
        // Everything not yet published, including failed and in-progress items, is saved so it can
        // be restored later.
        val restoreParams = publishInfos.filter { it.state != State.Success }.map { it.param }
        PublishRestoreUtils.updateRestoreData(restoreParams)
    }

    fun release() {
        // 清空弱引用
        recyclerViewRef.clear()
        // 停止所有上传任务
        taskMap.forEach { _, task ->
            task.cancelUpload()
        }
        // Cancels only pending uploads; a createVideo request already sent is not cancelled here.
        taskMap.clear()
    }
}
