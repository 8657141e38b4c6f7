/*
 * Holds the views of one publishing-progress row in a RecyclerView and switches them between
 * uploading, success and failure looks. updateState first hides every view that depends on the
 * state, then shows only the set for the given state and records it for getState. On success, a
 * scrollable row of five share icons appears. setShareListener gives all five icons one click
 * listener, which can pass the clicked view's id to toPlatformCode to pick the share platform. The
 * cover, progress bar, close, retry and divider views are public, so callers can change them
 * directly.
 */
package unnamed

import android.support.annotation.IdRes
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import com.renvozo.wide.community.component.share.SharePlatform
import com.renvozo.wide.community.ui.publish.model.State
import unnamed.R.id as Id
import unnamed.R.string as StringRes2

class PublishItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {

        // Unknown view ids fall back to the Moments platform
        fun toPlatformCode(@IdRes id: Int): Int {
            // Example: a click on the QQ icon passes that icon's id and returns SharePlatform.QQ's
            // code.
            return when (id) {
                Id.iv_share_channels_moments_publish_community -> {
                    SharePlatform.Moments.getPlatformCode()
                }
                Id.iv_share_channels_weixin_publish_community -> {
                    SharePlatform.Wechat.getPlatformCode()
                }
                Id.iv_share_channels_qzone_publish_community -> {
                    SharePlatform.QZONE.getPlatformCode()
                }
                Id.iv_share_channels_weibo_publish_community -> {
                    SharePlatform.Weibo.getPlatformCode()
                }
                Id.iv_share_channels_qq_publish_community -> {
                    SharePlatform.QQ.getPlatformCode()
                }
                else -> {
                    SharePlatform.Moments.getPlatformCode()
                }
            }
        }

    }

    /**
     * Each view is looked up once, when the holder is built. The !! makes construction throw if
     * the layout lacks any of these ids, instead of failing on later use.
     */
    val coverView = itemView.findViewById<ImageView>(Id.iv_cover_publish_community)!!
    private val statusText = itemView.findViewById<TextView>(Id.tv_status_publish_community)!!
    val closeIcon = itemView.findViewById<ImageView>(Id.iv_close_publish_community)!!
    private val closeWord = itemView.findViewById<View>(Id.tv_close_publish_community)!!
    val progressBar: ProgressBar = itemView.findViewById(Id.pb_progress_publish_community)!!
    private val successHint = itemView.findViewById<TextView>(Id.tv_suc_hint_publish_community)!!
    private val shareChannelsScroll =
            itemView.findViewById<ScrollView>(Id.sv_share_channels_publish_community)!!
    val retryText = itemView.findViewById<TextView>(Id.tv_retry_publish_community)!!
    val retryIcon = itemView.findViewById<ImageView>(Id.iv_retry_publish_community)!!
    val divider = itemView.findViewById<View>(Id.view_divider_publish_community)!!

    /**
     * These five icons use the same ids that toPlatformCode maps, so the id of a clicked icon
     * converts straight to a platform code.
     */
    private val momentsIcon =
            itemView.findViewById<View>(Id.iv_share_channels_moments_publish_community)!!
    private val weixinIcon =
            itemView.findViewById<View>(Id.iv_share_channels_weixin_publish_community)!!
    private val qzoneIcon =
            itemView.findViewById<View>(Id.iv_share_channels_qzone_publish_community)!!
    private val weiboIcon =
            itemView.findViewById<View>(Id.iv_share_channels_weibo_publish_community)!!
    private val qqIcon = itemView.findViewById<View>(Id.iv_share_channels_qq_publish_community)!!

    /**
     * Defaults to Publishing even though no view has been set for it yet; getState reports this
     * default until updateState is first called.
     */
    private var currentState: State = State.Publishing

    fun getState(): State {
        return currentState
    }

    fun updateState(state: State) {
        // Hiding every toggled view first means each branch below only has to turn on what its own
        // state needs. A holder reused from a row in another state therefore shows no leftover
        // views. The cover, status text and divider are never hidden here.
        closeIcon.visibility = View.INVISIBLE
        progressBar.visibility = View.INVISIBLE
        successHint.visibility = View.INVISIBLE
        shareChannelsScroll.visibility = View.INVISIBLE
        retryText.visibility = View.INVISIBLE
        retryIcon.visibility = View.INVISIBLE

        when (state) {
            State.Publishing -> {
                statusText.setText(StringRes2.uploading_publish_community)
                // Every entry into Publishing restarts the bar at 0; callers advance progressBar
                // themselves.
                progressBar.progress = 0
                progressBar.visibility = View.VISIBLE
            }
            State.Success -> {
                statusText.setText(StringRes2.upload_suc_publish_community)
                closeIcon.visibility = View.VISIBLE
                successHint.visibility = View.VISIBLE
                shareChannelsScroll.visibility = View.VISIBLE
            }
            State.Failure -> {
                statusText.setText(StringRes2.upload_failed_publish_community)
                closeIcon.visibility = View.VISIBLE
                retryText.visibility = View.VISIBLE
                retryIcon.visibility = View.VISIBLE
            }
            else -> {
            }
        }

        // The close button's word, laid over it, shows and hides with it.
        closeWord.visibility = closeIcon.visibility
        currentState = state
    }

    /**
     * All five icons share this one listener, so it must tell them apart by the clicked view's id.
     */
    fun setShareListener(listener: View.OnClickListener) {
        momentsIcon.setOnClickListener(listener)
        weixinIcon.setOnClickListener(listener)
        qzoneIcon.setOnClickListener(listener)
        weiboIcon.setOnClickListener(listener)
        qqIcon.setOnClickListener(listener)
    }

}
